/*
 * Shows a local gacha page in a dialog sized to half the screen width and 95% of its height.
 * Following any link closes the dialog, as does the close button. Both routes go through
 * closeDialog, which calls the TweenInterceptor's complete at most once.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.zalvavo.activities.R;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.MessageData;

public class GachaDialog extends Dialog {
	public static final String ACTIVITY_PROTOCOL = "activity:";
	public static final String ACTIVITY_PACKAGE = "org.zalvavo.activities.";
	
	Context context_obj;
	MessageData data;
	LanguageLibrary lang;
	private TweenInterceptor callback = null;
	WebView webview = null;
	
	
	Context _context;
	private Button cButton;
	private WebView webView;
	
	public GachaDialog(Context context, TweenInterceptor callbacks,LanguageLibrary lang) {
		super(context,R.style.Theme_CustomDialog);
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);


        _context = context;
        callback =callbacks;
        setContentView(R.layout.bnr_dialog);
        
        DisplayMetrics metrics = ((Activity)_context).getResources().getDisplayMetrics();
        
        // Example: 1080 x 1920 gives a 540 x 1824 window.
        int width = (int)(metrics.widthPixels * 0.5);
        int height = (int)(metrics.heightPixels *0.95);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;

        cButton = (Button)findViewById(R.id.btn_close);
      
        webView = (WebView)findViewById(R.id.web_area);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		boolean flg = false;
            	Log.d("web","URL:"+url);
        		// ページ内のリンクが開かれたらダイアログを閉じる
            	closeDialog();
        		// Returning false leaves the link to the WebView, although the dialog is already
        		// being dismissed.
        		return flg;
            }
        });
        // isSwfSupport true loads gacha_noswf.html and false loads gacha.html.
        if(((CommonActivity)_context).isSwfSupport()){
        	webView.loadUrl("file:///android_asset/gacha_noswf.html");
        }else if(!((CommonActivity)_context).isSwfSupport()){
        	Log.d("web","Swiffy");
        	webView.loadUrl("file:///android_asset/gacha.html");
        }else{
        		webView.loadUrl("file:///android_asset/gacha_noswf.html");
        }
        // Message code 148 from the translation library labels the close button.
        cButton.setText(lang.getStringFromCode(148));
        cButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});

	}
	
	public void closeDialog(){
		// The callback is cleared after its first use, so closing via a link and then the button
		// calls complete only once.
		if(callback!=null){
			callback.complete();
			callback=null;
		}else{
			Log.d("gacha","NULLなので何もしない");
		}
		webView = null;

		dismiss();
	}
}
