/*
 * Holds a 3D model's placement, rotation, scale and hit geometry, and reduces tap testing to a
 * screen-space rectangle. set2DPosition projects each hit vertex through the GL modelview and
 * projection matrices current at call time, so the box is only right while the model's transforms
 * are loaded. setScreenpos stores the bounding box in _x_2d, _y_2d, width_2d and height_2d, which
 * hit then tests.
 */
package com.dordetia.hypermotion;

import android.util.Log;

import com.dordetia.hypermotion3d.Matrix3D;
import com.dordetia.models.material;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.zalvavo.lib.Util3D;

public class Sprite3D extends CommonSprite {

	public String class_name;
	public float width_2d = 0.0f;
	public float height_2d = 0.0f;
	public float _x_2d = 0.0f;
	public float _y_2d = 0.0f;
	public float model_x = 0.0f;
	public float model_y = 0.0f;
	public float model_z = 0.0f;
	public float rotate_x = 0.0f;	// model_x回転させる
	public float rotate_y = 0.0f;	// model_y回転させる
	public float rotate_z = 0.0f;	// model_z回転させる
	public float before_rotate_x = 0.0f;	// model_x 前回回転角
	public float before_rotate_y = 0.0f;	// model_y 前回回転角
	public float before_rotate_z = 0.0f;	// model_z 前回回転角
	/**
	 * Shadows the inherited float _scale with a per-axis scale.
	 */
	public Vector3D _scale = new Vector3D(1.0f,1.0f,1.0f);
	public Vector3D _scale_before = new Vector3D(1.0f,1.0f,1.0f);

	protected ShortBuffer _indexBuffer4hit; 
	protected FloatBuffer _vertexBuffer4hit; 

	//あたり判定
	protected ArrayList<Short> _indices4hit = new ArrayList<Short>();
	protected ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>();
	protected ArrayList<Vector3D> _vertices4hit_before = new ArrayList<Vector3D>();
	
	//sprite同士の交差判定
	protected ArrayList<Short> _indices4intersect = new ArrayList<Short>();
	protected ArrayList<Vector3D> _vertices4intersect = new ArrayList<Vector3D>();
	protected ArrayList<Vector3D> _vertices4intersect_before = new ArrayList<Vector3D>();
	
	private float camera_distance = 0.0f;
	
	public material[] mats = null;
	public boolean smooth_flg = true;
	
	//テクスチャーの描画
	public void draw(GL10 gl) {
	}

	public void destroy(GL10 gl) {
		int[] id = {_textureNo};
		
		gl.glDeleteTextures(1, id, 0);
	}
	
	//あたり判定
	public boolean hit(float x, float y) {
		boolean hit_status = false;
		
		// Tests only the projected bounding box, so taps inside it but outside the model's shape
		// still count.
		if (_visible && hit_flg) {
			//最初に対象スプライトのおおざっぱなあたり判定
			
			if (x>=_x_2d && x<=(_x_2d + width_2d) && y>=_y_2d && y<=(_y_2d + height_2d) ) {
				hit_status = true;
				Log.d("local_debug", " " +image_name + "が" + "HIT (" + x + "," + y+ ") MODEL座標(" + _x_2d + "," + _y_2d + ") 幅" + width_2d + " 高" + height_2d);
			}
		}
		return hit_status;
	}
	
	public void set2DPosition(GL10 gl) {
		if (hit_flg) {
			// Viewport origin stays at 0, 0 and its size comes from disp_width and disp_height.
			int[] viewport = new int[4];
			viewport[2] = (int)disp_width;
			viewport[3] = (int)disp_height;
			
			setScreenpos(gl, viewport);
		}
	}
	
	//3Dモデル座標から2次元座標を求める
	public void setScreenpos(GL10 gl, int[] viewport) {
		
		Vector2D min = null;
		Vector2D max = null;
		Vector2D tmp = null;
		
		for (short i=0; i < _vertices4hit.size(); i++) {
			
			Vector3D tmp_np = _vertices4hit.get(i);
			// Works on a copy so the stored hit vertices keep their model-space values when the
			// model offset is added.
			Vector3D np = new Vector3D(tmp_np._x, tmp_np._y, tmp_np._z);
			
			np._x += this.model_x; 
			np._y += this.model_y;
			np._z += this.model_z;
			
			Vector4D v = new Vector4D(np._x,np._y,np._z,1.0f);
						
			tmp = getScreenPos(gl, v, viewport);
			// A corner on the camera plane has no screen position.
			if (tmp == null) continue;

			//求めた座標の最小最大をセット

			if (min == null) min = new Vector2D(tmp._x,tmp._y);
			if (max == null) max = new Vector2D(tmp._x,tmp._y);
			
			//最小値の取得
			if (min._y > tmp._y) min._y = tmp._y;
			if (min._x > tmp._x) min._x = tmp._x;
			
			//最大値の取得
			if (max._y < tmp._y) max._y = tmp._y;
			if (max._x < tmp._x) max._x = tmp._x;
		}

		width_2d = max._x - min._x;
		height_2d = max._y - min._y;
		_x_2d = min._x;
		_y_2d = min._y;
		
		// A box wider or taller than 2000 pixels has both sizes zeroed, shrinking hit to the point
		// (_x_2d, _y_2d).
		if (width_2d > 2000 || height_2d > 2000) {
			height_2d = 0.0f;
			width_2d = 0.0f;
		}
	}
	
	public static FloatBuffer makeFloatBuffer(float[] arr) {
		// Four bytes per float in native order; position is reset to 0 so GL reads from the first
		// value.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}
	
	/**
	 * Both helpers return tmp itself when no bound exists yet, otherwise widen the given bound in
	 * place and return it.
	 */
	private Vector2D caleMaxPoint(Vector2D max, Vector2D tmp) {
		if (max == null) {
			max = tmp;
		} else {
			if (max._x < tmp._x) max._x = tmp._x;			
			if (max._y < tmp._y) max._y = tmp._y;			
		} 
		return max;
	}
	private Vector2D caleMinPoint(Vector2D min, Vector2D tmp) {
		if (min == null) {
			min = tmp;
		} else {
			if (min._x > tmp._x) min._x = tmp._x;			
			if (min._y > tmp._y) min._y = tmp._y;			
		} 
		return min;
	}

	public static Vector2D getScreenPos(GL10 gl, Vector4D v, int[] viewport) {
		
		int[] bits = new int[16];
		Matrix3D model = new Matrix3D();
		Matrix3D proj = new Matrix3D();
		
		//modelMatrix取得
		((GL11)gl).glGetIntegerv(GL11.GL_MODELVIEW_MATRIX_FLOAT_AS_INT_BITS_OES, bits, 0);
		// Matrices come back as raw float bits in ints, so each element is reinterpreted with
		// intBitsToFloat.
		for (int i=0; i<bits.length; i++) {
			model._e[i] = Float.intBitsToFloat(bits[i]);
		}
				
		//projMatrix取得
		((GL11)gl).glGetIntegerv(GL11.GL_PROJECTION_MATRIX_FLOAT_AS_INT_BITS_OES, bits, 0);
		for (int i=0; i<bits.length; i++) {
			proj._e[i] = Float.intBitsToFloat(bits[i]);
		}
		
		Vector4D v2 = v.Transform(model); //m：モデルビュー
		Vector4D v3 = v2.Transform(proj); //n：射影

		//nの値が0扱いの場合は、そのポリゴンは表示されるべき座標ではない
		if (v3._z == 0) {
			// A clip-space z of exactly 0 yields no screen position.
			return null;
		} 
		// Perspective divide into normalized device coordinates from -1 to 1.
		v3._x /= v3._w;
		v3._y /= v3._w;
		v3._z /= v3._w;
		
		//ウィンドウ座標変換
		v3._x = 0.5f + v3._x * 0.5f;
		// Maps -1..1 to 0..1, then to viewport pixels; y is flipped on return so 0 is the top:
		// with height 480, device y 0.5 becomes 360 from the bottom and is returned as 120.
		v3._y = 0.5f + v3._y * 0.5f;
		v3._z = 0.5f + v3._z * 0.5f;
		
		v3._x = v3._x * viewport[2] + viewport[0];
		v3._y = v3._y * viewport[3] + viewport[1];
		
		//グリットのスクリーン座標がセット
		return new Vector2D(v3._x, (int)viewport[3] - v3._y);

	}
	
	public void setCameraDistance(Vector3D camera_pos) {
		camera_distance = Util3D.getDistance3D(new Vector3D(this._x, this._y, this._z) , camera_pos);
	}
	
	public float getCameraDistance() {
		return camera_distance;
	}
	
	public int getCameraDistanceI() {
		// Distance times 1000, truncated, so 2.3456 becomes 2345.
		return (int)(camera_distance * 1000.0f);
	}
	public ArrayList<Vector3D> getVertices4hit() {
		return _vertices4hit;
	}
	
}
