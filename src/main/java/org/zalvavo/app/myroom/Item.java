/*
 * Describes one placeable room item. The constructor fills its catalogue properties from a
 * per-item conf.xml under material/item/<item_id>/ and derives the model and thumbnail paths from
 * that same folder. Placement, parent and lid fields keep their defaults until a caller assigns
 * them. getJSONString and getItemByJSONString move every instance field to and from JSON through
 * the nested SaveItemObject, so the two classes must keep matching fields. getThumImg loads the
 * thumbnail bytes, and the static getItemCategoryList reads category names from the app database
 * without needing an instance.
 */
package org.zalvavo.app.myroom;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.zalvavo.common.CommonActivity;
import org.zalvavo.db.MyRoomDB;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Item implements Serializable{

//省略可能な項目
	public Integer user_item_id = null;	//item_conf対当用のID。アイテムのxmlファイルにはあるパラメーターではないので
        public String item_id = null;			//アイテムのID。省略可能

//これはデフォルト値を設定しているので省略可能
        public String item_name="";			//アイテムの名前。conf.xmlから取得（言語に応じて取得）
        /**
         * myro and gem stay 0 when conf.xml has no such element; when present, the text must parse
         * as an int.
         */
        public int myro = 0;				//費用。conf.xmlから取得
        public int gem = 0;				//費用。conf.xmlから取得

        //カテゴリの番号は配列のインデックスも兼ねる是非変えないこと
        public static final int CATEGORY_STORAGE = 0;            //戸棚やタンスなどの家具
        public static final int CATEGORY_ART = 1;               //絵画やポスター
        public static final int CATEGORY_CHAIR = 2;             //椅子
        public static final int CATEGORY_CURTAIN = 3;           //カーテンなどの窓際のアイテム
        public static final int CATEGORY_MIRROR = 4;            //鏡
        public static final int CATEGORY_MUSICAL_INS = 5;       //楽器
        public static final int CATEGORY_ELECTRIC = 6;          //電子機器類
        public static final int CATEGORY_KITCHEN = 7;           //キッチン系アイテム
        public static final int CATEGORY_CARPET = 8;            //カーペットやラグやコタツ
        public static final int CATEGORY_LIGHT = 9;             //照明アイテム
        public static final int CATEGORY_FOOD = 10;             //食べ物
        public static final int CATEGORY_LEAF = 11;             //植木
        public static final int CATEGORY_BEDDING = 12;          //ベッド、ソファ（傾斜角のある）
        public static final int CATEGORY_DESK = 13;             //机、デスターマットなど（水平置きのもの,キーボードなど）
        public static final int CATEGORY_CLOCK = 14;            //時計
        public static final int CATEGORY_ANIMAL = 15;			//動物
        /**
         * Values 0 to 15 form a contiguous run, but CATEGORY_OTHER is 99 and lies outside it.
         * item_category starts at CATEGORY_OTHER and changes only when conf.xml has an
         * item_category element.
         */
        public static final int CATEGORY_OTHER = 99;            //その他(カテゴリ未設定

        //アイテム初期にセットする配置場所のタイプ
        public static final int TYPE_GROUNDING = 0;		//(DEFAULT)床に設置
        public static final int TYPE_WALL = 1;			//壁に設置
        public static final int TYPE_HANG = 2;			//吊り下げが可能

        //アイテムのカテゴリ
        public int item_category = CATEGORY_OTHER;

        //配置可否タイプ
        public int item_type = 0;

        //　物を置くことができるか
        public boolean carries_flg = false;

        //　物の上に乗ることができるか
        public boolean ride_flg = false;

        //　フレームに追従して左右の角度にあわせて回転するか
        public boolean scale_xt = false;

        //　使用するテクスチャファイル名
        public String tex_file_name = "tex.jpg";	//アイテムの画像のファイル名。conf.xmlから取得

        //サムネイル画像のパス
        public String thumb_list = "";					//サムネイル画像のパス。

        //　照明を発生しているか
        public boolean light_flg = false;

        //　ライトの種類
        public String light_type = null;

        //　ライトの強弱
        public int light_intensity = 300;

        //　照明の色 R
        public int light_r = 255;

        //　照明の色 G
        public int light_g = 255;

        //　照明の色 B
        public int light_b = 255;

        //　照明の位置
        public float light_x = 0;
        //　照明の位置
        public float light_y = 0;
        //　照明の位置
        public float light_z = 0;

        //実際に置かれているか
        public boolean puted = false;

        //親IDにはなっているか
        public boolean carried = false;

        //どのアイテムの上(中）にあるか
        public Integer parent_user_tem_id = null;

        //フタを閉めたか
        public short open_flg = 0;

        //このアイテムに対応するmqoファイルのパス
        public String mqo_path = "";

        //配置してある場合の以下は必須
        public float x;
        /**
         * Like x, these have no initializer and read 0.0f until assigned, so an unplaced item
         * encodes to JSON with zero position and zero scale.
         */
        public float y;
        public float z;
        public float rotate_y;
        public float scale_x;
        public float scale_y;
        public float scale_z;


	/**
	 * Leaves every field at its declared default, with item_id null; getItemByJSONString starts
	 * from this and copies decoded values in.
	 */
	public Item (){}
        /**
         * Assigns item_id, then parses conf.xml and overwrites the default of each recognised
         * element; elements it does not know are ignored.
         */
        public Item (CommonActivity cm,String item_id,AssetManager as,String lang){
		this.item_id = item_id;
                // mqo_path and thumb_list are set before any parsing, so they hold valid paths
                // even if conf.xml cannot be read. For item_id desk02, mqo_path is
                // material/item/desk02/obj.mqo.
                mqo_path = "material/item/" + item_id +"/obj.mqo";
                thumb_list = "material/item/" + item_id +"/thum.png";
                try {

                        String file_name = "material/item/" + item_id +"/conf.xml";
                        // A non-null string from loadStringData takes precedence; the packaged
                        // asset is opened only when that call returns null.
                        String xmlStr = cm.loadStringData(file_name);

                        XmlPullParser xmlPullParser = Xml.newPullParser();

                        if(xmlStr == null) {
                            InputStream is = as.open(file_name);
                            // The asset stream is read with an explicit UTF-8 encoding, while the
                            // string branch is already decoded text.
                            xmlPullParser.setInput( is, "UTF-8" );
                        } else {
                            StringReader is = new StringReader(xmlStr);
                            xmlPullParser.setInput(is);
                        }


                        // The parser works as a forward-only cursor, and tag remembers the name
                        // from the latest start tag so that the following TEXT event can be
                        // matched to its element.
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

                                    if("item_name".equals(tag)) {
                                        // item_name comes from item_name only when lang is "jp"
                                        // and from item_name_en only when lang is "en". Any other
                                        // lang leaves it empty, and if a matching element appears
                                        // twice, the later one wins.
                                        if(lang.equals("jp")){
                                            this.item_name = xmlPullParser.getText();
                                        }
                                    }else if("item_name_en".equals(tag)) {
                                        if(lang.equals("en")){
                                            this.item_name = xmlPullParser.getText();
                                        }
                                    }else if("myro".equals(tag)) {
                                        this.myro = Integer.valueOf(xmlPullParser.getText());
                                    }else if("gem".equals(tag)) {
                                        this.gem = Integer.valueOf(xmlPullParser.getText());
                                    }else if("item_category".equals(tag)) {
                                        this.item_category = Integer.valueOf(xmlPullParser.getText());
                                    }else if("item_type".equals(tag)) {
                                        this.item_type = Integer.valueOf(xmlPullParser.getText());
                                    }else if("tex_file_name".equals(tag)) {
                                        // Unlike the default "tex.jpg", a configured texture is
                                        // stored as a full asset path: text wood.jpg for item
                                        // chair01 becomes material/item/chair01/wood.jpg.
                                        this.tex_file_name = "material/item/" + item_id +"/" + xmlPullParser.getText();
                                    }else if("carries_flg".equals(tag)) {
                                        // Only the exact text "1" or "0" changes the flag;
                                        // anything else leaves its previous value, false by
                                        // default. The same rule holds for ride_flg, scale_xt and
                                        // light_flg below.
                                        if(xmlPullParser.getText().equals("1")) this.carries_flg = true;
                                        if(xmlPullParser.getText().equals("0")) this.carries_flg = false;
                                    }else if("ride_flg".equals(tag)) {
                                        if(xmlPullParser.getText().equals("1")) this.ride_flg = true;
                                        if(xmlPullParser.getText().equals("0")) this.ride_flg = false;
                                    }else if("scale_xt".equals(tag)) {
                                        if(xmlPullParser.getText().equals("1")) this.scale_xt = true;
                                        if(xmlPullParser.getText().equals("0")) this.scale_xt = false;
                                    }else if("light_type".equals(tag)) {
                                        // light_type keeps the raw text and stays null when the
                                        // element is absent.
                                        this.light_type = xmlPullParser.getText();
                                    }else if("light_intensity".equals(tag)) {
                                        // Intensity and the three colour channels are parsed as
                                        // plain ints with no range check, so a value such as 300
                                        // for light_r is stored as given.
                                        this.light_intensity = Integer.valueOf(xmlPullParser.getText());
                                    }else if("light_color_r".equals(tag)) {
                                        this.light_r = Integer.valueOf(xmlPullParser.getText());
                                    }else if("light_color_g".equals(tag)) {
                                        this.light_g = Integer.valueOf(xmlPullParser.getText());
                                    }else if("light_color_b".equals(tag)) {
                                        this.light_b = Integer.valueOf(xmlPullParser.getText());
                                    }else if("light_x".equals(tag)) {
                                        // The light position accepts any Float.valueOf form, such
                                        // as "1.5" or "-2".
                                        this.light_x = Float.valueOf(xmlPullParser.getText());
                                    }else if("light_y".equals(tag)) {
                                        this.light_y = Float.valueOf(xmlPullParser.getText());
                                    }else if("light_z".equals(tag)) {
                                        this.light_z = Float.valueOf(xmlPullParser.getText());

                                    }else if("light_flg".equals(tag)) {
                                        if(xmlPullParser.getText().equals("1")) this.light_flg = true;
                                        if(xmlPullParser.getText().equals("0")) this.light_flg = false;
                                    }

                                break;

                                case XmlPullParser.END_TAG :

                                 // タグの解析を終了
                                tag = null;

                                break;
                            }
                            
                            // next() moves to the following event, and the loop stops once
                            // END_DOCUMENT is reached.
                            eventType = xmlPullParser.next();
                        }

                 }
                 catch (IOException e) {
                     // IO and XML errors are only logged under local_debug. The object is still
                     // built, keeping its derived paths and whatever was parsed before the
                     // failure.
                     Log.d("local_debug", e.getMessage());
		 }
                 catch (XmlPullParserException e) {
			Log.d("local_debug", e.getMessage());
		 }
        }

//　配置できるアイテムのカテゴリ名一覧をDBから取得
        public static List<String> getItemCategoryList(Context _context){
            // Each call opens its own helper and database handle.
            MyRoomDB helper = new MyRoomDB(_context);
            SQLiteDatabase db = helper.getReadableDatabase();
            
            // Rows come in index_id order, and column index 2 is the third column of select *, so
            // a change to the ITEM_CATEGORIES column layout changes which value is returned.
            Cursor c = db.rawQuery("select * from ITEM_CATEGORIES order by index_id asc", null);
            List<String> category_list = new ArrayList<>();
            // An empty table skips the loop and yields an empty list rather than null.
            if(c.getCount() > 0){
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String cate_name = c.getString(2);
                    category_list.add(cate_name);
                    c.moveToNext();
                }
            }
            // The cursor and database are closed before returning, so the caller holds only the
            // plain list.
            c.close();
            db.close();
            return category_list;
        }

    /**
     * Copies every instance field into a SaveItemObject and encodes it with JSONIC. A field added
     * to Item must also be added to SaveItemObject, here and in getItemByJSONString, or it is lost
     * on the round trip.
     */
    public String getJSONString(){
        SaveItemObject save = new SaveItemObject();
        save.user_item_id = user_item_id;
            save.item_id = item_id;
            save.item_name = item_name;
            save.myro = myro;
            save.gem = gem;
            save.item_category = item_category;
            save.item_type = item_type;
            save.carries_flg = carries_flg;
            save.ride_flg = ride_flg;
            save.scale_xt = scale_xt;
            save.tex_file_name = tex_file_name;
            save.thumb_list = thumb_list;
            save.light_flg = light_flg;
            save.light_type = light_type;
            save.light_intensity = light_intensity;
            save.light_r = light_r;
            save.light_g = light_g;
            save.light_b = light_b;
            save.light_x = light_x;
            save.light_y = light_y;
            save.light_z = light_z;
            save.puted = puted;
            save.carried = carried;
            save.parent_user_tem_id = parent_user_tem_id;
            save.open_flg = open_flg;
            save.mqo_path = mqo_path;
            save.x = x;
            save.y = y;
            save.z = z;
            save.rotate_y = rotate_y;
            save.scale_x = scale_x;
            save.scale_y = scale_y;
            save.scale_z = scale_z;
        return JSON.encode(save);
    }

    /**
     * Rebuilds an Item without reading conf.xml: the no-arg constructor supplies defaults, then
     * each saved field is copied back. Values such as the stored tex_file_name path are kept
     * exactly as they were saved.
     */
    public static Item getItemByJSONString(String save,AssetManager as,String lang){
        Item item = new Item();
        SaveItemObject saveObj = JSON.decode(save,SaveItemObject.class);
        item.user_item_id = saveObj.user_item_id;
            item.item_id = saveObj.item_id;
            item.item_name = saveObj.item_name;
            item.myro = saveObj.myro;
            item.gem = saveObj.gem;
            item.item_category = saveObj.item_category;
            item.item_type = saveObj.item_type;
            item.carries_flg = saveObj.carries_flg;
            item.ride_flg = saveObj.ride_flg;
            item.scale_xt = saveObj.scale_xt;
            item.tex_file_name = saveObj.tex_file_name;
            item.thumb_list = saveObj.thumb_list;
            item.light_flg = saveObj.light_flg;
            item.light_type = saveObj.light_type;
            item.light_intensity = saveObj.light_intensity;
            item.light_r = saveObj.light_r;
            item.light_g = saveObj.light_g;
            item.light_b = saveObj.light_b;
            item.light_x = saveObj.light_x;
            item.light_y = saveObj.light_y;
            item.light_z = saveObj.light_z;
            item.puted = saveObj.puted;
            item.carried  =saveObj.carried;
            item.parent_user_tem_id = saveObj.parent_user_tem_id;
            item.open_flg = saveObj.open_flg;
            item.mqo_path = saveObj.mqo_path;
            item.x = saveObj.x;
            item.y = saveObj.y;
            item.z = saveObj.z;
            item.rotate_y = saveObj.rotate_y;
            item.scale_x = saveObj.scale_x;
            item.scale_y = saveObj.scale_y;
            item.scale_z = saveObj.scale_z;

        return item;
    }

    public Bitmap getThumImg(Context _context){
        Bitmap imageData = null;
        try {
            // _context must be a CommonActivity; any other Context throws ClassCastException here,
            // which the IOException catch does not handle. Bytes from loadByteData take
            // precedence, and the asset is read only when that call returns null.
            byte[] bmpbyte = ((CommonActivity)_context).loadByteData(this.thumb_list);
            if(bmpbyte != null){
                // decodeByteArray returns null for bytes it cannot decode, so a null result can
                // come back without any exception.
                imageData  = BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
            }else{
            	InputStream is = _context.getResources().getAssets().open(this.thumb_list);
            	imageData = BitmapFactory.decodeStream(is);
            	is.close();
            }
        } catch (IOException e) {}
        return imageData;
    }

    /**
     * JSON shape used by getJSONString and getItemByJSONString; its fields and defaults mirror
     * Item's instance fields one for one.
     */
    class SaveItemObject{
        public Integer user_item_id = null;	//user_itemとしてセーブされたときに付与されるID
        public String item_id = null;			//アイテムのID
        public String item_name="";			//アイテムの名前
        public int myro = 0;				//費用
        public int gem = 0;				//費用

        //アイテムのカテゴリ
        public int item_category = Item.CATEGORY_OTHER;

        //配置可否タイプ
        public int item_type = 0;

        //　物を置くことができるか
        public boolean carries_flg = false;

        //　物の上に乗ることができるか
        public boolean ride_flg = false;

        //　フレームに追従して左右の角度にあわせて回転するか
        public boolean scale_xt = false;

        //　使用するテクスチャファイル名
        public String tex_file_name = "tex.jpg";	//アイテムの画像のファイル名

        //サムネイル画像のパス
        public String thumb_list = "";					//サムネイル画像のパス。

        //　照明を発生しているか
        public boolean light_flg = false;

        //　ライトの種類
        public String light_type = null;

        //　ライトの強弱
        public int light_intensity = 300;

        //　照明の色 R
        public int light_r = 255;

        //　照明の色 G
        public int light_g = 255;

        //　照明の色 B
        public int light_b = 255;

        //　照明の位置
        public float light_x = 0;
        //　照明の位置
        public float light_y = 0;
        //　照明の位置
        public float light_z = 0;

        //実際に置かれているか
        public boolean puted = false;

        //親IDにはなっているか
        public boolean carried = false;

        //どのアイテムの上(中）にあるか
        public Integer parent_user_tem_id = null;

        //フタを閉めたか
        public short open_flg = 0;

        //このアイテムに対応するmqoファイルのパス
        public String mqo_path = "";

        //配置してある場合の以下は必須
        public float x;
        /**
         * Without initializers these read 0.0f, the same as in Item, so decoding JSON that lacks
         * them still gives zero values.
         */
        public float y;
        public float z;
        public float rotate_y;
        public float scale_x;
        public float scale_y;
        public float scale_z;
    }

}
