/*
 * Wraps one of the eight OpenGL ES fixed-function lights and pushes its position, colours,
 * attenuation and spot settings to GL on each draw. The constructor binds index 0–7 to
 * GL_LIGHT0–GL_LIGHT7. load_flg and disable_flg make draw enable the light on its first call. If
 * the light was disabled before it loaded, draw switches the GL light off and returns before
 * setting any parameters. setLightConf applies spotlight presets and setLightColor replaces the
 * diffuse colour.
 */
package com.dordetia.hypermotion3d;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class Light3D { 


  /** スポットライトタイプ(上部から) */
  public static final String LIGHT_TYPE_SPOT_UPPER    = "spot_up";

  /** スポットライトタイプ(下部から) */
  public static final String LIGHT_TYPE_SPOT_UNDER    = "spot_u";

  /** スポットライトタイプ(正面から) */
  public static final String LIGHT_TYPE_SPOT_BACK     = "spot_b";

  /** スポットライトタイプ(左側から) */
  public static final String LIGHT_TYPE_SPOT_LEFT      = "spot_l";

  /** スポットライトタイプ(右側から) */
  public static final String LIGHT_TYPE_SPOT_RIGHT     = "spot_r";
  
  /** スポットライトタイプ（側面から*/
  public static final String LIGHT_TYPE_SPOT_SIDE = "spot_s";
  
  /**
   * setLightConf only logs for this type, leaving every parameter as it was.
   */
  public static final String LIGHT_TYPE_POINT = "point";

  
  /** ライト番号 */
  private int index = 0;

  /** プログラム上のライトの種類 */
  private Integer GL_LIGHT = null;



  /** ライトの位置(x座標) */
  public float _x = 0F;
  /** ライトの位置(y座標) */
  public float _y = 0F;
  /** ライトの位置(z座標) */
  public float _z = 0F;
  /**
   * Fourth GL_POSITION component: 1 makes a positional light, 0 a directional one.
   */
  public float _w = 1.0F;

  /** ライトの色 */
  public float[] lightdiffuse = new float[] {
    1.0F, 1.0F, 1.0F, 1.0F };

  /** 環境光 */
  public float[] lightAmbient = new float[] {
    0F, 0F, 0F, 1.0F };

  /** 反射光 */
  public float[] lightSpecular = new float[] {
    0F, 0F, 0F, 1.0F };

  /** 広がり */
  public Float constant_attenuation = 1.0F;

  /** 広がり */
  public Float quadratic_attenuation = 0F;

  /** 光度（距離が離れるごとに減衰する度合い） */
  public Float linear_attenuation = 0F;

  /** 
   * ライトの向き
   * x,y,z1のベクトル
   * zは手前、yは上、xは右なら1.0F
   */
  public float[] spot_direction = new float[]{0F,0F,-1.0F};

  /** スポットライトの減衰 */
  public Float spot_exponent = 0F;

  /** スポットライトの広がり */
  public Float spot_cutoff = 180F;

  /**
   * Becomes true once draw has enabled the light; disableLight sets it back to false.
   */
  public boolean load_flg = false;

  /**
   * Once set, every draw takes the switch-off branch; no shown code clears it.
   */
  public boolean disable_flg = false;

  /**
   * An index outside 0–7 leaves index at 0 and GL_LIGHT null.
   */
  public Light3D(int _index) {
    if (_index == 0) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT0;
    }else if (_index == 1) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT1;
    }else if (_index == 2) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT2;
    }else if (_index == 3) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT3;
    }else if (_index == 4) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT4;
    }else if (_index == 5) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT5;
    }else if (_index == 6) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT6;
    }else if (_index == 7) {
      index = _index;
      GL_LIGHT = GL10.GL_LIGHT7;
    }
  }

  public void draw(GL10 gl) {
    // Enables only on the first draw after creation, then logs the light's settings once.
    if(!load_flg && !disable_flg && GL_LIGHT != null){
      gl.glEnable(GL_LIGHT);
      load_flg = true;

      Log.d(Light3D.class.getSimpleName(), "ライト" + index + "をON ");
      Log.d(Light3D.class.getSimpleName(), "　　位置(" + this._x + ", " + this._y + ", " + this._z + ")");
      Log.d(Light3D.class.getSimpleName(), "　　光距離(" + this.linear_attenuation + ")");
    }else if(!load_flg && disable_flg && GL_LIGHT != null){
      Log.d(Light3D.class.getSimpleName(), "ライト" + index + "をOFF ");
      gl.glDisable(GL_LIGHT);
      return;
    }

    // Parameters are resent every frame. GL transforms the position and spot direction by the
    // modelview matrix current at this call, so call order relative to the camera's draw decides
    // the frame they are in.
    gl.glLightfv(GL_LIGHT, GL10.GL_POSITION, new float[]{ _x, _y, _z, _w } , 0);
    gl.glLightfv(GL_LIGHT, GL10.GL_DIFFUSE , lightdiffuse, 0);
    gl.glLightfv(GL_LIGHT, GL10.GL_AMBIENT, lightAmbient, 0);
    gl.glLightfv(GL_LIGHT, GL10.GL_SPECULAR, lightSpecular, 0);

    // A null Float is skipped, so GL keeps whatever value that parameter already had.
    if(constant_attenuation != null){
      gl.glLightf(GL_LIGHT, GL10.GL_CONSTANT_ATTENUATION, constant_attenuation);
    }
    if(quadratic_attenuation != null){
      gl.glLightf(GL_LIGHT, GL10.GL_QUADRATIC_ATTENUATION, quadratic_attenuation);
    }
    if(linear_attenuation != null){
      gl.glLightf(GL_LIGHT, GL10.GL_LINEAR_ATTENUATION, linear_attenuation);
    }

    if(spot_direction != null){
      gl.glLightfv(GL_LIGHT, GL10.GL_SPOT_DIRECTION, spot_direction , 0);
    }
    if(spot_exponent != null){
      gl.glLightf(GL_LIGHT, GL10.GL_SPOT_EXPONENT , spot_exponent);
    }
    if(spot_cutoff != null){
      gl.glLightf(GL_LIGHT, GL10.GL_SPOT_CUTOFF, spot_cutoff);
    }
  }

  /**
   * Example: dist 50 gives 1 / 100 = 0.01; dist 0 gives an infinite factor.
   */
  public void setLightIntensity(float dist){
    linear_attenuation = 1 / ( 2 * dist);
  }

  public int getIndex(){
    return this.index;
  }

  /**
   * Each spot preset sets white diffuse and ambient, exponent 0, a 10 degree cutoff and a
   * direction along one axis. Any other type leaves all fields unchanged.
   */
  public void setLightConf(String type){
    Log.d("light", "type:" + type);

    if(type.equals(LIGHT_TYPE_SPOT_UNDER)){
      Log.d("light", "   this1");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      // Points along -y; the UPPER preset below points along +y.
      spot_direction = new float[]{0F, -5F, 0F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_SPOT_UPPER)){
      Log.d("light", "   this2");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      spot_direction = new float[]{0F, 5F, 0F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_SPOT_RIGHT)){
      Log.d("light", "   this3");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      // RIGHT points along +x and LEFT along -x.
      spot_direction = new float[]{5F, 0F, 0F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_SPOT_LEFT)){
      Log.d("light", "   this4");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      spot_direction = new float[]{-5F, 0F, 0F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_SPOT_SIDE)){
      Log.d("light", "   this5");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      // SIDE points along +z and BACK along -z.
      spot_direction = new float[]{0F, 0F, 5F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_SPOT_BACK)){
      Log.d("light", "   this6");
      lightdiffuse = new float[]{
        1F, 1F, 1F, 1F
      };
      lightAmbient = new float[]{
        1F, 1F, 1F, 1F
      };
      spot_direction = new float[]{0F, 0F, -5F };
      spot_exponent = 0F;
      spot_cutoff = 10F;
    }else if(type.equals(LIGHT_TYPE_POINT)){
    	Log.d("light", "   point");
    	
    }
  }
  
  /**
   * Switches the GL light off at once and also marks it so later draws keep it off.
   */
  public void disableLight(GL10 gl) {
    Log.d("Light3D", "ライト" + index + "をOFF ");
    disableLight();
    if(GL_LIGHT != null){
    gl.glDisable(GL_LIGHT);
    }
  }

  /**
   * Only sets the flags; the GL light goes off on the next draw.
   */
  public void disableLight() {
    load_flg = false;
    disable_flg = true;
  }

  /**
   * 光源の色指定
   * 
   * @param r 赤色（0～255）
   * @param g 緑色（0～255）
   * @param b 青色（0～255）
   */
  public void setLightColor(int r, int g, int b){
    // Clamps each channel to 0–255 and scales it to 0–1, e.g. 128 becomes about 0.502. Alpha is
    // kept, and a new array replaces the old one.
    float max = 255;
    
    if(r < 0){
    	r = 0;
    }
    if(g < 0){
    	g = 0;
    }
    if(b < 0){
    	b = 0;
    }
    if (r > 255){
    	r = 255;
    }
    if (g > 255){
    	g = 255;
    }
    if (b > 255){
    	b = 255;
    }
    float r_val = r * (1 / max);
    float g_val = g * (1 / max);
    float b_val = b * (1 / max);
    
    float[] new_lightdiffuse = new float[]{
    	r_val,
    	g_val,
    	b_val,
    	lightdiffuse[3]
    	};
    lightdiffuse = new_lightdiffuse;
  }



}
