/*
 * Binds item_shop_sale_row rows for selling items. Each row shows the sale price in myro and hides
 * the gem price and icon. When saleFlg is set, it also shows a translated count label and the
 * owned count taken from owned_item_counts.
 */
package org.zalvavo.views.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.data.ItemShopData;

public class ShopItemSaleRowAdapter extends ArrayAdapter<ItemShopData>{
	private LayoutInflater layoutInflater_;

	/**
	 * The short constructor leaves this false and lang null, so rows skip the owned-count block.
	 */
	public boolean saleFlg = false;
	public HashMap<String,Integer> owned_item_counts = new HashMap<String,Integer>();
	public LanguageLibrary lang;
	
	public ShopItemSaleRowAdapter(Context context, int textViewResourceId,
			List<ItemShopData> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ShopItemSaleRowAdapter(Context context, int textViewResourceId,
			List<ItemShopData> objects,boolean saleFlg,HashMap<String,Integer> owned_item_counts,LanguageLibrary lang) {
		super(context, textViewResourceId, objects);

		this.saleFlg = saleFlg;
		// The map passed in is stored as given, so entries the caller adds later are seen on the
		// next getView.
		this.owned_item_counts = owned_item_counts;
		this.lang = lang;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent){

		ItemShopData item = getItem(position);

		//item_shop_sale_row.xml レイアウト設定
		if(null == convertView){
			// 受け取ったビューがnullなら新しくビューを生成
			convertView = layoutInflater_.inflate(R.layout.item_shop_sale_row,null);
		}
		ImageView imageView = (ImageView)convertView.findViewById(R.id.itemThumImage);
		imageView.setImageBitmap(item.imageData);

		TextView text = (TextView)convertView.findViewById(R.id.itemName);
		text.setText(item.textTitle);

		TextView myroText = (TextView)convertView.findViewById(R.id.label_myro);
		// Shows sale_myro as given, even when it is zero; there is no "-" fallback.
		myroText.setText(String.valueOf(item.sale_myro));

		TextView gemText = (TextView)convertView.findViewById(R.id.label_gem);
		// Both gem views are set invisible on every call, not just for new rows, so they stay
		// hidden in reused rows and still keep their space in the layout.
		gemText.setVisibility(TextView.INVISIBLE);
		
		ImageView gemImageView = (ImageView)convertView.findViewById(R.id.img_gem);
		gemImageView.setVisibility(ImageView.INVISIBLE);

		// This block needs lang to be non-null and item.obj to be an Item whose item_id is a key
		// in owned_item_counts. A missing key makes get return null, and toString then throws.
		if(saleFlg == true){
			TextView countText = (TextView)convertView.findViewById(R.id.label_count);
			// Message code 145 from the language library is used as the label for the count.
			countText.setText(lang.getStringFromCode(Integer.valueOf(145)));
			
			TextView countNumText = (TextView)convertView.findViewById(R.id.label_count_num);
			
			String num = owned_item_counts.get(((Item)item.obj).item_id).toString();
			Log.d("sale",num);
			countNumText.setText(num);
			
		}
		
		return convertView;
	}
}
