/*
 * Offers a choice between posting and entering an invite code, with every label taken from the
 * LanguageLibrary. Posting is handed to the caller's TweenInterceptor, entering opens an
 * InputInviteDialog over this one, and closing only dismisses. The entry button is removed once a
 * stored flag records that an invite was already posted.
 */
package org.zalvavo.views.factory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.MessageData;

/**
 * 招待コードの投稿・入力を選択するダイアログ
 */
public class SelectInviteDialog extends Dialog {
	Context            context_obj;
	User               user;
	LanguageLibrary    lang;
	MessageData        data;
	private TextView   iTitle;
	private TextView   iText;
	private Button     postButton;
	private Button     inputButton;
	private Button     cButton;
	
	/* ユーザデータ */
	String  user_code = null;

	private TweenInterceptor callback = null;

	/**
	 * The context must be a CommonActivity, since it is cast to one for the user code and the
	 * stored flag; callbacks may be null.
	 */
	public SelectInviteDialog(Context context, User user_i, LanguageLibrary lang_i, TweenInterceptor callbacks) {
		super(context, R.style.Theme_CustomDialog);

		context_obj = context;
		lang = lang_i;
		user = user_i;
		user_code = user.getUserCode((CommonActivity)context);
		callback = callbacks;
		setContentView(R.layout.invite_select_dialog);

		iTitle = (TextView) findViewById(R.id.custom_dialog_title);
		iText = (TextView) findViewById(R.id.custom_dialog_text);
		postButton = (Button) findViewById(R.id.btn_post_invite);
		inputButton = (Button) findViewById(R.id.btn_input_invite);
		cButton = (Button) findViewById(R.id.btn_close);
		
		/* プレゼントエリア */
		LinearLayout p_area_p = (LinearLayout)findViewById(R.id.presentAreaParent);

		/* タイトル */
		iTitle.setText(lang.getStringFromCode(111));
		/* 投稿示唆マッセージ */
		iText.setText(lang.getStringFromCode(112));
		/* 投稿ボタン */
		postButton.setText(lang.getStringFromCode(125));
		/* 入力ボタン */
		inputButton.setText(lang.getStringFromCode(124));
		/* 閉じるボタン */
		cButton.setText(lang.getString("閉じる"));

		/* 招待コード投稿ボタン */
		postButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postInvite();
			}
		});
		/* 招待コード入力ボタン */
		inputButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new dialog is shown without dismissing this one, so closing it leaves this
				// choice still open.
				InputInviteDialog dialog = new InputInviteDialog(context_obj, user, lang, false);
				dialog.show();
			}
		});
		/* 閉じるボタン */
		cButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		/* 投稿済みフラグがある場合は入力ボタンを削除 */
		Boolean flg = (Boolean)((CommonActivity)context_obj).loadObjectData("invite_posted.log");
		if (flg != null && flg.equals(true)) {
			p_area_p.removeView(inputButton);
		}
	}
	
	/**
	 * Leaves this dialog open, and does nothing when no callback was given.
	 */
	private void postInvite() {
		if (callback != null) {
			callback.complete();
		}
	}
	
	/**
	 * Shows a simple alert whose OK button only closes it.
	 */
	private void showAlert(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context_obj);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
}
