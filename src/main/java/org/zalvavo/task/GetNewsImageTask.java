/*
 * Downloads a banner image for this device with a GET request in the background while a spinner
 * dialog is shown, then hands the Bitmap to the TweenInterceptor callback. doInBackground and the
 * HTTP progress callback rely on onPreExecute having created the dialog. The image and any
 * exception reach onPostExecute through fields, since doInBackground always returns null. Only an
 * exception counts as an error.
 */
package org.zalvavo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.HttpRequest;
import org.zalvavo.lib.LanguageLibrary;

public class GetNewsImageTask extends AsyncTask<Bitmap,Integer, Bitmap>{         
    private Activity uiActivity_;         
    private User user;         
    private ProgressDialog progressDialog_;         
    private TweenInterceptor callback = null;
    private LanguageLibrary lang= null;
    /**
     * Holds the downloaded image; it stays null if the request throws or the server returns no
     * image.
     */
    private Bitmap res = null;
    private boolean error = false;
    private Exception er = null;

    
    public GetNewsImageTask(Activity activity,User user,TweenInterceptor callback){         
               uiActivity_ = activity;         
               this.user = user;
               this.callback = callback;
               lang = new LanguageLibrary(user.lang);
    }
    
    protected void onPreExecute() {         
              progressDialog_ = new ProgressDialog(uiActivity_);         
              progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);         
              progressDialog_.setMessage(lang.getStringFromCode(901));         
              progressDialog_.setIndeterminate(false);         
              progressDialog_.show();         
     }

    protected Bitmap doInBackground(Bitmap... bitMap) {         
    	String user_id=((CommonActivity)uiActivity_).getAndroidId();
       this.onProgressUpdate(0);
        
    	    TweenInterceptor callback_http = new TweenInterceptor() {
       	       	
       	       	@Override
       	       	   public void onUpdate(int now,int max){
       	                 // Each HTTP progress update sets the dialog's max to max and its position
       	                 // to now.
       	                 progressDialog_.setMax(max);
       	                 
       	                GetNewsImageTask.this.onProgressUpdate(now);
       	                
       	                Log.d("task","進捗"+now+"/"+max);
       	            } 
       	     };
       	     
            HttpRequest http=new HttpRequest(callback_http);
            http.setTargetUrl("http://app-server.example/myroom_android/sapl/bnr/");
            http.setParam("device_id", user_id);
            http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
            
	        try {
	        		 	        	
					http.doRequest();	
	   
					res = http.getResultBitmap();
					// A null image is only logged; the task still reports success, so
					// complete(res) may receive null.
					if(res == null){
						Log.d("task","not responce....");
					}
					
	        	} catch (Exception e) {
					error = true;
					er = e;
	        	}

        
    
       return null;                  
    }
    
     
    protected void onProgressUpdate(Integer... progress) {         
              progressDialog_.setProgress(progress[0]);    
     }
    
    protected void onPostExecute(Bitmap result) {         
              progressDialog_.dismiss();    
              // complete() runs before complete(res); with a null callback the result is dropped.
              if(this.callback != null && !error){
              	this.callback.complete();
              	this.callback.complete(res);

              }else if(this.callback != null && error){
            	// The error path passes only the exception, never res.
            	this.callback.completeError();
           		this.callback.completeError(er);
              }
              
    	}

}
