/*
 * Fetches the other-room list from the server in the background while a spinner dialog is shown,
 * then passes the reply string to the TweenInterceptor callback. The GET request carries the
 * device id, the now_ver given to the constructor and the user's versionCode, plus a minute
 * timestamp in the URL. doInBackground and the HTTP progress callback rely on onPreExecute having
 * created the dialog. The reply and any exception reach onPostExecute through fields because
 * doInBackground returns null; only an exception counts as an error.
 */
package org.zalvavo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.HttpRequest;
import org.zalvavo.lib.LanguageLibrary;

public class GetOtherRoomListTask extends AsyncTask<Bitmap,Integer, Bitmap>{         
    private Activity uiActivity_;         
    private User user;         
    private ProgressDialog progressDialog_;         
    private TweenInterceptor callback = null;
    private LanguageLibrary lang= null;
    private String res = "";
    private boolean error = false;
    private Exception er = null;
    /**
     * Sent as the mat_ver parameter.
     */
    private String now_ver;

    
    public GetOtherRoomListTask(Activity activity,User user,String now_ver,TweenInterceptor callback){         
               uiActivity_ = activity;         
               this.user = user;
               this.now_ver = now_ver;
               this.callback = callback;
               lang = new LanguageLibrary(user.lang);
    }
    
    protected void onPreExecute() {         
              progressDialog_ = new ProgressDialog(uiActivity_);         
              progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);         
              progressDialog_.setMessage(lang.getStringFromCode(103));         
              progressDialog_.setIndeterminate(false);         
              progressDialog_.show();         
     }

    protected Bitmap doInBackground(Bitmap... bitMap) {         
    	String user_id=((CommonActivity)uiActivity_).getAndroidId();
       this.onProgressUpdate(0);
        
    	    TweenInterceptor callback_http = new TweenInterceptor() {
       	       	
       	       	@Override
       	       	   public void onUpdate(int now,int max){
       	                 // Each update sets the dialog's max before its position.
       	                 progressDialog_.setMax(max);
       	                 
       	                GetOtherRoomListTask.this.onProgressUpdate(now);
       	            } 
       	     };
       	     
    	    Date date = new Date();
    	    // The pattern gives twelve digits down to the minute, so the v value in the URL
    	    // changes from one minute to the next.
    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
    	    String query = sdf.format(date);

    		HttpRequest http=new HttpRequest(callback_http);
    		http.setTargetUrl("http://app-server.example/myroom_android/sapl/otherRoom/?v="+query);
          http.setParam("device_id", user_id);
          http.setParam("mat_ver", now_ver);
          http.setParam("app_ver", user.versionCode);
          http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
            
	        try {
	   	        	
					http.doRequest();	

		            res = http.getResultString();
					
	    			
	        	} catch (Exception e) {
					// error is set only here, so any reply string, even an empty one, is treated
					// as success.
					error = true;
					er = e;
	        	}

        
    
       return null;                  
    }
    
     /**
      * Text after the last dot: "img.png" gives "png", a name without a dot comes back whole, and
      * null gives null.
      */
     public static String getExt(String fileName) {
		 String ext;
		 if (fileName == null) {
		 ext = null;
		 } else {
		 //「.」が最後に現れる位置を検索
		 int point = fileName.lastIndexOf(".");
		 if (point != -1) {
		 //「.」より右の文字列を取得
		 ext = fileName.substring(point + 1);
		 } else {
		 ext = fileName;
		 }
		 }
		 return ext;
		}

    protected void onProgressUpdate(Integer... progress) {         
              progressDialog_.setProgress(progress[0]);    
     }
    
    protected void onPostExecute(Bitmap result) {         
              progressDialog_.dismiss();    
              // complete() is called before complete(res); a null callback gets nothing.
              if(this.callback != null && !error){
              	this.callback.complete();
              	this.callback.complete(res);

              }else if(this.callback != null && error){
            	this.callback.completeError();
           		this.callback.completeError(er);
              }
              
    	}

}
