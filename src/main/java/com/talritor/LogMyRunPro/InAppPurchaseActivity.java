/*
 * Sells a one-year ad-free item through the Play Billing client. onCreate connects the client and
 * shows a spinner; once setup succeeds, RequestSkuList fetches the details for "ad_free_one_year",
 * hides the spinner and enables the purchase button labelled with the price. A click launches the
 * billing flow, and onPurchasesUpdated consumes the first returned purchase. When consumption
 * succeeds, or the item is already owned, AdHelperFunction removes ads for a year and the activity
 * finishes. Setup or query failures hide the spinner and show a toast, leaving cancel available.
 */
package com.talritor.LogMyRunPro;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	private static final String TAG = "InAppPurchaseActivity";

    private BillingClient mBillingClient;
	private String mSkuPrice;
	/**
	 * Filled by RequestSkuList; StartPurchaseFlow refuses to launch while it is null.
	 */
	private SkuDetails mSkuDetails;
	private Button cancelButton;
	private Button yearButton;
	/**
	 * Token of the latest purchase, stored in onPurchasesUpdated and read by ConsumeCredit.
	 */
	private String mPurchaseToken;
	ProgressBar progressBar;
	private TextView textHeading;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase); // Display XML
        
        
        /**
         * Set up the buttons and links
         */
        
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // After a failed setup no SKU query is made, so the purchase button stays disabled
                // and only cancel is useful.
                if (billingResponseCode != BillingClient.BillingResponse.OK) {
                    Log.d(TAG, "On Billing Setup Finished with error.  Response code = " + billingResponseCode);
					HideProgressBar();
                    Toast.makeText(InAppPurchaseActivity.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                }
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.d(TAG, "On Billing Setup Finished with ok.  Response code = " + billingResponseCode);

                    // The billing client is ready.

                    // Request the list of skus
                    // This needs to be done IFF the BillingResponse is OK
                    RequestSkuList();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        
        // Set on click listener for cancel button on welcome screen
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finish the activity
                finish();
            }
        });

		/**
		 * Set up the year purchase button
		 */
		yearButton =  (Button) findViewById(R.id.oneYearButton);
        // Kept disabled until RequestSkuList has stored mSkuDetails and set the price text.
        yearButton.setEnabled(false); // Disable until we receive text info on the buttons from the appstore
        yearButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
				// Start the purchase flow
				Log.d("RemoveAdsSelector", "Purchase button clicked.");

				StartPurchaseFlow();
            }

        });

        textHeading = (TextView) findViewById(R.id.textHeading);
		textHeading.setVisibility(View.GONE);

        progressBar   = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        //Get user preferences
  		new PreferenceHelper(this);
		// Hides all controls until billing either fails or returns the price.
		ShowProgressBar();    }

	private void ShowProgressBar(){
		cancelButton.setVisibility(View.GONE);
		yearButton.setVisibility(View.GONE);
		textHeading.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void HideProgressBar(){
		cancelButton.setVisibility(View.VISIBLE);
		yearButton.setVisibility(View.VISIBLE);
		textHeading.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection opened in onCreate.
        mBillingClient.endConnection();

        super.onDestroy();
    }

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// Only the first purchase in the list is consumed.
		if(responseCode == BillingClient.BillingResponse.OK && purchases != null){
			//purchase was made, consume it using its token
			mPurchaseToken = purchases.get(0).getPurchaseToken();
			
			// Consuming the purchase lets the same in-app item be bought again later; ads are
			// removed only once the consume call reports OK.
			ConsumeCredit();
		}else if(responseCode == BillingClient.BillingResponse.USER_CANCELED){
			Toast.makeText(InAppPurchaseActivity.this,"User cancelled purchase", Toast.LENGTH_LONG).show();
		} else if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED){
			/*
			 * User must have an outstanding purchase. Recover that outstanding purchase and make the app ad free
			 */
			AdHelperFunction ad_func = new AdHelperFunction(this);
			// ITEM_ALREADY_OWNED means an earlier purchase is still held, so ads are granted here
			// without a consume call.
			ad_func.removeAdsForOneYear();

			Toast.makeText(InAppPurchaseActivity.this,"Ads removed for 1 year", Toast.LENGTH_LONG).show();
			finish();
		} else{
			Toast.makeText(InAppPurchaseActivity.this,"Purchase failed.  Error code: " + responseCode, Toast.LENGTH_LONG).show();
		}
	}

	private void ConsumeCredit(){
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, String outToken)
			{
				// Any other consume response leaves ads in place and shows nothing.
				if (responseCode == BillingClient.BillingResponse.OK)
				{
					//User completed purchase
					AdHelperFunction ad_func = new AdHelperFunction(InAppPurchaseActivity.this);
					ad_func.removeAdsForOneYear();

					Toast.makeText(InAppPurchaseActivity.this,"Ads removed for 1 year", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		};

		mBillingClient.consumeAsync(mPurchaseToken, listener);
	}

    private void RequestSkuList(){
        List<String> skuList = new ArrayList<> ();
        skuList.add("ad_free_one_year");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP type: the item is a one-time managed product, not a subscription.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                    	if (responseCode != BillingClient.BillingResponse.OK){
                    		Log.w(TAG,"Unsuccessful query for INAPP type. Error code: " + responseCode);
                    		HideProgressBar();
                    		Toast.makeText(InAppPurchaseActivity.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                    	}else if(skuDetailsList != null && skuDetailsList.size() > 0){
                    		//If we have >1 for skuDetailsList.size() we will have to use a for loop to check description name of purchase
                    		if(skuDetailsList.size() == 0){
                    			Log.d(TAG,"SKU Detail List had a size of 0");
                    			HideProgressBar();
                    			Toast.makeText(InAppPurchaseActivity.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                    		}else
                    		{
								// Only the first entry is used, since a single SKU is requested.
								mSkuDetails = skuDetailsList.get(0); // If we download > 1 file, we'll have to investigate the SkuDetails
                    			mSkuPrice =  skuDetailsList.get(0).getPrice();

								//Show the button and enable it
								HideProgressBar();
								yearButton.setEnabled(true);
                    			yearButton.setText(mSkuPrice + " - 1 Year Ad Free");
                    		}
                    	}else{
                    		Log.d(TAG,"SKU Detail List was empty");
                    		HideProgressBar();
                    		Toast.makeText(InAppPurchaseActivity.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                    	}
                    }
                });        
    }

    /**
     * Launches the billing flow for the loaded sku details when the purchase button is clicked
     *
     */
    private void StartPurchaseFlow(){
    	if (mSkuDetails != null){
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetails)
                    .build();
    		// The result arrives later through onPurchasesUpdated, because this activity is the
    		// client's listener.
    		mBillingClient.launchBillingFlow(this, flowParams);

    	}else
    	{
    		Toast.makeText(this, "Error initiating purchase.  No sku details.", Toast.LENGTH_SHORT).show();
    	}
    }

	
}
