// Stand-in for Play Billing 1.x's BillingClient (com.android.billingclient.api): setup succeeds, nothing
// is owned or offered, and a purchase flow ends cancelled, so everything stays unpaid. Results reach the
// listeners on the main thread, as from the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test hook: the SKU details and purchases the store holds; only a test fills them (setTestData).
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /**
     * Test hook, for tests only: the store then offers skuDetails, holds purchases as owned, and a
     * purchase flow for a SKU among purchases ends with that purchase. Empty lists restore the default.
     */
    public static void setTestData(List<SkuDetails> skuDetails, List<Purchase> purchases) {
        testSkuDetails.clear();
        testSkuDetails.addAll(skuDetails);
        testPurchases.clear();
        testPurchases.addAll(purchases);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(testPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testSkuDetails) {
            if (params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (final Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(params.sku)) {
                final List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, bought));
                return BillingResponse.OK;
            }
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                testPurchases.remove(purchase);
                mainHandler.post(() -> consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken));
                return;
            }
        }
        mainHandler.post(() -> consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
