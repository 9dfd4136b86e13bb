/*
 * Draws a textured rectangle directly in window coordinates with the OES draw-texture extension
 * and tests taps against that rectangle. Each draw runs the tap event and tween hooks, applies
 * alpha and blend factors, and recomputes size from the scale percentage. It then offsets the
 * position by the anchor from getCenterTypeX plus center_point and sets the crop rectangle before
 * drawing. hit uses the same anchor-adjusted corner with the current width and height.
 */
package com.dordetia.hypermotion;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class Sprite2D extends CommonSprite {

	/**
	 * How many times the texture repeats across and down the crop rectangle; values below 1 are
	 * raised to 1 when drawing.
	 */
	public int tiling_w = 1;
	public int tiling_h = 1;
	
	//テクスチャーの描画
	public void draw(GL10 gl) {
		//表示フラグ
		if (_visible) {
			event.onDraw(this);
			tween.nextTween();
			
			// Alpha is a percentage, so _alpha 50 gives a vertex alpha of 0.5.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f * (_alpha / 100f));

			//ビットマップのIDをセット
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureNo);

			if (tiling_w < 1) {tiling_w = 1;}
			if (tiling_h < 1) {tiling_h = 1;}

			if (current_blend_type == BLEND_TYPE_ADD) {
				gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE);
			} else if (current_blend_type == BLEND_TYPE_SCREEN) {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
			} else if (current_blend_type == BLEND_TYPE_HIKAKU) {
				gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE);
			} else if (current_blend_type == BLEND_TYPE_MULTI) {
				gl.glBlendFunc(GL10.GL_ZERO,GL10.GL_SRC_COLOR);
			} else if (current_blend_type == BLEND_TYPE_ALPHA) {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (current_blend_type == BLEND_TYPE_REV){
				gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ZERO);
			} else {
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			
			convScale();
	
			Vector3D tv = getCenterTypeX();
			tv._x += center_point._x;
			tv._y += center_point._y;
			
			// Crop width and height grow with tiling; the negative texture height from loading
			// keeps the crop running bottom to top.
			int[] rect = { _texX, _texY, (_texWidth * tiling_w), (_texHeight * tiling_h) };
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);
			((GL11Ext) gl).glDrawTexfOES(tv._x, tv._y, tv._z,
					_width, _height);
		}
	}
	
	/**
	 * Width and height are recomputed only when scale is not 100. The -1 cancels the negative
	 * _texHeight, so a 64x32 texture at _scale 50 draws 32 by 16; at exactly 100 the size from
	 * setPos is kept.
	 */
	private void convScale() {
		if (_scale != 100) {
			_width = _texWidth * (_scale/100);
			_height = _texHeight * -1 * (_scale/100);
		}
	}
	public final static String IMAGE_CENTER_UP = "UP";
	public final static String IMAGE_CENTER_CENTER = "CENTER";
	public final static String IMAGE_CENTER_DOWN = "DOWN";
	public final static String IMAGE_CENTER_LEFT_UP = "LEFT_UP";
	public final static String IMAGE_CENTER_LEFT_CENTER = "LEFT_CENTER";
	public final static String IMAGE_CENTER_LEFT_DOWN = "LEFT_DOWN";
	public final static String IMAGE_CENTER_RIGHT_UP = "RIGHT_UP";
	public final static String IMAGE_CENTER_RIGHT_CENTER = "RIGHT_CENTER";
	public final static String IMAGE_CENTER_RIGHT_DOWN = "RIGHT_DOWN";

	public void setCenterPoint(float x, float y) {
		center_point._x = x;
		center_point._y = y;
		center_point._z = 0.0f;
	}

	/**
	 * Turns the anchor point (_x, _y) into the lower-left corner to draw from: for CENTER with _x
	 * 100, _y 200 and size 64 by 32 the corner is (68, 184). LEFT_DOWN and unmatched names leave
	 * the position as is.
	 */
	public Vector3D getCenterTypeX() {
		float tx = _x;
		float ty = _y;
		float tz = _z;
		if (center_type == IMAGE_CENTER_LEFT_UP) {
			ty = _y - _height;
		} else if (center_type == IMAGE_CENTER_LEFT_CENTER) {
			ty = _y - _height/2;
		} else if (center_type == IMAGE_CENTER_LEFT_DOWN) {
			// 左下基準はそのまま
		} else if (center_type == IMAGE_CENTER_UP) {
			tx = _x - _width/2;
			ty = _y - _height;
		} else if (center_type == IMAGE_CENTER_CENTER) {
			tx = _x - _width/2;
			ty = _y - _height/2;
		} else if (center_type == IMAGE_CENTER_DOWN) {
			tx = _x - _width/2;
		} else if (center_type == IMAGE_CENTER_RIGHT_UP) {
			tx = _x - _width;
			ty = _y - _height;
		} else if (center_type == IMAGE_CENTER_RIGHT_CENTER) {
			tx = _x - _width;
			ty = _y - _height/2;
		} else if (center_type == IMAGE_CENTER_RIGHT_DOWN) {
			tx = _x - _width;
		}
		return new Vector3D(tx, ty, tz);
	}
	
	//中心座標を取得
	public Vector3D getCenterPos() {
		// Measured from (_x, _y) itself, without the anchor offset.
		float tx = (float)(_x + _width/2);
		float ty = (float)(_y + _height/2);
		float tz = _z;
		return new Vector3D(tx, ty, tz);
	}
	
	//画像を破棄
	public void destroy(GL10 gl) {
		//テクスチャを破棄
		
		if (tex_bmp != null) {
			// Frees the bitmap SpriteText keeps before deleting the GL texture.
			tex_bmp.recycle();
			tex_bmp = null;
		}
		
		int[] id = {_textureNo};
		
		gl.glDeleteTextures(1, id, 0);
		
	}
	//あたり判定
	public boolean hit(float x, float y) {
		boolean hit_status = false;
		if (_visible && hit_flg) { 
			Vector3D tv = getCenterTypeX();

			// Edges are inclusive, so a tap exactly on the border counts.
			if (x>=tv._x && x<=(tv._x + _width) && y>=tv._y && y<=(tv._y + _height) ) {
				hit_status = true;
			}
		}
		return hit_status;
	}
}
