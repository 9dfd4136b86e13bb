/*
 * Holds a camera's position, look-at target, rotation angles and zoom, and turns them into OpenGL
 * ES fixed-function matrices once per frame. draw advances the tween, loads an identity modelview,
 * applies gluLookAt from position, target and up vector, and then calls updateTransform.
 * updateTransform adds the rotations about the camera position and rebuilds the perspective
 * projection. setCameraDistance2Object reorders a sprite list by distance to the camera, and
 * redoes that work only when the position has changed. The setters raise transformDirty and
 * updateTransform lowers it, but draw runs updateTransform whatever the flag says.
 */
package com.dordetia.hypermotion3d;

import android.opengl.GLU;

import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion.Vector3D;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.zalvavo.common.Tween;
import org.zalvavo.lib.Util3D;

public class Camera3D
{

  /** カメラの位置(x座標) */
  public  float _x = 0;
  /** カメラの位置(y座標) */
  public  float _y = 0;
  /** カメラの位置(z座標) */
  public  float _z = 0;

  /**
   * Position seen on the last sort; setCameraDistance2Object compares against it to skip
   * recomputing while the camera stays still.
   */
  private float _before_x = 0;
  private float _before_y = 0;
  private float _before_z = 0;

  /**
   * Forces the first setCameraDistance2Object call to compute even when the camera is still at the
   * origin.
   */
  private boolean init_flg = true;


    /**
     * Their ratio is the aspect passed to gluPerspective, so both must be set before draw; a zero
     * height gives an infinite or NaN aspect rather than an exception.
     */
    public float disp_width;
    public float disp_height;

  /** カメラが見る先 */
  private Vector3D _lookAt = new Vector3D(0,0,0);

  /** カメラが見る先のx座標 */
  public float _lookAt_x = 0;
  /** カメラが見る先のy座標 */
  public float _lookAt_y = 0;
  /** カメラが見る先のz座標 */
  public float _lookAt_z = 0;

  /** カメラの上向きベクトル */
  private Vector3D _up = new Vector3D(0,1,0);

  /** ズーム倍率 */
  public float _zoom = 1;

  /**
   * Angles in degrees, which updateTransform passes to glRotatef.
   */
  public float _rotate_x;
  public float _rotate_y;
  public float _rotate_z;

  /** フリー回転用行列 */
  private float[] rotateProc = new float[] {
            1.0f, 0.0f,   0.0f, 0.0f,
            0.0f, 1.0f,   0.0f, 0.0f,
            0.0f, 0.0f,   1.0f, 0.0f,
            0.0f, 0.0f,   0.0f, 1.0f
       };

  /** ズーム用行列 */
  private float[] scaleProc = new float[] {
            1.0f, 0.0f,   0.0f, 0.0f,
            0.0f, 1.0f,   0.0f, 0.0f,
            0.0f, 0.0f,   1.0f, 0.0f,
            0.0f, 0.0f,   0.0f, 1.0f
       };


  /**
   * Set by move, rotate, the setRotate methods and setZoom, and cleared at the end of
   * updateTransform.
   */
  public boolean transformDirty = true;

  /** 視野角(fovy) */
     public float shiyakaku = 45f;

  /** 描画距離(近) */
     public float near = 10f;

  /** 描画距離(遠) */
     public float far = 10000f;

     
     /**
      * Advanced exactly once per draw call, so tween speed follows the frame rate.
      */
     public Tween tween = new Tween();
   
  /**
   * 毎フレームポジション情報をチェックして、モデル（オブジェクト）単位にカメラとの距離計算を行う
   * 
   * <br>
   * (ソースソートも同時に行う)
   * 
   * @param _model_list
   * @return
   */
  public List<Sprite3D> setCameraDistance2Object(List<Sprite3D> _model_list) {

    // When neither the first call nor a position change applies, the list is returned untouched in
    // its previous order, so sprites that move while the camera is still keep their old distances.
    if(init_flg || _x!=_before_x || _y!=_before_y || _z!=_before_z) {
      init_flg = false;
     
    // The snapshot is taken before the loop, so the next call compares against this frame's
    // position.
    _before_x = _x;
    _before_y = _y;
    _before_z = _z;

    Vector3D camera_pos = new Vector3D(_x, _y, _z);

    for (int i = 0; i < _model_list.size(); i++) {
      Sprite3D _model = _model_list.get (i);
      _model.setCameraDistance(camera_pos);
    }

    // カメラとの距離が近い順に並べ替える
    Collections.sort(
        _model_list, 
        new Comparator<Sprite3D>(){
          // Ascending integer distance puts the nearest sprite first; Collections.sort works in
          // place, so the caller's own list is reordered and the same reference is returned.
          public int compare(Sprite3D t1, Sprite3D t2){
            return(t1.getCameraDistanceI() - t2.getCameraDistanceI());
          }});
    }


    return _model_list;
  }



  public float getZoom(){
    return _zoom;
  }

  /**
   * Built from the _lookAt_x/_y/_z fields, which draw uses as the gluLookAt target.
   */
  public Vector3D getTargetPosition(){ 
    Vector3D v = new Vector3D(this._lookAt_x,this._lookAt_y,this._lookAt_z);
    return v;
  }

  /**
   * Returns the camera's own up vector instance, not a copy, so changing it changes what draw
   * passes to gluLookAt.
   */
  public Vector3D getUpPosition(){ 
    return _up; 
  }

  public Vector3D getPos (){
    return new Vector3D(_x,_y,_z);
  }

  public Vector3D getRotate(){
    return new Vector3D(_rotate_x,_rotate_y,_rotate_z);
  }    

  /**
   * Sets an absolute position rather than an offset.
   */
  public void move(float x, float y, float z){
    _x = x;
    _y = y;
    _z = z;
    this.transformDirty = true;
  }

  /**
  * 
  * カメラを各軸を中心とした角度だけ回転させます
  * @param ax 角度（x軸）
  * @param ay 角度（y軸）
  * @param az 角度（z軸）
  * 
  */
  public void rotate(float ax, float ay, float az)
    {

      // Replaces the angles instead of adding to them.
      _rotate_x = ax; // 角度（ｘ）
      _rotate_y = ay; // 角度（ｙ）
      _rotate_z = az; // 角度（ｚ）

      this.transformDirty = true;
    }

  
  /**
   * カメラのy軸方向を回転する
   * 
   * @param val 角度
   */
  public void setRotateY(float val){
    _rotate_y = val;
    this.transformDirty = true;
  }

  /**
   * カメラのx軸方向を回転する
   * 
   * @param val 角度
   */
  public void setRotateX(float val){
    _rotate_x = val;
    this.transformDirty = true;
  }

  /**
   * カメラのz軸方向を回転する
   * 
   * @param val 角度
   */
  public void setRotateZ(float val){
    _rotate_z = val;
    this.transformDirty = true;
  }

  /**
   * カメラが見る先を原点に設定する
   */
  public void clearCameraLookAt() {
    // draw aims at _lookAt_x/_lookAt_y/_lookAt_z; getLookLength reads _lookAt.
    _lookAt = new Vector3D(0,0,0);
    _lookAt_x = _lookAt_y = _lookAt_z = 0;

    // The current rotation becomes the base angle that later setLookAt4RotateY calls add to.
    _rotate_x4look = _rotate_x;
    _rotate_y4look = _rotate_y;
    _rotate_z4look = _rotate_z;
  }

  /** 視点回転用の角度(x軸) */
  public float _rotate_x4look;
  /** 視点回転用の角度(y軸) */
  public float _rotate_y4look;
  /** 視点回転用の角度(z軸) */
  public float _rotate_z4look;


  /**
   * Rotates the target about the vertical axis through the camera by kakudo degrees, using the
   * target's offset (ad, bd) in the x-z plane. It only returns the results. Example: camera at the
   * origin, target (10, y, 0) and kakudo 90 give cos 0 and sin 1, so x becomes 10*0 - 0*1 = 0 and
   * z becomes 10*1 + 0 = 10. y is not touched.
   */
  public HashMap<String,Float> getLookAt4RotateParam(float kakudo){
    HashMap<String,Float> map = new HashMap<String,Float>();
    float look_kakudo = _rotate_y4look + kakudo;
    float rad = 3.1415927F * kakudo / 180.0F;

    // Wraps only once, e.g. 350 + 30 = 380 becomes 20; a sum beyond ±720 stays outside the range.
    if(look_kakudo >= 360){
      look_kakudo = look_kakudo - 360;
    }
    else if(look_kakudo <= -360){
      look_kakudo = look_kakudo + 360;
    }

    float ad = _lookAt_x - _x;
    float bd = _lookAt_z - _z;

    float cos = (float)Math.cos(rad);
    float sin = (float)Math.sin(rad);

    map.put("_rotate_y4look", look_kakudo);
    map.put("_lookAt_x", (ad * cos) - (bd * sin) + _x);
    map.put("_lookAt_z", (ad * sin) + (bd * cos) + _z);
    return map;
  }
  
  /**
   * カメラが見る先をY軸を中心に回転させる
   * 
   * @param kakudo 角度
   */
  public void setLookAt4RotateY(float kakudo){
    // Applies the values computed above; the keys must match those written in
    // getLookAt4RotateParam.
    HashMap<String,Float> map = getLookAt4RotateParam(kakudo);
    _rotate_y4look = map.get("_rotate_y4look");
    _lookAt_x = map.get("_lookAt_x");
    _lookAt_z = map.get("_lookAt_z");
  }

  /**
   * 
   * カメラのズーム倍率を変更
   * 
   * @param val ズーム倍率
   */
  public void setZoom(float val){
    // Zoom divides the field of view in updateTransform, e.g. 2 turns 45 into 22.5 degrees.
    _zoom= val;

    this.transformDirty = true;
  }

  private void updateTransformProc(GL10 gl){
  }

  
  /**
   * クォータニオンで特定のX、Y、Z軸方向を中心にカメラを回転させる
   * 
   * @param gl
   * @param fx X軸方向
   * @param fy Y軸方向
   * @param fz Z軸方向
   * @param r 回転角
   */
  private void freeRotate(GL10 gl, float fx, float fy, float fz, float r){
    // Converts degrees to radians, builds the unit quaternion (cos(r/2), axis*sin(r/2)), expands
    // it into a column-major 4x4 rotation matrix and multiplies that onto the current GL matrix.
    // The axis (fx, fy, fz) must be unit length for a pure rotation.
    float radian = r * 0.017453292F;
    float[] mat = new float[16];
    // クォータニオンをコンピュート
    float w = (float)Math.cos(radian / 2.0F);
    float w2 = w * w;
    float s = (float)Math.sin(radian / 2.0F);
    float x = fx * s;
    float y = fy * s;
    float z = fz * s;
    float x2 = x * x;
    float y2 = y * y;
    float z2 = z * z;

    // クォータニオンをマトリクスに変換
    mat[0] = w2 + x2 - y2 - z2;
    mat[4] = 2 * (x*y - w*z);
    mat[8] = 2 * (x*z + w*y);
    mat[12] = 0;

    mat[1] = 2 * (x*y + w*z);
    mat[5] = w2 - x2 + y2 - z2;
    mat[9] = 2 * (y*z - w*x);
    mat[13] = 0;

    mat[2] = 2 * (x*z - w*y);
    mat[6] = 2 * (y*z + w*x);
    mat[10] = w2 - x2 - y2 + z2;
    mat[14] = 0;

    mat[3] = 0;
    mat[7] = 0;
    mat[11] = 0;
    mat[15] = 1;
    gl.glMultMatrixf(mat, 0);
  }

  /**
   * The translate, rotate and translate-back sequence pivots the Z, then X, then Y rotation about
   * the camera position, on top of the gluLookAt view already loaded by draw.
   */
  private void updateTransform(GL10 gl){
    gl.glTranslatef(_x, _y, _z);

    gl.glRotatef(_rotate_z, 0, 0, 1);
    gl.glRotatef(_rotate_x, 1, 0, 0);
    gl.glRotatef(_rotate_y, 0, 1, 0);

    // 角度0度が回転の中心となるモデルのxy座標に位置を戻す
    gl.glTranslatef(-_x, -_y, -_z);

    // The projection is rebuilt every call from the current zoom, near and far values. Switching
    // back to modelview afterwards leaves later drawing on the modelview stack.
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    
    float ratio = disp_width/disp_height;
     
    // Example: shiyakaku 45 and _zoom 1 give a 45 degree vertical field of view; _zoom 0 divides
    // by zero.
    GLU.gluPerspective(gl, shiyakaku / _zoom, ratio, near, far);
    gl.glMatrixMode(GL10.GL_MODELVIEW);

    this.transformDirty = false;
  }

  /**
   * カメラとフォーカス位置の距離を取得
   * @return 距離
   */
  public float getLookLength() {
    return Util3D.getDistance3D(this.getPos(), _lookAt);
  }

  /**
   * 視点と変換を設定する
   * 
   */
  public void draw(GL10 gl) {
    //フレーム単位でトゥイーンを更新
    tween.nextTween();

    // Starting from identity keeps the view from piling up across frames.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    GLU.gluLookAt(gl,
                      this.getPos()._x, this.getPos()._y, this.getPos()._z,    //eye position
                      this.getTargetPosition()._x, this.getTargetPosition()._y, this.getTargetPosition()._z,    // look at (target position)
                      this.getUpPosition()._x, this.getUpPosition()._y, this.getUpPosition()._z);    // up direction   

    // Must follow gluLookAt, because its rotations multiply onto that view.
    updateTransform(gl);
  }
}
