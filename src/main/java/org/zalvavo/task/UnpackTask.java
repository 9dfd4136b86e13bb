/*
 * Extracts a zip file from the app's private file storage into files under a material/ prefix on a
 * background thread, with a horizontal, non-cancelable dialog counting extracted files.
 * doInBackground passes the zip name and a progress interceptor to unpackZip, which reads the
 * archive twice. Any exception there sets error and er. onPostExecute then dismisses the dialog
 * and calls the caller's callback. The archive file is deleted once extraction ends, whether or
 * not it succeeded.
 */
package org.zalvavo.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;

/**
 * ライブラリアプデ
 *
 */
public class UnpackTask extends AsyncTask<Bitmap,Integer,Bitmap> {
	private ProgressDialog progressDialog_;
	private Activity uiActivity_;
	private TweenInterceptor callback=null;
	private LanguageLibrary lang=null;
	/**
	 * Never assigned in this class, so success reports complete("").
	 */
	private String res="";
	private boolean error=false;
	private Exception er=null;
	private User user=null;
	/**
	 * Name of a file in the activity's private storage; it is opened with openFileInput and
	 * deleted after extraction.
	 */
	private String zip=null;


	public UnpackTask(Activity activity ,User user,String zip,TweenInterceptor callback) {
		Log.d("unpack","start...");
		uiActivity_ = activity;
		this.user=user;
		this.callback=callback;
		lang=new LanguageLibrary(user.lang);
		this.zip=zip;
	}

	@Override
	protected void onPreExecute() {
		progressDialog_=new ProgressDialog(uiActivity_);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog_.setMessage(lang.getStringFromCode(904));
		progressDialog_.setIndeterminate(false);
		// The back button cannot close the dialog; only onPostExecute dismisses it.
		progressDialog_.setCancelable(false);
		progressDialog_.show();

	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		//進捗
		this.onProgressUpdate(0);

		//インターセプター
		TweenInterceptor _callback = new TweenInterceptor() {
			public void onUpdate( int now, int max ){
				progressDialog_.setMax(max);
				onProgressUpdate( now);
			}
		};
		
		//解凍
		this.unpackZip(zip, _callback);
		
		return null;
	}
	
	private void unpackZip(String filename,TweenInterceptor _callback) {
	    try {
	        Log.d("task",filename+" is unpack");
	    	FileInputStream ins=uiActivity_.openFileInput(filename);
	        BufferedInputStream binput = new BufferedInputStream(ins);
	        ZipInputStream in = new ZipInputStream(binput);

	        // One 1024-byte buffer is reused for every entry.
	        byte[] buffer = new byte[1024];
	        ByteArrayOutputStream out;
	        
	        ZipEntry zipEntry;
	        
	        int file_count=0;
	        int now_file_cnt=0;
	        
	        //最初にファイル数を数える
	        while((zipEntry = in.getNextEntry()) != null){
	        	String file_name=zipEntry.getName();
	        	//ディレクトリでない場合
	        	if(!file_name.endsWith("/") && isInsideMaterial(file_name)){
	            	file_count++;
	        	}
	            in.closeEntry();
	        }
	        in.close();
	        Log.d("task","file count = "+file_count);
	        
	        // ZipInputStream reads only forward, so the file is opened again for the second pass.
	        ins=uiActivity_.openFileInput(filename);
	        binput = new BufferedInputStream(ins);
	        in = new ZipInputStream(binput);
	        while((zipEntry = in.getNextEntry()) != null){
	            //zipファイル内にあるファイル名
	        	String file_name=zipEntry.getName();
	            //ディレクトリではなかったとき
	            if(!file_name.endsWith("/") && isInsideMaterial(file_name)){
		            out = new ByteArrayOutputStream();
		            int len;
		            //ファイル読み込みと書き込み
		            while((len = in.read(buffer)) != -1){
		                out.write(buffer, 0, len);
		            }
		            byte [] byteData = out.toByteArray();
		            ((CommonActivity)uiActivity_).saveByteData("material/"+file_name, byteData);
		            out.close();
		            now_file_cnt++;
		            // With 3 matching entries the dialog gets (1,3), (2,3), (3,3) and ends full.
		            _callback.onUpdate(now_file_cnt, file_count);
	            }
            in.closeEntry();
            
	        }
	        in.close();
	    } catch(Exception e) {
	    	Log.d("zip",String.valueOf(e));
	    	error=true;
	    	er=e;
	    }
	    // Runs after both success and failure, so the zip is removed even when extraction stopped
	    // partway.
	    uiActivity_.deleteFile(filename);
		_callback.complete();
	}

	/**
	 * Resolves the entry name against a relative material directory and compares canonical paths.
	 * "img/a.png" gives .../material/img/a.png, which starts with .../material/, so it is
	 * accepted. "../a.png" gives .../a.png, which does not, so it is skipped. The relative
	 * directory is resolved against the process working directory.
	 */
	private static boolean isInsideMaterial(String name) throws IOException {
		File base = new File("material");
		String basePath = base.getCanonicalPath() + File.separator;
		return new File(base, name).getCanonicalPath().startsWith(basePath);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog_.setProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		progressDialog_.dismiss();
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
