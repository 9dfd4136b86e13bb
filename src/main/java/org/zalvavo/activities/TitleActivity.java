/*
 * Shows a full-screen title screen drawn by a TitleView renderer on a GL surface, with an inflated
 * banner on top when the stored language is "jp" and isAmazonPlt() is false. updateCheck keeps the
 * caller's TweenInterceptor in callback and asks the user whether to check for updates. Accepting
 * shows the loading view and runs an UpdateTask. Its result string goes to compJudgment: "1" opens
 * UpdateMaterialActivity for a result, "2" shows an alert whose OK opens the store and finishes,
 * and other results run the stored callback once. A RESULT_OK return from the update activity
 * leads to nextView; other returns finish this activity unless the renderer's return_not_close
 * flag is set.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.UpdateTask;
import org.zalvavo.views.TitleView;

public class TitleActivity extends CommonActivity {

	// Load view object
	private View load_view = null;
	/**
	 * Bound to the thread that constructs the activity; runnables posted from other threads run
	 * there.
	 */
	Handler mHandler = new Handler();
	
	public FrameLayout root_layout;
	LanguageLibrary langobj;
	private User user;

	

	/**
	 * createGLview runs before the stored "lang" is read, so the title view always starts with
	 * this value.
	 */
	public String def_lang = "jp";

	// 上部のAppCreatorバナー
	private View appcView = null;

	// 表示・非表示
	private boolean tmp_enable = false;
	private String tmp_str;

	// アップデート確認後の表示関数
	TweenInterceptor callback = null;

	// ローディング用スピナー
    private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTitle("myRoom for Android");
		// requestFeature has to run before setContentView further down, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		root_layout = new FrameLayout(this);
		createGLview();
		user = new User(this, getKeyValueString("lang"));
		root_layout.addView(_glSurfaceView);
		setContentView(root_layout);
		
		// 日本語ではかつ、アマゾン端末以外の場合は
		if(getKeyValueString("lang").equals("jp") && !isAmazonPlt()){
			appcView = this.getLayoutInflater().inflate(R.layout.appc, null);
			root_layout.addView(appcView);
		}

	}

	// Spinnerを表示・非表示を切り替える
	// スレッド置換版
	public void viewLoadingThread(boolean enable , String str){
		// The posted runnable reads these fields when it runs, so it uses whichever values were
		// stored last.
		tmp_enable = enable;
		tmp_str = str;
		mHandler.post(new Runnable() {
			public void run() {
				viewLoading(tmp_enable, tmp_str);
			}
		});
	}

	// Spinnerを表示・非表示を切り替える
	public void viewLoading(boolean enable , String str){
		
		if (enable) {
			// The loading view is inflated and added once; later calls only toggle visibility, and
			// INVISIBLE keeps it in the layout.
			if(load_view == null){
				load_view = getLayoutInflater().inflate(R.layout.loading, null);
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
			}else{
				load_view.setVisibility(View.VISIBLE);
			}
			TextView text = (TextView)load_view.findViewById(R.id.LoadingString);
			text.setText(str);
		} else {
			if (load_view != null) {
				load_view.setVisibility(View.INVISIBLE);
			}
		}
	}
	

	/**
	 * スレッド置き換え版
	 */
	public void showAlertThread(String title, String msg) {
		// Dialog creation is moved onto the handler's thread, so this may be called from a
		// background task.
		mHandler.post(new Runnable() {
			public void run() {
				showAlert(title , msg);
			}
		});
	}

	/**
	 * Alertの表示
	 */
	private void showAlert(String title , String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage( msg );
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				execCallBack();
			}
		});
		alert.show();
	}

	/**
	 * callBackの実行
	 */
	private void execCallBack(){
		// The callback is cleared after it runs, so a second OK or a later path cannot run it
		// twice.
		if( callback != null ){
			callback.complete();
			callback = null;
		}
	}

	/**
	 * アップデート確認ダイアログ
	 */
	public void updateCheck( TweenInterceptor callback , String tmp_lang ){
		this.callback = callback;
		// The dialog texts come from LanguageLibrary codes 133 to 136 in tmp_lang, and user gets
		// the same language.
		langobj = new LanguageLibrary(tmp_lang);
		user.lang = tmp_lang;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
    	alertDialogBuilder.setTitle(langobj.getStringFromCode(133));
        alertDialogBuilder.setMessage(langobj.getStringFromCode(134));
        alertDialogBuilder.setNeutralButton(langobj.getStringFromCode(135), 
        		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
    					
                    	execUpdateGoing();
    					
                    }
                });
        alertDialogBuilder.setNegativeButton(langobj.getStringFromCode(136), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	compJudgment("cancel");
            }
          });
        // The dialog cannot be dismissed, so one button must pick a path: neutral starts the
        // check, negative goes to compJudgment("cancel").
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

	}
	
	/**
	 * アップデートの確認開始
	 */
	private void execUpdateGoing(){

		// スピナーも出しとく
		viewLoading(true, "Checking update file..");
		// Posting lets the loading view be added first; the check starts after the current click
		// handling returns.
		mHandler.post(new Runnable() {
			public void run() {
				execUpdateCheck();
			}
		});

	}

	/**
	 * 3.アップデートの確認
	 */
	private void execUpdateCheck() {
		// The updated flag stays false unless nextView later sets it to true.
		user.setUpdated(this , false);
		String m_version = loadStringData("material/update.log");
		// With no update.log, the local version is sent as "0".
		if (m_version == null) {
			m_version = "0";
		}

		getAndroidId();
		
		// On an error, callback is still the caller's, so OK on the error alert runs it, just as a
		// finished check would.
		TweenInterceptor callbacks = new TweenInterceptor() {
			public void complete(Object val){
				Log.d("task", "タイトルでのアップデート確認終了" + val);
				compJudgment((String)val);
			}
			public void completeError() {
				showAlert( "Info" , "Connection Error.\nPlease check network configuration." );
				viewLoading(false,null);
			}
		};
		UpdateTask task_ = new UpdateTask(this, user, m_version, callbacks , true);
		task_.execute(new Bitmap[] {});


	}
	

	/**
	 * アップデート確認結果による分岐
	 */
	private void compJudgment(String res){

		if (res.equals("1")) {

			/**
			 * アップデートが必要な場合
			 */

			nextUpdateActivity();

		} else if (res.equals("2")) {

			/**
			 * アプリのアップデートが必要な場合
			 */
			// きっかけ用の関数を保持
			callback = new TweenInterceptor() {
				// This replaces the caller's callback, so OK on the alert below opens the store
				// and closes the activity instead.
				public void complete() {
					linkGooglePlayByApl();
					finish();
				}
			};
			String msg = "アプリのアップデートが必要です。";
			showAlert("Info", msg);
			viewLoading(false, null);

		} else if( res.equals("cancel")){

			/**
			 * キャンセルされた場合
			 */
			user.setUpdated(this , false);
			viewLoading(false, null);
			// Cancel resets the flag, hides the spinner and hands control back to the caller's
			// callback.
			execCallBack();
		} else {

			/**
			 * アップデートなしの場合
			 */
			nextView();

			

		}
		
	}
		
	private void nextView(){
		// Reached on a result with no update and on RESULT_OK from UpdateMaterialActivity; both
		// mark the user updated.
		user.setUpdated(this , true);
		viewLoading(false,null);
		execCallBack();
	}
		
	/**
	 * マテリアルのアップデート画面へ遷移
	 */
	private void nextUpdateActivity() {
		Intent i = new Intent(getApplicationContext(),UpdateMaterialActivity.class);
		
		setKeyValueFloat("scale", getDispScaleWidth());
		// The caller's callback stays pending until onActivityResult calls nextView.
		startActivityForResult(i , 0);
		viewLoading(false, null);
	}


	/**
	 * GLViewの生成
	 */
	protected void createGLview() {

		_glSurfaceView = new GLSurfaceView(this);

		// 画面解像度を取得
		Display display = getWindowManager().getDefaultDisplay();
		// 描画ビューの生成
		_renderer = new TitleView(this,
				display.getWidth(), display.getHeight());

		((TitleView) _renderer).execView(def_lang);

		// setRenderer starts rendering, so execView has already been called on the renderer.
		_glSurfaceView.setRenderer(_renderer);
	}
	
	/**
	 * アプリに戻ってきた時
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("local_debug" , "戻ってきた");
		// UpdateMaterialActivity sets RESULT_OK only after its completion alert; its error paths
		// finish without a result.
		if( resultCode == RESULT_OK ){
			// Update は成功
			nextView();
		}else{
			
			// moreApp関係でのリターン
			if(((TitleView)_renderer).return_not_close){
				Log.d("local_debug" , "moreAppから戻ってきたので消さない");
				((TitleView)_renderer).return_not_close = false;
			}else{
				finish();
			}

		}
	}


}
