/*
 * A Wall built with the folder name ceiling_tex; all loading and fields come from Wall.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;

import org.zalvavo.common.CommonActivity;

/**
 * 天井テクスチャ: material/ceiling_tex/<item_id>/conf.xml (壁テクスチャと同じ形式).
 */
public class Ceiling extends Wall {

	public Ceiling (CommonActivity cm,String item_id,AssetManager as,String lang){
		super(cm, "ceiling_tex", item_id, as, lang);
	}
}
