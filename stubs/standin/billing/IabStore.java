package standin.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Shared part of the stand-ins for the IabHelper in-app billing helpers of util.google, util.myket and
 * util.charkhoone (the stores' helper code, served by no registry here). Each package's IabHelper,
 * IabResult, Purchase and Inventory extend the classes below with its own types.
 *
 * The store answers as one where nothing was bought: setup succeeds, the inventory holds only the SKUs in
 * OWNED_FOR_TESTS (empty unless a test's own call fills it; nothing in the app or the start does) and no
 * SKU details, and a purchase flow ends "User canceled." unless a test put its SKU there. Every answer
 * goes to the listener on the main thread.
 */
public final class IabStore {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** SKU to purchase token of what the stores hold as bought. Only tests add to it. */
    public static final Map<String, String> OWNED_FOR_TESTS = new HashMap<>();

    private IabStore() {
    }

    public static class Result {
        private final int response;
        private final String message;

        protected Result(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public boolean isFailure() {
            return response != OK;
        }

        @Override
        public String toString() {
            return "IabResult: " + message + " (response " + response + ")";
        }
    }

    public static class Bought {
        private final String sku;
        private final String token;
        private final String developerPayload;

        protected Bought(String sku, String token, String developerPayload) {
            this.sku = sku;
            this.token = token;
            this.developerPayload = developerPayload;
        }

        public String getSku() {
            return sku;
        }

        public String getToken() {
            return token;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }
    }

    public static class Owned<P extends Bought> {
        private final Map<String, P> purchases = new HashMap<>();

        void add(P purchase) {
            purchases.put(purchase.getSku(), purchase);
        }

        public boolean hasPurchase(String sku) {
            return purchases.containsKey(sku);
        }

        public P getPurchase(String sku) {
            return purchases.get(sku);
        }
    }

    public interface SetupListener<R> {
        void onIabSetupFinished(R result);
    }

    public interface QueryListener<R, I> {
        void onQueryInventoryFinished(R result, I inventory);
    }

    public interface PurchaseListener<R, P> {
        void onIabPurchaseFinished(R result, P purchase);
    }

    public interface ConsumeListener<P, R> {
        void onConsumeMultiFinished(List<P> purchases, List<R> results);
    }

    public interface PurchaseMaker<P> {
        P make(String sku, String token, String developerPayload);
    }

    /**
     * The helper; each package's IabHelper passes the constructors of its own result, purchase and inventory.
     */
    public static class Helper<R extends Result, P extends Bought, I extends Owned<P>> {
        private final BiFunction<Integer, String, R> results;
        private final PurchaseMaker<P> purchases;
        private final Supplier<I> inventories;
        private boolean setupDone;
        private boolean asyncInProgress;

        protected Helper(BiFunction<Integer, String, R> results, PurchaseMaker<P> purchases, Supplier<I> inventories) {
            this.results = results;
            this.purchases = purchases;
            this.inventories = inventories;
        }

        private R result(int response, String message) {
            return results.apply(response, message);
        }

        public void startSetup(SetupListener<R> listener) {
            setupDone = true;
            post(() -> listener.onIabSetupFinished(result(OK, "Setup successful.")));
        }

        public boolean isSetupDone() {
            return setupDone;
        }

        public boolean isAsyncInProgress() {
            return asyncInProgress;
        }

        public void queryInventoryAsync(QueryListener<R, I> listener) {
            queryInventoryAsync(false, null, listener);
        }

        /** The store lists no SKU details, so querySkuDetails and moreSkus add nothing. */
        public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryListener<R, I> listener) {
            // Only the inventory query marks the helper busy here; Google's IabHelper also marks
            // purchases and consumes busy and throws when a second operation starts.
            asyncInProgress = true;
            post(() -> {
                asyncInProgress = false;
                // Google's IabHelper throws IllegalStateException for a call made before setup,
                // while this stub reports BILLING_UNAVAILABLE to the listener; launchPurchaseFlow
                // and consumeAsync here do not check setup at all.
                if (!setupDone) {
                    listener.onQueryInventoryFinished(result(BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
                    return;
                }
                I inventory = inventories.get();
                for (Map.Entry<String, String> owned : OWNED_FOR_TESTS.entrySet())
                    inventory.add(purchases.make(owned.getKey(), owned.getValue(), ""));
                listener.onQueryInventoryFinished(result(OK, "Inventory refresh successful."), inventory);
            });
        }

        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener<R, P> listener, String developerPayload) {
            String token = OWNED_FOR_TESTS.get(sku);
            post(() -> {
                if (token == null)
                    listener.onIabPurchaseFinished(result(USER_CANCELED, "User canceled."), null);
                else
                    listener.onIabPurchaseFinished(result(OK, "Success"), purchases.make(sku, token, developerPayload));
            });
        }

        /** The stand-in's purchase flow starts no activity, so no activity result is its own. */
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Google's IabHelper returns true here when requestCode matches the flow it launched,
            // and it then reports that result to the listener.
            return false;
        }

        public void consumeAsync(List<P> purchases, ConsumeListener<P, R> listener) {
            List<R> results = new ArrayList<>();
            for (P p : purchases)
                results.add(OWNED_FOR_TESTS.remove(p.getSku()) != null
                        ? result(OK, "Successful consume of sku " + p.getSku())
                        : result(ITEM_NOT_OWNED, "Item not owned: " + p.getSku()));
            post(() -> listener.onConsumeMultiFinished(purchases, results));
        }

        public void dispose() {
            // Google's IabHelper also marks itself disposed, so its later calls throw; this stub
            // only clears the setup flag, so startSetup works again.
            setupDone = false;
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
