package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for the AppC ad SDK's terms-of-use dialog helper (no ad service here): one plain dialog. */
public class AgreementDialogHelper {
	public static final int DIALOG_AGREEMENT_ID = 0x4170;
	private final Activity activity;

	public AgreementDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isAgreementDialogID(int id) {
		return id == DIALOG_AGREEMENT_ID;
	}

	public Dialog alterOnCreateDialog(int id) {
		return new AlertDialog.Builder(activity).setTitle("利用規約").setMessage("AppC")
				.setPositiveButton("OK", null).create();
	}
}
