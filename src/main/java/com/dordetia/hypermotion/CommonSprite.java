/*
 * Holds the shared state of a drawable sprite: position, size, alpha and scale as percentages,
 * crop rectangle and blend mode. It also turns an image into an OpenGL ES texture. Each setTexture
 * overload opens a resource, asset or bitmap and passes it to loadTexture(GL10, Bitmap). That
 * method creates and configures the texture once, then calls setPos to seed the crop rectangle and
 * drawing size from the bitmap. Subclasses read these fields when drawing.
 */
package com.dordetia.hypermotion;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.zalvavo.common.TapEvent;
import org.zalvavo.common.Tween;

public class CommonSprite {

	public float _x, _y, _z;	//X座標、Y座標、Z座標
	public float _width, _height;
	public float _alpha, _scale;
	public int _textureNo;	//テクスチャーのID
	/**
	 * Blend mode name; Sprite2D.draw matches it against the BLEND_TYPE constants below, and any
	 * other value draws with ordinary alpha blending.
	 */
	public String current_blend_type = "non";

	public int _texX, _texY;
	public int _texWidth, _texHeight;	//テクスチャーの座標、幅、高さ
	public boolean _visible = true;	//表示・非表示
	public Boolean destroy_flg = false;
	public Boolean hit_flg = true;

	public TapEvent event = null;
	public Tween tween = null;
	
	public Integer tex_id = null;
	public String tex_name = null;
	public Bitmap tex_bmp = null;
	/**
	 * Guards loadTexture: while true, further loads are ignored, so a sprite keeps its texture
	 * until something clears this flag.
	 */
	public Boolean load_tex_flg = false;
	
	public String image_name;
	public Vector3D center_point;
	public float disp_width, disp_height;
	public String center_type = "LEFT_DOWN";
	
	public CommonSprite() {
		_x = _y = _z = 0.0f;
		// Alpha and scale are percentages, so 100 means opaque and original size.
		_alpha = 100.0f;
		_scale = 100.0f;
		_texWidth = 0;
		_texHeight = 0;
		destroy_flg = false;
		hit_flg = true;
		event = new TapEvent();
		center_point = new Vector3D(0.0f,0.0f,0.0f);
		tween = new Tween();
	}
	
	/**
	 * リソースからテクスチャをセット
	 */
	public void setTexture(GL10 gl, Resources context, int rc) {
		setTexture(gl, context, rc, 0.0f, 0.0f);
	}
	
	/**
	 * リソースからテクスチャをセット
	 */
	public void setTexture(GL10 gl, Resources context, int rc, float ini_x, float ini_y) {
		InputStream is = context.openRawResource(rc);
		
		Log.d("local_debug","---------------------ID " +rc);
		
		loadTexture(gl, is, ini_x, ini_y);
	}
	/**
	 * Assetsからテクスチャをセット
	 */
	public void setTexture(GL10 gl, AssetManager aasset, String name) {
		setTexture(gl, aasset, name, 0.0f, 0.0f);
	}
	/**
	 * Assetsからテクスチャをセット
	 */
	public void setTexture(GL10 gl, AssetManager aasset, String name, float ini_x, float ini_y) {
		InputStream is;
	    try {
			is = aasset.open(name);
			
			loadTexture(gl, is, ini_x, ini_y);
		} catch (IOException e) {
			// If the asset cannot be opened, the error is only printed and the sprite stays
			// without a texture.
			e.printStackTrace();
		}
	}

	/**
	 * ビットマップからテクスチャをセット
	 */
	public void setTexture(GL10 gl, Bitmap bmp) {
		setTexture(gl, bmp, 0.0f, 0.0f);
	}
	
	/**
	 * ビットマップからテクスチャをセット
	 */
	public void setTexture(GL10 gl, Bitmap bmp, float ini_x, float ini_y) {
		loadTexture(gl, bmp, ini_x, ini_y);
	}
	
	/**
	 * InputStreamよりテクスチャーを読み込む
	 * 
	 * @param gl
	 * @param is
	 */
	protected void loadTexture(GL10 gl, InputStream is, float ini_x, float ini_y) {
		try {
			//ビットマップの生成
			Bitmap bitmap = BitmapFactory.decodeStream(is);
            
            loadTexture(gl, bitmap, ini_x, ini_y);
		    
		} finally {
			try {
				// Closed in finally so the stream is released even when decoding or upload throws.
				is.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	/**
	 * bmpよりテクスチャを読み込む
	 * 
	 * @param gl
	 * @param bmp
	 */
	protected void loadTexture(GL10 gl, Bitmap bitmap, float ini_x, float ini_y) {
		//テクスチャーID
		if (!load_tex_flg) {
			// The generated texture name is kept in _textureNo for binding at draw time and for
			// glDeleteTextures.
			int[] textureNo = new int[1];
	
			//OpenGLから、テクスチャーの参照を生成
			gl.glGenTextures(1, textureNo, 0);
	
			//テクスチャーの参照をセット
			_textureNo = textureNo[0];
			//ビットマップのIDをセット
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureNo);
	
			//ビットマップをテクスチャに転送
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	
			//テクスチャの繰り返し方法
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			// GL_REPEAT on both axes repeats the image when a crop rectangle is larger than the
			// bitmap, as with Sprite2D tiling.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	
			//リニア補間
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			
			//テクスチャロードフラグ
			load_tex_flg = true;

			// The position passed to setTexture replaces earlier coordinates. setPos then starts
			// the crop at the bitmap's bottom row with a negative height, flipping it vertically:
			// a 64x32 bitmap gives texX 0, texY 32, texWidth 64, texHeight -32 and a drawn size of
			// 64 by 32.
			_x = ini_x;
			_y = ini_y;
			_z = 0.0f;
	
			//位置を設定
			setPos(0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight(), _x, _y, _z, bitmap.getWidth(), bitmap.getHeight());
					
			Log.d("local_debug", " テクスチャロード " + image_name + "(" + tex_id + ")" + " COMP");
			Log.d("local_debug", " テクスチャロード " + image_name + "(" + tex_name + ")" + " COMP");
			Log.d("local_debug", " テクスチャロード " + image_name + "(" + tex_bmp + ")" + " COMP");
	
		}
	}
	
	/**
	 * テクスチャーの位置を設定
	 * 
	 * @param texX
	 * @param texY
	 * @param texWidth
	 * @param texHeight
	 * @param x
	 * @param y
	 * @param z
	 * @param width
	 * @param height
	 */
	protected void setPos(int texX, int texY, int texWidth, int texHeight, float x, float y, float z, float width,
			float height) {

		//描画位置を設定
		_texX = texX;
		_texY = texY;

		// Texture and drawing sizes are filled only while still 0, so sizes set before loading
		// survive; the crop origin and position are always overwritten.
		if (_texWidth == 0)
			_texWidth = texWidth;
		if (_texHeight == 0)
			_texHeight = texHeight;

		//座標の設定
		_x = x;
		_y = y;
		_z = z;

		//描画サイズを設定
		if (_width == 0)
			_width = width;
		if (_height == 0)
			_height = height;
	}

	/**
	 * 画像描画のために、設定をOpenGL側に適用させる
	 * 
	 * @param gl
	 */
	protected void enableGlOpt(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * 画像描画のために、OpenGL側に適用した設定を解除
	 * 
	 * @param gl
	 */
	protected void disableGlOpt(GL10 gl) {
		// Turns off more states than enableGlOpt turns on, including normalize, alpha test, depth
		// test and two client arrays.
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	/**
	 * Blend mode names for current_blend_type; Sprite2D.draw maps each to a pair of blend factors.
	 */
	final static public String BLEND_TYPE_NON = "non";
	final static public String BLEND_TYPE_ADD = "add";
	final static public String BLEND_TYPE_SCREEN = "screen";
	final static public String BLEND_TYPE_HIKAKU = "hikaku";
	final static public String BLEND_TYPE_REV = "rev";
	final static public String BLEND_TYPE_MULTI = "multi";
	final static public String BLEND_TYPE_ALPHA = "alpha";
	
}
