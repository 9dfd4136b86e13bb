/*
 * Downloads and applies material updates as soon as it is created, behind a CommonBgView
 * background on a full-screen, keep-screen-on window. An UpdateTask compares the local version, or
 * "0" when the log is missing or the CLEAN_UPDATE extra is set. A String result is unpacked by an
 * UnpackTask, and a null one goes straight to completion. Each outcome ends in an alert posted
 * through showAlertThread, which stores the title, message and TweenInterceptor in fields. Its OK
 * runs that callback once: errors just finish, and completion sets RESULT_OK before finishing,
 * which TitleActivity's onActivityResult treats as success.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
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

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.UnpackTask;
import org.zalvavo.task.UpdateTask;
import org.zalvavo.views.CommonBgView;

/**
 * Activity for updating material
 *
 */
public class UpdateMaterialActivity extends CommonActivity {  
    
    public FrameLayout root_layout;
    /**
     * Starts as "jp"; the language field is replaced with the stored value only after the update
     * task has been started.
     */
    private LanguageLibrary lang = new LanguageLibrary("jp");

    // Load view object
    private View load_view = null;
    
    // AD View
    private View ad_view = null;
    
    private User user;
    
    private Boolean clean_flg = false;

    Handler mHandler = new Handler();

	/**
	 * 表示するメッセージ
	 */
	private String tmp_msg;
	private String tmp_title;

	
    
	/**
	 * onResume()考慮
	 */
	public void onResume(){
		super.onResume();
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Keeps the screen on while this activity, and so the download and unpack, is shown.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	this.setTitle("myRoom for Android");
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	super.onCreate(savedInstanceState);
        root_layout = new FrameLayout(this);

        createGLview();
        root_layout.addView(_glSurfaceView);
        user = new User(this , getKeyValueString("lang"));
        
        // intentから取得
        clean_flg = getIntent().getBooleanExtra("CLEAN_UPDATE", false);
        
        // The task starts before setContentView; its UI work comes back through the handler posts
        // in showAlertThread.
        executeUpdateMaterial();
        
        lang.language = getKeyValueString("lang");
        
        setContentView(root_layout);
    }
    
    /** Update Material Exec */
    private void executeUpdateMaterial(){

    	String m_version = loadStringData("material/update.log");
		// For example, with CLEAN_UPDATE true, a version stored in update.log is ignored and "0"
		// is sent, so materials are fetched as if none were present.
		if (m_version == null || clean_flg) m_version = "0";
	
		TweenInterceptor callback = new TweenInterceptor(){
			public void complete(){
				viewCompUpdate();
			}
			public void complete(Object zip){
				
				// アプリのアップデートが必要な場合
				String update_file = (String) zip;
				// The result is cast to String.
				completeUpdateAndUpdateZip( update_file );
				
			}
			// OK finishes without setResult, so TitleActivity gets RESULT_CANCELED and closes
			// unless its return_not_close flag is set.
			public void completeError(){
				showAlertThread( "Error" , "Can't connect server." , new TweenInterceptor(){
					public void complete(){
						finish();
					}
				});
			}
		};
		
		UpdateTask task_ = new UpdateTask( this , user , m_version , callback , false );
		task_.execute(new Bitmap[]{});

    }
    
    /**
     * UnpackExcuteTask
     */
    private void completeUpdateAndUpdateZip( String zip ){
    	
    	// A null path means there is nothing to unpack, so the success alert is shown directly.
    	if (zip != null) {
			TweenInterceptor callback = new TweenInterceptor() {
				public void complete() {
					viewCompUpdate();
				}

				public void completeError() {

					// Unpack failure ends like a connection failure: the alert's OK finishes
					// without a result.
					showAlertThread("Error", "Can't update.",
							new TweenInterceptor() {
								public void complete() {
									finish();
								}
							});
				}

			};
			UnpackTask task = new UnpackTask(this, user, zip, callback);
			task.execute(new Bitmap[] {});

		} else {
			viewCompUpdate();
		}
    }
    
    /** Update has Completed. And Go to Main Activity */
    private void viewCompUpdate(){
    	
		// The success path ends here whether or not an archive was unpacked.
		showAlertThread( 
				"Complete" , 
				"Complete Update Material" , 
				new TweenInterceptor(){
					public void complete(){
						completeUpdate();
					}
				}
		);
	  
    }
    
    private void completeUpdate(){
    	Log.d("local_debug", "Update End");
		Intent intent = new Intent();
		// TitleActivity.onActivityResult reads RESULT_OK and moves on to nextView.
		setResult(RESULT_OK, intent);
		finish();

    }
    
    /*
	 * -----------------------------
	 * 				発生したイベントから別スレッドとして呼び出す
	 * 
	 * 
	 * -----------------------------
	 */
	private TweenInterceptor callback = null;
	/**
	 * A second call before the first alert's OK replaces the stored callback, so only the latest
	 * one runs.
	 */
	public void showAlertThread(String title , String msg , TweenInterceptor tc) {
		tmp_title = title;
		tmp_msg = msg;
		callback = tc;
		mHandler.post(new Runnable() {
			public void run() {
				showAlert(tmp_title, tmp_msg);
			}
		});
	}

	/**
	 * Alertの表示
	 */
	private void showAlert(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(msg);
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
	private void execCallBack() {
		if (callback != null) {
			callback.complete();
			// Cleared after running so repeated OK events do nothing.
			callback = null;
		}
	}

    /**
     * GLViewの生成
     */
    private void createGLview(){
        _glSurfaceView = new GLSurfaceView(this);

        // 画面解像度を取得
        Display display = getWindowManager().getDefaultDisplay();
        //描画ビューの生成
        _renderer = new CommonBgView(this, display.getWidth(), display.getHeight());

        _glSurfaceView.setRenderer(_renderer);

    }
    
    /**
     * Load Viewの表示・非表示を切り替える
     */
    public void viewLoading(boolean enable){

        if (enable) {
            if(load_view == null){
                load_view = getLayoutInflater().inflate(R.layout.loading, null);
                root_layout.addView(load_view);
                load_view.setVisibility(View.VISIBLE);
            }else{
                load_view.setVisibility(View.VISIBLE);
            }
        } else {
            if (load_view != null) {
                load_view.setVisibility(View.INVISIBLE);
            }
        }

    }
    
	/**
	 * アプリに戻ってきた時
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("local_debug" , "戻ってきた");
		// Coming back from a launched activity only hides the loading view.
		viewLoading(false);
	}
	
}
