/*
 * Mutable vector of three public floats: normalize rescales it in place to length 1, while
 * subtract, Subtract and crossProduct build new vectors and leave both operands unchanged.
 */
package com.dordetia.hypermotion;

public class Vector3D {
	public float _x;
	public float _y;
	public float _z;

	public Vector3D(float x, float y, float z) {
		_x = x;
		_y = y;
		_z = z;
	}

	//長さを1にする (長さ0ならそのまま)
	public void normalize() {
		float len = (float) Math.sqrt(_x * _x + _y * _y + _z * _z);
		if (len == 0) return;
		_x /= len;
		_y /= len;
		_z /= len;
	}

	public Vector3D subtract(Vector3D v) {
		return Subtract(this, v);
	}

	//外積
	public Vector3D crossProduct(Vector3D v) {
		// For example, (1,0,0) crossed with (0,1,0) gives (0,0,1).
		return new Vector3D(_y * v._z - _z * v._y, _z * v._x - _x * v._z, _x * v._y - _y * v._x);
	}

	//内積
	public float dotProduct(Vector3D v) {
		return _x * v._x + _y * v._y + _z * v._z;
	}

	public static Vector3D Subtract(Vector3D a, Vector3D b) {
		return new Vector3D(a._x - b._x, a._y - b._y, a._z - b._z);
	}
}
