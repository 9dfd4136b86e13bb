package com.dordetia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordetia.hypermotion.Vector3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaseqExtendsTest {

	@Test
	public void readsTheRoomModelFromTheAssets() throws Exception {
		MetaseqExtends hit = new MetaseqExtends(RuntimeEnvironment.getApplication(), "material/room/1/hit.mqo", false);
		assertEquals(-600f, hit.getMin()._x, 0f);
		assertEquals(500f, hit.getMax()._y, 0f);
		assertEquals(0.8f, hit.mats[0].data.dif, 1e-6f);
		assertEquals("tex.jpg", hit.tex_names.get(0));
		// both triangles of each quad are there: the floor is hit at its middle and near a corner
		assertTrue(hit.intersect(new Vector3D(0, 100, 0), new Vector3D(0, -1, 0)));
		assertTrue(hit.intersect(new Vector3D(-590, 100, 590), new Vector3D(0, -1, 0)));
		assertTrue(hit.intersect(new Vector3D(590, 100, -590), new Vector3D(0, -1, 0)));
		assertFalse(hit.intersect(new Vector3D(700, 100, 0), new Vector3D(0, -1, 0)));
	}
}
