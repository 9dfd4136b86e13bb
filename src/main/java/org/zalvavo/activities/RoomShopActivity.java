/*
 * Runs a room shop screen over a CommonBgView GL background, where the user can move into a room
 * or buy its key. onCreate reads room ids and a description from room_conf.xml, builds the list
 * and shows the user's myro and gem balances. Tapping a row opens a confirmation panel that sets
 * tanka and costGemFlg. Its move and key buttons check the balance against tanka or tanka * 4,
 * call User.changeRoom or User.buyKey, and then refresh the balances. If funds fall short, a
 * dialog can open PaymentShopActivity, and onActivityResult reloads the User so the new balances
 * show.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.zalvavo.app.myroom.Room;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;
import org.zalvavo.views.adapter.ShopItemRowAdapter;
import org.zalvavo.views.data.ItemShopData;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// アイテム一覧を表示するクラス
public class RoomShopActivity extends CommonActivity {

	// 使用する言語データ
    private LanguageLibrary lang = new LanguageLibrary("jp");
	
    // フレームレイアウト
	public FrameLayout root_layout;

	// ロード中
	private View load_view = null;

	// アイテム一覧画面
	private View item_list_view = null;

	// アイテム購入確認モーダル
	private View item_buy_confirm = null;
	
	/**
	 * Set when the confirmation panel opens and cleared by removeConfirm; buyItem and buyKey read
	 * it, so they only work while the panel is open.
	 */
	private ItemShopData selectedItemShopData;
	
	private EditText buyNumEditText;
	
	/**
	 * Stays empty when the XML has no description for the current language.
	 */
	private String detail = "";
	
	/**
	 * Unit price of a move in the chosen currency; a key costs four times this.
	 */
	private int tanka;
	
	/**
	 * Filled by getItemShopData with one Room per room_id element, in file order; a duplicated id
	 * gives a duplicated row.
	 */
	List<Room> item_list = new ArrayList<Room>();

	private User user;
	
	/**
	 * True when the selected room is priced in gem, false when it is priced in myro.
	 */
	private boolean costGemFlg = false;
	
	// アクティビティ生成
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // set title
        setTitle( "myRoom for Android" );

        // set view
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        super.onCreate(savedInstanceState);
    	root_layout = new FrameLayout(this);

    	createGLview();
    	root_layout.addView(_glSurfaceView);
    	
    	// The language must be set before getItemShopData, because Room construction and the
    	// choice of detail text both read lang.language.
    	user = new User(this, getKeyValueString("lang"));
		lang.language = getKeyValueString("lang");
		user.lang = lang.language;

		// Parsing must come first, because viewItemShopList shows detail and item_list;
		// setUserData needs the list view it inflates.
		getItemShopData();
		viewItemShopList();
		
		setUserData();

		setContentView(root_layout);
    }

    // アイテムデータの取得
    private void getItemShopData(){
    	
        try {
            String file_name = "material/room_conf.xml";
            // When loadStringData returns null, the parser reads the bundled asset of the same
            // name; otherwise it parses the returned string.
            String xmlStr = loadStringData(file_name);

			XmlPullParser xmlPullParser = Xml.newPullParser();

			if(xmlStr == null){

	            InputStream is;
				is = getAssets().open(file_name);
	            xmlPullParser.setInput(is, "UTF-8");				
			}
			else{
	            StringReader is = new StringReader(xmlStr);
	            xmlPullParser.setInput(is);
			}

            int eventType = xmlPullParser.getEventType();
            
            String tag = null;
            // Text is credited to the most recent start tag, and END_TAG clears it, so text
            // between elements is ignored; for example, <room_id>a1</room_id> adds one Room with
            // id a1.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    tag = xmlPullParser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT) {
                	if("room_id".equals(tag)){
                		String item_id = xmlPullParser.getText();
						item_list.add(new Room(this, item_id, getAssets(), lang.language));
                	}
                	else if("detail".equals(tag)){
                		// Only the element that matches the language fills detail, and a later
                		// matching element replaces an earlier one.
                		if(lang.language.equals("jp")){
                			detail = xmlPullParser.getText();
                		}
                	}
                	else if("detail_en".equals(tag)){
                		if(lang.language.equals("en")){
                			detail = xmlPullParser.getText();
                		}
                	}
                }
                eventType = xmlPullParser.next();
            }
            
        } catch (IOException e) {
        	// A read or parse error is only logged, and rooms parsed before the error stay in
        	// item_list.
        	Log.d("ItemShop", e.getMessage());
        } catch (XmlPullParserException e) {
        	Log.d("ItemShop", e.getMessage());
        }
    }

    // アイテムリスト画面の設定
    private void viewItemShopList(){
    	LayoutInflater inflater = getLayoutInflater();
    	item_list_view = inflater.inflate(R.layout.room_shop_list, null);
    	root_layout.addView(item_list_view);

        TextView text = (TextView) item_list_view.findViewById(R.id.item_list_title);
        text.setText(lang.getString("不動産ショップ"));

        text = (TextView) item_list_view.findViewById(R.id.item_list_detail);
        text.setTextColor(Color.WHITE);
        text.setText(detail);
        
        Button btn_back = (Button) item_list_view.findViewById(R.id.btn_back);
        btn_back.setText(lang.getString("戻る"));
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		finishItemShop();
            }
        });
        
        loadItemList(0);
    }
    
    /**
     * Rebuilds the adapter from item_list each time it runs; it runs again after a key purchase so
     * that room shows as owned.
     */
    private void loadItemList(int type){
        List<ItemShopData> objects = new ArrayList<ItemShopData>();

    	for (int i = 0; i < item_list.size(); i++)
		{
			Room item = item_list.get(i);

			ItemShopData data = new ItemShopData();
			// Zeroing the price on the shared Room object keeps it zero in item_list for later
			// rebuilds.
			if(user.hasRoomKey(this, item.room_id)){
				item.gem = 0;
				item.myro = 0;
			}
			data.setRoom(this, item);
			objects.add(data);
		}
    	
    	ShopItemRowAdapter customAdapter = new ShopItemRowAdapter(this, 0, objects);

    	ListView listView = (ListView) item_list_view.findViewById(R.id.itemListView);
    	// Turning off the scrolling cache stops ListView from drawing rows into a cached bitmap
    	// while scrolling.
    	listView.setScrollingCacheEnabled(false);
    	listView.setAdapter(customAdapter);
    	listView.setOnItemClickListener(new ListView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	        // リストビューの項目を取り出す
    	        ListView listView = (ListView) parent;
    	        ItemShopData data  = (ItemShopData) listView.getItemAtPosition(position);
    			Log.d("ItemShop", "   " + ((Room)data.obj).room_name);
    			viewItemBuyConfirm(data);
    	    }
    	});    	
    }
    
    // アイテム購入確認画面
    private void viewItemBuyConfirm(final ItemShopData data)
    {
    	// The guard keeps a second panel from opening while one is attached; removeConfirm clears
    	// it.
    	if(item_buy_confirm == null){
    		item_list_view.setVisibility(View.INVISIBLE);
    		selectedItemShopData = data;
	    	LayoutInflater inflater = getLayoutInflater();
	    	item_buy_confirm = inflater.inflate(R.layout.room_buy_confirm, null);
			
			ImageView image = (ImageView)item_buy_confirm.findViewById(R.id.itemThumImage);
			image.setImageBitmap(data.imageData);
			
			TextView  text = (TextView)item_buy_confirm.findViewById(R.id.itemName);
			text.setText(data.textTitle);
			
			// With a key both prices become 0, so the else branch below runs and sets tanka to 0,
			// which makes a move free.
			if(user.hasRoomKey(this, ((Room)data.obj).room_id)){
				data.gem = 0;
				data.myro = 0;
			}
			
			text = (TextView)item_buy_confirm.findViewById(R.id.keyDetail);
			text.setText(lang.getStringFromCode(141));

			text = (TextView)item_buy_confirm.findViewById(R.id.labelKey);
			text.setText(lang.getStringFromCode(139));
			
			TextView cost_text = (TextView)item_buy_confirm.findViewById(R.id.itemCost);
			TextView cost_text_key = (TextView)item_buy_confirm.findViewById(R.id.itemCostKey);
			// A gem price wins whenever it is above zero; for example, gem 0 and myro 500 gives
			// tanka 500 in myro and a key price of 2000.
			if(data.gem > 0){
				ImageView img = (ImageView)item_buy_confirm.findViewById(R.id.imageMyro);
				img.setVisibility(View.GONE);
				img = (ImageView)item_buy_confirm.findViewById(R.id.imageMyroKey);
				img.setVisibility(View.GONE);
				cost_text.setText(String.valueOf(data.gem));

				this.tanka = data.gem;
				costGemFlg = true;
				cost_text_key.setText(String.valueOf(data.gem * 4));
			}
			else{
				ImageView img = (ImageView)item_buy_confirm.findViewById(R.id.imageGem);
				img.setVisibility(View.GONE);
				img = (ImageView)item_buy_confirm.findViewById(R.id.imageGemKey);
				img.setVisibility(View.GONE);
				cost_text.setText(String.valueOf(data.myro));

				this.tanka = data.myro;
				costGemFlg = false;
				cost_text_key.setText(String.valueOf(data.myro * 4));
			}
			
            Button btn = (Button) item_buy_confirm.findViewById(R.id.btnBack);
            btn.setText(lang.getString("戻る"));
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	removeConfirm();
                }
            });
            
            Button btn_buy = (Button) item_buy_confirm.findViewById(R.id.btnBuy);
            // Moving into the room the user already lives in is blocked.
            if(((Room)data.obj).room_id.equals(user.getRoomStat().getRoom().room_id)){
            	btn_buy.setEnabled(false);
            }
            else{
            	btn_buy.setEnabled(true);
            }   	
            
            btn_buy.setText(lang.getString("引越す"));
            btn_buy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// お金が足りない
                	if(costGemFlg){
                		if(user.getGem() < tanka){
                			viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(117));
		        			return;
                		}
                	}
                	else{
                		if(user.getMyro() < tanka){
                			viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(118));
		        			return;
                		}
                	}
        			
                	// Buying comes first so setUserData shows the new balances; removeConfirm
                	// comes last because it clears tanka and selectedItemShopData, which buyItem
                	// reads.
                	buyItem();
                	viewAlert(lang.getString("引越し完了"), lang.getStringFromCode(121));
                	setUserData();
                	removeConfirm();
                }
            });
            
            btn_buy = (Button) item_buy_confirm.findViewById(R.id.btnBuyKey);
			// For an owned key, text code 140 replaces the key price, the currency icons are
			// hidden and the key button is disabled.
			if(user.hasRoomKey(this, ((Room)data.obj).room_id)){
				cost_text_key.setText(lang.getStringFromCode(140));
            	btn_buy.setEnabled(false);
            	
            	ImageView img = (ImageView)item_buy_confirm.findViewById(R.id.imageMyroKey);
				img.setVisibility(View.GONE);
				img = (ImageView)item_buy_confirm.findViewById(R.id.imageGemKey);
				img.setVisibility(View.GONE);
            }
            else{
                btn_buy.setEnabled(true);
            }   	
            
            btn_buy.setText(lang.getStringFromCode(137));
            btn_buy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// お金が足りない
                	if(costGemFlg){
                		if(user.getGem() < (tanka * 4)){
                			viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(117));
		        			return;
                		}
                	}
                	else{
                		if(user.getMyro() < (tanka * 4)){
                			viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(118));
		        			return;
                		}
                	}
        			
                	buyKey();
                	viewAlert(lang.getString("購入完了"), lang.getStringFromCode(138));
                	setUserData();
                	removeConfirm();
                	// The list is rebuilt so the room just keyed shows zero prices.
                	loadItemList(0);
                }
            });
            
            root_layout.addView(item_buy_confirm);
    	}
    }    
    
    private void buyItem()
    {
    	user.changeRoom(this,((Room)selectedItemShopData.obj), tanka, costGemFlg);
    }
    
    private void buyKey()
    {
    	user.buyKey(this,((Room)selectedItemShopData.obj).room_id, tanka * 4, costGemFlg);
    }

    /**
     * Hides and detaches the panel, resets the selection and price, and shows the list again.
     */
    private void removeConfirm()
    {
    	item_buy_confirm.setVisibility(View.INVISIBLE);
    	root_layout.removeView(item_buy_confirm);
    	item_buy_confirm = null;
    	selectedItemShopData = null;
    	tanka = 0;
    	item_list_view.setVisibility(View.VISIBLE);
    }

    private void viewAlert(String title, String msg){
    	// ダイアログ生成
    	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	 alertDialogBuilder.setTitle(title);
    	 alertDialogBuilder.setMessage(msg);
    	 // The empty listener only closes the dialog.
    	 alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
    	 alertDialogBuilder.setCancelable(true);
    	 AlertDialog alertDialog = alertDialogBuilder.create();
    	 alertDialog.show();
    }

    private void viewNonCostAlert(String title, String msg){
    	
    	// When isPayment() returns false, a plain error shows in place of the offer to go to the
    	// payment shop.
    	if(isPayment() == false){
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(917));
			return;
    	}
		
    	// ダイアログ生成
    	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	 alertDialogBuilder.setTitle(title);
    	 alertDialogBuilder.setMessage(msg);
    	 alertDialogBuilder.setNeutralButton(lang.getStringFromCode(905), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			jumpPaymentActivity();
    		}
    	});
    	 alertDialogBuilder.setNegativeButton(lang.getStringFromCode(906), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
		});
    	 // Not cancelable, so the user must press one of the two buttons to leave it.
    	 alertDialogBuilder.setCancelable(false);
    	 AlertDialog alertDialog = alertDialogBuilder.create();
    	 alertDialog.show();
    }

    // 課金ショップ画面に移動
    private void jumpPaymentActivity(){
		Intent i = new Intent(getApplicationContext(),PaymentShopActivity.class);
        // Request code 0; onActivityResult handles every result the same way.
        startActivityForResult(i,0);
    }
    
    /**
     * Fills the balances and icons on the list view, so it needs item_list_view to be inflated
     * already.
     */
    private void setUserData(){
        TextView myro = (TextView) item_list_view.findViewById(R.id.textMyro);
        TextView gem = (TextView) item_list_view.findViewById(R.id.textGem);
        myro.setText(" " + user.getMyro() + " ");
        myro.setTextColor(Color.WHITE);
        gem.setText(" " + user.getGem() + " ");
        gem.setTextColor(Color.WHITE);
        
        ImageView myroImg = (ImageView) item_list_view.findViewById(R.id.imageMyro);
        ImageView gemImg = (ImageView) item_list_view.findViewById(R.id.imageGem);

		//画像リサイズ
		float scale = 0.5f * getDispScaleWidth();
		Matrix mtx = new Matrix();
		mtx.postScale(scale, scale);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.myro);
		Bitmap resize = Bitmap.createBitmap(bmp, 0, 0, 
			bmp.getWidth(), bmp.getHeight(), mtx, true);
		myroImg.setImageBitmap(resize);
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gem);
		resize = Bitmap.createBitmap(bmp, 0, 0, 
			bmp.getWidth(), bmp.getHeight(), mtx, true);
		gemImg.setImageBitmap(resize);
    }    
    
    /**
     * The first enable inflates the loading view and adds it once; later calls only toggle its
     * visibility.
     */
    public void viewLoading(boolean enable){
    	if(enable == true){
	    	if(load_view == null){
		    	LayoutInflater inflater = getLayoutInflater();
		    	load_view = inflater.inflate(R.layout.loading, null);
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
	    	}
	    	else{
				load_view.setVisibility(View.VISIBLE);
	    	}
    	}
    	else{
	    	if(load_view != null){
				load_view.setVisibility(View.INVISIBLE);
	    	}
    	}
    }    
    
	private void createGLview()
    {
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		// CommonBgView is handed the display width and height in pixels.
		_renderer = new CommonBgView(this, display.getWidth(), display.getHeight());
		
		_glSurfaceView.setRenderer(_renderer);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("local_debug", "戻ってきた");
    	
    	// The User is rebuilt so balances changed in the payment shop are read fresh before
    	// setUserData shows them.
    	user = new User(this, getKeyValueString("lang"));
    	viewLoading(false);
    	setUserData();
    }

    private void finishItemShop()
    {
		finish();
    }
    
}
