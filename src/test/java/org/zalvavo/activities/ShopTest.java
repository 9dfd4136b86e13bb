/*
 * Checks the shops by tapping through them, then reading the player's balances, gems and items
 * afresh through User after each step. Every test starts at the menu of a reset server with 100000
 * myro and 1 gem, and the sums below start from those. Payments go through IabHelper, whose paid
 * switch is static, so the after-method turns it off again before the next test.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billing.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;

import host.Device;
import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private final LanguageLibrary lang = new LanguageLibrary("jp");
	private Device device;

	@Before
	public void toTheMenu() throws Exception {
		GameServer.start().reset();
		device = Device.startAtTheMenu();
	}

	@After
	public void unpaid() {
		IabHelper.setPaidForTest(false);
	}

	private User user() {
		return new User((CommonActivity) device.top(), "jp");
	}

	private void open(String button) {
		device.tapSprite(button);
		device.settle();
	}

	private boolean shows(String text) {
		// screen() writes a view's line breaks as spaces, so the expected text is flattened the
		// same way before the search.
		return device.screen().contains(text.replace('\n', ' '));
	}

	@Test
	public void itemShopBuysAndSells() {
		open("btn_item_shop");
		device.pick(3, true);	// chairs only
		device.settle();
		assertTrue(shows("椅子"));
		assertFalse(shows("本棚"));
		device.pick(0, true);
		device.settle();
		// the chair, two of them, for 1500 myro each
		device.pick(1);
		device.settle();
		device.click("+");
		assertTrue(device.click("購入"));
		device.settle();
		assertTrue(shows(lang.getStringFromCode(119)));
		device.click("OK");
		// Two chairs at 1500 each: 100000 - 3000 = 97000, and the count held for item 102 is 2.
		assertEquals(100000 - 3000, user().myro);
		assertEquals(2, (int) user().getItemNums((CommonActivity) device.top(), "102").get(0));

		// sell one back: 30% of its price
		device.click(lang.getStringFromCode(143));
		device.settle();
		device.pick(0);
		device.settle();
		device.click("売却");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(146)));
		// Selling one returns 30% of 1500, so the balance becomes 97000 + 450.
		assertEquals(100000 - 3000 + 450, user().myro);
	}

	@Test
	public void shortOfMoneyOffersThePaymentShop() {
		User user = user();
		// Adding the negative of the gem count leaves 0, too few for the picture.
		user.addGem((CommonActivity) device.top(), -user.gem);
		open("btn_item_shop");
		device.pick(2);	// the picture costs 2 gems
		device.settle();
		device.click("購入");
		device.settle();
		assertTrue(shows(lang.getStringFromCode(117)));
		device.click(lang.getStringFromCode(905));
		device.settle();
		assertEquals(PaymentShopActivity.class, device.top().getClass());
	}

	@Test
	public void backgroundShopChangesTheBackground() {
		open("btn_bg_shop");
		device.pick(1);	// the night sky, 1 gem
		device.settle();
		device.click("変更");
		device.settle();
		// The single opening gem pays for it: 1 - 1 = 0.
		assertEquals(0, user().gem);
		assertEquals("2", String.valueOf(user().getRoomStat().getCurrent_bg_id()));
	}

	@Test
	public void roomShopMovesAndSellsKeys() {
		open("btn_room_shop");
		device.pick(1);	// the wide living room, 20000 myro, its key four times that
		device.settle();
		device.click("引越す");
		device.settle();
		// 100000 - 20000 = 80000.
		assertEquals(80000, user().myro);
		assertEquals("2", user().getRoomStat().getRoom().room_id);
		device.click("OK");
		device.pick(0);
		device.settle();
		device.click("引越す");
		device.settle();
		device.click("OK");
		device.pick(1);
		device.settle();
		device.click("鍵を購入");
		device.settle();
		// The key takes the remaining 80000, four times the room's price, which leaves 0.
		assertEquals(0, user().myro);
		device.click("OK");
		device.pick(1);
		device.settle();
		device.click("引越す");
		device.settle();
		// With the key bought, moving again costs nothing and lands in room 2.
		assertEquals(0, user().myro);
		assertEquals("2", user().getRoomStat().getRoom().room_id);
	}

	@Test
	public void gachaSpinsForAPrize() {
		open("gacha");
		device.pick(0);
		device.settle();
		device.click("回す");
		device.settle();
		device.click(lang.getStringFromCode(148));	// the gacha page closes
		device.settle();
		assertTrue(shows(lang.getStringFromCode(150)));
		// The spin takes the one gem and adds one item.
		assertEquals(0, user().gem);
		assertEquals(1, user().user_item_list.size());
	}

	@Test
	public void paymentPacksAreGrantedOnlyWhenPaid() {
		open("payment");
		assertTrue(shows("10000 Myro"));
		device.pick(0);
		device.settle();
		// Unpaid, the pack grants nothing and the balance stays at 100000.
		assertEquals(100000, user().myro);

		IabHelper.setPaidForTest(true);
		device.pick(2);	// 2 gems, a picture and a plant
		device.settle();
		User user = user();
		// Paid, the gems become 1 + 2 = 3 and the player holds two items.
		assertEquals(3, user.gem);
		assertEquals(2, user.user_item_list.size());
	}
}
