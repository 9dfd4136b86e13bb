/*
 * Checks MetaseqExtends against asset models: bounds, material, texture name and ray hits on a
 * room, and corner transforms on an item. It also checks normal smoothing on a hand-built Model3D.
 */
package com.dordetia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordetia.hypermotion.Vector3D;
import com.dordetia.hypermotion3d.Model3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaseqExtendsTest {

	@Test
	public void readsTheRoomModelFromTheAssets() throws Exception {
		// Loaded without smoothing; mats[0] and tex_names.get(0) come from the file's first
		// material line.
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

	@Test
	public void hitCornersFollowTheScaleAndEveryAxisAsDrawn() throws Exception {
		MetaseqExtends box = new MetaseqExtends(RuntimeEnvironment.getApplication(), "material/item/101/obj.mqo", true);
		Vector3D min = box.getMin(), max = box.getMax();
		// corner 0 is (min x, max y, max z); unturned, a prospective scale still grows it
		assertEquals(2 * min._x, box.getScaledVertices4Hit(2, 1, 1).get(0)._x, 1e-3f);
		// turned 90 about Y, then 90 about X, as setTransform draws: (x, y, z) becomes (z, x, y)
		box.rotate_y = 90;
		box.rotate_x = 90;
		Vector3D c = box.getScaledVertices4Hit(1, 1, 1).get(0);
		// Corner 0 (min x, max y, max z) therefore maps to (max z, min x, max y).
		assertEquals(max._z, c._x, 1e-3f);
		assertEquals(min._x, c._y, 1e-3f);
		assertEquals(max._y, c._z, 1e-3f);
	}

	/** Two triangles folded 20 degrees along a shared edge, smoothed within 30 degrees. */
	static class Fold extends Model3D {
		/**
		 * Vertices 0 to 2 lie in the y = 0 plane; vertex 3 rises 20 degrees beyond edge 1-2, which
		 * both faces share.
		 */
		Fold() {
			super(true);
			addV(-1, 0, 0);
			addV(0, 0, 1);
			addV(0, 0, -1);
			addV(Math.cos(Math.toRadians(20)), Math.sin(Math.toRadians(20)), 0);
			addI(0, 1, 2);
			addI(2, 1, 3);
			convertVNormal();
		}

		/**
		 * Normals are stored per corner in addI order: corners 0-2 belong to face (0,1,2) and
		 * corners 3-5 to face (2,1,3).
		 */
		Vector3D normal(int corner) {
			return _normals.get(corner);
		}
	}

	@Test
	public void aSharedEdgeTakesTheMeanOfItsFaces() {
		Fold fold = new Fold();
		// Corner 0 is vertex 0, on one face only; corners 1-4 are the shared vertices 1 and 2;
		// corner 5 is vertex 3.
		Vector3D flat = fold.normal(0), shared = fold.normal(1), folded = fold.normal(5);
		assertEquals(1f, flat._y, 1e-5f);	// the corner on one face alone keeps its face's normal
		// The shared normal lies halfway, 10 degrees from each face's normal.
		assertEquals(Math.toRadians(10), angle(flat, shared), 1e-3);
		assertEquals(Math.toRadians(10), angle(shared, folded), 1e-3);
		for (int i : new int[] { 1, 2, 3, 4 }) assertEquals(0f, angle(shared, fold.normal(i)), 1e-3f);
	}

	private static double angle(Vector3D a, Vector3D b) {
		double dot = a._x * b._x + a._y * b._y + a._z * b._z;
		double la = Math.sqrt(a._x * a._x + a._y * a._y + a._z * a._z), lb = Math.sqrt(b._x * b._x + b._y * b._y + b._z * b._z);
		// min clamps a rounded ratio just above 1, which would make acos return NaN.
		return Math.acos(Math.min(1, dot / la / lb));
	}
}
