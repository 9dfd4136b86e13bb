/*
 * Drives the app end to end against a local GameServer that is reset before each test. Each test
 * starts at the menu and opens a screen by tapping its sprite. It then checks screen text, the top
 * activity, renderer fields and the player's Myro.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;

import host.Device;
import host.GameServer;

/** Saved rooms, other players' rooms with NICE, and messages. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	private final LanguageLibrary lang = new LanguageLibrary("jp");
	private GameServer server;
	private Device device;

	@Before
	public void toTheMenu() throws Exception {
		server = GameServer.start();
		server.reset();
		device = Device.startAtTheMenu();
	}

	private void open(String button) {
		device.tapSprite(button);
		device.settle();
	}

	/**
	 * Language strings may hold line breaks, which are matched as spaces.
	 */
	private boolean shows(String text) {
		return device.screen().contains(text.replace('\n', ' '));
	}

	/**
	 * Builds a new User from the current activity each time, so it reflects the balance after the
	 * last action.
	 */
	private int myro() {
		return new User((CommonActivity) device.top(), "jp").myro;
	}

	@Test
	public void saveViewAndDeleteALayout() {
		open("btn_saved_room");
		assertTrue(((AdView) device.top().findViewById(R.id.ad)).isLoaded());
		device.top().findViewById(R.id.roomImage).performClick();
		device.settle();
		// Saving before a name is typed fails with message 8; then 'my layout' is saved with
		// message 6 and listed.
		device.click("保存");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(8)));	// a name is needed
		device.click("OK");
		device.type("my layout");
		device.click("保存");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(6)));
		device.click("OK");
		device.settle();
		assertTrue(shows("my layout"));

		device.top().findViewById(R.id.roomImage).performClick();
		device.settle();
		device.click("見る");
		device.settle();
		assertEquals(RoomActivity.class, device.top().getClass());
		// The saved layout opens RoomActivity with the renderer in collection mode.
		assertEquals("collection", Device.field(device.renderer(), "view_room_mode"));
		device.top().finish();
		device.settle();

		device.top().findViewById(R.id.roomImage).performClick();
		device.settle();
		// 削除 is clicked twice before message 10 shows and the saved list is empty.
		device.click("削除");
		device.settle();
		device.click("削除");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(10)));
		assertEquals(0, new User((CommonActivity) device.top(), "jp").getMyRoomCollectionList(device.top()).size());
	}

	@Test
	public void otherRoomsAreListedAndGetANice() {
		// The player's own room is posted first; the other-room list then shows ワンルーム with a
		// bitmap thumbnail.
		open("btn_my_room");
		device.tapSprite("btn_post");
		device.settle();
		device.click("投稿する");
		device.settle();
		device.click("OK");
		device.tapSprite("btn_back");
		device.settle();

		open("btn_other_room");
		assertTrue(shows("ワンルーム"));
		ImageView thumb = (ImageView) device.top().findViewById(R.id.itemThumImage);
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
		device.pick(0);
		device.settle();
		assertEquals(RoomActivity.class, device.top().getClass());
		// Picking it opens RoomActivity with the other_user mode that OtherRoomActivity passes.
		assertEquals("other_user", Device.field(device.renderer(), "view_room_mode"));

		int before = myro();
		device.tapSprite("btn_nice");
		device.settle();
		device.type("nice room");
		device.click("送信");
		device.settle();
		// Sending a NICE with a comment adds 1200 Myro.
		assertEquals(before + 1200, myro());
	}

	@Test
	public void theListsShowTheirNoticeAndAConnectionError() {
		// With the server down, both list screens show their notice (14 and 18) and then error
		// message 902.
		server.down = true;
		String[] buttons = { "btn_other_room", "btn_message" };
		int[] notices = { 14, 18 };
		for (int i = 0; i < 2; i++) {
			open(buttons[i]);
			assertTrue(shows(lang.getStringFromCode(notices[i])));
			assertTrue(shows(lang.getStringFromCode(902)));
			device.click("OK");
			device.top().finish();
			device.settle();
		}
	}

	@Test
	public void aMessagesPresentIsReceivedOnce() {
		open("btn_message");
		assertTrue(shows("Welcome!"));
		int before = myro();
		device.pick(0);
		device.settle();
		// The welcome message's present is 1000 Myro; receiving it shows message 19 and adds
		// exactly that amount.
		assertTrue(shows("1000Myro"));
		device.click("受け取る");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(19)));
		assertEquals(before + 1000, myro());
		device.click("OK");
		device.click("閉じる");

		device.top().finish();
		device.settle();
		open("btn_message");
		device.pick(0);
		device.settle();
		// Opened again, the message shows 受取済です.
		assertTrue(shows("受取済です"));
		assertTrue(device.top().findViewById(R.id.present_img) != null);
		View receive = null;
		// Only the last dialog's result is kept, so the check is that it has no receive button.
		for (android.app.Dialog d : device.dialogs()) receive = d.findViewById(R.id.custom_dialog_ok);
		assertEquals(null, receive);
	}
}
