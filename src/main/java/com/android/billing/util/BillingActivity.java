/*
 * Wraps IabHelper in an Activity base class so that subclasses can run in-app billing by
 * overriding hook methods. A subclass calls SetUpBilling with its public key first. Setup,
 * inventory queries, purchases and consumption then each run asynchronously and report back
 * through listener fields. Each listener sends success to the matching OnComplete hook and failure
 * to OnBillingError. Purchase results arrive through onActivityResult, which must pass them to the
 * helper for the purchase listener to be called.
 */
package com.android.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BillingActivity extends Activity {


	/**
	 * Stays null until SetUpBilling runs, and each listener returns early while it is null.
	 */
	private IabHelper mHelper;  
    static final String TAG = "BillingActivity";  
  
    //Google Play デベロッパーコンソールのアプリの情報画面で取得できるRSA公開キーを設定  
    //このキーでGoogle Playを経由しているかどうかを判定する  
    private String base64EncodedPublicKey = "(アプリのライセンスキー)";  
    
    
    
    //このアプリが過去に購入したアイテムを取得するリスナー  
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {  
		   
      // Passes a fetched inventory to OnCompleteInventory, or reports a failed query through
      // OnBillingError.
      @Override
      public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
      {  
          Log.d("IAB","購入済みアイテムの取得完了");        
         // IABヘルパーが空じゃなければ  
          if (mHelper == null) return;  
           
          // IABのリクエストに成功したかどうか  
          if (result.isFailure()) 
          { 
              Log.d("IAB","購入済みアイテムの取得失敗");
              OnBillingError();
              return;  
          }  
          else
          {
              Log.d("IAB","購入済みアイテムの取得成功");      
              OnCompleteInventory(inventory);
          }
      }  
  };  
   
  //アイテムを購入するリスナー  
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
          new IabHelper.OnIabPurchaseFinishedListener() 
      {  
			 // Called when a purchase flow ends, for both subscription and in-app purchases,
			 // because both share this listener.
			 @Override
          public void onIabPurchaseFinished(IabResult result,Purchase purchase) 
			 {  
              Log.d("IAB","購入完了 result:" + result + ", purchase: " + purchase);        
              // IABヘルパーが空じゃないかの確認  
              if (mHelper == null) return;  
                  
              // 購入処理に成功したかどうかの判定  
              if (result.isFailure()) 
              {
                  Log.d("IAB","購入失敗");
                  //購入失敗時の処理               
                  OnBillingError();
                  return;  
              }  
              else
              {
						Log.d("IAB","購入成功"); 
						OnCompleteBuy(purchase);
					}
          }  
      };  
        
        
      
			
    //アイテムを消費(ロック解除)して、再度購入できるようにするリスナ  
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener 
                = new IabHelper.OnConsumeFinishedListener() 
    {  
			   // Unlike the other listeners, this one logs the end of the flow after either
			   // outcome.
			   @Override
			   public void onConsumeFinished(Purchase purchase,IabResult result)
			   {  
            Log.d("IAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);  
            // IABヘルパーが初期化されているかの確認  
            if (mHelper == null) return;  
      
            // 消費成功？      
            if (result.isSuccess()) 
            {
                Log.d("IAB", "消費成功");  
                OnCompleteConsume(purchase);
           
                
            }  
            else
            {
                 Log.d("IAB", "消費失敗");  
                 OnBillingError();
            }
      
            Log.d("IAB", "End consumption flow.");  
        }  
    };
      
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);		
			
			
		}
      
/**
 * Set to true only inside the setup callback after a successful result, so it stays false while
 * setup is pending or after it has failed.
 */
private boolean isSetuped = false;
      
			//セットアップの開始
			protected void SetUpBilling(String public_key)
			{	
					
				
				  // A repeat call keeps the existing helper, ignores the new key and calls
				  // OnCompleteSetUp at once.
				  if(isSetuped)
				  {
  					  Log.d("IAB","既にセットアップ完了しています");      
  					  
  					  OnCompleteSetUp();
				    
				  }
				  else
				  {
			        
		        this.base64EncodedPublicKey = public_key;
		        // If setup fails, this helper is kept but isSetuped stays false, so a later
		        // SetUpBilling call builds a new helper with the key it is given.
		        mHelper = new IabHelper(this, base64EncodedPublicKey);    		     
	
		        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		        {
		            @Override
		            public void onIabSetupFinished(IabResult result) 
		            { 
		                Log.d("IAB","セットアップ完了");        
		              
		                //セットアップ完了時の処理  
		                if (!result.isSuccess()) 
		                {   
		                    Log.d("IAB","セットアップ失敗");
		                    OnBillingError();  
		                  
		                }
		                else if (mHelper != null) 
		                {  
		                    isSetuped = true;
		                    OnCompleteSetUp();      
		                }
		            }
		        });
				  }     
			}
	
	
	//過去に購入したアイテムがないかを調べる
	protected void CheckInventory()
	{		
		// The check only logs an error, and the query below still runs either way.
		if(!isSetuped)
		{
			 Log.e("IAB","Please call SetUpBilling()");  
		}	
		
    mHelper.queryInventoryAsync(mGotInventoryListener); 		
	}
	
	
	//サブスクリプションの購入
	protected void BuySubs(String product_id)
	{
		
		if(!isSetuped)
		{
			 Log.e("IAB","Please call SetUpBilling() by BuySubscript");  
		}
		
		
    // A device without subscription support gets OnBillingError and no purchase flow is launched.
    if(!mHelper.subscriptionsSupported())
    {
        Log.d("IAB","あなたの端末ではサブスクリプション購入はできません。");    
        this.OnBillingError();
        return;  
    }
    
    Log.d("IAB","BuySubscript 購入処理を開始");
    // Both purchase methods use request code 10001 and the same listener, and differ only in the
    // "subs" or "inapp" item type string.
    mHelper.launchPurchaseFlow(this,product_id,"subs",10001,mPurchaseFinishedListener,null);

	}
	
	//インアップ購入
	protected void BuyInApp(String product_id)
	{
		
		if(!isSetuped)
		{
			 Log.e("IAB","Please call SetUpBilling() by BuySubscript");  
		}
		
    Log.d("IAB","BuyInApp 購入処理を開始");
    mHelper.launchPurchaseFlow(this,product_id,"inapp",10001,mPurchaseFinishedListener,null);
    
	}
	
	
	protected void Consume(Purchase purchase)
	{		
		if(!isSetuped)
		{
			 Log.e("IAB","Please call SetUpBilling() by Consume");  
		}
		
    mHelper.consumeAsync(purchase,mConsumeFinishedListener);
	}
			
	/**
	 * This hook and the four below do nothing by default, and a subclass overrides the ones it
	 * needs. This one runs after a successful setup or a repeat SetUpBilling call.
	 */
	protected void OnCompleteSetUp()
	{		
		//オーバーライドして使えるようにする
	}
	
	protected void OnCompleteInventory(Inventory inventory)
	{		
		//オーバーライドして使えるようにする
	}
	
	
	protected void OnCompleteBuy(Purchase purchase)
	{		
		//オーバーライドして使えるようにする
	}
	
	
	protected void OnCompleteConsume(Purchase purchase)
	{		
		//オーバーライドして使えるようにする
	}

	
	/**
	 * Shared by failed setup, inventory query, purchase and consume, and by unsupported
	 * subscriptions, and it receives no detail of which step failed.
	 */
	protected void OnBillingError()
	{		
		//オーバーライドして使えるようにする
	}
	
		
			
			
			 @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent data) 
       {  
           Log.d("IAB","onActivityResult");
  
           // IABヘルパーが初期化されていて、支払い完了後の処理で扱われなかった場合
           if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) 
           {   
               super.onActivityResult(requestCode, resultCode, data);  
           }  
              	                  
           else 
           {  
               Log.d("IAB", "onActivityResult handled by IABUtil.");  
           }
       } 
			
			
			
}
