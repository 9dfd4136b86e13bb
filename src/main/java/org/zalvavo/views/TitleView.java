/*
 * Builds the title screen from sprites: a tiled background, a title image that shrinks from triple
 * size while fading in, and two buttons that rise by 50 units while fading to half opacity. When
 * isAmazonPlt() is true it shows a Japanese and an English start button; otherwise it shows one
 * start button, which uses the language given to execView, and a more-apps button. A tap reaches
 * _onSingleTapTarget, which starts an update check or opens the app wall. The update check's
 * callback later calls nextActicity, which saves the language and scale and starts MenuActivity.
 * _context is cast to CommonActivity, TitleActivity and Activity without checks, so it must be all
 * three.
 */
package org.zalvavo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;

import jp.co.cyberagent.applipromotion.AppliPromotionWallActivity;

import org.zalvavo.activities.MenuActivity;
import org.zalvavo.activities.R;
import org.zalvavo.activities.TitleActivity;
import org.zalvavo.common.Abstract2dView;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TapEvent;
import org.zalvavo.common.Tween;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;

public class TitleView extends Abstract2dView{

	public TitleView(Context context, int disp_width, int disp_height) {
		super(context, disp_width, disp_height);
		
	}
	
	/**
	 * Reference screen width. viewTitle divides the real width by it to get a percent scale; a
	 * 960-wide screen gives 960 / 480 * 100 = 200.
	 */
	private float origin_width = 480;
	
	public boolean return_not_close = false;
	
	/**
	 * Set only by execView, so execView must run before the plain start button is tapped or a null
	 * language is passed on.
	 */
	private String def_lang;
	
	/**
	 * 起動時のタイトル画面
	 */
	public void execView(String lang_code){
		def_lang = lang_code;
		viewTitle();
	}
	/**
	 * タイトル画面
	 */
	public void viewTitle(){
		//画面の伸縮倍率
		float scale = (this._width / origin_width) * 100;

		Log.d("local_debug","タイトル表示" + (_height-(0.5f*scale)));
		
		// 背景
		Sprite2D snap;
		// Anchored LEFT_UP with _y set to the full height and sized to the full screen, so the
		// background covers the whole view.
		snap = addImage("bg", R.drawable.title_bg, "LEFT_UP");
		snap._width = this._width;
		snap._height = this._height;
		snap.tiling_w = 3;
		snap.tiling_h = 3;
		snap._y = this._height;
		
		//タイトル画面
		int title_image = R.drawable.title;
		// On that platform a different title image is used; the name, position and tween stay the
		// same.
		if(((CommonActivity)_context).isAmazonPlt()){
			title_image = R.drawable.title_nonplt;
		}
		snap = addImage("bg", title_image, "CENTER");
		// Starts at three times the final scale and fully transparent, then tweens to the plain
		// scale and alpha 100, so the title zooms down as it appears.
		snap._scale = 3*scale;
		snap._alpha = 0;
		snap._x = this._width/2;
		snap._y = _height - this._height/3;
		Tween tween;
		tween = new Tween();
		tween.push("_scale", scale);
		tween.push("_alpha", 100);
		tween.startTween(snap, 1.0, 1);
		snap.tween = tween;

		//スタートボタン
		if(((CommonActivity)_context).isAmazonPlt()){
			snap = addImage("btn_start_jp", R.drawable.title_btn_start_jp, "CENTER");
			// Worked example for an 800-high screen at scale 200: start_y = 200 + 35 * 2 = 270, so
			// the button is placed at 220 and tweens up to 270.
			float start_y = this._height/4+35*(scale/100);
			snap._scale = scale;
			// Alpha starts at 1 and tweens to 50. 50 is the resting value that the onUp handler
			// restores, and onDown raises it to 100 while pressed.
			snap._alpha = 1;
			snap._x = this._width/2;
			snap._y = start_y-50;
			tween = new Tween();
			tween.push("_alpha", 50);
			tween.push("_y", start_y);
			// The fourth argument is 0.8 here but 0.5 for the lower button, so the two buttons do
			// not animate in step.
			tween.startTween(snap, 0.5, 2, 0.8);
			snap.tween = tween;
			snap.event = new TapEvent() {
				@Override
				public void onDown(MotionEvent event, Sprite2D img) {
					img._alpha = 100;
				}
				@Override
				public void onUp(Sprite2D img) {
					img._alpha = 50;
				}
			};
		}else{
			snap = addImage("btn_start", R.drawable.title_btn_start, "CENTER");
			float start_y = this._height/4+35*(scale/100);
			snap._scale = scale;
			snap._alpha = 1;
			snap._x = this._width/2;
			snap._y = start_y-50;
			tween = new Tween();
			tween.push("_alpha", 50);
			tween.push("_y", start_y);
			tween.startTween(snap, 0.5, 2, 0.8);
			snap.tween = tween;
			snap.event = new TapEvent() {
				@Override
				public void onDown(MotionEvent event, Sprite2D img) {
					img._alpha = 100;
				}
				@Override
				public void onUp(Sprite2D img) {
					img._alpha = 50;
				}
			};
		}
		//スタートボタン（英語）／アプリ一覧ボタン
		if(((CommonActivity)_context).isAmazonPlt()){
			snap = addImage("btn_start_en", R.drawable.title_btn_start_en, "CENTER");
			// With the same 800-high screen at scale 200, more_y = 200 - 5 * 2 = 190, so this
			// button sits 80 below the start button.
			float more_y = this._height/4-5*(scale/100);
			snap._scale = scale;
			snap._alpha = 1;
			snap._x = this._width/2;
			snap._y = more_y-50;
			tween = new Tween();
			tween.push("_alpha", 50);
			tween.push("_y", more_y);
			tween.startTween(snap, 0.5, 2, 0.5);
			snap.tween = tween;
			snap.event = new TapEvent() {
				@Override
				public void onDown(MotionEvent event, Sprite2D img) {
					img._alpha = 100;
				}
				@Override
				public void onUp(Sprite2D img) {
					img._alpha = 50;
				}
			};
		}else{
			snap = addImage("btn_more", R.drawable.title_btn_more_apps, "CENTER");
			float more_y = this._height/4-5*(scale/100);
			snap._scale = scale;
			snap._alpha = 1;
			snap._x = this._width/2;
			snap._y = more_y-50;
			tween = new Tween();
			tween.push("_alpha", 50);
			tween.push("_y", more_y);
			tween.startTween(snap, 0.5, 2, 0.5);
			snap.tween = tween;
			snap.event = new TapEvent() {
				@Override
				public void onDown(MotionEvent event, Sprite2D img) {
					img._alpha = 100;
				}
				@Override
				public void onUp(Sprite2D img) {
					img._alpha = 50;
				}
			};
		}
	}
	
	private String tmp_lang;
	
	/**
	 * 更新確認
	 * @param lang
	 */
	public void nextActicityBeforeCheck(String lang){
		// Message code 100 is looked up in the chosen language and used as the loading text.
		LanguageLibrary langObj = new LanguageLibrary(lang);
		// The callback reads this field when it completes, not the argument. A second tap before
		// completion overwrites it, and the later language is the one used.
		tmp_lang = lang;
		((TitleActivity)_context).viewLoadingThread(true, langObj.getStringFromCode(100));
		
		//コールバック
		TweenInterceptor callback = new TweenInterceptor() {
			@Override
			public void complete() {
				nextActicity(tmp_lang);
			}
		};

		((TitleActivity)_context).updateCheck(callback, tmp_lang);
	}
	
	/**
	 * メイン画面へ移動
	 */
	public void nextActicity(String lang){
		// Both values are written to CommonActivity's key-value store before MenuActivity starts,
		// so they are in place when it reads them. The scale saved is getDispScaleWidth(), not the
		// local percent scale.
		Intent i = new Intent(_context.getApplicationContext(),MenuActivity.class);
		
		((CommonActivity)_context).setKeyValueString("lang",lang);
		((CommonActivity)_context).setKeyValueFloat("scale", ((CommonActivity)_context).getDispScaleWidth());
		((Activity)_context).startActivityForResult(i, 0);
	}
	
	@Override
	public void _onDoubleTapTarget(Sprite2D img) {
	}

	
	@Override
	public void _onSingleTapConfirmed(MotionEvent event) {
	}


	@Override
	public void _onLongPress(MotionEvent e) {}
	@Override
	public void _onDown(MotionEvent event) {}
	@Override
	public void _onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {}
	@Override
	public void _onScaleBegin(float scale_factor) {}
	@Override
	public void _onScale(float scaleFactor) {}
	@Override
	public void _onScaleEnd(float scale_factor) {}
	@Override
	public void _onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {}
	@Override
	public void _onDoubleTapEvent(MotionEvent event) {}


	@Override
	public void _onDownTarget(Sprite2D img, MotionEvent e) {
		
		
	}
	@Override
	public void _onSingleTapTarget(Sprite2D img, MotionEvent e) {
		// Dispatches on the names given to addImage in viewTitle. Only one branch runs, and taps
		// on the background or title match none.
		if(img.image_name == "btn_start"){
			nextActicityBeforeCheck(def_lang);
			return;
		}
		if(img.image_name == "btn_more"){
			this.moreApp();
			return;
		}
		if(img.image_name == "btn_start_jp"){
			// The two start buttons shown when isAmazonPlt() is true pass fixed language codes
			// instead of def_lang.
			nextActicityBeforeCheck("jp");
			return;
		}
		if(img.image_name == "btn_start_en"){
			nextActicityBeforeCheck("en");
			return;
		}
		
	}

	@Override
	public void _onSingleTapTarget(Sprite3D model, MotionEvent e) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite3D model, MotionEvent e) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite2D img, MotionEvent e) {
	}
	
	/**
	 * アプリ一覧へ
	 */
	private void moreApp(){
        // Opens the promotion wall, then swaps the default activity transition for the wall
        // library's zoom and fade animations.
        Intent intent = new Intent(_context.getApplicationContext(), AppliPromotionWallActivity.class);
        ((Activity) _context).startActivity(intent);
        ((Activity) _context).overridePendingTransition(R.anim.applipromotion_wall_animation_zoom_in_with_fade_in, R.anim.applipromotion_wall_animation_open_exit);
	}

}
