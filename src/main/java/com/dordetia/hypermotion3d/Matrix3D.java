/*
 * Each new instance starts as sixteen zeros, not as an identity matrix.
 */
package com.dordetia.hypermotion3d;

//4x4行列 (GLと同じ列優先の並び)
public class Matrix3D {
	public float[] _e = new float[16];
}
