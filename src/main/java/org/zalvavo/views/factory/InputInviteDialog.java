/*
 * Asks the user for an invite code and posts it through PostInviteCodeTask. The result string
 * drives the outcome: success or an already-used code shows an alert, records both invite log
 * flags and closes. A numeric error code shows its translated message, and anything else shows a
 * connection error. With view_check set, a "do not show next time" checkbox records the urges flag
 * when the dialog is cancelled. Without it, that area is removed. The context must be a
 * CommonActivity, because it is cast to Activity and CommonActivity.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.PostInviteCodeTask;
import org.zalvavo.views.data.MessageData;

public class InputInviteDialog extends Dialog {
	Context context_obj;
	MessageData data;
	LanguageLibrary lang;

	private TextView iTitle;
	private TextView iText;
	private Button   iButton;
	private Button   cButton;
	private EditText code_input;
	private CheckBox checkbox;


	boolean view_check = true;
	User user;
	private LinearLayout p_area_p;
	private LinearLayout p_area;
	
	public InputInviteDialog(Context context,User user ,LanguageLibrary lang,boolean view_check_flg) {
		super(context,R.style.Theme_CustomDialog);
		context_obj = context;
		this.lang = lang;
		this.user = user;
		// Decides whether the "do not show next time" checkbox is offered.
		view_check = view_check_flg;
		
		setContentView(R.layout.input_invite_dialog);
		iTitle  = (TextView)findViewById(R.id.custom_dialog_title);
		iText   = (TextView)findViewById(R.id.custom_dialog_text);
		iButton = (Button)findViewById(R.id.custom_dialog_ok);
		cButton = (Button)findViewById(R.id.custom_dialog_cancel);

		p_area_p = (LinearLayout)findViewById(R.id.presentAreaParent);
		p_area = (LinearLayout)findViewById(R.id.presentArea);
		
		iTitle.setText(this.lang.getStringFromCode(106));
		iText.setText(this.lang.getStringFromCode(107));
		// 招待コード入力エリア
		code_input = (EditText)findViewById(R.id.codeEdit);
		code_input.setHint(lang.getString("招待コード"));
		
		// 最大入力文字数を決定
		InputFilter[] filters = { new InputFilter.LengthFilter(10) };
		// Limits the code to 10 characters as typed.
		code_input.setFilters(filters);

		code_input.setInputType(InputType.TYPE_CLASS_TEXT);
		code_input.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter hides the keyboard. Returning false lets the EditText
				// still handle the key.
				if(event.getAction() == KeyEvent.ACTION_UP){
                  	// エンターキーが押された時の処理
					if(keyCode == KeyEvent.KEYCODE_ENTER){
				    	InputMethodManager mgr = (InputMethodManager)context_obj.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
				}
				return false;
			}
		});
		checkbox = (CheckBox)findViewById(R.id.notNextViewFlg);
		checkbox.setText(lang.getStringFromCode(126));

		iButton.setText(lang.getString("送信"));
		
		iButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String post_code = code_input.getText().toString();
            	post_code(post_code);
            }
        });
        cButton.setText(lang.getString("閉じる"));
        cButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// 表示チェックボックスを閉じる時に
            	if(view_check && checkbox.isChecked()){
    				((CommonActivity)context_obj).saveObjectData("invite_urges.log",true);
            	}
            	// Cancelling never posts the code; only the urges flag may be saved.
            	dismiss();
            }
        });
        // Removing p_area hides the checkbox. The cancel handler then skips saving because
        // view_check is false.
        if(!view_check){
        	//次回から表示しない エリアをBLANKにする
        	p_area_p.removeView(p_area);
        }
	}
	
	private void post_code(String code){
		// An empty code shows message 108 at once, and no task is started.
		if(code != null && !code.equals("")){
			TweenInterceptor callbacks = new TweenInterceptor(){
				
				// "116" means the code was already used and "1" means success. Any other number is
				// read as a message code; a non-numeric or null result is a failed connection.
				public void complete(Object val) {
					String res = (String)val;
					Log.d("task","Invite posted"+res);
					if("116".equals(res) ){
						// already pusted
						alreadyPosted(res);
					}else if("1".equals(res)){
						completePostCode();
					}else if(res != null && res.matches("\\d+")){
						// The digits are turned into a message code. A digit string beyond int
						// range makes Integer.valueOf throw.
						showAlert("Error", lang.getStringFromCode(Integer.valueOf(res)));
					}else{
						completeError();
					}
				}
				
				public void completeError() {
					showAlert("Error", lang.getStringFromCode(902));
				}
			};
			PostInviteCodeTask task_ = new PostInviteCodeTask((Activity)context_obj,user,code,callbacks);
			// The task runs asynchronously and reports back through complete or completeError on
			// the callback above.
			task_.execute();
		}else{
			showAlert("Error", lang.getStringFromCode(108));
		}
	}
	/**
	 * Records both posted and urges flags, so the invite prompt counts as handled. The alert is
	 * built on the activity context, so it stays visible after dismiss.
	 */
	private void completePostCode() {
		// posted
		showAlert("Complete", lang.getStringFromCode(110));
		((CommonActivity)context_obj).saveObjectData("invite_posted.log",true);
		((CommonActivity)context_obj).saveObjectData("invite_urges.log",true);
		dismiss();
		
	}
	/**
	 * Treated like success for the saved flags, but the alert shows the translated text for the
	 * returned code.
	 */
	private void alreadyPosted(String er_code) {
		// posted
		showAlert("Error", lang.getStringFromCode(Integer.valueOf(er_code)));
		
		((CommonActivity)context_obj).saveObjectData("invite_posted.log",true);
		((CommonActivity)context_obj).saveObjectData("invite_urges.log",true);
		dismiss();
		
	}
	/**
	 * The OK button only closes the alert.
	 */
	private void showAlert(String title,String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(context_obj );
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
}
