/*
 * Sends one HTTP GET or POST with Apache HttpClient, carrying url-encoded parameters and optional
 * file uploads, then reads the response body. A caller sets the URL, request type and parameters,
 * calls the blocking doRequest, and reads results through the getters. doRequest throws on any
 * status other than 200, with the status code as the message. With an Activity, the body is
 * streamed into a private app file with a fixed name that is overwritten each time; otherwise it
 * is kept in memory. An optional interceptor gets progress calls for each chunk read and
 * complete() at the end. Parameters and files build up across calls on the same instance.
 */
package org.zalvavo.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.zalvavo.common.TweenInterceptor;

public class HttpRequest {
	public final static int REQUEST_TYPE_GET = 0;
	public final static int REQUEST_TYPE_POST = 1;
	public final static String DEBUG_STRING = "http";
	/**
	 * Used for both the buffered stream and the read buffer in getResult.
	 */
	final int BUFFER_SIZE = 10 * 1024;
	
	private int request_type = REQUEST_TYPE_GET;
	private String target_url = "";
	/**
	 * Values are stored ready for the query string; keys are inserted as given.
	 */
	private HashMap<String,String> param_map = new HashMap<String, String>();
	private List<String> param_image_list = new ArrayList<String>();
	/**
	 * Set only by an in-memory read; null after a file download.
	 */
	private byte[] result_binary = null;
	private String http_cache_file_name = null;
	private String response_content_type = null;
	private int response_length = 0;
	private String response_disposition = null;
	
	//ダウンロード進捗通知用コールバック
	private TweenInterceptor callback = null;
	
	private Activity activ = null;
	
	public HttpRequest(){
	}
	
	public HttpRequest(TweenInterceptor callback){
		this.callback = callback;
	}
	
	public HttpRequest(TweenInterceptor callback,Activity activ){
		this.callback = callback;
		this.activ = activ;
	}
	
	public void setTargetUrl(String url){
		this.target_url = url;
	}
	
	public String getTargetUrl(){
		return this.target_url;
	}
	
	public void setRequestType(int type){
		request_type = type;
	}
	
	public int getRequestType(){
		return request_type;
	}
	
	public void setParam(String key,String value){
		try {
			// Example: "a b&c" is stored as "a+b%26c".
			value = URLEncoder.encode(value, "UTF-8");
			param_map.put(key, value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void setParam(String key,Integer value){
		// Stored without encoding; a null Integer throws NullPointerException when unboxed.
		param_map.put(key, Integer.toString(value));
	}
	
	public void setPostImage(String path){
		this.param_image_list.add(path);
	}
	
	public void doRequest() throws Exception{
		// Any other type value makes this return without sending a request.
		if( request_type == REQUEST_TYPE_GET ){
			doGet();
		}else if( request_type == REQUEST_TYPE_POST ){
			doPost();
		}
	}
	
	/**
	 * Joins pairs in HashMap order, so parameter order is unspecified; e.g. {a=1, b=2} gives
	 * "a=1&b=2" or "b=2&a=1", and an empty map gives "".
	 */
	private String buildQuery(){
		String query = "";
		Set<String> keySet = param_map.keySet();
		Iterator<String> keyIte = keySet.iterator();
		while(keyIte.hasNext()){
			String key = keyIte.next();
			String value = param_map.get(key);
			query += key+"="+value;
			if(keyIte.hasNext()){
				query += "&";
			}
		}
		Log.d(DEBUG_STRING,"build query => "+query);
		return query;
	}
	
	//URLとクエリを正しくマージするメソッド
	private String merge_url_and_params(String url,String params){
		String new_url = "";
		Log.d(DEBUG_STRING,"margeurl => "+url);
		String pattern = ".*\\?.*";
		if( ! isMatch(url, pattern) ){
			new_url = url + "?" + params;	
		}else{
			pattern = ".*&$";
			if( isMatch(url, pattern) ){
				new_url = url + params;
			}else{
				new_url = url + "&" + params;
			}
		}
		return new_url;
	}
	
	private boolean isMatch(String value,String pattern_str){
		return Pattern.compile(pattern_str).matcher(value).matches();
	}
	
	private void doGet() throws Exception{
		String url = this.target_url;
		String params = buildQuery();
		url = merge_url_and_params(url, params);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet method = new HttpGet(url);
			method.setHeader("Connection", "Keep-Alive");
			Log.d(DEBUG_STRING,"request GET => "+url);
			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			if( status != HttpStatus.SC_OK ){
				Log.d(DEBUG_STRING,"Error => "+String.valueOf(status));
				throw new Exception(String.valueOf(status));
			}else{
				this.getResult(response);
			}
		} finally {
			// Runs whether or not the request threw, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}
	
	private void doPost() throws Exception{
		String url = this.target_url;
		String params = buildQuery();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost method = new HttpPost(url);
			// The POST body is the same joined query that GET appends to the URL.
			StringEntity paramEntity = new StringEntity(params);
			paramEntity.setChunked(false);
			paramEntity.setContentType("application/x-www-form-urlencoded");
			method.setEntity(paramEntity);
			if(this.param_image_list.size() > 0){
				MultipartEntity entity = new MultipartEntity();
				for(int i = 0;i< this.param_image_list.size();i++){
					String path = this.param_image_list.get(i);
					File file = new File(path);
					// Each file adds two parts sharing its index, e.g. two files give
					// img_data_name_0, img_data_contents_0, img_data_name_1, img_data_contents_1.
					entity.addPart("img_data_name_"+Integer.toString(i), new StringBody(file.getName()));
					entity.addPart("img_data_contents_"+Integer.toString(i),new FileBody(file));
				}
				method.setEntity(entity);
			}
			Log.d(DEBUG_STRING,"request POST => "+url);
			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			if( status != HttpStatus.SC_OK ){
				Log.d(DEBUG_STRING ,"Error  => "+String.valueOf(status));
				throw new Exception(String.valueOf(status));
			}else{
				this.getResult(response);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	private void getResult(HttpResponse response) throws ParseException, IOException{
		Header[] headers = response.getAllHeaders();
		for(Header header : headers){
			// Header names are compared case-sensitively, and a non-numeric Content-Length makes
			// Integer.valueOf throw.
			if( header.getName().equals("Content-Type") ){
				this.response_content_type =  header.getValue();
			}
			if( header.getName().equals("Content-Length") ){
				this.response_length =  Integer.valueOf( header.getValue() ); 
			}
			if( header.getName().equals("Content-Disposition") ){
				this.response_disposition = header.getValue();
			}
		}

		Log.d(DEBUG_STRING, response_content_type+" "+response_length);
		
		if(this.activ != null){
			Log.d(DEBUG_STRING,"save http download cache file");
			String cache_file_name = "http_cache_file";
			// MODE_PRIVATE replaces any earlier file with this name.
			FileOutputStream output = this.activ.openFileOutput(cache_file_name, Activity.MODE_PRIVATE);
			// getContentLength returns -1 when the length is unknown, so the callback's max may be
			// -1.
			int max = (int) response.getEntity().getContentLength();
			InputStream inputStream = response.getEntity().getContent();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
			byte[] buffer =  new byte[BUFFER_SIZE];

			int size = 0;
			int total = 0;
			
			try {
			do{
				size = bufferedInputStream.read(buffer);
				// A zero-byte read just loops again; only -1 ends the stream.
				if(-1 == size){
					break;
				}
				else if( 0 < size){
					output.write(buffer, 0, size);
					total += size;
					if(null != this.callback){
						callback.onUpdate();
						callback.onUpdate(total,max);
					}
				}
			}while(true);
			} finally {
			bufferedInputStream.close();
			output.flush();
			output.close();
			}
			// In file mode there are no bytes in memory, so getResultBitmap throws.
			this.result_binary = null; 
			this.http_cache_file_name = cache_file_name;
			
		}else{
			// *** Content-Lengthを取得する。 ***
			int max = (int) response.getEntity().getContentLength();
			InputStream inputStream = response.getEntity().getContent();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
			
			ByteArrayOutputStream bufferedOutputStream = new ByteArrayOutputStream();
			byte[] buffer =  new byte[BUFFER_SIZE];

			int size = 0;
			int total = 0;
			
			do{
				size = bufferedInputStream.read(buffer);
				if(-1 == size){
					break;
				}
				else if( 0 < size){
					total += size;
					bufferedOutputStream.write(buffer, 0, size);
					if(null != this.callback){
						callback.onUpdate();
						callback.onUpdate(total,max);
					}
				}
			}while(true);
			
			// Closing a ByteArrayOutputStream has no effect, so taking the bytes before the close
			// loses nothing.
			byte[] byteData = bufferedOutputStream.toByteArray();
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			bufferedInputStream.close();
			
			this.result_binary = byteData;
			
		}
		// Reached only after a full body read; on a bad status or an I/O error, the callback is
		// never completed.
		if(null!=this.callback) {
			Log.d(DEBUG_STRING,"Complete download");
			callback.complete();	
		}
	}
	
	public String getResContentType(){
		return this.response_content_type;
	}
	
	public int getResLength(){
		return this.response_length;
	}
	
	public String getResultString(){
		// Decodes with the platform default charset.
		return new String(this.result_binary);
	}
	
	public byte[] getResultBinary(){
		return this.result_binary;
	}
	
	public String getResultCacheFileName(){
		return this.http_cache_file_name;
	}
	
	public Bitmap getResultBitmap() throws Exception{
		if(result_binary == null){
			Log.d(DEBUG_STRING,"not binary responce.");
			throw new Exception("not binary responce.");
		}
		// decodeByteArray returns null if the bytes are not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeByteArray( this.result_binary, 0, this.result_binary.length);
		return bitmap;
	}
	
	public String getFilename(){
		String name  = "";
		if(this.response_disposition != null){
			// Example: 'attachment; filename="a.png"' gives "a.png"; with no header the result is
			// "".
			String[] cds = this.response_disposition.split(";");
			for( String cd : cds) {
				if(cd.trim().startsWith("filename")){
					// The last part starting with "filename" wins. Its text after '=' is trimmed
					// and stripped of quotes.
					name = cd.substring(cd.indexOf('=')+1).trim().replace("\"", "");
				}
			}
			return name;
		}else{
			return name;
		}
	}
}
