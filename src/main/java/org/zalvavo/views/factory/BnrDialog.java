/*
 * Shows a web page at the given url in a dialog sized to 95% of the screen, with a close button.
 * Link clicks pass through shouldOverrideUrlLoading. A link with the "activity:" scheme is turned
 * into a class name and checked by checkActivity against four allowed activities. It is then
 * started with an Intent, and every other link is left for the WebView to load. The context must
 * be an Activity, because the constructor casts it to read display metrics.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.zalvavo.activities.R;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.MessageData;

public class BnrDialog extends Dialog {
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
	
	public BnrDialog(Context context,String url, TweenInterceptor callbacks,LanguageLibrary lang) {
		super(context,R.style.Theme_CustomDialog);
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);


        _context = context;
        callback =callbacks;
        setContentView(R.layout.bnr_dialog);
        
        DisplayMetrics metrics = ((Activity)_context).getResources().getDisplayMetrics();
        
        // Example: a 1080 x 1920 screen gives 1026 x 1824 pixels.
        int width = (int)(metrics.widthPixels * 0.95);
        int height = (int)(metrics.heightPixels *0.95);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;

        cButton = (Button)findViewById(R.id.btn_close);
      
        webView = (WebView)findViewById(R.id.web_area);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
        	// A link starting with "activity:" opens a class in org.zalvavo.activities instead of
        	// loading, so "activity:GachaActivity" opens org.zalvavo.activities.GachaActivity.
        	// replaceAll strips every "activity:" in the link, not only the prefix. Other links
        	// return false and the WebView loads them.
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		boolean flg = false;
            	Log.d("web","URL:"+url);
        		if(url.matches("^" + ACTIVITY_PROTOCOL + ".*")){
        			Log.d("web","match");
            		String activity_class = ACTIVITY_PACKAGE+url.replaceAll(ACTIVITY_PROTOCOL, "");
        		
        			Log.d("web","Activity:"+activity_class);
        			Class activity;
					try {
						// A name outside the allowed set throws a plain Exception, which the
						// second catch turns into a false return. The link is then handed back to
						// the WebView instead of starting an activity.
						checkActivity(activity_class);
						activity = Class.forName(activity_class);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return flg;
					} catch (Exception e) {
						e.printStackTrace();
						return flg;
					}
        			Intent intent = new Intent(BnrDialog.this._context, activity);
                    // The started activity receives the full link, scheme included, under the
                    // "url" extra.
                    intent.putExtra("url", url);
                    _context.startActivity(intent);
                    flg = true;
            	}
        		return flg;
            }
        });
        webView.loadUrl(url);
        // Uses the lang constructor parameter, not the lang field.
        cButton.setText(lang.getString("閉じる"));
        cButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});

	}
	
	// 呼び出し可能なactivityかの判定
	private void checkActivity(String activity_class) throws Exception {
		// Only exact, fully qualified names match, so any suffix or case difference is rejected.
		if(activity_class.equals("org.zalvavo.activities.PaymentShopActivity")||
			activity_class.equals("org.zalvavo.activities.GachaActivity")||
			activity_class.equals("org.zalvavo.activities.MessageActivity")||				
			activity_class.equals("org.zalvavo.activities.OtherRoomActivity")
			){
			return;
		}
		throw new Exception("fail open activity : " + activity_class);
	}
	public void closeDialog(){
		// Drops the dialog's reference to the WebView before dismissing.
		webView = null;
		dismiss();
	}
}
