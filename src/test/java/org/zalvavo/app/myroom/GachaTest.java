/*
 * Draws a gacha 500 times, then checks which prizes came up and the bonus recorded with each draw.
 */
package org.zalvavo.app.myroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.myroom.jp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class GachaTest {

	@Test
	public void drawsByWeightAndGivesEachPrizesBonus() {
		CommonActivity a = Robolectric.setupActivity(StartActivity.class);
		Gacha gacha = new Gacha(a, "1", a.getAssets(), new LanguageLibrary("jp"));
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (int i = 0; i < 500; i++) {
			Item prize = gacha.lot();
			seen.merge(prize.item_id, 1, Integer::sum);
			// Each draw sets lot_myro: 500 with prize 103, and 0 with any other prize.
			assertEquals(prize.item_id.equals("103") ? 500 : 0, (int) gacha.lot_myro);
		}
		assertEquals(2, seen.size());
		// Only two prizes come up, 104 more often than 103, and an unknown gacha id gives null.
		assertTrue(seen.get("104") > seen.get("103"));
		assertEquals(null, new Gacha(a, "9", a.getAssets(), new LanguageLibrary("jp")).lot());
	}
}
