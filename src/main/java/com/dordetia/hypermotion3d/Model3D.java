/*
 * Builds a triangle mesh from vertices, triangles and texture coordinates fed in through addV,
 * addI and addUV, and draws it with OpenGL ES 1.x as a Sprite3D. Each triangle is expanded so
 * every corner has its own position, normal and UV. init packs these into direct buffers that are
 * drawn with a plain 0..n-1 index list. convertVNormal must run after all addI calls and before
 * init, since init copies the normals as they then stand. An axis-aligned box from the vertex
 * bounds serves as hit geometry: setRotatedpos rewrites its corners under the current scale and
 * rotation, and the ray tests run on those turned vertices or on the raw mesh.
 */
package com.dordetia.hypermotion3d;

import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion.Vector3D;
import com.dordetia.models.material;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.zalvavo.lib.Util3D;

public class Model3D extends Sprite3D {
	/**
	 * Angle threshold in degrees; convertVNormal turns it into radians, so the default 30 becomes
	 * about 0.5236. Zero or less stops set_tmp_normal from recording anything.
	 */
	protected double smooth_d = 30;
	/**
	 * When false, set_tmp_normal records nothing, so convertVNormal leaves every corner with its
	 * flat face normal.
	 */
	protected boolean mqo_smooth_flg = true;
	protected ArrayList<Vector3D> _vertices = new ArrayList<Vector3D>();
	protected ArrayList<Short> _indices = new ArrayList<Short>();
	/**
	 * Two floats per entry. init copies them in order, so pair k is the texture coordinate of
	 * corner k of the expanded mesh.
	 */
	protected ArrayList<Float> _uv = new ArrayList<Float>();
	/**
	 * One normal per entry of _indices, three per addI call, so normal k belongs to corner k; init
	 * relies on the two counts matching.
	 */
	protected ArrayList<Vector3D> _normals = new ArrayList<Vector3D>();
	public boolean reloadPosScaleFlg = false;
	protected ArrayList<Integer> _boneIndices = new ArrayList<Integer>();
	protected ArrayList<ArrayList<ArrayList<Matrix3D>>> _animations = new ArrayList<ArrayList<ArrayList<Matrix3D>>>();
	private Light3D light = null;
	protected FloatBuffer _vertexBuffer;
	protected ShortBuffer _indexBuffer;
	protected FloatBuffer _textureBuffer;
	protected FloatBuffer _normalBuffer;
	protected int _time = 0;
	protected int _current;
	protected int _currentAnimation = 0;

	public boolean _stopAnimation = false;
	public boolean _loopAnimation = true;
	public boolean _animationLast = false;

	public float _distance = 0;// Polygon和交判定Object
	/**
	 * Barycentric coordinates of the last hit, written together with _distance by
	 * intersectTriangle; each successful test overwrites all three.
	 */
	public float _intersectU = 0;
	public float _intersectV = 0;

	public boolean view_hit_area = false;

	/**
	 * Bounds grow in addV from a start of 0, so the box always holds the origin: vertices whose x
	 * lies only between 2 and 5 leave min_x at 0.
	 */
	public float min_x = 0f;
	public float min_y = 0f;
	public float min_z = 0f;
	public float max_x = 0f;
	public float max_y = 0f;
	public float max_z = 0f;

	/**
	 * Keyed by a vertex's coordinate text; holds the running sum of the face normals of every
	 * corner at that position until convertVNormal averages it and discards the map.
	 */
	private HashMap<String, Vector3D> _v_normalmap = new HashMap<String, Vector3D>();
	/**
	 * For the same keys, the indices into _normals of the corners whose normals may be replaced by
	 * the average.
	 */
	private HashMap<String, ArrayList<Integer>> _v_normal_index_map = new HashMap<String, ArrayList<Integer>>();
	
	/**
	 * Set while setRotatedpos runs; a call that finds it true returns at once without updating.
	 */
	public boolean calcingRotatePos=false;

	public Model3D() {
		super();
	}

	public Model3D(boolean smooth) {
		super();
		mqo_smooth_flg = smooth;
	}

	public Vector3D getMax() {
		return new Vector3D(max_x, max_y, max_z);
	}

	public Vector3D getMin() {
		return new Vector3D(min_x, min_y, min_z);
	}

	/**
	 * Mixes the maximum x and y with the minimum z.
	 */
	public Vector3D getDepthMax() {
		return new Vector3D(max_x, max_y, min_z);
	}

	public float getModelHeight() {
		return max_y - min_y;
	}

	public float getModelWidth() {
		return max_x - min_x;
	}

	public float getModelDepth() {
		return max_z - min_z;
	}

	/**
	 * Bounds are updated here, so the hit box built in init covers every vertex added before init.
	 */
	protected void addV(double x, double y, double z) {
		if (min_x > x) min_x = (float)x;
		if (max_x < x) max_x = (float)x;
		if (min_y > y) min_y = (float)y;
		if (max_y < y) max_y = (float)y;
		if (min_z > z) min_z = (float)z;
		if (max_z < z) max_z = (float)z;
		_vertices.add(new Vector3D((float) x, (float) y, (float) z));
	}

	/**
	 * The returned index lets set_tmp_normal find this corner's normal again during smoothing.
	 */
	protected int addN(double x, double y, double z) {
		_normals.add(new Vector3D((float) x, (float) y, (float) z));
		return _normals.size() - 1;
	}

	/**
	 * Each index must name a vertex already added with addV and must fit in a short, since it is
	 * stored and later read as one. Computing the normal here keeps _normals growing by three in
	 * step with _indices.
	 */
	protected void addI(int indexA, int indexB, int indexC) {
		_indices.add((short) indexA);
		_indices.add((short) indexB);
		_indices.add((short) indexC);
		calcNormal(indexA, indexB, indexC);
	}

	/**
	 * The face normal comes from the cross product of the two edges leaving v1, so its direction
	 * depends on the order in which the corners are given.
	 */
	private void calcNormal(int index1, int index2, int index3) {
		Vector3D v1 = _vertices.get(index1);
		Vector3D v2 = _vertices.get(index2);
		Vector3D v3 = _vertices.get(index3);
		Vector3D cv = new Vector3D(v2._x - v1._x, v2._y - v1._y, v2._z - v1._z);
		Vector3D cv2 = new Vector3D(v3._x - v1._x, v3._y - v1._y, v3._z - v1._z);
		Vector3D cross = Util3D.calcCross(cv, cv2);
		Vector3D faceNormal = new Vector3D(cross._x, cross._y, cross._z);
		faceNormal.normalize();
		int index;
		// Each corner gets its own copy, so convertVNormal can smooth one corner without touching
		// the other corners of the same face.
		index = addN(faceNormal._x, faceNormal._y, faceNormal._z);
		set_tmp_normal(v1, faceNormal, index);
		index = addN(faceNormal._x, faceNormal._y, faceNormal._z);
		set_tmp_normal(v2, faceNormal, index);
		index = addN(faceNormal._x, faceNormal._y, faceNormal._z);
		set_tmp_normal(v3, faceNormal, index);
	}

	private void set_tmp_normal(Vector3D v, Vector3D fn, int index) {
		if (!mqo_smooth_flg || smooth_d <= 0) return;

		// Corners are grouped by coordinate text, not by vertex index, so separately added
		// vertices at the same position share one entry. Each position sums into its own copy.
		String key = "" + v._x + "," + v._y + "," + v._z;
		// The first corner at a position stores a copy of fn. The sum is later changed in place,
		// and sharing fn would alter the face normal that calcNormal still passes to addN for the
		// next corners.
		if (_v_normalmap.get(key) == null) {
			_v_normalmap.put(key, new Vector3D(fn._x, fn._y, fn._z));
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			indexList.add(index);
			_v_normal_index_map.put(key, indexList);
		} else {
			Vector3D tmpv = _v_normalmap.get(key);
			ArrayList<Integer> indexList = _v_normal_index_map.get(key);
			tmpv._x = tmpv._x + fn._x;
			tmpv._y = tmpv._y + fn._y;
			tmpv._z = tmpv._z + fn._z;
			_v_normalmap.put(key, tmpv);
			indexList.add(index);
		}
	}

	protected void convertVNormal() {
		// Degrees to radians: 30 / 360 * 2π ≈ 0.5236.
		double smooth = smooth_d / 360 * 2 * Math.PI;
		for (Object k : _v_normalmap.keySet()) {
			Vector3D point_v = _v_normalmap.get(k);
			ArrayList<Integer> indexList = _v_normal_index_map.get(k);
			int cnt = indexList.size();
			// A position used by only one corner keeps that corner's face normal.
			if (cnt > 1) {
				// Sum divided by count, without rescaling to unit length; three unit normals at
				// right angles average to about 0.577 in length, which GL_NORMALIZE in enableGlOpt
				// makes up for.
				point_v._x = point_v._x / cnt;
				point_v._y = point_v._y / cnt;
				point_v._z = point_v._z / cnt;
				for (int j = 0; j < cnt; j++) {
					int index = indexList.get(j);
					Vector3D face_v = _normals.get(index);
					// A corner takes the average only when Util3D.calcDfromV of its face normal
					// and the average is at most the threshold. Other corners keep their face
					// normal, so those edges stay sharp.
					if (Util3D.calcDfromV(face_v, point_v) <= smooth) {
						_normals.get(index)._x = point_v._x;
						_normals.get(index)._y = point_v._y;
						_normals.get(index)._z = point_v._z;
					}
				}
			}
		}
		// Reset, so that a later call only smooths corners added after this one.
		_v_normalmap = new HashMap<String, Vector3D>();
		_v_normal_index_map = new HashMap<String, ArrayList<Integer>>();
	}

	protected void addUV(double u, double v) {
		_uv.add((float) u);
		_uv.add((float) v);
	}

	/**
	 * Builds GL buffers and the hit box; run after all triangles and UVs are added and after
	 * convertVNormal. Vertices are expanded per index, which is why the index buffer is simply 0,
	 * 1, 2, ..., n-1.
	 */
	protected void init() {
		// Sized per index, not per unique vertex: 3 floats of 4 bytes each, so 100 triangles (300
		// indices) take 3600 bytes. GL ES reads direct buffers in native byte order.
		ByteBuffer vbb = ByteBuffer
				.allocateDirect(_indices.size() * 3 * 4);// needed 4 bytes per
															// float
		vbb.order(ByteOrder.nativeOrder());
		_vertexBuffer = vbb.asFloatBuffer();
		int i;
		for (i = 0; i < _indices.size(); i++) {
			// The shared position is copied for each corner, so a vertex used by six triangles
			// appears six times.
			Vector3D v = _vertices.get(_indices.get(i));
			_vertexBuffer.put(v._x);
			_vertexBuffer.put(v._y);
			_vertexBuffer.put(v._z);
		}
		// Rewound so that GL reads from the first element.
		_vertexBuffer.position(0);

		ByteBuffer ibb = ByteBuffer
				.allocateDirect(_indices.size() * 2);// needed
														// 2
														// bytes
														// per
														// short
		ibb.order(ByteOrder.nativeOrder());
		_indexBuffer = ibb.asShortBuffer();
		for (i = 0; i < _indices.size(); i++) {
			_indexBuffer.put((short) i);
		}
		_indexBuffer.position(0);

		ByteBuffer uvbb = ByteBuffer
				.allocateDirect(_uv.size() * 4);// needed 4 bytes per float
		uvbb.order(ByteOrder.nativeOrder());
		_textureBuffer = uvbb.asFloatBuffer();
		for (i = 0; i < _uv.size(); i++) {
			_textureBuffer.put(_uv.get(i));
		}
		_textureBuffer.position(0);

		// One normal per corner, in the same order as the expanded vertex buffer.
		ByteBuffer nbb = ByteBuffer
				.allocateDirect(_normals.size() * 3 * 4);// needed 4 bytes per
															// float
		nbb.order(ByteOrder.nativeOrder());
		_normalBuffer = nbb.asFloatBuffer();
		for (i = 0; i < _normals.size(); i++) {
			Vector3D n = _normals.get(i);
			_normalBuffer.put(n._x);
			_normalBuffer.put(n._y);
			_normalBuffer.put(n._z);
		}
		_normalBuffer.position(0);

		// Corners 0 to 3 lie on the max z face and corners 4 to 7 on the min z face; the index
		// list below relies on this numbering.
		_vertices4hit.add(new Vector3D(min_x, max_y, max_z));
		_vertices4hit.add(new Vector3D(min_x, min_y, max_z));
		_vertices4hit.add(new Vector3D(max_x, max_y, max_z));
		_vertices4hit.add(new Vector3D(max_x, min_y, max_z));
		_vertices4hit.add(new Vector3D(max_x, max_y, min_z));
		_vertices4hit.add(new Vector3D(max_x, min_y, min_z));
		_vertices4hit.add(new Vector3D(min_x, max_y, min_z));
		_vertices4hit.add(new Vector3D(min_x, min_y, min_z));
		
		// These are separate objects holding the base values; setRotatedpos rewrites the
		// _vertices4hit entries in place from them.
		_vertices4hit_before.add(new Vector3D(min_x, max_y, max_z));
		_vertices4hit_before.add(new Vector3D(min_x, min_y, max_z));
		_vertices4hit_before.add(new Vector3D(max_x, max_y, max_z));
		_vertices4hit_before.add(new Vector3D(max_x, min_y, max_z));
		_vertices4hit_before.add(new Vector3D(max_x, max_y, min_z));
		_vertices4hit_before.add(new Vector3D(max_x, min_y, min_z));
		_vertices4hit_before.add(new Vector3D(min_x, max_y, min_z));
		_vertices4hit_before.add(new Vector3D(min_x, min_y, min_z));

		// Twelve triangles, two for each box face. For example, 2,3,4 and 2,3,5 use only corners
		// with max_x, so they form the max x face.
		_indices4hit.add((short) 2);
		_indices4hit.add((short) 3);
		_indices4hit.add((short) 4);
		_indices4hit.add((short) 2);
		_indices4hit.add((short) 3);
		_indices4hit.add((short) 5);
		_indices4hit.add((short) 4);
		_indices4hit.add((short) 7);
		_indices4hit.add((short) 6);
		_indices4hit.add((short) 4);
		_indices4hit.add((short) 5);
		_indices4hit.add((short) 7);
		_indices4hit.add((short) 6);
		_indices4hit.add((short) 1);
		_indices4hit.add((short) 0);
		_indices4hit.add((short) 6);
		_indices4hit.add((short) 7);
		_indices4hit.add((short) 1);
		_indices4hit.add((short) 6);
		_indices4hit.add((short) 2);
		_indices4hit.add((short) 4);
		_indices4hit.add((short) 6);
		_indices4hit.add((short) 0);
		_indices4hit.add((short) 2);
		_indices4hit.add((short) 1);
		_indices4hit.add((short) 5);
		_indices4hit.add((short) 3);
		_indices4hit.add((short) 1);
		_indices4hit.add((short) 7);
		_indices4hit.add((short) 5);
		_indices4hit.add((short) 3);
		_indices4hit.add((short) 0);
		_indices4hit.add((short) 1);
		_indices4hit.add((short) 3);
		_indices4hit.add((short) 2);
		_indices4hit.add((short) 0);

		// 36 corners of 12 bytes give 432 bytes. The buffer is built from the untransformed box,
		// because draw applies setTransform when it shows the box.
		ByteBuffer vbbh = ByteBuffer
				.allocateDirect(_indices4hit.size() * 3 * 4);// needed 4 bytes per
															// float
		vbbh.order(ByteOrder.nativeOrder());
		_vertexBuffer4hit = vbbh.asFloatBuffer();
		for (i = 0; i < _indices4hit.size(); i++) {
			Vector3D v = _vertices4hit.get(_indices4hit.get(i));
			_vertexBuffer4hit.put(v._x);
			_vertexBuffer4hit.put(v._y);
			_vertexBuffer4hit.put(v._z);
		}
		_vertexBuffer4hit.position(0);

		ByteBuffer ibbh = ByteBuffer
				.allocateDirect(_indices4hit.size() * 2);// needed
														// 2
														// bytes
														// per
														// short
		ibbh.order(ByteOrder.nativeOrder());
		_indexBuffer4hit = ibbh.asShortBuffer();
		for (i = 0; i < _indices4hit.size(); i++) {
			_indexBuffer4hit.put((short) i);
		}
		_indexBuffer4hit.position(0);
	}

	@Override
	public void draw(GL10 gl) {
		// An invisible model also skips the draw callback and the tween step.
		if (!_visible) return;

		// These run before any GL state is set, so any position, rotation or alpha they change
		// applies in this frame.
		event.onDraw(this);
		tween.nextTween();
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glEnable(GL10.GL_CULL_FACE);// 背面を消す
		gl.glFrontFace(GL10.GL_CCW);// 反時間回り(CCW)を表面にする
		gl.glCullFace(GL10.GL_BACK);// 表面は消さない、背面を消す

		if (smooth_flg)
			gl.glShadeModel(GL10.GL_SMOOTH);
		else
			gl.glShadeModel(GL10.GL_FLAT);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		// Names outside this list fall back to the same factors as "alpha".
		if (current_blend_type == "add") {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		} else if (current_blend_type == "screen") {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else if (current_blend_type == "hikaku") {
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
		} else if (current_blend_type == "multi") {
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
		} else if (current_blend_type == "alpha") {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else if (current_blend_type == "rev") {
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);
		} else {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		// Fragments with alpha of 0.1 or less are discarded, so transparent texels write no depth.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
		gl.glEnable(GL10.GL_ALPHA_TEST);

		// glColor4x takes 16.16 fixed point, where 0x10000 is 1.0, and _alpha runs from 0 to 100,
		// so 50 gives 0x8000. Under GL_MODULATE this color scales the texture.
		if (_alpha < 100) {
			int _alpha_ = (int) (0x10000 * (_alpha / 100.0));
			gl.glColor4x(0x10000, 0x10000, 0x10000, _alpha_);
		}

		gl.glPushMatrix();

		// set transform
		setMaterial(gl);
		setTransform(gl);

		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, _normalBuffer);

		// Runs inside this model's pushed matrix, after setTransform.
		setLighting(gl);
		// Hit corners are brought up to date each frame before collision code reads them.
		setRotatedpos();

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureNo);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textureBuffer);// texture
																	// read
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);// vtx
		// The count equals the number of expanded corners, and the index buffer lists each corner
		// once in order.
		gl.glDrawElements(GL10.GL_TRIANGLES, _indices.size(),
				GL10.GL_UNSIGNED_SHORT, _indexBuffer);// do rendering

		// このmodelだけへの変換を打ち消す
		gl.glPopMatrix();

		// Reset to opaque white so that sprites drawn later are not dimmed.
		if (_alpha < 100) gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		if (view_hit_area) {
			gl.glPushMatrix();
			setTransform(gl);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer4hit);// vtx
			gl.glDrawElements(GL10.GL_TRIANGLES, _indices4hit.size(),
					GL10.GL_UNSIGNED_SHORT, _indexBuffer4hit);// do rendering

			gl.glPopMatrix();
		}
		set2DPosition(gl);
	}

	@Override
	protected void enableGlOpt(GL10 gl) {
		// GL_NORMALIZE rescales normals after glScalef and the shorter averaged normals from
		// convertVNormal.
		gl.glEnable(GL10.GL_CULL_FACE);// 背面を消す
		gl.glFrontFace(GL10.GL_CCW);// 反時間回り(CCW)を表面にする
		gl.glCullFace(GL10.GL_BACK);// 表面は消さない、背面を消す
		gl.glEnable(GL10.GL_NORMALIZE);// 法線ベクトル正規化
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	protected void disableGlOpt(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public void setLightObject(Light3D light) {
		setLightObject(light, 0, 0, 0);
	}

	/**
	 * The light is placed once at the model position plus the offset; later moves of the model
	 * move it only if setLightPos is called.
	 */
	public void setLightObject(Light3D light, float local_offset_x,
			float local_offset_y, float local_offset_z) {
		light._x = model_x + local_offset_x;
		light._y = model_y + local_offset_y;
		light._z = model_z + local_offset_z;
		this.light = light;
	}

	public void setLightPos(float local_offset_x, float local_offset_y,
			float local_offset_z) {
		if (light == null) return;
		light._x = model_x + local_offset_x;
		light._y = model_y + local_offset_y;
		light._z = model_z + local_offset_z;
	}

	protected void setLighting(GL10 gl) {
		if (light != null) light.draw(gl);
	}

	public void lightReload() {
		if (light != null) light.load_flg = false;
	}

	protected void setMaterial(GL10 gl) {
		// Each material in mats overwrites the same GL properties in turn, so for each property
		// the last non-null value wins. Specular and diffuse are scaled by alpha in all four
		// parts; at a factor of 0.5, dif 0.6 becomes 0.3.
		float alpha = _alpha / 100;
		if (mats != null) {
			for (int i = 0; i < mats.length; i++) {
				material.material_data mat = mats[i].data;
				if (mat.amb != null) {
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
							new float[] { mat.amb, mat.amb, mat.amb, 1.0f }, 0);
				}
				if (mat.spc != null) {
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,
							new float[] { (mat.spc*alpha), (mat.spc*alpha), (mat.spc*alpha), (1.0f*alpha) }, 0);
				}
				if (mat.dif != null) {
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,
							new float[] { (mat.dif*alpha), (mat.dif*alpha), (mat.dif*alpha), (1.0f*alpha) }, 0);
				}
				if (mat.emi != null) {
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
							new float[] { mat.emi, mat.emi, mat.emi, 1.0f }, 0);
				}
				if (mat.power != null) {
					gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
							mat.power);
				}
			}
			return;
		}
		// With no materials, the OpenGL default material values are set, so settings left by the
		// previous model do not carry over.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] {
				0.2f, 0.2f, 0.2f, 1.0f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] {
				0.0f, 0.0f, 0.0f, 1.0f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {
				0.8f, 0.8f, 0.8f, 1.0f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, new float[] {
				0.0f, 0.0f, 0.0f, 1.0f }, 0);
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 0);
	}

	/**
	 * GL applies these to vertices in reverse order: scale, then turns about Z, Y and X, then
	 * translation. setTurnedPos follows the same order.
	 */
	protected void setTransform(GL10 gl) {
		gl.glTranslatef((float) model_x, (float) model_y, (float) model_z);
		gl.glRotatef(rotate_x, 1f, 0f, 0f);
		gl.glRotatef(rotate_y, 0f, 1f, 0f);
		gl.glRotatef(rotate_z, 0f, 0f, 1f);
		gl.glScalef(_scale._x, _scale._y, _scale._z);
	}

	/**
	 * Returns the base hit corners scaled, turned by the current angles plus the additions, and
	 * moved to the model position. The turns about X, then Y, then Z use the same formulas as
	 * glRotatef.
	 */
	public List<Vector3D> getRotatedVertices4Hit(float add_rotate_x,
			float add_rotate_y, float add_rotate_z) {
		float now_r_x = rotate_x + add_rotate_x;
		float now_r_y = rotate_y + add_rotate_y;
		float now_r_z = rotate_z + add_rotate_z;
		List<Vector3D> new_vertices4hit = new ArrayList<Vector3D>();
		for (short i = 0; i < _vertices4hit_before.size(); i++) {
			Vector3D np = new Vector3D(_vertices4hit_before.get(i)._x
					* _scale._x, _vertices4hit_before.get(i)._y * _scale._y,
					_vertices4hit_before.get(i)._z * _scale._z);
			// An axis is turned only when its summed angle differs from the angle last recorded by
			// setRotatedpos. With zero additions right after a draw, no axis turns, and only scale
			// and position apply.
			if (now_r_x != before_rotate_x) {
				float radian = (float) Math.toRadians(now_r_x);
				float py = np._y;
				float pz = np._z;
				np._z = (float) Math.cos(radian) * pz + (float) Math.sin(radian) * py;
				np._y = (float) Math.cos(radian) * py - (float) Math.sin(radian) * pz;
			}
			if (now_r_y != before_rotate_y) {
				float radian = (float) Math.toRadians(now_r_y);
				float px = np._x;
				float pz = np._z;
				np._x = (float) Math.cos(radian) * px + (float) Math.sin(radian) * pz;
				np._z = -((float) Math.sin(radian) * px - (float) Math.cos(radian) * pz);
			}
			if (now_r_z != before_rotate_z) {
				float radian = (float) Math.toRadians(now_r_z);
				float px = np._x;
				float py = np._y;
				np._y = (float) Math.cos(radian) * py + (float) Math.sin(radian) * px;
				np._x = (float) Math.cos(radian) * px - (float) Math.sin(radian) * py;
			}
			// Unlike getScaledVertices4Hit, this result includes the world position.
			np._x += model_x;
			np._y += model_y;
			np._z += model_z;
			new_vertices4hit.add(np);
		}
		return new_vertices4hit;
	}

	/**
	 * Returns hit-box corners for a prospective scale: the base corners scaled, then turned by the
	 * current angles. The result stays in model space, with no position added.
	 */
	public List<Vector3D> getScaledVertices4Hit(float next_scale_x,
			float next_scale_y, float next_scale_z) {
		// Brings before_rotate_* and _vertices4hit up to date first; the loop count uses
		// _vertices4hit, which init fills to the same size as the base list.
		setRotatedpos();
		List<Vector3D> new_vertices4hit = new ArrayList<Vector3D>();
		for (short i = 0; i < _vertices4hit.size(); i++) {
			Vector3D np = new Vector3D(0, 0, 0);
			setTurnedPos(np, _vertices4hit_before.get(i), next_scale_x, next_scale_y, next_scale_z);
			new_vertices4hit.add(np);
		}
		return new_vertices4hit;
	}

	/**
	 * Sets np to base scaled, then turned about Z, Y and X, each from the previous result, as
	 * setTransform draws.
	 */
	private void setTurnedPos(Vector3D np, Vector3D base, float scale_x, float scale_y, float scale_z) {
		np._x = base._x * scale_x;
		np._y = base._y * scale_y;
		np._z = base._z * scale_z;
		// Example: rotate_z 90 with base (1,0,0) and scale 1 gives y = 1 and x close to 0. An
		// angle of 0 is skipped because the turn would change nothing.
		if (this.rotate_z != 0) {
			float radian = (float) Math.toRadians(rotate_z);
			float px = np._x;
			float py = np._y;
			np._y = py * (float) Math.cos(radian) + px * (float) Math.sin(radian);
			np._x = px * (float) Math.cos(radian) - py * (float) Math.sin(radian);
		}
		if (this.rotate_y != 0) {
			float radian = (float) Math.toRadians(rotate_y);
			float px = np._x;
			float pz = np._z;
			np._x = px * (float) Math.cos(radian) + pz * (float) Math.sin(radian);
			np._z = -(px * (float) Math.sin(radian) - pz * (float) Math.cos(radian));
		}
		if (this.rotate_x != 0) {
			float radian = (float) Math.toRadians(rotate_x);
			float py = np._y;
			float pz = np._z;
			np._z = pz * (float) Math.cos(radian) + py * (float) Math.sin(radian);
			np._y = -pz * (float) Math.sin(radian) + py * (float) Math.cos(radian);
		}
	}

	private void setRotatedpos() {
		// Recomputes only when the rotation or scale differs from the last recorded values.
		// Vectors are rewritten in place, so any list that holds them sees the new values; the
		// model position is never added here.
		if (calcingRotatePos) return;
		calcingRotatePos = true;
		if (rotate_x != before_rotate_x || rotate_y != before_rotate_y
				|| rotate_z != before_rotate_z
				|| _scale_before._x != _scale._x
				|| _scale_before._y != _scale._y
				|| _scale_before._z != _scale._z) {
			short i;
			for (i = 0; i < _vertices4hit.size(); i++) {
				Vector3D np = _vertices4hit.get(i);
				setTurnedPos(np, _vertices4hit_before.get(i), _scale._x, _scale._y, _scale._z);
			}
			for (i = 0; i < _vertices4intersect.size(); i++) {
				Vector3D np = _vertices4intersect.get(i);
				setTurnedPos(np, _vertices4intersect_before.get(i), _scale._x, _scale._y, _scale._z);
			}
			// These are recorded only after the rewrite, so the next call is skipped until
			// something changes.
			before_rotate_x = rotate_x;
			before_rotate_y = rotate_y;
			before_rotate_z = rotate_z;
			this._scale_before._x = _scale._x;
			this._scale_before._y = _scale._y;
			this._scale_before._z = _scale._z;
		}
		calcingRotatePos = false;
	}

	@Override
	public void destroy(GL10 gl) {
		// The light is switched off and dropped before the superclass teardown.
		if (light != null) light.disableLight(gl);
		light = null;
		super.destroy(gl);
	}

	public Vector3D getPos() {
		return new Vector3D(this.model_x, this.model_y, this.model_z);
	}

	public void setAnimation(int index) {
		// An out-of-range index is ignored; otherwise _time restarts at 0.
		if (index < 0 || index >= _animations.size()) return;
		_currentAnimation = index;
		_time = 0;
	}

	/**
	 * loop and last are stored even when index is out of range; in that case the current animation
	 * and _time stay as they are.
	 */
	public void playAnimation(int index, boolean loop, boolean last) {
		if (index >= 0 && index < _animations.size()) {
			_currentAnimation = index;
			_time = 0;
		}
		_loopAnimation = loop;
		_animationLast = last;
	}

	public void nextAnimation() {
		_currentAnimation++;
		// Wraps to 0 after the last animation; with no animations it stays at 0.
		if (_currentAnimation >= _animations.size()) _currentAnimation = 0;
		_time = 0;
	}

	public boolean intersectByNorio(Vector3D origin, Vector3D dir) {
		ArrayList<Vector3D> _vertices_tmp;
		// Prefers the turned intersect geometry from setRotatedpos and falls back to the raw mesh
		// in model coordinates.
		if (_vertices4intersect.size() > 0) {
			_vertices_tmp = new ArrayList<Vector3D>(_vertices4intersect);
		} else {
			_vertices_tmp = new ArrayList<Vector3D>(_vertices);
		}
		ArrayList<Short> _indices_tmp;
		if (_indices4intersect.size() > 0) {
			_indices_tmp = new ArrayList<Short>(_indices4intersect);
		} else {
			_indices_tmp = new ArrayList<Short>(_indices);
		}
		// Every three indices form one triangle. The model position is added to each corner, but
		// no turn or scale is applied here.
		for (int i = 0; i < _indices_tmp.size(); i += 3) {
			float x0 = model_x + _vertices_tmp.get(_indices_tmp.get(i))._x;
			float y0 = model_y + _vertices_tmp.get(_indices_tmp.get(i))._y;
			float z0 = model_z + _vertices_tmp.get(_indices_tmp.get(i))._z;
			Vector3D v0 = new Vector3D(x0, y0, z0);
			float x1 = model_x + _vertices_tmp.get(_indices_tmp.get(i + 1))._x;
			float y1 = model_y + _vertices_tmp.get(_indices_tmp.get(i + 1))._y;
			float z1 = model_z + _vertices_tmp.get(_indices_tmp.get(i + 1))._z;
			Vector3D v1 = new Vector3D(x1, y1, z1);
			float x2 = model_x + _vertices_tmp.get(_indices_tmp.get(i + 2))._x;
			float y2 = model_y + _vertices_tmp.get(_indices_tmp.get(i + 2))._y;
			float z2 = model_z + _vertices_tmp.get(_indices_tmp.get(i + 2))._z;
			Vector3D v2 = new Vector3D(x2, y2, z2);
			if (intersectTriangle(origin, dir, v0, v1, v2)) {
				// Only hits in front of the origin count. The first one found returns true,
				// leaving _distance, _intersectU and _intersectV describing it.
				if (_distance > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the hit distance with the smallest magnitude, or null when no triangle is hit. With
	 * hits at -2 and 5, it returns -2; with abs_flg set, it returns 5.
	 */
	public Float intersectGetMin(Vector3D origin, Vector3D dir,boolean abs_flg) {
		Float returnFloat = null;
		ArrayList<Vector3D> _vertices_tmp;
		if (_vertices4intersect.size() > 0) {
			_vertices_tmp = new ArrayList<Vector3D>(_vertices4intersect);
		} else {
			_vertices_tmp = new ArrayList<Vector3D>(_vertices);
		}
		ArrayList<Short> _indices_tmp;
		if (_indices4intersect.size() > 0) {
			_indices_tmp = new ArrayList<Short>(_indices4intersect);
		} else {
			_indices_tmp = new ArrayList<Short>(_indices);
		}
		for (int i = 0; i < _indices_tmp.size(); i += 3) {
			float x0 = model_x + _vertices_tmp.get(_indices_tmp.get(i))._x;
			float y0 = model_y + _vertices_tmp.get(_indices_tmp.get(i))._y;
			float z0 = model_z + _vertices_tmp.get(_indices_tmp.get(i))._z;
			Vector3D v0 = new Vector3D(x0, y0, z0);
			float x1 = model_x + _vertices_tmp.get(_indices_tmp.get(i + 1))._x;
			float y1 = model_y + _vertices_tmp.get(_indices_tmp.get(i + 1))._y;
			float z1 = model_z + _vertices_tmp.get(_indices_tmp.get(i + 1))._z;
			Vector3D v1 = new Vector3D(x1, y1, z1);
			float x2 = model_x + _vertices_tmp.get(_indices_tmp.get(i + 2))._x;
			float y2 = model_y + _vertices_tmp.get(_indices_tmp.get(i + 2))._y;
			float z2 = model_z + _vertices_tmp.get(_indices_tmp.get(i + 2))._z;
			Vector3D v2 = new Vector3D(x2, y2, z2);
			if (intersectTriangle(origin, dir, v0, v1, v2)) {
				// with abs_flg, hits behind the origin are skipped
				if(abs_flg && _distance<0){			
				}else{
					// The fields left by intersectTriangle describe the last triangle tested, not
					// necessarily the one returned.
					if (null==returnFloat) {
						returnFloat = _distance;
					} else if (Math.abs(returnFloat) > Math.abs(_distance)) {
						returnFloat = _distance;
					}
				}
			}
		}
		return returnFloat;
	}

	/**
	 * Tests in raw model coordinates with no position, turn or scale, and any hit counts,
	 * including hits behind the origin.
	 */
	public boolean intersect(Vector3D origin, Vector3D dir) {
		for (int i = 0; i < _indices.size(); i += 3) {
			Vector3D v0 = _vertices.get(_indices.get(i));
			Vector3D v1 = _vertices.get(_indices.get(i + 1));
			Vector3D v2 = _vertices.get(_indices.get(i + 2));
			if (intersectTriangle(origin, dir, v0, v1, v2)) return true;
		}
		return false;
	}

	/**
	 * Möller–Trumbore ray test, which divides by det only once at the end. Example: triangle
	 * (0,0,0),(1,0,0),(0,1,0), origin (0.25,0.25,1), dir (0,0,-1) gives det 1, u 0.25, v 0.25, t
	 * 1.
	 */
	private boolean intersectTriangle(Vector3D origin, Vector3D dir,
			Vector3D v0, Vector3D v1, Vector3D v2) {

		Vector3D e1 = v1.subtract(v0);
		Vector3D e2 = v2.subtract(v0);

		Vector3D pv = dir.crossProduct(e2);
		float det = e1.dotProduct(pv);
		float t, u, v;
		Vector3D qv;
		// When |det| is 0.001 or less, the ray is nearly parallel to the plane and counts as a
		// miss. Both signs are accepted, so a triangle can be hit from either side; for a negative
		// det the bounds flip because u and v are not yet divided.
		if (det > 0.001) {
			Vector3D tv = origin.subtract(v0);
			u = tv.dotProduct(pv);
			if (u < 0 || u > det) { return false; }

			qv = tv.crossProduct(e1);
			v = dir.dotProduct(qv);
			if (v < 0 || u + v > det) { return false; }
		} else if (det < -0.001) {
			Vector3D tv = origin.subtract(v0);
			u = tv.dotProduct(pv);
			if (u > 0 || u < det) { return false; }

			qv = tv.crossProduct(e1);
			v = dir.dotProduct(qv);
			if (v > 0 || u + v < det) { return false; }
		} else {
			return false;
		}

		float inv_det = (float) (1.0 / det);

		// t is measured in lengths of dir, so a dir of length 2 halves the distance reported.
		t = e2.dotProduct(qv);
		t *= inv_det;
		u *= inv_det;
		v *= inv_det;

		_distance = t;
		_intersectU = u;
		_intersectV = v;

		return true;
	}

	/**
	 * Heading in the XZ plane from eye to dest; y is ignored. Direction (1,0,0) gives π/2 and
	 * (1,0,1) gives π/4; x > 0 gives values between 0 and π, and x < 0 gives values between -π and
	 * 0.
	 */
	public static float GetDirRadian(Vector3D eye, Vector3D dest) {
		float radian = 0;
		Vector3D dir = Vector3D.Subtract(dest, eye);

		if (dir._x > 0) {
			radian = (float) (-Math.atan(dir._z / dir._x) + (Math.PI / 2.0));
		}
		else if (dir._x < 0) {
			// When x is 0, the result is 0 whatever the sign of z.
			radian = (float) (-Math.atan(dir._z / dir._x) - (Math.PI / 2.0));
		}
		return radian;
	}
	
	public static float GetDirDegree(Vector3D eye, Vector3D dest) {
		float degree = (float) Math.toDegrees(GetDirRadian(eye, dest));
		// Wraps into 0 to 360: direction (-1,0,0) gives -90, which becomes 270.
		if (degree < 0) degree += 360;
		if (degree >= 360) degree -= 360;
		return degree;
	}	
}
