/*
 * Binds item_shop_row rows for a list of ItemShopData: a thumbnail bitmap that is already loaded,
 * the title, and the myro and gem prices. A price of zero or less shows "-" instead of a number.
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
import org.zalvavo.views.data.ItemShopData;

public class ShopItemRowAdapter extends ArrayAdapter<ItemShopData>{
	private LayoutInflater layoutInflater_;

	public ShopItemRowAdapter(Context context, int textViewResourceId,
			List<ItemShopData> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent){

		ItemShopData item = getItem(position);

		//item_shop_row.xml レイアウト設定
		if(null == convertView){
			// 受け取ったビューがnullなら新しくビューを生成
			convertView = layoutInflater_ .inflate(R.layout.item_shop_row, null);
		}
		ImageView imageView = (ImageView)convertView.findViewById(R.id.itemThumImage);
		imageView.setImageBitmap(item.imageData);

		TextView text = (TextView)convertView.findViewById(R.id.itemName);
		text.setText(item.textTitle);

		TextView myroText = (TextView)convertView.findViewById(R.id.label_myro);
		// For example, myro 120 shows "120", while myro 0 shows "-".
		if(item.myro > 0 ){
			myroText.setText(String.valueOf(item.myro));
		}else{
			myroText.setText("-");
		}

		TextView gemText = (TextView)convertView.findViewById(R.id.label_gem);
		if(item.gem > 0 ){
			gemText.setText(String.valueOf(item.gem));
		}else{
			gemText.setText("-");
		}
		return convertView;
	}
}
