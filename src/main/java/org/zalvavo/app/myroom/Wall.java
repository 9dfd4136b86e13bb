/*
 * Describes one selectable surface texture, loaded from material/<folder>/<item_id>/. The public
 * constructor uses the wall_tex folder, and the protected one takes any folder. Texture and
 * thumbnail paths are fixed from the folder and id, and conf.xml supplies only the display name
 * and the two costs. conf.xml is read from loadStringData's string when that is non-null, and from
 * the packaged asset otherwise. getThumImg loads the thumbnail the same way Item does and returns
 * null when it cannot.
 */
package org.zalvavo.app.myroom;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.zalvavo.common.CommonActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Wall implements Serializable{

	public Integer user_item_id = null;	//item_conf対当用のID。アイテムのxmlファイルにはあるパラメーターではないので
        public String item_id = null;			//壁テクスチャのID

        public String item_name="";			//名前。conf.xmlから取得（言語に応じて取得）
        public int myro = 0;				//費用。conf.xmlから取得
        public int gem = 0;				//費用。conf.xmlから取得

        //使用するテクスチャファイル名
        public String tex_file_name = "";	//テクスチャ画像のパス

        //サムネイル画像のパス
        public String thumb_list = "";						//サムネイル画像のパス。

	/**
	 * Leaves item_id null and both paths empty.
	 */
	public Wall (){
        }

        public Wall (CommonActivity cm,String item_id,AssetManager as,String lang){
            // Delegates with folder wall_tex, so id w01 reads material/wall_tex/w01/conf.xml.
            this(cm, "wall_tex", item_id, as, lang);
        }

        //folder: material/以下のフォルダ名 (wall_tex, ceiling_tex, floor_tex, bg)
        protected Wall (CommonActivity cm,String folder,String item_id,AssetManager as,String lang){
        this.item_id = item_id;
            Log.d("local_debug"," Wall instance!");
		// Both paths are set before parsing, so they exist even when conf.xml cannot be read.
		// tex_file_name is always tex.jpg inside the folder, and no conf.xml element changes it.
		thumb_list = "material/" + folder + "/" + item_id +"/thum.png";
                tex_file_name = "material/" + folder + "/" + item_id +"/tex.jpg";
                try {

                        String file_name = "material/" + folder + "/" + item_id +"/conf.xml";
                        // A non-null string from loadStringData takes precedence; the asset is
                        // opened only when it returns null.
                        String xmlStr = cm.loadStringData(file_name);

                        XmlPullParser xmlPullParser = Xml.newPullParser();

                        if(xmlStr == null) {
                            InputStream is = as.open(file_name);
                            xmlPullParser.setInput( is, "UTF-8" );
                        } else {
                            StringReader is = new StringReader(xmlStr);
                            xmlPullParser.setInput(is);
                        }


                        int eventType = xmlPullParser.getEventType();
                        String tag = null;

                        
                        // ループで要素を処理していく
                        while(eventType != XmlPullParser.END_DOCUMENT) {
                            switch(eventType) {
                                case XmlPullParser.START_TAG :
                                    // タグ名を取得
                                    tag = xmlPullParser.getName();

                                break;

                                case XmlPullParser.TEXT :
                                    // タグの値を取得
                                    if("room_name".equals(tag)) {
                                        if(lang.equals("jp")){
                                            this.item_name = xmlPullParser.getText();
                                        }
                                    }else if("room_name_en".equals(tag)) {
                                        if(lang.equals("en")){
                                            this.item_name = xmlPullParser.getText();
                                        }
                                    }else if("myro".equals(tag)) {
                                        // Cost text must parse as an int; NumberFormatException is
                                        // not caught below and leaves the constructor.
                                        this.myro = Integer.valueOf(xmlPullParser.getText());
                                    }else if("gem".equals(tag)) {
                                        this.gem = Integer.valueOf(xmlPullParser.getText());
                                    }

                                break;

                                // Clearing tag here keeps the whitespace between elements from
                                // being matched as a value.
                                case XmlPullParser.END_TAG :

                                 // タグの解析を終了
                                tag = null;

                                break;
                            }
                            
                            eventType = xmlPullParser.next();
                        }

                 }catch (IOException e) {
                     // Errors are only logged, and the object keeps its preset paths and any
                     // values parsed before the failure.
                     Log.d("local_debug", e.getMessage());

                 }
                 catch (XmlPullParserException e) {
                     Log.d("local_debug", e.getMessage());
                 }

        }

        public Bitmap getThumImg(Context _context){
            Bitmap imageData = null;
            try {
                // _context must be a CommonActivity, or the cast throws ClassCastException. Bytes
                // from loadByteData win, and the asset is the fallback when that call returns
                // null.
                byte[] bmpbyte = ((CommonActivity)_context).loadByteData(this.thumb_list);
                if(bmpbyte != null){
                    imageData  = BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
                }else{
            	    InputStream is = _context.getResources().getAssets().open(this.thumb_list);
            	    imageData = BitmapFactory.decodeStream(is);
            	    is.close();
                }
            } catch (IOException e) {}
            return imageData;
        }


}
