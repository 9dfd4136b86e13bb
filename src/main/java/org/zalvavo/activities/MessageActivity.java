package org.zalvavo.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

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
		list_view = (ListView) findViewById(R.id.itemListView);
		user = new User(this, getKeyValueString("lang"));

		GetMessageListTask task = new GetMessageListTask(this, user, new TweenInterceptor() {
			@Override
			public void complete(Object val) {
				viewList(JSON.decode((String) val, MessageData[].class));
			}
		});
		task.execute(new Bitmap[0]);
	}

	private void viewList(MessageData[] list) {
		list_view.setAdapter(new MessageRowAdapter(this, R.layout.message_row, Arrays.asList(list)));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageData data = (MessageData) parent.getItemAtPosition(position);
				new MessageDetailDialog(MessageActivity.this, user, data, new LanguageLibrary(user.lang)).show();
			}
		});
	}
}
