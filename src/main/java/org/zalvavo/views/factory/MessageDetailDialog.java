/*
 * Displays a message's title and body. When the message carries a present, it also shows the
 * present's name, count, image, and either its claim deadline or its claimed state. The claim
 * button starts a CommitMessageTask. On a result of "1" the present is credited to the user, the
 * message is marked claimed and the claim button disappears; any other result or a connection
 * error shows an alert.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.CommitMessageTask;
import org.zalvavo.views.data.MessageData;

/**
 * メッセージの詳細を表示するダイアログ
 */
public class MessageDetailDialog extends Dialog {
	Context          context_obj;
	LanguageLibrary  lang;
	User             user;
	MessageData      data;
	private TextView iTitle;
	private TextView iText;
	private Button   iButton;
	private Button   cButton;
	private LinearLayout btn_area;
	
	TweenInterceptor callback = null;

	/**
	 * The context must be a CommonActivity and an Activity, since item lookup and the commit task
	 * cast it; data must be non-null because its fields are read at once.
	 */
	public MessageDetailDialog(Context context, User user, MessageData data, LanguageLibrary lang) {
		super(context, R.style.Theme_CustomDialog);
		
		this.data = data;
		this.context_obj= context;
		this.lang = lang;
		this.user = user;
		
		setContentView(R.layout.message_detail_dialog);

		iTitle = (TextView) findViewById(R.id.custom_dialog_title);
		iText = (TextView) findViewById(R.id.custom_dialog_text);
		iButton = (Button) findViewById(R.id.custom_dialog_ok);
		cButton = (Button) findViewById(R.id.custom_dialog_cancel);
		
		/* アイテム配置エリアの取得 */
		LinearLayout p_area_p = (LinearLayout) findViewById(R.id.presentAreaParent);
		LinearLayout p_area   = (LinearLayout) findViewById(R.id.presentArea);
		btn_area   = (LinearLayout) findViewById(R.id.btn_area);

		/* データの格納 */
		iTitle.setText(this.data.title);
		iText.setText(this.data.message);
		
		/* アイテムプレゼントがない場合は、プレゼントエリア削除 */
		if (this.data.present_cnt < 1) {
			p_area_p.removeView(p_area);
		} else {
			/* アイテムエリア表示の処理 */
			setItemDetail();
		}

		/* 受取ボタン */
		iButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitMessage();
			}
		});
		/* 閉じるボタン */
		cButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		/* 受取済またはプレゼントがない場合、受取ボタンを削除する */
		if (this.data.isGetted() || this.data.present_cnt < 1) {
			btn_area.removeView(iButton);
		}
	}

	/**
	 * Fills the present area with the deadline or claimed text, then with a name and thumbnail
	 * chosen by present_type.
	 */
	private void setItemDetail() {
		TextView alertTextView = (TextView)findViewById(R.id.itemCnt);
		if (data.isGetted()) {
			alertTextView.setText("受取済です");
		} else {
			alertTextView.setText("受取期限:" + data.expire_date + "まで");
		}
		
		/* アイテムの情報を取得するオブジェクト */
		ImageView img = (ImageView)findViewById(R.id.itemImg);
		TextView itemNameTextView = (TextView)findViewById(R.id.itemName);
		
		int cnt = data.present_cnt;
		
		/* ギフトログのオブジェクトの出力 */
		if (data.present_type.equals(1)) {
			itemNameTextView.setText(String.valueOf(cnt) + "Myro");
			img.setImageBitmap(BitmapFactory.decodeResource(context_obj.getResources(), R.drawable.item_thum_myro));
		} else if (data.present_type.equals(2)) {
			itemNameTextView.setText(String.valueOf(cnt) + "Gem");
			img.setImageBitmap(BitmapFactory.decodeResource(context_obj.getResources(), R.drawable.item_thum_gem));
		} else if (data.present_type.equals(3)) {
			Item item = new Item((CommonActivity)context_obj, String.valueOf(data.present_id), context_obj.getAssets(), lang.language);
			itemNameTextView.setText(item.item_name + " ("+String.valueOf(cnt)+"個)");
			img.setImageBitmap(item.getThumImg(context_obj));
		}
	}
	
	/**
	 * The commit runs asynchronously and its result arrives through complete(Object); on a
	 * connection error, this dialog's callback is replaced with an empty one before the alert.
	 */
	private void commitMessage() {
		/* コネクションインターセプターの処理 */
		TweenInterceptor callbacks = new TweenInterceptor() {
			@Override
			public void complete(Object val) {
				completeCommit(val);
			}
			@Override
			public void completeError() {
				MessageDetailDialog.this.callback = new TweenInterceptor() {
					@Override
					public void complete() {
					}
				};
				showAlert("Info", "Connection Error.\nPlease check network configuration.");
			}
		};
		
		/* 処理の実行 */
		CommitMessageTask task_ = new CommitMessageTask((Activity) context_obj, user, String.valueOf(data.id), callbacks);
		task_.execute(new Bitmap[0]);
	}
	
	/**
	 * val is cast to String, so the task must deliver one, and only "1" counts as success;
	 * getted_at is then set so the dialog's data records the claim.
	 */
	private void completeCommit(Object val) {
		if (((String)val).equals("1")) {
			/* アイテム・Gemなどの追加 */
			addPresent();
			data.getted_at = "OK";
			/* ボタン非表示処理 */
			btn_area.removeView(iButton);
			showAlert("Info", lang.getStringFromCode(19));
		} else {
			showAlert("Error", lang.getStringFromCode(902));
		}
	}
	
	/**
	 * Credits the present by type: Myro and Gem amounts go straight to the user, and an item is
	 * granted as a purchase of present_cnt units at price 0; other types add nothing.
	 */
	private void addPresent() {
		if (data.present_type.equals(1)) {
			user.addMyro(context_obj, data.present_cnt);
		} else if (data.present_type.equals(2)) {
			user.addGem(context_obj, data.present_cnt);
		} else if (data.present_type.equals(3)) {
			/* アイテムを価格0で購入扱いにして付与する */
			Item item = new Item((CommonActivity)context_obj, String.valueOf(data.present_id), context_obj.getAssets(), lang.language);
			user.buyItem(context_obj, item, data.present_cnt, 0, false);
		}
	}
	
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
