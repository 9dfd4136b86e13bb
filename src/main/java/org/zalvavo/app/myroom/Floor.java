/*
 * A Wall built with the folder name floor_tex; all loading and fields come from Wall.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;

import org.zalvavo.common.CommonActivity;

/**
 * 床テクスチャ: material/floor_tex/<item_id>/conf.xml (壁テクスチャと同じ形式).
 */
public class Floor extends Wall {

	public Floor (CommonActivity cm,String item_id,AssetManager as,String lang){
		super(cm, "floor_tex", item_id, as, lang);
	}
}
