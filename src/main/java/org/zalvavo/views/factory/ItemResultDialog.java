/*
 * Shows a full-window custom dialog with an image, a black message text and a single close button
 * whose label the caller supplies. Closing notifies the caller's TweenInterceptor once and then
 * dismisses.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalvavo.activities.R;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.MessageData;

/**
 * アイテムの結果を表示するダイアログ
 */
public class ItemResultDialog extends Dialog {
	Context            _context;
	LanguageLibrary    lang;
	Context            context_obj;
	MessageData        data;
	private Button     cButton;
	
	private TweenInterceptor callback = null;
	WebView webview = null;

	/**
	 * The context must be an Activity, as it is cast to one to read display metrics; callbacks may
	 * be null.
	 */
	public ItemResultDialog(Context context, TweenInterceptor callbacks, Bitmap bmp, String msg, String ok_str) {
		super(context, R.style.Theme_CustomDialog);

		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		_context = context;

		callback = callbacks;
		setContentView(R.layout.item_result_dialog);

        /* ダイアログサイズの調整 */
        DisplayMetrics metrics = ((Activity)_context ).getResources().getDisplayMetrics();
        // Half the screen width and four fifths of its height, truncated to whole pixels; for
        // example, 1080 by 1920 gives 540 by 1536.
        int dialogWidth = (int) (metrics.widthPixels * 0.50);
        int dialogHeight = (int) (metrics.heightPixels * 0.80);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        
        /* 画像とのテキストの設定 */
        ImageView image = (ImageView)findViewById(R.id.itemImage);
		image.setImageBitmap(bmp);
		TextView text = (TextView)findViewById(R.id.msg);
		text.setText(msg);
		text.setTextColor(Color.BLACK);

		/* 閉じるボタンの表示 */
		cButton = (Button) findViewById(R.id.btn_close);
		cButton.setText(ok_str);
		cButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		 
	}

	/**
	 * The callback is cleared after its first call, so repeated closes dismiss without notifying
	 * the caller again.
	 */
	public void closeDialog() {
		if (callback != null) {
			callback.complete();
			callback = null;
		}
		dismiss();
	}
}
