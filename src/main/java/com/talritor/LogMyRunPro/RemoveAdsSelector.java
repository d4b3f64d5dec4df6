/*
 * Offers two ways to stop ads. Watching a full rewarded video calls removeAdsForFiveDays, and
 * buying the "ad_free_one_year" in-app product calls removeAdsForOneYear. onCreate starts the
 * billing connection and the video load side by side while a progress bar covers the buttons.
 * Billing setup leads to RequestSkuList, whose reply hides the progress bar and enables the year
 * button. The video load callback enables the week button. A purchase goes from StartPurchaseFlow
 * through onPurchasesUpdated to ConsumeCredit, and only after the consume succeeds is the year
 * granted.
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsSelector extends AppCompatActivity implements RewardedVideoAdListener, PurchasesUpdatedListener {
    private Button weekButton;
    private Button yearButton;
    private Button cancelButton;
    private TextView textHeading;
    private TextView loadingText;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewarded and read by onRewardedVideoAdClosed; it is the only sign that the video
     * earned its reward.
     */
    private boolean rewardReceived;
    private static final String TAG = "RemoveAdsSelector";
    ProgressBar progressBar;

    private BillingClient mBillingClient;
    /**
     * Null until the product query succeeds; StartPurchaseFlow needs it.
     */
    private SkuDetails mSkuDetails;
    private String mSkuPrice;
    /**
     * Written in onPurchasesUpdated and read by ConsumeCredit.
     */
    private String mPurchaseToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads_selector);

        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // Setup runs asynchronously; the result arrives in the listener below.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponse) {
                // On failure the progress bar is removed so the user can still watch a video or
                // cancel. On success it stays until the product query answers.
                if (billingResponse != BillingClient.BillingResponse.OK) {
                    Log.d(TAG, "On Billing Setup Finished with error.  Response code = " + billingResponse);
                    HideProgressBar();
                    Toast.makeText(RemoveAdsSelector.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                }
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    // query the details of the ad free product
                    Log.d(TAG, "On Billing Setup Finished with ok.  Response code = " + billingResponse);
                    RequestSkuList();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        weekButton = findViewById(R.id.oneWeekButton);
        // Both offer buttons start disabled and are enabled only by their async callbacks.
        weekButton.setEnabled(false);
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the video is loaded are ignored.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
        yearButton = findViewById(R.id.oneYearButton);
        yearButton.setEnabled(false);
        yearButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Purchase button clicked.");
                StartPurchaseFlow();
            }
        });

        textHeading = findViewById(R.id.textHeading);
        textHeading.setVisibility(View.GONE);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);


        loadingText = findViewById(R.id.loadingText);
        rewardReceived = false;
        progressBar = (ProgressBar)  findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        // Must come after the views and the rewarded ad instance are set up, since it touches
        // weekButton and loadingText.
        loadRewardedVideoAd();
        // record today as the last popup date
        PreferenceHelper prefHelper = new PreferenceHelper(this);
        prefHelper.setPopupViewDate();
        // Called after the ad load, so it hides the loading text that loadRewardedVideoAd just
        // made visible.
        ShowProgressBar();
    }

    /**
     * Hides every control while the billing connection and product query are pending.
     */
    private void ShowProgressBar() {
        cancelButton.setVisibility(View.GONE);
        weekButton.setVisibility(View.GONE);
        yearButton.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        textHeading.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void HideProgressBar() {
        cancelButton.setVisibility(View.VISIBLE);
        weekButton.setVisibility(View.VISIBLE);
        yearButton.setVisibility(View.VISIBLE);
        // The loading text is shown only if the video has not loaded by the time the controls
        // appear.
        loadingText.setVisibility(mRewardedVideoAd.isLoaded() ? View.GONE : View.VISIBLE);
        textHeading.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void loadRewardedVideoAd() {
        PreferenceHelper prefHelper = new PreferenceHelper(this);
        // check here on whether user has consented to receiving personalized ads
        if (prefHelper.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // The npa extra asks AdMob for non-personalized ads when personalized consent has not
            // been given.
            mRewardedVideoAd.loadAd(getString(R.string.admob_reward_video_ad),
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build());
        } else {
            mRewardedVideoAd.loadAd(getString(R.string.admob_reward_video_ad), new AdRequest.Builder().build());
        }
        weekButton.setEnabled(false);
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewardReceived = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (rewardReceived) {
            AdHelperFunction adHelper = new AdHelperFunction(RemoveAdsSelector.this);
            adHelper.removeAdsForFiveDays();
            Toast.makeText(RemoveAdsSelector.this, getString(R.string.ads_removed_5_days), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(RemoveAdsSelector.this, getString(R.string.no_reward_video_incomplete), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Shows the controls even if billing is still pending, so the user can cancel. The text
        // set next replaces the loading message.
        HideProgressBar();
        loadingText.setText("Ad load failed.  Check network connection.");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // If the progress bar is still up, the enabled button stays hidden until HideProgressBar
        // runs.
        weekButton.setEnabled(true);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onResume() {
        // The ad's resume, pause and destroy follow the activity lifecycle.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        // Releases the billing connection together with the ad.
        mBillingClient.endConnection();
        super.onDestroy();
    }


    // Billing Client Methods
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Only the first purchase in the list is used, since a single product is offered.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mPurchaseToken = purchases.get(0).getPurchaseToken();
            ConsumeCredit();
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(this, "User cancelled purchase", Toast.LENGTH_LONG).show();
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            AdHelperFunction adHelper = new AdHelperFunction(RemoveAdsSelector.this);
            adHelper.removeAdsForOneYear();
            Toast.makeText(this, R.string.ads_removed_for_one_year, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "Purchase failed.  Error code: " + responseCode, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Consuming the purchase lets the same product be bought again later. The year is granted only
     * on an OK response; any other response leaves the screen open with no message.
     */
    private void ConsumeCredit() {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    AdHelperFunction adHelper = new AdHelperFunction(RemoveAdsSelector.this);
                    adHelper.removeAdsForOneYear();
                    Toast.makeText(RemoveAdsSelector.this, "Ads removed for 1 year", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };
        mBillingClient.consumeAsync(mPurchaseToken, listener);
    }

    private void RequestSkuList() {
        List<String> skuList = new ArrayList<>();
        // Asks only for the one-year product, as an in-app (not subscription) item.
        skuList.add("ad_free_one_year");
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Process the result
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            Log.w(TAG, "Unsuccessful query for INAPP type. Error code: " + responseCode);
                            HideProgressBar();
                            Toast.makeText(RemoveAdsSelector.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                        } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            if (skuDetailsList.size() == 0) {
                                Log.d(TAG, "SKU Detail List had a size of 0");
                                HideProgressBar();
                                Toast.makeText(RemoveAdsSelector.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                            } else {
                                mSkuDetails = skuDetailsList.get(0);
                                mSkuPrice = skuDetailsList.get(0).getPrice();
                                HideProgressBar();
                                yearButton.setEnabled(true);
                                yearButton.setText(mSkuPrice + " - 1 Year Ad Free");
                            }
                        } else {
                            Log.d(TAG, "SKU Detail List was empty");
                            HideProgressBar();
                            Toast.makeText(RemoveAdsSelector.this, getString(R.string.play_store_connect_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void StartPurchaseFlow() {
        // The year button is enabled only after mSkuDetails is set, so this check guards direct
        // calls.
        if (mSkuDetails != null) {
            final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();
            mBillingClient.launchBillingFlow(RemoveAdsSelector.this, params);
        } else {
            Toast.makeText(this, "Error initiating purchase.  No sku details.", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
