/*
 * Shows a furnished 3D room in an Android view and lets the owner edit it. init_load_room_stat
 * loads the background, an invisible hit mesh, the floor, wall, ceiling and outer shell, then
 * starts loading each placed item on a background task; initUI builds the sprite buttons and drag
 * pads drawn over the scene. The Intent's MODE chooses whose room is loaded (the local user, a
 * saved collection or another user's JSON), which in turn decides which buttons show and whether
 * models can be selected. Touch handling runs through shared fields: a pad's onDown sets
 * scroll_type, _onScroll turns the finger position into move_ray and move_num, and _onTouching
 * consumes them on each tick through moveObject, scaleObject or walk. Placement, move, scale and
 * rotate checks cast rays from a model's hit vertices against the hit mesh, and cameraViewType (0
 * to 3, the side the camera looks from) maps screen directions to world axes.
 */
package org.zalvavo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.hypermotion.Sprite2D;
import com.dordetia.hypermotion.Sprite2DContainer;
import com.dordetia.hypermotion.Sprite3D;
import com.dordetia.hypermotion.Vector2D;
import com.dordetia.hypermotion.Vector3D;
import com.dordetia.hypermotion3d.Light3D;
import com.dordetia.hypermotion3d.Model3D;
import com.dordetia.models.MetaseqExtends;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.arnx.jsonic.util.Base64;

import org.zalvavo.activities.R;
import org.zalvavo.activities.RoomActivity;
import org.zalvavo.app.myroom.Ceiling;
import org.zalvavo.app.myroom.Floor;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.MyRoomCollect;
import org.zalvavo.app.myroom.RoomStat;
import org.zalvavo.app.myroom.User;
import org.zalvavo.app.myroom.Wall;
import org.zalvavo.common.Abstract2dView;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TapEvent;
import org.zalvavo.common.Tween;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.HttpRequest;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.lib.Util3D;
import org.zalvavo.task.PostNiceTask;
import org.zalvavo.views.factory.CeilingListRowViewFactory;
import org.zalvavo.views.factory.FloorListRowViewFactory;
import org.zalvavo.views.factory.InputNiceDialog;
import org.zalvavo.views.factory.ItemListRowViewFactory;
import org.zalvavo.views.factory.WallListRowViewFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields and helpers used but not declared here, such as camera, _model_list, light_list,
 * touch_flg, _width, _height, addImage, getImage, addModel, getModel, removeModel, reloadTex and
 * saveScreen, come from Abstract2dView or its ancestors.
 */
public class RoomView extends Abstract2dView{
	
	//パフォーマンス
	public static final int PERFORMANCE_HIGH = 0;
	public static final int PERFORMANCE_MIDDLE = 1;
	public static final int PERFORMANCE_LOW = 3;
	private int performance_mode = PERFORMANCE_MIDDLE;
	
	// TRUE 当たり判定エリアを四角で表示
	// FALSE 非表示
	private boolean debug_hit_area = true;
	
	/**
	 * initUI and changeMode(VIEW_MODE) both combine this with view_room_mode to decide whether
	 * btn_post is visible, so switching it to false hides posting in every room mode.
	 */
	private boolean myroom_post_enable = true; // TRUEの場合投稿とニースが可
	
	//設定用プール
	private static final String MODEL_NAME_BG = "backGround";
	/**
	 * Key of the invisible hit mesh loaded from the room's hit.mqo. Every ray test in this class
	 * (grounding, wall snapping, hanging, free-distance, scale and rotate checks) is cast against
	 * this model, so it must be added before any item is placed.
	 */
	private static final String MODEL_NAME_HIT = "hit_model";
	private static final String MODEL_NAME_FLOOR = "floor";
	private static final String MODEL_NAME_WALL = "wall";
	private static final String MODEL_NAME_CEILING = "ceiling";
	private static final String MODEL_NAME_OUT = "out";
	
	// 移動モード(MOVE_MODE) 選択モード(SELECT_MODE) 表示モード(VIEW_MODE) 歩きモード(WALK_MODE)
	private static final String MOVE_MODE = "move";
	/**
	 * Modes are compared with == throughout. The literal "view" passed to changeMode elsewhere is
	 * a compile-time constant, so Java interns it to the same instance as VIEW_MODE and both forms
	 * match.
	 */
	private static final String VIEW_MODE = "view";
	private static final String WALK_MODE = "walk";
	private static final String ITEM_SELECT_MODE = "item_select";
	private static final String WALL_SELECT_MODE = "wall_select";
	private static final String CEILING_SELECT_MODE = "ceiling_select";
	private static final String FLOOR_SELECT_MODE = "floor_select";

	// スクロール対象タイプ
	private static final String SCROLL_TYPE_MOVE_XZ = "move_xz";
	/**
	 * scroll_type holds one of these values. Each pad's onDown handler switches it to move_xz,
	 * move_y, scale_xy or camera_pan, and each onUp handler restores camera_rotate, which
	 * _onScroll treats as plain camera rotation.
	 */
	private static final String SCROLL_TYPE_MOVE_Y = "move_y";
	private static final String SCROLL_TYPE_ROTATE = "camera_rotate";
	private static final String SCROLL_TYPE_PAN = "camera_pan";
	private static final String SCROLL_TYPE_SLIDER = "panel_slider";
	private static final String SCROLL_TYPE_SCALE_XY = "scale_xy";
	
	private int image_num = 0;

	//各種パラメータ
	private float before_rotate_y = 0;
	/**
	 * Together with before_rotate_y and before_look_y, these hold the camera state captured in
	 * _onDown. rotationView adds the whole drag offset to this snapshot, so rotation follows the
	 * total distance from the gesture start instead of accumulating per scroll event.
	 */
	private float before_rotate_x = 0;
	private float before_rotate_z = 0;
	private float before_look_y = 0;

	//現在選択中のObject(TapかDragの対象)
	private Sprite3D selectedModel = null;
	/**
	 * Holds the XZ and Y drag pads plus the scale pad and its four step buttons; made visible only
	 * in MOVE_MODE.
	 */
	private Sprite2DContainer movePanel;
	/**
	 * Holds the rotate, remove and OK buttons for the selected item; shown together with
	 * movePanel.
	 */
	private Sprite2DContainer movePanelOk;
	/**
	 * Holds the normal viewing buttons (side rotation, back, picture, nice, post and the list
	 * buttons) shown in VIEW_MODE.
	 */
	private Sprite2DContainer viewPanel;
	/**
	 * Shares the same pad sprites as movePanel (both XZ and Y pads are added to both containers);
	 * in WALK_MODE _onTouching routes those pads to walk instead of moveObject.
	 */
	private Sprite2DContainer walkPanel;

	//現在のOperationPanelのMode情報
	private String mode = VIEW_MODE;
	
	//タッチがScrollに移ったときのScrollの対象種類
	private String scroll_type = SCROLL_TYPE_ROTATE;
	
	/**
	 * Resting alpha of every button and pad; press handlers raise a sprite to 100 and release
	 * handlers drop it back to this value.
	 */
	private float btn_alpha = 50;
	
	//自室views
	private String view_room_mode = "current";
	/**
	 * The local User built in the constructor. Currency, nice posting and every item lookup in the
	 * editing paths go through this object, whichever room is currently displayed.
	 */
	private User user = null;
	
	//コレクションモードのとき
	private User collect_user = null;
	/**
	 * Collection ID from the Intent in collection mode; execPost uses it to read the layout name
	 * of the posted collection.
	 */
	private int collect_id = 0;
	
	//ほかの人の部屋を見るモードのとき
	private String target_user_code = null;

	//拡大率変更処理用
	private float begin_zoom;
	/**
	 * Pinch zoom in _onScale and _onScaleEnd is clamped between min_zoom and max_zoom;
	 * init_load_room_stat also starts the camera at min_zoom.
	 */
	private float max_zoom = 2f;
	private float min_zoom = 0.8f;

	//移動するXYZやスライドの移動量など
	private float move_num = 100;
	private float slider_per = 100;
	/**
	 * Degrees added to an item's rotate_y by one tap of the rotate button in rotateYObject, so
	 * four taps make a half turn.
	 */
	private float rotate_num = 45;
	
	//cameraのタイプ
	private int cameraViewType = 0;
	
	//Item選択リスト情報
	private View item_list_view;
	/**
	 * Spinner position kept across openings of the item list, so reopening it shows the last
	 * chosen category.
	 */
	private int selected_category_index = 0;
	
	//移動・拡大の方向
	private String move_ray = null;
	
	//!!!!!!!!!!!----------------壁紙関係----------------------!!!!!!!!!!!
	private View wall_list_view;
	/**
	 * Each list view is non-null only while its panel is attached to the activity's root layout;
	 * the close methods set it back to null.
	 */
	private View ceiling_list_view;
	private View floor_list_view;
	
	/**
	 * Assigned from the scene when the matching list opens, so the row buttons can swap the live
	 * texture for a preview.
	 */
	private MetaseqExtends wallModel;
	private MetaseqExtends ceilingModel;
	private MetaseqExtends floorModel;
	
	/**
	 * Set when a row's button is tapped and read by the confirm methods. These are not cleared
	 * when a list closes, so a reopened list starts with the previous choice until a row is
	 * tapped.
	 */
	private Wall selectedWall = null;
	private Ceiling selectedCeiling = null;
	private Floor selectedFloor = null;
	
	//変更時の支払い情報
	private boolean tmp_gem_flg = false;
	/**
	 * Shared by the wall, ceiling and floor paths: confirmChangeX records the price and whether it
	 * is in Gem, and changeX passes both to the matching User method after the dialog is accepted.
	 */
	private int tmp_wall_cost = 0;
	
	/**
	 * Alpha given to every other item while one is selected in MOVE_MODE, so the selected model
	 * stands out.
	 */
	private float not_selected_item_alpha = 60;
	
	/**
	 * Starts as "jp"; the constructor overwrites language with the activity's stored "lang" value
	 * before any string is looked up.
	 */
	private LanguageLibrary lang = new LanguageLibrary("jp");
	
	private MyRoomCollect other_user_collect = null;
	
	//ニース
	private boolean nice_locked = false;
	/**
	 * The open comment dialog, or null. execPostNice and addBonusNice read its comment text, so it
	 * stays open until the task callback finishes and closeNiceDialog runs.
	 */
	private InputNiceDialog nice_dialog = null;
	
	//現在選択中の壁Texを元に戻す用
	private String beforeWallTex;
	/**
	 * Texture names captured when each list opens; the back button and a tap outside the list
	 * restore them to undo the preview.
	 */
	private String beforeCeilingTex;
	private String beforeFloorTex;
	
	private boolean thum4post = false;
	
	/**
	 * Reference screen width for layout. scale is _width / 480 * 100 as an int percent, so a
	 * 720-pixel-wide view gives scale 150 and image_scale 1.5.
	 */
	private float origin_width = 480;
	
	/**
	 * context must be a CommonActivity and, for the later casts, a RoomActivity. exec runs at
	 * once, so the Intent has to carry a MODE extra: without it mode is null and the equals call
	 * throws.
	 */
	public RoomView(Context context, int disp_width, int disp_height){
		super(context, disp_width, disp_height); //一応親クラスコンストラクタ
		// The local user is created before exec, because collection mode reads saved collections
		// from it.
		user = new User(_context, (String)((CommonActivity)context).getKeyValueString("lang"));
		lang.language = (String)((CommonActivity)_context).getKeyValueString("lang");
		exec();
	}
	
	/**
	 * Chooses the User whose room is drawn, records the room mode and builds the UI and scene.
	 * Each call adds every model again, so it is meant to run once per view.
	 */
	public void exec(){
		Intent i = ((Activity)_context).getIntent();
		// This local shadows the mode field: it is the room mode from the Intent, while the field
		// holds the operation panel mode.
		String mode = i.getStringExtra("MODE");
		//自室表示
		User load_user;
		if(mode.equals("current")){
			load_user = user;
			Log.d("local_debug", "●自室モード");
		}else if(mode.equals("collection")){
			// ID falls back to 9999 when the extra is missing.
			int id = i.getIntExtra("ID", 9999);
			// The collection is read from the local user's saved collections, and the room owner
			// is rebuilt from the JSON stored with it.
			MyRoomCollect collect = user.getMyRoomCollection(_context, id);
			load_user = User.getUserByJSONString(collect.user_json, _context.getAssets(), lang.language, _context);
			// Kept so that execPost can save the collection's JSON and name when posting from this
			// room.
			collect_user = load_user;
			collect_id = id;
			Log.d("local_debug", "●コレクションモード " + id);
			Log.d("local_debug", collect.user_json);
		}else if(mode.equals("other_user")){
			// Here the ID is only logged; the other user's code is stored in target_user_code for
			// nice posting and their room comes entirely from USER_JSON.
			int id = i.getIntExtra("ID", 9999);
			String user_code = i.getStringExtra("USER_CODE"); // 相手のコード
			String user_json = i.getStringExtra("USER_JSON"); // 他人のJSON
			target_user_code = user_code;
			load_user = User.getUserByJSONString(user_json, _context.getAssets(), lang.language, _context);
			Log.d("local_debug", "●他人のへやモード " + id);
			//これで他人のUserが出来上がる
		}else{
			// Any unknown MODE value is treated as the user's own room, and view_room_mode records
			// "current".
			mode = "current";
			load_user = user;
			Log.d("local_debug", "●不明モード");
		}
		// view_room_mode gates button visibility in initUI and changeMode and allows model
		// selection only in "current".
		view_room_mode = mode;
		
		// UIセットアップ
		initUI();
		//各種モデルデータを読み込み 複数回呼ばれた場合は2度読み込んで重なる
		init_load_room_stat(load_user);
	}
	
	/**
	 * Only models with hit_flg set are touched; init_load_room_stat loads every room model with
	 * hit_flg false and items with true, so this dims or restores items alone and leaves the
	 * selected one at full alpha.
	 */
	private void setAlphaItem(float alpha){
		for(int i = 0; i < _model_list.size(); i++){
			Sprite3D _model = _model_list.get(i);
			if(_model.hit_flg && _model != selectedModel){
				_model._alpha = alpha;
			}
		}
	}
	
	/**
	 * nice_locked stays true from the OK tap until a post callback clears it, so a second dialog
	 * cannot open while a post is in flight.
	 */
	private void confirmNice(){
		if(!nice_locked){
			Log.d("nice", target_user_code);
			Log.d("nice", String.valueOf(user.getPostedNiceCnt(_context)));
			user.getPostedNiceCnt(_context);
			// コメント入力画面をだす
			nice_dialog = new InputNiceDialog(_context, lang);
			// nice_locked is set before execPostNice, so repeated OK taps start at most one
			// PostNiceTask until addBonusNice or postNiceError unlocks it.
			Button btn = nice_dialog.getOkButton();
	        btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			if(!nice_locked){
	    				nice_locked = true;
	    				execPostNice();
	    			}
	    		}
	    	});
	        btn = nice_dialog.getCancelButton();
	        btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// Cancelling clears the lock and discards the dialog without posting.
	    			nice_locked = false;
	    			closeNiceDialog();
	    		}
	    	});
	        nice_dialog.show();
		}
	}
	/**
	 * Safe to call repeatedly: dismiss runs only while a dialog is held, and the field is nulled
	 * afterwards.
	 */
	private void closeNiceDialog(){
		if(nice_dialog != null){
			nice_dialog.dismiss();
			nice_dialog = null;
		}
	}
	/**
	 * Starts a PostNiceTask for target_user_code with the dialog's comment; the interceptor turns
	 * the string result into a reward, an error message or the generic failure.
	 */
	private void execPostNice(){
		TweenInterceptor callbacks = new TweenInterceptor(){
			public void complete(Object val){
				String res = (String)val;
				// "1" means success. Any other number is passed on as a message code; other text
				// is a failed connection.
				if("1".equals(res)){
					addBonusNice();
				}else if(res != null && res.matches("\\d+")){
					postNiceError(res);
				}else{
					completeError();
				}
			}
			public void completeError(){
				// Failures with no numeric result are shown as message code 17 through the same
				// error dialog.
				postNiceError("17");
			}
		};
		// The comment text is read here, while nice_dialog is still open; it is dismissed only in
		// the result handlers.
		PostNiceTask task_ = new PostNiceTask((Activity)_context, user, target_user_code, nice_dialog.getComment(), callbacks);
		task_.execute();
	}
	/**
	 * Rewards 1000 Myro, or 1.2 times that when a comment was entered. 1000 * 1.2 gives the double
	 * 1200.0, whose text "1200.0" becomes a BigDecimal rounded half-up to 1200; without a comment
	 * the result is 1000.
	 */
	private void addBonusNice(){
		double up_times = 1.0;
		if(nice_dialog.getComment().length() > 0){
			up_times = 1.2;
		}
		double add_myros = 1000 * up_times;
		// Building the BigDecimal from the string form keeps the rounding on the printed decimal
		// value rather than on the raw binary fraction.
		String s = String.valueOf(add_myros);
		BigDecimal bi = new BigDecimal(s);
		int add_myros_int = bi.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
		// Adds the rounded amount to the local user's Myro before the message is shown.
		user.addMyro(_context, add_myros_int);
		
		String msg = lang.getStringFromCode(105);
		msg += "\n "+ add_myros_int +" Myro GET!!";
		
		Context context = _context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(lang.getString("Info"));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton(lang.getString("戻る"),null);
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// The dialog is closed and the lock released only after the reward is applied, so the
		// comment is still readable above.
		closeNiceDialog();
		nice_locked = false;
	}
	/**
	 * res must be a string of digits; callers pass either a numeric result from the task or "17".
	 * The dialog is dismissed and the lock cleared so another nice can be tried.
	 */
	private void postNiceError(String res){
		Context context = _context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(lang.getString("Error"));
		alertDialogBuilder.setMessage(lang.getStringFromCode(Integer.valueOf(res)));
		alertDialogBuilder.setPositiveButton(lang.getString("戻る"),null);
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		closeNiceDialog();
		nice_locked = false;
	}
	
	//ルームを投稿する 確認する
	private void confirmPost(){
		// thum4post sends the next screenshot to posting instead of the viewer. It also blocks
		// sprite taps until execPost, the back button or cancelling this dialog resets it.
		thum4post = true;
		// Asks for confirmation with message code 11; only the positive button continues to the
		// screenshot.
		Context context = _context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(lang.getString("部屋の投稿"));
		alertDialogBuilder.setMessage(lang.getStringFromCode(Integer.valueOf(11)));
		
		alertDialogBuilder.setPositiveButton(lang.getString("投稿する"),
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int which) {
		    	// Continues with the capture that onCompleteSnapShot routes to posting, because
		    	// thum4post is already true.
		    	screenShot4postRoom();
		    }
		});
		
		alertDialogBuilder.setNegativeButton(lang.getString("戻る"),new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	thum4post = false;
		    }
		});
		
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	thum4post = false;
		    }
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Proceeds unless the owner object for the active mode is missing: collection needs
	 * collect_user and current needs user, while other modes pass both tests.
	 */
	private void screenShot4postRoom(){
		if((collect_user != null || !view_room_mode.equals("collection"))
				&& (user != null || !view_room_mode.equals("current"))){
			// Captured without saving (false); onCompleteSnapShot sees thum4post and sends the
			// image to execPost.
			thum4post = true;
			screenShot(false);
		}
	}
	
	//ルームを投稿する
	private void execPost(Bitmap thum){
		// The thumbnail is compressed to JPEG at quality 100 and Base64-encoded as the room_img64
		// field.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		thum.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		
		String base64 = Base64.encode(byteArray);
		
		// In other_user mode neither branch below runs, so user_json and user_id stay null and the
		// layout name stays empty; initUI keeps btn_post hidden there.
		String user_json = null;
		String layout_name = "";
		String user_id = null;
		
		if(view_room_mode.equals("collection")){
			// A collection posts the collection owner's JSON, name and id; the current room posts
			// the local user's JSON and its room name.
			user_json = collect_user.getSaveJson();
			layout_name = collect_user.getMyRoomCollection(_context, collect_id).name;
			user_id = collect_user.user_id;
		}else if(view_room_mode.equals("current")){
			user_json = user.getSaveJson();
			layout_name = user.getRoomStat().getRoom().room_name;
			user_id = user.user_id;
		}
		Log.d("http", layout_name);
		String url = "https://server.example/myroom_android/sapl/postRoom/";
		
        // Sends a POST with the layout name, saved user JSON, Base64 image, user id as device_id,
        // and the local user's material and app versions.
        HttpRequest http = new HttpRequest();
        http.setTargetUrl(url);
        http.setRequestType(HttpRequest.REQUEST_TYPE_POST);
        http.setParam("layout_name", layout_name);
        http.setParam("user_json", user_json);
        http.setParam("room_img64", base64);
        http.setParam("device_id", user_id);
        http.setParam("mat_ver", user.material_version);
        http.setParam("app_ver", user.versionCode);
        try{
			// Success is reported whenever doRequest returns without throwing; any exception shows
			// message code 13 instead.
			http.doRequest();
			((RoomActivity) _context).viewAlertThread("Complete", lang.getStringFromCode(12), "OK");
		}catch(Exception e){
			((RoomActivity) _context).viewAlertThread("Network error.", lang.getStringFromCode(13), "OK");
		}finally{
			// The resized thumbnail is recycled whether or not the request failed, so it must not
			// be used after this method.
			if(thum != null)
				thum.recycle();
		}
        ((RoomActivity) _context).viewLoadingThread(false);
        // Reset last so taps stay blocked until the loading indicator is hidden and the result
        // alert is queued.
        thum4post = false;
	}
	
	//一般操作パネルを表示させない状態のスクリーンショットonCompleteSnapShotに続く
	private void screenShot(boolean is_save){
		// Each listed button is mapped to false and passed to saveScreen with titleName "myroom";
		// btn_pic passes is_save true and the posting path passes false.
		HashMap<Sprite2D, Boolean> visibleHashMap = new HashMap<Sprite2D, Boolean>();
		
		visibleHashMap.put(getImage("btn_pic"), false);
		visibleHashMap.put(getImage("btn_item_list"), false);
		visibleHashMap.put(getImage("btn_wall_list"), false);
		visibleHashMap.put(getImage("btn_ceiling_list"), false);
		visibleHashMap.put(getImage("btn_floor_list"), false);
		visibleHashMap.put(getImage("btn_post"), false);
		visibleHashMap.put(getImage("btn_nice"), false);
		visibleHashMap.put(getImage("btn_back"), false);
		visibleHashMap.put(getImage("btn_move_left"), false);
		visibleHashMap.put(getImage("btn_move_right"), false);
		visibleHashMap.put(getImage("btn_pan_bg"), false);
		visibleHashMap.put(getImage("btn_pan"), false);
		String titleName = "myroom";
		
		saveScreen(titleName, visibleHashMap, is_save);
	}
	/**
	 * Receives a finished capture. Outside posting it opens the picture viewer; during posting it
	 * shrinks the image, recycles the original, deletes any file behind uri and posts the copy.
	 */
	@Override
	public void onCompleteSnapShot(Bitmap shot, String uri){
		if(!thum4post) ((RoomActivity) _context).viewPic(shot, lang, uri);
		else{
			((RoomActivity) _context).viewLoadingThread(true);
			// Fits the capture into a 240 by 180 box with the aspect ratio kept; see
			// resizeBitmapToDisplaySize.
			Bitmap resizedbm = resizeBitmapToDisplaySize((Activity)_context, shot, 240, 180);
			// 元のイメージをrecycle
			if(shot != null){
				// The full-size capture is recycled right after the copy is made; only resizedbm
				// is used from here on.
				shot.recycle();
			}
			// The posting capture is not kept: the file at the resolved path is deleted when it
			// exists, and its absence is only logged.
			if(uri != null){
				String path = ((CommonActivity)_context).getPathByURI(Uri.parse(uri));
				Log.d("local_debug", "FILE PATH ============== " + Uri.parse(uri).getPath());
				Log.d("local_debug", "FILE PATH ============== " + path);
				File file = new File(path);
				if(file.exists()){
					file.delete();
					Log.d("local_debug", path+"を削除");
				}else{
					Log.d("local_debug", path+"が有りませんでした");
				}
			}
			execPost(resizedbm);
		}
	}
	// bitmapをリサイズする
	// disp_activity : activity自身
	// src : リサイズするイメージ
	// width, height : 最大の長さ(幅と高さを入れると一番長い方に合わせてくれる)
	public static Bitmap resizeBitmapToDisplaySize(Activity disp_activity, Bitmap src, float width, float height){
		// Scales uniformly by the smaller of width / source_width and height / source_height. An
		// 800 by 480 source in a 240 by 180 box gives 0.3 and 0.375, so 0.3 is used and the result
		// is 240 by 144. A source smaller than the box is scaled up.
		int source_width = src.getWidth();
		int source_height = src.getHeight();
		
		Matrix matrix = new Matrix();
		DisplayMetrics disp = new DisplayMetrics();
		disp_activity.getWindowManager().getDefaultDisplay().getMetrics(disp);
		float scale_w = width / source_width;
		float scale_h = height / source_height;
		if(scale_w > scale_h){
			matrix.postScale(scale_h, scale_h);
		}else{
			matrix.postScale(scale_w, scale_w);
		}
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, source_width, source_height,matrix, true);
		int dst_width = dst.getWidth();
		int dst_height = dst.getHeight();
		return dst;
	}
	
	//非同期でアイテムを読み込み
	private void loadItemThread(Item item){
		// Only items marked as placed get a model; unplaced ones are skipped and only the log line
		// below runs.
		if(item.puted){
			AsyncTask<Item, Integer, Long> task = new AsyncTask<Item, Integer, Long>(){
				@Override
				protected void onPreExecute(){
				}
				// The model file is parsed on the background thread; addModel is also called from
				// here, so items appear once each task finishes, in no fixed order.
				protected Long doInBackground(Item... obj){
					Item item = obj[0];
					try{
						Log.d("local_debug", item.item_name + "を非同期に読み込み中");
						MetaseqExtends mqo = new MetaseqExtends(_context, item.mqo_path, true);
						// A light is attached before placement values are copied, so a lit item
						// gets its light on first display.
						light_add_model(item, mqo); //光源だったら光源オブジェクトを追加する
						mqo.hit_flg = true;
						mqo.tex_name = item.tex_file_name;
						mqo.model_x = item.x;
						mqo.model_y = item.y;
						mqo.model_z = item.z;
						mqo.rotate_y = item.rotate_y;
						mqo._scale = new Vector3D(item.scale_x,item.scale_y,item.scale_z);
						// The model key is the user item id as text. Elsewhere image_name is
						// parsed back into that id with Integer.valueOf, so the key must stay
						// numeric.
						addModel(item.user_item_id.toString(), mqo);
					}catch(Exception e){
					}
					// Any exception while loading leaves the item out of the scene; nothing is
					// logged and null is returned either way.
					return null;
				}
			};
			task.execute(item);
		}
		Log.d("local_debug", item.item_name + "の非同期処理設定完了");
	}
	
	public void initUI() {
		//UIデータ読み込み
		//scaleから取得
		int scale = (int)(_width / origin_width * 100);
		float image_scale = _width / origin_width;

		// 当たり判定ヒット画像表示
		if(debug_hit_area){
			// Debug sprite drawn additively; viewHitArea4Model later moves and resizes it over the
			// selected model's projected bounds.
			Sprite2D hit_area_img = addImage("HIT_AREA", R.drawable.debug_hit_area, "LEFT_UP");
			hit_area_img.current_blend_type = "add";
		}
		
		// panelEvent only changes the pressed look; the actual actions run in _onSingleTapTarget,
		// which dispatches by image name.
		float panel_alpha = btn_alpha;
		TapEvent panelEvent = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}
		};
		walkPanel = new Sprite2DContainer();
		movePanel = new Sprite2DContainer();

		//movePanelXZ
		Sprite2D bgxz = addImage("movePanelXZBg", R.drawable.ui_obj_panel_move_xz_bg, "LEFT_DOWN");
		// Pad backgrounds are not tappable, so a touch on them reaches the knob sprite or the
		// general gesture handlers.
		bgxz.hit_flg = false;
		bgxz._alpha = panel_alpha;
		bgxz._scale = scale;
		// The same sprite is added to both movePanel and walkPanel, so the pads appear in both
		// move and walk modes.
		movePanel.add(bgxz, 0, 0);
		walkPanel.add(bgxz, 0, 0);
		
		//movePanelY
		Sprite2D bgy = addImage("movePanelYBg", R.drawable.ui_obj_panel_move_y_bg, "RIGHT_DOWN");
		bgy.hit_flg = false;
		bgy._alpha = panel_alpha;
		bgy._scale = scale;
		movePanel.add(bgy, _width, 0);
		walkPanel.add(bgy, _width, 0);

		// Knob centre is 64 reference pixels right of and above the bottom-left corner of the pad
		// background, scaled by image_scale; the onUp handler uses the same offset to snap it
		// back.
		Vector3D center = new Vector3D(bgxz._x + (64*image_scale), bgxz._y + (64*image_scale), 0);
		Sprite2D im = addImage("movePanelBtnXZ", R.drawable.ui_obj_panel_move_btn, "CENTER");

		im.hit_flg = true;
		im._alpha = panel_alpha;
		im._scale = scale;
		// Pressing the knob puts scrolling into XZ-move mode and clears move_ray and move_num, so
		// no direction from an earlier drag is replayed before _onScroll sets a new one.
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
				scroll_type = SCROLL_TYPE_MOVE_XZ;
				move_ray = null;
				move_num = 0;
				touch_flg = true;
			}
			@Override
			public void onUp(Sprite2D img) {
				// On release the knob returns to the pad centre, scrolling falls back to camera
				// rotation and move_num is zeroed, which stops moveObject or walk on the next
				// tick.
				touch_flg = false;
				img._alpha = btn_alpha;
				//移動させるボタンを中央に戻す
				Sprite2D btn = getImage("movePanelBtnXZ");
				Sprite2D bg = getImage("movePanelXZBg");
				btn._x = bg._x + (_width / origin_width * 64);
				btn._y = bg._y + (_width / origin_width * 64);
				scroll_type = SCROLL_TYPE_ROTATE;
				move_ray = null;
				move_num = 0;
			}
		};
		movePanel.add(im, center._x, center._y);
		walkPanel.add(im, center._x, center._y);

		// The Y pad is anchored bottom-right, so its knob centre is 64 scaled pixels left of the
		// background's x.
		center = new Vector3D(bgy._x - (64*image_scale), bgy._y + (64*image_scale), 0);
		im = addImage("movePanelBtnY", R.drawable.ui_obj_panel_move_btn, "CENTER");

		im.hit_flg = true;
		// Neither handler clears move_ray or move_num; once scroll_type returns to rotate on
		// release, _onTouching no longer acts on them.
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				touch_flg = true;
				img._alpha = 100;
				scroll_type = SCROLL_TYPE_MOVE_Y;
			}
			@Override
			public void onUp(Sprite2D img) {
				touch_flg = false;
				img._alpha = btn_alpha;
				Sprite2D btn = getImage("movePanelBtnY");
				Sprite2D bg = getImage("movePanelYBg");
				btn._x = bg._x - (_width / origin_width * 64);
				btn._y = bg._y + (_width / origin_width * 64);
				scroll_type = SCROLL_TYPE_ROTATE;
			}
		};
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanel.add(im, center._x, center._y);
		walkPanel.add(im, center._x, center._y);

		
		//------------------------------------------------------
		//拡大縮小パネル
		Sprite2D bgscale = addImage("movePanelXZScaleBg", R.drawable.ui_scale_bg, "LEFT_DOWN");
		bgscale.hit_flg = false;
		bgscale._alpha = panel_alpha;
		bgscale._scale = scale;
		// The scale pad sits 133 scaled pixels above the XZ pad's origin; its centre is therefore
		// at 197, which is where the width buttons below are placed.
		movePanel.add(bgscale, 0, bgxz._y + (133 * image_scale));
		
		//movePanelBtnScaleWB
		im = addImage("movePanelBtnScaleWB", R.drawable.ui_btn_scale_w_b, "LEFT_CENTER");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanel.add(im, 96 * image_scale, bgxz._y + (197 * image_scale));
		
		//movePanelBtnScaleWS
		im = addImage("movePanelBtnScaleWS", R.drawable.ui_btn_scale_w_s, "LEFT_CENTER");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanel.add(im, 0, bgxz._y + (197 * image_scale));
		
		//movePanelBtnScaleHB
		im = addImage("movePanelBtnScaleHB", R.drawable.ui_btn_scale_h_b, "UP");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanel.add(im, 64 * image_scale, bgxz._y + (261 * image_scale));
		
		//movePanelBtnScaleHS
		im = addImage("movePanelBtnScaleHS", R.drawable.ui_btn_scale_h_s, "DOWN");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanel.add(im, 64 * image_scale, bgxz._y + (133 * image_scale));
		
		//scale button
		Vector3D centerScale = new Vector3D(bgscale._x + (64*image_scale), bgscale._y + (64*image_scale), 0);
		im = addImage("movePanelBtnScale", R.drawable.ui_obj_panel_move_btn, "CENTER");
		im.hit_flg = true;
		im._alpha = panel_alpha;
		im._scale = scale;
		// Same knob behaviour as the XZ pad, but dragging sets move_ray to scale_x or scale_y for
		// scaleObject.
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
				scroll_type = SCROLL_TYPE_SCALE_XY;
				move_ray = null;
				move_num = 0;
				touch_flg = true;
			}
			@Override
			public void onUp(Sprite2D img) {
				touch_flg = false;
				img._alpha = btn_alpha;
				//移動させるボタンを中央に戻す
				Sprite2D btn = getImage("movePanelBtnScale");
				Sprite2D bg = getImage("movePanelXZScaleBg");
				btn._x = bg._x + (_width / origin_width * 64);
				btn._y = bg._y + (_width / origin_width * 64);
				scroll_type = SCROLL_TYPE_ROTATE;
				move_ray = null;
				move_num = 0;
				//テクスチャを読み込み直す
				if(selectedModel != null){
					Log.d("scale", "Reload Tex.");
					selectedModel.load_tex_flg = false;
					viewHitArea4Model(selectedModel);
				}
			}
		};
		movePanel.add(im, centerScale._x, centerScale._y);
		// Hidden until changeMode(MOVE_MODE) shows it.
		movePanel.setVisible(false);
		
		//movePanelOk
		movePanelOk = new Sprite2DContainer();
		
		im = addImage("movePanelBtnRotate", R.drawable.ui_move_panel_btn_rotate, "LEFT_DOWN");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		// (scale)/100 is int division: with scale 150 it is 1, so this offset is 16 pixels, while
		// scale 250 gives 2 and 32.
		movePanelOk.add(im, ((scale)/100)*16, ((scale)/100)*16);

		im = addImage("movePanelBtnRemove", R.drawable.ui_move_panel_btn_remove, "RIGHT_UP");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanelOk.add(im, -((scale)/100)*16, ((scale)/100)*-16);

		im = addImage("movePanelBtnOK", R.drawable.ui_move_panel_btn_ok, "CENTER");
		im.hit_flg = true;
		im.event = panelEvent;
		im._alpha = panel_alpha;
		im._scale = scale;
		movePanelOk.add(im, 0,0);
		
		movePanelOk.setVisible(false);
		// Centre of the OK group is three quarters across the screen at half height; the rotate
		// and remove buttons are offset from it.
		movePanelOk.setPosition(_width - (_width/4), (_height/2));
		
		//---------------------------------------------------------------------
		//ViewPanel
		viewPanel = new Sprite2DContainer();
		
		//btn_move_left
		Sprite2D btn_move_left = addImage("btn_move_left", R.drawable.ui_btn_left_view, "LEFT_CENTER");
		// Same int division as above; the left arrow sits 10 pixels times the whole-number scale
		// factor from the left edge at mid-height.
		btn_move_left._x = ((scale)/100)*10;
		btn_move_left._y = (_height/2);
		btn_move_left._alpha = btn_alpha;
		btn_move_left._scale = scale;
		viewPanel.add(btn_move_left, btn_move_left._x, btn_move_left._y);
		
		//btn_move_right
		Sprite2D btn_move_right = addImage("btn_move_right", R.drawable.ui_btn_right_view, "RIGHT_CENTER");
		btn_move_right._x = _width - (((scale)/100)*10);
		btn_move_right._y = (_height/2);
		btn_move_right._alpha = btn_alpha;
		btn_move_right._scale = scale;
		viewPanel.add(btn_move_right, btn_move_right._x, btn_move_right._y);
		
		//btn_back
		im = addImage("btn_back", R.drawable.ui_btn_back, "LEFT_DOWN");
		im.hit_flg = true;
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		im._alpha = btn_alpha;
		im._scale = scale;
		viewPanel.add(im, ((scale)/100)*10, ((scale)/100)*20);
		
		//btn_pic
		im = addImage("btn_pic", R.drawable.ui_btn_pic, "RIGHT_DOWN");
		im._x = _width - (((scale)/100)*10);
		im._y = ((scale)/100)*20;
		im._alpha = btn_alpha;
		im._scale = scale;
		viewPanel.add(im, im._x, im._y);
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		// Picture button only for the user's own room and collections; btn_nice takes the same
		// spot for other users' rooms.
		im._visible = view_room_mode.equals("current") || view_room_mode.equals("collection") ? true : false ;
		
		//btn_pic => btn_nice
		im = addImage("btn_nice", R.drawable.ui_btn_nice, "RIGHT_DOWN");
		im._x = _width - (((scale)/100)*10);
		im._y = ((scale)/100)*20;
		im._alpha = btn_alpha;
		im._scale = scale;
		viewPanel.add(im, im._x, im._y);
		im.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}
		};
		im._visible = view_room_mode.equals("other_user");
		
		//btn_post
		Sprite2D btn_post = addImage("btn_post", R.drawable.ui_btn_post_s, "UP");
		btn_post._x = _width / 2;
		btn_post._y = _height - ((((scale)/100)*10));
		btn_post._alpha = btn_alpha;
		btn_post._scale = scale;
		viewPanel.add(btn_post, btn_post._x, btn_post._y);
		btn_post.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		// Posting is offered only for the own room or a collection, and only while
		// myroom_post_enable is true.
		btn_post._visible = (view_room_mode.equals("collection") || view_room_mode.equals("current")) && myroom_post_enable ;// ほかの人の部屋モードでは投稿不可
		
		//btn_item_list
		Sprite2D btn_item_list = addImage("btn_item_list", R.drawable.ui_btn_item_list, "RIGHT_UP");
		btn_item_list._x = _width - (((scale)/100)*10);
		btn_item_list._y = _height - (((scale)/100)*10);
		btn_item_list._alpha = btn_alpha;
		btn_item_list._scale = scale;
		viewPanel.add(btn_item_list, btn_item_list._x, btn_item_list._y);
		btn_item_list.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		// The item, wall, ceiling and floor list buttons show only in the user's own room,
		// matching the selection rule in _onSingleTapTarget for 3D models.
		btn_item_list._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
		
		//btn_wall_list
		Sprite2D btn_wall_list = addImage("btn_wall_list", R.drawable.ui_btn_wall_list, "LEFT_UP");
		btn_wall_list._x = ((scale)/100)*10;
		btn_wall_list._y = _height - (((scale)/100)*10);
		btn_wall_list._alpha = btn_alpha;
		btn_wall_list._scale = scale;
		viewPanel.add(btn_wall_list, btn_wall_list._x, btn_wall_list._y);
		btn_wall_list.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		btn_wall_list._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
		
		//btn_ceiling_list
		Sprite2D btn_ceiling_list = addImage("btn_ceiling_list", R.drawable.ui_btn_ceiling_list, "LEFT_UP");
		// Here the scale is divided as a float, so with scale 150 the ceiling button sits 48
		// pixels right of the wall button.
		btn_ceiling_list._x = (float) (btn_wall_list._x + (32 * ((float)scale/100)));
		btn_ceiling_list._y = _height - (((scale)/100)*10);
		btn_ceiling_list._alpha = btn_alpha;
		btn_ceiling_list._scale = scale;
		viewPanel.add(btn_ceiling_list, btn_ceiling_list._x, btn_ceiling_list._y);
		btn_ceiling_list.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		btn_ceiling_list._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
		
		//btn_floor_list
		Sprite2D btn_floor_list = addImage("btn_floor_list", R.drawable.ui_btn_floor_list, "LEFT_UP");
		btn_floor_list._x = (float) (btn_ceiling_list._x + (32 * ((float)scale/100)));
		btn_floor_list._y = _height - (((scale)/100)*10);
		btn_floor_list._alpha = btn_alpha;
		btn_floor_list._scale = scale;
		viewPanel.add(btn_floor_list, btn_floor_list._x, btn_floor_list._y);
		btn_floor_list.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		btn_floor_list._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
		
		btn_move_left.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		btn_move_right.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
			}		
		};
		
		//btn_pan_bg
		Sprite2D btn_pan_bg = addImage("btn_pan_bg", R.drawable.ui_btn_pan_view_bg, "DOWN");
		// The pan slider is not added to any container; changeMode sets its visibility directly,
		// showing it in every mode except WALK_MODE.
		btn_pan_bg._x = _width / 2;
		btn_pan_bg._y = ((scale)/100)*20;
		btn_pan_bg._alpha = btn_alpha;
		btn_pan_bg._scale = scale;
		btn_pan_bg.hit_flg = false;
		
		//btn_pan
		Sprite2D btn_pan = addImage("btn_pan", R.drawable.ui_btn_pan_view, "DOWN");
		btn_pan._x = _width / 2;
		// Knob y is half of the background width times the whole-number scale factor above the
		// background's y.
		btn_pan._y = btn_pan_bg._y + ((btn_pan_bg._width * ((scale)/100)) / 2f);
		btn_pan._alpha = btn_alpha;
		btn_pan._scale = scale;
		btn_pan.hit_flg = true;
		btn_pan.event = new TapEvent() {
			@Override
			public void onDown(MotionEvent e, Sprite2D img) {
				img._alpha = 100;
				// While the knob is held, _onScroll sends the finger's x to panView; release
				// returns scrolling to rotation.
				scroll_type = SCROLL_TYPE_PAN;
			}
			@Override
			public void onUp(Sprite2D img) {
				img._alpha = btn_alpha;
				scroll_type = SCROLL_TYPE_ROTATE;
			}		
		};
	}
	
	//ドラッグして移動させた時
	private void hitObjectAndMove(){
		// Does nothing when no model is selected.
		if(selectedModel != null)
			hitObjectAndMove(selectedModel);
	}
	//アイテムとのヒットを確認して重力計算か壁掛け計算をする
	//model選択した状態で移動ボタンを押下したらの時の処理
	private void hitObjectAndMove(Sprite3D model){
		// item_type 0 stands on the floor or another item, 1 hangs on a wall and 2 hangs from the
		// ceiling. The model's image_name must be a numeric user item id.
		Item item = user.getItem4UserItemId(Integer.valueOf(model.image_name));
		if(item.item_type == 0){
			//乗るかどうかの処理
			if(item.item_type == 0 && item.ride_flg){
				// rideItem either attaches the item to the nearest carrier below it or grounds it;
				// the grounding step after it then runs only when no parent was found.
				rideItem((Model3D)model, item);
			}
			//重力計算
			//乗っている最中のアイテムは当たり判定を行わない
			if(item.parent_user_tem_id == null)
				adjustmentPoint4grounding((Model3D)model);
		}else if(item.item_type == 1){
			//壁に沿わせる
			adjustmentPoint4wall((Model3D)model);
		}else if(item.item_type == 2){
			//天井に吊るす
			adjustmentPoint4hang((Model3D)model);
		}
	}
	//他のアイテムに乗るかどうかの当たり判定チェック
	private void rideItem(Model3D model, Item item){
		// Tests every other placed floor item that can carry things by casting rays down from this
		// model's bottom points, and picks the nearest hit as parent.
		List<Item> item_list = user.getItemList();
		//対象モデル用変数
		Float return_float = null;
		Model3D parent_model = null;
		for(int i=0; i<item_list.size(); i++){
			Item target_item = item_list.get(i);
			// Candidates must be placed, type 0 and flagged as able to carry other items.
			if(target_item.puted && target_item.user_item_id != item.user_item_id && target_item.item_type == 0 && target_item.carries_flg){
				Model3D target_model = (Model3D)getModel(target_item.user_item_id.toString());
				//当たり判定チェック
				Float tmp = checkRide(target_model, model);
				//最も近い距離のモデルを親にする
				if(tmp != null && (return_float == null || return_float > tmp)){
					// The smallest distance wins: hits at 12 and 30 choose the first model, and
					// the item is then lowered by 12 so its bottom rests on that surface with no
					// margin.
					return_float = tmp;
					//当たったモデルを格納する
					parent_model = target_model;
				}
			}
		}
		Item parent_item = null;
		if(parent_model != null){
			Log.d("local_debug", "親アイテムは " + parent_model.image_name + " " + return_float);
			// The parent link is stored on the item and the parent is marked as carrying, which
			// moveObject, scaleObject and rotateYObject use to put away items on top before
			// changing it.
			item.parent_user_tem_id = Integer.valueOf(parent_model.image_name);
			model.model_y -= return_float;
			parent_item = user.getItem4UserItemId(item.parent_user_tem_id);
			parent_item.carried = true;
		}else{
			//親IDが有効になっている場合は開放する
			if(item.parent_user_tem_id != null){
				parent_item = user.getItem4UserItemId(item.parent_user_tem_id);
				parent_item.carried = false;
			}
			item.parent_user_tem_id = null;
			adjustmentPoint4grounding(model);
		}
		// The changed parent's carried flag is saved through User only when a parent was involved.
		if(parent_item != null)
			user.updateItemCarried(_context, parent_item);
	}
	//１つのオブジェクトとの当たり判定
	private Float checkRide(Model3D target, Model3D model){
		// Returns the shortest downward distance from five bottom points of model (the bottom
		// centre and the four bottom corners of its bounding box, offset by its position) to
		// target, or null when no ray hits.
		Float num = null;
		Vector3D ray = new Vector3D(0, -1, 0);
		//アイテムの四隅の点を取得して繰り返しの中で使う
		ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>();
		_vertices4hit.add(new Vector3D(0, model.getMin()._y, 0));
		_vertices4hit.add(new Vector3D(model.getMin()._x, model.getMin()._y, model.getMin()._z));
		_vertices4hit.add(new Vector3D(model.getMin()._x, model.getMin()._y, model.getMax()._z));
		_vertices4hit.add(new Vector3D(model.getMax()._x, model.getMin()._y, model.getMin()._z));
		_vertices4hit.add(new Vector3D(model.getMax()._x, model.getMin()._y, model.getMax()._z));

		//各頂点のうち最小距離で統一
		for(int i=0; i<_vertices4hit.size(); i++){
			Vector3D np = _vertices4hit.get(i);
			//スタート地点は４隅の点をmodelの位置を追加したもの
			Vector3D ray_start_pos = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
			Float tmp = target.intersectGetMin(ray_start_pos, ray, true);
			Log.d("", "CheckRide " + ray_start_pos._x + ", " + ray_start_pos._y + ", " + ray_start_pos._z + " => " + tmp);
			if(tmp != null && (num == null || num > tmp))
				num = tmp;
		}
		if(num == null)
			num = null;
		return num;
	}
	private boolean isRotate(List<Vector3D> v4hit){
		// Returns true only when every rotated hit vertex, lifted 100 units, still finds the hit
		// mesh straight below; a single miss rejects the rotation.
		Model3D target = (Model3D)getModel(MODEL_NAME_HIT);
		List<Vector3D> rays = new ArrayList<Vector3D>();
		rays.add(new Vector3D(0, -1, 0));
		
		for(int i=0; i<v4hit.size(); i++){
			Vector3D np = new Vector3D(v4hit.get(i)._x,100+v4hit.get(i)._y,v4hit.get(i)._z);
			for(int ri=0; ri<rays.size(); ri++){	
				Vector3D ray = rays.get(ri);
				if(!target.intersectByNorio(np, ray)){
					return false;
				}
			}
		}
		return true;
	}
	//アイテムを重力計算する
	//-y方向へらす
	private void adjustmentPoint4grounding(Model3D model){
		//アイテムの当たり判定点 下限も設定しておく
		ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>(model.getVertices4hit());
		// Besides the model's hit vertices, the bottom centre is tested so an item still grounds
		// when its corners hang over a gap.
		_vertices4hit.add(new Vector3D(0, model.getMin()._y, 0));
				
		//対称の判定対象modelをリストに格納する
		List<Model3D> target_list = new ArrayList<Model3D>();
		target_list.add((Model3D)getModel(MODEL_NAME_HIT));
		
		//移動先の距離
		Float max_distance = null;
		Vector3D np;
		for(int mi=0; mi<target_list.size(); mi++){
			Model3D target = target_list.get(mi);
			for(int i=0; i<_vertices4hit.size(); i++){
				np = _vertices4hit.get(i);
				//当たり判定結果をtrueで受け取り、distanceを取得する
				Float tmp_dist = target.intersectGetMin(new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z), new Vector3D(0, -1, 0), true);
				//最小値を取得する max_distanceを使う
				if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist))
					max_distance = tmp_dist;
			}
		}
		
		if(max_distance != null){
			// Lowers the model so its lowest contact ends move_margin above the surface: a nearest
			// distance of 40 with margin 5 moves it down 35. With no hit at all the model is left
			// where it is.
			model.model_y -= max_distance - move_margin;
		}
	}
	//壁に自動的にアイテムを設定するときのみ
	//カメラの向きによって壁の方向を決める
	private void adjustmentPoint4wall(Model3D model){
		//アイテムの四隅の点を取得して繰り返しの中で使う
		ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>(model.getVertices4hit());

		//対称の判定対象modelをリストに格納する
		List<Model3D> target_list = new ArrayList<Model3D>();
		// Casts horizontally away from the camera until the nearest wall of the hit mesh is found,
		// then slides the model toward it.
		target_list.add((Model3D)getModel(MODEL_NAME_HIT));
		
		//移動先の距離
		Float max_distance = null;
		Vector3D np;
		for(int mi=0; mi<target_list.size(); mi++){
			Model3D target = target_list.get(mi);
			for(int i=0; i<_vertices4hit.size(); i++){
				np = _vertices4hit.get(i);
				//当たり判定結果をtrueで受け取り、distanceを取得する
				Float tmp_dist;
				// Ray direction follows the view side: 0 casts toward -z, 1 toward -x, 2 toward +z
				// and 3 toward +x, matching the camera positions set in rotateView.
				if(cameraViewType == 0){
					Vector3D ray = new Vector3D(0, 0, -1);
					Vector3D start_ray_post = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
					tmp_dist = target.intersectGetMin(start_ray_post, ray, true);
					//最小値を取得する max_distanceを使う
					if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist))
						max_distance = tmp_dist;
				}else if(cameraViewType == 1){
					Vector3D ray = new Vector3D(-1, 0, 0);
					Vector3D start_ray_post = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
					tmp_dist = target.intersectGetMin(start_ray_post, ray, true);
					//最小値を取得する max_distanceを使う
					if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist))
						max_distance = tmp_dist;
				}else if(cameraViewType == 2){
					Vector3D ray = new Vector3D(0, 0, 1);
					Vector3D start_ray_post = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
					tmp_dist = target.intersectGetMin(start_ray_post, ray, true);
					//最小値を取得する max_distanceを使う
					if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist))
						max_distance = tmp_dist;
				}else if(cameraViewType == 3){
					Vector3D ray = new Vector3D(1, 0, 0);
					Vector3D start_ray_post = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
					tmp_dist = target.intersectGetMin(start_ray_post, ray, true);
					//最小値を取得する max_distanceを使う
					if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist))
						max_distance = tmp_dist;
				}
			}
		}
		
		if(max_distance != null){
			// The model moves by the nearest distance less move_margin: 60 units from the wall on
			// side 0 moves model_z down by 55. Nothing moves when no ray hits.
			if(cameraViewType == 0)	model.model_z -= max_distance - move_margin;
			if(cameraViewType == 1) model.model_x -= max_distance - move_margin;
			if(cameraViewType == 2) model.model_z += max_distance - move_margin;
			if(cameraViewType == 3) model.model_x += max_distance - move_margin;
		}
	}
	//天井に吊るすアイテムを判定
	//+y方向へ移動させる
	private void adjustmentPoint4hang(Model3D model){
		//上限の点のみ判定する
		ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>();
		// Only the top centre point is tested, cast straight up.
		_vertices4hit.add(new Vector3D(0, model.getMax()._y, 0));
				
		//対称の判定対象modelをリストに格納する
		List<Model3D> target_list = new ArrayList<Model3D>();
		target_list.add((Model3D)getModel(MODEL_NAME_HIT));
		
		//移動先の距離
		Float max_distance = null;
		Vector3D np;
		for(int mi=0; mi<target_list.size(); mi++){
			Model3D target = target_list.get(mi);
			for(int i=0; i<_vertices4hit.size(); i++){
				np = _vertices4hit.get(i);
				//当たり判定結果をtrueで受け取り、distanceを取得する
				Float tmp_dist = target.intersectGetMin(new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z), new Vector3D(0, 1, 0), true);
				//最小値を取得する max_distanceを使う
				if(tmp_dist != null && (max_distance == null || max_distance > tmp_dist)){
					max_distance = tmp_dist;
				}
			}
		}
		
		if(max_distance != null){
			// Raises the model to hang move_margin below the ceiling: a distance of 30 with margin
			// 5 raises it 25.
			model.model_y += max_distance - move_margin;
		}
	}
	
	/**
	 * Places an unplaced item from the list: loads its model synchronously, centres it vertically
	 * on the camera height, snaps it with hitObjectAndMove and switches to MOVE_MODE with it
	 * selected. Any exception falls back to VIEW_MODE.
	 */
	private void putItem(String item_id){
		//リストViewを閉じる
		closeItemListView();
		// Looks the item up by its catalogue item_id among the user's not yet placed items.
		Item item = user.getNoPutItem(item_id);
		try{
			MetaseqExtends mqo = new MetaseqExtends(_context, item.mqo_path, true);
			mqo.hit_flg = true;
			mqo.tex_name = item.tex_file_name;
			//ライト登録
			light_add_model(item, mqo);

			// Starts the model so its vertical middle is level with the camera.
			mqo.model_y = camera._y - (mqo.getModelHeight() / 2f);
			
			// Wall items are turned to face the camera: sides 0, 1, 2 and 3 give rotate_y 0, 90,
			// 180 and -90, the same mapping changeMode(MOVE_MODE) reads back.
			if(item.item_type == 1){
				switch (cameraViewType) {
				case 0:
					mqo.rotate_y = 0;
					break;
				case 1:
					mqo.rotate_y = 90;
					break;
				case 2:
					mqo.rotate_y = 180;
					break;
				case 3:
					mqo.rotate_y = -90;
					break;
				default:
					break;
				}
			}
			
			addModel(item.user_item_id.toString(), mqo);
			//selectedModelを更新
			selectedModel = mqo;
			
			// puted must be set before hitObjectAndMove, because rideItem and other lookups skip
			// items that are not placed.
			item.puted = true;
			hitObjectAndMove();
			
			modelMoveMode();
			
		}catch(Exception e){
			changeMode(VIEW_MODE);
		}
	}
	
	/**
	 * Depth-first: every item whose parent is this model first has its own riders put away, then
	 * its model is removed and its parent link cleared, so whole stacks come off together.
	 */
	private void removeCarriedObject(Sprite3D model){
		Log.d("sqlite_debug", model.image_name + "を親IDにもつオブジェを削除");
		List<Item> item_list = user.getItemList();
		for(int i=0; i<item_list.size(); i++){
			Item target = item_list.get(i);
			if(target.parent_user_tem_id != null && target.parent_user_tem_id.equals(Integer.valueOf(model.image_name))){
				//乗っているオブジェも再帰的に削除
				removeCarriedObject(getModel(target.user_item_id.toString()));
				removeObject(getModel(target.user_item_id.toString()));
				target.parent_user_tem_id = null;
			}
		}
	}
	
	/**
	 * Always clears the selection afterwards, even when removeObject(model) skipped the model
	 * because its tween was still running.
	 */
	private boolean removeObject(){
		//removeするのはselectedModelのみ
		removeCarriedObject(selectedModel);
		boolean re = removeObject(selectedModel);
		selectedModel = null;
		return re;
	}
	
	/**
	 * Acts only on a model whose tween has finished. tidyUpItem runs before saveUserItemStat, so
	 * the item's puted flag is already false when its state is saved. Returns whether the user
	 * item was found.
	 */
	private boolean removeObject(Sprite3D model){
		boolean tidyUpItem = false;
		if(model != null && model.tween.isCompleted()){
			//User上のアイテムを片付ける
			tidyUpItem = tidyUpItem(model.image_name);
			//削除された事をデータに保存
			user.saveUserItemStat(_context, (Model3D)model);
			//Viewの削除
			removeModel(model.image_name);
		}
		return tidyUpItem;
	}
	
	//アイテムを未設置状態にする
	private boolean tidyUpItem(String user_item_id){
		// Marks the item as unplaced and refreshes the user's item lists; returns false without
		// changes when the id matches no item.
		boolean tidyUpItem = false;
		Item item = user.getItem4UserItemId(Integer.valueOf(user_item_id));
		if(item != null){
			item.puted = false;
			user.refreshItemList();
			tidyUpItem = true;
		}
		return tidyUpItem;
	}
	
	/**
	 * Central mode switch: hides every panel, shows the pan slider, undoes walk camera changes
	 * when leaving WALK_MODE, stores the new mode and then sets up panels, dialogs or camera for
	 * it.
	 */
	private void changeMode(String next_mode){
		//リセット処理
		viewPanel.setVisible(false);
		movePanel.setVisible(false);
		movePanelOk.setVisible(false);
		walkPanel.setVisible(false);
		Sprite2D btn = getImage("btn_pan");
		Sprite2D bg = getImage("btn_pan_bg");
		btn._visible = true;
		bg._visible = true;
		
		// Leaving WALK_MODE replaces the camera tween, clears the walk look-at and restores the
		// default height; rotationView(0, 0) re-applies the rotation captured at the last _onDown,
		// and rotateView() then tweens every rotation axis back to 0 on side 0.
		if(mode == WALK_MODE && next_mode != WALK_MODE){
			//Tweenの時間をクリア
			camera.tween = new Tween();
			camera.clearCameraLookAt();
			camera._y = getDefauiltCameraY();
			rotationView(0, 0);
			cameraViewType = 0;
			rotateView();
		}
		
		// The field is updated before the branches run, so the list methods below, and nested
		// changeMode("view") calls from them, see the new mode.
		mode = next_mode;
		
		// VIEW_MODE restores full item alpha, hides the debug box, reapplies the room-mode
		// visibility rules from initUI and drops the selection.
		if(next_mode == VIEW_MODE){
			setAlphaItem(100);
			disableHitArea();
			viewPanel.setVisible(true);
			//btn_post
			Sprite2D btn_post = getImage("btn_post");
			btn_post._visible = (view_room_mode.equals("collection") || view_room_mode.equals("current")) && myroom_post_enable ;// ほかの人の部屋モードでは投稿不可
			
			getImage("btn_item_list")._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
			getImage("btn_wall_list")._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
			getImage("btn_ceiling_list")._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
			getImage("btn_floor_list")._visible = view_room_mode.equals("current") ? true : false ;// 自室モードのみ表示
			
			getImage("btn_nice")._visible = view_room_mode.equals("other_user");
			getImage("btn_pic")._visible = view_room_mode.equals("current") || view_room_mode.equals("collection") ? true : false ;
			
			//selectedModelの初期化
			selectedModel = null;
			
		}else if(next_mode == WALK_MODE){
			//Tweenの時間をクリア
			camera.tween = new Tween();
			btn._visible = false;
			bg._visible = false;
			rotationView(0, 0);
			cameraViewType = 0;
			rotateView();
			walkPanel.setVisible(true);
			
			//使い方メッセージ
			String msg = lang.getStringFromCode(147);
			Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
			
		}else if(next_mode == MOVE_MODE){
			// MOVE_MODE needs selectedModel to be set (putItem and _onSingleTapTarget set it
			// before calling). Other items are dimmed, and the scale controls appear only when the
			// item's scale_xt flag is true.
			setAlphaItem(not_selected_item_alpha);
			Item item = user.getItem4UserItemId(Integer.valueOf(selectedModel.image_name));
			movePanel.setVisible(true);
			movePanelOk.setVisible(true);
			getImage("movePanelXZScaleBg")._visible = item.scale_xt;
			getImage("movePanelBtnScale")._visible = item.scale_xt;
			getImage("movePanelBtnScaleWB")._visible = item.scale_xt;
			getImage("movePanelBtnScaleWS")._visible = item.scale_xt;
			getImage("movePanelBtnScaleHB")._visible = item.scale_xt;
			getImage("movePanelBtnScaleHS")._visible = item.scale_xt;
			//オブジェタイプが壁の場合は視点を自動的に移動
			if(item.item_type == 1 && item.item_type == 1){
				// A wall item's rotate_y picks the side that faces it (0 to 0, 90 to 1, 180 to 2,
				// -90 to 3), and the camera turns only when it is on another side; other angles
				// leave the camera as is.
				if(selectedModel.rotate_y == 0){
					if(cameraViewType != 0){
						cameraViewType = 0;
						rotateView();
					}
				}else if(selectedModel.rotate_y == 90){
					if(cameraViewType != 1){
						cameraViewType = 1;
						rotateView();
					}
				}else if(selectedModel.rotate_y == 180){
					if(cameraViewType != 2){
						cameraViewType = 2;
						rotateView();
					}
				}else if(selectedModel.rotate_y == -90){
					if(cameraViewType != 3){
						cameraViewType = 3;
						rotateView();
					}
				}
			}
		}else if(next_mode == ITEM_SELECT_MODE){
			// The select modes open a list panel; the panel's own buttons later call
			// changeMode("view") to leave them.
			viewItemView();
		}else if(next_mode == WALL_SELECT_MODE){
			viewWallView();
		}else if(next_mode == CEILING_SELECT_MODE){
			viewCeilingView();
		}else if(next_mode == FLOOR_SELECT_MODE){
			viewFloorView();
		}
	}
	
	//壁紙変更View
	private void viewWallView(){
		// The current texture is recorded before anything else so every exit path can restore it.
		wallModel = (MetaseqExtends)getModel(MODEL_NAME_WALL);
		beforeWallTex = wallModel.tex_name;
		
		// Rooms that forbid wall changes show message code 20 and return to view mode without
		// opening the list.
		if(user.room_stat.getRoom().wall_tex_change == false){
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(20), null);
			closeWallListView();
			changeMode("view");
		}else{
			// The wall catalogue is read only on the first open; later opens reuse item_list.
			loadWallData();
			RoomActivity activ = (RoomActivity)_context;
			wall_list_view = activ.getLayoutInflater().inflate(R.layout.wall_list, null);
			
	        TextView title = (TextView)wall_list_view.findViewById(R.id.item_list_title);
	        title.setText(lang.getString("壁紙一覧"));
	        Button btn_back = (Button)wall_list_view.findViewById(R.id.btn_back);
	        btn_back.setText(lang.getString("戻る"));
	        btn_back.setOnClickListener(new View.OnClickListener() {
	    		// Back restores the recorded texture and clears load_tex_flg so the model loads it
	    		// again.
	    		@Override
	    		public void onClick(View v) {
	    			//元のテクスチャに戻す
	    			wallModel.tex_name = beforeWallTex;
	    			wallModel.load_tex_flg = false;
	    			closeWallListView();
	    			changeMode("view");
	    		}
	    	});
	        
	        Button btn_buy = (Button)wall_list_view.findViewById(R.id.btn_buy);
	        btn_buy.setText(lang.getString("壁紙変更"));
	        btn_buy.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			confirmChangeWall();
	    		}
	    	});
			
			addWallListRow(activ);
			// The panel is made invisible, given a 250-unit slide-in from 500 left and 100 down,
			// then shown and attached to the root layout at wrap width and full height.
			wall_list_view.setVisibility(View.INVISIBLE);
			
			TranslateAnimation trans = new TranslateAnimation(-500,0,100,0);
		    trans.setDuration(250);
		    trans.setFillAfter(true);
		    wall_list_view.startAnimation(trans);
		    
			wall_list_view.setVisibility(View.VISIBLE);
			wall_list_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.FILL_PARENT));
			activ.root_layout.addView(wall_list_view);
		}
	}
	
	//現在のテクスチャと同じでは変更できないように制御
	private void confirmChangeWall(){
		//未選択か重複だったら閉じる
		if(selectedWall == null || ((Wall)selectedWall).tex_file_name.equals(beforeWallTex)){
			closeWallListView();
			changeMode("view");
		}else{
			String cost;
			// A positive Gem price takes precedence; otherwise the Myro price applies. With gem 0,
			// myro 300 and 250 Myro owned, message code 918 is shown and the list stays open.
			if(((Wall)selectedWall).gem > 0){
				tmp_gem_flg = true;
				tmp_wall_cost = ((Wall)selectedWall).gem;
				cost = ((Wall)selectedWall).gem+"Gem";
				if(user.gem < ((Wall)selectedWall).gem){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(917), null);
					return;
				}
			}else{
				tmp_gem_flg = false;
				tmp_wall_cost = ((Wall)selectedWall).myro;
				cost = ((Wall)selectedWall).myro+"Myro";
				if(user.myro < ((Wall)selectedWall).myro){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(918), null);
					return;
				}
			}
			// Confirmation dialog with message code 21, the wall name and the price; it cannot be
			// cancelled by tapping outside, and its back button leaves the list open.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
			alertDialogBuilder.setTitle("Info");
			String confMsg = lang.getStringFromCode(Integer.valueOf(21));
			confMsg += "\n　･"+((Wall)selectedWall).item_name;
			confMsg += "\n　･"+cost;
			alertDialogBuilder.setMessage(confMsg);
			alertDialogBuilder.setPositiveButton(lang.getString("変更"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		changeWall();
			    	}
				});

			alertDialogBuilder.setNegativeButton(lang.getString("戻る"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		
			    	}
				});

			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	private void changeWall(){
		// Charges the amount recorded by confirmChangeWall and stores the new wall through User;
		// the model already shows the texture from the preview.
		user.changeWall(_context, selectedWall, tmp_wall_cost, tmp_gem_flg);
		closeWallListView();
		changeMode("view");
		viewAlert("Info", lang.getStringFromCode(22), null);
	}
	
	private void addWallListRow(RoomActivity activ){
		// Rebuilds the table from item_list each time the list opens, one row per wall.
		TableLayout table = (TableLayout)((View)wall_list_view).findViewById(R.id.item_list_table);
		table.removeAllViews();
		WallListRowViewFactory fac = new WallListRowViewFactory();
		for(int i = 0; i < item_list.size(); i++){
			Wall item = (Wall)item_list.get(i);
			TableRow row = new TableRow(activ);
			View rowItem = fac.getView(activ, item, lang);
			Button btn = (Button) ((View)rowItem).findViewById(R.id.btn_put);
			btn.setTag(item);
			// Each button's tag holds its Wall. A tap records it as the selection and swaps the
			// live texture at once as a preview; nothing is charged until confirmChangeWall.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Button button = (Button) v;
		    		Wall item = (Wall) button.getTag();
		    		//itemのIDから一時保存しておく
		    		selectedWall = item;
		    		//この壁紙を面貼りする
		    		wallModel.tex_name = item.tex_file_name;
		    		reloadTex();
				}
			});
			row.addView(rowItem);
			table.addView(row);
		}
	}
	
	/**
	 * Wall catalogue cache filled by loadWallData. An empty list is read again on the next open.
	 */
	List<Wall> item_list = new ArrayList<Wall>();
	
	/**
	 * Reads material/wall_conf.xml once. The text from loadStringData is used when it is non-null;
	 * otherwise the same path is opened from the app assets.
	 */
	private void loadWallData(){
		if(item_list.size()<=0){
			try{
				String file_name = "material/wall_conf.xml";
				Log.d("local_debug", file_name);
				String xmlStr = ((CommonActivity)_context).loadStringData(file_name);
				
				XmlPullParser xmlPullParser = Xml.newPullParser();
				if(xmlStr == null){
					InputStream is = _context.getAssets().open(file_name);
					xmlPullParser.setInput(is, "UTF-8");
				}else{
					StringReader is = new StringReader(xmlStr);
					xmlPullParser.setInput(is);
				}
				String tag = null;
				// Pull parser loop that remembers the current element name; END_TAG clears it, so
				// only text directly inside a recognised element is used.
				for(int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=xmlPullParser.next()){
					if(eventType == XmlPullParser.START_DOCUMENT)
						continue;
					if(eventType == XmlPullParser.START_TAG){
						tag = xmlPullParser.getName();
						continue;
					}
					if(eventType == XmlPullParser.END_TAG){
						tag = null;
						continue;
					}
					if(eventType == XmlPullParser.TEXT){
						// Each wall_id text adds one Wall, in document order; detail and detail_en
						// fill wall_list_detail only for the matching language.
						if("wall_id".equals(tag)){
							String item_id = xmlPullParser.getText();
							item_list.add(new Wall((CommonActivity)_context, item_id, _context.getAssets(),lang.language));
						
						}else if("detail".equals(tag)) {
							if(lang.language.equals("jp")) wall_list_detail = xmlPullParser.getText();
						}else if("detail_en".equals(tag)) {
							if(lang.language.equals("en")) wall_list_detail = xmlPullParser.getText();
						}
					}
				}
			}catch (IOException e){
				Log.d("ItemShop", e.getMessage());
			}catch (XmlPullParserException e){
				Log.d("ItemShop", e.getMessage());
			}
		}
	}
	
	List<Ceiling> ceiling_item_list = new ArrayList<Ceiling>();
	
	//天井変更View
	private void viewCeilingView(){
		// Mirrors viewWallView for the ceiling model, with message code 127 when the room forbids
		// changes.
		ceilingModel = (MetaseqExtends)getModel(MODEL_NAME_CEILING);
		beforeCeilingTex = ceilingModel.tex_name;
		
		if(user.room_stat.getRoom().ceiling_tex_change == false){
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(127), null);
			closeCeilingListView();
			changeMode("view");
		}else{
			loadCeilingData();
			RoomActivity activ = (RoomActivity)_context;
			ceiling_list_view = activ.getLayoutInflater().inflate(R.layout.wall_list, null);
			
	        TextView title = (TextView)ceiling_list_view.findViewById(R.id.item_list_title);
	        title.setText(lang.getString("天井一覧"));
	        Button btn_back = (Button)ceiling_list_view.findViewById(R.id.btn_back);
	        btn_back.setText(lang.getString("戻る"));
	        btn_back.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			//元のテクスチャに戻す
	    			ceilingModel.tex_name = beforeCeilingTex;
	    			ceilingModel.load_tex_flg = false;
	    			closeCeilingListView();
	    			changeMode("view");
	    		}
	    	});
	        
	        Button btn_buy = (Button)ceiling_list_view.findViewById(R.id.btn_buy);
	        btn_buy.setText(lang.getString("変更"));
	        btn_buy.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			confirmChangeCeiling();
	    		}
	    	});
			
			addCeilingListRow(activ);
			ceiling_list_view.setVisibility(View.INVISIBLE);
			
			TranslateAnimation trans = new TranslateAnimation(-500,0,100,0);
		    trans.setDuration(250);
		    trans.setFillAfter(true);
		    ceiling_list_view.startAnimation(trans);
		    
			ceiling_list_view.setVisibility(View.VISIBLE);
			ceiling_list_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.FILL_PARENT));
			activ.root_layout.addView(ceiling_list_view);
		}
	}
	
	//現在のテクスチャと同じでは変更できないように制御
	private void confirmChangeCeiling(){
		//未選択か重複だったら閉じる
		if(selectedCeiling == null || selectedCeiling.tex_file_name.equals(beforeCeilingTex)){
			closeCeilingListView();
			changeMode("view");
		}else{
			String cost;
			if(selectedCeiling.gem > 0){
				tmp_gem_flg = true;
				tmp_wall_cost = selectedCeiling.gem;
				cost = selectedCeiling.gem+"Gem";
				if(user.gem < selectedCeiling.gem){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(917), null);
					return;
				}
			}else{
				tmp_gem_flg = false;
				tmp_wall_cost = selectedCeiling.myro;
				cost = selectedCeiling.myro+"Myro";
				if(user.myro < selectedCeiling.myro){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(918), null);
					return;
				}
			}
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
			alertDialogBuilder.setTitle("Info");
			String confMsg = lang.getStringFromCode(Integer.valueOf(128));
			confMsg += "\n　･"+selectedCeiling.item_name;
			confMsg += "\n　･"+cost;
			alertDialogBuilder.setMessage(confMsg);
			alertDialogBuilder.setPositiveButton(lang.getString("変更"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		changeCeiling();
			    	}
				});

			alertDialogBuilder.setNegativeButton(lang.getString("戻る"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		
			    	}
				});

			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	private void changeCeiling(){
		// Charges the recorded price, stores the ceiling through User and shows message code 131.
		user.changeCeiling(_context, selectedCeiling, tmp_wall_cost, tmp_gem_flg);
		closeCeilingListView();
		changeMode("view");
		viewAlert("Info", lang.getStringFromCode(131), null);
	}
	
	private void addCeilingListRow(RoomActivity activ){
		// Same row building and preview behaviour as addWallListRow, applied to ceilingModel.
		TableLayout table = (TableLayout)((View)ceiling_list_view).findViewById(R.id.item_list_table);
		table.removeAllViews();
		CeilingListRowViewFactory fac = new CeilingListRowViewFactory();
		for(int i = 0; i < ceiling_item_list.size(); i++){
			Ceiling item = (Ceiling)ceiling_item_list.get(i);
			TableRow row = new TableRow(activ);
			View rowItem = fac.getView(activ, item, lang);
			Button btn = (Button) ((View)rowItem).findViewById(R.id.btn_put);
			btn.setTag(item);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Button button = (Button) v;
		    		Ceiling item = (Ceiling) button.getTag();
		    		//itemのIDから一時保存しておく
		    		selectedCeiling = item;
		    		//このテクスチャを面貼りする
		    		ceilingModel.tex_name = item.tex_file_name;
		    		reloadTex();
				}
			});
			row.addView(rowItem);
			table.addView(row);
		}
	}
	
	/**
	 * Reads material/ceiling_conf.xml once, with the same source rule as loadWallData; entries
	 * also come from wall_id elements.
	 */
	private void loadCeilingData(){
		if(ceiling_item_list.size()<=0){
			try{
				String file_name = "material/ceiling_conf.xml";
				Log.d("local_debug", file_name);
				String xmlStr = ((CommonActivity)_context).loadStringData(file_name);
				
				XmlPullParser xmlPullParser = Xml.newPullParser();
				if(xmlStr == null){
					InputStream is = _context.getAssets().open(file_name);
					xmlPullParser.setInput(is, "UTF-8");
				}else{
					StringReader is = new StringReader(xmlStr);
					xmlPullParser.setInput(is);
				}
				String tag = null;
				for(int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=xmlPullParser.next()){
					if(eventType == XmlPullParser.START_DOCUMENT)
						continue;
					if(eventType == XmlPullParser.START_TAG){
						tag = xmlPullParser.getName();
						continue;
					}
					if(eventType == XmlPullParser.END_TAG){
						tag = null;
						continue;
					}
					if(eventType == XmlPullParser.TEXT){
						if("wall_id".equals(tag)){
							String item_id = xmlPullParser.getText();
							ceiling_item_list.add(new Ceiling((CommonActivity)_context, item_id, _context.getAssets(),lang.language));
						
						}else if("detail".equals(tag)) {
							if(lang.language.equals("jp")) wall_list_detail = xmlPullParser.getText();
						}else if("detail_en".equals(tag)) {
							if(lang.language.equals("en")) wall_list_detail = xmlPullParser.getText();
						}
					}
				}
			}catch (IOException e){
				Log.d("ItemShop", e.getMessage());
			}catch (XmlPullParserException e){
				Log.d("ItemShop", e.getMessage());
			}
		}
	}
	
	List<Floor> floor_item_list = new ArrayList<Floor>();
	
	//床変更View
	private void viewFloorView(){
		// Mirrors viewWallView for the floor model, with message code 129 when the room forbids
		// changes.
		floorModel = (MetaseqExtends)getModel(MODEL_NAME_FLOOR);
		beforeFloorTex = floorModel.tex_name;
		
		if(user.room_stat.getRoom().floor_tex_change == false){
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(129), null);
			closeFloorListView();
			changeMode("view");
		}else{
			loadFloorData();
			RoomActivity activ = (RoomActivity)_context;
			floor_list_view = activ.getLayoutInflater().inflate(R.layout.wall_list, null);
			
	        TextView title = (TextView)floor_list_view.findViewById(R.id.item_list_title);
	        title.setText(lang.getString("床一覧"));
	        Button btn_back = (Button)floor_list_view.findViewById(R.id.btn_back);
	        btn_back.setText(lang.getString("戻る"));
	        btn_back.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			//元のテクスチャに戻す
	    			floorModel.tex_name = beforeFloorTex;
	    			floorModel.load_tex_flg = false;
	    			closeFloorListView();
	    			changeMode("view");
	    		}
	    	});
	        
	        Button btn_buy = (Button)floor_list_view.findViewById(R.id.btn_buy);
	        btn_buy.setText(lang.getString("変更"));
	        btn_buy.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			confirmChangeFloor();
	    		}
	    	});
			
			addFloorListRow(activ);
			floor_list_view.setVisibility(View.INVISIBLE);
			
			TranslateAnimation trans = new TranslateAnimation(-500,0,100,0);
		    trans.setDuration(250);
		    trans.setFillAfter(true);
		    floor_list_view.startAnimation(trans);
		    
			floor_list_view.setVisibility(View.VISIBLE);
			floor_list_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.FILL_PARENT));
			activ.root_layout.addView(floor_list_view);
		}
	}
	
	//現在のテクスチャと同じでは変更できないように制御
	private void confirmChangeFloor(){
		//未選択か重複だったら閉じる
		if(selectedFloor == null || selectedFloor.tex_file_name.equals(beforeFloorTex)){
			closeFloorListView();
			changeMode("view");
		}else{
			String cost;
			if(selectedFloor.gem > 0){
				tmp_gem_flg = true;
				tmp_wall_cost = selectedFloor.gem;
				cost = selectedFloor.gem+"Gem";
				if(user.gem < selectedFloor.gem){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(917), null);
					return;
				}
			}else{
				tmp_gem_flg = false;
				tmp_wall_cost = selectedFloor.myro;
				cost = selectedFloor.myro+"Myro";
				if(user.myro < selectedFloor.myro){
					viewAlert(lang.getString("エラー"), lang.getStringFromCode(918), null);
					return;
				}
			}
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
			alertDialogBuilder.setTitle("Info");
			String confMsg = lang.getStringFromCode(Integer.valueOf(130));
			confMsg += "\n　･"+selectedFloor.item_name;
			confMsg += "\n　･"+cost;
			alertDialogBuilder.setMessage(confMsg);
			alertDialogBuilder.setPositiveButton(lang.getString("変更"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		changeFloor();
			    	}
				});

			alertDialogBuilder.setNegativeButton(lang.getString("戻る"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		
			    	}
				});

			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	private void changeFloor(){
		// Charges the recorded price, stores the floor through User and shows message code 132.
		user.changeFloor(_context, selectedFloor, tmp_wall_cost, tmp_gem_flg);
		closeFloorListView();
		changeMode("view");
		viewAlert("Info", lang.getStringFromCode(132), null);
	}
	
	private void addFloorListRow(RoomActivity activ){
		// Same row building and preview behaviour as addWallListRow, applied to floorModel.
		TableLayout table = (TableLayout)((View)floor_list_view).findViewById(R.id.item_list_table);
		table.removeAllViews();
		FloorListRowViewFactory fac = new FloorListRowViewFactory();
		for(int i = 0; i < floor_item_list.size(); i++){
			Floor item = (Floor)floor_item_list.get(i);
			Log.d("test", "addFloorListRow "+item.item_id);
			TableRow row = new TableRow(activ);
			View rowItem = fac.getView(activ, item, lang);
			Button btn = (Button) ((View)rowItem).findViewById(R.id.btn_put);
			btn.setTag(item);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Button button = (Button) v;
		    		Floor item = (Floor) button.getTag();
		    		//itemのIDから一時保存しておく
		    		selectedFloor = item;
		    		//このテクスチャを面貼りする
		    		floorModel.tex_name = item.tex_file_name;
		    		reloadTex();
				}
			});
			row.addView(rowItem);
			table.addView(row);
		}
	}
	
	//リスト表示データ
	private String wall_list_detail = "";
	/**
	 * Reads material/floor_conf.xml once, with the same source rule and wall_id element as
	 * loadWallData.
	 */
	private void loadFloorData(){
		if(floor_item_list.size()<=0){
			try{
				String file_name = "material/floor_conf.xml";
				Log.d("local_debug", file_name);
				String xmlStr = ((CommonActivity)_context).loadStringData(file_name);
				
				XmlPullParser xmlPullParser = Xml.newPullParser();
				if(xmlStr == null){
					InputStream is = _context.getAssets().open(file_name);
					xmlPullParser.setInput(is, "UTF-8");
				}else{
					StringReader is = new StringReader(xmlStr);
					xmlPullParser.setInput(is);
				}
				String tag = null;
				for(int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=xmlPullParser.next()){
					if(eventType == XmlPullParser.START_DOCUMENT)
						continue;
					if(eventType == XmlPullParser.START_TAG){
						tag = xmlPullParser.getName();
						continue;
					}
					if(eventType == XmlPullParser.END_TAG){
						tag = null;
						continue;
					}
					if(eventType == XmlPullParser.TEXT){
						if("wall_id".equals(tag)){
							String item_id = xmlPullParser.getText();
							floor_item_list.add(new Floor((CommonActivity)_context, item_id, _context.getAssets(),lang.language));
							Log.d("test", "floor_item_list added "+item_id);
						
						}else if("detail".equals(tag)) {
							if(lang.language.equals("jp")) wall_list_detail = xmlPullParser.getText();
						}else if("detail_en".equals(tag)) {
							if(lang.language.equals("en")) wall_list_detail = xmlPullParser.getText();
						}
					}
				}
			}catch (IOException e){
				Log.d("ItemShop", e.getMessage());
			}catch (XmlPullParserException e){
				Log.d("ItemShop", e.getMessage());
			}
		}
	}
	
	/**
	 * Only one callback is held: opening a second alert before OK is pressed replaces the first
	 * alert's callback.
	 */
	private TweenInterceptor viewAlertCallBack = null;
	private void viewAlert(String title, String msg, TweenInterceptor callback){
		viewAlertCallBack = callback;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The callback runs only from OK; dismissing by cancel skips it.
				if(viewAlertCallBack != null) viewAlertCallBack.complete();
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Opens the owned-item list. No rows are added here; addItemListRow runs only from the
	 * spinner's onItemSelected, using the category remembered in selected_category_index.
	 */
	private void viewItemView(){
		RoomActivity activ = (RoomActivity)_context;
		item_list_view = activ.getLayoutInflater().inflate(R.layout.item_list, null);
        TextView title = (TextView)item_list_view.findViewById(R.id.item_list_title);
        title.setText(lang.getString("所持アイテム一覧"));
        Button btn_back = (Button)item_list_view.findViewById(R.id.btn_back);
        btn_back.setText(lang.getString("戻る"));
        btn_back.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			closeItemListView();
    			changeMode("view");
    		}
    	});
		//Spinnerの準備
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activ,android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Category names are passed through the language table before display; the spinner
		// position is the category index given to user.getItemList.
		for(int i=0; i<user.getItemCategoryList().size(); i++){
			adapter.add(lang.getString((String)user.getItemCategoryList().get(i)));
		}
		Spinner spinner = (Spinner)item_list_view.findViewById(R.id.item_list_category_list);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected_category_index);
		//リストの挿入は選択時に行う
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spinner = (Spinner)parent;
				selected_category_index = spinner.getSelectedItemPosition();
				Log.d("local_denig", selected_category_index + " を選択");
				RoomActivity activ = (RoomActivity)_context;
				addItemListRow(activ);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		item_list_view.setVisibility(View.INVISIBLE);
		TranslateAnimation trans = new TranslateAnimation(-500,0,100,0);
	    trans.setDuration(250);
	    trans.setFillAfter(true);
	    item_list_view.startAnimation(trans);
		item_list_view.setVisibility(View.VISIBLE);
		item_list_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.FILL_PARENT));
		activ.root_layout.addView(item_list_view);
	}
	
	private void addItemListRow(RoomActivity activ){
		// Clears and refills the table for the selected category; the two values from getItemNums
		// are passed straight to the row factory.
		TableLayout table = (TableLayout)((View)item_list_view).findViewById(R.id.item_list_table);
		table.removeAllViews();
		ItemListRowViewFactory fac = new ItemListRowViewFactory();
		List<Item> list = user.getItemList(activ, selected_category_index);
		for(int i = 0; i < list.size(); i++){
			Item item = (Item)list.get(i);
			TableRow row = new TableRow(activ);
			List<Integer> item_have = user.getItemNums(activ, item.item_id);
			View rowItem = fac.getView(activ, item, item_have.get(0), item_have.get(1), lang);
			Button btn = (Button) ((View)rowItem).findViewById(R.id.btn_put);
			btn.setTag(item);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Button button = (Button) v;
		    		// Placement is allowed only while user.isPut() is true; otherwise an error
		    		// with message code 1 is shown and the list stays open.
		    		if(user.isPut()){
		    			Item item = (Item) button.getTag();
		    			putItem(item.item_id);
		    		}else{
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
		    			alertDialogBuilder.setTitle("Error");
		    			alertDialogBuilder.setMessage(lang.getStringFromCode(Integer.valueOf(1)));
		    			alertDialogBuilder.setPositiveButton("OK", null);
		    			alertDialogBuilder.setCancelable(true);
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.show();
		    		}
				}
			});
			row.addView(rowItem);
			table.addView(row);
		}
	}
	
	/**
	 * Nulling the field makes repeated closes harmless, and _onSingleTapConfirmed relies on the
	 * null to tell whether a panel is still open.
	 */
	private void closeItemListView(){
		if(item_list_view != null){
			RoomActivity activ = (RoomActivity)_context;
			item_list_view.setVisibility(View.INVISIBLE);
			activ.root_layout.removeView(item_list_view);
			item_list_view = null;
		}
	}
	private void closeWallListView(){
		if(wall_list_view != null){
			RoomActivity activ = (RoomActivity)_context;
			wall_list_view.setVisibility(View.INVISIBLE);
			activ.root_layout.removeView(wall_list_view);
			wall_list_view = null;
		}
	}
	private void closeCeilingListView(){
		if(ceiling_list_view != null){
			RoomActivity activ = (RoomActivity)_context;
			ceiling_list_view.setVisibility(View.INVISIBLE);
			activ.root_layout.removeView(ceiling_list_view);
			ceiling_list_view = null;
		}
	}
	private void closeFloorListView(){
		if(floor_list_view != null){
			RoomActivity activ = (RoomActivity)_context;
			floor_list_view.setVisibility(View.INVISIBLE);
			activ.root_layout.removeView(floor_list_view);
			floor_list_view = null;
		}
	}
	
	//Modelの中心を画面から見て回転値を得る
	private float getRotatePoint2Object(Model3D model){
		// Uses the model's x and z with a centre height of (max y - |min y|) / 2 plus model_y; a
		// box from -10 to 50 gives 20 above model_y.
		Vector3D model_center = new Vector3D(model.model_x, (((float)model.getMax()._y - (float)(Math.abs(model.getMin()._y))) / 2) + model.model_y, model.model_z);
		float rength = 0f;
		// The angle comes from the camera-to-centre offset in the vertical plane along the viewing
		// axis, minus 180; sides 2 and 3 reverse the horizontal offset because those cameras face
		// the opposite way.
		switch (cameraViewType) {
		case 0: //奥から
			rength = Util3D.getAngle42dPoint(new Vector2D(0, 0), new Vector2D(camera._z - model_center._z, camera._y - model_center._y)) - 180f;
			break;
		case 1: //右から
			rength = Util3D.getAngle42dPoint(new Vector2D(0, 0), new Vector2D(camera._x - model_center._x, camera._y - model_center._y)) - 180f;
			break;
		case 2: //正面から
			rength = Util3D.getAngle42dPoint(new Vector2D(0, 0), new Vector2D(model_center._z - camera._z, camera._y - model_center._y)) - 180f;
			break;
		case 3: //左から
			rength = Util3D.getAngle42dPoint(new Vector2D(0, 0), new Vector2D(model_center._x - camera._x, camera._y - model_center._y)) - 180f;
			break;
		default:
			break;
		}
		return rength;
	}
	
	private void camera4viewMode(boolean tween_flg){
		camera4viewMode(tween_flg, 1);
	}
	
	/**
	 * Turns the camera toward the selected model: yaw is reset, the camera slides along its side
	 * to line up with the model and tilts by the angle from getRotatePoint2Object, either at once
	 * or through a tween.
	 */
	private void camera4viewMode(boolean tween_flg, int ease){
		if(selectedModel != null){
			float time = 0.5f;
			if(tween_flg){
				camera.tween = new Tween();
				camera.tween.push("_rotate_y", 0f);
			}else{
				camera._rotate_y = 0f;
			}
			
			// The -180 from getRotatePoint2Object is added back, then the tilt is clamped to -90
			// to 90 degrees.
			float rotate_point = getRotatePoint2Object((Model3D)selectedModel) + 180f;
			if(rotate_point > 90f){
				rotate_point = 90f;
			}else if(rotate_point < -90f){
				rotate_point = -90f;
			}
			// The tilt axis follows the side: sides 0 and 2 tilt around x and sides 1 and 3 around
			// z, with the sign flipped on sides 1 and 2.
			switch (cameraViewType) {
			case 0: //奥から
				if(tween_flg){
					camera.tween.push("_x", selectedModel.model_x);
					camera.tween.push("_lookAt_x", selectedModel.model_x);
					camera.tween.push("_rotate_x", rotate_point);
				}else{
					camera._x = selectedModel.model_x;
					camera._lookAt_x = selectedModel.model_x;
					camera._rotate_x = rotate_point;
				}
				break;
			case 1: //右から
				if(tween_flg){
					camera.tween.push("_z", selectedModel.model_z);
					camera.tween.push("_lookAt_z", selectedModel.model_z);
					camera.tween.push("_rotate_z", -rotate_point);
				}else{
					camera._z = selectedModel.model_z;
					camera._lookAt_z = selectedModel.model_z;
					camera._rotate_z = -rotate_point;
				}
				break;
			case 2: //正面から
				if(tween_flg){
					camera.tween.push("_x", selectedModel.model_x);
					camera.tween.push("_lookAt_x", selectedModel.model_x);
					camera.tween.push("_rotate_x", -rotate_point);
				}else{
					camera._x = selectedModel.model_x;
					camera._lookAt_x = selectedModel.model_x;
					camera._rotate_x = -rotate_point;
				}
				break;
			case 3: //左から
				if(tween_flg){
					camera.tween.push("_z", selectedModel.model_z);
					camera.tween.push("_lookAt_z", selectedModel.model_z);
					camera.tween.push("_rotate_z", rotate_point);
				}else{
					camera._z = selectedModel.model_z;
					camera._lookAt_z = selectedModel.model_z;
					camera._rotate_z = rotate_point;
				}
				break;
			default:
				break;
			}
			if(tween_flg){
				// During the tween the debug box is refitted on each update and again at the end.
				camera.tween.intercept = new TweenInterceptor(){
					@Override
					public void onUpdate(){
						if(selectedModel != null)
							viewHitArea4Model(selectedModel);
					}
					public void complete(){
						if(selectedModel != null)
							viewHitArea4Model(selectedModel);
					}
				};
				camera.tween.startTween(camera, time, ease);
			}
		}
	}
	
	/**
	 * Re-applies the current side rather than turning: the type is lowered by one and
	 * rotateView(1) raises it again, so side 0 goes to -1 and back to 0 while the camera tweens to
	 * that side's position.
	 */
	private void rotateView(){
		cameraViewType --;
		rotateView(1);
	}
	
	private void rotateView(int next){
		rotateView(next, true);
	}
	
	//回転モードを自動的にチェンジ
	private void rotateView(int next, boolean tween_flg){
		// Wraps in one step: 3 plus 1 becomes 0 and 0 minus 1 becomes 3. Larger steps beyond the
		// range also land on 0 or 3.
		if(cameraViewType + next < 0){
			cameraViewType = 3;
		}else if(cameraViewType + next > 3){
			cameraViewType = 0;
		}else{
			cameraViewType = cameraViewType + next;
		}
		float new_x = camera._x; 
		float new_z = camera._z;
		float new_lookAt_x = 0f;
		float new_lookAt_z = 0f;
		float new_lotate_y = 0f;
		
		// Side 0 puts the camera at z = room_depth_max, side 1 at x = room_width_max, side 2 at z
		// = room_depth_min and side 3 at x = room_width_min; with a selection it also slides along
		// that side to line up with the model.
		switch (cameraViewType) {
		case 0: //奥から
			new_x = 0f;
			new_z = room_depth_max;
			if(selectedModel != null) new_x = selectedModel.model_x;
			if(selectedModel != null) new_lookAt_x = selectedModel.model_x;
			break;
		case 1: //右から
			new_x = room_width_max;
			new_z = 0f;
			if(selectedModel != null) new_z = selectedModel.model_z;
			if(selectedModel != null) new_lookAt_z = selectedModel.model_z;
			break;
		case 2: //正面から
			new_x = 0f;
			new_z = room_depth_min;
			if(selectedModel != null) new_x = selectedModel.model_x;
			if(selectedModel != null) new_lookAt_x = selectedModel.model_x;
			break;
		case 3: //左から
			new_x = room_width_min;
			new_z = 0f;
			if(selectedModel != null) new_z = selectedModel.model_z;
			if(selectedModel != null) new_lookAt_z = selectedModel.model_z;
			break;
		default:
			break;
		}
		
		//パンスライダーの位置
		Sprite2D btn = getImage("btn_pan");
		
		// Rotation returns to 0 and the look-at height to the default; when the tween completes
		// with a model selected, camera4viewMode(true) tilts toward it.
		if(tween_flg){
			camera.tween.push("_x", new_x);
			camera.tween.push("_z", new_z);
			camera.tween.push("_rotate_x", 0f);
			camera.tween.push("_rotate_y", new_lotate_y);
			camera.tween.push("_rotate_z", 0f);
			camera.tween.push("_lookAt_y", getDefauiltCameraY());
			
			camera.tween.push("_lookAt_z", new_lookAt_z);
			camera.tween.push("_lookAt_x", new_lookAt_x);
			camera.tween.intercept = new TweenInterceptor(){
				@Override
				public void onUpdate(){
					if(selectedModel != null)
						viewHitArea4Model(selectedModel);
				}
				public void complete(){
					if(selectedModel != null)
						viewHitArea4Model(selectedModel);
					//カメラを移動させる
					if(selectedModel != null){
						camera4viewMode(true);
					}
				}
			};
			camera.tween.startTween(camera, 0.5, 1);
			// The pan knob tweens back to the centre because the camera position along its side is
			// reset by this move.
			btn.tween.push("_x", _width/2);
			btn.tween.startTween(btn, 0.5, 1);
		}else{
			// The same values are applied at once when no tween is wanted, and the pan knob is
			// re-centred immediately.
			camera._x = new_x;
			camera._z = new_z;
			camera._rotate_x = 0f;
			camera._rotate_y = new_lotate_y;
			camera._rotate_z = 0f;
			camera._lookAt_x = new_lookAt_x;
			camera._lookAt_y = getDefauiltCameraY();
			camera._lookAt_z = new_lookAt_z;
			btn._x = _width/2;
			if(selectedModel != null)
				viewHitArea4Model(selectedModel);
		}
	}
	
	/**
	 * MOVE_MODE is entered only with a selection, because changeMode(MOVE_MODE) reads the selected
	 * model's item.
	 */
	private void modelMoveMode(){
		if(selectedModel != null){
			changeMode(MOVE_MODE);
		}
	}
	
	private void moveSlider(float point_x){
		int scale = (int)(_width / origin_width * 100);
		Sprite2D slider = getImage("movePanelSlider");
		Sprite2D bg = getImage("movePanelSliderBg");
		//移動量確認 余白もつけておく
		float min = bg._x - (bg._width/2) + (((scale)/100)*8);
		float max = bg._x + (bg._width/2) - (((scale)/100)*8);
		if(min > point_x){
			slider._x = min;
		}else if(max < point_x){
			slider._x = max;
		}else{
			slider._x = point_x;
		}
		//％を計算して保存する
		float len = (max - min) / 2;
		float point = slider._x - min;
		slider_per = (100 * point) / len;
		//0は除外する
		if(slider_per < 1) slider_per = 1;
	}
	
	/**
	 * Keeps the knob inside the slider track, inset 8 pixels times the whole-number scale factor
	 * from each end, then moves the camera to match.
	 */
	private void panView(float point_x){
		int scale = (int)(_width / origin_width * 100);
		//パンスライダーの位置
		Sprite2D btn = getImage("btn_pan");
		Sprite2D bg = getImage("btn_pan_bg");
		
		float min = bg._x - (bg._width/2) + (((scale)/100)*8);
		float max = bg._x + (bg._width/2) - (((scale)/100)*8);
		if(min > point_x){
			btn._x = min;
		}else if(max < point_x){
			btn._x = max;
		}else{
			btn._x = point_x;
		}
		panViewExec();
	}
	
	private void panViewExec(){
		int scale = (int)(_width / origin_width * 100);
		//パンスライダーの位置
		Sprite2D btn = getImage("btn_pan");
		Sprite2D bg = getImage("btn_pan_bg");
		float moves;
		float min = bg._x - (bg._width/2) + (((scale)/100)*8);
		float max = bg._x + (bg._width/2) - (((scale)/100)*8);
		// per is the knob's position along the track from 0 to 100.
		float len = max - min;
		float point = btn._x - min;
		float per = (100 * point) / len;
		
		// Maps per onto the room width or depth so that moving the knob right moves the view
		// right: on side 0 with width -400 to 400, per 25 puts the camera and its look-at at x =
		// -200. Sides 1 and 2 run the axis in reverse.
		switch (cameraViewType) {
		case 0:
			moves = room_width_min + ((room_width_max - room_width_min) * (per / 100));
			camera._x = moves;
			camera._lookAt_x = moves;
			break;
		case 1:
			moves = room_depth_max - ((room_depth_max - room_depth_min) * (per / 100));
			camera._z = moves;
			camera._lookAt_z = moves;
			break;
		case 2:
			moves = room_width_max - ((room_width_max - room_width_min) * (per / 100));
			camera._x = moves;
			camera._lookAt_x = moves;
			break;
		case 3:
			moves = room_depth_min + ((room_depth_max - room_depth_min) * (per / 100));
			camera._z = moves;
			camera._lookAt_z = moves;
			break;
		default:
			break;
		}
		if(selectedModel != null)
			viewHitArea4Model(selectedModel);
	}
	
	// 角度をセットする
	private void rotationView(float rotate_x, float rotate_y){
		//rotate_yがrotate_xに対応する
		//rotate_xがrotate_yに対応する
		
		switch (cameraViewType) {
		// Each case adds the drag offsets to the rotation captured in _onDown and clamps both to
		// -90 to 90. The horizontal drag turns yaw; the vertical drag tilts around x on sides 0
		// and 2 and around z on sides 1 and 3, subtracted on sides 1 and 2.
		case 0:
			float rotate_1 = before_rotate_y + rotate_y; //角度
			float rotate_2 = before_rotate_x + rotate_x; //角度
			if(rotate_1 < -90.0f) rotate_1 = -90.0f;
			if(rotate_1 > 90.0f) rotate_1 = 90.0f;
			if(rotate_2 < -90.0f) rotate_2 = -90.0f;
			if(rotate_2 > 90.0f) rotate_2 = 90.0f;
			camera.setRotateY(rotate_1);
			camera.setRotateX(rotate_2);
			break;
		case 1:
			float rotate_1_1 = before_rotate_y + rotate_y; //角度
			float rotate_2_1 = before_rotate_z - rotate_x; //角度
			if(rotate_1_1 < -90.0f) rotate_1_1 = -90.0f;
			if(rotate_1_1 > 90.0f) rotate_1_1 = 90.0f;
			if(rotate_2_1 < -90.0f) rotate_2_1 = -90.0f;
			if(rotate_2_1 > 90.0f) rotate_2_1 = 90.0f;
			camera.setRotateY(rotate_1_1);
			camera.setRotateZ(rotate_2_1);
			break;
		case 2:
			float rotate_1_2 = before_rotate_y + rotate_y; //角度
			float rotate_2_2 = before_rotate_x - rotate_x; //角度
			if(rotate_1_2 < -90.0f) rotate_1_2 = -90.0f;
			if(rotate_1_2 > 90.0f) rotate_1_2 = 90.0f;
			if(rotate_2_2 < -90.0f) rotate_2_2 = -90.0f;
			if(rotate_2_2 > 90.0f) rotate_2_2 = 90.0f;
			camera.setRotateY(rotate_1_2);
			camera.setRotateX(rotate_2_2);
			break;
		case 3:
			float rotate_1_3 = before_rotate_y + rotate_y; //角度
			float rotate_2_3 = before_rotate_z + rotate_x; //角度
			if(rotate_1_3 < -90.0f) rotate_1_3 = -90.0f;
			if(rotate_1_3 > 90.0f) rotate_1_3 = 90.0f;
			if(rotate_2_3 < -90.0f) rotate_2_3 = -90.0f;
			if(rotate_2_3 > 90.0f) rotate_2_3 = 90.0f;
			camera.setRotateY(rotate_1_3);
			camera.setRotateZ(rotate_2_3);
			break;
		default:
			break;
		}
		if(selectedModel != null)
			viewHitArea4Model(selectedModel);
	}
	
	//移動時に壁などとの間に空ける余白
	private float move_margin = 5;
	
	/**
	 * Builds the scene for one user's room stat. Every exception is caught, logged, and stops the
	 * remaining steps, so a missing model file leaves the room partly built.
	 */
	private void init_load_room_stat(User user){
		RoomStat room_stat = user.getRoomStat();
		
		try{
			float margin = 100;
			boolean room_smooth = false;
			Log.d("local_debug", "Room Create " + room_smooth);
			
			//背景の設定
			MetaseqExtends mqo = new MetaseqExtends(_context, "material/bg/" + room_stat.getCurrent_bg_id() + "/bg.mqo", false);
			mqo._visible = true;
			mqo.hit_flg = false;
			mqo.tex_name = "material/bg/" + room_stat.getCurrent_bg_id() + "/tex.jpg";
			addModel(MODEL_NAME_BG, mqo);
			
			//当たり判定部屋設定
			MetaseqExtends mqo1 = new MetaseqExtends(_context, "material/room/" + room_stat.getRoom().room_id + "/hit.mqo", false);
			mqo1._visible = false;
			mqo1.hit_flg = false;
			mqo1.tex_name = "material/alpha.png";
			Vector3D min = mqo1.getMin();
			Vector3D max = mqo1.getMax();
			
			// The camera limits shrink the mesh bounds by 100 on x and z but keep y as is: a mesh
			// spanning x -500 to 500 gives room_width_min -400 and room_width_max 400.
			room_depth_min = min._z + margin;
			room_depth_max = max._z - margin;
			room_width_min =  min._x + margin;
			room_width_max =  max._x - margin;
			room_height_min =  min._y;
			room_height_max =  max._y;
			
			addModel(MODEL_NAME_HIT, mqo1);
			
			//床の設定
			mqo1 = new MetaseqExtends(_context, "material/room/"+ room_stat.getRoom().room_id + "/floor.mqo", room_smooth);
			mqo1._visible = true;
			mqo1.hit_flg = false;
			// Floor, wall and ceiling each fall back to the transparent texture when the room stat
			// has no texture id.
			if(room_stat.getCurrent_floor_tex_id() == null){
				mqo1.tex_name = "material/alpha.png";
			}else{
				mqo1.tex_name = "material/floor_tex/" + room_stat.getCurrent_floor_tex_id() + "/tex.jpg";
			}
			addModel(MODEL_NAME_FLOOR, mqo1);
			
			mqo1 = new MetaseqExtends(_context, "material/room/"+ room_stat.getRoom().room_id + "/wall.mqo", room_smooth);
			mqo1._visible = true;
			mqo1.hit_flg = false;
			if(room_stat.getCurrent_wall_tex_id() == null){
				mqo1.tex_name = "material/alpha.png";
			}else{
				mqo1.tex_name = "material/wall_tex/" + room_stat.getCurrent_wall_tex_id() + "/tex.jpg";
			}
			addModel(MODEL_NAME_WALL, mqo1);
			
			mqo1 = new MetaseqExtends(_context, "material/room/"+ room_stat.getRoom().room_id + "/ceiling.mqo", room_smooth);
			mqo1._visible = true;
			mqo1.hit_flg = false;
			if(room_stat.getCurrent_ceiling_tex_id() == null){
				mqo1.tex_name = "material/alpha.png";
			}else{
				mqo1.tex_name = "material/ceiling_tex/" + room_stat.getCurrent_ceiling_tex_id() + "/tex.jpg";
			}
			addModel(MODEL_NAME_CEILING, mqo1);
			
			MetaseqExtends mqo2 = new MetaseqExtends(_context, "material/room/"+ room_stat.getRoom().room_id + "/out.mqo", room_smooth);
			mqo2._visible = true;
			mqo2.hit_flg = false;
			mqo2.tex_name = room_stat.getRoom().room_tex;
			addModel(MODEL_NAME_OUT, mqo2);
			// One light for the outer shell, placed at half the room height over the origin, with
			// intensity equal to the mean of the three maxima: 300, 400 and 400 give about 366.7.
			// It is skipped when no light is available.
			Light3D l = light_list.getNewLight();
			if(l != null){
				l.setLightIntensity((room_height_max + room_width_max + room_depth_max) / 3);
				mqo2.setLightObject(l, 0, (room_height_max - room_height_min) / 2, 0);
			}
			//カメラの設定
			float camera_y_pos = getDefauiltCameraY();
			// The camera starts at the back of the room at the default height, looking at the
			// origin.
			camera.move(0,camera_y_pos,room_depth_max);
			camera._lookAt_y = camera_y_pos;
			camera._lookAt_x = 0;
			camera._lookAt_z = 0;
			camera._zoom = min_zoom;
			//Room作成時は奥を正面にする
			rotateView();
			
			// Items are loaded after the hit mesh exists, each on its own background task, so the
			// room appears before its furniture.
			List<Item> item_list = user.getItemList();
			for(int i=0; i<item_list.size(); i++){
				Item item = item_list.get(i);
				loadItemThread(item);
			}
			
		}catch (Exception e) {
			Log.d("local_debug", "MQO読み込み失敗" + e.getMessage());
		}
	}
	/**
	 * Fixed eye height of 350 above the bottom of the hit mesh: a mesh starting at y 0 gives 350.
	 */
	private float getDefauiltCameraY(){
		float camera_y_pos = room_height_min + 350;
		
		return camera_y_pos;
	}
	// 部屋の縦、横、高さを得るために使う
	private float room_width_min;
	/**
	 * Set once in init_load_room_stat and read by rotateView, panViewExec and walk to keep the
	 * camera inside the room.
	 */
	private float room_width_max;
	private float room_height_min;
	private float room_height_max;
	private float room_depth_min;
	private float room_depth_max;
	
	private void light_add_model(Item item, Model3D model){
		// A light is added only when the item is flagged as one and has positive intensity; when
		// light_list returns no light, the item loads unlit.
		if(item.light_flg && item.light_intensity > 0){
			Light3D l = light_list.getNewLight();
			if(l != null){
				l.setLightConf(item.light_type);
				l.setLightIntensity(item.light_intensity);
				l.setLightColor(item.light_r, item.light_g, item.light_b);
				model.setLightObject(l);
				model.setLightPos(item.light_x, item.light_y, item.light_z);
				l.load_flg = false;
			}
		}
	}

	/**
	 * Copies the model's projected box to the debug sprite, flipping y because the projection
	 * counts from the bottom of the screen.
	 */
	private void viewHitArea4Model(Sprite3D model){
		if(debug_hit_area){
			Sprite2D img = getImage("HIT_AREA");
			img._visible = true;
			img._x = model._x_2d;
			img._y = _height - model._y_2d;
			img._width = model.width_2d;
			img._height = model.height_2d;
		}
	}
	
	private void disableHitArea(){
		Sprite2D img = getImage("HIT_AREA");
		img._visible = false;
	}

	//rotate_num度ずつ回転させる
	private void rotateYObject(){
		// type is always "ROTATE" here, so only the two branches below can run.
		String type = "ROTATE";
		// Waiting for the previous tween to finish keeps rapid taps from stacking rotations.
		if(selectedModel != null && selectedModel.tween.isCompleted()){
			Item item = user.getItem4UserItemId(Integer.valueOf(selectedModel.image_name));
			float new_rotate = selectedModel.rotate_y;
			// Non-wall items turn by rotate_num (45 degrees), so 90 becomes 135, and only when
			// isRotate confirms the turned hit vertices stay over the hit mesh; items resting on
			// it are put away first.
			if(type == "ROTATE" && item.item_type != 1){
				//回転したときに、当たり判定で回転処理が出来るか確認する
				List<Vector3D> v4hit = ((Model3D)selectedModel).getRotatedVertices4Hit(0, rotate_num, 0);
				if(isRotate(v4hit)){
					new_rotate = new_rotate + rotate_num;
					if(item.carried) removeCarriedObject(selectedModel);
				}else{
					// A rejected turn shows message code 122 and still starts a tween, but toward
					// the unchanged angle.
					Toast.makeText(_context, lang.getStringFromCode(Integer.valueOf(122)), Toast.LENGTH_LONG).show();
				}
			}else if(type == "ROTATE" && item.item_type == 1){
				// Wall items cannot be turned; message code 123 is shown instead.
				Toast.makeText(_context, lang.getStringFromCode(Integer.valueOf(123)), Toast.LENGTH_LONG).show();
			}
			selectedModel.tween.push("rotate_y", new_rotate);
			selectedModel.tween.intercept = new TweenInterceptor(){
				@Override
				public void onUpdate(){
					if(selectedModel != null)
						viewHitArea4Model(selectedModel);
				}
				public void complete(){
					if(selectedModel != null)
						viewHitArea4Model(selectedModel);
				}
			};
			selectedModel.tween.startTween(selectedModel, 0.25, 1);
		}
	}
	/**
	 * Step buttons pass plus or minus 100, which scaleObject turns into a scale step of 0.1.
	 */
	private void staticScaleObject_h(float scale){
		move_ray = "scale_y";
		calcMoveNum(scale);
		scaleObject();
	}
	private void staticScaleObject_w(float scale){
		move_ray = "scale_x";
		calcMoveNum(scale);
		scaleObject();
	}
	private void scaleObject(){
		// Ignored while the model is still tweening; anything resting on the item is put away
		// before its size changes.
		if(selectedModel != null && selectedModel.tween.isCompleted()){
			
			Item item = user.getItem4UserItemId(Integer.valueOf(selectedModel.image_name));
			if(item.carried) removeCarriedObject(selectedModel);
			
			float new_x = (((Model3D)selectedModel)._scale._x);
			float new_y = (((Model3D)selectedModel)._scale._y);
			float new_z = (((Model3D)selectedModel)._scale._z);
			
			String type = null;
			String scale_ray = null;
			if(move_ray == "scale_x" && move_num > 0){
				type = "UP_X";
				scale_ray = "w";
			}
			if(move_ray == "scale_x" && move_num < 0){
				type = "DOWN_X";
				scale_ray = "w";
			}
			if(move_ray == "scale_y" && move_num > 0){
				type = "UP_Y";
				scale_ray = "h";
			}
			if(move_ray == "scale_y" && move_num < 0){
				type = "DOWN_Y";
				scale_ray = "h";
			}
			if(type != null){
				//拡大量設定
				float move =  move_num / 1000;
				switch (cameraViewType) {
				case 0: //奥から
					if(type == "UP_Y") new_y += move;
					if(type == "DOWN_Y") new_y += move;
					if(type == "UP_X") new_x += move;
					if(type == "DOWN_X") new_x += move;
					break;
				case 1: //右から
					if(type == "UP_Y") new_y += move;
					if(type == "DOWN_Y") new_y += move;
					if(type == "UP_X") new_x += move;
					if(type == "DOWN_X") new_x += move;
					break;
				case 2: //正面から
					if(type == "UP_Y") new_y += move;
					if(type == "DOWN_Y") new_y += move;
					if(type == "UP_X") new_x += move;
					if(type == "DOWN_X") new_x += move;
					break;
				case 3: //左から
					if(type == "UP_Y") new_y += move;
					if(type == "DOWN_Y") new_y += move;
					if(type == "UP_X") new_x += move;
					if(type == "DOWN_X") new_x += move;
					break;
				default:
					break;
				}
				//スケールが0.1未満の時は0.1に変更
				if(new_x < 0.1f) new_x = 0.1f;
				if(new_y < 0.1f) new_y = 0.1f;
				if(new_z < 0.1f) new_z = 0.1f;
				//マイナス値だったら何もしない
				if(new_x < 0 || new_y < 0 || new_z < 0)	return;
				
				// Only growth is tested against the room; shrinking is always accepted.
				if(move_num > 0){
					boolean scale_ok = getOkScaleNum(scale_ray, new_x, new_y, new_z, (Model3D)selectedModel);
					if(!scale_ok) return;
				}
				((Model3D)selectedModel)._scale._x = new_x;
				((Model3D)selectedModel)._scale._y = new_y;
				((Model3D)selectedModel)._scale._z = new_z;
				
				if(selectedModel != null)
					viewHitArea4Model(selectedModel);
			}
		}
	}
	
	/**
	 * Walk steps run only when no camera tween is active. Horizontal pad offsets turn the view,
	 * the Y pad raises or lowers the eye, and vertical XZ offsets move along the current yaw.
	 */
	private void walk(){
		if(camera.tween.isCompleted()){
			if(move_ray == "x" && move_num != 0){
				// Horizontal offset of 50 turns the look direction by 2 per tick.
				float move = move_num / 25;
				camera.setLookAt4RotateY(move);
			}else if(move_ray == "y" && move_num != 0){
				Log.d("walk", move_ray + " " + move_num);
				float times = move_num / 5; //距離が遠すぎるので縮める
				float tmp_y = camera._y + times;
				float margine = 20;
				// Height stays at least 20 inside the room's vertical bounds; a step that would
				// leave them is dropped whole.
				if(room_height_min + margine < tmp_y && tmp_y < room_height_max - margine){
					camera._y = tmp_y;
					camera._lookAt_y = tmp_y;
				}
			}else if(move_ray == "z" && move_num != 0){
				float times = move_num / 5; //距離が遠すぎるので縮める
				// Forward movement follows the look yaw: at 90 degrees with move_num 50 the step
				// is 10, so sin adds 10 to x and cos adds about 0 to z.
				float radian = (camera._rotate_y4look * (float)Math.PI) / 180f;
				float sin = (float)Math.sin(radian) * times;
				float cos = (float)Math.cos(radian) * times;
				
				float tmp_x = camera._x + sin;
				float tmp_z = camera._z - cos;
				// x and z are checked separately, so a step blocked on one axis still slides along
				// the other, and the look-at point shifts by the same amount.
				if(room_width_min < tmp_x && tmp_x < room_width_max){
					camera._x = tmp_x;
					camera._lookAt_x = camera._lookAt_x + sin;
				}
				if(room_depth_min < tmp_z && tmp_z < room_depth_max){
					camera._z = tmp_z;
					camera._lookAt_z = camera._lookAt_z - cos;
				}
			}
		}
	}
	
	/**
	 * Moves the selected item one step per touch tick toward move_ray, never closer to the hit
	 * mesh than getOkMoveNum allows; anything resting on it is put away first.
	 */
	private void moveObject(){
		if(selectedModel != null && selectedModel.tween.isCompleted()){
			
			Item item = user.getItem4UserItemId(Integer.valueOf(selectedModel.image_name));
			if(item.carried) removeCarriedObject(selectedModel);
			
			float new_x = selectedModel.model_x;
			float new_y = selectedModel.model_y;
			float new_z = selectedModel.model_z;
			
			String type = null;
			if(move_ray == "x" && move_num > 0) type = "RIGHT";
			if(move_ray == "x" && move_num < 0) type = "LEFT";
			if(move_ray == "z" && move_num > 0) type = "UP";
			if(move_ray == "z" && move_num < 0) type = "DOWN";
			if(move_ray == "y" && move_num > 0) type = "UP_Y";
			if(move_ray == "y" && move_num < 0) type = "DOWN_Y";
			
			if(type != null){
				//移動量設定
				float move =  Math.abs(move_num / 10);
				float move_ok = getOkMoveNum(type, (Model3D)selectedModel);
				//0の場合は移動しない
				if(move_ok <= 0) return;
				// The step is cut so the model stays about move_margin away: free distance 8 with
				// margin 5 turns a step of 6 into 2.
				if(move > move_ok - move_margin) move = move_ok - move_margin - 1;
				
				//cameraViewTypeによってUPの向きが変換される
				switch (cameraViewType) {
				case 0: //奥から
					if(type == "UP")	new_z -= move;
					if(type == "DOWN")	new_z += move;
					if(type == "LEFT")	new_x -= move;
					if(type == "RIGHT")	new_x += move;
					break;
				case 1: //右から
					if(type == "UP")	new_x -= move;
					if(type == "DOWN")	new_x += move;
					if(type == "LEFT")	new_z += move;
					if(type == "RIGHT")	new_z -= move;
					break;
				case 2: //正面から
					if(type == "UP")	new_z += move;
					if(type == "DOWN")	new_z -= move;
					if(type == "LEFT")	new_x += move;
					if(type == "RIGHT")	new_x -= move;
					break;
				case 3: //左から
					if(type == "UP")	new_x += move;
					if(type == "DOWN")	new_x -= move;
					if(type == "LEFT")	new_z -= move;
					if(type == "RIGHT")	new_z += move;
					break;
				default:
					break;
				}
				if(type == "UP_Y") new_y += move;
				if(type == "DOWN_Y") new_y -= move;
				
				selectedModel.model_x = new_x;
				selectedModel.model_y = new_y;
				selectedModel.model_z = new_z;
				if(selectedModel != null)
					viewHitArea4Model(selectedModel);
			}
		}
	}
	
	//拡大後に部屋の当たり判定との間に余白があるかを確認する
	private boolean getOkScaleNum(String scale_ray, float scale_x, float scale_y, float scale_z, Model3D model){
		// Without a direction the scale is refused.
		if(scale_ray == null) return false;
		if(scale_x < 0 || scale_y < 0 || scale_z < 0) return false;
		//頂点を取得する
		List<Vector3D> _vertices4hit = model.getScaledVertices4Hit(scale_x, scale_y, scale_z);
		//判定する方向を入れる
		List<Vector3D> rayList = new ArrayList<Vector3D>();
		
		// Width growth is tested both ways along the axis across the screen (x on sides 0 and 2, z
		// on sides 1 and 3); height growth is tested up and down.
		switch (cameraViewType) {
		case 0: //奥から
			if(scale_ray.equals("w")){
				rayList.add(new Vector3D(1, 0, 0));
				rayList.add(new Vector3D(-1, 0, 0));
			}else if(scale_ray.equals("h")){
				rayList.add(new Vector3D(0, 1, 0)); //上
				rayList.add(new Vector3D(0, -1, 0)); //下
			}
			break;
		case 1: //右から
			if(scale_ray.equals("w")){
				rayList.add(new Vector3D(0, 0, 1));
				rayList.add(new Vector3D(0, 0, -1));
			}else if(scale_ray.equals("h")){
				rayList.add(new Vector3D(0, 1, 0)); //上
				rayList.add(new Vector3D(0, -1, 0)); //下
			}
			break;
		case 2: //正面から
			if(scale_ray.equals("w")){
				rayList.add(new Vector3D(1, 0, 0));
				rayList.add(new Vector3D(-1, 0, 0));
			}else if(scale_ray.equals("h")){
				rayList.add(new Vector3D(0, 1, 0)); //上
				rayList.add(new Vector3D(0, -1, 0)); //下
			}
			break;
		case 3: //左から
			if(scale_ray.equals("w")){
				rayList.add(new Vector3D(0, 0, 1));
				rayList.add(new Vector3D(0, 0, -1));
			}else if(scale_ray.equals("h")){
				rayList.add(new Vector3D(0, 1, 0)); //上
				rayList.add(new Vector3D(0, -1, 0)); //下
			}
			break;
		default:
			break;
		}
		Model3D target = (Model3D)getModel(MODEL_NAME_HIT);
		
		for(int r=0; r<rayList.size(); r++){
			Vector3D ray = rayList.get(r);
			Float return_move_num = null;
			// For each direction the smallest free distance over the scaled hit vertices is taken;
			// a vertex whose ray misses forces 0. Distances of 12 and 3 give 3, which is under the
			// margin of 5 and refuses the scale.
			for(int i=0; i<_vertices4hit.size(); i++){
				Vector3D np = _vertices4hit.get(i);
				Vector3D point = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
				Float tmp = target.intersectGetMin(point, ray, true);
				//全ての点の移動距離の最小を割り出す
				if(tmp != null && (return_move_num == null || return_move_num > tmp)){
					return_move_num = tmp;
				}
				if(tmp == null) return_move_num = 0f;
			}
			if(return_move_num == null) return_move_num = 0f;
			if(return_move_num < move_margin) return false;
		}
		return true;
	}
	
	//当たるまでの移動量を取得する
	private float getOkMoveNum(String type, Model3D model){
		
		// Returns the distance the model can travel toward type before its nearest hit vertex
		// meets the hit mesh, or 0 when no ray hits.
		Float return_move_num = null;
		Vector3D ray = null;
		Model3D target = (Model3D)getModel(MODEL_NAME_HIT);
		if (type == null) return 0;
		
		//cameraViewTypeによって方向を変換する
		switch (cameraViewType) {
		case 0: //奥から
			if(type == "UP") ray = new Vector3D(0, 0, -1);
			if(type == "DOWN") ray = new Vector3D(0, 0, 1);
			if(type == "LEFT") ray = new Vector3D(-1, 0, 0);
			if(type == "RIGHT") ray = new Vector3D(1, 0, 0);
			break;
		case 1: //右から
			if(type == "UP") ray = new Vector3D(-1, 0, 0);
			if(type == "DOWN") ray = new Vector3D(1, 0, 0);
			if(type == "LEFT") ray = new Vector3D(0, 0, 1);
			if(type == "RIGHT") ray = new Vector3D(0, 0, -1);
			break;
		case 2: //正面から
			if(type == "UP") ray = new Vector3D(0, 0, 1);
			if(type == "DOWN") ray = new Vector3D(0, 0, -1);
			if(type == "LEFT") ray = new Vector3D(1, 0, 0);
			if(type == "RIGHT") ray = new Vector3D(-1, 0, 0);
			break;
		case 3: //左から
			if(type == "UP") ray = new Vector3D(1, 0, 0);
			if(type == "DOWN") ray = new Vector3D(-1, 0, 0);
			if(type == "LEFT") ray = new Vector3D(0, 0, -1);
			if(type == "RIGHT") ray = new Vector3D(0, 0, 1);
			break;
		default:
			break;
		}
					
		if(type == "UP_Y") ray = new Vector3D(0, 1, 0); //上
		if(type == "DOWN_Y") ray = new Vector3D(0, -1, 0); //下
		
		ArrayList<Vector3D> _vertices4hit = new ArrayList<Vector3D>(model.getVertices4hit());
				
		for(int i=0; i<_vertices4hit.size(); i++){
			Vector3D np = _vertices4hit.get(i);
			Vector3D point = new Vector3D(np._x + model.model_x, np._y + model.model_y, np._z + model.model_z);
			Float tmp = target.intersectGetMin(point, ray, true);
			//全ての点の移動距離の最小を割り出す
			if(tmp != null && (return_move_num == null || return_move_num > tmp))
				return_move_num = tmp;
		}
		if(return_move_num == null) return_move_num = 0f;
		return return_move_num;
	}
	
	/**
	 * Single writer for move_num used by _onScroll and the step buttons.
	 */
	private void calcMoveNum(float num){
		move_num = num;
	}
	
	@Override
	public void _onDoubleTapTarget(Sprite2D img) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite2D img, MotionEvent e) {
		
	}

	@Override
	public void _onLongPressTarget(Sprite3D model, MotionEvent e) {
		
	}
	/**
	 * Button taps are ignored while the picture viewer is open or a post capture is in progress,
	 * then dispatched by the sprite's image name.
	 */
	@Override
	public void _onSingleTapTarget(Sprite2D img, MotionEvent e) {
		if(img != null && ((RoomActivity)_context).pic_view == null && !thum4post){
			if(img.image_name == "btn_move_left"){
				rotateView(-1);
			}else if(img.image_name == "btn_move_right"){
				rotateView(1);
			}else if(img.image_name == "movePanelBtnOK"){
				//設置処理と乗るかどうかの判定 または壁にかける処理を含める
				hitObjectAndMove();
				// The final position is saved after snapping, then view mode clears the selection.
				user.saveUserItemStat(_context, (Model3D)selectedModel);
				changeMode("view");
			}else if(img.image_name == "btn_back"){
				((CommonActivity)_context).finish();
			}else if(img.image_name == "btn_pic"){
				// Saves the capture; onCompleteSnapShot opens the viewer because thum4post is
				// false.
				screenShot(true);
			}else if(img.image_name == "btn_post"){
				confirmPost();
			}else if(img.image_name == "btn_nice"){
				confirmNice();
			}else if(img.image_name == "btn_item_list"){
				changeMode(ITEM_SELECT_MODE);
			}else if(img.image_name == "btn_wall_list"){
				changeMode(WALL_SELECT_MODE);
			}else if(img.image_name == "btn_ceiling_list"){
				changeMode(CEILING_SELECT_MODE);
			}else if(img.image_name == "btn_floor_list"){
				changeMode(FLOOR_SELECT_MODE);
			}else if(img.image_name == "movePanelBtnU"
					|| img.image_name == "movePanelBtnD"
					|| img.image_name == "movePanelBtnL"
					|| img.image_name == "movePanelBtnR"){
				//方向ボタンでは何もしない
			}else if(img.image_name == "movePanelBtnRotate"){
				//回転処理
				rotateYObject();
			}else if(img.image_name == "movePanelBtnRemove"){
				//回収する
				if(removeObject()) changeMode(VIEW_MODE);
			}else if(img.image_name == "movePanelBtnScaleWB"){
				// Fixed steps of plus or minus 100 for width and height, handled by
				// staticScaleObject_w and staticScaleObject_h.
				staticScaleObject_w(100);
			}else if(img.image_name == "movePanelBtnScaleWS"){
				staticScaleObject_w(-100);
			}else if(img.image_name == "movePanelBtnScaleHB"){
				staticScaleObject_h(100);
			}else if(img.image_name == "movePanelBtnScaleHS"){
				staticScaleObject_h(-100);
			}
		}
	}
	/**
	 * 3D models can be selected only in the user's own room, in VIEW_MODE and while no picture
	 * viewer is open; selection shows the debug box and enters move mode.
	 */
	@Override
	public void _onSingleTapTarget(Sprite3D model, MotionEvent e) {
		//自室のみ選択できるようにする
		if(view_room_mode.equals("current")){
			if(model == null){
				//何もしない
			}else if(mode == VIEW_MODE){
				if(((RoomActivity)_context).pic_view == null){
					selectedModel = model;
					viewHitArea4Model(model);
					modelMoveMode();
				}
			}
		}
	}
	/**
	 * Double tap toggles between viewing and walking; other modes ignore it.
	 */
	@Override
	public void _onDoubleTapEvent(MotionEvent e) {
		//表示モードと歩きモードを切り替える
		if(mode == VIEW_MODE){
			changeMode(WALK_MODE);
		}else if(mode == WALK_MODE){
			changeMode(VIEW_MODE);
		}
	}
	@Override
	public void _onLongPress(MotionEvent e) {
		// In the own room's view mode a long press offers to put away every placed item (message
		// code 23); the dialog cannot be dismissed by tapping outside.
		if(mode == VIEW_MODE && view_room_mode.equals("current")){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
			alertDialogBuilder.setTitle("Info");
			alertDialogBuilder.setMessage(lang.getStringFromCode(Integer.valueOf(23)));
			alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		//アイテムを全て回収してユーザーデータに反映させる
			    		CleanupAll();
			    	}
				});
			
			alertDialogBuilder.setNegativeButton(lang.getString("戻る"),
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    		//なにもしない
			    	}
				});
			
			alertDialogBuilder.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	//現在設置しているアイテムの設置状態を全てクリーンナップする
	private void CleanupAll(){
		// Calls removeObject for each placed item's model, which saves its unplaced state; a model
		// still tweening is skipped.
		List<Item> item_list = user.getItemList();
		for(int i=0; i<item_list.size(); i++){
			Item target_item = item_list.get(i);
			if(target_item.puted){
				Sprite3D target_model = getModel(target_item.user_item_id.toString());
				removeObject(target_model);
			}
		}
	}
	
	/**
	 * A tap right of an open list panel closes it. getWidth() > 0 waits until the panel is laid
	 * out, and the wall, ceiling and floor panels restore their previewed texture first.
	 */
	@Override
	public void _onSingleTapConfirmed(MotionEvent e) {
		if(mode == ITEM_SELECT_MODE && item_list_view.getWidth() > 0 && item_list_view.getWidth() < e.getRawX()){
			closeItemListView();
			changeMode(VIEW_MODE);
		}
		if(wall_list_view != null && mode == WALL_SELECT_MODE && wall_list_view.getWidth() > 0 && wall_list_view.getWidth() < e.getRawX()){
			wallModel.tex_name = beforeWallTex;
			reloadTex();
			closeWallListView();
			changeMode(VIEW_MODE);
		}
		
		if(ceiling_list_view != null && mode == CEILING_SELECT_MODE && ceiling_list_view.getWidth() > 0 && ceiling_list_view.getWidth() < e.getRawX()){
			ceilingModel.tex_name = beforeCeilingTex;
			reloadTex();
			closeCeilingListView();
			changeMode(VIEW_MODE);
		}
		if(floor_list_view != null && mode == FLOOR_SELECT_MODE && floor_list_view.getWidth() > 0 && floor_list_view.getWidth() < e.getRawX()){
			floorModel.tex_name = beforeFloorTex;
			reloadTex();
			closeFloorListView();
			changeMode(VIEW_MODE);
		}
	}
	@Override
	public void _onDown(MotionEvent e) {
		// The baseline is captured only when no camera tween is running, so rotation never starts
		// from a mid-tween angle.
		if(camera.tween.isCompleted()){
			before_rotate_y = camera.getRotate()._y;
			before_rotate_x = camera.getRotate()._x;
			before_rotate_z = camera.getRotate()._z;
			before_look_y = camera._lookAt_y;
		}
	}
	@Override
	public void _onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Offsets are measured from the gesture start as a percentage of the screen, so a
		// 216-pixel leftward drag on a 1080-wide view gives 20, which rotationView treats as 20
		// degrees.
		float rangeX = e1.getRawX() - e2.getRawX();
		float rangeY = e1.getRawY() - e2.getRawY();
		float per_x = (rangeX / (float)_width) * 100;
		float per_y = (rangeY / (float)_height) * 100;
			
		// Rotation is disabled in walk mode, where the pads steer the camera instead.
		if(scroll_type == SCROLL_TYPE_ROTATE){
			//Tweenが無い状況の時だけ
			if(camera.tween.isCompleted() && mode != WALK_MODE){
				rotationView(per_y, per_x);
			}
		}else if(scroll_type == SCROLL_TYPE_PAN){
			//Tweenが無い状況の時だけ
			if(camera.tween.isCompleted()){
				panView(e2.getRawX());
			}
		}else if(scroll_type == SCROLL_TYPE_SLIDER){
			//スライダー処理
			moveSlider(e2.getRawX());
		}else if(scroll_type == SCROLL_TYPE_MOVE_XZ){
			//画像の判定値は先に変換してからでないといけない
			Sprite2D btn = getImage("movePanelBtnXZ");
			Sprite2D bg = getImage("movePanelXZBg");
			// Touch y is converted to sprite coordinates (from the bottom) before comparing with
			// the pad centre; the larger offset decides whether the knob moves vertically or
			// horizontally.
			float NumrangeY = java.lang.Math.abs((_height - e2.getRawY()) - bg.getCenterPos()._y);
			float NumrangeX = java.lang.Math.abs(e2.getRawX() - bg.getCenterPos()._x);
			
			if(NumrangeY >= NumrangeX){
				//y
				float min_y = bg.getCenterPos()._y - (bg._height / 2);
				float max_y = bg.getCenterPos()._y + (bg._height / 2);
				// The knob follows the finger only inside the pad; outside it, the knob and
				// move_num keep their last values. With the centre at 200 and the finger at 260,
				// move_ray is z and move_num 60.
				if(_height - e2.getRawY() <= max_y && _height - e2.getRawY() > min_y){
					btn._x = (bg._x + (64 * (_width / origin_width)));
					btn._y = (_height - e2.getRawY() );
					move_ray = "z";
					calcMoveNum(btn._y - bg.getCenterPos()._y);
				}
			}else{
				//x
				float min_x = bg.getCenterPos()._x - (bg._width / 2);
				float max_x = bg.getCenterPos()._x + (bg._width / 2);
				if(e2.getRawX() <= max_x && e2.getRawX() > min_x){
					btn._y = (bg._y + (64 * (_width / origin_width)));
					btn._x = e2.getRawX();
					move_ray = "x";
					calcMoveNum(btn._x - bg.getCenterPos()._x);
				}
			}
		}else if(scroll_type == SCROLL_TYPE_MOVE_Y){
			// 画像の判定値は先に変換してからでないといけない
			Sprite2D btn = getImage("movePanelBtnY");
			Sprite2D bg = getImage("movePanelYBg");
			
			float min_y = bg.getCenterPos()._y - (bg._height / 2);
			float max_y = bg.getCenterPos()._y + (bg._height / 2);
			// The Y knob moves only vertically within its pad, and the signed offset becomes
			// move_num for moveObject or walk.
			if(_height - e2.getRawY() <= max_y && _height - e2.getRawY() > min_y){
				btn._y = (_height - e2.getRawY() );
				move_ray = "y";
				calcMoveNum(btn._y - bg.getCenterPos()._y);
			}
		}else if(scroll_type == SCROLL_TYPE_SCALE_XY){
			//画像の判定値は先に変換してからでないといけない
			Sprite2D btn = getImage("movePanelBtnScale");
			Sprite2D bg = getImage("movePanelXZScaleBg");
			float NumrangeY = java.lang.Math.abs((_height - e2.getRawY()) - bg.getCenterPos()._y);
			float NumrangeX = java.lang.Math.abs(e2.getRawX() - bg.getCenterPos()._x);
			// Same axis choice and bounds as the XZ pad, but setting scale_y or scale_x for
			// scaleObject.
			if(NumrangeY >= NumrangeX){
				//y
				float min_y = bg.getCenterPos()._y - (bg._height / 2);
				float max_y = bg.getCenterPos()._y + (bg._height / 2);
				if(_height - e2.getRawY() <= max_y && _height - e2.getRawY() > min_y){
					btn._x = (bg._x + (64 * (_width / origin_width)));
					btn._y = (_height - e2.getRawY() );
					move_ray = "scale_y";
					calcMoveNum(btn._y - bg.getCenterPos()._y);
				}
			}else{
				//x
				float min_x = bg.getCenterPos()._x - (bg._width / 2);
				float max_x = bg.getCenterPos()._x + (bg._width / 2);
				if(e2.getRawX() <= max_x && e2.getRawX() > min_x){
					btn._y = (bg._y + (64 * (_width / origin_width)));
					btn._x = e2.getRawX();
					move_ray = "scale_x";
					calcMoveNum(btn._x - bg.getCenterPos()._x);
				}
			}
		}
	}
	@Override
	public void _onScaleBegin(float scale) {
		// Zoom is scaled from the value at gesture start rather than compounded per event.
		begin_zoom = camera.getZoom();
	}
	@Override
	public void _onScale(float scale) {
		// Example: start 1.0 and pinch factor 2.5 give 2.5, clamped to max_zoom 2.
		float zoom = begin_zoom * scale;
		if(max_zoom < zoom) zoom = max_zoom;
		if(min_zoom > zoom) zoom = min_zoom;
		camera.setZoom(zoom);
		
		if(selectedModel != null)
			viewHitArea4Model(selectedModel);
	}
	@Override
	public void _onScaleEnd(float scale) {
		// Applies the final pinch factor with the same clamping as _onScale.
		float zoom = begin_zoom * scale;
		if(max_zoom < zoom) zoom = max_zoom;
		if(min_zoom > zoom) zoom = min_zoom;
		camera.setZoom(zoom);
		if(selectedModel != null)
			viewHitArea4Model(selectedModel);
	}
	@Override
	public void _onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//今の所何もしない
	}
	@Override
	public void _onDownTarget(Sprite2D img, MotionEvent e) {
		
	}
	/**
	 * Each tick consumes the move_ray and move_num left by _onScroll: in walk mode the move pads
	 * drive walk, otherwise moveObject, and the scale pad drives scaleObject.
	 */
	@Override
	public void _onTouching() {
		// タッチ中に繰り返し呼ばれる
		if(scroll_type == SCROLL_TYPE_MOVE_XZ
				|| scroll_type == SCROLL_TYPE_MOVE_Y){
			if(mode == WALK_MODE){
				walk();
			}else if(move_ray == "x"){
				moveObject();
			}else if(move_ray == "y"){
				moveObject();
			}else if(move_ray == "z"){
				moveObject();
			}
		}else if(scroll_type == SCROLL_TYPE_SCALE_XY){
			if(move_ray == "scale_x"){
				scaleObject();
			}else if(move_ray == "scale_y"){
				scaleObject();
			}
		}
	}
}
