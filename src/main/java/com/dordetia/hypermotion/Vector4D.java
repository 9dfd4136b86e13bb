/*
 * Four-float vector; Transform returns a new vector multiplied by a column-major Matrix3D and
 * leaves this one unchanged.
 */
package com.dordetia.hypermotion;

import com.dordetia.hypermotion3d.Matrix3D;

public class Vector4D {
	public float _x;
	public float _y;
	public float _z;
	public float _w;

	public Vector4D(float x, float y, float z, float w) {
		_x = x;
		_y = y;
		_z = z;
		_w = w;
	}

	//行列 m (GLの列優先) を掛けた新しいベクトル
	public Vector4D Transform(Matrix3D m) {
		float[] e = m._e;
		// Component i is e[i]*x + e[i+4]*y + e[i+8]*z + e[i+12]*w, so with w = 1 the entries
		// e[12..14] act as a translation.
		return new Vector4D(
				e[0] * _x + e[4] * _y + e[8] * _z + e[12] * _w,
				e[1] * _x + e[5] * _y + e[9] * _z + e[13] * _w,
				e[2] * _x + e[6] * _y + e[10] * _z + e[14] * _w,
				e[3] * _x + e[7] * _y + e[11] * _z + e[15] * _w);
	}
}
