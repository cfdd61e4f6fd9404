/*
 * Sells products through the Google Play Billing client and, when the market payment config allows
 * it, through external payment links, the browser or an in-app web view. startIabService builds a
 * BillingClient, in some cases after loading a country-specific MarketPaymentConfig through a
 * second client and the game server. It connects that client and stores it in mBillingClient only
 * once setup succeeds, and every later Play call uses that field. buyItem picks a payment mode,
 * then either launches the Play flow, whose outcome arrives in onPurchasesUpdated through the
 * mRequestItem/mPurchaseCallback pair, or opens an external payment page. requestPurchase waits on
 * each query and sorts owned purchases into regular ones and external ones, which
 * buyItemWithExternalPayment later redeems; product details cached by requestItemDetails feed the
 * Play flow.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.EnableBillingProgramParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galvano.platform.billing.BillingConfig;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.PaymentManager;
import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.ExternalOneTimeCode;
import com.galvano.platform.billing.model.ExternalPaymentLaunchType;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.MarketPaymentConfig;
import com.galvano.platform.billing.model.PaymentMethodModeType;
import com.galvano.platform.billing.pg.google.model.GoogleItemInfo;
import com.galvano.platform.billing.pg.google.model.GooglePurchase;
import com.galvano.platform.billing.pg.google.model.GoogleRequestItem;
import com.galvano.platform.billing.service.ReceiptIabService;
import com.galvano.platform.billing.ui.select.PaymentSelectActivity;
import com.galvano.platform.billing.ui.select.event.PaymentUIController;
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSchemeManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.model.MarketWebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the purchase listener on every client built in createGoogleBillingClient, so
 * results of launchBillingFlow reach onPurchasesUpdated rather than the caller of buyItemByGoogle.
 */
public class GoogleIabService extends ReceiptIabService implements PurchasesUpdatedListener
{
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService.class);
    /**
     * Compared against BillingResult response codes, where 0 is the Play Billing OK code.
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Replaced by the config that requestMarketPaymentConfig loads and reset to DEFAULT at each
     * startIabService. It decides the payment mode, the external launch type, whether the Play
     * external-link API is used, and which billing program is enabled.
     */
    private MarketPaymentConfig mMarketPaymentConfig = MarketPaymentConfig.DEFAULT;

    /**
     * Assigned only after startConnection reports success in startIabService. The purchase,
     * consume, query and detail methods use it without a null check, so a successful start must
     * come first.
     */
    BillingClient mBillingClient = null;
    /**
     * Second client used only to read the Play billing country. Its purchase listener ignores
     * results; it is built once and reconnected on each config load.
     */
    BillingClient mBillingClientCountryCode = null;
    /**
     * Empty until requestMarketPaymentConfig reads the Play country. Its current value is copied
     * into every GoogleRequestItem and GooglePurchase built here, so items built before the config
     * loads carry an empty code.
     */
    String mMarketCountryCode = "";
    /**
     * Billing program code set from the exposure type in createGoogleBillingClient and reused by
     * the availability check, reporting-token request and external link launch. The default case
     * leaves it unchanged, 0 on a fresh instance.
     */
    int mBillingProgram;

    /**
     * Keyed by product ID and filled by queryPurchasesAsync with completed Play purchases that
     * carry no payment key. buyItemWithExternalPayment removes an entry once its receipt is saved
     * or the save error counts as consumed.
     */
    private final HashMap<String, ExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();
    /**
     * Product details keyed by product ID, filled by requestItemDetails and read by
     * buyItemByGoogle. Nothing here removes entries, so later queries for a cached ID reuse the
     * first details fetched.
     */
    private final HashMap<String, ProductDetails> mAvailableItems = new HashMap<>();
    /**
     * The Play purchase in flight; set only after launchBillingFlow opens the flow, and matched by
     * product ID in onPurchasesUpdated. A new launch replaces it, so one Play purchase is tracked
     * at a time.
     */
    private ARequestItem mRequestItem;

    /**
     * Callback for the in-flight Play purchase. onPurchasesUpdated clears it together with
     * mRequestItem after it reports any result.
     */
    private IJoypleResultCallback<APurchase> mPurchaseCallback;

    /**
     * 결제 대기(pending) 상태인 구매의 계정 식별자 목록.
     */
    private final List<String> mPendingPurchases = new ArrayList<>();

    /**
     * CustomTabsClient.getPackageName with an empty preference list returns a browser package that
     * supports Custom Tabs, or null when there is none. Only the null case logs and returns false.
     */
    private boolean isCustomTabsSupported(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, Collections.emptyList());
        if (packageName == null) {
            JoypleLogger.d("Custom Tab Not Support Browser");
            return false;
        }

        return true;
    }

    private void buyItemByGoogle(final Activity activity, final ARequestItem requestItem, final IJoypleResultCallback<APurchase> callback)
    {
        requestPaymentToken(activity, requestItem, result -> {
            if (result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
                
            // requestItemDetails must have cached this product's details before a purchase, since
            // the flow is built from the cached entry.
            final ProductDetails productDetails = mAvailableItems.get(requestItem.getProductId());
            var billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(createProductDetailsParams(requestItem.isSubscription(), productDetails))
                .setObfuscatedAccountId(requestItem.getUserKey())
                .setObfuscatedProfileId(requestItem.getPaymentKey())
                .build();

            // A success code here only means the Play purchase screen opened; whether the user
            // paid is reported later to onPurchasesUpdated.
            final var billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
            final int responseCode = billingResult.getResponseCode();
            if (responseCode != RESULT_SUCCESS) {
                callback.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                return;
            }
            // Stored only after the flow opens, so a failed launch leaves the previous pair as it
            // was and is reported directly.
            mRequestItem = requestItem;
            mPurchaseCallback = callback;
        });
    }

    /**
     * Always returns a one-element list. For subscriptions the first offer's token is used: with
     * offers [A, B], A's token is set. A subscription without offers, or any in-app product, gets
     * no offer token.
     */
    private ArrayList<BillingFlowParams.ProductDetailsParams> createProductDetailsParams(final boolean isSubs, final ProductDetails productDetails)
    {
        var productParamBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails);

        if (isSubs) {
            final List<ProductDetails.SubscriptionOfferDetails> subsOfferList = productDetails.getSubscriptionOfferDetails();
            if (subsOfferList != null && !subsOfferList.isEmpty()) {
                final ProductDetails.SubscriptionOfferDetails offer = subsOfferList.get(0);
                productParamBuilder.setOfferToken(offer.getOfferToken());
            }
        }

        final ArrayList<BillingFlowParams.ProductDetailsParams> arrayList = new ArrayList<>();
        arrayList.add(productParamBuilder.build());

        return arrayList;
    }

    /**
     * Turns every failure into a successful IN_APP_ONLY answer, so a missing or invalid one-time
     * code silently limits the purchase to Play billing instead of failing it. Only a valid code
     * is stored on the request item, and the configured mode is returned.
     */
    private void requestExternalOneTimeCode(final ARequestItem requestItem, final IJoypleResultCallback<PaymentMethodModeType> callback)
    {
        JoypleIabAPI.requestExternalOneTimeCode(requestItem, result -> {
            if (result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }

            final ExternalOneTimeCode externalOneTimeCode = result.getContent();
            if (externalOneTimeCode == null || externalOneTimeCode.isValid() == false) {
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }
        
            requestItem.setOneTimeCode(externalOneTimeCode);
            callback.onResult(JoypleResult.GetSuccessResult(mMarketPaymentConfig.getPaymentMethodModeType()));
        });
    }

    /**
     * Has two paths. Without the billing config a plain client is returned at once and
     * mMarketPaymentConfig keeps its DEFAULT value. With it the market config is loaded first, and
     * its flags decide which billing program the client enables.
     */
    private void createGoogleBillingClient(final Activity activity, final BillingConfig billingConfig, final IJoypleResultCallback<BillingClient> callback)
    {
        if (billingConfig.getUseJoypleBillingConfig() == false) {
            final var newClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
                )
                .build();

            callback.onResult(JoypleResult.GetSuccessResult(newClient));
            return;
        }

        // A failed config load is not passed on: the config stays DEFAULT, set by startIabService,
        // and a client is still built.
        requestMarketPaymentConfig(activity, result -> {
            if (result.isSuccess() == true && result.getContent() != null) {
                mMarketPaymentConfig = result.getContent();
            }

            final var builder = BillingClient.newBuilder(activity)
                .setListener(this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
                );

            // With the market API off no billing program is enabled, and external payments later
            // skip launchExternalLink and open the page directly.
            if (mMarketPaymentConfig.getUseMarketApi() == false) {
                JoypleLogger.d(TAG + "Google Play Market API is disabled by configuration.");
                callback.onResult(JoypleResult.GetSuccessResult(builder.build()));
                return;
            }
            
            // Maps EXTERNAL_OFFERS to program 3 and EXTERNAL_CONTENT_LINKS to 1, each enabled by
            // number. EXTERNAL_PAYMENT_LINKS maps to 4 through EnableBillingProgramParams with a
            // developer-provided billing listener that does nothing. The same mBillingProgram
            // value is later passed to the availability check, the reporting request and the link
            // launch.
            switch (mMarketPaymentConfig.getExternalExposureType())
            {
                case EXTERNAL_OFFERS:
                    mBillingProgram = 3;
                    builder.enableBillingProgram(mBillingProgram);
                    break;
                case EXTERNAL_PAYMENT_LINKS:
                    JoypleLogger.d(TAG + "Google Play Market EXTERNAL_ACCOUNT_LINK is enabled by configuration.");
                    mBillingProgram = 4;
                    builder.enableBillingProgram(EnableBillingProgramParams.newBuilder().setBillingProgram(mBillingProgram).setDeveloperProvidedBillingListener(res ->
                    {
                        // 별도 처리 없음
                    }).build());
                    break;
                case EXTERNAL_CONTENT_LINKS:
                    JoypleLogger.d(TAG + "Google Play Market EXTERNAL_CONTENT_LINK is enabled by configuration.");
                    mBillingProgram = 1;
                    builder.enableBillingProgram(mBillingProgram);
                    break;
                default:
                    JoypleLogger.d(TAG + "Google Play Market default Billing Program is enabled by configuration.");
                    break;
            }
            
            callback.onResult(JoypleResult.GetSuccessResult(builder.build()));
        });
    }

    /**
     * Reads the country from the main client, which must be connected. An error passes the
     * response code through as a failure; a null config gives an empty string as success.
     */
    @Override
    public void requestMarketCountryCode(final IJoypleResultCallback<String> callback)
    {
        final var params = GetBillingConfigParams.newBuilder().build();
        mBillingClient.getBillingConfigAsync(params, (billingResult, countryCode) -> {
            final int response = billingResult.getResponseCode();
            if (response != RESULT_SUCCESS) {
                callback.onResult(JoypleResult.GetFailResult(response, "Google Error ( " + response + " )"));
                return;
            }
    
            if (countryCode == null) {
                callback.onResult(JoypleResult.GetSuccessResult(""));
                return;
            }
    
            final String countryCodeStr = countryCode.getCountryCode();
            JoypleLogger.d("countryCode : " + countryCodeStr);
            callback.onResult(JoypleResult.GetSuccessResult(countryCodeStr));
        });
    }

    /**
     * Runs in order: connect the country client, read the Play country into mMarketCountryCode,
     * then load the config. Test data from JoypleGameInfoManager takes priority over the server,
     * whose "sdk" section is used otherwise. Only a failed connection or config read yields a
     * failure, with an empty message; a failed server lookup still succeeds with DEFAULT.
     */
    private void requestMarketPaymentConfig(final Activity activity, final IJoypleResultCallback<MarketPaymentConfig> callback)
    {
        if (mBillingClientCountryCode == null) {
            mBillingClientCountryCode = BillingClient.newBuilder(activity)
                .setListener((billingResult, list) -> 
                {
                    // 국가 코드 조회용 클라이언트이므로 구매 결과는 처리하지 않음
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
                )
                .build();
        }

        // Called on every config load, including when the client was already built on an earlier
        // call.
        mBillingClientCountryCode.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
                // ignore
            }

            @Override
            public void onBillingSetupFinished(@NonNull final BillingResult billingResult)
            {
                if (billingResult.getResponseCode() != RESULT_SUCCESS) {
                    callback.onResult(JoypleResult.GetFailResult(billingResult.getResponseCode(), ""));
                    return;
                }
        
                final var params = GetBillingConfigParams.newBuilder().build();
                mBillingClientCountryCode.getBillingConfigAsync(params, (configResult, configInfo) ->
                {
                    final int response = configResult.getResponseCode();
                    // Continues only when the config read succeeded and returned data; any other
                    // case falls through to the failure below.
                    if (response == RESULT_SUCCESS && configInfo != null) {
                        mMarketCountryCode = configInfo.getCountryCode();
                        JoypleLogger.d("countryCode : " + mMarketCountryCode);
            
                        // When present, test data replaces the server lookup completely; no server
                        // request is made.
                        JSONObject testdata = JoypleGameInfoManager.GetInstance().getExteralPurchaseData(activity);
                        if (testdata != null) {
                            JoypleLogger.d("Using test external purchase data.!!! \n" + testdata);
                            callback.onResult(JoypleResult.GetSuccessResult(new MarketPaymentConfig(testdata)));
                            return;
                        }
            
                        // The server is asked with the current server, the fixed key "sdk" and the
                        // Play country. A failed request, empty content or a missing "sdk" object
                        // each give MarketPaymentConfig.DEFAULT as a success.
                        JoypleServerService.RequestGlobalServerInfo(JoypleGameInfoManager.GetInstance().getCurrentServer(), "sdk", mMarketCountryCode, result ->
                        {
                            final var serverInfo = result.getContent();
                            var externalMarketData = MarketPaymentConfig.DEFAULT;
                            if (result.isSuccess() == true && serverInfo != null) {
                                JSONObject jsonObject = serverInfo.optJSONObject("sdk");
                                if (jsonObject != null) {
                                    externalMarketData = new MarketPaymentConfig(jsonObject);
                                }
                            }
                
                            callback.onResult(JoypleResult.GetSuccessResult(externalMarketData));
                        });
            
                        return;
                    }
        
                    callback.onResult(JoypleResult.GetFailResult(response, ""));
                });
            }
        });
    }

    /**
     * Decides the payment mode in steps. IN_APP_ONLY is returned at once. Without the market API
     * only the one-time code is requested. Otherwise the billing program must be available, an
     * external transaction token is requested and stored, and then the one-time code is fetched.
     * Example: mode IN_APP_AND_EXTERNAL, program available, code fetch fails, giving IN_APP_ONLY.
     */
    private void requestPaymentMethodModeType(final ARequestItem requestItem, final IJoypleResultCallback<PaymentMethodModeType> callback)
    {
        if (mMarketPaymentConfig.getPaymentMethodModeType() == PaymentMethodModeType.IN_APP_ONLY) {
            callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
            return;
        }
        
        if (mMarketPaymentConfig.getUseMarketApi() == false) {
            requestExternalOneTimeCode(requestItem, callback);
            return;
        }
    
        mBillingClient.isBillingProgramAvailableAsync(mBillingProgram, (billingResult, billingProgramAvailabilityDetails) ->
        {
            // An unavailable program is not an error for the caller; the purchase falls back to
            // Play billing only.
            if (billingResult.getResponseCode() != RESULT_SUCCESS) {
                JoypleLogger.d(TAG + "isBillingProgramAvailableAsync() got error response code: " + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
                callback.onResult(JoypleResult.GetSuccessResult(PaymentMethodModeType.IN_APP_ONLY));
                return;
            }
        
            final var externalTransactionParams = BillingProgramReportingDetailsParams.newBuilder()
                .setBillingProgram(mBillingProgram)
                .build();
            
            mBillingClient.createBillingProgramReportingDetailsAsync(externalTransactionParams, (reportingResult, reportingDetails) ->
            {
                // The reporting result code is not checked. Null details store an empty token, and
                // the one-time code is still requested.
                String externalTransactionToken = reportingDetails == null ? "" : reportingDetails.getExternalTransactionToken();
                JoypleLogger.d(TAG + "google exteral transactionToken : " + externalTransactionToken);
                requestItem.setExternalTransactionToken(externalTransactionToken);

                requestExternalOneTimeCode(requestItem, callback);
            });
        });
    }

    /**
     * Uses the country code known at call time, so a request built before
     * requestMarketPaymentConfig finishes carries an empty code.
     */
    @Override
    public ARequestItem createRequestItem(final String userKey, final PurchaseRequest request)
    {
        return new GoogleRequestItem(userKey, mMarketCountryCode, request);
    }

    /**
     * Registers the scheme listener before opening any page, so a return into the app through its
     * scheme completes the purchase with the "paymentKey" from the returned data. Then it opens
     * the payment page, either directly or through Play's launchExternalLink when the market API
     * is on.
     */
    private void buyItemByExternalPayment(final Activity activity, final ARequestItem requestItem, final IJoypleResultCallback<APurchase> callback)
    {
        JoypleSchemeManager.setSchemeListener(result -> {
            if (result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            final JSONObject content = result.getContent();
            if (content == null) {
                callback.onResult(JoypleResult.GetFailResult(-500, "No data returned from external browser."));
                return;
            }
            
            requestItem.setPaymentKey(content.optString("paymentKey"));
            final APurchase iabPurchase = new GooglePurchase(requestItem);
            callback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
        });
        
        // Without the market API the configured launch type is used directly, with no Play notice
        // and no launch-mode mapping.
        if (mMarketPaymentConfig.getUseMarketApi() == false) {
            launchExternalPurchase(activity, mMarketPaymentConfig.getExternalPaymentLaunchType(), requestItem, callback);
            return;
        }
        
        // EXTERNAL_BROWSER maps to launch mode 1 and any other launch type to 2; the link type is
        // fixed at 1. The URI comes from the one-time code set by requestExternalOneTimeCode.
        final int headlessDialog = mMarketPaymentConfig.getExternalPaymentLaunchType() == ExternalPaymentLaunchType.EXTERNAL_BROWSER
                    ? 1 : 2;
        final var externalLinkParams = LaunchExternalLinkParams.newBuilder()
            .setBillingProgram(mBillingProgram)
            .setLinkUri(requestItem.getExternalOneTimeCode().getPaymentUri())
            .setLinkType(1)
            .setLaunchMode(headlessDialog)
            .build();
        
        // On success with IN_APP_WEBVIEW, the payment page then opens in the in-app web view. For
        // other launch types the callback gets -3123 at once, and a completed payment can only be
        // reported through the scheme listener registered above.
        mBillingClient.launchExternalLink(activity, externalLinkParams, billingResult -> {
            final int responseCode = billingResult.getResponseCode();
            if (responseCode != RESULT_SUCCESS) {
                // 사용자 취소(1)는 -501로 전달
                callback.onResult(JoypleResult.GetFailResult(responseCode == 1 ? -501 : responseCode, "Google Error ( " + billingResult + " )"));
                return;
            }

            JoypleLogger.d("External payment launched successfully.");
            if (mMarketPaymentConfig.getExternalPaymentLaunchType() == ExternalPaymentLaunchType.IN_APP_WEBVIEW) {
                launchExternalPurchase(activity, ExternalPaymentLaunchType.IN_APP_WEBVIEW, requestItem, callback);
                return;
            }

            callback.onResult(JoypleResult.GetFailResult(-3123, "Payment confirmation incomplete. Returning without clicking 'Confirm' may delay the update. Please check your payment history in a moment."));
        });
    }

    /**
     * Opens the one-time code's payment URI. In the browser branch every return from the browser
     * activity reports -3123, so success there can only come through the scheme listener. The web
     * view branch reads the result extras returned by MarketWebViewActivity.
     */
    private void launchExternalPurchase(final Activity activity, final ExternalPaymentLaunchType launchType, final ARequestItem requestItem, final IJoypleResultCallback<APurchase> callback)
    {
        if (launchType == ExternalPaymentLaunchType.EXTERNAL_BROWSER) {
            final Uri uri = requestItem.getExternalOneTimeCode().getPaymentUri();
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            
            JoypleProxyActivity.RunJoypleActivity(activity, marketIntent, new JoypleProxyActivity.ActivityListenerOnActivityResult()
            {
                @Override
                public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
                {
                    callback.onResult(JoypleResult.GetFailResult(-3123, "Payment confirmation incomplete. Returning without clicking 'Confirm' may delay the update. Please check your payment history in a moment."));
                }
            });
            
            return;
        }
        
        // The payment page URL is handed to MarketWebViewActivity under the "joyple_webview_url"
        // extra.
        try {
            final Bundle payParams = new Bundle();
            payParams.putString("joyple_webview_url", requestItem.getExternalOneTimeCode().getPaymentUriString());
    
            final Intent intent = new Intent(activity, MarketWebViewActivity.class);
            intent.putExtras(payParams);
            
            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult()
            {
                @Override
                public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
                {
                    // bundle is null when the activity returned no intent or an intent without
                    // extras.
                    final Bundle bundle = intent != null && intent.getExtras() != null ? intent.getExtras() : null;
                    // With PAYMENT_RESULT, success=false reports the error_code and error_type
                    // extras. success=true sets payment_key on the request item and reports a
                    // GooglePurchase.
                    if (resultCode == MarketWebViewActivity.PAYMENT_RESULT) {
                        if (bundle != null) {
                            boolean success = bundle.getBoolean("success");
                            if (success == false) {
                                final int error_code = bundle.getInt("error_code");
                                final String message = bundle.getString("error_type");
                                callback.onResult(JoypleResult.GetFailResult(error_code, message));
                                return;
                            }
            
                            final String paymentKey = bundle.getString("payment_key");
                            requestItem.setPaymentKey(paymentKey);
            
                            final GooglePurchase iabPurchase = new GooglePurchase(requestItem);
                            callback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                        }
                        
                        return;
                    }
                    
                    // A result other than PAYMENT_RESULT with no extras is treated as a plain user
                    // cancel, -501.
                    if (bundle == null) {
                        callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                        return;
                    }
                    
                    final Bundle finalBundle = bundle;
                    // Otherwise the server is asked for the billing user's restorable failed
                    // payment keys. Only when the web view's "payment_key" is among them does the
                    // purchase count as a success. Example: key "k2" with list [k1, k2] succeeds
                    // with k2; list [k1], or a failed request, gives -501.
                    JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), result -> {
                        if (result.isSuccess() == false) {
                            callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                            return;
                        }
            
                        final String fail_payment_key = finalBundle.getString("payment_key");
                        final JSONObject content = result.getContent();
                        // Despite the variable name, this is the server's "payment_key" field,
                        // split into a list by BillingUtils.GetPaymentKeys.
                        final String inappProductIds = content.optString("payment_key");
                        final List<String> fail_payment_keys = BillingUtils.GetPaymentKeys(inappProductIds);
                        if (fail_payment_keys.contains(fail_payment_key) == false) {
                            callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                            return;
                        }
            
                        requestItem.setPaymentKey(fail_payment_key);
        
                        final GooglePurchase iabPurchase = new GooglePurchase(requestItem);
                        callback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while building or launching the web view intent is reported as -500
            // with the exception's message.
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
        }
    }

    /**
     * Redeems a completed Play purchase that carries no payment key, found in
     * mExternalPaymentProductIDs. The request is rebuilt with price 0 and a subscription flag from
     * the stored item type "subs". After a payment token is obtained, the receipt is built from
     * the stored original JSON and saved. On success the purchase is consumed and the stored entry
     * dropped.
     */
    @Override
    public void buyItemWithExternalPayment(final Activity activity, final String userKey, final PurchaseRequest purchaseRequest, final IJoypleResultCallback<APurchase> result)
    {
        // The map is filled only by queryPurchasesAsync, so requestPurchase must run first;
        // otherwise every product fails with -3524.
        final ExternalPurchase externalPurchase = findExternalPayment(purchaseRequest.getProductId());
        if (externalPurchase == null) {
            result.onResult(JoypleResult.GetFailResult(-3524, "No external billing list for productId : " + purchaseRequest.getProductId()));
            return;
        }

        final PurchaseRequest externalRequest = PurchaseRequest.builder(purchaseRequest)
            .isSubscription(Objects.equals(externalPurchase.getItemType(), "subs"))
            .productPrice(0)
            .build();
            
        final ARequestItem requestItem = new GoogleRequestItem(userKey, mMarketCountryCode, externalRequest);
        requestPaymentToken(activity, requestItem, externalPaymassmentResult -> {
            if (externalPaymassmentResult.isSuccess() == false) {
                result.onResult(JoypleResult.GetFailResult(externalPaymassmentResult));
                return;
            }

            try {
                // A GooglePurchase that cannot be built from the stored JSON is reported as -611
                // and stays in the map.
                final APurchase iabPurchase = new GooglePurchase(requestItem, requestItem.getItemType(), mMarketCountryCode, externalPurchase.getOriginalJson());
                requestSaveReceipt(activity, iabPurchase, saveResult -> {
                    if (saveResult.isSuccess() == false) {
                        // A save error that BillingUtils.IsConsume accepts means the pay server
                        // has the receipt already: the purchase is consumed and the stored
                        // external purchase dropped, just as on success. A later call for that
                        // product then fails with -3524. Other failures keep it for another
                        // attempt.
                        if (BillingUtils.IsConsume(saveResult.getErrorCode())) {
                            consume(iabPurchase);
                            mExternalPaymentProductIDs.remove(requestItem.getProductId());
                        }
        
                        result.onResult(JoypleResult.GetFailResult(saveResult));
                        return;
                    }

                    JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                    // The map entry is dropped only after consume is called, so the same stored
                    // purchase cannot be redeemed again through this method.
                    consume(iabPurchase);
                    mExternalPaymentProductIDs.remove(requestItem.getProductId());
                    result.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                });
            } catch (Exception e) {
                result.onResult(JoypleResult.GetFailResult(-611, "Failed to parse external purchase data."));
            }
        });
    }

    /**
     * The chosen mode is read with IN_APP_ONLY as the fallback, so a missing mode sends the
     * purchase to the Play flow. Each mode calls exactly one purchase path with the same callback.
     */
    @Override
    protected void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject verifyJsonData, final IJoypleResultCallback<APurchase> callback)
    {
        requestPaymentMethodModeType(requestItem, result ->
        {
            switch ((PaymentMethodModeType) EnumOrDefault.orDefault(result.getContent(), PaymentMethodModeType.IN_APP_ONLY))
            {
                case IN_APP_ONLY:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : IN_APP_ONLY");
                    buyItemByGoogle(activity, requestItem, callback);
                    break;
                case IN_APP_AND_EXTERNAL:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : IN_APP_AND_EXTERNAL");
                    buyItemBySelectUI(activity, requestItem, callback);
                    break;
                case EXTERNAL_ONLY:
                    JoypleLogger.d(TAG + "Payment Method Mode Type : EXTERNAL_ONLY");
                    buyItemByExternalPayment(activity, requestItem, callback);
                    break;
            }
        });
    }

    /**
     * A custom UI provider registered on PaymentManager takes priority over the built-in
     * PaymentSelectActivity. Both report CANCEL as -501, MARKET as the Play flow and EXTERNAL as
     * the external payment path.
     */
    private void buyItemBySelectUI(final Activity activity, final ARequestItem requestItem, final IJoypleResultCallback<APurchase> callback)
    {
        final var uiHandler = PaymentManager.getInstance().getCustomPaymentUIProvider();
        if (uiHandler != null) {
            uiHandler.onRequestPaymentSelection(new PaymentUIController(requestItem, event ->
            {
                switch (event)
                {
                    case CANCEL:
                        callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                        break;
                    case MARKET:
                        buyItemByGoogle(activity, requestItem, callback);
                        break;
                    case EXTERNAL:
                        buyItemByExternalPayment(activity, requestItem, callback);
                        break;
                }
            }));
            
            return;
        }
        
        // The built-in picker gets the product name, display price and external benefit badge and
        // description as extras.
        final PurchaseRequest playerRequest = requestItem.getPurchaseRequest();
        final Intent intent = new Intent(activity, PaymentSelectActivity.class);
        intent.putExtra("product_name", playerRequest.getProductName());
        intent.putExtra("product_price", requestItem.getProductDisplayPrice());
        intent.putExtra("external_benefit_badge", playerRequest.getExternalBenefitBadge());
        intent.putExtra("external_benefit_description", playerRequest.getExternalBenefitDescription());
        
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityListenerOnActivityResult()
        {
            @Override
            public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
            {
                // 15022: 결제 선택 화면에서 오류로 종료된 경우
                if (resultCode != 15022) {
                    // Any result code other than 15022 is read as a UI event from
                    // "payment_ui_event".
                    // The system back closes the picker without a result, which counts as a cancel.
                    final String event = data == null ? null : data.getStringExtra("payment_ui_event");
                    PaymentUIEvent uiEvent = PaymentUIEvent.Companion.fromString(event);
                    switch (uiEvent)
                    {
                        case CANCEL:
                            callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                            break;
                        case MARKET:
                            buyItemByGoogle(activity, requestItem, callback);
                            break;
                        case EXTERNAL:
                            buyItemByExternalPayment(activity, requestItem, callback);
                            break;
                    }
                    
                    return;
                }
                
                // On the error result the activity's "error_code" is used, -500 when absent, and a
                // missing "error_msg" is sent as an empty string.
                final int errorCode = data.getIntExtra("error_code", -500);
                String errorMsg = data.getStringExtra("error_msg");
                if (errorMsg == null) {
                    errorMsg = "";
                }
                
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
            }
        });
    }

    /**
     * In-app products ("inapp") are consumed so they can be bought again; every other type is
     * acknowledged. Either outcome is only logged and never reported to the caller.
     */
    @Override
    public void consume(final APurchase purchase)
    {
        String productId = purchase.getProductId();
        if (purchase.getItemType().equals("inapp"))
        {
            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getToken())
                .build();

            mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) ->
            {
                int response = billingResult.getResponseCode();
                if (response != RESULT_SUCCESS) {
                    JoypleLogger.v(TAG + "Google Error ( " + response + " )");
                }
    
                JoypleLogger.v(TAG + "Successful consume of productId : " + productId);
            });
        }
        else
        {
            final AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getToken())
                .build();
            
            mBillingClient.acknowledgePurchase(ack, result ->
            {
                int response = result.getResponseCode();
                if (response != RESULT_SUCCESS) {
                    JoypleLogger.v(TAG + "Google Error ( " + response + " )");
                }
    
                JoypleLogger.v(TAG + "Successful acknowledge of productId : " + productId);
            });
        }
    }

    /**
     * Ends the connection only when the client is ready. The reference is kept, so a later
     * startIabService checks it again.
     */
    @Override
    public void stopIabService()
    {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            JoypleLogger.d(TAG + "Destroying GoogleIabService stopIabService");
            mBillingClient.endConnection();
        }
    }

    /**
     * Resets the config and country first, so values from an earlier start do not carry into the
     * new client. Then it ends a ready old client and builds and connects a new one.
     * mBillingClient is replaced only after setup reports success; on failure it keeps its
     * previous value.
     */
    @Override
    public void startIabService(final Activity activity, final BillingConfig billingConfig, final IJoypleResultCallback<Void> callback)
    {
        JoypleLogger.d(TAG + "Start Google IAP Module (Log)");
        
        mMarketPaymentConfig = MarketPaymentConfig.DEFAULT;
        mMarketCountryCode = "";

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }

        createGoogleBillingClient(activity, billingConfig, clientResult ->
        {
            if (clientResult.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(clientResult));
                return;
            }

            final BillingClient newClient = clientResult.getContent();
            newClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(@NonNull final BillingResult billingResult)
                {
                    JoypleLogger.d(TAG + "Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() != RESULT_SUCCESS) {
                        callback.onResult(JoypleResult.GetFailResult(billingResult.getResponseCode(), "Google Error ( " + billingResult.getResponseCode() + " )"));
                        return;
                    }

                    mBillingClient = newClient;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // No reconnect is attempted here; the builder enabled automatic service
                    // reconnection.
                    JoypleLogger.d(TAG + "Google Billing Disconnected. Auto-reconnection is active.");
                }
            });
        });
    }

    /**
     * Handles the result of the Play flow. A non-OK code is reported to the waiting callback, with
     * response 1 as -501 "User canceled." Otherwise only the first purchase is examined. If its
     * profile ID is a known pending purchase, it is the later completion of that purchase. If its
     * product matches mRequestItem, it answers the current request. A purchase matching neither
     * leaves the in-flight pair untouched.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        JoypleLogger.d(TAG + "Google Billing New Flow");
        
        final int response = billingResult.getResponseCode();
        if (response != RESULT_SUCCESS) {
            String message = "Google Error ( " + response + " )";
            int errorCode = response;
            if (response == 1) {
                JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                errorCode = -501;
                message = "User canceled.";
            } else {
                JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + response);
            }

            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(errorCode, message));
                
            }
    
            mRequestItem = null;
            mPurchaseCallback = null;
            return;
        }
        
        // An OK result with no purchases returns without clearing mRequestItem or
        // mPurchaseCallback.
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        
        try {
            final Purchase purchase = purchases.get(0);
            JoypleLogger.w(TAG + "purchase data " + purchase.toString());
            
            // Parsing the original JSON may throw JSONException, handled below as -3502.
            final JSONObject object = new JSONObject(purchase.getOriginalJson());
            final String productId = object.optString("productId");
            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // Checked before the request match, so a pending purchase finishing later only raises
            // the BILLING_GOOGLE_PENDING_SUCCESS status and never answers the current request's
            // callback.
            if (accountIdentifiers != null && mPendingPurchases.contains(accountIdentifiers.getObfuscatedProfileId()) == true) {
                // 1: 결제 완료
                if (purchase.getPurchaseState() == 1) {
                    mPendingPurchases.remove(purchase.getPurchaseToken());
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                }
            } else if (mRequestItem != null && mRequestItem.getProductId().equals(productId) == true) {
                // 2: 결제 대기
                if (purchase.getPurchaseState() == 2) {
                    if (accountIdentifiers != null) {
                        mPendingPurchases.add(accountIdentifiers.getObfuscatedProfileId());
                    }
    
                    if (mPurchaseCallback != null) {
                        mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3522, "Pending Purchase!!"));
                        
                    }
    
                    mRequestItem = null;
                    mPurchaseCallback = null;
                    return;
                }
                
                // Built without a request item. If the parsed purchase lacks a payment key or user
                // key, the in-flight request item is attached to it.
                final APurchase iabPurchase = new GooglePurchase(null, mRequestItem.getItemType(), mMarketCountryCode, purchase.getOriginalJson());
                if (TextUtils.isEmpty(iabPurchase.getPaymentKey()) == true || TextUtils.isEmpty(iabPurchase.getUserKey()) == true) {
                    iabPurchase.setRequestItem(mRequestItem);
                }
                
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetSuccessResult(iabPurchase));
                }
    
                mRequestItem = null;
                mPurchaseCallback = null;
            }
        } catch (JSONException e) {
            // A parse failure answers the in-flight request with -3502 and clears it, so the next
            // purchase starts clean.
            JoypleLogger.e(TAG + "Failed to parse purchase data.\n" + e);
    
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                
            }
    
            mRequestItem = null;
            mPurchaseCallback = null;
        }
    }

    /**
     * Waits on the calling thread for the in-app query, then the subscription query, then one
     * server request per purchase that needs payment key info. The inventory is returned only
     * after all of them. A failed payment-info request leaves that purchase unchanged; an
     * interrupted wait simply moves on.
     */
    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback)
    {
        final IabInventory iabInventory = new IabInventory();
        queryPurchasesAsync("inapp", iabInventory);
        queryPurchasesAsync("subs", iabInventory);

        final var paymentItems = iabInventory.getPurchases();
        for (final APurchase payment : paymentItems)
        {
            if (payment.isNeedPaymentKeyInfo() == false) {
                continue;
            }
            
            CountDownLatch latch = new CountDownLatch(1);
            JoypleIabAPI.requestPaymentInfo(payment.getPaymentKey(), result ->
            {
                if (result.isSuccess() == true) {
                    payment.setUserPurchaseData(result.getContent());
                }
                
                latch.countDown();
            });
            
            try {
                latch.await();
            } catch (InterruptedException ignored) {
                
            }
        }
        
        callback.onResult(JoypleResult.GetSuccessResult(iabInventory));
    }

    /**
     * Blocks until the query callback runs. Pending purchases (state 2) have their profile ID
     * recorded and are then skipped; only completed purchases (state 1) are kept. Example: a
     * completed "gem_100" without a payment key goes to mExternalPaymentProductIDs under "gem_100"
     * and to the inventory's external list; with a key it becomes a regular purchase. An error
     * code adds nothing.
     */
    private void queryPurchasesAsync(final String packageType, final IabInventory iabInventory)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        final long startTime = System.currentTimeMillis();
        
        final var params = QueryPurchasesParams.newBuilder()
            .setProductType(packageType)
            .build();
        
        mBillingClient.queryPurchasesAsync(params, (billingResult, purchaseList) ->
        {
            JoypleLogger.i(TAG + "Querying purchases elapsed time ( " + packageType + " ) : " + (System.currentTimeMillis() - startTime) + "ms");

            final int responseCode = billingResult.getResponseCode();
            if (responseCode != RESULT_SUCCESS) {
                JoypleLogger.w(TAG + "queryPurchases() got an error response code : " + responseCode);
                latch.countDown();
                return;
            }
            
            for (final Purchase purchase : purchaseList)
            {
                try {
                    JoypleLogger.i(TAG + "inapp purchases Item Info : " + purchase.toString());
                    
                    // 2: 결제 대기
                    if (purchase.getPurchaseState() == 2) {
                        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers != null) {
                            mPendingPurchases.add(accountIdentifiers.getObfuscatedProfileId());
                        }
                    }
                    
                    // 1: 결제 완료
                    if(purchase.getPurchaseState() != 1) {
                        continue;
                    }
                    
                    final APurchase iabPurchase = new GooglePurchase(null, packageType, mMarketCountryCode, purchase.getOriginalJson());
                    if (iabPurchase.getPaymentKey().isEmpty() == true) {
                        final ExternalPurchase externalPurchase = new ExternalPurchase(iabPurchase);
                        mExternalPaymentProductIDs.put(iabPurchase.getProductId(), externalPurchase);
                        iabInventory.addExternalPurchase(externalPurchase);
                    } else {
                        iabInventory.addPurchase(iabPurchase);
                    }
                } catch (Exception ignored) {
                    
                }
            }
            
            latch.countDown();
        });
        
        try {
            latch.await();
        } catch (InterruptedException ignored) {
    
        }
    }

    /**
     * Scans a copy of the stored values for a matching product ID and returns the first match, or
     * null when none matches.
     */
    private ExternalPurchase findExternalPayment(final String productId)
    {
        for (var externalPurchase : new ArrayList<>(mExternalPaymentProductIDs.values())) {
            if (productId.equals(externalPurchase.getProductId()) == true) {
                return externalPurchase;
            }
        }

        return null;
    }

    /**
     * Returns cached details first, then queries the missing IDs in one request of a single type
     * taken from isSubs. Example: IDs [a, b, c] with only a cached gives a, then b and c in the
     * order Play returns them. IDs Play does not return are left out. A failed query discards the
     * cached items already gathered and reports the response code.
     */
    @Override
    public void requestItemDetails(final boolean isSubs, final List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> result)
    {
        List<AItemInfo> itemInfoList = new ArrayList<>();
        List<String> needQueryIds = new ArrayList<>();
        
        for (String productId : productIds) {
            if (mAvailableItems.containsKey(productId) == false) {
                needQueryIds.add(productId);
                continue;
            }
            
            try {
                ProductDetails productDetails = mAvailableItems.get(productId);
                GoogleItemInfo itemInfo = new GoogleItemInfo(productDetails, isSubs);
                itemInfoList.add(itemInfo);
            } catch (Exception ignore) {
                // 상품 정보 변환에 실패하면 해당 상품은 건너뜀
            }
        }
        
        if (needQueryIds.isEmpty() == true) {
            result.onResult(JoypleResult.GetSuccessResult(itemInfoList));
            return;
        }
        
        final String packageType = isSubs ? "subs" : "inapp";
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : needQueryIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(packageType).build());
        }
        
        final var queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build();

        // Each returned product is cached even when its GoogleItemInfo cannot be built, so a later
        // call retries only the conversion, not the query.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) ->
        {
            final int responseCode = billingResult.getResponseCode();
            if (responseCode != RESULT_SUCCESS) {
                result.onResult(JoypleResult.GetFailResult(responseCode, "Google Error ( " + responseCode + " )"));
                return;
            }
            
            for (ProductDetails productDetails : productDetailsResult.getProductDetailsList()) {
                mAvailableItems.put(productDetails.getProductId(), productDetails);
                try {
                    final GoogleItemInfo itemInfo = new GoogleItemInfo(productDetails, isSubs);
                    itemInfoList.add(itemInfo);
                } catch (Exception ignore) {
                    // 상품 정보 변환에 실패하면 해당 상품은 건너뜀
                }
            }
    
            result.onResult(JoypleResult.GetSuccessResult(itemInfoList));
        });
    }
}
