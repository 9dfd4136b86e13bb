/*
 * Posts a comment for a target code to the server on a background thread, showing a spinner dialog
 * while it runs and then reporting to the caller's TweenInterceptor. The constructor stores the
 * inputs and onPreExecute builds the dialog. doInBackground sends device_id, target_code and
 * comment as a POST and leaves the reply in res or the exception in er. onPostExecute then
 * dismisses the dialog and uses the error flag to choose between the success and error callbacks.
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

public class PostNiceTask extends AsyncTask<Bitmap,Integer,Bitmap> {
	private String target_code=null;
	private String comment=null;
	private ProgressDialog progressDialog_;
	private Activity uiActivity_;
	private TweenInterceptor callback=null;
	private LanguageLibrary lang=null;
	/**
	 * Reset to "0" at the start of doInBackground and replaced by the reply text only when the
	 * request succeeds, so it is never null when onPostExecute compares it.
	 */
	private String res="";
	private boolean error=false;
	private Exception er=null;
	private User user=null;

	public PostNiceTask(Activity activity ,User user,String target_code,String comment,TweenInterceptor callback) {
		uiActivity_ = activity;
		this.user=user;
		this.target_code=target_code;
		this.callback=callback;
		// user.lang is read here, so a null user fails at construction.
		lang=new LanguageLibrary(user.lang);
		this.comment=comment;
		
	}

	@Override
	protected void onPreExecute() {
		progressDialog_=new ProgressDialog(uiActivity_);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_.setMessage(lang.getStringFromCode(104));
		progressDialog_.setIndeterminate(false);
		progressDialog_.show();

	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		String user_id=((CommonActivity)uiActivity_).getAndroidId();
		res = "0";
		//最初にお知らせする
		this.onProgressUpdate(0);
		//実際の通信処理
		TweenInterceptor callback_http = new TweenInterceptor() {
		 public void onUpdate( int now, int max ){
			// Each progress report from HttpRequest sets the dialog maximum before the position,
			// so the bar follows whatever total the request reports.
			progressDialog_.setMax(max);
			
			onProgressUpdate( now);
			Log.d("task","進捗"+now+"/"+max);
        }
		};
		HttpRequest http=new HttpRequest(callback_http);
		http.setTargetUrl("http://api.example/myroom_android/sapl/nice/");
		http.setParam("device_id",user_id);
		http.setParam("target_code",target_code);
		http.setParam("comment",comment);
		http.setRequestType(HttpRequest.REQUEST_TYPE_POST);
		try{
			http.doRequest();
			res=http.getResultString();
		}catch(Exception e){
			error=true;
			er=e;
		}
		// The result is always null; the outcome reaches onPostExecute only through the fields
		// res, error and er.
		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog_.setProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		progressDialog_.dismiss();
		// On success the callback is notified twice, first with no argument and then with the
		// reply text.
		if( callback != null && !error ){
			callback.complete();
			callback.complete(res);
		}else if( callback != null && error ){
			//ユーザー情報がなかったなど
			if(res.equals("2")){
				callback.completeError();
				callback.completeError(res);
			}else{
				//通信環境がわるいなど
				callback.completeError();
				callback.completeError(er);
			}

		}
	}
}
