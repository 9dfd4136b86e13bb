/*
 * Builds one row view for the wallpaper list. It inflates the row layout, shows the wallpaper's
 * name, one price label and its thumbnail, and sets the select button label. The thumbnail is
 * decoded from cached bytes when the activity has them, otherwise from the asset at the same path.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Wall;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.CommonViewFactory;
import org.zalvavo.lib.LanguageLibrary;

/**
 * 壁紙リストの各要素を作成するFactory
 */
public class WallListRowViewFactory extends CommonViewFactory {
	/**
	 * The context must be both an Activity and a CommonActivity; each call also writes the item id
	 * to the debug log.
	 */
	public View getView(Context _context, Wall item, LanguageLibrary lang) {
		Log.d("test", "WallListRowViewFactory "+item.item_id);
		/* レイアウトの指定 */
		View v = ((Activity) _context).getLayoutInflater().inflate(R.layout.wall_list_row, null);

		/* アイテムの名前を表示 */
		TextView item_name = (TextView)v.findViewById(R.id.itemName);
		item_name.setText(" " + item.item_name);

		TextView label_myro = (TextView)v.findViewById(R.id.label_myro);
		TextView label_gem  = (TextView)v.findViewById(R.id.label_gem );
		// Only one price is shown, and gem takes precedence: gem 5 with myro 100 sets only the gem
		// label, and when both are zero both labels stay as laid out.
		if (item.gem > 0) {
			label_gem.setText(" " + String.valueOf(item.gem));
		} else if(item.myro > 0) {
			label_myro.setText(" " + String.valueOf(item.myro));
		}

		/* アイテムのサムネイルを表示 */
		ImageView image = (ImageView)v.findViewById(R.id.itemThumImage);
		InputStream is = null;
	    try {
	    	/* キャッシュがある場合はキャッシュを出力 */
	    	byte bmpbyte[] = ((CommonActivity)_context).loadByteData(item.thumb_list);
	    	Bitmap bm;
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

	    /* 選択ボタンの表示 */
		Button putBtn = (Button)v.findViewById(R.id.btn_put);
		putBtn.setText(lang.getString("選択"));

		return v;
	}
}
