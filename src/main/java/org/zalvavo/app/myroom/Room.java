/*
 * Loads a room's catalogue properties from material/room/<room_id>/conf.xml. It prefers a string
 * from the activity's loadStringData over the packaged asset, and reads it in the same start-tag,
 * text, end-tag pass that Item uses. The default wall, floor and ceiling textures are kept as raw
 * conf.xml text, while room_tex becomes a full asset path. The three *_tex_change flags are read
 * here and enforced by RoomStat's setters, which also take the defaults as the starting choice.
 */
package org.zalvavo.app.myroom;

import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.zalvavo.common.CommonActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Room implements Serializable{

    public String room_id = null;				//部屋のID

    public String room_name="";			//部屋の名前。conf.xmlから取得（言語に応じて取得）
    public int myro = 0;					//費用。conf.xmlから取得
    public int gem = 0;					//費用。conf.xmlから取得

        //サムネイル画像のパス
        public String thumb_list = "";						//サムネイル画像のパス。

        //デフォルトの壁のテクスチャ
        public String default_wall_tex = null;

        //デフォルトの床のテクスチャ
        public String default_floor_tex = null;

        //デフォルトの天井のテクスチャ
        public String default_ceiling_tex = null;

        //部屋の背景
        public String room_tex = null;

        //このお部屋は壁のテクスチャを変更可能かどうか
        public boolean wall_tex_change = false;

        //このお部屋は床のテクスチャを変更可能かどうか
        public boolean floor_tex_change = false;

        //このお部屋は天井のテクスチャを変更可能かどうか
        public boolean ceiling_tex_change = false;

        //部屋を構成するmqoファイルの名前
        public static final String wall_mqo = "wall.mqo";
        /**
         * These model file names are constants shared by every room; only the room folder differs
         * between rooms.
         */
        public static final String floor_mqo = "floor.mqo";
        public static final String ceiling_mqo = "ceiling.mqo";
        public static final String hit_mqo = "hit.mqo";
        public static final String outdoor_mqo = "out.mqo";

	/**
	 * Only room_id and thumb_list are derived before parsing; for room_id r01, thumb_list is
	 * material/room/r01/thum.png. No model path is built here.
	 */
	public Room (CommonActivity cm,String room_id,AssetManager as,String lang){
		this.room_id = room_id;
		thumb_list = "material/room/" + room_id +"/thum.png";
                try {

                        String file_name = "material/room/" + room_id +"/conf.xml";
                        // A non-null string from loadStringData wins, and only a null result falls
                        // back to opening the packaged asset.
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
                                        // room_name comes from room_name for "jp" and from
                                        // room_name_en for "en"; any other lang leaves it empty.
                                        if(lang.equals("jp")){
                                            this.room_name = xmlPullParser.getText();
                                        }
                                    }else if("room_name_en".equals(tag)) {
                                        if(lang.equals("en")){
                                            this.room_name = xmlPullParser.getText();
                                        }
                                    }else if("myro".equals(tag)) {
                                        // Cost text must parse as an int. A NumberFormatException
                                        // is not caught by either clause below, so it leaves the
                                        // constructor.
                                        this.myro = Integer.valueOf(xmlPullParser.getText());
                                    }else if("gem".equals(tag)) {
                                        this.gem = Integer.valueOf(xmlPullParser.getText());
                                    }else if("default_wall_tex".equals(tag)) {
                                        // The default texture ids are stored exactly as written,
                                        // with no folder prefix, and stay null when absent.
                                        // RoomStat copies them as the current ids.
                                        this.default_wall_tex = xmlPullParser.getText();
                                    }else if("default_floor_tex".equals(tag)) {
                                        this.default_floor_tex = xmlPullParser.getText();
                                    }else if("default_ceiling_tex".equals(tag)) {
                                        this.default_ceiling_tex = xmlPullParser.getText();
                                    }else if("room_tex".equals(tag)) {
                                        // room_tex gets the room folder prefix: text bg.jpg for
                                        // room r01 becomes material/room/r01/bg.jpg.
                                        this.room_tex = "material/room/" + room_id +"/" + xmlPullParser.getText();
                                    }else if("wall_tex_change".equals(tag)) {
                                        // Only the exact text "1" or "0" changes a change flag.
                                        // Anything else leaves it false, and RoomStat then ignores
                                        // requests to change that surface.
                                        if(xmlPullParser.getText().equals("1")) this.wall_tex_change = true;
                                        if(xmlPullParser.getText().equals("0")) this.wall_tex_change = false;
                                    }else if("floor_tex_change".equals(tag)) {
                                        if(xmlPullParser.getText().equals("1")) this.floor_tex_change = true;
                                        if(xmlPullParser.getText().equals("0")) this.floor_tex_change = false;
                                    }else if("ceiling_tex_change".equals(tag)) {
                                        if(xmlPullParser.getText().equals("1")) this.ceiling_tex_change = true;
                                        if(xmlPullParser.getText().equals("0")) this.ceiling_tex_change = false;
                                    }

                                break;

                                // Resetting tag at each end tag keeps the whitespace between
                                // elements from being read as a value.
                                case XmlPullParser.END_TAG :

                                 // タグの解析を終了
                                tag = null;

                                break;
                            }
                            
                            eventType = xmlPullParser.next();
                        }

                 }catch (IOException e) {
                     // Errors are only logged. The Room is still built, with thumb_list set and
                     // whatever was parsed before the failure.
                     Log.d("local_debug", e.getMessage());

                 }
                 catch (XmlPullParserException e) {
                     Log.d("local_debug", e.getMessage());
                 }

        }



}
