/*
 * Groups Sprite2D children at fixed offsets from a movable origin and pushes position, scale,
 * alpha and visibility down to them. Children and offsets live in two parallel lists whose indexes
 * must stay matched; add, remove and setDeleteFlg change both together.
 */
package com.dordetia.hypermotion;

import java.util.ArrayList;
import java.util.List;

public class Sprite2DContainer extends CommonSprite {

	private List<Sprite2D> img_list = new ArrayList<Sprite2D>();
	private List<Vector2D> pos_list = new ArrayList<Vector2D>(); 
	private float current_x = 0.0f;
	private float current_y = 0.0f;
	
	public void add(Sprite2D img, float x, float y) {
		// A sprite already present is ignored, keeping its first offset.
		if (!img_list.contains(img)) {
			img_list.add(img);
			pos_list.add(new Vector2D(x, y));
			
			img._x = current_x + x;
			img._y = current_y + y;
		}
	}
	public void remove(Sprite2D img) {
		if (img_list.contains(img)) {
			int key = img_list.indexOf(img);
			img_list.remove(key);
			pos_list.remove(key);
		}
	}
	
	public void addX(float x) {
		
		float new_x = current_x + x;
		
		setPosition(new_x, current_y);
		
	}
	
	public void addY(float y) {
	
		float new_y = current_y + y;
		
		setPosition(current_x, new_y);
		
	}
	/**
	 * コンテナの現在位置を設定
	 */
	public void setPosition(float x, float y) {
		//現在地をセット
		current_x = x;
		current_y = y;
		
		for (short i=0; i<img_list.size(); i++) {
			Vector2D target_pos = pos_list.get(i);
			Sprite2D img = img_list.get(i);
			
			img._x = current_x + target_pos._x;
			img._y = current_y + target_pos._y;
			
		}
	}
	
	/**
	 * Marks each child for destruction and then forgets them all; the children are not destroyed
	 * here.
	 */
	public void setDeleteFlg() {
		for (short i=0; i<img_list.size(); i++) {
			Sprite2D img = img_list.get(i);
			img.destroy_flg = true;
		}
		img_list = new ArrayList<Sprite2D>();
		pos_list = new ArrayList<Vector2D>(); 	
	}
	
	/**
	 * Scales offsets and each child's _scale percentage but keeps the origin: offset (10, 20) at
	 * origin (100, 100) with scale 50 puts the child at (105, 110).
	 */
	public void setScale(int scale) {

		float scale_f = scale / 100f;
		
		for (short i=0; i<img_list.size(); i++) {
			Vector2D target_pos = pos_list.get(i);
			Sprite2D img = img_list.get(i);
			
			img._x = current_x + (target_pos._x * scale_f);
			img._y = current_y + (target_pos._y * scale_f);
			img._scale = (float)scale;
			
		}
	}
	public void setAlpha(float alpha) {
		
		for (short i=0; i<img_list.size(); i++) {
			Sprite2D img = img_list.get(i);
			img._alpha = alpha;			
		}
	}
	public void setVisible(boolean flg) {
		for (short i=0; i<img_list.size(); i++) {
			Sprite2D img = img_list.get(i);
			img._visible = flg;			
		}
	}
}
