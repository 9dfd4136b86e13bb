/*
 * Hands out Light3D objects for the eight GL light slots, tracked in a map keyed 0–7 where null
 * marks a free slot. getNewLight takes the lowest free slot and counts a disabled light as free.
 * It returns null when all eight slots hold lights that are not disabled.
 */
package com.dordetia.hypermotion3d;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * ライティング制御コンポーネント<br>
 * 
 */
public class Light3DFactory
{
  private String tag = "Light3DFactory";

  /** 管理対象のライト */
  private Map<Integer, Light3D> light_list = new HashMap<Integer, Light3D>();

  /**
   * コンストラクタ
   */
  public Light3DFactory(){
    // Pre-fills all eight keys with null, so every slot starts free.
    light_list.put( 0 , null );
    light_list.put( 1 , null );
    light_list.put( 2 , null );
    light_list.put( 3 , null );
    light_list.put( 4 , null );
    light_list.put( 5 , null );
    light_list.put( 6 , null );
    light_list.put( 7 , null );
  }

  /**
   * 新しいライトインスタンスを取得する
   * 
   * <br>確保できない時はnullを返す
   * @return Light本体
   */
  public Light3D getNewLight(){
    // 空のライトの場所を返す
    Integer index = this.getBlankLightIndex();

    if(index != null){
      Light3D light = new Light3D(index);
      light_list.put(index, light);
      Log.d(tag, "INDEX " + index + "のライトを作成");
      return light;
    }
    return null;
  }

  /**
   * 空のライトのポジション値を返す
   * 
   * <br>ただし、なければnullを返す
   * 
   * @return 空のライトのポジション値
   */
  private Integer getBlankLightIndex(){
    // Disabled lights are cleared from the map first. Example: 0 and 1 active and 2 disabled
    // returns 2.
    for(int i = 0; i < 8; i++){
      if(light_list.get(i) == null || light_list.get(i).disable_flg){
        light_list.put(i, null);
      }

      if(light_list.get(i) == null){
        return i;
      }
    }
    return null;
  }

}
