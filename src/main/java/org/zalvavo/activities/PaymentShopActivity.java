/*
 * Runs the in-app purchase shop: a GL background with a scrollable list of purchasable packs read
 * from pay_conf.xml, and a loading overlay that blocks input while a purchase is pending. A tapped
 * row starts a purchase through either the Google billing helpers inherited from CommonActivity or
 * the Amazon PurchasingManager, depending on isAmazonPlt(). A successful purchase from either
 * store ends in addItem, which looks the SKU up in the parsed list and credits myro, gems and up
 * to five items to the User. The overlay's visibility is the shared busy flag that gates new
 * purchases, the back key and finishing.
 */
package org.zalvavo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zalvavo.app.myroom.Item;
import org.zalvavo.app.myroom.PayItem;
import org.zalvavo.app.myroom.User;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.lib.LanguageLibrary;
import org.zalvavo.views.CommonBgView;
import org.zalvavo.views.adapter.PaymentItemRowAdapter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentShopActivity extends CommonActivity {

	private String TAG = "payment";
	private User user;
	public FrameLayout root_layout;
	private Handler mHandler;

	/**
	 * Starts as "jp" but is overwritten from the stored "lang" key in onCreate before any parsing,
	 * so attribute names and detail selection follow the saved setting.
	 */
	private LanguageLibrary lang = new LanguageLibrary("jp");
	private View load_view = null;
	private View item_list_view = null;
	/**
	 * Filled by getItemShopData and read by viewItemShopList, so the parse must run before the
	 * list view is built.
	 */
	private String detail = "";

	/**
	 * Stays null until onStart registers it, which keeps registration to a single observer per
	 * activity instance.
	 */
	private MyroomAmazonObserver amazon_ob = null;

	List<PayItem> item_list = new ArrayList<PayItem>();

 	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		setTitle("myRoom for Android");
		// Window features must be requested before any content is set, so these calls come before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The AND with the complemented flag clears only the FLAG_FORCE_NOT_FULLSCREEN bit,
		// leaving FLAG_FULLSCREEN as the value added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				& ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		super.onCreate(savedInstanceState);

		root_layout = new FrameLayout(this);
		
		createGLview();

    	// Added first, so the GL background sits beneath the list and the loading overlay that are
    	// added later.
    	root_layout.addView(_glSurfaceView);
		
		user = new User(this, getKeyValueString("lang"));
		lang.language = getKeyValueString("lang");
		user.lang = lang.language;
		
		// amazon_ob is only assigned in onStart, which Android calls after onCreate, so on a fresh
		// create billing setup runs here only when the platform is not Amazon.
		if(!isAmazonPlt() || amazon_ob != null) {
			SetUpBilling(base64EncodedPublicKey_);
		}
		
		getItemShopData();

		viewItemShopList();

		setContentView(root_layout);

	}


 	@Override
 	protected void OnCompleteSetUp() {
 		// Once billing setup completes, the owned purchases are queried next, and their results
 		// arrive in OnCompleteInventory.
 		CheckInventory();
 	}
 	
 	@Override
 	protected void OnCompleteInventory(Inventory inventory){
		
 		// Each purchase still owned is consumed here, without granting its contents again.
 		List<Purchase> list = inventory.getAllPurchases();
 		
		for (int i=0;i<list.size();i++) {
			
			Purchase p = list.get(i);
			Consume(p);
		}

 	}
 	
 	@Override
 	protected void OnCompleteBuy(Purchase purchase){
 		// Contents are credited before the purchase is consumed.
 		addItem(purchase.getSku());
		Consume(purchase);
 	}
 	
 	@Override
 	protected void OnCompleteConsume(Purchase purchase){

 	}
 	
 	@Override
 	protected void OnBillingError(){
 		// Hiding the overlay re-enables row taps, the back key and the back button after a failed
 		// billing call.
 		viewLoading(false);
 	}

 	@Override
	public void onStart() {
		super.onStart();
		if (this.isAmazonPlt()&& this.amazon_ob == null) {
			amazon_ob = new MyroomAmazonObserver(this);
			PurchasingManager.registerObserver(amazon_ob);
		}
	}	


	private void getItemShopData() {

		try {
			String title = null;

			String file_name = "material/pay_conf.xml";

			// A string from loadStringData takes precedence; when it returns null, the bundled
			// asset at the same path is parsed instead.
			String xmlStr = loadStringData(file_name);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			if (xmlStr == null) {
				InputStream is = this.getAssets().open(file_name);
				xmlPullParser.setInput(is, "UTF-8");
			} else {
				StringReader is = new StringReader(xmlStr);
				xmlPullParser.setInput(is);
			}

			int eventType = xmlPullParser.getEventType();
			// A fresh list is built on each call, so re-parsing from addItem replaces entries
			// rather than appending duplicates.
			item_list = new ArrayList<PayItem>();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// The current tag name is kept so that later TEXT events can be attributed to
					// it; END_TAG clears it, so text that follows a closing tag is ignored.
					title = xmlPullParser.getName();

					if ("payment".equals(title)) {
						Log.d(TAG," tag is " + "payment");
						
						PayItem pitem = new PayItem();
						pitem.payment_id = xmlPullParser.getAttributeValue(null,"id");
						// Attribute names are built from the language code, e.g. "en" reads
						// en_title and en_detail.
						pitem.title = xmlPullParser.getAttributeValue(null,lang.language + "_title");
						pitem.detail = xmlPullParser.getAttributeValue(null,lang.language + "_detail");
						
						// An empty attribute leaves the field at its default; myro="100" becomes
						// 100 and gem="" leaves gem untouched, so addItem skips it.
						if(!xmlPullParser.getAttributeValue(null, "myro").equals("")) {
							pitem.myro = Integer.valueOf(xmlPullParser.getAttributeValue(null, "myro"));
						}
						if(!xmlPullParser.getAttributeValue(null, "gem").equals("")) {
							pitem.gem = Integer.valueOf(xmlPullParser.getAttributeValue(null, "gem"));
						}
						if(!xmlPullParser.getAttributeValue(null, "item_1").equals("")) {
							pitem.item_1 =  xmlPullParser.getAttributeValue(null, "item_1");
						}
						if(!xmlPullParser.getAttributeValue(null, "item_2").equals("")) {
							pitem.item_2  =  xmlPullParser.getAttributeValue(null, "item_2");
						}
						if(!xmlPullParser.getAttributeValue(null, "item_3").equals("")) {
							pitem.item_3  =  xmlPullParser.getAttributeValue(null, "item_3");
						}
						if(!xmlPullParser.getAttributeValue(null, "item_4").equals("")) {
							pitem.item_4  =  xmlPullParser.getAttributeValue(null, "item_4");
						}
						if(!xmlPullParser.getAttributeValue(null, "item_5").equals("")) {
							pitem.item_5 =  xmlPullParser.getAttributeValue(null, "item_5");
						}
						
						item_list.add(pitem);
					}
					break;
				case XmlPullParser.END_TAG:
					title = null;
					break;
				case XmlPullParser.TEXT:

					if ("detail".equals(title)) {
						Log.d(TAG," tag is " + "detail");
						// Both detail elements are visited, but only the one matching the current
						// language is stored; the other is skipped.
						if(lang.language.equals("jp") ) {
							detail = xmlPullParser.getText();
						}
					}
					else if ("detail_en".equals(title)) {
						Log.d(TAG," tag is " + "detail_en");
						if(lang.language.equals("en") ) {
							detail = xmlPullParser.getText();
						}
					}
					
					break;
				}
				eventType = xmlPullParser.next();

			}

		} catch (IOException e) {
			// Parse errors are only logged, and item_list keeps whatever entries were added before
			// the failure.
			Log.d("ItemShop", e.getMessage());

		} catch (XmlPullParserException ex) {
			Log.d("ItemShop", ex.getMessage());
		}

	}

 
 	private void viewItemShopList() {

     	item_list_view = getLayoutInflater().inflate(R.layout.payment_shop_list, null);
    	root_layout.addView(item_list_view);
    	
    	TextView title = null;
    	TextView detail_text = null;
    	Button btn_back = null;
    	
		title = (TextView) item_list_view.findViewById(R.id.item_list_title);
		title.setText("Get Gems & Special items.");
		
		detail_text = (TextView) item_list_view.findViewById(R.id.item_list_detail);
		detail_text.setTextColor(Color.WHITE);
		// detail already holds the parsed text because getItemShopData ran earlier in onCreate.
		detail_text.setText(detail);
		
		btn_back = (Button)item_list_view.findViewById(R.id.btn_back);
		btn_back.setText(lang.getString("戻る"));
		btn_back.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		finishItemShop();
	    	}

	    });
		
		loadItemList();
 	}
 	
	
	private void loadItemList()
	{
		// The adapter receives the list built by the most recent parse.
		PaymentItemRowAdapter customAdapter = new PaymentItemRowAdapter(this, 0, item_list);
		ListView listView = (ListView)item_list_view.findViewById(R.id.itemListView);
    	listView.setScrollingCacheEnabled(false);
		listView.setAdapter(customAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				ListView listView = (ListView)parent;
				// The row's PayItem comes from the adapter, so its payment_id is the SKU sent to
				// the store.
				PayItem data = (PayItem)listView.getItemAtPosition(position);
				
				viewItemBuyConfirm(data);
				
			}
		});
	}
	
	private void viewItemBuyConfirm(PayItem data) {
		
		// While the overlay is visible, taps are ignored, so a second purchase cannot start before
		// the first resolves.
		if(!isLoading()) {
			
			Log.d(TAG,"ここまで来た viewItemBuyConfirm "+ data.payment_id);
			String pay_id = data.payment_id;
			
			// The overlay is hidden again by addItem, OnBillingError, onActivityResult, or an
			// Amazon FAILED or INVALID_SKU response.
			viewLoading(true);
			
			if(!isAmazonPlt()) {
				BuyInApp(pay_id);
			}
			else if(isAmazonPlt()) {
				Log.d("amazon","pay_id:"+ pay_id);
				String requestId = PurchasingManager.initiatePurchaseRequest(pay_id);
				Log.d("amazon","requestId:"+ requestId);
			}
				
		}
		
	}
	
	private void viewAlert(String title, String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		// The button has no action of its own and only dismisses the dialog.
		alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	

	private final static int DIALOG_CANNOT_CONNECT_ID = 1;
	private final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	private static String base64EncodedPublicKey_ = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	
	/**
	 * The overlay view is inflated on first use and reused afterwards, so later calls only toggle
	 * its visibility.
	 */
	public void viewLoading(boolean enable) {
		if(enable) {
			if(load_view == null) {
				load_view = getLayoutInflater().inflate(R.layout.loading, null);
				// Added last, so it covers the GL view and the item list.
				root_layout.addView(load_view);
				load_view.setVisibility(View.VISIBLE);
			}
			else {
				load_view.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(load_view != null) {
				load_view.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	
	private void createGLview() {
		
		_glSurfaceView = new GLSurfaceView(this);
		Display display = getWindowManager().getDefaultDisplay();
		
		// The renderer is sized to the full display, matching the fullscreen window.
		_renderer = new CommonBgView(this, display.getWidth(), display.getHeight());
		_glSurfaceView.setRenderer(_renderer);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("local_debug","戻ってきた");
		// The User is rebuilt from storage before the result is passed on to CommonActivity.
		user = new User(this, getKeyValueString("lang"));
		
		viewLoading(false);
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    
    private void finishItemShop() {
    	// Leaving is refused while a purchase is pending, just as the back key is in
    	// dispatchKeyEvent.
    	if(!isLoading()) {
	    	this.finish();
    	}
    }


	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
 
	public void addItem(String item_id) {
		PayItem item = null;
		// The config is parsed again so the SKU can be matched against the current payment_id
		// values.
		getItemShopData();
		
		for(int i=0;i<this.item_list.size();i++) {
			item = this.item_list.get(i);
			if(item_id.equals(item.payment_id)) {
				Log.d("payment","ADD ITEM "+ item_id +  " " + item.payment_id);
				break;
			}
			else {
				Log.d("payment","ADD ITEM IS NOT "+ item_id +  " " + item.payment_id );
				// item is reset on every mismatch, so after the loop it is non-null only when a
				// break found a match; a SKU missing from the config leads to the failure toast.
				item = null;
			}
		}
		
		
		if(item != null) {
			
			// Counts of zero, or counts left unset by the parse, are skipped rather than credited.
			if(item.myro > 0) {
				user.addMyro(this,item.myro);
			}
			
			if(item.gem > 0) {
				user.addGem(this,item.gem);
			}
			
			if(item.item_1 != null) {
				// Each configured item_n is built from assets in the current language and handed
				// to buyItem with the same fixed arguments, one unit each.
				Item pitem =  new Item(this,item.item_1,getAssets(),lang.language);
				user.buyItem(this, pitem, 1, 0,false);
			}
			if(item.item_2 != null) {
				Item pitem =  new Item(this,item.item_2,getAssets(),lang.language);
				user.buyItem(this, pitem, 1, 0,false);
			}
			if(item.item_3 != null) {
				Item pitem =  new Item(this,item.item_3,getAssets(),lang.language);
				user.buyItem(this, pitem, 1, 0,false);
			}
			if(item.item_4 != null) {
				Item pitem =  new Item(this,item.item_4,getAssets(),lang.language);
				user.buyItem(this, pitem, 1, 0,false);
			}
			if(item.item_5 != null) {
				Item pitem =  new Item(this,item.item_5,getAssets(),lang.language);
				user.buyItem(this, pitem, 1, 0,false);
			}
		
			String msg = item.title + "の購入が完了しました";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
		}
		else {
			
			String msg = "購入に失敗しました。アプリ提供元にお問い合わせ下さい。";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		// The overlay is hidden whether or not a matching pack was found.
		viewLoading(false);
		
	}
	
	public boolean isLoading() {
		// A null view means no purchase has started yet, so it counts as not loading.
		return (load_view != null && load_view.getVisibility() == View.VISIBLE);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {

		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Returning true consumes the back press, so the activity cannot be left while a
				// purchase is pending.
				if(isLoading()) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * Receives PurchasingManager callbacks; only onPurchaseResponse changes shop state, while the
	 * other overrides only start requests or log.
	 */
	private class MyroomAmazonObserver extends BasePurchasingObserver {

		public MyroomAmazonObserver(Context activity) {
			super(activity);
			
		}

		@Override
		public void onSdkAvailable(final boolean isSandboxMode) {
			Log.v("amazon",
					"●onSdkAvailable recieved: Response -" + isSandboxMode);
			// Once the SDK reports it is available, a user-id request is started; its response is
			// not handled in this class.
			PurchasingManager.initiateGetUserIdRequest();
		}


		@Override
		public void onItemDataResponse(
				final ItemDataResponse itemDataResponse) {
			switch (itemDataResponse.getItemDataRequestStatus()) {
			
			// Both success statuses only log the returned SKUs and do not change item_list.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			case SUCCESSFUL: {
				
				final Map<String, com.amazon.inapp.purchasing.Item> itemData = itemDataResponse
						.getItemData();

				for(String key : itemData.keySet()) {
					com.amazon.inapp.purchasing.Item item = itemData.get(key);
					Log.d("amazon",item.getSku());
				}

			}
				break;

			}
			Log.d("amazon", "●onItemDataResponse");
			Log.d("amazon", "onItemDataResponse recieved");
			Log.d("amazon", "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
			Log.d("amazon", "ItemDataRequestId" + itemDataResponse.getRequestId());
		}

		@Override
		public void onPurchaseResponse(
				final PurchaseResponse purchaseResponse) {
			Log.d("amazon", "●onPurchaseResponse "+ purchaseResponse.getPurchaseRequestStatus());
			switch (purchaseResponse.getPurchaseRequestStatus()) {
			// The receipt SKU goes through the same addItem path as a Google purchase.
			case SUCCESSFUL: {
				final Receipt receipt = purchaseResponse
						.getReceipt();
				String key = receipt.getSku();
				Log.d("amazon", "●onPurchaseResponse ITEM SKU "+key);
				addItem(key);
				
				break;
			}
			// FAILED and INVALID_SKU only hide the overlay, and no toast is shown.
			case FAILED:
				viewLoading(false);
				break;
			case INVALID_SKU:

				viewLoading(false);
				break;

			}
			Log.d("amazon", "●onPurchaseResponse");
			Log.d("amazon", "onPurchaseResponse recieved");
			Log.d("amazon",
					"PurchaseRequestStatus:"
							+ purchaseResponse
									.getPurchaseRequestStatus());

		}
	}

}
