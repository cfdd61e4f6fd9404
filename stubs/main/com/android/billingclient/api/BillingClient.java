/*
 * Stand-in for the Play Billing client, with the members that GoogleIabService calls. It answers from PlayStore, the stand-in store; a purchase flow ends on
 * the main thread, as Play's purchase screen does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingClient {
    private static final AtomicInteger reports = new AtomicInteger();

    private final PurchasesUpdatedListener purchasesListener;
    private final Set<Integer> programs;
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        purchasesListener = builder.listener;
        programs = builder.programs;
    }

    public static Builder newBuilder(Context context) {
        // Ignores the context, which Play Billing's builder keeps.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private final Set<Integer> programs = new HashSet<>();

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Reconnects to the store when the connection drops; the stand-in's never drops. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableBillingProgram(int program) {
            programs.add(program);
            return this;
        }

        public Builder enableBillingProgram(EnableBillingProgramParams params) {
            programs.add(params.program);
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public interface ConfigListener {
        void onResult(BillingResult billingResult, BillingConfig config);
    }

    public interface ProgramListener {
        void onResult(BillingResult billingResult, Integer program);
    }

    public interface ReportingListener {
        void onResult(BillingResult billingResult, ReportingDetails details);
    }

    public interface ResultListener {
        void onResult(BillingResult billingResult);
    }

    public interface ConsumeListener {
        void onResult(BillingResult billingResult, String purchaseToken);
    }

    public interface PurchasesListener {
        void onResult(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ProductsListener {
        void onResult(BillingResult billingResult, ProductsResult result);
    }

    /** The store account's country. */
    public static final class BillingConfig {
        private final String country;

        BillingConfig(String country) {
            this.country = country;
        }

        public String getCountryCode() {
            return country;
        }
    }

    /** The token that reports a payment made outside Play. */
    public static final class ReportingDetails {
        private final String token;

        ReportingDetails(String token) {
            this.token = token;
        }

        public String getExternalTransactionToken() {
            return token;
        }
    }

    public static final class ProductsResult {
        private final List<ProductDetails> products;

        ProductsResult(List<ProductDetails> products) {
            this.products = products;
        }

        public List<ProductDetails> getProductDetailsList() {
            return products;
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == 0 ? "OK" : code == 1 ? "User canceled" : "Error " + code);
    }

    /** Connects to the store. */
    public void startConnection(BillingClientStateListener listener) {
        // Connects at once and calls the listener on the caller's thread with OK; Play Billing
        // binds its service and answers later.
        ready = true;
        PlayStore.listener = purchasesListener;
        listener.onBillingSetupFinished(result(0));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /** Opens the purchase screen; the flow's end reaches the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Starts no activity and ignores the activity argument. PlayStore.nextPurchaseState
        // decides the outcome: 0 reports "User canceled", and any other state becomes an owned
        // purchase. It returns OK before the posted outcome arrives.
        if (!ready) {
            return result(-1);
        }
        ProductDetails product = params.products.get(0).productDetails;
        int state = PlayStore.nextPurchaseState;
        PlayStore.nextPurchaseState = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == 0) {
                purchasesListener.onPurchasesUpdated(result(1), null);
                return;
            }
            try {
                JSONObject purchase = PlayStore.own(product.getProductId(), params.accountId, params.profileId, state);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(new Purchase(purchase));
                purchasesListener.onPurchasesUpdated(result(0), purchases);
            } catch (JSONException e) {
                purchasesListener.onPurchasesUpdated(result(6), null);
            }
        });
        return result(0);
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, ConfigListener listener) {
        listener.onResult(result(0), new BillingConfig(PlayStore.country));
    }

    /** Whether the billing program is on for this client. */
    public void isBillingProgramAvailableAsync(int program, ProgramListener listener) {
        listener.onResult(result(programs.contains(program) ? 0 : -2), program);
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params, ReportingListener listener) {
        listener.onResult(result(0), new ReportingDetails("external-transaction-" + reports.incrementAndGet()));
    }

    /** Shows Play's notice before the page outside Play, which the player accepts. */
    public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, ResultListener listener) {
        // Shows no notice and starts no activity; it accepts whenever the program was enabled on
        // the builder.
        listener.onResult(result(programs.contains(params.program) ? 0 : -2));
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener listener) {
        boolean owned;
        synchronized (PlayStore.class) {
            owned = PlayStore.owned.remove(params.token) != null;
        }
        if (owned) {
            PlayStore.consumed.add(params.token);
        }
        listener.onResult(result(owned ? 0 : 8), params.token);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, ResultListener listener) {
        JSONObject purchase;
        synchronized (PlayStore.class) {
            purchase = PlayStore.owned.get(params.token);
        }
        if (purchase != null) {
            try {
                purchase.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            PlayStore.acknowledged.add(params.token);
        }
        listener.onResult(result(purchase != null ? 0 : 8));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesListener listener) {
        // Answers even before startConnection and after endConnection, because the Async calls
        // here never check ready; Play Billing reports a disconnected service then.
        listener.onResult(result(0), PlayStore.owned(params.type));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductsListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PlayStore.products.get(product.id);
            if (details != null && details.type().equals(product.type)) {
                found.add(details);
            }
        }
        listener.onResult(result(0), new ProductsResult(found));
    }
}
