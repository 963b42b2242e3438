package ir.cafebazaar.poolakey.callback;

import java.util.List;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for poolakey's PurchaseQueryCallback (Cafe Bazaar's in-app billing library, served by no registry
 * here): the blocks the app registers in Payment.getPurchasedProducts. The stand-in store always answers the
 * query, so queryFailed is never told.
 */
public class PurchaseQueryCallback {
    private Function1<? super List<PurchaseInfo>, Unit> succeed;

    public void querySucceed(Function1<? super List<PurchaseInfo>, Unit> block) {
        succeed = block;
    }

    /**
     * The block is dropped in this stub, unlike poolakey, which calls it on a failed query.
     */
    public void queryFailed(Function1<? super Throwable, Unit> block) {
    }

    public void succeed(List<PurchaseInfo> purchases) {
        if (succeed != null)
            succeed.invoke(purchases);
    }
}
