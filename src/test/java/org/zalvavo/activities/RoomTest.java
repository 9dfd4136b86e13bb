/*
 * Drives the room screen through host.Device as a player would, then checks the outcome in the
 * renderer's private fields and in the player's stored data. Each test starts from a reset
 * GameServer at the menu. The helper records free purchases through User, taps into the room and
 * checks that the room opened. Every tap, drag or click is followed by settle, so that new
 * activities come up, background tasks finish and frames are drawn before anything is read. The
 * renderer's fields are read by name through Device.field, so renaming one of them breaks these
 * tests.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion3d.Camera3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;

import host.Device;
import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	/**
	 * Kept so a test can count the rooms posted and make the server fail.
	 */
	private GameServer server;
	private Device device;

	@Before
	public void toTheMenu() throws Exception {
		// The server is reset before the device starts the app, so the app's first requests meet a
		// fresh server.
		server = GameServer.start();
		server.reset();
		device = Device.startAtTheMenu();
	}

	/**
	 * Throws ClassCastException if the foreground activity is not a CommonActivity.
	 */
	private CommonActivity activity() {
		return (CommonActivity) device.top();
	}

	/** Gives the player an item, as a purchase at no cost, then opens my room. */
	private void ownAndOpenMyRoom(String... items) {
		CommonActivity menu = activity();
		// The purchases are recorded through this User before the room button is tapped, so the
		// room opens with the items already owned.
		User user = new User(menu, "jp");
		for (String id : items) user.buyItem(menu, new Item(menu, id, menu.getAssets(), "jp"), 1, 0, false);
		device.tapSprite("btn_my_room");
		device.settle();
		// A missed tap fails here rather than in some later step.
		assertEquals(RoomActivity.class, device.top().getClass());
	}

	/**
	 * A missing field gives null, because Device.field looks through the superclasses and returns
	 * null when no class declares the name.
	 */
	private Object view(String field) {
		return Device.field(device.renderer(), field);
	}

	private Camera3D camera() {
		return (Camera3D) view("camera");
	}

	@Test
	public void lookAroundTheRoom() {
		ownAndOpenMyRoom();
		// Only the y rotation is compared, and a 200-pixel horizontal drag must turn it by more
		// than 0.01.
		float turned = camera().getRotate()._y;
		device.drag(100, 400, 300, 400);
		device.settle();
		assertNotEquals(turned, camera().getRotate()._y, 0.01f);

		// The first pinch only has to change the zoom. The second, to half, must lower it, so only
		// that direction is pinned down.
		float zoom = camera().getZoom();
		device.pinch(2f);
		device.settle();
		assertNotEquals(zoom, camera().getZoom(), 0.001f);
		zoom = camera().getZoom();
		device.pinch(0.5f);
		device.settle();
		assertTrue(camera().getZoom() < zoom);

		device.tapSprite("btn_move_right");
		device.settle();
		assertEquals(1, view("cameraViewType"));

		Sprite2D pan = device.sprite("btn_pan");
		float panX = pan._x;
		device.drag(240, 780, 300, 780);
		device.settle();
		assertNotEquals(panX, pan._x, 0.01f);

		// Double taps at one point toggle the mode into walk and back to view. Coming back also
		// resets the view type to 0 and the camera's look-at x to 0.
		device.doubleTap(240, 400);
		device.settle();
		assertEquals("walk", view("mode"));
		device.doubleTap(240, 400);
		device.settle();
		assertEquals("view", view("mode"));
		assertEquals(0, view("cameraViewType"));
		assertEquals(0f, camera()._lookAt_x, 0.01f);
	}

	private Sprite3D selected() {
		return (Sprite3D) view("selectedModel");
	}

	@Test
	public void placeMoveRotateScaleAndSaveThenRemove() {
		ownAndOpenMyRoom("101", "102");
		device.tapSprite("btn_item_list");
		device.settle();
		device.pick(3, true);	// the chair's category
		device.settle();
		assertTrue(device.screen().contains("椅子"));
		// Spinner row 3 filters the list: 椅子 shows and 本棚 does not.
		assertTrue(!device.screen().contains("本棚"));
		device.pick(0, true);
		device.settle();
		// click gives false when no shown, enabled view has that text, so the assert catches a
		// missing button.
		assertTrue(device.click("置く"));
		device.settle();
		assertEquals("move", view("mode"));
		Sprite3D shelf = selected();
		assertNotNull(shelf);

		device.tapSprite("movePanelBtnScaleWB");
		device.settle();
		assertTrue(shelf._scale._x > 1f);
		device.tapSprite("movePanelBtnRotate");
		device.settle();
		assertEquals(45f, shelf.rotate_y, 0.01f);
		float x = shelf.model_x, z = shelf.model_z;
		Sprite2D pad = device.sprite("movePanelBtnXZ");
		// Sprite y counts up from the bottom and touches count down from the top, so the pad's y
		// is turned into screen y as height minus _y. The finger then moves 40 right and 40 up.
		device.drag(pad._x, device.height() - pad._y, pad._x + 40, device.height() - pad._y - 40);
		device.settle();
		assertTrue(shelf.model_x != x || shelf.model_z != z);
		device.tapSprite("movePanelBtnOK");
		device.settle();
		assertEquals("view", view("mode"));

		// saved: the next visit shows it where it was left
		device.tapSprite("btn_back");
		device.settle();
		device.tapSprite("btn_my_room");
		device.settle();
		Sprite3D again = (Sprite3D) ((com.lantara.LantaRa) device.renderer()).getModel(shelf.image_name);
		assertNotNull(again);
		assertEquals(45f, again.rotate_y, 0.01f);
		assertEquals(shelf.model_x, again.model_x, 0.5f);

		device.tapModel(shelf.image_name);
		device.settle();
		assertEquals("move", view("mode"));
		device.tapSprite("movePanelBtnRemove");
		device.settle();
		assertEquals("view", view("mode"));
		assertNull(((com.lantara.LantaRa) device.renderer()).getModel(shelf.image_name));
	}

	@Test
	public void longPressTidiesEverythingAway() {
		ownAndOpenMyRoom("101", "102");
		for (int category : new int[] { 1, 3 }) {	// the shelf's, then the chair's
			device.tapSprite("btn_item_list");
			device.settle();
			device.pick(category, true);
			device.settle();
			device.click("置く");
			device.settle();
			device.tapSprite("movePanelBtnOK");
			device.settle();
		}
		User user = new User(activity(), "jp");
		// A fresh User reads the stored counts, and the values of user_item_put summed give the
		// pieces placed.
		assertEquals(2, user.user_item_put.values().stream().mapToInt(Integer::intValue).sum());
		device.longPress(240, 300);
		device.settle();
		device.click("OK");
		device.settle();
		user = new User(activity(), "jp");
		assertEquals(0, user.user_item_put.values().stream().mapToInt(Integer::intValue).sum());
	}

	@Test
	public void noMoreThanFortyItemsArePlaced() {
		// Works on a User alone, with no room open, and fills the map by hand on either side of
		// the limit.
		User user = new User(activity(), "jp");
		user.user_item_put.clear();
		user.user_item_put.put("101", 39);
		// 39 placed in all still allows one more. One of a second id, making 40 in all, does not,
		// so the limit counts the total.
		assertTrue(user.isPut());
		user.user_item_put.put("102", 1);
		assertTrue(!user.isPut());
	}

	@Test
	public void changeTheWallPreviewBuyAndRefuse() {
		ownAndOpenMyRoom();
		com.dordetia.hypermotion3d.Model3D wall = (com.dordetia.hypermotion3d.Model3D) ((com.lantara.LantaRa) device.renderer()).getModel("wall");
		String before = wall.tex_name;

		// preview, then back: the wall is as it was
		device.tapSprite("btn_wall_list");
		device.settle();
		// The second view labelled 選択, index 1, is the wall whose texture path is checked next.
		device.tapNth("選択", 1);
		device.settle();
		assertEquals("material/wall_tex/2/tex.jpg", wall.tex_name);
		device.click("戻る");
		device.settle();
		assertEquals(before, wall.tex_name);

		// buy: 1000 myro taken, kept after a restart
		device.tapSprite("btn_wall_list");
		device.settle();
		device.tapNth("選択", 1);
		device.click("壁紙変更");
		device.settle();
		device.click("変更");
		device.settle();
		User user = new User(activity(), "jp");
		// 100000 at the start less 1000 for the wall leaves 99000.
		assertEquals(99000, user.myro);
		assertEquals("2", user.getRoomStat().getCurrent_wall_tex_id());

		// short of money: refused, nothing taken
		user.addMyro(activity(), -user.myro + 10);
		assertTrue(device.screen().contains("壁紙を変更しました。"));
		device.click("OK");
		device.tapSprite("btn_back");
		device.settle();
		device.tapSprite("btn_my_room");
		device.settle();
		device.tapSprite("btn_floor_list");
		device.settle();
		device.tapNth("選択", 1);
		device.click("変更");
		device.settle();
		// The floor purchase is refused with the message coded 918, and the balance stays at 10.
		assertTrue(device.screen().contains(new org.zalvavo.lib.LanguageLibrary("jp").getStringFromCode(918)));
		assertEquals(10, new User(activity(), "jp").myro);
	}

	@Test
	public void takeAPictureAndShareIt() {
		ownAndOpenMyRoom();
		device.tapSprite("btn_pic");
		device.settle();
		assertNotNull(((RoomActivity) device.top()).pic_view);
		assertEquals(1, device.media.files.size());
		device.click("共有");
		device.settle();
		// An intent that names no activity class of the app is kept in sentOutside, not started.
		android.content.Intent share = device.sentOutside.get(0);
		assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
		assertTrue((share.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void postTheRoomToTheServer() {
		ownAndOpenMyRoom();
		// Counting before the post makes the check "one more", whatever rooms the server already
		// holds.
		int before = server.roomCount();
		device.tapSprite("btn_post");
		device.settle();
		device.back();	// the question dismissed with the back key leaves the room's buttons answering
		device.settle();
		device.tapSprite("btn_post");
		device.settle();
		device.click("投稿する");
		device.settle();
		assertTrue(device.screen().contains(new org.zalvavo.lib.LanguageLibrary("jp").getStringFromCode(12)));
		assertEquals(before + 1, server.roomCount());

		device.click("OK");
		// With the server down, the same post shows the message coded 13.
		server.down = true;
		device.tapSprite("btn_post");
		device.settle();
		device.click("投稿する");
		device.settle();
		assertTrue(device.screen().contains(new org.zalvavo.lib.LanguageLibrary("jp").getStringFromCode(13)));
	}
}
