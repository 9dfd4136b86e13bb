/*
 * Holds one player's state for a room-decorating app: the two currency balances (myro and gem),
 * owned items with their placement counts, and the current room look. Each change is mirrored into
 * the SQLite tables user, user_items, user_item_stat, user_room_stat and MYROOM_COLLECTION through
 * MyRoomDB. The Context constructor loads or seeds the user row, then rebuilds the item
 * collections and the room state. Purchase and change methods charge through addGem or addMyro
 * first, then write their table, then update the in-memory copy. Snapshots leave the database as
 * JSON or Java serialization, and small flags and daily counters go through CommonActivity
 * key-value storage.
 */
package org.zalvavo.app.myroom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Log;

import com.dordetia.hypermotion3d.Model3D;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.zalvavo.common.CommonActivity;
import org.zalvavo.db.MyRoomDB;
import org.zalvavo.lib.StringSerializer;

/**
 * Serializable so that getSerializeString can hand the whole object, including its item list and
 * room_stat, to StringSerializer.
 */
public class User implements Serializable{

	/**
	 * Passed to every Item and RoomStat this object builds; getUserByJSONString uses its own lang
	 * argument, so a user made by that path keeps this default.
	 */
	public String lang = "jp";

	/**
	 * Leaves every database-backed field at its default; getUserByJSONString fills the fields from
	 * saved JSON without opening SQLite.
	 */
	public User(){

	}

	// ユーザーオブジェクトでの読み込みを行っているかのフラグ
	// (セーブデータからLOADしたかどうか)
	public boolean saved_object_flg = false;
	/**
	 * Holds the device ANDROID_ID, or EMULATOR_STR when that lookup gives null; it is written as
	 * the id column when the user row is seeded.
	 */
	public String user_id = null;
	/**
	 * Both balances act as seed values only when the user table is empty; otherwise columns 1 and
	 * 2 of the user row replace them.
	 */
	public int myro = 100000;
	public int gem = 1;
	public List<Item>    user_item_list = new ArrayList<Item>();										// //ユーザーが保持するアイテム Item 1個 = 買ったアイテム1アイテム
	/**
	 * All three collections are rebuilt together by getUserItemsData and keyed by Item.item_id;
	 * for example, three user_items rows for one item with one of them placed gives has = 3 and
	 * put = 1 for that key.
	 */
	public Map<String, Integer>    user_item_has = new HashMap<String, Integer>();					// //{crc1= 5}   ↑Item　で重複するアイテムを管理
	public Map<String, Integer>    user_item_put = new HashMap<String, Integer>();					// //{crc1= 1}   使ってるアイテムを管理
	/**
	 * Stays null until getUserRoomStat or getUserByJSONString sets it; the change methods and
	 * getSaveJson dereference it.
	 */
	public RoomStat room_stat = null;
	public List<String> cate_name_list = null;

	/**
	 * Loaded from column 3 of the user row; updateBonusDate writes the table but not this field,
	 * so only reload or a new User picks up the new value.
	 */
	public Long last_bonus_date = null;
	public int reset_bonus_date = 0;

	/**
	 * Both default ids are used only in the seed insert into user_room_stat.
	 */
	private String default_room_id = "1";
	private String default_bg_id = "1";
	/**
	 * Seeded as 0 and afterwards read from column 5 of the user row.
	 */
	public int material_version;

	/**
	 * Cap checked by isPut against the total of user_item_put.
	 */
	private int max_item_num = 40;

	/**
	 * Filled from PackageManager; if the package lookup fails, versionCode stays 0 and versionName
	 * stays null.
	 */
	public int versionCode;
	public String versionName;
	public static final String EMULATOR_STR = "emu";

	public static final String UPDATED_FLG_KEY = "material_updated";

	/**
	 * Order matters: the user row must exist before items are read, and the items are read before
	 * the room state; cate_name_list is set last.
	 */
	public User(Context _context, String lang){
		this.lang = lang;

		Log.d("local_debug", "User インスタンス化！");

		// 機種ごとのユーザーID 取るようn
		String android_id = Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID);

		// With a null ANDROID_ID, every such device shares the fixed id "emu".
		if(android_id != null ){
			this.user_id = android_id;
		}else{
			this.user_id = EMULATOR_STR;
		}

		try {
			  PackageManager packageManager =_context.getPackageManager();
			  // Only versionCode and versionName are read from the result; the activity flag does
			  // not affect them.
			  PackageInfo packageInfo = packageManager.getPackageInfo(_context.getPackageName(), PackageManager.GET_ACTIVITIES);
			  this.versionCode = packageInfo.versionCode;
			  this.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.rawQuery("select * from user", null);
		// An empty user table means first launch, so the user row, the room row and the initial
		// items are all seeded here.
		if(c.getCount() < 1){
			Log.d("sqlite_debug", "ユーザデータ存在しないので初期データを設定");

			// データが無ければ初期データを設定
			db = helper.getWritableDatabase();
			// Seeds with the current field values (100000, 1, 0) and material_version 0;
			// last_bonus_date is not in the column list.
			db.execSQL("insert into user (id, myro, gem, reset_bonus_date,material_version)values(?,?,?,?,?)", new Object[]{this.user_id, this.myro, this.gem, this.reset_bonus_date, 0});

			// ルームデータも初期化
			db.execSQL("insert into user_room_stat(room_id, wall_tex_id, ceiling_tex_id, floor_tex_id, bg_id)values('"+default_room_id+"',null,null,null,"+default_bg_id+")");

			// Seeding of the starting items is left to MyRoomDB, and getUserItemsData reads them
			// back below.
			helper.insertInitItemData(_context);
		}else{
			Log.d("sqlite_debug", "ユーザデータを設定 ");
			// Positions 1 to 5 of select * must be myro, gem, last_bonus_date, reset_bonus_date
			// and material_version; if several rows exist, the values of the last row win.
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				this.myro = c.getInt(1);
				this.gem = c.getInt(2);
				this.last_bonus_date = c.getLong(3);
				this.reset_bonus_date = c.getInt(4);
				this.material_version = c.getInt(5);
				c.moveToNext();
			}
		}

		// Closed before the loaders below, because each of them opens its own MyRoomDB helper.
		c.close();
		db.close();

		this.getUserItemsData(_context);		// USER_ITEMS データ設定
		this.getUserRoomStat(_context);			// USER_ROOM_STAT 部屋情報設定

		this.cate_name_list = Item.getItemCategoryList(_context);

		// テスト端末のユーザは所持金・ジェムを補充
		if(this.user_id.equals("26f0a80cd86cee1a")){
			if(this.myro< 1000000){
				this.addMyro(_context, 1000000);
			}

			if(this.gem< 1000){
				this.addGem(_context, 1000);
			}
		}

	}

	/**
	 * Re-reads only the balance and bonus columns from the user row; items and room state are
	 * untouched, and an empty table leaves every field as it was.
	 */
	public void reload(Context _context){
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.rawQuery("select * from user", null);
		if(c.getCount() > 0){
			Log.d("sqlite_debug", "ユーザデータをReload ");
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				this.myro = c.getInt(1);
				this.gem = c.getInt(2);
				this.last_bonus_date = c.getLong(3);
				this.reset_bonus_date = c.getInt(4);
				this.material_version = c.getInt(5);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
	}

	/**
	 * Rebuilds room_stat from user_room_stat; with an empty table it falls back to room_id 0,
	 * bg_id 0 and null texture ids, and with several rows the last one wins.
	 */
	public void getUserRoomStat(Context _context){
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();

		int room_id=0, bg_id=0;
		String wall_tex_id=null, ceiling_tex_id=null, floor_tex_id=null;

		Cursor c = db.rawQuery("select * from user_room_stat", null);
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				room_id = c.getInt(0);
				wall_tex_id = c.getString(1);
				ceiling_tex_id = c.getString(2);
				floor_tex_id = c.getString(3);
				bg_id = c.getInt(4);
				c.moveToNext();
			}
		}
		c.close();
		db.close();

		this.room_stat = new RoomStat();
		// The room id is stored as an int but RoomStat takes a string, so 1 becomes "1".
		room_stat.setRoom((CommonActivity)_context,String.valueOf(room_id), _context.getAssets(), lang);

		room_stat.setCurrent_wall_tex_id(wall_tex_id);
		room_stat.setCurrent_ceiling_tex_id(ceiling_tex_id);
		room_stat.setCurrent_floor_tex_id(floor_tex_id);
		room_stat.setCurrent_bg_id(bg_id);
	}

	// ユーザが持つアイテム一覧設定
	public void getUserItemsData(Context _context){
		// Fresh collections are created before reading, so calling this again after buyItem or
		// saleItem recounts from zero instead of adding on top.
		user_item_list = new ArrayList<Item>();
		user_item_has = new HashMap<String, Integer>();
		user_item_put = new HashMap<String, Integer>();
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The put column counts the user_item_stat rows that share the user_items id; the reads
		// below rely on ui.* giving exactly id and item_id in positions 0 and 1.
		Cursor c = db.rawQuery("select ui.*,(select count(*) from user_item_stat uis where ui.id = uis.id) put from user_items ui", null);
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				int id = c.getInt(0);
				String item_id = c.getString(1);
				// Only a count of exactly 1 marks the item as placed: 0 gives false, and so does
				// 2.
				boolean put = ((c.getInt(2) == 1)?true:false);

				this.setUserItem(_context, id, item_id, put);		// this.user_item_list にitem設定 , hasに設定 4id
				c.moveToNext();
			}
		}
		c.close();
		db.close();
	}

	/**
	 * Builds an Item from assets, loads its saved position when it is placed, appends it to
	 * user_item_list, and bumps its counts in the has and put maps.
	 */
	private Item setUserItem(Context _context, int user_item_id, String item_id, boolean put){
		Log.d("local_debug", "　　所持アイテム "+user_item_id+ " - "+ item_id +"を設定");
		if(put){
			Log.d("local_debug", "　　「配置済み」");
		}
		Item item = new Item((CommonActivity) _context, item_id, (_context.getAssets()), this.lang);
		item.user_item_id = user_item_id;
		item.puted = put;
		// Only placed items have a user_item_stat row, so only they query for position, scale and
		// flags.
		if(put){
			this.setItemStat(_context, item);
		}

		user_item_list.add(item);

		// key: ^item_num.crc    value:  Item = 所持数
		if(this.user_item_has.containsKey(item.item_id)){
			Integer num = this.user_item_has.get(item.item_id);
			this.user_item_has.put(item.item_id, num+1);
		}else{
			this.user_item_has.put(item.item_id,1);
		}

		// key: ^item_num.crc    value:  Item = 配置数
		if(put){
			if(this.user_item_put.containsKey(item.item_id)){
				Integer num = this.user_item_put.get(item.item_id);
				this.user_item_put.put(item.item_id, num+1);

			}else{
				this.user_item_put.put(item.item_id,1);
			}
		}
		return item;
	}

	/**
	 * Copies the placement row for item.user_item_id onto the Item; when no row exists, the Item
	 * keeps its current values.
	 */
	private void setItemStat(Context _context, Item item){
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor c = db.rawQuery("select x,y,z,rotate_y,parent_item_id,scale_x,scale_y,scale_z,open_flg,carried_flg from user_item_stat where id = "+item.user_item_id, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				item.x = c.getFloat(0);
				item.y = c.getFloat(1);
				item.z = c.getFloat(2);
				item.rotate_y = c.getFloat(3);

				// A NULL parent means the item is not stacked on another; otherwise the stored
				// text is parsed, so "12" becomes 12.
				if(c.getString(4)==null){
					item.parent_user_tem_id = null;
				}else{
					item.parent_user_tem_id = Integer.valueOf(c.getString(4));
				}

				item.scale_x = c.getFloat(5);
				item.scale_y = c.getFloat(6);
				item.scale_z = c.getFloat(7);
				item.open_flg = c.getShort(8);
				// carried_flg is stored as 0 or 1, and only 1 means carried.
				item.carried = (c.getShort(9)==1)?true:false;
				c.moveToNext();
			}
		}
		c.close();
		db.close();
	}

	// アイテムキャリー状態の更新
	public void updateItemCarried(Context _context, Item item){
		// The boolean is turned into 0 or 1 for the column; the update only touches an existing
		// placement row, so an unplaced item changes nothing.
		int carried = 0;
		if(item.carried){ carried = 1; }

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("update user_item_stat set carried_flg = ? where id = ?",new Object[]{ carried, item.user_item_id});
		db.close();
	}

	// アイテム配置情報の保存 (USER_ITEM_STATにSAVE)
	public void saveUserItemStat(Context _context, Model3D model){
		// model.image_name holds the user_item_id as decimal text; getItem4UserItemId returns null
		// when no owned item has that id.
		Item item =  this.getItem4UserItemId(Integer.valueOf(model.image_name));		// image_name -> user_item_id

		MyRoomDB helper = new MyRoomDB(_context);

		// An item that is no longer placed loses its placement row, and its put count drops by one
		// but not below zero.
		if(item.puted == false){
			Log.d("sqlite_debug", "アイテム配置レコードからDELETE");
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("delete from user_item_stat where id = ?",new Object[]{item.user_item_id});
			db.close();

			if(this.user_item_put.containsKey(item.item_id)){
				// For example, a put count of 1 becomes 0, and a count already at 0 stays 0.
				int num = this.user_item_put.get(item.item_id) - 1;
				if(num < 0) num = 0;
				this.user_item_put.put((item.item_id), num);
			}else{
				this.user_item_put.put((item.item_id), 0);
			}

		}else{
			// 配置済み
			Integer id = item.user_item_id;
			String item_id = item.item_id;
			Float x = model.model_x;
			Float y = model.model_y;
			Float z = model.model_z;
			Float rotate_y = model.rotate_y;
			Integer parent_item_id = item.parent_user_tem_id;
			Float scale_x = model._scale._x;
			Float scale_y= model._scale._y;
			Float scale_z = model._scale._z;
			short open_flg = item.open_flg;

			// The existence check picks between insert and update, so a placement is stored at
			// most once per id.
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("select id from user_item_stat where id = "+item.user_item_id, null);

			String sql;
			Object[] args;
			if(c.getCount() < 1){
				Log.d("sqlite_debug", "アイテム配置レコードが存在しないのでINDESRT");

				// The positional insert depends on user_item_stat having these eleven columns in
				// this order plus carried_flg, which starts at 0; the put count rises only on this
				// first placement.
				sql = "insert into user_item_stat values(?,?,?,?,?,?,?,?,?,?,?,0)";
				args = new Object[]{ id, item_id, x, y, z, rotate_y, parent_item_id, scale_x, scale_y, scale_z, open_flg };

				if(this.user_item_put.containsKey(item.item_id)){
					int num = this.user_item_put.get(item.item_id) + 1;
					this.user_item_put.put(item.item_id, num);
				}else{
					this.user_item_put.put(item.item_id, 1);
				}
			}else{
				Log.d("sqlite_debug", "アイテム配置レコードUPDATE");
				// The update leaves carried_flg alone, so carrying state survives a move.
				sql = "update user_item_stat set ";
				sql += " item_id = ?,";
				sql += " x = ?," ;
				sql += " y = ?," ;
				sql += " z = ?," ;
				sql += " rotate_y = ?,";
				sql += " parent_item_id = ?,";
				sql += " scale_x = ?,";
				sql += " scale_y = ?,";
				sql += " scale_z = ?,";
				sql += " open_flg = ?";
				sql += " where id = ?";
				args = new Object[]{ item_id, x, y, z, rotate_y, parent_item_id, scale_x, scale_y, scale_z, open_flg, id };
			}
			Log.d("sqlite_debug", sql);

			// 本INSERT-UPDATE SQL
			c.close();
			db.close();
			db = helper.getWritableDatabase();

			db.execSQL(sql, args);
			db.close();
		}
	}

	public String getUserId(){
		return this.user_id;
	}

	/**
	 * Sums every placed count; with the cap at 40, 39 placed gives 40 ≤ 40, which is true, while
	 * 40 placed gives 41, which is false.
	 */
	public boolean isPut(){
		int putted = 0;
		for (Map.Entry<String, Integer> e: this.user_item_put.entrySet()) {
			putted += e.getValue();
		}

		// +1 = これから置くアイテム分も考慮
		return ((putted+1 <= this.max_item_num)?true :false);
	}

	/**
	 * With no where clause, every user row gets the date.
	 */
	public void updateBonusDate(Context _context, long date){
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "update user set ";
		sql += " last_bonus_date = " + date+" ";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * The charge comes first, and addGem or addMyro clamps the balance at 0; the row for the
	 * current room is updated next, and room_stat last.
	 */
	public void changeBg(Context _context, Bg bg, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "update user_room_stat set ";
		sql += " bg_id = ? ";
		sql += " where room_id = ?";

		// 本UPDATE SQL
		db.execSQL(sql, new Object[]{ bg.bg_id, this.getRoomStat().getRoom().room_id });
		db.close();
		this.getRoomStat().setCurrent_bg_id(Integer.valueOf(bg.bg_id));
	}

	/**
	 * Same charge, write and memory order as changeBg, applied to the wall texture column.
	 */
	public void changeWall(Context _context, Wall wall, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "update user_room_stat set ";
		sql += " wall_tex_id = ? ";
		sql += " where room_id = ?";


		// 本UPDATE SQL
		db.execSQL(sql, new Object[]{ wall.item_id, this.getRoomStat().getRoom().room_id });
		db.close();
		this.getRoomStat().setCurrent_wall_tex_id(wall.item_id);
	}

	/**
	 * Same charge, write and memory order as changeBg, applied to the ceiling texture column.
	 */
	public void changeCeiling(Context _context, Ceiling ceiling, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "update user_room_stat set ";
		sql += " ceiling_tex_id = ? ";
		sql += " where room_id = ?";


		// 本UPDATE SQL
		db.execSQL(sql, new Object[]{ ceiling.item_id, this.getRoomStat().getRoom().room_id });
		db.close();
		this.getRoomStat().setCurrent_ceiling_tex_id(ceiling.item_id);
	}

	/**
	 * Same charge, write and memory order as changeBg, applied to the floor texture column.
	 */
	public void changeFloor(Context _context, Floor floor, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "update user_room_stat set ";
		sql += " floor_tex_id = ? ";
		sql += " where room_id = ?";

		// 本UPDATE SQL
		db.execSQL(sql, new Object[]{ floor.item_id, this.getRoomStat().getRoom().room_id });
		db.close();
		this.getRoomStat().setCurrent_floor_tex_id(floor.item_id);
	}

	/**
	 * Switching rooms deletes every placement row, moves the room row to the new id with that
	 * room's default textures, and leaves bg_id as it was.
	 */
	public void changeRoom(Context _context, Room room, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete has no filter, so every item in the old room becomes unplaced in the
		// database.
		db.execSQL("delete from user_item_stat");

		String sql = "update user_room_stat set ";
		sql += " room_id = ?, ";
		sql += " wall_tex_id = ?, ";
		sql += " ceiling_tex_id = ?, ";
		sql += " floor_tex_id = ? ";
		sql += " where room_id = ?";

		// 本UPDATE SQL
		db.execSQL(sql, new Object[]{ room.room_id, room.default_wall_tex, room.default_ceiling_tex, room.default_floor_tex, this.getRoomStat().getRoom().room_id });
		db.close();

		this.getRoomStat().setRoom(room);
	}

	// user_items から売却分を削除
	public void saleItem(Context _context, Item item, int buyNum, int cost, boolean gem_flg){
		// The price is credited first (cost is added, not subtracted); then up to buyNum unplaced
		// copies with the same item_id are deleted. With 3 owned, 1 placed and buyNum 2, two rows
		// go; with buyNum 5, still only two go.
		if(gem_flg){
			this.addGem(_context, cost);
		}else{
			this.addMyro(_context, cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();

		short i = 0;
		int cnt = 0;
		// Placed copies are skipped, so a sale never removes an item that is in the room.
		while( i < this.user_item_list.size() && cnt < buyNum){
			Item u_item = this.user_item_list.get(i);
			if(u_item.puted != true && u_item.item_id.equals( item.item_id)){
				Integer uiid = u_item.user_item_id;
				Log.d("sale", "DELETE FROM USER_ITEMS WHERE ID = "+uiid+" ");
				db.execSQL("delete from user_items where id = ?",new Object[]{u_item.user_item_id});
				cnt++;
			}
			i++;
		}

		db.close();
		// user_item_list still holds the deleted copies until this reload rebuilds it.
		this.getUserItemsData(_context);		// USERのアイテム再読み込み
	}


	/**
	 * Charges once for all copies, then inserts buyNum rows; a buyNum of 0 or less inserts
	 * nothing, but the charge still happens.
	 */
	public void buyItem(Context _context, Item item, int buyNum, int cost, boolean gem_flg){
		if(gem_flg){
			this.addGem(_context, -cost);
		}else{
			this.addMyro(_context, -cost);
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();

		for(int i=0; i< buyNum; i++){
			// The id is left to the database, and the reload below picks up the new ids.
			db.execSQL("INSERT INTO USER_ITEMS(item_id)values(?)", new Object[]{ item.item_id });
		}

		db.close();
		this.getUserItemsData(_context);		// USERのアイテム再読み込み
	}


	/**
	 * Clamps at zero: 300 plus -500 stores 0 rather than -200; the update has no where clause, so
	 * every user row gets the balance.
	 */
	public void addMyro(Context _context, int value){
		if(this.myro + value < 0){
			this.myro = 0;
		}else{
			this.myro += value;
		}

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.execSQL("update user set myro = ?",new Object[]{ this.myro});

		db.close();
	}

	public int getMyro(){
		return this.myro;
	}


	/**
	 * Same clamping and unfiltered update as addMyro, applied to the gem column.
	 */
	public void addGem(Context _context, int value){
		if(this.gem + value < 0){
			this.gem = 0;
		}else{
			this.gem += value;
		}
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.execSQL("update user set gem = ?",new Object[]{ this.gem});
		db.close();
	}

	public int getGem(){
		return this.gem;
	}


	/**
	 * Changes only the in-memory room; user_room_stat is not written.
	 */
	public void setRoom(String room_id, Context _context){
		this.room_stat.setRoom( (CommonActivity) _context, room_id, _context.getAssets(), lang);
	}

	public RoomStat getRoomStat(){
		return this.room_stat;
	}


	/**
	 * Index 0 returns null, which getItemList treats as all categories; an unknown index also
	 * gives null, and with several matches the last one wins.
	 */
	public Integer getCategoryId(Context _context, int category_index){
		Integer category_id  = null;
		if(category_index != 0){
			MyRoomDB helper = new MyRoomDB(_context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("select category_id from item_categories where index_id = "+category_index, null);
			if(c.getCount() > 0){
				c.moveToFirst();
				for(int i=0 ; i < c.getCount() ; i++){
					category_id = c.getInt(0);
					c.moveToNext();
				}
			}
			c.close();
			db.close();
		}
		return category_id;
	}

	public void refreshItemList(){
	}


	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<Item> getItemList(){
		return this.user_item_list;
	}

	/**
	 * Returns one Item per item_id, the first copy in list order, filtered by category unless the
	 * lookup gave null.
	 */
	public List<Item> getItemList(Context _context, int category_index){
		Integer category_id = this.getCategoryId(_context, category_index);

		List<Item> returnList = new ArrayList<Item>();
		Map<String, Integer> checkList = new HashMap<String, Integer>();

		for(int i=0 ; i<this.user_item_list.size() ; i++){
			Item item= this.user_item_list.get(i);
			Log.d("local_debug", "------------");
			if(category_id!= null && item.item_category == category_id ){
				Log.d("local_debug", "   " + category_id  + " " +  item.item_category );
			}

			// checkList removes duplicates: three copies of one item in the chosen category add
			// only the first.
			if(	(category_id == null || item.item_category == category_id)	&& !checkList.containsKey(item.item_id)  ){
				returnList.add(item);
				checkList.put(item.item_id, 1);
			}
		}

		return returnList;

	}

	// 持ってる数、置いてる数
	public List<Integer> getItemNums(Context _context, String item_id){
		// Result is [owned, placed]; placed falls back to 0, but item_id must be a key of
		// user_item_has, because unboxing a missing count throws NullPointerException.
		List<Integer> return_list = new ArrayList<Integer>();
		int have = this.user_item_has.get(item_id);
		int put;
		if(this.user_item_put.containsKey(item_id)){
			put = this.user_item_put.get(item_id);
		}else{
			put = 0;
		}

		Log.d("local_debug", "なむなむ");
		return_list.add(have);
		return_list.add(put);

		return return_list;

	}

	/**
	 * Gives the first unplaced copy of item_id in list order, or null when every copy is placed or
	 * none is owned.
	 */
	public Item getNoPutItem(String item_id){
		Item returnItem = null;
		short i = 0;
		while(i < this.user_item_list.size()){
			Item item = (this.user_item_list.get(i));
			if(item.item_id.equals(item_id) && item.puted == false){
				returnItem = item;
				break;
			}
			i++;
		}
		return returnItem;
	}

	/**
	 * Linear search by user_item_id; gives null when nothing matches.
	 */
	public Item getItem4UserItemId( Integer user_item_id){
		Item returnItem = null;
		short i = 0;
		while(i < this.user_item_list.size()){
			Item item = (this.user_item_list.get(i));
			if(item.user_item_id.equals( user_item_id )){
				returnItem = item;
				break;
			}

			i++;
		}
		return returnItem;
	}

	public List<String> getItemCategoryList(){
		return this.cate_name_list;
	}

	////////////////////////////////////////////////////////
	// セーブデータ系
	////////////////////////////////////////////////////////

	// コレクションの取得一覧
	public List<MyRoomCollect> getMyRoomCollectionList(Context _context){

		// Builds one MyRoomCollect per saved row, in cursor order; an empty table gives an empty
		// list.
		List<MyRoomCollect> returnMap = new ArrayList<MyRoomCollect>();

		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select index_id, name, user_json, room_id from MYROOM_COLLECTION", null);

		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				MyRoomCollect col = new MyRoomCollect();
				col.id = c.getInt(0);
				col.name = c.getString(1);
				col.user_json = c.getString(2);
				col.room_id= c.getString(3);
				returnMap.add(col);
				c.moveToNext();
			}
		}

		c.close();
		db.close();

		return returnMap;
	}


	// コレクションの取得
	public MyRoomCollect getMyRoomCollection(Context _context, int id){
		// Returns null when no row has this index_id; with several rows, the last one fills the
		// object.
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select index_id, name, user_json, room_id from MYROOM_COLLECTION where index_id = "+String.valueOf(id), null);

		MyRoomCollect col = null;
		if(c.getCount() > 0){
			col = new MyRoomCollect();
			c.moveToFirst();
			for(int i=0 ; i < c.getCount() ; i++){
				col.id = c.getInt(0);
				col.name = c.getString(1);
				col.user_json = c.getString(2);
				col.room_id= c.getString(3);
				c.moveToNext();
			}
		}
		c.close();
		db.close();

		return col;
	}

	// 保存ルームコレクションカウント
	public int getMyRoomCollectCount(Context _context){
		// Counts rows through the cursor size; saveCollection uses this count to enforce its
		// limit.
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select index_id from MYROOM_COLLECTION ", null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}


	// コレクション保存INSERT
	public boolean saveCollection(Context _context, String name){
		// At most five collections: with 4 saved, 4 + 1 ≤ 5 allows the insert; with 5 saved, it
		// returns false and writes nothing.
		boolean z = false;
		int now_cnt = this.getMyRoomCollectCount(_context);
		if(now_cnt+1 <= 5){

			// The snapshot is taken from memory, so it reflects whatever placements this object
			// currently holds.
			String user_json= this.getSaveJson();
			String room_id = this.getRoomStat().getRoom().room_id;

			String sql = "INSERT INTO MYROOM_COLLECTION(name, user_json, room_id)";
			sql += "values(?, ?, ?)";

			MyRoomDB helper = new MyRoomDB(_context);
			SQLiteDatabase db = helper.getWritableDatabase();

			db.execSQL(sql, new Object[]{ name, user_json, room_id });
			db.close();
			z = true;
		}

		return z;
	}

	// コレクションの削除
	public void deleteCollection(Context _context, int id){
		MyRoomDB helper = new MyRoomDB(_context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from MYROOM_COLLECTION where index_id = ?",new Object[]{ id });
		db.close();
	}

	/**
	 * Flat form for JSON encoding: items are stored as their own JSON strings, and the room is
	 * reduced to its ids.
	 */
	class SaveUserObject{
		public String user_id = null;
		public int versionCode = 0;
		public String versionName = null;

		public List<String> user_item_list = new ArrayList<String>();
		public Map<String, Integer>    user_item_has = null;
		public Map<String, Integer>    user_item_put = null;

		public String room_stat_current_room_object_id = null;
		public String room_stat_current_wall_tex_id = null;
		public String room_stat_current_ceiling_tex_id = null;
		public String room_stat_current_floor_tex_id = null;
		public String room_stat_current_bg_id = null;

	}

	/**
	 * Both count maps go in as they are, unplaced counts included, but the item list keeps only
	 * placed items.
	 */
	public String getSaveJson(){
		SaveUserObject save = new SaveUserObject();
		save.user_id = this.user_id;
		save.versionCode = this.versionCode;
		save.versionName = this.versionName;

		// Assigned by reference, so the save object and this user share the same maps.
		save.user_item_has = this.user_item_has;
		save.user_item_put  = this.user_item_put;

		// 配置済みのアイテムのみ保存
		for (short i = 0; i < this.user_item_list.size(); i++) {
			Item item = this.user_item_list.get(i);
			if(item.puted == true){
				save.user_item_list.add(item.getJSONString());
			}
		}

		RoomStat stat = this.getRoomStat();
		save.room_stat_current_room_object_id = stat.getRoom().room_id;
		save.room_stat_current_wall_tex_id = stat.getCurrent_wall_tex_id();
		save.room_stat_current_ceiling_tex_id = stat.getCurrent_ceiling_tex_id();
		save.room_stat_current_floor_tex_id = stat.getCurrent_floor_tex_id();
		save.room_stat_current_bg_id = stat.getCurrent_bg_id();

		String json = JSON.encode(save);  // 保存用データ
		return json;
	}

	/**
	 * Builds a detached user straight from a snapshot: no user row is read, balances keep their
	 * defaults, saved_object_flg marks the origin, and only placed items come back.
	 */
	public static User getUserByJSONString(String save , AssetManager as , String lang, Context _context){
		User user = new User();
		SaveUserObject saveObj = JSON.decode(save, SaveUserObject.class);

		user.user_id  = saveObj.user_id;
		user.versionCode = saveObj.versionCode;
		user.versionName = saveObj.versionName;
		user.saved_object_flg = true;

		user.user_item_has  = saveObj.user_item_has;
		user.user_item_put = saveObj.user_item_put;
		user.user_id = saveObj.user_id;

		for (short i = 0; i < saveObj.user_item_list.size(); i++) {
			String item_json = saveObj.user_item_list.get(i);
			Item item = Item.getItemByJSONString(item_json, as, lang);
			user.user_item_list.add(item);
		}

		RoomStat room_stat = new RoomStat();

		room_stat.setRoom( (CommonActivity) _context, saveObj.room_stat_current_room_object_id, as, lang);
		room_stat.setCurrent_wall_tex_id(saveObj.room_stat_current_wall_tex_id);
		room_stat.setCurrent_ceiling_tex_id(saveObj.room_stat_current_ceiling_tex_id);
		room_stat.setCurrent_floor_tex_id(saveObj.room_stat_current_floor_tex_id);
		// The bg id travels as text and is parsed back here, so it must be decimal text; null or
		// non-numeric text makes Integer.valueOf throw NumberFormatException.
		room_stat.setCurrent_bg_id(Integer.valueOf(saveObj.room_stat_current_bg_id));
		user.room_stat = room_stat;
		return user;
	}


	/**
	 * Serializes the entire object, unlike getSaveJson, which keeps only the fields listed in
	 * SaveUserObject.
	 */
	public String getSerializeString(){
		String save = StringSerializer.serialize(this);
		return save;
	}

	public static User getUserBySerializeString(String save) throws ClassNotFoundException{
		User load = (User) StringSerializer.deserialize(save);
		return load;
	}



	////////////////////////////////////////////////////////
	// Posted nice
	////////////////////////////////////////////////////////
	private String key = "posted_today_nice_cnt_last_day";
	/**
	 * The count is stored as a float and cast to int when it is read.
	 */
	private String cntkey = "posted_today_nice_cnt";

	/**
	 * Keeps a per-day count keyed by the day as yyyyMMdd text parsed to an int; a first call
	 * stores today with 0, a later day resets to 0, and otherwise the stored count is returned.
	 */
	public int getPostedNiceCnt(Context _context){
		float cnt = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String tmp = sdf.format(new Date());

		String lastdate = ((CommonActivity) _context).getKeyValueString(key);

		if(lastdate==null){
			((CommonActivity) _context).setKeyValueString(key, tmp);
			((CommonActivity) _context).setKeyValueFloat(cntkey, 0);
		}else{

			int lastdate_int = Integer.valueOf(lastdate);
			int nowdate_int = Integer.valueOf(tmp);

			// The stored count survives while the stored day is not earlier than today, so a clock
			// moved backwards keeps it too.
			if(lastdate == tmp || lastdate_int >= nowdate_int){
				cnt = ((CommonActivity) _context).getKeyValueFloat(cntkey);
			}else{
				// 日付が変わったらカウントをリセット
				((CommonActivity) _context).setKeyValueString(key, tmp);
				((CommonActivity) _context).setKeyValueFloat(cntkey, 0);
			}
		}

		return (int) cnt;
	}

	/**
	 * Reading first lets a day change reset the count before the increment: a stored 2 on the same
	 * day becomes 3, while on a later day it becomes 1.
	 */
	public void addPostedNiceCnt(Context _context){
		int cnt = this.getPostedNiceCnt(_context);
		cnt = cnt + 1;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date());

		((CommonActivity) _context).setKeyValueString(key, today);
		((CommonActivity) _context).setKeyValueFloat(cntkey, cnt);
	}

	public void setUpdated(CommonActivity cm, boolean val){
		if(val){
			// Stored as the text "1" or "0" under one shared key.
			cm.setKeyValueString(UPDATED_FLG_KEY, "1");
		}else{
			cm.setKeyValueString(UPDATED_FLG_KEY, "0");
		}
	}

	public boolean isUpdated(CommonActivity cm){
		String val = cm.getKeyValueString(UPDATED_FLG_KEY);


		// Only "1" counts; an absent value or "0" gives false.
		if("1".equals(val)){
			return true;
		}
		return false;
	}

	// ユーザーコード取得
	public String getUserCode(CommonActivity cm){
		// The same key is written by setUserCode.
		String val = cm.getKeyValueString("my_user_code.log");
		return val;
	}

	// ユーザーコードの設定
	public void setUserCode(CommonActivity cm, String code){
		cm.setKeyValueString("my_user_code.log", code);
	}



	////////////////////////////////////////////////////////
	// ROOM KEY系
	////////////////////////////////////////////////////////
	public boolean hasRoomKey(CommonActivity cm, String room_id){
		// Any stored value counts as owning the key; buyKey writes "1".
		String val = cm.getKeyValueString("room_key_" +room_id);
		if(val != null) return true;
		return false;
	}

	public void buyKey(CommonActivity cm, String room_id, int cost, boolean gemFlg){

		// Charges through addGem or addMyro, which clamp at zero, and then records the key that
		// hasRoomKey looks for.
		if(gemFlg){
			this.addGem(cm, -(cost));
		}else{
			this.addMyro(cm, -(cost));
		}

		cm.setKeyValueString("room_key_" +room_id, "1");
	}

}
