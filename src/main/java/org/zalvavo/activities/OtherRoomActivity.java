/*
 * Lists other players' rooms in a grid: onCreate shows the notice, then GetOtherRoomListTask
 * fetches the list. Success decodes the JSON into OtherRoomData for OtherRoomAdapter, and failure
 * shows message 902. A tap opens RoomActivity for that room.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import net.arnx.jsonic.JSON;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.task.GetOtherRoomListTask;
import org.zalvavo.views.adapter.OtherRoomAdapter;
import org.zalvavo.views.data.OtherRoomData;

//他の人の部屋一覧
public class OtherRoomActivity extends CommonActivity {

	private User user;
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_room_list);
		grid = (GridView) findViewById(R.id.otherRoomGrid);
		user = new User(this, getKeyValueString("lang"));
		// Final so the error callback can read it.
		final LanguageLibrary lang = new LanguageLibrary(user.lang);
		((TextView) findViewById(R.id.item_list_detail)).setText(lang.getStringFromCode(14));

		// The user's material_version goes to the task as a string.
		GetOtherRoomListTask task = new GetOtherRoomListTask(this, user, String.valueOf(user.material_version), new TweenInterceptor() {
			@Override
			public void complete(Object val) {
				viewList(JSON.decode((String) val, OtherRoomData[].class));
			}
			@Override
			public void completeError() {
				new AlertDialog.Builder(OtherRoomActivity.this).setTitle("Error").setMessage(lang.getStringFromCode(902)).setPositiveButton("OK", null).show();
			}
		});
		task.execute(new Bitmap[0]);
	}

	/**
	 * list is final so the click listener reads the same array the adapter shows; position indexes
	 * both.
	 */
	private void viewList(final OtherRoomData[] list) {
		grid.setAdapter(new OtherRoomAdapter(this, R.layout.other_room_row, Arrays.asList(list)));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), RoomActivity.class);
				// RoomActivity gets the mode other_user, the room owner's code and JSON, and the
				// tapped position as ID.
				i.putExtra("MODE", "other_user");
				i.putExtra("USER_CODE", list[position].user_code);
				i.putExtra("USER_JSON", list[position].user_json);
				i.putExtra("ID", position);
				// Started for a result, with request code 0.
				startActivityForResult(i, 0);
			}
		});
	}
}
