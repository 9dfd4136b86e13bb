/*
 * Loads a thumbnail for an ImageView whose tag holds the image URL, checking ImageCache before
 * downloading and caching the result. The bitmap and tag are kept in fields so that
 * publishProgress can hand the view back to onProgressUpdate on the UI thread, which sets the
 * image.
 */
package org.zalvavo.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import org.mellelia.iphoroid.widget.support.ImageCache;
import org.zalvavo.activities.R;
import org.zalvavo.lib.HttpRequest;

public class GetImageInBackground extends  AsyncTask<ImageView,ImageView,Long> 
{	
 	  String tag;	
	  Bitmap bitmap;
    
    
	  
 	  protected void onProgressUpdate(ImageView... params){
 			 
 			 ImageView img = params[0];
 			 	
 			   if(bitmap != null){
 		      // The view is looked up again by the tag read in doInBackground; if that search
 		      // returns null, the bitmap is not applied.
 		      img = (ImageView) img.findViewWithTag(tag);
 				  if(img != null){
 		 
 				      img.setImageBitmap(bitmap);
 		        }
 			   }
 	   }
 	  
 	  @Override
 	  protected Long doInBackground(ImageView... params) {
 	    
 		  tag = (String)params[0].getTag();
 		  
 		  Log.d("task","GetImageInBackground "+tag);
 		  
 		  if(tag == null){
 			  bitmap = BitmapFactory.decodeResource(params[0].getResources(), R.drawable.other_room_thum_default);
 			  
 		  }else{
 			  //キャッシュチェック
 			  bitmap = ImageCache.getImage(tag);
 			  if(bitmap == null){
 				  //なければダウンロード
 	 			  HttpRequest http = new HttpRequest();
 				  http.setTargetUrl(tag);
 				  http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
 	 			  Log.d("task","Getting....");
 	 			  try {
 	 				http.doRequest();
 	 				try {
 	 					bitmap = http.getResultBitmap();
 	 					Log.d("task","Getting....OK");
 	 					ImageCache.setImage(tag, bitmap);
 	 				} catch (Exception e) {
 	 					e.printStackTrace();
 	 					// On a failed download the task ends before publishProgress, so the view
 	 					// keeps its current image.
 	 					return null;
 	 				}
 	 			
 	 			} catch (Exception e) {
 	 				e.printStackTrace();
 	 				return null;
 	 			}
 			  }
 			  
 		  }  
 		  
 		 publishProgress(params[0]);
 	    return null;
 	  }	 
}
