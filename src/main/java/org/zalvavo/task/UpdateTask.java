/*
 * Asks the server whether the material library needs updating and, unless only the check is
 * wanted, downloads the update and records its version. doInBackground sends a GET with device_id,
 * material_ver and app_ver. A reply of "1" triggers a second GET whose body HttpRequest keeps in a
 * cache file, and "2" is treated as an error. In full mode the version parsed from the request's
 * file name is then saved to material/update.log and the user is marked updated. onPostExecute
 * reports the cache file name, the reply text or the failure.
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

/**
 * ライブラリアプデ
 *
 */
public class UpdateTask extends AsyncTask<Bitmap,Integer,Bitmap> {
	private ProgressDialog progressDialog_;
	private Activity uiActivity_;
	private TweenInterceptor callback=null;
	private LanguageLibrary lang=null;
	private String now_ver;
	/**
	 * When true only the check runs, and its reply is passed to complete(res) with no download or
	 * version saving.
	 */
	private boolean update_only=false;
	private String res="";
	private boolean error=false;
	private Exception er=null;
	private User user=null;
	/**
	 * Set only after a successful download; onPostExecute prefers it over res.
	 */
	private String file=null;

	public UpdateTask(Activity activity ,User user,String now_ver,TweenInterceptor callback,boolean update_only) {
		uiActivity_ = activity;
		this.user=user;
		this.now_ver=now_ver;
		this.callback=callback;
		lang=new LanguageLibrary(user.lang);
		this.update_only=update_only;
	}

	@Override
	protected void onPreExecute() {
		progressDialog_=new ProgressDialog(uiActivity_);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog_.setMessage(lang.getStringFromCode(100));
		progressDialog_.setIndeterminate(false);
		progressDialog_.setCancelable(false);
		progressDialog_.show();

	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		String user_id=((CommonActivity)uiActivity_).getAndroidId();

		//最初にお知らせする
		this.onProgressUpdate(0);
		//実際の通信処理
		TweenInterceptor callback_http = new TweenInterceptor() {
		 public void onUpdate( int now, int max ){
			progressDialog_.setMax(max);
			
			onProgressUpdate( now);
			Log.d("task","進捗"+now+"/"+max);
        }
		};
		HttpRequest http=new HttpRequest(callback_http);
		http.setTargetUrl("http://api.example/myroom_android/sapl/updateCheck/");
		http.setParam("device_id",user_id);
		http.setParam("material_ver",now_ver);
		http.setParam("app_ver",user.versionCode);
		http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
		try{
			http.doRequest();
			res=http.getResultString();
		}catch(Exception e){
			error=true;
			er=e;
			// Returning early skips the download and version saving; res stays "", so
			// onPostExecute reports er.
			return null;
		}
		if(!update_only){
			//アップデートが必要なとき
			if(res.equals("1")){
				//最初にお知らせする
				this.onProgressUpdate(0);
				//実際の通信処理
				callback_http = new TweenInterceptor() {
				 public void onUpdate( int now, int max ){
					progressDialog_.setMax(max);
					onProgressUpdate( now);
					Log.d("task","進捗"+now+"/"+max);
		        }
				};
				
				//バイナリで書き込み取得すようにパラメータ設定
				http=new HttpRequest(callback_http,uiActivity_);
				http.setTargetUrl("http://api.example/myroom_android/sapl/updateExec/");
				http.setParam("device_id",user_id);
				http.setParam("material_ver",now_ver);
				http.setParam("app_ver",user.versionCode);
				http.setRequestType(HttpRequest.REQUEST_TYPE_GET);
				try{
					http.doRequest();
					file=http.getResultCacheFileName();
				}catch(Exception e){
					error=true;
					er=e;
					return null;
				}
			}else if(res.equals("2")){
				//ユーザー情報がなかったときはエラーとして扱う
				error=true;
				return null;
			}
			//ファイル名からバージョンを取得
			
			String file_name=http.getFilename();
			String newVersion="0";
			String[] token;
			//アンダーバーで分割
			token=file_name.split("_");
			Log.d("task","アップデートファイル名"+file_name);
			
			//バージョンを抜き出す
            int i=0;
            // "lib_mat_v_12.zip" splits into [lib, mat, v, 12.zip], and index 3 gives "12"; fewer
            // than four tokens leaves newVersion at "0".
            for(String t: token) {
            	//4番目のトークンがバージョン
            	if(i==3){
            		newVersion=t.replaceAll(".zip","");
            		break;
            	}
            	i++;
            }

			
			Log.d("task","新しいバージョン"+newVersion);
			
			//バージョン設定
			((CommonActivity)uiActivity_).saveStringData("material/update.log", newVersion);
			//アップデートをしなくてもいいようにUI取得の処理を書き換え
			user.setUpdated((CommonActivity)uiActivity_,true);
			
		}
		return null;
	}

	/**
	 * Returns the text after the last dot, so "pack.zip" gives "zip"; a name without a dot comes
	 * back whole, and null gives null.
	 */
	public static String getExt(String fileName) {
        String ext = fileName;
        if (fileName == null) {
            ext = null;
        } else {
            int point = fileName.lastIndexOf(".");
            if (point != -1) {
                ext = fileName.substring(point + 1);
            }
        }
        return ext;
    }
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog_.setProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		progressDialog_.dismiss();
		if( callback != null && !error ){
			// After a download the callback gets the cache file name; otherwise it gets the check
			// reply.
			if(file!=null){
				callback.complete(file);
			}else{
				callback.complete(res);
			}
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
