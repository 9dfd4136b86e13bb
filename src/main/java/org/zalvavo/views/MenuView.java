/*
 * Draws the main menu and turns taps on its sprites into activity launches or dialogs: a tiled
 * background, a title, eight buttons in a two-row grid and, when payment is enabled, two banners.
 * Sizes and offsets are given for a 480-unit-wide layout and multiplied by scale = _width / 480.
 * Single taps are matched by sprite name in _onSingleTapTarget, and a long press on the title asks
 * for confirmation before starting a clean update. The invite button first makes sure a user code
 * is cached, fetching it with GetMyCodeTask if needed, before opening SelectInviteDialog.
 */
package org.zalvavo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite3D;

import org.zalvavo.activities.BgShopActivity;
import org.zalvavo.activities.GachaActivity;
import org.zalvavo.activities.ItemShopActivity;
import org.zalvavo.activities.MenuActivity;
import org.zalvavo.activities.MessageActivity;
import org.zalvavo.activities.OtherRoomActivity;
import org.zalvavo.activities.PaymentShopActivity;
import org.zalvavo.activities.R;
import org.zalvavo.activities.RoomActivity;
import org.zalvavo.activities.RoomShopActivity;
import org.zalvavo.activities.SavedRoomActivity;
import org.zalvavo.activities.UpdateMaterialActivity;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.Abstract2dView;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TapEvent;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.GetMyCodeTask;
import org.zalvavo.views.factory.SelectInviteDialog;

public class MenuView extends Abstract2dView{
	private User user;
	private LanguageLibrary lang = new LanguageLibrary("jp");
	private TweenInterceptor invite_post_callback = null;
	private float origin_width = 480f;
	private String my_user_code = null;
	/**
	 * Holds the action to run when an OK button is pressed; showAlert and the title long-press
	 * dialog both set it, so the last dialog shown decides what OK does.
	 */
	TweenInterceptor callback_alert = null;
	
	public MenuView(Context context,int disp_width,int disp_height,User user_i,TweenInterceptor invite_post_callback_i){
		super(context,disp_width,disp_height);
		user = user_i;
		// Field initializers have already run, so lang exists, and its default "jp" is replaced by
		// the stored "lang" value. The context must be a CommonActivity here and a MenuActivity
		// for viewLoading.
		lang.language = ((CommonActivity)_context).getKeyValueString("lang");
		invite_post_callback = invite_post_callback_i;
		// exec draws the menu, so user and the invite callback are assigned first; later taps rely
		// on both.
		exec();
	}
	
	public void exec(){
		viewMenu();
	}

	public void viewMenu(){
		// For a 480-wide display scale is 1; for 720 it is 1.5, so image_scale becomes 150 and
		// every offset grows by half.
		float scale = (float)_width / origin_width;
		float image_scale = 100f * scale;
		Sprite2D img = addImage("bg",R.drawable.title_bg,"LEFT_UP");
		img._width = _width;
		img._height = _height;
		img.tiling_w = 3;
		img.tiling_h = 3;
		img._y = _height;
		
		int title_image = R.drawable.ui_menu_title;
		// When isAmazonPlt reports true a different drawable is used, but the sprite is still
		// named "title", so the long-press check still finds it.
		if(((CommonActivity)_context).isAmazonPlt()) title_image = R.drawable.ui_menu_title_non_plt;
		
		img = addImage("title",title_image,"LEFT_UP");
		// hit_flg lets the title receive touches, which the long-press handler needs.
		img.hit_flg = true;
		img._y = _height - 5f * scale;
		img._x = 5f * scale;
		img._scale = image_scale;
		
		// One TapEvent shared by all buttons; it changes only the sprite it is given, drawing it
		// with additive blending while pressed and setting it back to "non" on release.
		TapEvent btn_ev = new TapEvent(){
			public void onDown(MotionEvent e,Sprite2D img){
				img.current_blend_type = "add";
			}
			public void onUp(Sprite2D img){
				img.current_blend_type = "non";
			}
		};

		// Buttons sit at 1/5 to 4/5 of the width, in two rows _marg above and below the vertical
		// middle. At width 480: x = 96, 192, 288 and 384, rows 42 units from the middle, each
		// button 64 units square.
		float _one_x = _width / 5;
		float _marg = 42f * scale;
		img = addImage("btn_my_room",R.drawable.ui_menu_btn_myroom,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 + _marg;
		img._x = 1f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;
		
		img = addImage("btn_item_shop",R.drawable.ui_menu_btn_shop,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 + _marg;
		img._x = 2f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;

		img = addImage("btn_room_shop",R.drawable.ui_menu_btn_room_shop,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 + _marg;
		img._x = 3f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;
		
		img = addImage("btn_bg_shop",R.drawable.ui_menu_btn_bg,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 + _marg;
		img._x = 4f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;
		
		img = addImage("btn_saved_room",R.drawable.ui_menu_btn_saved,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 - _marg;
		img._x = 1f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;

		img = addImage("btn_other_room",R.drawable.ui_menu_btn_other,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 - _marg;
		img._x = 2f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;

		img = addImage("btn_message",R.drawable.ui_menu_btn_message,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 - _marg;
		img._x = 3f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;

		img = addImage("btn_invite",R.drawable.ui_menu_btn_invite,"CENTER");
		img.hit_flg = true;
		img._y = _height / 2 - _marg;
		img._x = 4f * _one_x;
		img._width = 64f * scale;
		img._height = 64f * scale;
		img.event = btn_ev;

		// Banners are added only when isPayment is true; otherwise no sprites named payment or
		// gacha exist, and their tap branches never match.
		if(((CommonActivity)_context).isPayment()){
			Sprite2D bnr = addImage("payment",R.drawable.bnr_payment,"LEFT_UP");
			bnr.hit_flg = true;
			bnr._y = _height - 5f * scale;
			bnr._x = 174f * scale;
			bnr._scale = image_scale;
			bnr.event = btn_ev;
			
			Sprite2D gacha = addImage("gacha",R.drawable.bnr_gacha,"LEFT_UP");
			gacha.hit_flg = true;
			gacha._y = _height - 5f * scale;
			// Placed relative to the payment banner: at scale 1 the banners start at x = 174 and x
			// = 299.
			gacha._x = bnr._x + 125f * scale;
			gacha._scale = image_scale;
			gacha.event = btn_ev;
		}
	}
	
	private void viewRoomActivity(){
		// Shows the loading indicator before the launch; request code 0 is the same for every
		// screen started from this menu.
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),RoomActivity.class);
		i.putExtra("MODE","current");
		((Activity)_context).startActivityForResult(i,0);
	}

	private void viewItemShopActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),ItemShopActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}
	
	private void viewRoomShopActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),RoomShopActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}
	
	private void viewBgShopActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),BgShopActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}

	private void viewWallShopActivity(){
		// Opens no activity: shows a fixed notice with only an OK button.
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setTitle("Sorry..");
		alert.setMessage("壁紙ショップは現在準備中です。\nアップデートまでお待ちください。");
		alert.setPositiveButton("OK",null);
		alert.show();
	}

	private void viewSavedRoomActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),SavedRoomActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}
	
	private void viewOtherRoomActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),OtherRoomActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}

	private void viewMessageActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),MessageActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}

	
	private void viewCleanUpdateActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),UpdateMaterialActivity.class);
		// Passes CLEAN_UPDATE as true; only this launch sets that extra.
		i.putExtra("CLEAN_UPDATE",true);
		((Activity)_context).startActivityForResult(i,0);
		viewLoading(false);
	}
	
	private void viewInviteActivity(){
		// Uses the code cached on the user if there is one; only when it is null does a background
		// task fetch it.
		my_user_code = user.getUserCode((CommonActivity)_context);
		if(my_user_code == null){
			TweenInterceptor callbacks = new TweenInterceptor(){
				@Override
				public void complete(Object val){
					String res = (String)val;
					Log.d("task","my code = " + res);
					// A null or "0" result counts as failure and shows message 902. Any other
					// string is stored on the user, so the next invite skips the fetch, and then
					// the dialog opens.
					if(res == null || "0".equals(res) || "0".equals(res)){
						showAlert("Error",lang.getStringFromCode(902),null);
					}else{
						my_user_code = res;
						user.setUserCode((CommonActivity)_context,res);
						viewInviteDialog();
					}
				}
				@Override
				public void completeError(){
					// Task failure shows the same message 902 as a bad result.
					showAlert("Error",lang.getStringFromCode(902),null);
				}
			};
			GetMyCodeTask task = new GetMyCodeTask((Activity)_context,user,callbacks);
			// The task takes Bitmap varargs; an empty array is passed, so it receives no
			// parameters.
			task.execute(new Bitmap[0]);
		}else{
			viewInviteDialog();
		}
	}
	
	private void viewInviteDialog(){
		new SelectInviteDialog(_context,user,lang,invite_post_callback).show();
	}
	
	private void showAlert(String title,String msg,TweenInterceptor clb){
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				execCallBack();
			}
		});
		// callback_alert is set before show, so pressing OK runs clb; with null, OK only closes
		// the dialog.
		callback_alert = clb;
		alert.show();
	}

	/**
	 * Runs the pending callback once and clears it, so a second OK on a later dialog cannot repeat
	 * it.
	 */
	private void execCallBack(){
		if(callback_alert != null){
			callback_alert.complete();
			callback_alert = null;
		}
	}
	
	private void viewPaymentActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),PaymentShopActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}
	
	private void viewGachaActivity(){
		viewLoading(true);
		Intent i = new Intent(_context.getApplicationContext(),GachaActivity.class);
		((Activity)_context).startActivityForResult(i,0);
	}

	private void viewLoading(boolean b){
		((MenuActivity) _context).viewLoading(b);
	}

	@Override
	public void _onDownTarget(Sprite2D img, MotionEvent e) {
		
	}

	@Override
	public void _onSingleTapTarget(Sprite2D img, MotionEvent e) {
		// Dispatches on the sprite name given to addImage; a name with no branch, such as "bg" or
		// "title", does nothing on a single tap.
		if (img.image_name == "btn_my_room") {
			viewRoomActivity();
		}else if (img.image_name == "btn_item_shop") {
			viewItemShopActivity();
		}else if (img.image_name == "btn_room_shop") {
			viewRoomShopActivity();
		}else if (img.image_name == "btn_wall_shop") {
			viewWallShopActivity();
		}else if (img.image_name == "btn_bg_shop") {
			viewBgShopActivity();
		}else if (img.image_name == "btn_saved_room") {
			viewSavedRoomActivity();
		}else if (img.image_name == "btn_other_room") {
			viewOtherRoomActivity();
		}else if (img.image_name == "btn_message") {
			viewMessageActivity();
		}else if (img.image_name == "btn_invite") {
			viewInviteActivity();
		}else if (img.image_name == "payment") {
			viewPaymentActivity();
		}else if (img.image_name == "gacha") {
			viewGachaActivity();
		}
	}

	@Override
	public void _onSingleTapTarget(Sprite3D model, MotionEvent e) {
		
	}

	@Override
	public void _onDoubleTapTarget(Sprite2D img) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite2D img, MotionEvent e) {
		Log.d("local_debug","_onLongPressTarget " + img.image_name);
		// Only the title reacts to a long press; other sprites just log their name.
		if (img.image_name.equals("title")) {
			Log.d("local_debug","_onLongPressTarget TITLE");
			String title = "Clean Update."; 
			String msg = lang.getStringFromCode(903);
			TweenInterceptor clb = new TweenInterceptor(){
				@Override
				public void complete(){
					viewCleanUpdateActivity();
				}
			};
			// Stored before the dialog is shown, so OK runs viewCleanUpdateActivity through
			// execCallBack. Cancel has no listener and leaves callback_alert set until another
			// dialog replaces it.
			callback_alert = clb;
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
			alert.setTitle(title);
			alert.setMessage(msg);
			alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					execCallBack();
				}
			});
			alert.setNegativeButton(lang.getString("Cancel"),null);
			alert.show();
		}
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
