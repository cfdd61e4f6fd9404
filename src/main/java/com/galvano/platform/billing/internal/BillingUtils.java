/*
 * Static helpers for in-app billing. CreateIabService reads the market from JoypleGameInfoManager
 * and builds the matching BaseIabService by reflection from a class-name string, so no market
 * class is referenced at compile time; for OneStore it first reads the API version from the app's
 * manifest meta-data. CheckDefaultBilling gates billing calls on a built service and a billing
 * user. A list of payment-key and order-id pairs is kept as one JSON array string in the common
 * shared preferences, written by SaveLocalPayInfo and searched by GetLocalPayInfo. Error-code
 * classifiers, a currency-symbol extractor and a payment-key list parser complete the set.
 */
package com.galvano.platform.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galvano.platform.billing.service.BaseIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BillingUtils {

    private static final String TAG = JoypleUtil.GetClassTagName(BillingUtils.class);
    private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";
    private static final String BILLING_GOOGLE_PATH = "com.galvano.platform.billing.pg.google.GoogleIabService";
    private static final String BILLING_GALVANO_PATH = "com.galvano.platform.billing.pg.galvano.GalvanoIabService";
    private static final String BILLING_AMAZON_PATH = "com.galvano.platform.billing.pg.amazon.AmazonIabService";
    private static final String BILLING_ALIPAY_PATH = "com.galvano.platform.billing.pg.alipay.AlipayIabService";
    private static final String BILLING_MYCARD_PATH = "com.galvano.platform.billing.pg.mycard.MyCardIabService";
    private static final String BILLING_GALAXY_PATH = "com.galvano.platform.billing.pg.galaxy.GalaxyIabService";
    private static final String BILLING_ONESTORE_V4_PATH = "com.galvano.platform.billing.pg.oneStore.v4.OneStoreIabService";
    private static final String BILLING_ONESTORE_V7_PATH = "com.galvano.platform.billing.pg.oneStore.v7.OneStoreIabService";

    /**
     * Cache of the last version read by getOneStoreClientApiVersion; starts at -1 and keeps its
     * previous value when the manifest has no meta-data or the package lookup fails.
     */
    public static int oneStoreApiVersion = -1;
    
    /**
     * Each market needs a different constructor signature: Activity for Amazon and OneStore V7,
     * none for Google and GALVANO, Activity plus payload for OneStore V4 and Alipay, payload alone
     * for MyCard, and Context for Galaxy. Changing a service class's constructor makes
     * getConstructor throw, and the call then returns fail code 3.
     */
    public static JoypleResult<BaseIabService> CreateIabService(Activity activity, JSONObject payload) {
        JoypleResult<BaseIabService> nResult;

        // The market name is appended before Class.forName runs, so the fail result built in the
        // catch block names the market whose module could not be loaded.
        String strInfo = "Not Found IAP Module (";
        try {
            switch (JoypleGameInfoManager.GetInstance().getMarket())
            {
                case AMAZON:
                    strInfo += "AMAZON)";
                    Class<?> amazonService = Class.forName(BILLING_AMAZON_PATH);
                    BaseIabService amazonInstance = (BaseIabService)amazonService.getConstructor(Activity.class).newInstance(activity);
                    nResult = JoypleResult.GetSuccessResult(amazonInstance);
                    break;
                case GOOGLE:
                    if (!existsGoogleBillingLib()) {
                        nResult = JoypleResult.GetFailResult(-3602, "Not Found Google Billing SDK");
                        break;
                    }
                    strInfo += "GOOGLE)";
                    Class<?> googleService = Class.forName(BILLING_GOOGLE_PATH);
                    BaseIabService googleInstance = (BaseIabService)googleService.getConstructor().newInstance();
                    nResult = JoypleResult.GetSuccessResult(googleInstance);
                    break;
                case ONESTORE:
                    // Only versions 4 and 7 produce a service; 5 and 6 return a deprecation
                    // failure, and any other value, including the cached -1 or a missing meta-data
                    // entry, returns fail code 3.
                    switch (getOneStoreClientApiVersion(activity)) {
                        case 4: {
                            strInfo += "ONESTORE V4)";
                            Class<?> oneStoreServiceV4 = Class.forName(BILLING_ONESTORE_V4_PATH);
                            BaseIabService oneStoreIabService = (BaseIabService)oneStoreServiceV4.getConstructor(Activity.class, JSONObject.class)
                                    .newInstance(activity, payload);
                            nResult = JoypleResult.GetSuccessResult(oneStoreIabService);
                            break;
                        }
                        case 7: {
                            strInfo += "ONESTORE V7)";
                            Class<?> oneStoreServiceV7 = Class.forName(BILLING_ONESTORE_V7_PATH);
                            BaseIabService oneStoreIabService = (BaseIabService)oneStoreServiceV7.getConstructor(Activity.class)
                                    .newInstance(activity);
                            nResult = JoypleResult.GetSuccessResult(oneStoreIabService);
                            break;
                        }
                        case 5: {
                            nResult = JoypleResult.GetFailResult(3, "OneStore V5 is Deprecated.");
                            break;
                        }
                        case 6:
                            nResult = JoypleResult.GetFailResult(3, "OneStore V6 is Deprecated.");
                            break;
                        default:
                            nResult = JoypleResult.GetFailResult(3, strInfo);
                    }
                    break;
                case MYCARD:
                    strInfo += "MYCARD)";
                    Class<?> mycardService = Class.forName(BILLING_MYCARD_PATH);
                    BaseIabService mycardInstance = (BaseIabService)mycardService.getConstructor(JSONObject.class).newInstance(payload);
                    nResult = JoypleResult.GetSuccessResult(mycardInstance);
                    break;
                case ALIPAY:
                    strInfo += "ALIPAY)";
                    Class<?> alipayService = Class.forName(BILLING_ALIPAY_PATH);
                    BaseIabService alipayInstance = (BaseIabService)alipayService.getConstructor(Activity.class, JSONObject.class)
                            .newInstance(activity, payload);
                    nResult = JoypleResult.GetSuccessResult(alipayInstance);
                    break;
                case PG_JOYPLE:
                    strInfo += "GALVANO)";
                    Class<?> galvanoService = Class.forName(BILLING_GALVANO_PATH);
                    BaseIabService galvanoInstance = (BaseIabService)galvanoService.getConstructor().newInstance();
                    nResult = JoypleResult.GetSuccessResult(galvanoInstance);
                    break;
                case GALAXY:
                    strInfo += "GALAXY)";
                    Class<?> galaxyService = Class.forName(BILLING_GALAXY_PATH);
                    // The constructor is looked up by Context.class, and the Activity is passed in
                    // as that Context.
                    BaseIabService galaxyInstance = (BaseIabService)galaxyService.getConstructor(Context.class).newInstance(activity);
                    nResult = JoypleResult.GetSuccessResult(galaxyInstance);
                    break;
                default:
                    nResult = JoypleResult.GetFailResult(3, strInfo);
            }
        }
        catch (Exception e) {
            JoypleLogger.e(e, "%s", e.getMessage());
            nResult = JoypleResult.GetFailResult(3, strInfo);
        }
        return nResult;
    }

    /**
     * Checks run in order: a null service gives code 15 before the billing user is looked at; a
     * billing user that ObjectUtils.isEmpty rejects gives -3600; otherwise the result is success
     * with no value.
     */
    public static JoypleResult<Void> CheckDefaultBilling(BaseIabService iabService) {
        if (iabService == null) {
            return JoypleResult.GetFailResult(
                    15,
                    "Market initialization failed. Please call after Market initialization."
            );
        }
        JoypleGameInfoManager gameInfoManager = JoypleGameInfoManager.GetInstance();
        if (ObjectUtils.isEmpty(gameInfoManager.getBillingUser())) {
            return JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
        }
        return JoypleResult.GetSuccessResult();
    }

    /**
     * True for exactly five codes: -6, -104, -110, -115 and -419; any other value gives false.
     */
    public static boolean IsConsume(int nErrCode) {
        return (nErrCode == -6
                || nErrCode == -104
                || nErrCode == -110
                || nErrCode == -115
                || nErrCode == -419
        );
    }

    /**
     * False for -106 and for every code IsConsume accepts, true for all others; for example -104
     * gives false, -106 gives false, and -1 gives true.
     */
    public static boolean IsSaveReceiptRetry(int nErrCode) {
        return (nErrCode != -106)
                && !IsConsume(nErrCode);
    }

    /**
     * A null or empty payment key stores nothing. For a key already present with the same order id
     * the method returns without writing; with a different order id the old entry is removed and
     * the new pair is appended at the end.
     */
    public static void SaveLocalPayInfo(Context context, String paymentKey, String orderId) {
        if (paymentKey == null || paymentKey.isEmpty()) {
            return;
        }

        SharedPreferences sharedPreferences = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String localPayInfo = sharedPreferences.getString(LOCAL_SAVE_PAYINFO_KEY, "");

        JSONArray jsonArray;
        try {
            if (!localPayInfo.isEmpty()) {
                jsonArray = new JSONArray(localPayInfo);
                // Scanning from the end finds the most recently appended entry for the key first,
                // and the break means that only this one entry is removed when a key appears more
                // than once.
                for (int i = jsonArray.length() - 1; i >= 0; --i) {
                    JSONObject childObject = jsonArray.optJSONObject(i);
                    if (childObject == null) continue;

                    String oldPaymentKey = childObject.getString("payment_key");
                    String oldOrderId = childObject.getString("order_id");
                    if (oldPaymentKey.equals(paymentKey)) {
                        if (oldOrderId.equals(orderId)) {
                            return;
                        }

                        jsonArray.remove(i);
                        break;
                    }
                }
            }
            else {
                jsonArray = new JSONArray();
            }

            JSONObject localPayInfoObj = new JSONObject();
            localPayInfoObj.put("payment_key", paymentKey);
            localPayInfoObj.put("order_id", orderId);
            jsonArray.put(localPayInfoObj);
        }
        catch (JSONException e) {
            JoypleLogger.d(TAG + "exception: " + e);
            jsonArray = new JSONArray();
        }

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(LOCAL_SAVE_PAYINFO_KEY, jsonArray.toString());
        // commit writes synchronously before returning, so a later GetLocalPayInfo on this thread
        // sees the new list.
        prefsEditor.commit();
    }

    /**
     * Returns null for a null or empty key, an empty store, no matching entry, or stored JSON that
     * fails to parse; otherwise it returns the pair from the last entry whose payment key matches.
     */
    public static LocalPayInfo GetLocalPayInfo(Context context, String paymentKey) {
        if (paymentKey == null || paymentKey.isEmpty()) {
            return null;
        }

        SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String localPayInfo = prefs.getString(LOCAL_SAVE_PAYINFO_KEY, "");
        if (localPayInfo.isEmpty()) {
            return null;
        }

        JoypleLogger.d(TAG + "localPayInfo : " + localPayInfo);

        try {
            JSONArray jsonArray = new JSONArray(localPayInfo);
            for (int i = jsonArray.length() - 1; i >= 0; --i) {
                JSONObject childObject = jsonArray.optJSONObject(i);
                if (childObject == null) continue;

                String oldPaymentKey = childObject.getString("payment_key");
                if (oldPaymentKey.equals(paymentKey)) {
                    String oldOrderId = childObject.getString("order_id");
                    return new LocalPayInfo(oldPaymentKey, oldOrderId);
                }
            }
        }
        catch (JSONException e) {
            return null;
        }

        return null;
    }

    /**
     * Keeps every character that is not a digit, whitespace, dot or comma, joined in order; for
     * example "$1,234.56" gives "$" and "US$ 5" gives "US$", while a string made only of digits
     * and separators gives "".
     */
    public static String GetCurrencySymbol(String currency)
    {
        final String CURRENCY_PATTERN = "[^0-9\\s.,]";

        StringBuilder builder = new StringBuilder();
        Matcher m = Pattern.compile(CURRENCY_PATTERN).matcher(currency);
        while (m.find()) {
            builder.append(m.group());
        }

        return builder.toString();
    }

    /**
     * Each array element is read with optString, so elements that are not strings are converted to
     * text rather than skipped; input that is not a JSON array yields an empty list.
     */
    public static List<String> GetPaymentKeys(String paymentKeyStr) {
        List<String> paymentKeyList = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(paymentKeyStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                String paymentKey = jsonArray.optString(i);
                paymentKeyList.add(paymentKey);
            }
        }
        catch (JSONException ignored) {
        }

        return paymentKeyList;
    }

    /**
     * Reads the integer manifest meta-data "iap:api_version" into the static cache and returns the
     * cache, so a failed lookup returns whatever value was read before, or -1.
     */
    public static int getOneStoreClientApiVersion(Activity activity) {
        try
        {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.getInt returns 0 when the key is missing or holds a non-integer, and 0
                // falls into the failure branch of CreateIabService.
                oneStoreApiVersion = info.metaData.getInt("iap:api_version");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }
        return oneStoreApiVersion;
    }

    public static boolean existsGoogleBillingLib() {
        return true;
    }
}
