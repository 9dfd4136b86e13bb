/*
 * Test screen that builds an agreement-dialog helper, shows the main layout and appends two
 * buttons to its root LinearLayout, each of which starts the FloatContents activity. Dialog
 * creation is handed to the helper, so the helper must exist before any dialog id reaches
 * onCreateDialog.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.zalvavo.activities.R;

public class AppCTest extends FragmentActivity {

    /** 利用規約ダイアログ用ヘルパー */
	private AgreementDialogHelper agHelper = null;
    private Intent it = null;
    private Context mContext = null;
    private Button button_option;
    private Button button_option2;

    LinearLayout linearLayout;

    /**
     * Returns null for any id the helper does not claim, so only agreement dialog ids produce a
     * dialog; this relies on agHelper having been set in onCreate.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // 対象のDialogID判定
        if (this.agHelper.isAgreementDialogID(id)) {
            dialog = this.agHelper.alterOnCreateDialog(id);
        }
        return dialog;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 利用規約用Dialog のヘルパーを初期化
        this.agHelper = new AgreementDialogHelper(this);
        
        mContext = this;
        
        setContentView(R.layout.main);
        LinearLayout ll = (LinearLayout)findViewById(R.id.root);
        

        mContext = this;
        // Built once and shared by the second button's listener, so every click of that button
        // starts the activity with the same Intent object.
        it = new Intent(this, FloatContents.class);
        //button_option2
        button_option2 = new Button(this);
        button_option2.setText("ダイアログ起動");
        button_option2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                mContext.startActivity(it);
            }
        });

        //button_option
        button_option = new Button(this);
        button_option.setText("Float Contents スタート！");
        button_option.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // This listener builds a fresh Intent on each click instead of reusing the field.
                Intent it = new Intent(mContext, FloatContents.class);
                mContext.startActivity(it);
            }
        });
        
        // The buttons go after the layout's existing children, with button_option2 first.
        ll.addView(button_option2);
        ll.addView(button_option);
    }
}
