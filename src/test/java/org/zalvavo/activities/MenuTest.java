/*
 * Drives the menu end to end against a local GameServer that is reset before each test. It covers
 * the invite welcome and the daily thanks, every menu button, sharing and entering invite codes,
 * the clean update and the news banner. Tests restart from the title through
 * backToTheTitleAndStartAgain, which answers the start prompt with 確認しない.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.factory.InputInviteDialog;

import host.Device;
import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private GameServer server;
	private Device device;

	/** From the title to the menu, as a player gets there (no update waiting). */
	@Before
	public void toTheMenu() throws Exception {
		server = GameServer.start();
		server.reset();
		device = Device.startAtTheMenu();
		assertEquals(MenuActivity.class, device.top().getClass());
	}

	private void backToTheTitleAndStartAgain() {
		device.back();
		device.settle();
		device.tapSprite("btn_start");
		device.settle();
		device.click("確認しない");
		device.settle();
	}

	@Test
	public void theInviteWelcomeShowsUntilItsBoxIsTicked() {
		// Message 107 with line breaks as spaces, matching how screen text is compared.
		String welcome = new LanguageLibrary("jp").getStringFromCode(107).replace('\n', ' ');
		backToTheTitleAndStartAgain();
		assertTrue(device.screen().contains(welcome));
		// Ticking the box and closing stops the welcome on the next start.
		device.click("次回から表示しない");
		device.click("閉じる");
		backToTheTitleAndStartAgain();
		assertEquals(MenuActivity.class, device.top().getClass());
		assertFalse(device.screen().contains(welcome));
	}

	@Test
	public void theDailyThanksShowsOnceADay() {
		String thanks = new LanguageLibrary("jp").getStringFromCode(120);
		// Toasts appear in the screen text prefixed with '-- toast: '.
		assertTrue(device.screen().contains("-- toast: " + thanks));
		backToTheTitleAndStartAgain();
		// A second start on the same day shows no thanks.
		assertFalse(device.screen().contains(thanks));
		CommonActivity menu = (CommonActivity) device.top();
		// Moving the last bonus date back to 20120101 makes today later, so the next start thanks
		// again.
		new User(menu, "jp").updateBonusDate(menu, 20120101L);
		// Closes the invite welcome, still shown because its box was never ticked.
		device.click("閉じる");
		backToTheTitleAndStartAgain();
		assertTrue(device.screen().contains("-- toast: " + thanks));
	}

	@Test
	public void eachButtonOpensItsScreen() {
		String[] buttons = { "btn_my_room", "btn_item_shop", "btn_room_shop", "btn_bg_shop", "btn_saved_room", "btn_other_room", "btn_message", "payment", "gacha" };
		// Paired with buttons by index; the failing button's name is the assertion message.
		Class<?>[] screens = { RoomActivity.class, ItemShopActivity.class, RoomShopActivity.class, BgShopActivity.class, SavedRoomActivity.class,
				OtherRoomActivity.class, MessageActivity.class, PaymentShopActivity.class, GachaActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			device.tapSprite(buttons[i]);
			device.settle();
			assertEquals(buttons[i], screens[i], device.top().getClass());
			device.top().finish();
			device.settle();
			assertEquals(MenuActivity.class, device.top().getClass());
			// After each return the loading overlay exists and is hidden.
			assertEquals(View.INVISIBLE, ((View) Device.field(device.top(), "load_view")).getVisibility());
		}
	}

	@Test
	public void inviteSharesMyCodeFromTheServer() {
		device.tapSprite("btn_invite");
		device.settle();
		// The server's code for this device is stored under my_user_code.log and must appear in
		// the shared text.
		String code = server.codeOf(Device.ANDROID_ID);
		assertEquals(code, ((CommonActivity) device.top()).getKeyValueString("my_user_code.log"));
		assertTrue(device.click("招待コードを送る"));
		device.settle();
		// sentOutside collects the intents sent out of the app; the first is the ACTION_SEND from
		// the invite share.
		Intent shared = device.sentOutside.get(0);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(code));
	}

	@Test
	public void aFriendsCodeIsPostedOnce() {
		String friend = server.codeOf("friend-device");
		device.tapSprite("btn_invite");
		device.settle();
		device.click("招待コードを入力");
		device.settle();
		device.click("送信");
		device.settle();
		// Sending with no code typed shows the not-entered notice.
		assertTrue(device.screen().contains("招待コードが入力されていません"));
		device.click("OK");
		device.type(friend);
		server.answers.put("invited", new byte[0]);	// a reply with no code is an error
		device.click("送信");
		device.settle();
		assertTrue(device.screen().contains(new LanguageLibrary("jp").getStringFromCode(902).replace('\n', ' ')));
		device.click("OK");
		// With the canned reply cleared, the same code is accepted and invite_posted.log becomes
		// TRUE.
		server.answers.clear();
		device.click("送信");
		device.settle();
		assertTrue(device.screen().contains("招待コードを送信しました。"));
		assertEquals(Boolean.TRUE, ((CommonActivity) device.top()).loadObjectData("invite_posted.log"));

		// the server refuses a second code from this device
		CommonActivity menu = (CommonActivity) device.top();
		// A second dialog, opened with false, sends the same code again.
		new InputInviteDialog(menu, new User(menu, "jp"), new LanguageLibrary("jp"), false).show();
		device.type(friend);
		device.click("送信");
		device.settle();
		assertTrue(device.screen().contains("招待コードは既に送信済です"));
	}

	@Test
	public void longPressOnTheTitleRunsACleanUpdate() {
		// The server and the stored update.log both report version 3 before the long press asks
		// for a clean update.
		server.materialVersion = 3;
		((CommonActivity) device.top()).saveStringData("material/update.log", "3");
		device.longPress(10, 10);
		device.settle();
		assertTrue(device.screen().contains("クリーンアップデートを行いますか？"));
		device.click("OK");
		device.settle();
		assertEquals(UpdateMaterialActivity.class, device.top().getClass());
		// After OK the update screen has stored a fresh item_conf.xml, and its own OK returns to
		// the menu.
		assertTrue(((CommonActivity) device.top()).loadStringData("material/item_conf.xml").contains("item_id"));
		device.click("OK");
		device.settle();
		assertEquals(MenuActivity.class, device.top().getClass());
	}

	@Test
	public void theNewsBannerOpensItsLinks() {
		// The first ImageView in the window is the banner added by viewNews.
		ImageView banner = device.first(device.top().getWindow().getDecorView(), ImageView.class);
		assertNotNull(banner);
		banner.performClick();
		device.settle();
		WebView web = device.first(device.dialogs().get(0).getWindow().getDecorView(), WebView.class);
		assertEquals(MenuActivity.BNR_URL, shadowOf(web).getLastLoadedUrl());
		// shouldOverrideUrlLoading returns false for activity:RoomActivity and true for
		// activity:GachaActivity, which opens GachaActivity.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "activity:RoomActivity"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "activity:GachaActivity"));
		device.settle();
		assertEquals(GachaActivity.class, device.top().getClass());
	}
}
