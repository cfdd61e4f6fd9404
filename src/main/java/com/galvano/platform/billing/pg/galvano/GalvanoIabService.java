/*
 * Implements the billing interface for a web-based payment gateway: most lifecycle and inventory
 * calls answer at once through their callback, and only item lookup and purchase do real work.
 * Item details come from the billing server over HTTP GET, through one endpoint for a single
 * product and another for a comma-joined list, and each result is wrapped as a GalvanoItemInfo. A
 * purchase first requests crypto info, then opens MarketWebViewActivity through
 * JoypleProxyActivity with the payment URL and an encrypted user key, and maps the returned result
 * code and extras to a GalvanoPurchase or a failure. The class keeps no instance state, and all
 * settings are read from the JoypleGameInfoManager and JoypleServer singletons at call time.
 */
package com.galvano.platform.billing.pg.galvano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.pg.galvano.model.GalvanoItemInfo;
import com.galvano.platform.billing.pg.galvano.model.GalvanoPurchase;
import com.galvano.platform.billing.pg.galvano.model.GalvanoRequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.model.MarketWebViewActivity;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalvanoIabService implements IIabService {

    private static final String TAG = JoypleUtil.GetClassTagName(GalvanoIabService.class);

    public static final int DEFAULT_CODE = 0;

    /**
     * Path appended to the billing server URL; the result is the page the payment web view loads,
     * not an endpoint called directly from this class.
     */
    private static final String BUY_URL = "/pg/payment";

    /**
     * List lookup endpoint, used whenever two or more product ids are requested; the ids travel in
     * one comma-separated parameter.
     */
    private static final String INFO_LIST_URL = "/v1/pay/query/itemInfoList";
    private static final String INFO_URL = "/v1/pay/query/itemInfo";

    public GalvanoIabService() {
        JoypleLogger.d(TAG + "Start Joyctiy IAP Module");
    }


    /**
     * No connection or setup is needed, so the callback reports success before returning and
     * callers can go straight to requests.
     */
    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void stopIabService() {
    }

    /*
        Method for market callback
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results arrive through the JoypleProxyActivity listener registered in buyItem,
        // so this hook never claims a result.
        return false;
    }

    @Override
    public boolean isIabServiceInitialized() {
        return true;
    }

    @Override
    public void requestItemDetails(boolean isProductTypeInApp, final List<String> productIdList, IJoypleResultCallback<List<AItemInfo>> callback) {

        // An empty id list is answered with an empty success list and sends no request.
        if(productIdList.isEmpty()) {
            callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<>()));
        } else if(productIdList.size() == 1) {
            // With exactly one id, the single-item endpoint is used and its one result is returned
            // as a one-element list.
            requestItemDetail(productIdList.get(0), callback);
        } else {
            requestItemDetailWithList(productIdList, result -> {
                if(result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }

                // Keeps only server entries whose product id is among the requested ids, in the
                // server's order. For example, requesting "a" and "b" and getting back "b", "c"
                // and "a" yields "b" then "a"; an entry the server sends twice is kept twice.
                List<AItemInfo> resultList = new ArrayList<>();
                for(AItemInfo info : result.getContent()) {
                    for(String productId : productIdList) {
                        if(productId.equals(info.getProductId())) {
                            resultList.add(info);
                            break;
                        }
                    }
                }
                callback.onResult(JoypleResult.GetSuccessResult(resultList));
            });
        }

    }

    /**
     * Looks up one product and always hands the callback a list, so callers of requestItemDetails
     * see the same shape for one id or many.
     */
    private void requestItemDetail(String productId, IJoypleResultCallback<List<AItemInfo>> callback) {

        String callUrl = JoypleServer.getInstance().getBillServerUrl() + INFO_URL;

        JoypleHttpCall.call(
                new JoypleHttpRequest.Builder(callUrl)
                .method(HttpMethod.GET)
                .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                .addParameter("product_id", productId)
                .build(),
                new ServerResponseHandler(
                        TAG + "requestItemDetail",
                        response -> {

                            if (response.isSuccess()) {
                                List<AItemInfo> rtnList = new ArrayList<>();
                                // The single-item response carries its item under "item_info" as
                                // an object, while the list endpoint uses the same key for an
                                // array.
                                rtnList.add(new GalvanoItemInfo(response.getContent().optJSONObject("item_info")));
                                callback.onResult(JoypleResult.GetSuccessResult(rtnList));
                            } else {
                                callback.onResult(JoypleResult.GetFailResult(response));
                            }
                        }));
    }

    private void requestItemDetailWithList(final List<String> productIdList, IJoypleResultCallback<List<AItemInfo>> callback) {

        String callUrl = JoypleServer.getInstance().getBillServerUrl() + INFO_LIST_URL;

        JoypleHttpCall.call(
                new JoypleHttpRequest.Builder(callUrl)
                        .method(HttpMethod.GET)
                        .addParameter("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                        .addParameter("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                        .addParameter("country_code", JoypleGameInfoManager.GetInstance().getBillingCountryCode())
                        .addParameter("product_ids", String.join(",", productIdList))
                        .build(),
                new ServerResponseHandler(
                        TAG + "requestItemDetailWithList",
                        response -> {

                            if (response.isSuccess()) {
                                List<AItemInfo> rtnList = new ArrayList<>();
                                // A missing or non-array "item_info" leaves the list empty, so a
                                // successful response can still produce an empty success result.
                                JSONArray itemInfoArray = response.getContent().optJSONArray("item_info");
                                if(itemInfoArray != null) {
                                    for(int i = 0 ; i < itemInfoArray.length() ; i++) {
                                        rtnList.add(new GalvanoItemInfo(itemInfoArray.optJSONObject(i)));
                                    }
                                }

                                callback.onResult(JoypleResult.GetSuccessResult(rtnList));
                            } else {
                                callback.onResult(JoypleResult.GetFailResult(response));
                            }
                        }));
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // No owned or pending purchases are tracked by this gateway, so success is reported with
        // null content rather than an inventory.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(final Activity activity, final ARequestItem item, JSONObject devPayload, IJoypleResultCallback<APurchase> callback) {
        // The crypto info must be fetched before the payment parameters are built, because the
        // user key is encrypted with it; if the fetch fails, its failure is passed on and no web
        // view opens.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(result -> {
            if (result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            try {
                final Bundle bundle = new Bundle();
                bundle.putString("joyple_webview_url", JoypleServer.getInstance().getBillServerUrl() + BUY_URL);
                Bundle joypleParamBundle = new Bundle();
                joypleParamBundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
                joypleParamBundle.putString("market_code", "" + JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));
                joypleParamBundle.putString("product_id", item.getProductId());
                joypleParamBundle.putString("product_name", item.getName());
                joypleParamBundle.putString("extra_data", item.toExtraJSONString());
                joypleParamBundle.putString("lan", DeviceUtilsManager.getDeviceLanguage(activity));
                // A live server sends "0" and any other server sends "1", marking the payment as
                // sandbox.
                joypleParamBundle.putString("is_sandbox", JoypleGameInfoManager.GetInstance().isLiveServer() ? "0" : "1");
                joypleParamBundle.putString("country", JoypleGameInfoManager.GetInstance().getBillingCountryCode());
                // The content of the crypto result is cast to CryptoInfo here; an exception from
                // the cast or the encryption lands in the catch below.
                joypleParamBundle.putString("userkey", CryptoUtil.AesEncryptWithCryptoInfo(item.getUserKey(), (CryptoInfo) result.getContent()));

                JoypleGameCharacter gameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
                // When no current character exists, or a field is null, an empty string is sent
                // instead so the bundle always holds both character keys.
                String gameCharacterId = gameCharacter != null && gameCharacter.getCharacterId() != null ? gameCharacter.getCharacterId() : "";
                String gameCharacterName = gameCharacter != null && gameCharacter.getName() != null ? gameCharacter.getName() : "";
                joypleParamBundle.putString("character_id", gameCharacterId);
                joypleParamBundle.putString("character_name", gameCharacterName);


                // The web view activity reads the payment parameters as a nested bundle under this
                // key, apart from the URL key in the outer bundle.
                bundle.putBundle("parmas", joypleParamBundle);

                Intent intent = new Intent(activity, MarketWebViewActivity.class);
                intent.putExtras(bundle);

                // The proxy activity starts the web view and routes its result to the listener
                // below, so the purchase callback is fired from onActivityResult rather than from
                // this method.
                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        Bundle bundleData = null;
                        if (data != null && data.getExtras() != null) {
                            bundleData = data.getExtras();
                        }

                        // The payment web view reports a completed flow with result code 1
                        if (resultCode != 1) {
                            // No extras means the web view closed without any payment data, which
                            // is reported as a user cancel with code 1.
                            if (bundleData == null) {
                                callback.onResult(JoypleResult.GetFailResult(1, "User canceled."));
                            } else {
                                final Bundle failBundle = bundleData;
                                // Check whether the payment actually went through before treating it as canceled
                                JoypleIabAPI.requestPaymentFailRestore(JoypleGameInfoManager.GetInstance().getBillingUser(), restoreResult -> {
                                    if (restoreResult.isSuccess() == false) {
                                        callback.onResult(JoypleResult.GetFailResult(1, "User canceled."));
                                        return;
                                    }
                                    String paymentKey = failBundle.getString("payment_key");
                                    // The key the web view returned must appear among the keys
                                    // parsed from the restore response; only then is the purchase
                                    // treated as completed and built from the request item.
                                    if (BillingUtils.GetPaymentKeys(restoreResult.getContent().optString("payment_key")).contains(paymentKey) == false) {
                                        callback.onResult(JoypleResult.GetFailResult(1, "User canceled."));
                                    } else {
                                        item.setPaymentKey(paymentKey);
                                        callback.onResult(JoypleResult.GetSuccessResult(new GalvanoPurchase(item)));
                                    }
                                });
                            }
                        } else {
                            if (bundleData != null) {
                                // Bundle.getBoolean returns false for a missing key, so extras
                                // without a "success" flag are reported as a failure.
                                boolean success = bundleData.getBoolean("success");
                                if (success == false) {
                                    // Bundle.getInt returns 0 when "error_code" is absent, so the
                                    // failure then carries code 0 with whatever "error_type"
                                    // holds.
                                    int errorCode = bundleData.getInt("error_code");
                                    String message = bundleData.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, message));
                                } else {
                                    String paymentKey = bundleData.getString("payment_key");

                                    // The request item itself is given the payment key and wrapped
                                    // as the purchase, so the caller's ARequestItem is changed by
                                    // a successful buy.
                                    item.setPaymentKey(paymentKey);

                                    GalvanoPurchase purchase = new GalvanoPurchase(item);
                                    callback.onResult(JoypleResult.GetSuccessResult(purchase));
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception thrown while the intent is being built or launched, including
                // during user key encryption, is reported as code -610. Results delivered later to
                // the listener are outside this try.
                callback.onResult(JoypleResult.GetFailResult(-610, "Crypto Info error."));
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String productType, String orderId, IJoypleResultCallback<APurchase> callback) {

        // External payment is not offered by this gateway, so every call fails at once with code
        // -699.
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void consume(final APurchase iabPurchase, IJoypleResultCallback<Void> callback) {

        // Consumption needs no server call here; success is reported at once, whatever purchase is
        // passed.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void requestMarketCountryCode(IJoypleResultCallback<String> callback) {

        // No market country lookup exists for this gateway, so an empty string is returned as a
        // successful result.
        final String defaultCountry = "";
        callback.onResult(JoypleResult.GetSuccessResult(defaultCountry));
    }

    @Override
    public ARequestItem createRequestItem(String productId, String productType, String occurId, int reocurRestriction, String consumeType, String iconUrl) {
        // Only the product id, occur id, consume type and icon URL reach the request item;
        // productType and reocurRestriction are not used.
        return new GalvanoRequestItem(productId, occurId, consumeType, iconUrl);
    }
}
