/*
 * Sends a commit request for target_code to the server in the background while a spinner dialog is
 * shown, then reports the outcome to the TweenInterceptor callback. doInBackground and the HTTP
 * progress callback rely on onPreExecute having created the dialog. doInBackground always returns
 * null, so the reply, the error flag and any exception are kept in fields for onPostExecute to
 * read. A reply of exactly "2" counts as a server-side error, and any exception during the request
 * counts as a failure.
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

public class CommitMessageTask extends AsyncTask<Bitmap,Integer, Bitmap>{         
    private Activity uiActivity_;         
    private User user;         
    private ProgressDialog progressDialog_;         
    private String target_code = null;
    private TweenInterceptor callback = null;
    private LanguageLibrary lang= null;
    private String res = "";
    private boolean error = false;
    private Exception er = null;

    
    public CommitMessageTask(Activity activity,User user,String target_code,TweenInterceptor callback){         
               uiActivity_ = activity;         
               this.user = user;
               this.target_code = target_code;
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
        // Reset before the request so that, if doRequest or getResultString throws, res is "0" and
        // onPostExecute takes the exception branch rather than the "2" branch.
        res = "0";
        this.onProgressUpdate(0);
        
    	    // HttpRequest reports progress through this callback; each update sets the dialog
    	    // maximum to max and its position to now.
    	    TweenInterceptor callback_http = new TweenInterceptor() {
       	       	
       	       	@Override
       	       	   public void onUpdate(int now,int max){
       	                 progressDialog_.setMax(max);
       	                 
       	                CommitMessageTask.this.onProgressUpdate(now);
       	                
       	                Log.d("task","進捗"+now+"/"+max);
       	            } 
       	     };
       	     
            HttpRequest http=new HttpRequest(callback_http);
            http.setTargetUrl("http://app-server.example/myroom_android/sapl/commitmes/");
            http.setParam("device_id", user_id);
            http.setParam("target_code", target_code);
            http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
            
	        try {
	        		 	        	
					http.doRequest();	
	   
					res = http.getResultString();
					error = res.equals("2");
					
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
              // Both complete overloads are called, first without and then with the reply string;
              // with a null callback nothing is reported.
              if(this.callback != null && !error){
            	     		
              	this.callback.complete();
              	this.callback.complete(res);

              }else if(this.callback != null && error){
            	   // Separates a server reply of "2", passed on as the string, from a thrown
            	   // exception, passed on as er.
            	   if(res.equals("2")){
               	this.callback.completeError();
           		this.callback.completeError(res);
            	}else{
               	this.callback.completeError();
           		this.callback.completeError(er);
            	}

              }
    	}

}
