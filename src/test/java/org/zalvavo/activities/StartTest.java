/*
 * Starts the title screen for the first time, then checks the GL view it sets up and the single
 * user row it writes: 100000 myro and 1 gem.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.db.MyRoomDB;
import org.zalvavo.myroom.jp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCreatesTheUser() {
		StartActivity title = Robolectric.setupActivity(StartActivity.class);
		assertTrue(title.root_layout.getChildAt(0) instanceof GLSurfaceView);
		// Reads the table directly, so the check does not rely on User's own loading.
		Cursor c = new MyRoomDB(title).getReadableDatabase().rawQuery("select myro, gem from user", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(100000, c.getInt(0));
		assertEquals(1, c.getInt(1));
	}
}
