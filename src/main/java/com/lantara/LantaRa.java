/*
 * Renders textured 3D models and then 2D sprites as a GLSurfaceView renderer, keeping each kind in
 * a draw-order list plus a name-to-item map. Additions go through methods synchronized with
 * draw(). Removals only set a flag, and the frame's draw() acts on it. Each frame, draw() uploads
 * pending textures, drops flagged items and draws the rest. setTouchViewPoint queues a screen
 * point that the next frame unprojects into scene coordinates. saveScreen arms a one-shot capture
 * that redraws with temporary sprite visibility, reads the pixels back and passes the bitmap to
 * onCompleteSnapShot.
 */
package com.lantara;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion.SpriteText;
import com.dordetia.hypermotion.Vector3D;
import com.dordetia.hypermotion3d.Camera3D;
import com.dordetia.hypermotion3d.Light3DFactory;
import com.dordetia.hypermotion3d.Model3D;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.zalvavo.common.CommonActivity;

/**
 * Every entry in _model_list must be a Model3D, because reloadTex and draw cast each one to that
 * type.
 */
public class LantaRa implements GLSurfaceView.Renderer {
	// メイン　スプライト画像リスト
	protected List<Sprite2D> _img_list = new ArrayList<Sprite2D>();
	// メイン　スプライト画像与えられた名前から取得するマップ
	private Map<String, Sprite2D> image_map = new HashMap<String, Sprite2D>();

	// メイン　3Dモデルリスト
	protected List<Sprite3D> _model_list = new ArrayList<Sprite3D>();

	// 3Dモデルテクスチャまだ読み取ってないリスト
	private List<Sprite3D> _no_load_tex_model_list = new ArrayList<Sprite3D>();

	// 3Dモデル与えられた名前から取得するマップ
	private Map<String, Sprite3D> model_map = new HashMap<String, Sprite3D>();

	// カメラ
	public Camera3D camera = new Camera3D();

	// 画面取得のモード切替
	private boolean save_screen_flg = false;
	/**
	 * Default title given to the saved capture; saveScreen(String, ...) replaces it with the
	 * caller's name.
	 */
	private String screen_image_name = "Your room in Android";

	// 画像読み取りのためのアプリケーションインタフェース
	protected Context _context;
	// 光源
	protected Light3DFactory light_list = new Light3DFactory();

	// 画面サイズ
	public int _width, _height;

	// タッチするモード
	protected boolean touch_flg = false;

	// 拡大縮小用
	public float scales = 1;

	/**
	 * Set by setTouchViewPoint and cleared once convViewObjectpoint has turned touch_x/touch_y
	 * into viewPoint during a frame.
	 */
	private boolean conv_view_object_point = false;
	private float touch_x, touch_y;
	private Vector3D viewPoint = new Vector3D(0, 0, 0);

	// コンストラクタ
	public LantaRa(Context context) {
		_context = context;
	}

	// テクスチャを全て再読み込み
	public void reloadTex() {
		// Clearing load_tex_flg makes loadTex and loadModelTex upload each texture again on the
		// next draw. onSurfaceCreated calls this so textures are rebuilt for the new GL context.
		for (int i = 0; i < _img_list.size(); i++) {
			Sprite2D _img = _img_list.get(i);
			_img.load_tex_flg = false;
		}
		for (int i = 0; i < _model_list.size(); i++) {
			Sprite3D _model = _model_list.get(i);
			_model.load_tex_flg = false;
			((Model3D) _model).lightReload();
		}
	}

	/**
	 * 3Dモデルを追加
	 * 
	 * @param image_name
	 * @param modelClassName
	 * @param image_id
	 * @return
	 */

	public Sprite3D addModel(String image_name, String modelClassName,
			int image_id) {
		return addModel(image_name, modelClassName, image_id, 0,0,0);
	}
	/**
	 * The name is resolved inside com.dordetia.models and needs a no-arg constructor. A missing or
	 * uninstantiable class returns null and adds nothing. A class that is not a Model3D throws
	 * ClassCastException, which is not caught here.
	 */
	public Sprite3D addModel(String image_name, String modelClassName,
			int image_id, float _x,float _y,float _z) {
		// The item's disp_width and disp_height are copied from _width and _height as they stand
		// now. draw() refreshes them on models every frame, but sprites keep the value set here.
		Sprite3D model = null;
		Class<?> instanceClass = null;
		try {
			instanceClass = Class.forName("com.dordetia.models."
					+ modelClassName);
			model = (Model3D) instanceClass.newInstance();
			model.tex_id = Integer.valueOf(image_id);
			model.class_name = modelClassName;
			model.disp_width = _width;
			model.disp_height = _height;
			model.model_x = _x;
			model.model_y = _y;
			model.model_z = _z;
			addModel(image_name, model);
		} catch (ClassNotFoundException e) {
			model = null;
		} catch (IllegalAccessException e) {
			model = null;
		} catch (InstantiationException e) {
			model = null;
		}
		return model;
	}
	

	/**
	 * 3Dモデルを追加
	 * 
	 * @param image_name
	 * @param model
	 */
	public synchronized void addModel(String image_name, Sprite3D model) {
		// A duplicate name repoints the map to the new model, but the older one stays in the list
		// and keeps being drawn. Adding waits for a frame being drawn, since draw() walks and
		// trims the same lists.
		model.image_name = image_name;
		// Queuing the model in _no_load_tex_model_list lets the next draw() load its texture
		// before anything is drawn.
		_model_list.add(model);
		model_map.put(image_name, model);
		_no_load_tex_model_list.add(model);
	}

	/**
	 * 2Dスプライト画像生成
	 * 
	 * @param image_name
	 *            画像の名前
	 * @param image_id
	 *            画像id
	 * @param center_type
	 *            画像開始点地点
	 * @return
	 */
	public Sprite2D addImage(String image_name, int image_id, String center_type) {
		return addImage(image_name, image_id, center_type, 0,0);
	}
	/**
	 * Only records where the texture comes from (tex_id); the upload waits for loadTex on the GL
	 * thread. Synchronized so the list is not changed while draw() walks it.
	 */
	public synchronized Sprite2D addImage(String image_name, int image_id, String center_type, float _x,float _y) {
		Sprite2D img = new Sprite2D();
		img.center_type = center_type;
		img.disp_width = _width;
		img.disp_height = _height;
		img._x = _x;
		img._y = _y;
		img.image_name = image_name;
		img.tex_id = Integer.valueOf(image_id);
		_img_list.add(img);
		image_map.put(image_name, img);
		return img;
	}

	/**
	 * 2Dスプライト画像生成
	 * 
	 * @param image_name
	 *            画像の名前
	 * @param bitmap
	 *            画像bitmap
	 * @param center_type
	 *            画像開始点地点
	 * @return
	 */
	public Sprite2D addImage(String image_name, Bitmap bitmap, String center_type) {
		return addImage(image_name, bitmap, center_type, 0,0);
	}
	/**
	 * Same as the resource-id variant, but loadTex will build the texture from the given bitmap
	 * through tex_bmp.
	 */
	public synchronized Sprite2D addImage(String image_name, Bitmap bitmap, String center_type, float _x,float _y) {
		Sprite2D img = new Sprite2D();
		img.center_type = center_type;
		img.disp_width = _width;
		img.disp_height = _height;
		img._x = _x;
		img._y = _y;
		img.image_name = image_name;
		img.tex_bmp = bitmap;
		_img_list.add(img);
		image_map.put(image_name, img);
		return img;
	}

	public Sprite2D addImageText(String image_name, String text,
			String center_type, int size, int color) {
		return addImageText(image_name, text,
			center_type,  size,  color, 0,0);
	}

	public synchronized Sprite2D addImageText(String image_name, String text,
			String center_type, int size, int color, float _x,float _y) {
		// The text, size and colour go to the SpriteText constructor; no tex_id, tex_name or
		// tex_bmp is set here.
		SpriteText img = new SpriteText(text, size, color);
		img.center_type = center_type;
		img.disp_width = _width;
		img.disp_height = _height;
		img._x = _x;
		img._y = _y;
		img.image_name = image_name;
		_img_list.add(img);
		image_map.put(image_name, img);
		return img;
	}

	/**
	 * 3Dモデルを削除
	 * @param model
	 */
	public void removeModel(Sprite3D model) {
		// Only marks the model; draw() takes it out of the list and calls destroy(gl) on the GL
		// thread.
		if (model != null) {
			model.destroy_flg = true;
		}
	}

	/**
	 * 3Dモデルを削除
	 * @param image_name
	 */
	public void removeModel(String image_name) {
		// Acts on whichever model the name currently maps to, so an older model added under the
		// same name is not affected.
		Object model = get3DModel(image_name);
		if (model != null && model instanceof Sprite3D) {
			Sprite3D img = (Sprite3D) model;
			if (img != null) {
				img.destroy_flg = true;
			}
		}
	}
	/**
	 * 3Dモデルを削除
	 * @param i
	 */
	private void remove_model_array(int i) {
		Sprite3D img = _model_list.get(i);
		// The map entry is removed only if it still points at this object, so a newer item
		// registered under the same name stays reachable.
		if (model_map.get(img.image_name) == img) {
			model_map.remove(img.image_name);
		}
		_model_list.remove(i);
	}

	/**
	 * 画像を削除
	 * @param img
	 */
	public void removeImage(Sprite2D img) {
		if (img != null) {
			img.destroy_flg = true;
		}
	}

	/**
	 * 画像を削除
	 */
	public void removeImage(String image_name) {
		Sprite2D img = getImage(image_name);
		if (img != null) {
			img.destroy_flg = true;
		}
	}

	/**
	 * 画像を削除
	 * @param i
	 */
	private void remove_img_array(int i) {
		// Same identity check as remove_model_array, applied to the sprite map.
		Sprite2D img = _img_list.get(i);
		if (image_map.get(img.image_name) == img) {
			image_map.remove(img.image_name);
		}
		_img_list.remove(i);
	}

	/**
	 * 2Dスプライトを指定される名前から取得
	 * 
	 * @param image_name
	 * @return
	 */
	public Sprite2D getImage(String image_name) {
		return image_map.get(image_name);
	}

	/**
	 * 3Dモデルを指定される名前から取得
	 * 
	 * @param image_name
	 * @return
	 */
	public Object get3DModel(String image_name) {
		return getModel(image_name);
	}

	public Sprite3D getModel(String image_name) {
		// Returns null for a name that was never added or whose model has already been removed.
		return model_map.containsKey(image_name) ? model_map
				.get(image_name) : null;
	}

	public void onDrawFrame(GL10 gl) {
		draw(gl);
		
		// Does nothing unless saveScreen(String, ...) armed a capture; when armed, the frame is
		// drawn a second time inside the capture.
		saveScreen(gl, screen_image_name);
	}

	/**
	 * グラフィックを描画
	 * @param gl
	 */
	private synchronized void draw(GL10 gl) {
		// カメラ幅準備
		camera.disp_width = _width;
		// Camera size is refreshed each frame from _width and _height, which this class reads but
		// never assigns.
		camera.disp_height = _height;

		// タッチするモードかどうか
		if (touch_flg) {
			_onTouching();
		}

		// テクスチャ読み取り
		if (_no_load_tex_model_list.size() > 0) {
			// Textures of newly added models are loaded first. The list is then replaced so each
			// queued model is handled in one frame only.
			for (int i = 0; i < _no_load_tex_model_list.size(); i++) {
				Sprite3D m = _no_load_tex_model_list.get(i);
				loadModelTex(m, gl);
			}
			_no_load_tex_model_list = new ArrayList<Sprite3D>();
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glEnable(GL10.GL_LIGHTING); // 光を有効化
		gl.glEnable(GL10.GL_DEPTH_TEST); // デプスバッファを有効化

		// カメラ準備
		camera.draw(gl);

		// 3Dモデル描画
		for (int i = 0; i < _model_list.size(); i++) {
			// Each model is checked for a pending texture before it is drawn, which covers models
			// reset by reloadTex.
			Model3D _model = (Model3D) _model_list.get(i);

			// テクスチャ読み取り
			loadModelTex(i, gl);

			// A flagged model leaves the list before its GL resources are freed. The break ends
			// the loop, so at most one model is removed per frame and the models after it are
			// skipped for that frame.
			if (_model.destroy_flg == true) {
				remove_model_array(i);
				_model.destroy(gl);
				break;
			}
			_model.disp_width = _width;
			_model.disp_height = _height;
			_model.draw(gl);
		}
		
		// Unprojection runs after the models are drawn, using the modelview matrix the 3D pass
		// left in place.
		if(conv_view_object_point == true){
			convViewObjectpoint(gl);
		}

		// Lighting and depth testing are turned off so sprites are drawn flat on top of the 3D
		// scene, in list order.
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// 2D 描画
		for (int i = 0; i < _img_list.size(); i++) {
			Sprite2D _img = _img_list.get(i);
			loadTex(i, gl);
			// Same removal rule as for models: one flagged sprite per frame, and the sprites after
			// it are not drawn that frame.
			if (_img.destroy_flg == true) {
				remove_img_array(i);
				_img.destroy(gl);
				break;
			}
			_img.draw(gl);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		// For example, 1080 by 1920 gives 0.5625. This aspect ratio and the camera's field angle,
		// near and far values set up the perspective projection.
		float ratio = (float) width / height;
		// 射影変換行列を単位行列に初期化
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// カメラ視線を設定
		GLU.gluPerspective(gl, camera.shiyakaku, ratio,
				camera.near, camera.far); // 視線の設定

		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_CULL_FACE); // 裏面を削除
		gl.glFrontFace(GL10.GL_CCW); // 左回り(逆時計回り)を表にする
		gl.glCullFace(GL10.GL_BACK); // アクティブな面を裏に設定する
		gl.glEnable(GL10.GL_NORMALIZE); // シェーディングを変換したモデルに適切に行うために、nomal vector
										// を正規化する場合有効
		gl.glEnable(GL10.GL_DEPTH_TEST); // デプスバッファを有効化
		gl.glEnable(GL10.GL_BLEND); // ブレンドを有効化
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャ
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // バーテックス配列描画
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ配列描画

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		initOpenGl(gl);

		reloadTex();
	}

	/**
	 * 初期設定
	 */
	public void initOpenGl(GL10 gl) {
		// 画面初期設定
		gl.glDisable(GL10.GL_DITHER); // ディザリング無効
		// Clears to black with zero alpha.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // OPENGLの色空間設定
		// マテリアル設置
		float[] mat = { 0, 0, 0, 1.0f }; // R,G,B,Alphaの順でColor
		// Sets the front material's ambient colour to black.
		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT,
				mat, 0);
		gl.glEnable(GL10.GL_CULL_FACE); // 裏面を削除
		gl.glFrontFace(GL10.GL_CCW); // 左回り(逆時計回り)を表にする
		gl.glCullFace(GL10.GL_BACK); // アクティブな面を裏に設定する
		gl.glEnable(GL10.GL_NORMALIZE); // シェーディングを変換したモデルに適切に行うために、nomal vector
										// を正規化する場合有効
		gl.glEnable(GL10.GL_DEPTH_TEST); // デプスバッファを有効化
		gl.glEnable(GL10.GL_BLEND); // ブレンドを有効化
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャ
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // バーテックス配列描画
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // テクスチャ配列描画
	}

	/**
	 * テクスチャを一つずつ読み取り
	 * 3D
	 * @param i
	 * @param gl
	 */
	private void loadModelTex(int i, GL10 gl) {
		Sprite3D _img = _model_list.get(i);
		loadModelTex(_img, gl);
	}
	private void loadModelTex(Sprite3D _img, GL10 gl){
		if (_img.load_tex_flg == false) {
			// Texture source is chosen in order: resource id, then named data, then bitmap. A
			// sprite with none of these is left unloaded.
			if (_img.tex_id != null) {
				Log.d("tex", "モデルTEX：" + _img.image_name + " "
						+ _img.tex_id + "をリソースから読み込み");
				_img.setTexture(gl, _context.getResources(),
						_img.tex_id.intValue());
			} else if (_img.tex_name != null) {
				// Named data is first looked up through the context as a CommonActivity, so
				// _context must be one. A null result falls back to an asset of the same name.
				byte[] bmpbyte = ((CommonActivity) _context).loadByteData(_img.tex_name);
				if(bmpbyte != null){
				Bitmap bitmap = BitmapFactory.decodeByteArray(
						bmpbyte, 0, bmpbyte.length);
					Log.d("tex", "モデルTEX：" + _img.image_name + " "
							+ _img.tex_name + " をアップデートデータから読み込み "+bitmap.getWidth());
				_img.setTexture(gl, bitmap);
				}
				else{
					Log.d("tex", "モデルTEX：" + _img.image_name + " "
							+ _img.tex_name + "をAssetsから読み込み");
	
					_img.setTexture(gl, _context.getAssets(), _img.tex_name);
					
				}
			} else if (_img.tex_bmp != null) {
				Log.d("tex", "モデルTEX：" + _img.image_name + " BMPを読み込み");
				_img.setTexture(gl, _img.tex_bmp);
			}
		}
	}
	/**
	 * Only stores the point; the conversion waits for the next draw() on the GL thread, and
	 * getTouchViewPoint returns the result after that.
	 */
	public void setTouchViewPoint(float x,float y){
		conv_view_object_point = true;
		touch_x = x;
		touch_y = y;
	}
	/**
	 * Both matrices come from glGetIntegerv as OES float-as-int bits, and the returned ints are
	 * reinterpreted with Float.intBitsToFloat rather than converted numerically.
	 */
	private void convViewObjectpoint(GL10 gl){
		 
		int[] buf = new int[16];
        float[] model = new float[16];
        gl.glGetIntegerv(GL11.GL_MODELVIEW_MATRIX_FLOAT_AS_INT_BITS_OES, buf, 0);
        for(int i =0;i<buf.length;i++){
        	model[i] =Float.intBitsToFloat(buf[i]);
        }
       float[] proj = new float[16];
       ((GL11)gl).glGetIntegerv(GL11.GL_PROJECTION_MATRIX_FLOAT_AS_INT_BITS_OES,buf,0);
       for(int i = 0;i<buf.length;i++){
       	proj[i] =Float.intBitsToFloat(buf[i]);
       }
       float[] ret = new float[4];
       float x = touch_x;
       // Touch y is measured from the top of the screen while GL window y starts at the bottom, so
       // it is flipped; for example, touch 100 on an 800-pixel-high view becomes 700.
       float y = _height - touch_y;
       // Window depth 0 maps the point onto the near plane, and the viewport covers the whole
       // surface.
       GLU.gluUnProject(x, y, 0, model, 0, proj, 0, new int[]{0,0,_width,_height}, 0, ret, 0);
       // ret holds a homogeneous point, so each component is divided by the fourth to give x, y
       // and z.
       viewPoint._x = (ret[0] / ret[3]);	
       viewPoint._y=(ret[1] / ret[3]);
     viewPoint._z=(ret[2] / ret[3]);
       
		conv_view_object_point = false;
	}
	public Vector3D getTouchViewPoint(){
		return viewPoint;
	}
	/**
	 * テクスチャを一つずつ読み取り
	 * 2D
	 * @param i
	 * @param gl
	 */
	private void loadTex(int i, GL10 gl) {
		Sprite2D _img = _img_list.get(i);
			// The sprite's _x and _y are passed along with the texture source, in the same source
			// order as loadModelTex minus the stored-data lookup.
			if (_img.load_tex_flg == false) {
				Log.d("local_debug",
						"2D TEX：" + _img.image_name + " を");
				if (_img.tex_id != null) {
					_img.setTexture(gl, _context.getResources(),
							_img.tex_id.intValue(), _img._x,_img._y);
					Log.d("local_debug", "  リソースIDで読み込み");
				} else if (_img.tex_name != null) {
					_img.setTexture(gl, _context.getAssets(),
							_img.tex_name, _img._x,_img._y);
					Log.d("local_debug", "  Assetsで読み込み");
				} else if (_img.tex_bmp != null) {
					_img.setTexture(gl, _img.tex_bmp,_img._x,_img._y);
					Log.d("local_debug", "  Bitmapクラスで読み込み");
				}
			}
		
	}

	/**
	 * Folds an angle into the range -180 (exclusive) to 180 (inclusive). Examples: 450 becomes 90
	 * after the modulo; 270 becomes -180 + 90 = -90; -200 becomes 180 + (180 - 200) = 160; -180
	 * becomes 180.
	 */
	public float convDfromValue(float val) {
		float new_val = val;
		if ((new_val >= 360) || (new_val <= (-360)))
			new_val = new_val % 360;
		if (new_val > 180)
			new_val = -180 + (new_val - 180);
		else if (new_val <= -180) {
			new_val = 180 + (180 + new_val);
		}
		return new_val;
	}

	/**
	 * Sprites mapped to the visibility they should have only while the capture is drawn.
	 */
	Map<Sprite2D, Boolean> visibleHashMap;
	/**
	 * Visibility each sprite had before the capture, restored once the pixels are read.
	 */
	Map<Sprite2D, Boolean> visibleHashMapBefore;
	/**
	 * When false, the capture is handed to onCompleteSnapShot without being written to the media
	 * store.
	 */
	boolean is_save = true;
	/**
	 * 次の描画で現在の画面を画像として取得し保存する
	 * 
	 * @param titleName
	 * @param visibleHashMap
	 * @param is_save
	 */
	public void saveScreen(String titleName,Map<Sprite2D, Boolean> visibleHashMap,boolean is_save) {
		// Arms a capture that happens at the end of the next onDrawFrame.
		save_screen_flg = true;
		screen_image_name = titleName;
		this.visibleHashMap = visibleHashMap;
		this.is_save = is_save;
	}

	private void saveScreen(GL10 gl, String fileName) {
		if(save_screen_flg == false){
			return;
		}
		Log.d("local_debug", "GLスクリーンキャプチャ！！！");
		
		// 画面以外を排除
		visibleHashMapBefore = new HashMap<Sprite2D, Boolean>();
		// The previous visibility of each listed sprite is saved before the override, so the
		// restore loop below puts it back.
		for (Map.Entry<Sprite2D, Boolean> entry : visibleHashMap
				.entrySet()) {
			visibleHashMapBefore.put(entry.getKey(), entry
					.getKey()._visible);
			entry.getKey()._visible = entry.getValue();
		}
		// Redraws with the overridden visibility so the read-back shows only the sprites selected
		// for the capture.
		draw(gl);
			
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		int mWidth = _width;
		int mHeight = _height;
		// Four bytes per pixel for RGBA; for example, 480 by 800 needs 1,536,000 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
		gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, pixels);

		Bitmap tmp_bmp = Bitmap.createBitmap(mWidth, mHeight,
				Bitmap.Config.ARGB_8888);
		tmp_bmp.copyPixelsFromBuffer(pixels);

		// OpenGLESは上下逆なので画像を逆にする
		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the image, because glReadPixels returns rows starting from the
		// bottom of the surface.
		matrix.preScale(1.0f, -1.0f);
		Bitmap bmp = Bitmap.createBitmap(tmp_bmp, 0, 0, mWidth, mHeight,
				matrix, false);

		// 画像を保存
		String uri = null;
		// uri stays null when is_save is false, and onCompleteSnapShot receives it either way.
		if(is_save == true){
			uri = MediaStore.Images.Media.insertImage(
				_context.getContentResolver(), bmp, fileName, null);
		}
		Log.d("local_debug", "GLスクリーンキャプチャ完了");
		// Clearing the flag makes the capture one-shot; later frames skip saveScreen until it is
		// armed again.
		save_screen_flg = false;

		// 表示状態を元に戻す
		for (Map.Entry<Sprite2D, Boolean> entry : visibleHashMapBefore
				.entrySet()) {
			entry.getKey()._visible = entry.getValue();
		}
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);
		
		// Subclasses override onCompleteSnapShot to receive the flipped bitmap and the media store
		// result.
		onCompleteSnapShot(bmp,uri);
	}
	
	
	// スナップショット完了時に呼ばれる
	public void onCompleteSnapShot(Bitmap bmp,String uri){
		
	} 

	public boolean onDown(MotionEvent e) {
		// Uses raw screen coordinates, then queues them for unprojection in the next frame.
		setTouchViewPoint(e.getRawX(), e.getRawY());
		// Returns false, as do the other gesture handlers here, reporting the event as not
		// consumed unless a subclass overrides it.
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public void _onUp(MotionEvent motionEvent) {

	}

	/**
	 * Called at the start of every draw() while touch_flg is true; subclasses put per-frame touch
	 * handling here.
	 */
	public void _onTouching() {
	}

	public void onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
	}

	public void onScale(ScaleGestureDetector scaleGestureDetector) {
	}

	public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
	}
}
