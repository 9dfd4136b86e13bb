/*
 * Shows the message list: onCreate sets the layout and the notice text, then starts
 * GetMessageListTask. On success the returned JSON string is decoded into MessageData and shown
 * through MessageRowAdapter. On failure an alert shows message 902. Tapping a row opens
 * MessageDetailDialog for that message.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.arnx.jsonic.JSON;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.GetMessageListTask;
import org.zalvavo.views.adapter.MessageRowAdapter;
import org.zalvavo.views.data.MessageData;
import org.zalvavo.views.factory.MessageDetailDialog;

//メッセージ一覧
public class MessageActivity extends CommonActivity {

	private User user;
	private ListView list_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		// findViewById works only after setContentView has set the layout above.
		list_view = (ListView) findViewById(R.id.itemListView);
		user = new User(this, getKeyValueString("lang"));
		// Final so the task callbacks can read it.
		final LanguageLibrary lang = new LanguageLibrary(user.lang);
		((TextView) findViewById(R.id.item_list_detail)).setText(lang.getStringFromCode(18));

		GetMessageListTask task = new GetMessageListTask(this, user, new TweenInterceptor() {
			@Override
			public void complete(Object val) {
				// The result is cast to String and decoded as a JSON array of MessageData.
				viewList(JSON.decode((String) val, MessageData[].class));
			}
			@Override
			public void completeError() {
				new AlertDialog.Builder(MessageActivity.this).setTitle("Error").setMessage(lang.getStringFromCode(902)).setPositiveButton("OK", null).show();
			}
		});
		task.execute(new Bitmap[0]);
	}

	private void viewList(MessageData[] list) {
		list_view.setAdapter(new MessageRowAdapter(this, R.layout.message_row, Arrays.asList(list)));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row items come from the adapter, so position maps straight to the decoded array.
				MessageData data = (MessageData) parent.getItemAtPosition(position);
				// A fresh LanguageLibrary is built from user.lang on every tap.
				new MessageDetailDialog(MessageActivity.this, user, data, new LanguageLibrary(user.lang)).show();
			}
		});
	}
}
