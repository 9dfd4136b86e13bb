package org.zalvavo.views.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.zalvavo.activities.R;
import org.zalvavo.views.data.MessageData;

/**
 * Message list rows: title, received date, expiry date, and a present icon when the message
 * carries presents.
 */
public class MessageRowAdapter extends ArrayAdapter<MessageData>{
	private LayoutInflater layoutInflater_;
	private Resources r;
	public MessageRowAdapter(Context context, int textViewResourceId,
			List<MessageData> objects) {
		super(context, textViewResourceId, objects);
		this.r = context.getResources();
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent){

		MessageData item = getItem(position);

		//message_row.xml レイアウト設定
		if(null == convertView){
			// 受け取ったビューがnullなら新しくビューを生成
			convertView = layoutInflater_.inflate(R.layout.message_row, null);
		}
		
		//タイトル
		TextView titleText = (TextView)convertView.findViewById(R.id.title);
		titleText.setText(item.title);
		//受信日
		TextView postedText = (TextView)convertView.findViewById(R.id.posted);
		// The labels start with a full-width space, which indents them.
		postedText.setText("　受信日:" + item.posted_at);
		//期限
		TextView expiredText = (TextView)convertView.findViewById(R.id.expired);
		expiredText.setText("　期限:" + item.expire_date);
		//贈り物画像
		// The bitmap is decoded from resources each time the row is drawn; a row without a present
		// shows the blank icon, so a reused row does not keep an earlier one.
		ImageView imageView = (ImageView)convertView.findViewById(R.id.present_img);
		if(item.present_cnt > 0){
			imageView.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.message_present));
		}else{
			imageView.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.message_blank));
		}

		return convertView;
	}
}
