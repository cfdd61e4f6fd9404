/*
 * A single shared facade that routes game billing calls to one store-specific BaseIabService, kept
 * in an atomic reference from a successful init until stopService or a failed start. init fetches
 * market info when the market needs it, then creates the service or reuses a stored one, and
 * starts it. buyItem, queryInventory for uncached ids, requestMarketCountryCode and restoreItems
 * depend on that service. init, buyItem and restoreItems share a one-at-a-time gate
 * (flagStartAsync/flagEndAsync). queryInventory caches store item details by product id. Restore,
 * subscription, lounge-point and payment-limit calls go to server APIs, and the payment-limit UI
 * may show a country-selection screen before the limit screen.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.APurchase;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.LoungePointInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.service.BaseIabService;
import com.galvano.platform.billing.ui.limit.PaymentLimitActivity;
import com.galvano.platform.billing.ui.select.event.IPaymentUIHandler;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.OnceJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.PolicyAndCountryActivity;
import com.galvano.platform.common.policy.model.JoyplePolicy;
import com.galvano.platform.common.policy.ui.PolicyAndCountryViewModel;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Billing 관련 기능을 수행하는 클래스 입니다.
 */
@SuppressWarnings("ALL")
public class JoypleBillingService {

    /**
     * Prefix for log lines; it is joined directly to the message text, with no separator.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingService.class);

    /**
     * Holder idiom: the JVM creates INSTANCE the first time GetInstance touches this class, and
     * class initialisation runs once even under concurrent first calls.
     */
    private static final class JoypleBillingImplHolder {
        static final JoypleBillingService INSTANCE = new JoypleBillingService();
    }

    /**
     * Every caller gets the same instance, so all fields below are shared across the whole
     * process.
     */
    public static JoypleBillingService GetInstance() {
        return JoypleBillingImplHolder.INSTANCE;
    }

    /**
     * Null before init succeeds, after a failed startIabService and after stopService. Entry
     * points read it once into a local, so a call keeps using the service it saw at its start.
     */
    private final AtomicReference<BaseIabService> mBillingServiceRef = new AtomicReference<>();
    /**
     * Item details by product id, filled by queryInventory and cleared by stopService, as a new
     * service has none of their store details.
     */
    private final HashMap<String/*productId*/, AItemInfo> mAvailableItems = new HashMap<>();
    /**
     * Capacity-one queue, created on first use. put blocks the billing thread while another
     * external purchase's product id is still queued, and the poll in the purchase callback frees
     * the slot.
     */
    private LinkedBlockingQueue<String> mExternalPurchaseBlockingQueue;

    /**
     * Guards mAsyncInProgress and mAsyncOperation; both are only read or written while holding it.
     */
    private final Object mAsyncInProgressLock = new Object();
    /**
     * True from a successful flagStartAsync until the next flagEndAsync, no matter which operation
     * calls it.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Name of the operation holding the gate, used only in log lines and in the "in progress"
     * error message.
     */
    private String mAsyncOperation = "";

    /**
     * One-based count of purchases handled in the current restoreItemsAsync run; the completion
     * callback fires when it equals the number of purchases.
     */
    private int mRestoreIndex = 1;


    /**
     * 결제 서비스를 초기화 및 시작합니다.
     *
     * @param activity 호출하는 Activity
     * @param request  {@link BillingConfig} - 결제 인증 설정 데이터.
     * @param callback public void onResult(JoypleResult<Void> result)
     */
    public void init(Activity activity, BillingConfig request, final IJoypleResultCallback<Void> callback) {

        // Both values are stored on the game info manager before anything else, because this class
        // and the server calls below read the billing user from the manager, not from the request.
        JoypleGameInfoManager.GetInstance().setBillingCountryCode(request.getCustomCountryCode());
        JoypleGameInfoManager.GetInstance().setBillingUserInfo(request.getCustomUserKey());

        String userKey = JoypleGameInfoManager.GetInstance().getBillingUser();
        // An empty key fails with -3600 before the gate is taken, so this path has no flagEndAsync
        // to call.
        if (ObjectUtils.isEmpty(userKey)) {
            JoypleResult<Void> userKeyErrorResult = JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            callback.onResult(userKeyErrorResult);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, userKeyErrorResult);
            return;
        }

        // While init, buyItem or restoreItems holds the gate, a second one fails here with code 3
        // and does not run.
        JoypleResult<Void> startAsyncResult = flagStartAsync("init");
        if (!startAsyncResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(startAsyncResult.getErrorCode(), startAsyncResult.getErrorMessage()));
            return;
        }

        // Each exit path below calls flagEndAsync before the callback: a market-info failure, a
        // CreateIabService failure, and the startIabService result. The gate stays held until one
        // of these runs.
        requestPaymentMarketInfo(marketInfoResult -> {
            if (!marketInfoResult.isSuccess()) {
                flagEndAsync();
                callback.onResult(JoypleResult.GetFailResult(marketInfoResult));
                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13030, marketInfoResult);
                return;
            }

            // A service stored by an earlier init is reused; CreateIabService runs only when none is
            // stored.
            BaseIabService iabService = mBillingServiceRef.get();
            if (iabService == null) {
                // The market info content is null for markets that need none (see
                // requestPaymentMarketInfo), and CreateIabService gets it as is.
                JoypleResult<BaseIabService> response = BillingUtils.CreateIabService(activity, marketInfoResult.getContent());
                if (!response.isSuccess()) {
                    flagEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(response));
                    return;
                }
                iabService = response.getContent();
                // Stored before the service is started, so handleActivityResult can already
                // forward results to it during startup.
                mBillingServiceRef.set(iabService);
            }

            // If the start fails, the stored service is cleared, so the next init builds a new one
            // through CreateIabService.
            iabService.startIabService(activity, request, new OnceJoypleResultCallback<>(result -> {
                flagEndAsync();
                if (!result.isSuccess()) {
                    mBillingServiceRef.set(null);
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, marketInfoResult);
                }
                callback.onResult(result);
            }));
        });
    }

    /**
     * 주어진 아이템에 대해 {@link BaseIabService}를 이용하여 결제를 요청합니다.
     *
     * @param activity 호출하는 Activity
     * @param request  구매요청을 위한 정보
     * @param callback 구매 성공시 paymentKey가 포함된 {@link IJoypleResultCallback}
     */
    public void buyItem(Activity activity, PurchaseRequest request, final IJoypleResultCallback<String> callback) {
        // The service check runs before the gate is taken, so without a service this fails without
        // blocking other operations.
        BaseIabService iabService = mBillingServiceRef.get();
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkResult));
            return;
        }

        JoypleResult<Void> startAsyncResult = flagStartAsync("buyItem");
        if (!startAsyncResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(startAsyncResult));
            return;
        }

        // Looks up only this request's product id; a cached entry answers without a store call
        // (see queryInventory).
        queryInventory(request, queryInvResult -> {
            if (!queryInvResult.isSuccess()) {
                flagEndAsync();
                callback.onResult(JoypleResult.GetFailResult(queryInvResult.getErrorCode(), queryInvResult.getErrorMessage()));
                return;
            }

            // The item is built with the current billing user. Store details are attached only
            // when the query returned at least one item, and the first item is used.
            ARequestItem requestItem = iabService.createRequestItem(JoypleGameInfoManager.GetInstance().getBillingUser(), request);
            if (!queryInvResult.getContent().isEmpty()) {
                AItemInfo itemInfo = queryInvResult.getContent().get(0);
                requestItem.setPGItemInfo(itemInfo);
            }

            // getCreateResult decides whether the built item can be bought; on failure the gate is
            // released, and the result is logged as 13070 and passed to the caller.
            ARequestItem.InAppItemResult itemCheckResult = requestItem.getCreateResult();
            if (!itemCheckResult.isSuccess()) {
                flagEndAsync();
                callback.onResult(JoypleResult.GetFailResult(itemCheckResult.getResponse(), itemCheckResult.getMessage()));
                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, itemCheckResult.getResponse(), itemCheckResult.getMessage());
                return;
            }

            iabService.buyItem(activity, requestItem, new OnceJoypleResultCallback<>(buyItemResult -> {
                flagEndAsync();
                if (!buyItemResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(buyItemResult));
                    return;
                }
                callback.onResult(JoypleResult.GetSuccessResult(buyItemResult.getContent()));
            }));
        });
    }

    /**
     * 외부 결제 처리를 위한 API 입니다.
     *
     * @param activity Activity
     * @param request  외부결제를 허용하는 상품의 정보
     * @param callback 구매 성공시 paymentKey가 포함된 {@link IJoypleResultCallback}
     */
    public void buyItemWithExternalPurchase(Activity activity, PurchaseRequest request, IJoypleResultCallback<String> callback) {
        // Runs on the billing thread and does not use the flagStartAsync gate, so it can overlap
        // init, buyItem or restoreItems.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> {
            BaseIabService iabService = mBillingServiceRef.get();
            JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
            if (!checkResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(checkResult));
                return;
            }

            // The queue limits external purchases to one in flight: a second call waits at put
            // until the first purchase's callback polls its product id out.
            if (mExternalPurchaseBlockingQueue == null) {
                mExternalPurchaseBlockingQueue = new LinkedBlockingQueue<>(1);
            }
            try {
                mExternalPurchaseBlockingQueue.put(request.getProductId());
            } catch (InterruptedException e) {
                callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            }

            String billingUser = JoypleGameInfoManager.GetInstance().getBillingUser();
            // The result content is an APurchase; the caller gets only its payment key.
            iabService.buyItemWithExternalPayment(activity, billingUser, request, purchaseResult -> {
                mExternalPurchaseBlockingQueue.poll();
                if (!purchaseResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(purchaseResult));
                    return;
                }

                APurchase purchase = purchaseResult.getContent();
                callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
            });
        });
    }

    /**
     * 주어진 상품 정보 조회
     *
     * @param callback public void onResult(JoypleResult<List<AItemInfo>> result)
     */
    public void queryInventory(PurchaseRequest request, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // Wraps the single product id and passes the request's subscription flag to the list
        // overload.
        List<String> productIds = new ArrayList<>();
        productIds.add(request.getProductId());
        queryInventory(request.isSubscription(), productIds, callback);
    }


    /**
     * 주어진 상품 정보 목록을 조회합니다.
     *
     * @param productIds 조회 할 상품 아이디 목록
     * @param callback   productIds에 해당하는 {@link AItemInfo} List
     */
    public void queryInventory(boolean isSubScription, List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // All work, including cache reads and writes, runs as a task on the billing thread.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> {
            ArrayList<AItemInfo> cachedItems = new ArrayList<AItemInfo>();
            ArrayList<String> skusToQuery = new ArrayList<String>();

            // Splits ids into cached and uncached. For example, ids [a, b] with only a cached give
            // cachedItems [a] and skusToQuery [b]. A duplicate id is handled once for each time it
            // appears.
            for (String productId : productIds) {
                AItemInfo itemInfo = mAvailableItems.get(productId);
                if (itemInfo != null) {
                    cachedItems.add(itemInfo);
                } else {
                    skusToQuery.add(productId);
                }
            }

            // When every id is cached the call succeeds without touching the service, so it works
            // even before init.
            if (skusToQuery.isEmpty()) {
                callback.onResult(JoypleResult.GetSuccessResult(cachedItems));
                return;
            }

            BaseIabService iabService = mBillingServiceRef.get();
            JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
            if (!checkResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(checkResult));
                return;
            }

            // A failure with no cached items is passed on unchanged. A failure with some cached
            // items still succeeds: ids [a, b] with a cached and the query for b failing give
            // success with [a].
            iabService.requestItemDetails(isSubScription, skusToQuery, queryResult -> {
                if (!queryResult.isSuccess() && cachedItems.isEmpty()) {
                    JoypleLogger.d(TAG + "failed Query Inventory: " + queryResult.getErrorMessage());
                    callback.onResult(queryResult);
                    return;
                }

                JoypleLogger.d(TAG + "success Query Inventory");

                // Returned items are cached under their own product id. The result lists cached
                // items first and queried items after them, so it need not follow the input order.
                if (queryResult.getContent() != null) {
                    for (AItemInfo itemInfo : queryResult.getContent()) {
                        mAvailableItems.put(itemInfo.getProductId(), itemInfo);
                    }

                    cachedItems.addAll(queryResult.getContent());
                }

                callback.onResult(JoypleResult.GetSuccessResult(cachedItems));
            });
        });
    }

    /**
     * 진행 중인 구독을 복구 합니다.
     *
     * @param callback {@link IJoypleResultCallback<RestoreItemInfo>}
     */
    public void restoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> callback) {
        String user = JoypleGameInfoManager.GetInstance().getBillingUser();
        // Server-side lookup keyed by the billing user; it needs no started store service and does
        // not take the gate.
        JoypleIabAPI.requestSubscriptionItemsRestore(user, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> webApiResult) {
                if (!webApiResult.isSuccess()) {
                    // Error -109 is treated as nothing to restore, giving success with an empty
                    // RestoreItemInfo.
                    if(webApiResult.getErrorCode() == -109){
                        callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo()));
                        return;
                    }
                    callback.onResult(JoypleResult.GetFailResult(webApiResult.getErrorCode(), webApiResult.getErrorMessage()));
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, webApiResult);
                    return;
                }

                JoypleLogger.d(TAG + "restoreItems onSuccess!");
                // optString returns an empty string when the key is missing, and GetPaymentKeys
                // turns the string into the key list.
                String paymentKeys = webApiResult.getContent().optString("payment_key");

                RestoreItemInfo restoreItemInfo = new RestoreItemInfo();
                restoreItemInfo.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKeys));
                callback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
            }
        });
    }

    /**
     * 미지급건을 조회 합니다.
     *
     * @param callback {@link IJoypleResultCallback<RestoreItemInfo>}
     */
    public void restoreItems(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        // The gate covers only the store step. flagEndAsync runs as soon as restoreItemWithPG
        // calls back, before the server request for failed payments.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.BILLING, () -> {
            JoypleResult<Void> startAsyncResult = flagStartAsync("restoreItems");
            if (!startAsyncResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(startAsyncResult.getErrorCode(), startAsyncResult.getErrorMessage()));
                return;
            }

            // restoreItemWithPG fails only when no service is started; even then the server step
            // below still runs, with null content.
            restoreItemWithPG(activity, restoreItemsPGResult -> {
                flagEndAsync();
                String user = JoypleGameInfoManager.GetInstance().getBillingUser();
                JoypleIabAPI.requestPaymentFailRestore(user, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> webApiResult) {
                        if (!webApiResult.isSuccess()) {
                            // Error -109 means no failed payments, so the store result (external
                            // purchases) is returned on its own. Any other error drops the store
                            // result and fails.
                            if (webApiResult.getErrorCode() == -109) {
                                callback.onResult(JoypleResult.GetSuccessResult(restoreItemsPGResult.getContent()));
                                return;
                            }
                            callback.onResult(JoypleResult.GetFailResult(webApiResult.getErrorCode(), webApiResult.getErrorMessage()));
                            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, webApiResult);
                            return;
                        }

                        JoypleLogger.d(TAG + "restoreItems onSuccess!");
                        String paymentKeys = webApiResult.getContent().optString("payment_key");

                        RestoreItemInfo restoreItemInfo = restoreItemsPGResult.getContent();
                        // The store result content can be null, for example when the service check
                        // in restoreItemWithPG failed, so a new RestoreItemInfo holds the server
                        // payment keys.
                        if (restoreItemInfo == null) {
                            restoreItemInfo = new RestoreItemInfo();
                        }
                        restoreItemInfo.setPaymentKeys(BillingUtils.GetPaymentKeys(paymentKeys));

                        callback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
                    }
                });
            });
        });
    }

    /**
     * 라운지 포인트를 조회합니다.
     *
     * @param callback {@link IJoypleResultCallback<LoungePointInfo>}
     */
    public void requestLoungePoint(final IJoypleResultCallback<LoungePointInfo> callback) {
        String user = JoypleGameInfoManager.GetInstance().getBillingUser();

        // Two chained server calls: the first gives the user's lounge record, and its
        // service_user_id keys the point lookup.
        JoypleIabAPI.requestLoungeUserGames(user, usersResult -> {
            if (!usersResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(usersResult));
                return;
            }

            JSONObject requestData = usersResult.getContent();

            String serviceUserId = requestData.optString("service_user_id");

            JoypleIabAPI.requestLoungePoint(serviceUserId, pointResult -> {
                if (!pointResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(pointResult));
                    return;
                }

                JSONObject loungePointResponse = pointResult.getContent();
                try {
                    // Merges fields from both responses. A missing total_point or pending_point
                    // makes optDouble return NaN, which JSONObject.put rejects with a
                    // JSONException, and this ends in -500 below. A missing expiration_point
                    // yields null, and put with null leaves that key out.
                    JSONObject loungePointInfo = new JSONObject();
                    loungePointInfo.put("service_user_id", requestData.optString("service_user_id"));
                    loungePointInfo.put("userkey", requestData.optString("userkey"));
                    loungePointInfo.put("game_code", requestData.optInt("game_code"));
                    loungePointInfo.put("point_user_type", requestData.optString("point_user_type"));
                    loungePointInfo.put("registration_date", requestData.optLong("registration_date"));
                    loungePointInfo.put("total_point", loungePointResponse.optDouble("total_point"));
                    loungePointInfo.put("pending_point", loungePointResponse.optDouble("pending_point"));
                    loungePointInfo.put("expiration_point", loungePointResponse.optJSONObject("expiration_point"));

                    callback.onResult(JoypleResult.GetSuccessResult(new LoungePointInfo(loungePointInfo)));
                } catch (Exception e) {
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            });
        });
    }

    /**
     * 사용자 국가 코드 요청
     *
     * @param callback public void onResult(JoypleResult<String> result)
     */
    public void requestMarketCountryCode(final IJoypleResultCallback<String> callback) {
        // Needs a started service; otherwise the check result is returned and the service is not
        // asked.
        BaseIabService iabService = mBillingServiceRef.get();
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkResult));
            return;
        }
        iabService.requestMarketCountryCode(callback);
    }

    /**
     * 사용자가 구독중인 리스트를 가져옵니다.
     *
     * @param callback public void onResult(JoypleResult<List<SubscriptionInfo>> result)
     */
    public void requestSubscriptions(final IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        // Server-side only: it checks that a billing user key is set but does not need a started
        // store service.
        String userKey = JoypleGameInfoManager.GetInstance().getBillingUser();

        if (ObjectUtils.isEmpty(userKey)) {
            callback.onResult(JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"));
            return;
        }

        JoypleIabAPI.requestSubscriptions(userKey, callback);
    }

    /**
     * 서버에 등록된 결제 제한 정보를 조회하고, 설정된 내용으로 결제제한 동의 화면을 표시합니다.
     *
     * @param activity Activity
     * @param callback 호출 결과 콜백 {@link IJoypleResultCallback<Void>}
     */
    public void showPaymentLimitUI(final Activity activity, final String unitCode, final IJoypleResultCallback<Void> callback) {
        // Country selection is considered only when both admin settings are on; otherwise the
        // limit screen shows at once.
        boolean isRequiredCountrySelectOnJoypleAdmin = JoypleGameInfoManager.GetInstance().isRequiredCountrySelect();
        boolean isShowPolicyOnJoypleAdmin = JoypleGameInfoManager.GetInstance().isShowPolicyOnSignUp();

        if (!isRequiredCountrySelectOnJoypleAdmin || !isShowPolicyOnJoypleAdmin) {
            showInternalPaymentLimitUI(activity, unitCode, callback);
            return;
        }

        // The country lookup's error code and message are passed on unchanged when it fails.
        JoypleAuthService.getInstance().requestUserCountryCode(activity, countryRequestResult -> {
            if (!countryRequestResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(countryRequestResult.getErrorCode(), countryRequestResult.getErrorMessage()));
                return;
            }

            String userCountryCode = countryRequestResult.getContent();
            // Only an empty country code leads to the country-selection screen; a null code or a
            // non-empty one goes straight to the limit screen.
            if (userCountryCode == null || !userCountryCode.isEmpty()) {
                showInternalPaymentLimitUI(activity, unitCode, callback);
                return;
            }

            showCountrySelectUI(activity, result -> {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // After the country is chosen, the flow goes on to the same limit screen as the
                // other branches. unitCode is what showInternalPaymentLimitUI sends as user_key
                // and uses for the limit lookup.
                showInternalPaymentLimitUI(activity, unitCode, callback);
            });

        });
    }

    /**
     * Gets the pop-up policy data, then opens the policy/country activity in CountrySelect mode
     * through the proxy activity and maps its result back to the callback.
     */
    private void showCountrySelectUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, popUpPolicyResult -> {
            if (!popUpPolicyResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(popUpPolicyResult.getErrorCode(), popUpPolicyResult.getErrorMessage()));
            } else {
                JoyplePolicy policy = popUpPolicyResult.getContent();

                Intent intent = new Intent(activity, PolicyAndCountryActivity.class);

                intent.putExtra("arrJoyplePolicyInfo", policy);
                intent.putExtra("type", PolicyAndCountryViewModel.PolicyScreen.CountrySelect.name());

                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityDefaultListener() {
                    @Override
                    public void onCreate(Activity activity, Bundle state) {

                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Result code 15022 means failure, with error_code (default -500) and
                        // error_msg (null becomes empty) read from the data. Any other result
                        // code, a cancel included, counts as success.
                        if (resultCode == 15022) {
                            int errorCode = data.getIntExtra("error_code", -500);
                            String errorMessage = data.getStringExtra("error_msg");
                            if (errorMessage == null) {
                                errorMessage = "";
                            }
                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                        } else {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grantResultList) {

                    }
                });
            }
        });
    }

    /**
     * The limit config is fetched and stored on the game info manager before the limit activity is
     * started; if the fetch fails, the activity is not started.
     */
    private void showInternalPaymentLimitUI(final Activity activity, String userKey, final IJoypleResultCallback<Void> callback) {
        Intent intent = new Intent(activity, PaymentLimitActivity.class);

        intent.putExtra("user_key", userKey);

        JoypleIabAPI.requestPaymentLimitInfo(userKey, webApiResult -> {
            if (!webApiResult.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(webApiResult));
                return;
            }

            JSONObject jsonObject = webApiResult.getContent();

            JoypleGameInfoManager.GetInstance().setPaymentLimitConfig(jsonObject);

            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.ActivityDefaultListener() {
                @Override
                public void onCreate(Activity activity, Bundle state) {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Same mapping as the country screen: 15022 carries error_code and error_msg,
                    // and any other result code is success.
                    if (resultCode == 15022) {
                        int errorCode = data.getIntExtra("error_code", -500);
                        String errorMessage = data.getStringExtra("error_msg");
                        if (errorMessage == null) {
                            errorMessage = "";
                        }
                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    } else {
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grantResultList) {

                }
            });
        });
    }

    /**
     * App에서 사용자가 소모성/비소모성 아이템을 모두 조회
     *
     * @param callback {@link IJoypleResultCallback<RestoreItemInfo>}
     */
    private void restoreItemWithPG(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        // Without a started service this fails. Past that check it always reports success, and
        // later failures are only logged (13130, 13110).
        final BaseIabService iabService = mBillingServiceRef.get();
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(checkResult));
            return;
        }

        iabService.requestPurchase(requestPurchaseResult -> {
            if (!requestPurchaseResult.isSuccess()) {
                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13130, requestPurchaseResult);
            }

            // On a failed request the content may be null; restoreItemsAsync treats a null
            // inventory as nothing to restore.
            final IabInventory requestInventory = requestPurchaseResult.getContent();

            restoreItemsAsync(activity, requestPurchaseResult.getContent(), new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> restoreItemsAsyncResult) {
                    if (!restoreItemsAsyncResult.isSuccess()) {
                        JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13110, restoreItemsAsyncResult.getErrorCode(), restoreItemsAsyncResult.getErrorMessage());
                    }

                    RestoreItemInfo restoreItemInfo = new RestoreItemInfo();

                    // Only the external purchases from the store inventory are passed back;
                    // ordinary purchases are handled by restoreItemsAsync.
                    if (requestInventory != null) {
                        restoreItemInfo.setExternalPurchase(requestInventory.getExternalPurchases());
                    }

                    callback.onResult(JoypleResult.GetSuccessResult(restoreItemInfo));
                }
            });
        });

    }

    /**
     * Completes through the callback, which fires once the last purchase is counted, either at
     * once or when the last server response arrives.
     */
    private void restoreItemsAsync(final Activity activity, final IabInventory inventory, final IJoypleResultCallback<Void> callback) {

        // A null inventory, null list or empty list ends with success at once, with no server
        // calls.
        if (inventory == null || inventory.getPurchases() == null || inventory.getPurchases().isEmpty()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        try {

            // Reset for each run, since the count is kept on the shared instance.
            mRestoreIndex = 1;

            for (final APurchase purchase : inventory.getPurchases()) {
                // An acknowledged subscription already recorded locally is not sent again as a
                // receipt. If the stored order id differs, the new order id is saved and a server
                // subscription check is sent; the purchase is then counted straight away.
                if (purchase.isSubScription() == true && purchase.isAcknowledged() == true) {
                    final LocalPayInfo localPayInfo = BillingUtils.GetLocalPayInfo(activity, purchase.getPaymentKey());
                    if (localPayInfo != null) {
                        if (localPayInfo.getOrderId().equals(purchase.getOrderId()) == false) {
                            BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());

                            JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                        }

                        // The count works whichever purchase finishes last. For 3 purchases where
                        // the first is skipped here (index 1 to 2), the first receipt response
                        // sees 2, not 3, and moves to 3, and the second sees 3 and fires the
                        // callback.
                        if (mRestoreIndex == inventory.getPurchases().size()) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                        mRestoreIndex++;
                        continue;
                    }
                }

                // The count for this purchase moves only in the response callback, so if a
                // response never comes the completion callback never fires.
                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> webApiResult) {
                        // Success, or an error code that IsConsume accepts, leads to a consume.
                        // For subscriptions the order id is saved locally, and error -419 also
                        // triggers a server subscription check.
                        if (webApiResult.isSuccess() || BillingUtils.IsConsume(webApiResult.getErrorCode())) {
                            JoypleLogger.d(TAG + "finished consume, errorCode : " + webApiResult.getErrorCode());
                            //영수증 등록 완료 후 Consume
                            consumePurchaseItem(purchase);
                            if (purchase.isSubScription() == true) {
                                BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());

                                if (webApiResult.getErrorCode() == -419) {
                                    JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                                }
                            }
                        }

                        if (mRestoreIndex == inventory.getPurchases().size()) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                        mRestoreIndex++;
                    }
                });
            }
        } catch (Exception e) {
            // An exception thrown while looping is reported as success rather than a failure.
            callback.onResult(JoypleResult.GetSuccessResult());
        }

    }

    /* Activity's Callback */
    /**
     * 이 함수는 Activity의 onActivityResult(int, int, Intent)를 오버라이딩 한 후 반환 값이 없는 이 함수를 실행시켜주면 됩니다.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a service is stored; before init or after stopService
        // they are ignored.
        BaseIabService iabService = mBillingServiceRef.get();
        if (iabService != null) {
            iabService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void setCustomPaymentUIProvider(IPaymentUIHandler handler) {
        // Stored on PaymentManager, independent of whether a billing service is started.
        PaymentManager.getInstance().setCustomPaymentUIProvider(handler);
    }

    /**
     * JoypleBillingService dispose. 결제 서비스가 종료 됩니다.
     */
    public void stopService() {
        // getAndSet lets only one caller stop a given service. Cached item details are dropped
        // with it; the operation gate is left as it is.
        BaseIabService iabService = mBillingServiceRef.getAndSet(null);
        mAvailableItems.clear();
        if (iabService != null) {
            // Runs after the reference is cleared, so calls from this point on already see no
            // service.
            iabService.stopIabService();
        }
    }

    /**
     * Releases the gate whichever operation took it; each gated path calls it once, before it
     * reports its result.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    /**
     * Check-and-set under one lock, so two threads cannot both take the gate. A buyItem during
     * init fails with code 3 and a message naming buyItem as blocked and init as in progress.
     */
    private JoypleResult<Void> flagStartAsync(String operation) {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                return JoypleResult.GetFailResult(3, "Can't start async operation (" + operation + ") because another async operation (" +
                        mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;

            JoypleLogger.d(TAG + "Starting async operation: " + operation);
            return JoypleResult.GetSuccessResult();
        }
    }

    /**
     * Reads the current service when the consume happens; if the service was stopped meanwhile,
     * the purchase is left unconsumed.
     */
    private void consumePurchaseItem(final APurchase p) {
        final BaseIabService iabService = mBillingServiceRef.get();
        if (iabService == null) {
            return;
        }

        iabService.consume(p);
    }

    private void requestPaymentMarketInfo(final IJoypleResultCallback<JSONObject> callback) {
        // Markets that need no info get success with null content, which init passes on to
        // CreateIabService.
        if (!JoypleGameInfoManager.GetInstance().getMarket().isRequiredMarketInfo()) {
            callback.onResult(JoypleResult.GetSuccessResult(null));
            return;
        }

        // The server result is passed on unchanged; its JSON content is what init hands to
        // CreateIabService.
        JoypleIabAPI.requestPaymentMarketInfo(callback);
    }
}
