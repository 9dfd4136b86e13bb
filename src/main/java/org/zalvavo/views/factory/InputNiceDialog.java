/*
 * Collects a short comment for sending a NICE, with title, message and button labels from the
 * translation library. The dialog sets no button actions. The caller gets the buttons from
 * getOkButton and getCancelButton, attaches its own listeners and reads the text with getComment.
 */
package org.zalvavo.views.factory;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.User;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.MessageData;

public class InputNiceDialog extends Dialog {
	Context context_obj;
	MessageData data;
	LanguageLibrary lang;

	private TextView iTitle;
	private TextView iText;
	private Button   iButton;
	private Button   cButton;
	private EditText code_input;

	boolean view_check = true;
	User user;
	
	public InputNiceDialog(Context context ,LanguageLibrary lang) {
		super(context,R.style.Theme_CustomDialog);
		context_obj = context;
		this.lang = lang;
		setContentView(R.layout.input_nice);
		iTitle  = (TextView)findViewById(R.id.custom_dialog_title);
		iText   = (TextView)findViewById(R.id.custom_dialog_text);
		iButton = (Button)findViewById(R.id.custom_dialog_ok);
		cButton = (Button)findViewById(R.id.custom_dialog_cancel);

		iTitle.setText(this.lang.getString("NICE!!送信確認"));
		iText.setText(this.lang.getStringFromCode(16));
		// コメント入力エリア
		code_input = (EditText)findViewById(R.id.codeEdit);
		code_input.setHint(this.lang.getStringFromCode(142));
		
		// 最大入力文字数を決定
		InputFilter[] filters = { new InputFilter.LengthFilter(10) };
		// The comment is capped at 10 characters.
		code_input.setFilters(filters);

		code_input.setInputType(InputType.TYPE_CLASS_TEXT);
		code_input.setOnKeyListener(new View.OnKeyListener() {
			
			// Enter on key-up hides the soft keyboard; false keeps the key event flowing to the
			// field.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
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

		// Only labels are set; sending is left to whoever takes the button from getOkButton.
		iButton.setText(lang.getString("送信"));
		
        cButton.setText(lang.getString("閉じる"));
	}
	
	public Button getOkButton(){
		return iButton;
	}
	public Button getCancelButton(){
		return cButton;
	}
	/**
	 * Returns the current text, with "" standing in for null, so callers need no null check.
	 */
	public String getComment(){
    	String post_code = code_input.getText().toString();
    	if(post_code==null)
    		post_code="";
    	return post_code;
	}
	
}
