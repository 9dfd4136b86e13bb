/*
 * Full-screen background shop: onCreate stacks a GL background view and an inflated list layout in
 * one FrameLayout, loads the Bg entries and the shop description from an XML config, and shows the
 * user's myro and gem balances. Tapping a row opens a confirmation overlay over the hidden list;
 * its button checks the balance in the item's currency, calls User.changeBg, refreshes the
 * balances and closes the overlay. The fields tanka, costGemFlg and selectedItemShopData carry the
 * chosen item from the overlay to buyItem, and a non-null item_buy_confirm marks the overlay as
 * open.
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

import org.zalvavo.app.myroom.Bg;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;
import org.zalvavo.views.adapter.ShopItemRowAdapter;
import org.zalvavo.views.data.ItemShopData;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BgShopActivity extends CommonActivity {
	/**
	 * Starts as "jp" and is replaced in onCreate by the stored "lang" value; getItemShopData
	 * compares it with "jp" and "en" to pick the description.
	 */
	private LanguageLibrary lang				= new LanguageLibrary("jp");	// 言語ライブラリ
	private User user;
	private View load_view = null;
	private View item_list_view = null;
	private View item_buy_confirm 				= null;
	/**
	 * Set when the overlay opens and cleared by removeConfirm; buyItem reads it, so a purchase
	 * only works while the overlay is shown.
	 */
	private ItemShopData selectedItemShopData;	//現在選択されているBgの情報

	private EditText buyNumEditText;
	
	/**
	 * Stays empty if the XML has no description text for the current language.
	 */
	private String detail = "";		//ショップ説明文
	/**
	 * Filled in document order by getItemShopData; the list shows one row per entry.
	 */
	List<Bg> item_list = new ArrayList<Bg>();
	
	/**
	 * Price in the currency chosen by costGemFlg; removeConfirm resets it to 0.
	 */
	private int tanka;					//購入予定のBgの単価
	private boolean costGemFlg = false;	//true:ジェムで支払う,false:お小遣いで支払う

    public FrameLayout root_layout;
	
	@Override
	public void onCreate(Bundle icicle) {
		// Window features are requested before any content is set. After that, order matters: the
		// GL view goes into root_layout first so it lies beneath the list, viewItemShopList must
		// follow getItemShopData because it reads detail and item_list, and setUserData must
		// follow viewItemShopList because it looks up views inside item_list_view.
		setTitle("myRoom for Android");

        // タイトルを消す
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // ステータスバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(icicle);
        root_layout = new FrameLayout(this);
		createGLview();
		root_layout.addView(_glSurfaceView);
		user = new User(this, getKeyValueString("lang"));
		// lang.language must be set before getItemShopData, which passes it to each Bg and uses it
		// to choose the description.
		lang.language = getKeyValueString("lang");
        user.lang = lang.language;
        getItemShopData();
        viewItemShopList();
		setUserData();
        setContentView(root_layout);
	}
	/*!
	*  (概要) 背景設定XMLからBg一覧とショップ説明文を読み込む
	*/
	private void getItemShopData() {
		try {
			// XmlPullParserのインスタンスを取得
			String file_name = "material/bg_conf.xml";
			// A string returned by loadStringData takes precedence; only when it is null is the
			// bundled asset at the same path parsed as UTF-8.
			String xmlStr = this.loadStringData(file_name);
			XmlPullParser xmlPullParser = Xml.newPullParser();
            
			if (xmlStr == null) {
				// AssetsからファイルをInputStreamで取得
				InputStream is = getAssets().open(file_name);
				// ストリームから XmlPullParser に読み込ませる
				xmlPullParser.setInput(is, "UTF-8");
			} else {
				StringReader is = new StringReader(xmlStr);
				// ストリームから XmlPullParser に読み込ませる
				xmlPullParser.setInput(is);
			}

            // 要素のタイプを示す変数を宣言
            int eventType = xmlPullParser.getEventType();

            // XMLデータの終わりまで繰り返す
            String tag = null;
            // The current element name is kept in tag and cleared at each end tag, so text outside
            // a named element is ignored. For example, <bg_id>12</bg_id> adds one Bg with id 12,
            // and a detail_en text replaces detail only when the language is "en".
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	if(eventType == XmlPullParser.START_TAG) {
   					tag = xmlPullParser.getName();
            	} else if(eventType == XmlPullParser.END_TAG) {

            		tag = null;
            	//タグ間のテキストを読み込みモード
            	} else if(eventType == XmlPullParser.TEXT) {
                	if ("bg_id".equals(tag)) {
                		String item_id = xmlPullParser.getText();
                		// Each bg_id text creates its own Bg, so a repeated id gives a repeated
                		// row.
                		item_list.add(new Bg(this, item_id, this.getAssets(), lang.language));
                	} else if ("detail".equals(tag)) {
                		if (lang.language.equals("jp")) {
                			detail = xmlPullParser.getText();
                		}
                	} else if ("detail_en".equals(tag)) {
                		if (lang.language.equals("en")) {
                			detail = xmlPullParser.getText();
                		}
                	}
            	}
                // 次のXMLイベントに移動
                eventType = xmlPullParser.next();
            }
		} catch (IOException e) {
			// A read or parse failure is only logged; entries read before it stay in item_list,
			// and the shop opens with whatever was loaded.
			Log.d("ItemShop", e.getMessage());
		} catch (XmlPullParserException e) {
			Log.d("ItemShop", e.getMessage());
		}
	}
	/*!
	*  (概要) アイテムショップのリスト表示
	*/
    private void viewItemShopList() {
    	// Added above the GL view; later code, including setUserData and loadItemList, finds its
    	// views through item_list_view.
    	item_list_view  = getLayoutInflater().inflate(R.layout.bg_shop_list, null);
        root_layout.addView(item_list_view);
        TextView text = (TextView) item_list_view.findViewById(R.id.item_list_title);
        text.setText(lang.getString("背景ショップ"));
        TextView text1 = (TextView) item_list_view.findViewById(R.id.item_list_detail);
        text1.setTextColor(Color.WHITE);
        text1.setText(detail);
        
	     // 戻るボタン
        Button btn_back = (Button) item_list_view.findViewById(R.id.btn_back);
	        btn_back.setText(lang.getString("戻る"));
	        btn_back.setOnClickListener(new View.OnClickListener() {
	             @Override
				public void onClick(View v) {
            	 finishItemShop();
	            }
	        });

		        
		// Builds the rows once from everything already in item_list.
		loadItemList(0);
    }

    /**
     * Wraps each loaded Bg in an ItemShopData through setBg and binds the rows to the ListView; a
     * row click passes that row's data to viewItemBuyConfirm.
     */
    private void loadItemList(int category_id){
		List<ItemShopData> objects = new ArrayList<ItemShopData>();
		
		//読み込んだ全Bgからリスト表示用データを作成する
	    for (int i = 0; i < item_list.size(); i++) {
	    	Bg item = (Bg)item_list.get(i);
			ItemShopData data = new ItemShopData();
			data.setBg(this, item);
			objects.add(data);
	    }
		
	    ShopItemRowAdapter customAdapter = new ShopItemRowAdapter(this, 0, objects);
		ListView listView = (ListView) item_list_view.findViewById(R.id.itemListView);
		listView.setAdapter(customAdapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
		                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                    ListView listView = (ListView) parent;
		                    // The adapter item is the ItemShopData built in the loop above, so the
		                    // cast holds.
		                    ItemShopData data = (ItemShopData) listView.getItemAtPosition(position);
		                    Log.d("ItemShop", "   " + ((Bg)data.obj).bg_name);
		                    viewItemBuyConfirm(data);
		                }
		   });
    }
    /*!
	*  (概要) アイテム購入確認画面
	*/
    private void viewItemBuyConfirm(ItemShopData data) {
    	//　既にビューが表示されているときは何もしない
    	if(item_buy_confirm == null) {
    		// The list is hidden rather than removed, so removeConfirm can show it again as it
    		// was.
    		item_list_view.setVisibility(View.INVISIBLE);
    		selectedItemShopData = data;
    		item_buy_confirm  = getLayoutInflater().inflate(R.layout.bg_buy_confirm, null);
    		//アイテムサムネイル画像の設定
    		ImageView image = (ImageView) item_buy_confirm.findViewById(R.id.itemThumImage);
    		image.setImageBitmap(data.imageData);
            //アイテム名の設定
    		TextView text = (TextView) item_buy_confirm.findViewById(R.id.itemName);
    		text.setText(data.textTitle);
            
            //アイテム価格の設定
    		TextView text1 = (TextView) item_buy_confirm.findViewById(R.id.itemCost);
    		// An item with a positive gem price is paid in gems; otherwise its myro price is used.
    		// For example, gem 0 and myro 300 hides the gem icon, shows 300, and sets tanka to 300
    		// with costGemFlg false.
    		if (data.gem > 0) {
    			ImageView image1 = (ImageView) item_buy_confirm.findViewById(R.id.imageMyro);
    			image1.setVisibility(View.GONE);
    			text1.setText(String.valueOf(data.gem));
    			tanka = data.gem;
    			costGemFlg = true;
    		} else {
    			ImageView image1 = (ImageView) item_buy_confirm.findViewById(R.id.imageGem);
    			image1.setVisibility(View.GONE);
    			text1.setText(String.valueOf(data.myro));
    			tanka = data.myro;
    			costGemFlg = false;
    		}
    		
    		 // 戻るボタン
    		Button btn = (Button) item_buy_confirm.findViewById(R.id.btnBack);
	        btn.setText(lang.getString("戻る"));
	        btn.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
	            	removeConfirm();
	            }
	        });
            
            //Bgの場合、既に現在のbgと一致している場合は無効化する
            Button btn1 = (Button) item_buy_confirm.findViewById(R.id.btnBuy);
            // The button is disabled when this background is already the room's current one, so it
            // cannot be chosen again from here.
            if (((Bg)data.obj).bg_id.equals(user.getRoomStat().getCurrent_bg_id()) ) {
            	btn1.setEnabled(false);
            } else {
            	btn1.setEnabled(true);
            }

            // 変更ボタン
    		btn1.setText(lang.getString("変更"));
    		// Compares the balance in the item's currency with tanka. For example, 50 gems against
    		// a tanka of 80 shows the shortfall dialog and returns before buyItem; otherwise the
    		// change is applied, a completion dialog is shown and the balances are redrawn.
    		btn1.setOnClickListener(new View.OnClickListener() {
    	        @Override
    			public void onClick(View v) {
    	        	//所持金が足りているかチェック
    				if(costGemFlg) {
    					//ジェムで支払う場合
    					if(user.getGem() < tanka) {
    						viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(117));
    						return;
    					}
    				} else {
    					if(user.getMyro() < tanka) {
    						viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(118));
    						return;
    					}
    				}
    				
    		    	//アイテム変更
    				buyItem();
    				
    				//完了ダイアログ
    				viewAlert(lang.getString("変更完了"), lang.getString("背景が変更されました。"));

    				//所持金表示を更新
					setUserData();
    	        	// Must come after buyItem, since it clears selectedItemShopData and tanka.
    	        	removeConfirm();
    	        }
    	    });
    		// Added last, so the overlay draws above both the list and the GL view.
    		root_layout.addView(item_buy_confirm);
		}
    }
    /*!
	*  (概要) アイテム変更
	*/
	private void buyItem() {
		// Passes the selected Bg with the price and currency set in viewItemBuyConfirm;
		// selectedItemShopData is non-null only while the overlay is open.
		user.changeBg(this, (Bg)selectedItemShopData.obj, tanka, costGemFlg);
	}
	
    /**
     * Undoes viewItemBuyConfirm: it detaches the overlay, nulls item_buy_confirm so another row
     * can open a new one, clears the selection and shows the list again.
     */
    private void removeConfirm() {
    	item_buy_confirm.setVisibility(View.INVISIBLE);
    	root_layout.removeView(item_buy_confirm);
    	item_buy_confirm = null;
        selectedItemShopData = null;
        tanka = 0;
        item_list_view.setVisibility(View.VISIBLE);
	}
    
    /*!
     * (概要) アラートダイアログを表示
     *  パラメータ:
     *  	title: タイトル文言
     *  	msg: メッセージ文言
     */
    private void viewAlert(String title, String msg) {
    	// Information dialog whose OK button only closes it; the back key can also dismiss it.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle( title );

        // アラートダイアログのメッセージを設定します
		alertDialogBuilder.setMessage( msg );
		alertDialogBuilder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // アラートダイアログのキャンセルが可能かどうかを設定します
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログを表示します
        alertDialog.show();
	}
	/*!
	 * (概要) 所持金不足ダイアログの表示
	 */
	private void viewNonCostAlert(String title, String msg){
		//課金できない場合はOKのみのダイアログを表示
		if(! isPayment()) {
			// When isPayment is false, the title and message passed in are not used and a fixed
			// error text is shown instead.
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(917));
    	} else {
    		// Not cancelable, so the user must press either the button that opens the payment
    		// screen or the one that just closes the dialog.
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // アラートダイアログのタイトルを設定します
            alertDialogBuilder.setTitle(title);
            // アラートダイアログのメッセージを設定します
            alertDialogBuilder.setMessage(msg);
            // アラートダイアログの中立ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
            alertDialogBuilder.setNeutralButton(lang.getStringFromCode(Integer.valueOf(905)), new DialogInterface.OnClickListener() {
    					@Override
					public void onClick(DialogInterface dialog, int which) {
						jumpPaymentActivity();
					}
			});
            // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
            alertDialogBuilder.setNegativeButton(lang.getStringFromCode(Integer.valueOf(906)), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
                }
            });
            // アラートダイアログのキャンセルが可能かどうかを設定します
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();

            // アラートダイアログを表示します
            alertDialog.show();
		}
	}
	private void jumpPaymentActivity() {
		Intent i = new Intent(getApplicationContext(), PaymentShopActivity.class);
		// Uses request code 0; onActivityResult checks neither the code nor the result, so any
		// return reloads the user.
		startActivityForResult(i, 0);
	}
	/**
	 * Writes the current balances into the list header and scales both currency icons by half of
	 * getDispScaleWidth; for example, a scale of 2.0 draws them at their decoded size. It is
	 * called again after each change so the header shows the new totals.
	 */
	private void setUserData() {
        TextView myro = (TextView) item_list_view.findViewById(R.id.textMyro);
        TextView gem = (TextView) item_list_view.findViewById(R.id.textGem);
        myro.setText(" " + user.getMyro() + " ");
        myro.setTextColor(Color.WHITE);
        gem.setText(" "+user.getGem() + " ");
        gem.setTextColor(Color.WHITE);
        
    	ImageView myroImg = (ImageView) item_list_view.findViewById(R.id.imageMyro);
    	ImageView gemImg = (ImageView) item_list_view.findViewById(R.id.imageGem);
    	
    	float scale = getDispScaleWidth();
    	scale = scale * 0.5f;
    		
		Matrix mtx = new Matrix();
		mtx.postScale(scale, scale);
		
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.myro);
		// Creates a new bitmap scaled by mtx; the same matrix is reused for the gem icon.
		Bitmap resize = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);

		myroImg.setImageBitmap(resize);
		bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.gem);
		resize = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
		gemImg.setImageBitmap(resize);
	}
    /*!
	*  (概要) ローディングViewの設定
	*  	パラメータ: isLoading = true -> 表示
	*					   false -> 非表示
	*/
	public void viewLoading(boolean isLoading) {
		// Inflates the loading view on first show and afterwards only toggles its visibility;
		// hiding it before it was ever shown does nothing.
		if(isLoading) {
			if(load_view == null) {
				load_view = getLayoutInflater().inflate(R.layout.loading, null);
		    	// Added after every other child, so it covers the whole screen.
		    	root_layout.addView(load_view);
		    	load_view.setVisibility(View.VISIBLE);
			} else {
				load_view.setVisibility(View.VISIBLE);
			}
		} else {
			if(load_view != null) {
				load_view.setVisibility(View.INVISIBLE);
			}
		}
	}
	/*! 
	 * (概要)　描画用のviewを生成
	 */
    private void createGLview() {
        // Fills the inherited _glSurfaceView and _renderer, with the renderer sized to the default
        // display's width and height.
        _glSurfaceView = new GLSurfaceView(this);
        
    	Display dis = getWindowManager().getDefaultDisplay();
        
    	_renderer = new CommonBgView(this, dis.getWidth(), dis.getHeight());
        _glSurfaceView.setRenderer(_renderer);
    }
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//課金画面から戻った時の処理
		Log.d("local_debug", "戻ってきた");
		//ユーザ情報を再読み込み
		user = new User(this, getKeyValueString("lang"));
		// The user was reloaded just above so that balances changed on the payment screen appear;
		// any loading view is then hidden and the labels are redrawn.
		viewLoading(false);
		setUserData();
	}
    //アイテムショップを強制的に終了させる
    private void finishItemShop() {
    	// Ends this activity and returns to whatever started it.
    	this.finish(); 
	}
}
