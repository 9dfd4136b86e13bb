/*
 * Holds what one shop entry shows (thumbnail, title, myro and gem prices, sale value) and the
 * source object in obj. It is filled by one of four setters, for a Room, Item, Bg or Gacha. Each
 * setter loads the thumbnail the same way: it first uses the bytes that the activity's
 * loadByteData returns for thumb_list, and if those are null it opens the same path from the app
 * assets. Only setItem computes sale_myro, so entries filled by the other setters keep the default
 * of 0.
 */
package org.zalvavo.views.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.zalvavo.app.myroom.Bg;
import org.zalvavo.app.myroom.Gacha;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.Room;
import org.zalvavo.common.CommonActivity;

public class ItemShopData {
	public Bitmap imageData = null;
	public String textTitle = null;
	public int myro;
	public int gem;
	public Object obj = null;
	/**
	 * Set only by setSaleVal, as 30% of the price, rounded up.
	 */
	public int   sale_myro;
	
	public void setRoom(Context _context,Room item){
		try {
			// The context must be a CommonActivity, or the cast throws ClassCastException. An
			// IOException from the asset fallback is swallowed, so imageData keeps its earlier
			// value, which is null on a fresh object.
			byte[] bmpbyte = ((CommonActivity)_context).loadByteData(item.thumb_list);
			if(bmpbyte !=null){
				imageData = BitmapFactory.decodeByteArray(bmpbyte,0,bmpbyte.length);
			}else{
				InputStream is = _context.getResources().getAssets().open(item.thumb_list);
				imageData = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e1) {
		}
		
		textTitle = item.room_name;
		myro = item.myro;
		gem = item.gem;
		obj = item;
		
	}
	
	
	public void setItem(Context _context,Item item){
		try {
			byte[] bmpbyte = ((CommonActivity)_context).loadByteData(item.thumb_list);
			if(bmpbyte !=null){
				imageData = BitmapFactory.decodeByteArray(bmpbyte,0,bmpbyte.length);
			}else{
				InputStream is = _context.getResources().getAssets().open(item.thumb_list);
				imageData = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e1) {
		}
		
		textTitle = item.item_name;
		myro = item.myro;
		gem = item.gem;
		obj = item;
		
		// Must run after myro and gem are copied, because setSaleVal reads those fields.
		setSaleVal();
	}
	
	public void setBg(Context _context,Bg item){
		try {
			byte[] bmpbyte = ((CommonActivity)_context).loadByteData(item.thumb_list);
			if(bmpbyte !=null){
				imageData = BitmapFactory.decodeByteArray(bmpbyte,0,bmpbyte.length);
			}else{
				InputStream is = _context.getResources().getAssets().open(item.thumb_list);
				imageData = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e1) {
		}
		
		textTitle = item.bg_name;
		myro = item.myro;
		gem = item.gem;
		obj = item;
	}
	
	public void setGacha(Context _context,Gacha item){
		try {
			byte[] bmpbyte = ((CommonActivity)_context).loadByteData(item.thumb_list);
			if(bmpbyte !=null){
				imageData = BitmapFactory.decodeByteArray(bmpbyte,0,bmpbyte.length);
			}else{
				InputStream is = _context.getResources().getAssets().open(item.thumb_list);
				imageData = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e1) {
		}
		
		textTitle = item.title;
		// Gacha entries have no myro price; their cost is shown as gems.
		myro = 0;
		gem = item.cost;
		obj = item;
	}	
	/**
	 * A gem price takes precedence and is converted at 10000 myro per gem before the 30% cut. For
	 * example, gem 3 gives 30000 and then ceil(9000.0) = 9000. With gem 0 and myro 101, the result
	 * is ceil(30.3) = 31.
	 */
	private void setSaleVal(){
		if(gem>0){
			sale_myro = gem*10000;
		}else{
			sale_myro = myro;
		}
		Log.d("sale","sale myro: "+Math.ceil(sale_myro*0.3));
		sale_myro = (int) Math.ceil(sale_myro*0.3);
	}
}
