/*
 * Mutable pair of float coordinates, used for offsets and screen points.
 */
package com.dordetia.hypermotion;

public class Vector2D{
	
	public float _x;
	public float _y;
	
	public Vector2D(float x, float y) {
		_x = x;
		_y = y;
	}
}
