/*
 * Manages the app's local SQLite database "myroom". onCreate builds the full current schema in one
 * pass, including seeded category rows. onUpgrade brings older databases up to the same columns
 * through cumulative version guards. A schema change needs the new statement in onCreate, a
 * guarded block in onUpgrade, and a higher DB_VERSION.
 */
package org.zalvavo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyRoomDB extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "myroom";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on existing
     * installs.
     */
    private static final Integer DB_VERSION = 4;
    
	public MyRoomDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public void insertInitItemData(Context context){
		// Opens the writable database, runs the private overload, then closes the connection.
		SQLiteDatabase db = this.getWritableDatabase();
		this.insertInitItemData(db);
		db.close();
	}
	
	private void insertInitItemData(SQLiteDatabase db){
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		android.util.Log.d("sqlite_debug","MYROOM DB ON CREATE");
		// Most columns have no declared type, so SQLite keeps each value in whatever type it was
		// inserted with.
		db.execSQL("CREATE TABLE USER(id, myro, gem, last_bonus_date, reset_bonus_date,material_version DEFAULT 0)");
		db.execSQL("CREATE TABLE USER_ITEMS(id INTEGER PRIMARY KEY AUTOINCREMENT, item_id)");
		db.execSQL("CREATE TABLE USER_ROOM_STAT(room_id, wall_tex_id, ceiling_tex_id, floor_tex_id, bg_id)");
		db.execSQL("CREATE TABLE USER_ITEM_STAT(id PRIMARY KEY, item_id, x, y, z, rotate_y, parent_item_id, scale_x, scale_y, scale_z, open_flg, carried_flg DEFAULT 0)");
		db.execSQL("CREATE TABLE ITEM_CATEGORIES(index_id, category_id, name)");
		// Rows pair an index_id with a category_id; the first has a null category_id and the last
		// uses 99.
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(0, null, '全て')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(1, 0, '収納')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(2, 1, 'アート')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(3, 2, '椅子')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(4, 3, 'カーテン')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(5, 4, '鏡')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(6, 5, '楽器')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(7, 6, '家電')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(8, 7, 'キッチン')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(9, 8, 'カーペット')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(10, 9, '照明')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(11, 10, '食品')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(12, 11, '植物')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(13, 12, '寝具')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(14, 13, '机')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(15, 14, '時計')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(16, 15, '動物')");
		db.execSQL("INSERT INTO ITEM_CATEGORIES VALUES(17, 99, 'その他')");
		// Matches the table that onUpgrade builds across its version 2 and 3 steps.
		db.execSQL("CREATE TABLE MYROOM_COLLECTION(index_id INTEGER PRIMARY KEY AUTOINCREMENT, name, user_json, room_id, saved_date DATETIME SYSDATE, nice_point DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The guards are cumulative: a version 1 database runs all three blocks in order, and a
		// version 3 database runs only the last.
		if(oldVersion < 2) {		
			db.execSQL("CREATE TABLE MYROOM_COLLECTION(index_id INTEGER PRIMARY KEY AUTOINCREMENT, name, user_json, room_id)");
		}

		if (oldVersion < 3){
			db.execSQL("ALTER TABLE MYROOM_COLLECTION ADD COLUMN saved_date DATETIME SYSDATE");
			db.execSQL("ALTER TABLE MYROOM_COLLECTION ADD COLUMN nice_point DEFAULT 0");
		}

		if ( oldVersion <4){
			// Existing USER rows read 0 for the new column.
			db.execSQL("ALTER TABLE USER ADD COLUMN material_version DEFAULT 0");
		}
	}
}
