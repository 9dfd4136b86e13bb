/*
 * Fills other_room_row rows from OtherRoomData. The layout name is set directly, and the thumbnail
 * is loaded off the UI thread by a fresh GetImageInBackground task started on every getView call,
 * including calls for recycled rows.
 */
package org.zalvavo.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.zalvavo.activities.R;
import org.zalvavo.task.GetImageInBackground;
import org.zalvavo.views.data.OtherRoomData;

public class OtherRoomAdapter extends ArrayAdapter<OtherRoomData>{
	private LayoutInflater layoutInflater_;
	
	public OtherRoomAdapter(Context context, int textViewResourceId,
			List<OtherRoomData> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent){

		OtherRoomData item = getItem(position);

		//other_room_row.xml レイアウト設定
		if(null == convertView){
			// 受け取ったビューがnullなら新しくビューを生成
			convertView = layoutInflater_.inflate(R.layout.other_room_row, null);
		}
		
		//レイアウト名
		TextView text = (TextView)convertView.findViewById(R.id.LayoutName);
		text.setText(item.layout_name);
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.itemThumImage);
		
		// 画像URLをタグに載せてバックグラウンドで読み込む
		GetImageInBackground task = new GetImageInBackground();
		// The tag is set before execute because the task is handed only the ImageView.
		imageView.setTag(item.image);
		task.execute(imageView);

		return convertView;
	}
}
