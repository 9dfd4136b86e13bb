/*
 * Runs an in-game item shop screen where the player buys catalog items or sells owned ones,
 * layered over a GL background in one FrameLayout. onCreate parses the item catalog XML into
 * item_list, builds the list screen, and shows the player's myro and gem balances. A toggle
 * switches loadItemList between catalog rows and owned-item sale rows, both filtered by the
 * spinner's category. Tapping a row opens a single confirm view whose handlers share
 * selectedItemShopData, tanka and costGemFlg with buyItem and saleItem, and removeConfirm resets
 * that state. Balances are redrawn after each completed trade and whenever another activity
 * returns here.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;
import org.zalvavo.views.adapter.ShopItemRowAdapter;
import org.zalvavo.views.adapter.ShopItemSaleRowAdapter;
import org.zalvavo.views.data.ItemShopData;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemShopActivity extends CommonActivity {

	/**
	 * Spinner position of the current category; kept so the buy/sell toggle reloads the same
	 * category and so the spinner starts there when the list is built.
	 */
	private int selected_category_index = 0;
	private EditText buyNumEditText;
	private ItemShopData	selectedItemShopData;
	/**
	 * Unit price of the item in the open confirm view, in gem or myro depending on costGemFlg;
	 * every total shown or charged is tanka times the count, and removeConfirm sets it back to 0.
	 */
	private int tanka;

	private User user;
	
	private LanguageLibrary lang = new LanguageLibrary("jp");
	private View load_view = null;						//  ロードビュー
	private View item_list_view = null;						//  アイテムリストビュー
	private View item_buy_confirm = null;					//  アイテム購入確認ビュー
	private String detail = "";
	public  FrameLayout root_layout;
	ToggleButton buytoggle = null;
	/**
	 * Shop catalog, filled once by getItemShopData from the XML item_id entries in file order; buy
	 * mode lists its rows from here.
	 */
	List<Item> item_list = new ArrayList<Item>();

	List<Item> user_item_list = null;
	/**
	 * Per item_id count of unplaced owned copies in the current category, rebuilt on every
	 * sale-mode load and used as the plus button's upper limit in the sale confirm.
	 */
	private HashMap<String, Integer> owned_item_counts = new HashMap<String, Integer>();

	/**
	 * True when the open confirm charges gem instead of myro; the sale confirm always sets it
	 * false.
	 */
	private boolean costGemFlg = false;							//  プレミアム購入フラグ
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("myRoom for Android");
		// The window feature is requested before super.onCreate and setContentView, because
		// Android rejects feature requests once content has been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		root_layout = new FrameLayout(this);

		// The GL view is added first, so in the FrameLayout the list and confirm views added later
		// draw on top of it.
		createGLview();
		root_layout.addView(_glSurfaceView);
		// The user is built with the stored language key; lang.language is then set from the same
		// key and copied to user.lang.
		user = new User(this,getKeyValueString("lang"));
		lang.language = getKeyValueString("lang");
		user.lang = lang.language;

		// The catalog must be parsed before the list screen is built, because viewItemShopList
		// reads detail and its first loadItemList reads item_list.
		getItemShopData();

		//  アイテムリスト表示
		viewItemShopList();
		// setUserData looks its views up inside item_list_view, so it can only run after
		// viewItemShopList has inflated that view.
		setUserData();
		// Set View to current Class
		setContentView(root_layout);
	}

	/**
	 * Fills item_list and detail by pull-parsing the item configuration. The XML comes from
	 * loadStringData when it returns a string, otherwise straight from the bundled asset with the
	 * same path.
	 */
	private void getItemShopData(){
		try {
			Log.d("ItemShop", "getItemShopData------!!");
			String file_name = "material/item_conf.xml";
			String xmlStr = loadStringData(file_name);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			if(xmlStr == null) {
				InputStream is = getAssets().open(file_name);
				xmlPullParser.setInput(is,"UTF-8");
			}
			else {
				StringReader is = new StringReader(xmlStr);
				xmlPullParser.setInput(is);
			}
			// tag holds the name of the element whose text is being read; END_TAG clears it, so
			// whitespace between elements, which arrives with tag null, matches none of the
			// branches below.
			String tag = null;
			for ( int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next() ){
				switch ( eventType ) {
					case XmlPullParser.START_DOCUMENT:		//  ドキュメントのスタート
						break;
					case XmlPullParser.START_TAG:			//  「<」
						tag = xmlPullParser.getName();
						break;
					case XmlPullParser.END_TAG:				//  「</」
						tag = null;
						break;
					case XmlPullParser.TEXT:				//  タグの値
						// Each item_id text adds one Item in document order; a duplicated id adds
						// a second entry.
						if ("item_id".equals(tag)) {
							String item_id = xmlPullParser.getText();
							Log.d("ItemShop", "adding "+item_id);
							item_list.add(new Item(this, item_id, getAssets(), lang.language));
						} else if ("detail".equals(tag)) {
							if (lang.language.equals("jp")) {
								detail = xmlPullParser.getText();
							}
						} else if ("detail_en".equals(tag)) {
							if (lang.language.equals("en")) {
								detail = xmlPullParser.getText();
							}
						}
						break;
				}
			}

		} catch (IOException e1) {
			Log.d("ItemShop", e1.getMessage());
		}
		catch (XmlPullParserException e2) {
			Log.d("ItemShop", e2.getMessage());
		}
	}

	/**
	 * アイテムショップ一覧を表示
	 */
	private void viewItemShopList() {
		item_list_view = getLayoutInflater().inflate(R.layout.item_shop_list, null);
		//  アイテムリスト表示
		root_layout.addView(item_list_view);
		//  タイトル
		TextView text = (TextView) item_list_view.findViewById(R.id.item_list_title);
		text.setText(lang.getString("アイテムショップ"));

		TextView text2 = (TextView) item_list_view.findViewById(R.id.item_list_detail);
		text2.setTextColor(Color.WHITE);
		text2.setText(detail);

		//  戻るボタン
		Button btn_back = (Button) item_list_view.findViewById(R.id.btn_back);
		btn_back.setText(lang.getString("戻る"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishItemShop();
			}
		});

		// The toggle picks buy mode when unchecked and sell mode when checked; each change reloads
		// the list for selected_category_index. loadItemList reads this field, so it must be
		// assigned before the first list load.
		buytoggle = (ToggleButton)item_list_view.findViewById(R.id.buytoggle);
		buytoggle.setTextOn(lang.getStringFromCode(144));
		buytoggle.setTextOff(lang.getStringFromCode(143));
		buytoggle.setChecked(false);
		buytoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				loadItemList( selected_category_index );
			}
		});

		//  アイテムカテゴリー
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Category names are translated for display, so spinner positions, not labels, are passed
		// to loadItemList and mapped back to category ids there.
		for ( int i=0; i<user.getItemCategoryList().size(); i++ ) {
			adapter.add(lang.getString((String) user.getItemCategoryList().get(i)));
		}
		Spinner spinner = (Spinner) item_list_view.findViewById(R.id.item_list_category_list);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected_category_index);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spinner = (Spinner)parent;
				// The position is stored before reloading so a later toggle change reloads the
				// same category.
				selected_category_index = spinner.getSelectedItemPosition();
				loadItemList( spinner.getSelectedItemPosition() );
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Explicit first load, so the list is filled with the starting category when the screen is
		// built.
		loadItemList( selected_category_index );
	}

	/**
	 * アイテムリストを読み込む
	 *  element   インデックス
	 */
	private void loadItemList(int element) {

		// getCategoryId maps the spinner position to a category id; a null result lets every item
		// through the category filters below, in both modes.
		Integer category_id = user.getCategoryId(this,element);
		Log.d("ItemShop", "カテゴリは　　　" + category_id);
		List<ItemShopData> objects = new ArrayList<ItemShopData>();

		// Sale mode reads the user's owned items; owned_item_counts is replaced with a fresh map
		// on each load, so counts from an earlier category or from before a sale never linger.
		if (buytoggle.isChecked()){
			user_item_list = user.user_item_list;
			owned_item_counts = new HashMap<String, Integer>();
			// Sale mode shows one row per item_id and counts the copies in owned_item_counts.
			// Placed items are neither listed nor counted. With three copies of one id and one of
			// them placed, the row is added once and its count is 2.
			for ( int i=0; i<user_item_list.size(); i++ ) {
				final Item item = user_item_list.get(i);
				Integer val = owned_item_counts.get(item.item_id);
				if (category_id == null || item.item_category == category_id.intValue()) {
					if (item.puted) {
						//  アイテムを出している時は売れない
						continue;
					}
					if (val == null) {
						val = 1;
						Log.d("ItemShop", item.item_name);
						ItemShopData data = new ItemShopData();
						data.setItem(this,item);
						objects.add( data );
					} else {
						val = val + 1;
					}
					owned_item_counts.put(item.item_id,val);
				}
			}
		}else {
			// Buy mode lists every catalog item of the category, one row per catalog entry, and
			// builds no owned counts.
			for (int i = 0; i < item_list.size(); i++) {
				final Item item = item_list.get(i);
				if (category_id == null || item.item_category == category_id.intValue()) {
					Log.d("ItemShop", item.item_name);
					ItemShopData data = new ItemShopData();
					data.setItem(this, item);
					objects.add(data);
				}
			}
		}
		//   リストビューをセット  (コンテキスト、1行レイアウト、 表示するデータ)
		if (buytoggle.isChecked()){
			ShopItemSaleRowAdapter customAdapter = new ShopItemSaleRowAdapter(this, 0, objects, buytoggle.isChecked(), owned_item_counts, lang);
			//  リストビューの取得
			ListView listView = (ListView) item_list_view.findViewById(R.id.itemListView);
			listView.setScrollingCacheEnabled(false);
			//  アダプターのセット
			listView.setAdapter(customAdapter);
			//  行を選択した時の動き
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 選択された行を取得
					ListView listView = (ListView) parent;
					ItemShopData data = (ItemShopData) listView.getItemAtPosition(position);
					Log.d("ItemShop", "   " + ((Item) data.obj).item_name);

					// Both click handlers re-read the toggle at click time rather than relying on
					// which adapter is installed, so a row opens the sale confirm only while sell
					// mode is on.
					if (buytoggle.isChecked()) {
						viewItemSaleConfirm(data);
					} else {
						viewItemBuyConfirm(data);
					}
				}
			});
		} else {
			ShopItemRowAdapter customAdapter = new ShopItemRowAdapter(this, 0, objects);
			//  リストビューの取得
			ListView listView = (ListView) item_list_view.findViewById(R.id.itemListView);
			listView.setScrollingCacheEnabled(false);
			//  アダプターのセット
			listView.setAdapter(customAdapter);
			//  行を選択した時の動き
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 選択された行を取得
					ListView listView = (ListView) parent;
					ItemShopData data = (ItemShopData) listView.getItemAtPosition(position);
					Log.d("ItemShop", "   " + ((Item) data.obj).item_name);

					if (buytoggle.isChecked()) {
						viewItemSaleConfirm(data);
					} else {
						viewItemBuyConfirm(data);
					}
				}
			});
		}
	}

	/**
	 *  アイテムの売却処理
	 */
	private void viewItemSaleConfirm(ItemShopData data) {
		// Only one confirm view exists at a time: a row tap while item_buy_confirm is set does
		// nothing until removeConfirm clears it.
		if (item_buy_confirm == null) {
			item_list_view.setVisibility(View.INVISIBLE);
			selectedItemShopData = data;
			item_buy_confirm = getLayoutInflater().inflate(R.layout.item_buy_confirm, null);

			//  サムネイルセット
			ImageView image = (ImageView) item_buy_confirm.findViewById(R.id.itemThumImage);
			image.setImageBitmap(data.imageData);
			//  タイトルセット
			TextView text = (TextView) item_buy_confirm.findViewById(R.id.itemName);
			text.setText(data.textTitle);
			//  金額セット
			TextView text2 = (TextView) item_buy_confirm.findViewById(R.id.itemCost);

			ImageView image2 = (ImageView) item_buy_confirm.findViewById(R.id.imageGem);
			image2.setVisibility(View.GONE);
			text2.setText(String.valueOf(data.sale_myro));
			// A sale credits myro at the item's sale price, so the gem icon is hidden and
			// costGemFlg is cleared.
			tanka = data.sale_myro;
			costGemFlg = false;

			//  ☆購入数セット
			buyNumEditText = (EditText)item_buy_confirm.findViewById(R.id.buyNum);
			// The count field cannot be typed into; only the plus and minus buttons change it,
			// which keeps it a whole number within the button limits.
			buyNumEditText.setFocusable(false);		//  入力不可に
			buyNumEditText.setText("1");		//  個数をセット
			//  マイナス
			Button btn = (Button) item_buy_confirm.findViewById(R.id.btnMinus);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.valueOf(buyNumEditText.getText().toString());
					// Decrements with a floor of 1: from 1 the value drops to 0 and is reset to 1,
					// from 3 it becomes 2. The total is then redrawn as tanka times the count, for
					// example 2 times 50 gives 100.
					if (--num < 2) num = 1;
					buyNumEditText.setText(String.valueOf(num));
					TextView text2 = (TextView) item_buy_confirm.findViewById(R.id.itemCost);
					text2.setText(String.valueOf(tanka * num) );
				}
			});
			//  プラス
			Button btn2 = (Button) item_buy_confirm.findViewById(R.id.btnPlus);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.valueOf(buyNumEditText.getText().toString());
					num++;
					// The cap is the owned, unplaced count of this item_id that loadItemList
					// stored in owned_item_counts, so a sale can never ask for more copies than the
					// list showed. With two such copies, pressing plus at 2 gives 3 and is clamped
					// back to 2.
					if (num >= owned_item_counts.get(((Item) selectedItemShopData.obj).item_id)) {
						num = owned_item_counts.get(((Item) selectedItemShopData.obj).item_id);
					}
					buyNumEditText.setText(String.valueOf(num));
					TextView text2 = (TextView)item_buy_confirm.findViewById(R.id.itemCost);
					text2.setText(String.valueOf(tanka * num) );
				}
			});
			//  キャンセル
			Button btn3 = (Button) item_buy_confirm.findViewById(R.id.btnBack);
			btn3.setText(lang.getString("戻る"));
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeConfirm();
				}
			});
			//  OK
			Button btn4 = (Button) item_buy_confirm.findViewById(R.id.btnBuy);
			btn4.setText(lang.getString("売却"));
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// saleItem must run before removeConfirm, which clears the
					// selectedItemShopData and tanka it reads; reloading the list in between
					// removes sold copies from the rows and rebuilds owned_item_counts.
					int num = Integer.valueOf(buyNumEditText.getText().toString());
					//  アイテム売却
					saleItem(num);
					viewAlert(lang.getString("売却完了"), lang.getStringFromCode(146));
					setUserData();
					user_item_list = user.user_item_list;
					loadItemList(selected_category_index);
					removeConfirm();
				}
			});
			//  コンファームを表示
			root_layout.addView(item_buy_confirm);
		}

	}
	/**
	 *  アイテムを売却する
	 *  num = 売却するアイテム数
	 */
	private void saleItem(int num) {
		//  アイテムを売却する
		user.saleItem(this, (Item)selectedItemShopData.obj, num, (tanka * num), costGemFlg);
	}
	/**
	 *  アイテムの購入処理
	 */
	private void viewItemBuyConfirm(ItemShopData data) {

		if (item_buy_confirm == null) {
			item_list_view.setVisibility(View.INVISIBLE);
			selectedItemShopData = data;
			item_buy_confirm = getLayoutInflater().inflate(R.layout.item_buy_confirm, null);

			//  サムネイルセット
			ImageView image = (ImageView) item_buy_confirm.findViewById(R.id.itemThumImage);
			image.setImageBitmap(data.imageData);
			//  タイトルセット
			TextView text = (TextView) item_buy_confirm.findViewById(R.id.itemName);
			text.setText(data.textTitle);
			//  金額セット
			TextView text2 = (TextView) item_buy_confirm.findViewById(R.id.itemCost);

			// Items with a positive gem price are charged in gem; otherwise the myro price is
			// used. With gem 0 and myro 200, tanka becomes 200 and costGemFlg false.
			if (data.gem > 0){
				ImageView image2 = (ImageView) item_buy_confirm.findViewById(R.id.imageMyro);
				image2.setVisibility(View.GONE);
				text2.setText(String.valueOf(data.gem));
				tanka = data.gem;
				costGemFlg = true;
			}else{
				ImageView image2 = (ImageView) item_buy_confirm.findViewById(R.id.imageGem);
				image2.setVisibility(View.GONE);
				text2.setText(String.valueOf(data.myro));
				tanka = data.myro;
				costGemFlg = false;
			}

			//  ☆購入数セット
			buyNumEditText = (EditText)item_buy_confirm.findViewById(R.id.buyNum);
			buyNumEditText.setFocusable(false);		//  入力不可に
			buyNumEditText.setText("1");		//  個数をセット
			//  マイナス
			Button btn = (Button) item_buy_confirm.findViewById(R.id.btnMinus);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.valueOf(buyNumEditText.getText().toString());
					if (--num < 2) num = 1;
					buyNumEditText.setText(String.valueOf(num));
					TextView text2 = (TextView) item_buy_confirm.findViewById(R.id.itemCost);
					text2.setText(String.valueOf(tanka * num) );
				}
			});
			//  プラス
			Button btn2 = (Button) item_buy_confirm.findViewById(R.id.btnPlus);
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.valueOf(buyNumEditText.getText().toString());
					// Increments with a ceiling of 99: 98 becomes 99, and 99 becomes 100 and is
					// set back to 99.
					if (++num > 98) num = 99;
					buyNumEditText.setText(String.valueOf(num));
					TextView text2 = (TextView)item_buy_confirm.findViewById(R.id.itemCost);
					text2.setText(String.valueOf(tanka * num) );
				}
			});
			//  キャンセル
			Button btn3 = (Button) item_buy_confirm.findViewById(R.id.btnBack);
			btn3.setText(lang.getString("戻る"));
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeConfirm();
				}
			});
			//  OK
			Button btn4 = (Button) item_buy_confirm.findViewById(R.id.btnBuy);
			btn4.setText(lang.getString("購入"));
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.valueOf(buyNumEditText.getText().toString());

					// The total tanka times num is checked against the matching balance before
					// anything is bought; for example 3 items at 200 myro need 600 myro, and with
					// less the shortage alert is shown and the confirm stays open.
					if (costGemFlg){
						if (user.getGem() < (tanka * num)){
							viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(117));
							return;
						}
					}else{
						if (user.getMyro() < (tanka * num)){
							viewNonCostAlert(lang.getString("エラー"), lang.getStringFromCode(118));
							return;
						}
					}
					//  アイテムを購入する
					buyItem(num);
					// Unlike a sale, a purchase does not reload the list; only the balances are
					// redrawn before the confirm closes.
					viewAlert(lang.getString("購入完了"), lang.getStringFromCode(119));
					setUserData();
					removeConfirm();
				}
			});
			//  コンファームを表示
			root_layout.addView( item_buy_confirm);
		}
	}

	/**
	 *  アイテムを購入する
	 * @param num 個数
	 */
	private void buyItem(int num) {
		//  アイテムを購入する
		user.buyItem(this, (Item)selectedItemShopData.obj, num, (tanka * num), costGemFlg);
	}

	/**
	 *  コンファームのビューを消す
	 */
	private void removeConfirm() {
		// Hides and detaches the confirm, then clears the shared confirm state so the next row tap
		// can open a new one; the list view is shown again last.
		item_buy_confirm.setVisibility(View.INVISIBLE);
		root_layout.removeView( item_buy_confirm);
		item_buy_confirm = null;
		selectedItemShopData = null;
		tanka = 0;
		item_list_view.setVisibility(View.VISIBLE);					//  アイテムリストビュー
	}

	//  アラートの表示
	private void viewAlert(String title,String msg) {

		// Android dialogs do not block: callers carry on right after show(), so the alert appears
		// over whatever the caller sets up next, and its OK button only closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		//  AlertDialogのタイトルを設定
		alertDialogBuilder.setTitle(title);
		//  AlertDialogのメッセージを設定
		alertDialogBuilder.setMessage(msg);
		//  ニュートラルボタン（中央のボタン）に表示する文字列を設定
		alertDialogBuilder.setNeutralButton("OK",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setCancelable(true);

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	//  コストが足りない時のアラート
	private void viewNonCostAlert(String title,String msg) {
		// isPayment decides whether a shortage offers a jump to the payment screen; otherwise only
		// a plain error alert is shown.
		if (isPayment()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			//  AlertDialogのタイトルを設定
			alertDialogBuilder.setTitle(title);
			//  AlertDialogのメッセージを設定
			alertDialogBuilder.setMessage(msg);
			//  ニュートラルボタン（中央のボタン）に表示する文字列を設定
			alertDialogBuilder.setNeutralButton(lang.getStringFromCode(905),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jumpPaymentActivity();
						}
					});
			alertDialogBuilder.setNegativeButton(lang.getStringFromCode(906),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			// This dialog cannot be dismissed by back or an outside tap, so the player must pick
			// one of its two buttons.
			alertDialogBuilder.setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} else {
			viewAlert(lang.getString("エラー"), lang.getStringFromCode(917));
		}
	}

	private void jumpPaymentActivity(){
		Intent i = new Intent(getApplicationContext(),PaymentShopActivity.class);
		// Started for a result so that onActivityResult runs on return and redraws the balances.
		startActivityForResult( i, 0 );
	}

	/**
	 *  マイロ、ジェムデータを表示
	 */
	private void setUserData() {

		TextView myro = (TextView) item_list_view.findViewById(R.id.textMyro);
		TextView gem = (TextView) item_list_view.findViewById(R.id.textGem);
		myro.setText(" " + user.getMyro() + " ");
		myro.setTextColor(0xFFFFFFFF);
		gem.setText(" " + user.getGem() + " ");
		gem.setTextColor(0xFFFFFFFF);

		ImageView myroImg = (ImageView) item_list_view.findViewById(R.id.imageMyro);
		ImageView gemImg = (ImageView) item_list_view.findViewById(R.id.imageGem);


		//  スケールサイズ計算
		float scale = 0.5f * getDispScaleWidth();
		//  画像の変更
		Matrix mtx = new Matrix();
		mtx.postScale(scale, scale);

		// マイロ画像読み込み
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.myro);
		// createBitmap with the matrix and filtering on makes a scaled copy of the whole decoded
		// image; the same matrix is reused for the gem icon.
		Bitmap resize = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);

		// 縮小してImageViewにセット
		myroImg.setImageBitmap(resize);

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gem);
		resize = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
		gemImg.setImageBitmap(resize);


	}
	/**
	 *  ロードの表示非表示
	 */
	public void viewLoading(boolean enable)
	{
		// The loading view is inflated and added only on the first enable; later calls just toggle
		// its visibility, and disabling hides it without removing it.
		if ( enable )
		{
			if ( load_view == null ) {
				load_view = getLayoutInflater().inflate(R.layout.loading, null);
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
			} else {
				load_view.setVisibility(View.VISIBLE);
			}
		}
		else{

			if ( load_view != null ) {
				//  View を消すだけ
				load_view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 *  ＧＬビューをつくる
	 */
	private void createGLview() {
		_glSurfaceView = new GLSurfaceView(this);
		//  コンストラクタ引数にコンテキストとスクリーンサイズを渡す
		Display display = getWindowManager().getDefaultDisplay();

		// The renderer is given the display width and height in pixels when it is created.
		_renderer = new CommonBgView(this,display.getWidth(),display.getHeight());
		_glSurfaceView.setRenderer(_renderer);
	}

	/**
	 *  他画面から戻ってきたときに呼ばれる
	 */
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data )
	{

		Log.d("local_debug", "戻ってきた");
		// Any returning activity, whatever its request or result code, causes the user data to be
		// rebuilt so balances changed elsewhere show here.
		user = new User(this,getKeyValueString("lang"));
		viewLoading( false );
		setUserData();
	}

	/**
	 *  アイテムショップの終了
	 */
	private void finishItemShop() {
		// Closes this activity, returning to whichever screen started it.
		finish();
	}
}
