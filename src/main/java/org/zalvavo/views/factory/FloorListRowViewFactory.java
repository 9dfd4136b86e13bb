/*
 * Builds one list row for a Floor item from the same wall_list_row layout that ceilings use. It
 * sets the name, one price label and the thumbnail, and gives the put button its text without a
 * listener. The context is cast to Activity for inflation and to CommonActivity for loading the
 * thumbnail bytes.
 */
package org.zalvavo.views.factory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.zalvavo.activities.R;
import org.zalvavo.app.myroom.Floor;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.CommonViewFactory;
import org.zalvavo.lib.LanguageLibrary;

public class FloorListRowViewFactory extends CommonViewFactory {
	public FloorListRowViewFactory () {
		
	}

   public View getView(Context _context,Floor item,LanguageLibrary lang) {
	   Log.d("test","FloorListRowViewFactory "+item.item_id);
    	
    	LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
    	View v = inflater.inflate(R.layout.wall_list_row, null);

        TextView item_name = (TextView)v.findViewById(R.id.itemName);
        item_name.setText(" "+item.item_name);

        TextView label_myro = (TextView)v.findViewById(R.id.label_myro);
        TextView label_gem  = (TextView)v.findViewById(R.id.label_gem);

        // Gem takes priority over myro. For example, gem 2 with myro 500 shows only " 2" in the
        // gem label.
        if(item.gem>0){
        	label_gem.setText(" "+String.valueOf(item.gem));
        }else if(item.myro>0){
        	label_myro.setText(" "+String.valueOf(item.myro));
        }

        ImageView image = (ImageView)v.findViewById(R.id.itemThumImage);
        
		InputStream is = null;
		try {
			// Falls back to the asset at thumb_list only when loadByteData yields null. A failed
			// asset open leaves the default image, and the finally block closes the stream if one
			// was opened.
			byte[] bmpbyte = ((CommonActivity)_context).loadByteData(item.thumb_list);
			Bitmap bm;
			if (bmpbyte == null) {
				is = _context.getResources().getAssets().open(item.thumb_list);
				bm = BitmapFactory.decodeStream(is);
			}else{
				bm = BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
			}
			image.setImageBitmap(bm);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}	
		// The caller must attach the click handling to this button.
		Button putBtn = (Button)v.findViewById(R.id.btn_put);
		putBtn.setText(lang.getString("選択"));
        
    	return v;
    	

    }
}
