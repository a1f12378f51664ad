// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing): the client of the Play Store.
// There is no Play Store here to pay in: the store sells the one in-app product "ad_free", the user's account owns
// nothing and every purchase flow ends unpaid (USER_CANCELED). Only a test's own call to setTestPurchases gives the
// account purchases; then a flow for such a product hands out its purchase (ITEM_ALREADY_OWNED once acknowledged).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static final List<String> IN_APP_PRODUCTS = Collections.singletonList("ad_free");
    private static final List<Purchase> accountPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: the purchases the user's account holds from now on. */
    public static void setTestPurchases(List<Purchase> purchases) {
        accountPurchases.clear();
        accountPurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The connection always comes up with OK one main-looper turn later, while the library binds
     * to the Play service, which can fail or disconnect; onBillingServiceDisconnected is never
     * called here.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(null);
        List<Purchase> owned = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) owned.addAll(accountPurchases);
        return new Purchase.PurchasesResult(owned);
    }

    /**
     * Nothing here checks isReady, unlike the library, which answers SERVICE_DISCONNECTED before
     * setup.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.skuType)) {
            for (String sku : params.skus) {
                if (IN_APP_PRODUCTS.contains(sku)) details.add(new SkuDetails(sku));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        for (Purchase owned : accountPurchases) {
            if (owned.getSku().equals(params.skuDetails.getSku())) purchase = owned;
        }
        int code = purchase == null ? BillingResponseCode.USER_CANCELED
                : purchase.isAcknowledged() ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
        List<Purchase> purchases = code == BillingResponseCode.OK ? Collections.singletonList(purchase) : null;
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(code == BillingResponseCode.ITEM_ALREADY_OWNED ? code : BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase owned : accountPurchases) {
            if (owned.getPurchaseToken().equals(params.purchaseToken) && owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        int result = code;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, while the library's build() throws unless pending purchases
         * were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
