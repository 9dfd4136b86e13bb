/*
 * Shows five saved room-layout slots over a GL-drawn background with an ad banner. From these
 * slots the user can save the current room into an empty slot, or open or delete a filled one.
 * onCreate stacks layers in root_layout: GL view, ad view, then the slot list from buildView.
 * Tapping a thumbnail goes through clickCollectImage to one of two confirm panels. The confirm
 * field allows only one panel at a time, and removeConfirm clears it and shows the list again.
 * Saves and deletes go through User, then reloadView rebuilds the list, and onActivityResult hides
 * the loading overlay once RoomActivity returns.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.zalvavo.app.myroom.MyRoomCollect;
import org.zalvavo.app.myroom.Room;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;

public class SavedRoomActivity  extends CommonActivity {

	/**
	 * Gives the labels their language; onCreate replaces its language with the stored "lang"
	 * value, so the value set here only matters before that.
	 */
	private LanguageLibrary lang = new LanguageLibrary("jp");
	
	/**
	 * Loading overlay, inflated on first use by viewLoading and afterwards only shown or hidden.
	 */
	private View load_view = null;
	private View saved_view = null;
	private View ad_view = null;
	/**
	 * The open confirm panel, or null when none is open; both panel builders do nothing while it
	 * is set, so a second tap cannot stack panels.
	 */
	private View confirm = null;
	private User user;
	
	/**
	 * Layout picked for deletion, set when the delete button is pressed and reset to null by
	 * either dialog button.
	 */
	private MyRoomCollect delete_target = null;
	
	/**
	 * Children draw in the order they are added, so later panels and the loading overlay cover the
	 * list, the ad banner and the GL background.
	 */
	public FrameLayout root_layout;
	
	/**
	 * Loads a banner only when the inflated ad layout contains the ad view; the request marks the
	 * emulator and one device id as test devices.
	 */
	private void adView(){
		if(ad_view != null){
			AdView adGoogle = (AdView)ad_view.findViewById(R.id.ad);
			if (adGoogle != null){
				Log.d("Ads","りくえすつ");
				AdRequest adr=new AdRequest();
				adr.addTestDevice(AdRequest.TEST_EMULATOR);
				adr.addTestDevice("33D9D04FF494B1E57C5374231BF438B5");
				adGoogle.loadAd(adr);
			}
			else {
				Log.d("Ads","なーーーーーい");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		// Window features must be requested before content is set, so this comes before
		// setContentView at the end of onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	super.onCreate(savedInstanceState);
    	
    	root_layout = new FrameLayout(this);
    	createGLview();
		root_layout.addView(_glSurfaceView);
		
		ad_view = ((LayoutInflater)getLayoutInflater()).inflate(R.layout.menu_ad, null);
		root_layout.addView(ad_view);
		adView();
		
    	// User has to exist before buildView, which reads the saved list from it; user.lang gets
    	// the same stored language so room names match the labels.
    	user = new User((CommonActivity)this, getKeyValueString("lang"));
    	lang.language = getKeyValueString("lang");
    	user.lang = lang.language;
    	
    	this.buildView();
    	
    	setContentView(root_layout);
    }
	
	private void reloadView(){
		Log.d("local_debug","Reload");
		
		// The old list view is removed before buildView inflates a new one, so only one list sits
		// in root_layout.
		root_layout.removeView(saved_view);
		this.buildView();
	}
	
	/**
	 * Inflates a new list on every call and fills the five slots: saved entries first, then null
	 * placeholders, so every slot gets labels and a click handler. index starts at 1 because
	 * addCollection maps 1 to 5 onto contentLayout1 to contentLayout5.
	 */
	private void buildView(){
		Log.d("local_debug","buildView");
		
		saved_view = ((LayoutInflater)getLayoutInflater()).inflate(R.layout.saved_room, null);
		TextView text = (TextView)(saved_view).findViewById(R.id.item_list_title);
		text.setText(lang.getString("myRoom Collection"));
		
		TextView text1 = (TextView)(saved_view).findViewById(R.id.item_list_detail);
		text1.setTextColor(0xffffffff);
		text1.setText(lang.getStringFromCode(5));
		
		Button btn_back = (Button)(saved_view).findViewById(R.id.btn_back);
		btn_back.setText(lang.getString("戻る"));
		btn_back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				finishSavedRoom();
			}
		});

		LinearLayout content_area = (LinearLayout)(saved_view).findViewById(R.id.savedLayout);
		List<MyRoomCollect> c_list = user.getMyRoomCollectionList(this);
		
		int index = 1;
		
		int i; for(i=0; i<c_list.size(); i++){
			this.addCollection(content_area, index, c_list.get(i));
			index++;
		}
		
		// Number of empty slots; with 2 saved layouts, at is 3, so slots 3, 4 and 5 show the
		// placeholder.
		int at = 5 - c_list.size();
		
		for(i=0; i<at; i++){
			this.addCollection(content_area, index, null);
			index++;
		}
		
		root_layout.addView(saved_view);
	}
	
	/**
	 * Fills one slot view. For a saved layout the thumbnail comes from loadByteData, or from the
	 * app assets at the same path when that returns null. An IOException is only printed, which
	 * leaves the image unchanged.
	 */
	private void addCollection(LinearLayout content_area, int index, final MyRoomCollect collect){
		View v = null;
		if(index == 1){
			v = content_area.findViewById(R.id.contentLayout1);
		}
		if(index == 2){
			v = content_area.findViewById(R.id.contentLayout2);
		}
		if(index == 3){
			v = content_area.findViewById(R.id.contentLayout3);
		}
		if(index == 4){
			v = content_area.findViewById(R.id.contentLayout4);
		}
		if(index == 5){
			v = content_area.findViewById(R.id.contentLayout5);
		}
		
		ImageView room_image = (ImageView)(v).findViewById(R.id.roomImage);
		TextView layout_name = (TextView)(v).findViewById(R.id.layoutName);
		TextView room_name = (TextView)(v).findViewById(R.id.roomName);
		LinearLayout layout1 = (LinearLayout)(v).findViewById(R.id.btnArea);
		
		if(collect != null){
			String path = "material/room/" + collect.room_id + "/thum.png";
			Bitmap bm = null;
			
			byte[] bmpbyte = loadByteData(path);
			if(bmpbyte != null){
				bm= BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
			}else{
				InputStream is;
				try {
					is = getResources().getAssets().open(path);
					bm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				
			if(bm != null) room_image.setImageBitmap(bm);
			layout_name.setTextColor(0xffffffff);
			layout_name.setTypeface(Typeface.DEFAULT_BOLD);
			layout_name.setText(collect.name);
			// Room is built here only to read its display name for the slot.
			Room room = new Room(this, collect.room_id, getResources().getAssets(), user.lang);
			room_name.setTextColor(0xffffffff);
			room_name.setText("("+room.room_name+")");
		}else{
			layout_name.setTextColor(0xffffffff);
			layout_name.setTypeface(Typeface.DEFAULT_BOLD);
			layout_name.setText(lang.getString("未設定"));
			room_name.setTextColor(0xffffffff);
			room_name.setText(lang.getString("-"));
		}
		
		room_image.setClickable(true);
		// The layout, or null for an empty slot, rides on the view tag so the click listener can
		// hand it to clickCollectImage.
		room_image.setTag(collect);

		// Tints the thumbnail while pressed and clears the tint on release or cancel; returning
		// false leaves the event unconsumed, so the click listener still fires.
		room_image.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imv = (ImageView)v;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {//タッチ
						imv.setColorFilter(0xFFFFFFFF);
						break;
					}
					case MotionEvent.ACTION_UP: {
						imv.setColorFilter(null);
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						imv.setColorFilter(null);
						break;
					}
				}
				return false;			
			}
        });
		
		room_image.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				clickCollectImage((MyRoomCollect)v.getTag());
			}
		});
		
	}
	
	/**
	 * A null tag means an empty slot, which opens the save panel; a saved layout opens the view
	 * and delete panel.
	 */
	private void clickCollectImage(MyRoomCollect collect){
		if(collect == null){
			Log.d("local_debug","登録無し");
			this.viewSavedConfirm();
		}else{
			Log.d("local_debug","登録済");
			this.viewConfirm(collect);
		}
	}
	
	/**
	 * Hides the list and builds a panel for one saved layout, with Back, View and Delete buttons.
	 * It loads the thumbnail the same way as addCollection.
	 */
	private void viewConfirm(MyRoomCollect collect){
		if(confirm == null){
			this.saved_view.setVisibility(View.INVISIBLE);
			confirm = ((LayoutInflater)getLayoutInflater()).inflate(R.layout.saved_room_select_confirm, null);
			 
			String room_id = collect.room_id;
			Room room = new Room(this, room_id, getResources().getAssets(), user.lang);
	    	
			ImageView image = (ImageView)(confirm).findViewById(R.id.itemThumImage);
			String path = "material/room/" + room_id + "/thum.png";
			
			Bitmap bm = null;
			
			byte[] bmpbyte = loadByteData(path);
			if(bmpbyte != null){
				bm= BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
			}else{
				InputStream is;
				try {
					is = getResources().getAssets().open(path);
					bm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bm != null) image.setImageBitmap(bm);
			
			TextView text = (TextView)(confirm).findViewById(R.id.layoutName);
	    	text.setTextColor(0xffffffff);
	    	text.setTypeface(Typeface.DEFAULT_BOLD);
	    	text.setText(collect.name);
	    	
	    	TextView detail = (TextView)(confirm).findViewById(R.id.roomName);
	    	detail.setText("("+room.room_name+")");
	    	
	    	Button btn = (Button)(confirm).findViewById(R.id.btnBack);
	    	btn.setText(lang.getString("戻る"));
	    	
	    	btn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					removeConfirm();
				}
			});
	    	
	    	Button btn1 = (Button)(confirm).findViewById(R.id.btnView);
	    	btn1.setText(lang.getString("見る"));
	    	btn1.setTag(collect);
	    	btn1.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					MyRoomCollect collect = (MyRoomCollect)v.getTag();
					// The overlay shows before RoomActivity starts and stays until
					// onActivityResult hides it; MODE "collection" and the layout id tell
					// RoomActivity what to load.
					viewLoading(true);
					removeConfirm();
					Intent i = new Intent(getApplicationContext(), RoomActivity.class);
					i.putExtra("MODE","collection");
					i.putExtra("ID",collect.id);
					startActivityForResult(i,0);
				}
			});
	    	
	    	Button btn2 = (Button)(confirm).findViewById(R.id.btnDelete);
	    	btn2.setText(lang.getString("削除"));
	    	
	    	// One builder per panel is stored on the delete button under one tag key, with the
	    	// layout under a second key; the click handler reads both back.
	    	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	btn2.setTag(R.string.set_tag_key_1, alertDialogBuilder);
	    	btn2.setTag(R.string.set_tag_key_2, collect);
	    	
	    	btn2.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					delete_target = (MyRoomCollect)v.getTag(R.string.set_tag_key_2);
					AlertDialog.Builder alertDialogBuilder = (AlertDialog.Builder)v.getTag(R.string.set_tag_key_1);
					alertDialogBuilder.setTitle(lang.getString("削除確認"));
					alertDialogBuilder.setMessage(lang.getStringFromCode(9));
					// The delete button in the dialog removes the layout and then clears
					// delete_target, while the back button only clears it.
					alertDialogBuilder.setNeutralButton(lang.getString("削除"),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Log.d("local_debug","しまう");
							deleteCollect();
							delete_target = null;
						}
					});
					alertDialogBuilder.setNegativeButton(lang.getString("戻る"),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Log.d("local_debug", "戻る");
							delete_target = null;
						}
					});
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});

	    	root_layout.addView(confirm);
		}
	}
	
	/**
	 * Deletes by id when a target is set. Both branches then show the completion alert, rebuild
	 * the list and close the panel. reloadView runs first, so removeConfirm makes the new list
	 * visible.
	 */
	private void deleteCollect(){
		if(delete_target == null){
			viewAlert(lang.getString("削除完了"),lang.getStringFromCode(10));
			reloadView();
			removeConfirm();
		}else{
			user.deleteCollection(this, delete_target.id);
			viewAlert(lang.getString("削除完了"),lang.getStringFromCode(10));
			reloadView();
			removeConfirm();
		}
	}
	
	/**
	 * Hides the list and builds the save panel for the user's current room, taken from
	 * user.getRoomStat(). Here the thumbnail is read only from the assets.
	 */
	private void viewSavedConfirm(){
		if(confirm == null){
			this.saved_view.setVisibility(View.INVISIBLE);
			confirm = ((LayoutInflater)getLayoutInflater()).inflate(R.layout.saved_room_confirm, null);
			 
	    	Room room = user.getRoomStat().getRoom();
			
			ImageView image = (ImageView)(confirm).findViewById(R.id.itemThumImage);
			String path = "material/room/" + room.room_id + "/thum.png";
			InputStream is;
			try {
				is = getResources().getAssets().open(path);
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				image.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			TextView text = (TextView)(confirm).findViewById(R.id.roomName);
	    	text.setTextColor(0xffffffff);
	    	text.setTypeface(Typeface.DEFAULT_BOLD);
	    	text.setText(room.room_name);
	    	
	    	TextView detail = (TextView)(confirm).findViewById(R.id.detail);
	    	detail.setText(lang.getStringFromCode(7));
	    	
	    	EditText layout_name = (EditText)(confirm).findViewById(R.id.layoutEdit);
	    	layout_name.setHint(lang.getString("レイアウト名"));
	    	
	    	// Names are cut to at most 10 characters as they are typed.
	    	InputFilter[] filters = {new InputFilter.LengthFilter(10)};
	    	layout_name.setFilters(filters);
	    	layout_name.setInputType(InputType.TYPE_CLASS_TEXT);
	    	
	    	// Releasing Enter hides the soft keyboard; returning false still lets the EditText
	    	// handle the key itself.
	    	layout_name.setOnKeyListener(new OnKeyListener(){
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                if(event.getAction() == KeyEvent.ACTION_UP){
	                    if(keyCode == KeyEvent.KEYCODE_ENTER){
	                    	InputMethodManager mgr = (InputMethodManager)SavedRoomActivity.this
	                			.getSystemService(Context.INPUT_METHOD_SERVICE);
	                    	mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    }
	                }
	                return false;
	            }
	        });
	    	
	    	Button btn = (Button)(confirm).findViewById(R.id.btnBack);
	    	btn.setText(lang.getString("戻る"));
	    	
	    	btn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					InputMethodManager mgr = (InputMethodManager)SavedRoomActivity.this
	        			.getSystemService(Context.INPUT_METHOD_SERVICE);
	        		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					removeConfirm();
				}
			});
	    	
	    	Button btn1 = (Button)(confirm).findViewById(R.id.btnBuy);
	    	btn1.setText(lang.getString("保存"));
	    	btn1.setTag(layout_name);
	    	btn1.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					InputMethodManager mgr = (InputMethodManager)SavedRoomActivity.this
	        			.getSystemService(Context.INPUT_METHOD_SERVICE);
	        		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					
					EditText ed = (EditText)v.getTag();
					String edit = ed.getText().toString();
					
					Log.d("local_debug","レイアウト名 "+edit);
					
					// An empty name shows an error alert and keeps the panel open. A non-empty
					// name is saved, confirmed by an alert, and then the list is rebuilt and the
					// panel closed.
					if(edit.length() > 0){
						saveRoom(edit);
						viewAlert(lang.getString("保存完了"), lang.getStringFromCode(6));
						reloadView();
						removeConfirm();
					}else{
						viewAlert(lang.getString("Error"), lang.getStringFromCode(8));
					}
				}
			});
	    	// Focus starts on the save button instead of the name field when the panel opens.
	    	btn1.setFocusable(true);
	    	btn1.setFocusableInTouchMode(true);
	    	btn1.requestFocus();
	    	
	    	root_layout.addView(confirm);
		}
	}
	
	private void saveRoom(String name){
		user.saveCollection(this,name);
	}
	
	/**
	 * Expects an open panel, since confirm is used without a null check; resetting it to null lets
	 * the next tap build a new panel.
	 */
	private void removeConfirm(){
		confirm.setVisibility(View.INVISIBLE);
		root_layout.removeView(confirm);
		
		confirm = null;
		
		this.saved_view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows a simple message whose OK button has an empty handler and only closes the dialog; it
	 * can also be dismissed with back.
	 */
	private void viewAlert(String title, String msg){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		
		alertDialogBuilder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog,int which) {
				}
        });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}
	
	/**
	 * Inflates and adds the overlay once, on top of the current layers; after that it only
	 * switches visibility, and hiding before it exists does nothing.
	 */
	public void viewLoading(boolean enable){
		if(enable){
			if (load_view == null){
				load_view = ((LayoutInflater)getLayoutInflater()).inflate(R.layout.loading, null);
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
			}else{
				load_view.setVisibility(View.VISIBLE);
			}
		}else{
			if(load_view != null){
				load_view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Sets the inherited _glSurfaceView and _renderer, sizing the background renderer to the
	 * display's width and height; onCreate adds the view to root_layout right after this.
	 */
	private void createGLview()
	{
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		_renderer = new CommonBgView((CommonActivity)this, display.getWidth(), display.getHeight());
		_glSurfaceView.setRenderer(_renderer);
	}
	
	/**
	 * Ignores the request code, result and data; returning from RoomActivity only hides the
	 * loading overlay shown by the View button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("local_debug","戻ってきた");
		this.viewLoading(false);
	}
	
	private void finishSavedRoom(){
		finish();
	}
}
