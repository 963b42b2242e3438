package ir.cafebazaar.poolakey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.ConsumeCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for poolakey's Payment (Cafe Bazaar's in-app billing library, served by no registry here): a
 * store where nothing was bought. connect returns the Connection first and tells connectionSucceed
 * afterwards on the main thread; the purchased-products query answers with the list in
 * PURCHASED_FOR_TESTS, which is empty unless a test's own call fills it (nothing in the app or the start
 * does); a purchase flow begins, and the store then hands the activity its result (through its
 * onActivityResult, as the store's screen would): cancelled, or bought when a test put the product in
 * PURCHASED_FOR_TESTS. Callbacks run on the main thread.
 */
public class Payment {
    /** What this store holds as bought. Only tests add to it. */
    public static final List<PurchaseInfo> PURCHASED_FOR_TESTS = new ArrayList<>();
    private PurchaseRequest pending;

    /**
     * The context and configuration are ignored and no store is bound, whereas the library's
     * Payment connects to the store app on the device.
     */
    public Payment(Context context, PaymentConfiguration config) {
    }

    public Connection connect(Function1<? super ConnectionCallback, Unit> callback) {
        ConnectionCallback connectionCallback = new ConnectionCallback();
        callback.invoke(connectionCallback);
        Connection connection = new Connection(connectionCallback);
        post(connection::connected);
        return connection;
    }

    public void getPurchasedProducts(Function1<? super PurchaseQueryCallback, Unit> callback) {
        PurchaseQueryCallback queryCallback = new PurchaseQueryCallback();
        callback.invoke(queryCallback);
        List<PurchaseInfo> purchased = new ArrayList<>(PURCHASED_FOR_TESTS);
        post(() -> queryCallback.succeed(purchased));
    }

    public void purchaseProduct(Activity activity, PurchaseRequest request, Function1<? super PurchaseCallback, Unit> callback) {
        PurchaseCallback purchaseCallback = new PurchaseCallback();
        callback.invoke(purchaseCallback);
        pending = request;
        // The outcome is fixed here from PURCHASED_FOR_TESTS, and no store screen is shown,
        // whereas the library opens the store's purchase page.
        int resultCode = find(request.productId) != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        post(() -> {
            purchaseCallback.began();
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, request.requestCode, resultCode, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Ends the flow that purchaseProduct began with this request code; other results are not the store's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Function1<? super PurchaseCallback, Unit> callback) {
        if (pending == null || pending.requestCode != requestCode)
            return;
        PurchaseCallback purchaseCallback = new PurchaseCallback();
        callback.invoke(purchaseCallback);
        PurchaseInfo bought = find(pending.productId);
        pending = null;
        if (resultCode == Activity.RESULT_OK && bought != null)
            purchaseCallback.succeed(bought);
        else
            purchaseCallback.cancel();
    }

    /**
     * Consuming only removes the purchase from PURCHASED_FOR_TESTS and fails for an unknown token;
     * nothing reaches a store.
     */
    public void consumeProduct(String purchaseToken, Function1<? super ConsumeCallback, Unit> callback) {
        ConsumeCallback consumeCallback = new ConsumeCallback();
        callback.invoke(consumeCallback);
        PurchaseInfo consumed = null;
        for (PurchaseInfo p : PURCHASED_FOR_TESTS)
            if (p.getPurchaseToken().equals(purchaseToken))
                consumed = p;
        if (consumed != null) {
            PURCHASED_FOR_TESTS.remove(consumed);
            post(consumeCallback::succeed);
        } else {
            post(() -> consumeCallback.fail(new IllegalStateException("no purchase with token " + purchaseToken)));
        }
    }

    private static PurchaseInfo find(String productId) {
        for (PurchaseInfo p : PURCHASED_FOR_TESTS)
            if (p.getProductId().equals(productId))
                return p;
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
