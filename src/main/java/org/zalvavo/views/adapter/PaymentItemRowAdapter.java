/*
 * Builds payment_shop_row rows for a list of PayItem, with alternating row shades and a strip of
 * thumbnails for each reward. Icons come from asset files for gem and myro, and from Item
 * thumbnails for item_1 to item_5. The context given to the constructor must be a CommonActivity,
 * since it is cast to one for the language and for Item.
 */
package org.zalvavo.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.PayItem;
import org.zalvavo.common.CommonActivity;

public class PaymentItemRowAdapter extends ArrayAdapter<PayItem>{
	private LayoutInflater layoutInflater_;
	private Context cnx;
	
	public PaymentItemRowAdapter(Context context, int textViewResourceId,
			List<PayItem> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cnx = context;
	}
	public View getView(int position, View convertView, ViewGroup parent){

		PayItem item = getItem(position);

		//payment_shop_row.xml レイアウト設定
		if(null == convertView){
			// 受け取ったビューがnullなら新しくビューを生成
			convertView = layoutInflater_ .inflate(R.layout.payment_shop_row, null);
		}
		LinearLayout rootArea = (LinearLayout)convertView.findViewById(R.id.rootArea);
		// Even positions (0, 2, ...) get gray 85 and odd positions get gray 51, both at alpha 204
		// of 255, which is about 80% opaque.
		if(position%2 == 0){
			rootArea.setBackgroundColor(Color.argb(204, 85, 85, 85));
		}else{
			rootArea.setBackgroundColor(Color.argb(204, 51, 51, 51));
		}
		
		LinearLayout thums_area = (LinearLayout)convertView.findViewById(R.id.thums_area);
		// A recycled row still holds the previous item's icons, so the strip is cleared before
		// icons are added.
		thums_area.removeAllViews();
		
		// The language saved under "lang" decides which Item data is loaded for the thumbnails.
		String lang = ((CommonActivity)cnx).getKeyValueString("lang");
		
		ImageView image;
		// Icons are added in a fixed order: gem, myro, then item_1 to item_5. gem and myro must be
		// non-null; only counts above zero add an icon, and a null item slot adds nothing.
		if(item.gem.intValue() > 0 ){
			image = this.getGemImage();
			thums_area.addView(image);
		}
		if(item.myro.intValue() > 0 ){
			image = this.getMyroImage();
			thums_area.addView(image);
		}
		if(item.item_1 != null){
			image = getItemImage(item.item_1,lang);
			thums_area.addView(image);
		}
		if(item.item_2 != null){
			image = getItemImage(item.item_2,lang);
			thums_area.addView(image);
		}
		if(item.item_3 != null){
			image = getItemImage(item.item_3,lang);
			thums_area.addView(image);
		}
		if(item.item_4 != null){
			image = getItemImage(item.item_4,lang);
			thums_area.addView(image);
		}
		if(item.item_5 != null){
			image = getItemImage(item.item_5,lang);
			thums_area.addView(image);
		}	

		TextView text = (TextView)convertView.findViewById(R.id.itemName);
		text.setText(item.title);

		TextView text1 = (TextView)convertView.findViewById(R.id.label_detail);
		text1.setText(item.detail);
		
		return convertView;
	}
	
	/**
	 * Builds an Item from its id, the assets and the language, and wraps its thumbnail in a new
	 * ImageView. No view is reused, so each getView call creates new image objects.
	 */
	private ImageView getItemImage(String item_id,String lang){
		Item i = new Item((CommonActivity)cnx,item_id,cnx.getAssets(),lang);
		
		ImageView image = new ImageView(cnx);
		image.setImageBitmap(i.getThumImg(cnx));
		return image;
	}
	
	/**
	 * Gemアイコン発行
	 * @return
	 */
	private ImageView getGemImage(){
		String img_path = "material/gem.png";
		return this.getAssetImageView(img_path);
	}
	
	/**
	 * マイロアイコン発行
	 * @return
	 */
	private ImageView getMyroImage(){
		String img_path = "material/myro.png";
		return this.getAssetImageView(img_path);
	}
	
	/**
	 * アセットから読み込んでイメージを返す
	 * @param img_path
	 * @return
	 */
	private ImageView getAssetImageView(String img_path){
		Bitmap imageData = null;
		try {
			InputStream is = cnx.getResources().getAssets().open(img_path);
			imageData = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException ignore) {
		}
		ImageView image = new ImageView(cnx);
		image.setImageBitmap(imageData);
		return image;
		
	}
}
