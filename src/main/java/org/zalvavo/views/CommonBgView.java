/*
 * Builds one full-screen background sprite from the title image and reacts to no input. The
 * constructor passes the display size to Abstract2dView and then calls exec, which calls viewMenu,
 * so the sprite exists as soon as the view is constructed; every gesture hook is left empty.
 */
package org.zalvavo.views;

import android.content.Context;
import android.view.MotionEvent;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;

import org.zalvavo.activities.MenuActivity;
import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.Abstract2dView;
import org.zalvavo.lib.LanguageLibrary;

public class CommonBgView extends Abstract2dView{
	private User user;
	private LanguageLibrary lang = new LanguageLibrary("jp");
	private int selected_category_index = 0;
	private float origin_width = 480f;
	
	public CommonBgView(Context context,int disp_width,int disp_height){
		super(context,disp_width,disp_height);
		exec();
	}
	
	public void exec(){
		viewMenu();
	}

	public void viewMenu(){
		float scale = (float)_width / origin_width;
		float image_scale = 100f * scale;
		Sprite2D img = addImage("bg",R.drawable.title_bg,"LEFT_UP");
		// Stretches the sprite over the whole view and repeats the image three times in each
		// direction, so the tile count stays the same whatever the screen size.
		img._width = _width;
		img._height = _height;
		img.tiling_w = 3;
		img.tiling_h = 3;
		// Uses the same LEFT_UP anchor and y = _height as the menu view's background, so the two
		// backgrounds line up.
		img._y = _height;
	}
	
	/**
	 * Casts the context to MenuActivity, so calling this with any other kind of context throws
	 * ClassCastException.
	 */
	private void viewLoading(boolean b){
		((MenuActivity) _context).viewLoading(b);
	}

	@Override
	public void _onDownTarget(Sprite2D img, MotionEvent e) {
		
	}

	@Override
	public void _onSingleTapTarget(Sprite2D img, MotionEvent e) {
		
	}

	@Override
	public void _onSingleTapTarget(Sprite3D model, MotionEvent e) {
		
	}

	@Override
	public void _onDoubleTapTarget(Sprite2D img) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite2D img, MotionEvent e) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite3D model, MotionEvent e) {
		
	}

	@Override
	public void _onDoubleTapEvent(MotionEvent e) {
		
	}

	@Override
	public void _onLongPress(MotionEvent e) {
		
	}

	@Override
	public void _onSingleTapConfirmed(MotionEvent e) {
		
	}

	@Override
	public void _onDown(MotionEvent e) {
		
	}

	@Override
	public void _onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
	}

	@Override
	public void _onScaleBegin(float scale) {
		
	}

	@Override
	public void _onScale(float scale) {
		
	}

	@Override
	public void _onScaleEnd(float scale) {
		
	}

	@Override
	public void _onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
	}

}
