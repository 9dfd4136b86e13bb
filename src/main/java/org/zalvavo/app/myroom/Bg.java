/*
 * Background read by Wall from the folder bg; keeps its id and copies item_name, set by the Wall
 * constructor, as bg_name.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;

import org.zalvavo.common.CommonActivity;

/**
 * 背景: material/bg/<bg_id>/conf.xml (壁テクスチャと同じ形式).
 */
public class Bg extends Wall {

	public String bg_id;		//背景のID (数字)
	public String bg_name;		//名前

	public Bg (CommonActivity cm,String bg_id,AssetManager as,String lang){
		super(cm, "bg", bg_id, as, lang);
		this.bg_id = bg_id;
		this.bg_name = item_name;
	}
}
