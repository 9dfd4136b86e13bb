/*
 * Shows a full-screen OpenGL room scene drawn by RoomView and lays overlays on top of it in one
 * FrameLayout: a picture panel with back and share buttons, a loading view, and alert dialogs.
 * viewPic(Bitmap, ...), viewLoadingThread and viewAlertThread store their arguments in fields and
 * post the view work to mHandler, so they can be called from a thread other than the UI thread.
 * onCreate must run before any of them, because every overlay is added to root_layout.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.RoomView;

//部屋を表示する画面
public class RoomActivity extends CommonActivity {

	/**
	 * Kept so the Runnable posted by viewAlertThread has a Context for AlertDialog.Builder.
	 */
	private Context context;
	
	/**
	 * The GL view is its first child, and each overlay added later draws above the ones added
	 * before it.
	 */
	public FrameLayout root_layout;
	
    LanguageLibrary language;
	
    /**
     * Non-null only while the picture panel is attached; the back button removes the panel and
     * resets this to null.
     */
    public View pic_view = null;
    
    Handler mHandler = new Handler();

    public Bitmap room_pic = null;
    
    String picUri;
    
    private String title;
    
    private String message;
    
    private String okButtonText;
    
    private View load_view = null;
    
    /**
     * The posted Runnable reads this field when it runs, not when it is posted, so the last value
     * set before it runs is the one used.
     */
    private boolean loadingEnabled = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	context = this;
        // set title
        setTitle( "myRoom for Android" );

        // set view
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before any content is set, so both window changes come
        // before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        super.onCreate(savedInstanceState);
    	root_layout = new FrameLayout(this);
    	// The GL view has to exist before it can be added as the bottom layer of root_layout.
    	createGLview();
    	root_layout.addView(_glSurfaceView);
    	setContentView(root_layout);
    }

    /**
     * Stores the shot, the language and the share URI, then posts the inflation to the handler;
     * viewPic() reads all three fields when it runs.
     */
    public void viewPic(Bitmap shot, LanguageLibrary lang, String pic_uri){
    	room_pic = shot;
    	language = lang;
    	picUri = pic_uri;
    	
        mHandler.post(new Runnable() {
            public void run() {
            	viewPic();
            }
        });
    	

    }
    
    private void viewPic(){
    	LayoutInflater inflater = getLayoutInflater();
    	pic_view = inflater.inflate(R.layout.room_pic_confirm, null);
		root_layout.addView(pic_view);    	

		// 画像リサイズ
    	float scale = 0.5f;
    	Matrix mtx = new Matrix();
    	mtx.postScale(scale, scale);
    	
    	// リサイズしたビットマップ作成
    	Bitmap resize = Bitmap.createBitmap(room_pic, 0, 0, room_pic.getWidth(), room_pic.getHeight(), mtx, true);
    	
    	// Only the resized copy is shown, so the full-size source is recycled once the copy exists
    	// and room_pic is pointed at the copy.
    	if (!room_pic.isRecycled()) {
    		room_pic.recycle();
    	}
    	room_pic = resize;
		
		ImageView image = (ImageView)pic_view.findViewById(R.id.itemThumImage);
		image.setImageBitmap(room_pic);
		
		TextView  text = (TextView)pic_view.findViewById(R.id.itemName);
		text.setText(language.getStringFromCode(2));

		Button btn = (Button)pic_view.findViewById(R.id.btnBack);
		btn.setText(language.getString("戻る"));
		// The bitmap rides on the button's tag so the click handler can recycle it when the panel
		// closes.
		btn.setTag(room_pic);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap bmp = (Bitmap) v.getTag();
				if(bmp!=null){
					bmp.recycle();
				}
				
				// A second bitmap stored under tag key 1 is recycled as well when one is present.
				bmp = (Bitmap) v.getTag(1);
				if(bmp!=null){
					bmp.recycle();
				}
				root_layout.removeView(pic_view);
				pic_view = null;
			}
	     });

		Button btn1 = (Button)pic_view.findViewById(R.id.btnBuy);
		btn1.setText(language.getString("共有"));
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d("local_debug", "ファイル送信ーーー　　" + picUri + " " + Uri.parse(picUri).toString());
				
				Intent intent  = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        // The read grant lets the receiving app open the content URI placed in
		        // EXTRA_STREAM.
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, language.getStringFromCode(3));
		        intent.putExtra(android.content.Intent.EXTRA_TEXT, language.getStringFromCode(4));
		        // The same text goes into "sms_body" as well as EXTRA_TEXT, for receivers that
		        // read that extra.
		        intent.putExtra("sms_body", language.getStringFromCode(4));
		        intent.setType("image/jpeg");
		        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(picUri));
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);

			}
	     });

    }
    
    /**
     * RoomView is handed the display width and height in pixels.
     */
    private void createGLview()
    {
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		_renderer = new RoomView(this, display.getWidth(), display.getHeight());
		
		_glSurfaceView.setRenderer(_renderer);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("local_debug", "戻ってきた");
    }

    /**
     * Sets loadingEnabled, then shows or hides the loading view on the handler's thread.
     */
    public void viewLoadingThread(boolean enable){
    	loadingEnabled = enable;
        mHandler.post(new Runnable() {
            public void run() {
            	viewLoading(loadingEnabled);
            }
        });
    }

    /**
     * The first enable inflates the loading view and adds it once; later calls only toggle its
     * visibility, and a disable before any enable does nothing.
     */
    public void viewLoading(boolean enable){
    	if(enable == true){
	    	if(load_view == null){
		    	LayoutInflater inflater = getLayoutInflater();
		    	load_view = inflater.inflate(R.layout.loading, null);
		    	
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
	    	}
	    	else{
				load_view.setVisibility(View.VISIBLE);
	    	}
    	}
    	else{
	    	if(load_view != null){
				load_view.setVisibility(View.INVISIBLE);
	    	}
    	}
    }

    /**
     * The three values go into fields that the posted Runnable reads when it runs, so a second
     * call before it runs replaces them.
     */
    public void viewAlertThread(String title, String msg, String ok_btn_str){
    	this.title = title;
    	this.message = msg;
    	this.okButtonText = ok_btn_str;
    	
        mHandler.post(new Runnable() {
            public void run() {
            	// ダイアログ生成
            	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            	 // The qualifier is needed because the method's title parameter shadows the field
            	 // inside this Runnable.
            	 alertDialogBuilder.setTitle(RoomActivity.this.title);
            	 alertDialogBuilder.setMessage(message);
            	 // A null listener still closes the dialog when the button is pressed.
            	 alertDialogBuilder.setPositiveButton(okButtonText, null);
            	 alertDialogBuilder.setCancelable(true);
            	 AlertDialog alertDialog = alertDialogBuilder.create();
            	 alertDialog.show();
            }
        });        	
    }
    
}
