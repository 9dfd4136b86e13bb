/*
 * Builds one row view for an item list. It inflates the row layout and fills in the item name, the
 * owned and placed counts, and a thumbnail. The put button is enabled only while the owned count
 * exceeds the placed count. The thumbnail comes from the activity's cached bytes when present,
 * otherwise from the asset at the same path.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.CommonViewFactory;
import org.zalvavo.lib.LanguageLibrary;

/**
 * アイテムリストの各要素を作成するFactory
 */
public class ItemListRowViewFactory extends CommonViewFactory {
	/**
	 * The context must be both an Activity and a CommonActivity, since it is cast to each for
	 * inflating and for the cache lookup.
	 */
	public View getView(Context _context, Item item, int have, int put, LanguageLibrary lang) {
		/* レイアウトの指定 */
		View v = ((Activity) _context).getLayoutInflater().inflate(R.layout.item_list_row, null);

		/* アイテムの名前を表示 */
		TextView item_name = (TextView)v.findViewById(R.id.itemName);
		item_name.setText(" " + item.item_name);
		TextView item_num = (TextView)v.findViewById(R.id.label_item_num);
		item_num.setText(" "
				+ lang.getString("所持数") + ":" + have
				+ " "
				+ lang.getString("配置済") + ":" + put);
		/* アイテムのサムネイルを表示 */
		ImageView image = (ImageView)v.findViewById(R.id.itemThumImage);
		InputStream is = null;
	    try {
	    	/* キャッシュがある場合はキャッシュを出力 */
	    	byte bmpbyte[] = ((CommonActivity)_context).loadByteData(item.thumb_list);
	    	Bitmap bm;
	    	// A null cache result falls back to the bundled asset; an IOException from open leaves
	    	// the image view as laid out.
	    	if (bmpbyte == null) {
				is = _context.getResources().getAssets().open(item.thumb_list);
		        bm = BitmapFactory.decodeStream(is);
	    	} else {
	    		bm = BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
	    	}
	        image.setImageBitmap(bm);
	    } catch (IOException e) {
	    } finally {
	        if (is!=null) {
		        try {
	            	is.close();
	        	} catch (IOException e) {
	        	}
	        }
	    }

	    /* 配置ボタンの表示 */
		Button putBtn = (Button)v.findViewById(R.id.btn_put);
		putBtn.setText(lang.getString("置く"));
		// For example, have 3 and put 3 disables the button, while have 3 and put 2 enables it.
		if (have <= put) {
			putBtn.setEnabled(false);
		} else {
			putBtn.setEnabled(true);
		}

		return v;
	}
}
