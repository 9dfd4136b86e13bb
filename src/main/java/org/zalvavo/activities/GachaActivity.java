/*
 * Lists gacha draws read from a config XML, lets the user confirm one, checks the gem or myro
 * balance, runs the draw, plays an animation dialog, then shows the prize and refreshes the
 * balances. onCreate builds a FrameLayout root over a GL background, loads Gacha entries into
 * item_list plus one shared detail text, inflates the list and fills in balances. Picking a row
 * opens a confirm overlay that sets tanka and costGemFlg, which the buy button and buyLot then
 * read. buyLot stores the draw in lot_item, lot_gem and lot_myro, and viewLotResult reads and
 * clears them once the animation's complete callback fires.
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

import org.zalvavo.app.myroom.Gacha;
import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.common.TweenInterceptor;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;
import org.zalvavo.views.adapter.ShopItemRowAdapter;
import org.zalvavo.views.data.ItemShopData;
import org.zalvavo.views.factory.GachaDialog;
import org.zalvavo.views.factory.ItemResultDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 家具ガチャの一覧・購入画面
 */
public class GachaActivity  extends CommonActivity{
	public FrameLayout root_layout;
	private EditText buyNumEditText;

	/**
	 * The "jp" passed here is replaced in onCreate by the stored "lang" value before any text is
	 * read.
	 */
	private LanguageLibrary lang = new LanguageLibrary("jp");
	private View load_view =null;
	private View item_list_view =null;
	private View item_buy_confirm =null;
	private ItemShopData selectedItemShopData;
	/**
	 * Unit price of the selected draw, in gems when costGemFlg is true and in myro otherwise; it
	 * is set by viewItemBuyConfirm and reset to 0 by removeConfirm.
	 */
	private int tanka;
	private User user;
	/**
	 * One string for the whole screen; when several detail elements match the language, the last
	 * one parsed wins.
	 */
	private String detail = "";
	/**
	 * Filled in XML order by getItemShopData, so a row position in the list equals an index here.
	 */
	List<Gacha> item_list = new ArrayList<Gacha>();

	private boolean costGemFlg = false;
	/**
	 * Result of the last draw, held between buyLot and the animation's completion, then cleared by
	 * viewLotResult.
	 */
	private Item lot_item = null;
	private Integer lot_gem = 0;
	private Integer lot_myro = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		root_layout = new FrameLayout(this);

		// This sets _glSurfaceView, so it must run before the view is added to root_layout.
		createGLview();
		root_layout.addView(_glSurfaceView);
		
		user = new User(this,getKeyValueString("lang"));
		
		// The language must be set before getItemShopData, because the parser picks title and
		// detail by lang.language. That call must also come before viewItemShopList, which reads
		// item_list and detail, and setUserData needs the inflated list view.
		lang.language = getKeyValueString("lang");
		user.lang = lang.language;
		getItemShopData();
		viewItemShopList();
		setUserData();
		setContentView(root_layout);

	}

    private void getItemShopData(){
		try
		{
			String file_name = "material/gacha_conf.xml";
			// A string from loadStringData takes priority; when it returns null the bundled asset
			// is parsed as UTF-8 instead.
			String xmlStr = loadStringData(file_name);
			//assetからxmlを読み込む
			XmlPullParser xmlPullParser = Xml.newPullParser();
			if( xmlStr == null){
				InputStream is = getAssets().open(file_name);
				xmlPullParser.setInput(is, "UTF-8");
			}else{
				StringReader is = new StringReader(xmlStr);
				xmlPullParser.setInput(is);
			}
			int eventType = xmlPullParser.getEventType();
			// Remembers the open element so TEXT events know their owner; END_TAG resets it so
			// text after a closing tag is not taken as detail.
			String tag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
					if (eventType == XmlPullParser.START_DOCUMENT) {
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
					} else if (eventType == XmlPullParser.START_TAG){
						tag = xmlPullParser.getName();
						
						Log.d("gacha",tag+"-----------");
						
						if("gacha".equals(tag))
						{
							Log.d("gacha",tag+"-----------"+
									xmlPullParser.getAttributeValue(null, "id")+" "+
									xmlPullParser.getAttributeValue(null, "cost"));
							
							String id     = xmlPullParser.getAttributeValue(null, "id");
							String title     = xmlPullParser.getAttributeValue(null, "title");
							String title_en     = xmlPullParser.getAttributeValue(null, "title_en");
							// Each gacha element needs an integer cost attribute; parseInt throws
							// NumberFormatException for a missing or non-numeric value, and
							// neither catch below handles that type.
							Integer cost     = Integer.parseInt(xmlPullParser.getAttributeValue(null, "cost"));

							Gacha gacha = new Gacha(this,id,getAssets(),lang);
							// For a language other than jp or en, title is not assigned here.
							if(lang.language.equals("jp")){
								gacha.title = title;
							}else if(lang.language.equals("en")){
								gacha.title = title_en;
							}
							gacha.cost = cost;
							item_list.add(gacha);
						}
					}else if (eventType == XmlPullParser.END_TAG){
						tag = null;
					}else if (eventType == XmlPullParser.TEXT){
						// With language en only detail_en text is kept, with jp only detail; all
						// other text is ignored.
						if("detail".equals(tag)){
							if(lang.language.equals("jp")){
								detail = xmlPullParser.getText();
							}
						}else if("detail_en".equals(tag)){
							if(lang.language.equals("en")){
								detail = xmlPullParser.getText();
							}
						}

					}
				eventType = xmlPullParser.next();
			}

		} catch (IOException e) {
			// Errors are only logged; entries parsed before the failure stay in item_list and
			// still appear in the list.
			Log.d("ItemShop",e.getMessage());
		} catch (XmlPullParserException  e) {
			Log.d("ItemShop",e.getMessage());
		}

    	}
	
	/**
	 * ガチャを購入する一覧を表示する
	 */
	private void viewItemShopList()
	{
		// Inflated without a parent and added after the GL view, so it draws over the background.
		item_list_view = getLayoutInflater().inflate(R.layout.gacha_list, null);
		root_layout.addView(item_list_view);
		TextView text = (TextView) item_list_view.findViewById(R.id.item_list_title);
		text.setText(lang.getString("家具ガチャ"));
		
		TextView text1 = (TextView) item_list_view.findViewById(R.id.item_list_detail);
		text1.setTextColor(Color.WHITE);
		text1.setText(detail);
		Button btn_back = (Button)item_list_view.findViewById(R.id.btn_back);
		btn_back.setText(lang.getString("戻る")); 

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishItemShop();
			}
		});
		
		loadItemList(0);
	}
	
	
	private void loadItemList(int index)
	{
		List<ItemShopData> objects = new ArrayList<ItemShopData>();
		// One ItemShopData per Gacha, in item_list order.
		for (int i = 0; i < item_list.size(); i++)
		{
			Gacha item = item_list.get(i);
			ItemShopData data = new ItemShopData();
			data.setGacha(this, item);
			objects.add(data);
		}
		ShopItemRowAdapter customAdapter = new ShopItemRowAdapter(this, 0, objects);

		//一覧表示用
		ListView listView = (ListView)item_list_view.findViewById(R.id.itemListView);
		listView.setAdapter(customAdapter);
		//スクロール時のちらつき防止
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {           
			public void onItemClick(AdapterView<?> parent,View view, int position, long id){
				ListView listView = (ListView)parent;
				// The row's obj holds the Gacha given to setGacha, which buyLot later casts back.
				ItemShopData data = (ItemShopData)listView.getItemAtPosition(position);
				Log.d("ItemShop","   "+((Gacha)data.obj).title);
				viewItemBuyConfirm(data);
			}
		});
	}
	
	/**
	 * アイテム購入の確認画面表示
	 * @param data
	 */
	private void viewItemBuyConfirm(ItemShopData data)
	{
		// Only one confirm overlay can exist; taps on the list do nothing until removeConfirm
		// nulls it.
		if( item_buy_confirm == null){
			//一覧をとりあえず非表示にする
			item_list_view.setVisibility(View.INVISIBLE);
	
			selectedItemShopData = data;
			
			item_buy_confirm = getLayoutInflater().inflate(R.layout.bg_buy_confirm, null);
			
			//サムネイル画像表示
			ImageView image = (ImageView)item_buy_confirm.findViewById(R.id.itemThumImage);
			image.setImageBitmap(data.imageData);
			//アイテム名
			TextView text = (TextView)item_buy_confirm.findViewById(R.id.itemName);
			text.setText(data.textTitle);
			
			//金額
			TextView text1 = (TextView)item_buy_confirm.findViewById(R.id.itemCost);
			// A positive gem price means the draw costs gems, otherwise myro. Example: gem 50
			// gives tanka 50, costGemFlg true, myro icon hidden; gem 0 and myro 300 gives tanka
			// 300, costGemFlg false.
			if( data.gem > 0 ){
				ImageView image1  = (ImageView)item_buy_confirm.findViewById(R.id.imageMyro);
				image1.setVisibility(View.GONE);
				text1.setText(String.valueOf(data.gem));
				tanka = data.gem;
				costGemFlg = true;
			}else{
				ImageView image1  = (ImageView)item_buy_confirm.findViewById(R.id.imageGem);
				image1.setVisibility(View.GONE);
				text1.setText(String.valueOf(data.myro));
				tanka = data.myro;
				costGemFlg = false;
			}
	
			//戻るボタン
			Button btn = (Button)item_buy_confirm.findViewById(R.id.btnBack);
			btn.setText(lang.getString("戻る"));
		
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeConfirm();
				}
			});
			
			//購入ボタン
			Button btn1 = (Button)item_buy_confirm.findViewById(R.id.btnBuy);
			btn1.setText(lang.getString("回す")); 
		
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//所持数が足りなければアラートを出す
					if(costGemFlg){
						// Example: 30 gems against tanka 50 shows the alert with code 117 and no
						// draw happens.
						if(user.getGem()<tanka){
							viewNonCostAlert(
									lang.getString("エラー"),
									lang.getStringFromCode(117));
							return;
						}
					}else{
						if(user.getMyro()<tanka){
							viewNonCostAlert(
									lang.getString("エラー"),
									lang.getStringFromCode(118));
							return;
						}
					}
					buyLot();
				}
			});

			// Added last so the overlay sits above the hidden list.
			root_layout.addView(item_buy_confirm);
		}

	}
	
	/**
	 * アイテム購入処理
	 */
	private void buyLot(){
		//必要コストはTanka
		//購入時のアイテム
		Gacha gacha = (Gacha)selectedItemShopData.obj;
		// lot_gem and lot_myro are read from the Gacha after lot() returns.
		lot_item = gacha.lot();
		lot_gem = gacha.lot_gem;
		lot_myro = gacha.lot_myro;
		// Grants one item and charges tanka in the currency chosen by costGemFlg; the bonus gems
		// and myro are added afterwards.
		user.buyItem(this,lot_item,1,tanka,costGemFlg);
		user.addGem(this, lot_gem);
		user.addMyro(this, lot_myro);
		
		// Balances are already changed when the animation starts; the result appears only from its
		// callback.
		viewSwf();
	}

	/**
	 * swfの再生
	 */
	private void viewSwf(){
		// The dialog's complete() callback is what leads to viewLotResult, so nothing is shown and
		// the state is not cleared unless the dialog calls it.
		GachaDialog dialog = new GachaDialog(
				this,
				new TweenInterceptor() {
					@Override
					public void complete()
					{
						viewLotResult();
					}
				},lang);
			
		//ダイアログを表示
		dialog.show();
	}

	/**
	 * 抽選結果の表示
	 */
	private void viewLotResult(){
		// With no drawn item nothing happens here, and the confirm overlay stays up.
		if(lot_item != null){
			Log.d("gacha",lot_item.item_name+"が当たりました オマケ:GEM"+lot_gem+" MYRO:"+lot_myro);
			
			String msg = "";
			msg += ""+lang.getStringFromCode(150) + "\n";
			msg += " - " + lot_item.item_name +"\n";
			// Bonus lines appear only for positive amounts; lot_gem 5 and lot_myro 0 give the item
			// line plus " - 5 Gems".
			if(lot_gem > 0){
				msg += " - " + lot_gem + " Gems"+"\n";
			}
			if(lot_myro > 0){
				msg += " - " + lot_myro + " Myro";
			}
			Bitmap imageData = null;
			try {
				//出すのはサムネイル
				byte[] bmpbyte = loadByteData(lot_item.thumb_list);
				if( bmpbyte != null ){
					imageData = BitmapFactory.decodeByteArray(bmpbyte, 0, bmpbyte.length);
				}else{
		    		InputStream is = getResources().getAssets().open(lot_item.thumb_list);
		    		imageData = BitmapFactory.decodeStream(is);
		    		is.close();
				}
			} catch (IOException e1) {
			}
			
			ItemResultDialog result_dialog = new ItemResultDialog(this, null
					, imageData, msg,lang.getString("閉じる"));
			
		//ダイアログを表示
		result_dialog.show();
		
		//残り個数を反映させる
		setUserData();
		// Returns to the list and clears the selection and tanka.
		removeConfirm();
		
		// Cleared so the next result cannot show a stale draw.
		lot_gem = 0;
		lot_myro = 0;
		lot_item = null;
		}
	}
	
	/**
	 * 「Buy」のコンファームボタンを削除し、一覧に切り替える
	 */
	private void removeConfirm()
	{
		// Called only while the overlay exists: from its back button and after a result is shown.
		item_buy_confirm.setVisibility(View.INVISIBLE);
		root_layout.removeView(item_buy_confirm);
		item_buy_confirm = null;
		selectedItemShopData = null;
		tanka = 0;
		item_list_view.setVisibility(View.VISIBLE);
	}

	/**
	 * アラートを発生させる
	 * @param title
	 * @param msg
	 */
	private void viewAlert(String title,String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle( title );

		// ダイアログメッセージを設定
		alertDialogBuilder.setMessage( msg );
		
		// 中央のボタンを設定
		alertDialogBuilder.setNeutralButton( "OK", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) 
			{
			}
		});

		// キャンセルを許可するかどうか設定
		alertDialogBuilder.setCancelable( true );

		// ダイアログを生成
		AlertDialog alertDialog = alertDialogBuilder.create();

		// ダイアログを表示
		alertDialog.show();
	}

	/**
	 * 非課金者向けのアラート
	 */
	private void viewNonCostAlert(String title,String msg)
	{
		//アプリ内課金できないなら、アラートだけ
		if( !isPayment() ){

			// When in-app payment is unavailable, the given title and msg are not used and a fixed
			// message with code 917 is shown.
			viewAlert(
					lang.getString("エラー"),
					lang.getStringFromCode(917));
		}else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// ダイアログタイトルを設定
			alertDialogBuilder.setTitle( title );
	
			// ダイアログメッセージを設定
			alertDialogBuilder.setMessage( msg );
			
			// 中央のボタンを設定
			alertDialogBuilder.setNeutralButton( lang.getStringFromCode(905), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) 
				{
					// Opens the payment shop; the return comes back through onActivityResult.
					jumpPaymentActivity();
				}
			});
	
			// 右側のボタンを設定
			alertDialogBuilder.setNegativeButton( lang.getStringFromCode(906), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) 
				{
				}
			});

			// キャンセルを許可するかどうか設定
			alertDialogBuilder.setCancelable( false );
	
			// ダイアログを生成
			AlertDialog alertDialog = alertDialogBuilder.create();
	
			// ダイアログを表示
			alertDialog.show();
		}

	}

	/**
	 * 課金ショップへジャンプ
	 */
	private void jumpPaymentActivity()
	{
		Intent i = new Intent(getApplicationContext(),PaymentShopActivity.class);
		// onActivityResult checks neither the request code nor the result, and reloads balances in
		// every case.
		startActivityForResult(i,0);
	}

	/**
	 * ユーザーデータの反映
	 */
	private void setUserData(){
		// These views belong to the list layout; the confirm overlay has its own icons with the
		// same ids.
		TextView myro = (TextView)item_list_view.findViewById(R.id.textMyro);
		TextView gem = (TextView)item_list_view.findViewById(R.id.textGem);
		
		//ユーザーデータの反映
		myro.setText(" "+user.getMyro()+" ");
		myro.setTextColor(Color.WHITE);
		gem.setText(" "+user.getGem()+" ");
		gem.setTextColor(Color.WHITE);

		ImageView myroImg = (ImageView)item_list_view.findViewById(R.id.imageMyro);
		ImageView gemImg = (ImageView)item_list_view.findViewById(R.id.imageGem);

		// Example: a display scale of 2.0 gives 1.0, so the icons keep their original size.
		float scale = getDispScaleWidth()*0.5f;
		
		Matrix mtx = new Matrix();
		mtx.postScale(scale,scale);
		Bitmap bmp;
		Bitmap resize; 
		bmp = (BitmapFactory.decodeResource(getResources(), R.drawable.myro));
		// Both icons are decoded and scaled again on every refresh.
		resize = Bitmap.createBitmap( bmp ,0,0,bmp.getWidth(),bmp.getHeight(),mtx, true );
		myroImg.setImageBitmap(resize);
		bmp = (BitmapFactory.decodeResource(getResources(), R.drawable.gem));
		resize = Bitmap.createBitmap( bmp ,0,0,bmp.getWidth(),bmp.getHeight(),mtx, true );
		gemImg.setImageBitmap(resize);
	}
	
	/**
	 * ロード画面
	 * @param isView
	 */
	public void viewLoading(boolean isView){
		if( isView ){
			// The loading view is inflated once on first show, then only its visibility changes;
			// hiding before it exists does nothing.
			if( load_view == null){
				load_view = getLayoutInflater().inflate(R.layout.loading, null);
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
			}else{
				load_view.setVisibility(View.VISIBLE);
			}
		}else{
			if( load_view != null ){
				load_view.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void createGLview(){
		//背景表示用のGLビュー
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		// The renderer gets the display size as measured at creation.
		_renderer = new CommonBgView(this,display.getWidth(),display.getHeight());
		_glSurfaceView.setRenderer(_renderer);
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	//課金了後も更新。。
    	Log.d("local_debug","戻ってきた");
		// The User is rebuilt to reload balances that may have changed in the payment shop.
		user = new User(this,getKeyValueString("lang"));
    	viewLoading(false);
		setUserData();
    }

	/**
	 * アイテムショップ画面を閉じる
	 */
	private void finishItemShop()
	{
		// Ends the activity and returns to the previous screen.
		finish();
	}

}
