package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for poolakey's purchase callback (Cafe Bazaar's in-app billing library, served by no registry
 * here): the blocks the app registers in Payment.purchaseProduct (the flow began) and
 * Payment.onActivityResult (the flow's end). The stand-in store always begins a flow and ends it bought or
 * cancelled, so failedToBeginFlow and purchaseFailed are never told.
 */
public class PurchaseCallback {
    private Function0<Unit> flowBegan;
    private Function1<? super PurchaseInfo, Unit> succeed;
    private Function0<Unit> canceled;

    public void purchaseFlowBegan(Function0<Unit> block) {
        flowBegan = block;
    }

    /**
     * The block is dropped here, unlike poolakey, which calls it when the flow cannot begin.
     */
    public void failedToBeginFlow(Function1<? super Throwable, Unit> block) {
    }

    public Unit purchaseSucceed(Function1<? super PurchaseInfo, Unit> block) {
        succeed = block;
        return Unit.INSTANCE;
    }

    public Unit purchaseCanceled(Function0<Unit> block) {
        canceled = block;
        return Unit.INSTANCE;
    }

    /**
     * The block is dropped here, unlike poolakey, which calls it when a purchase fails.
     */
    public Unit purchaseFailed(Function1<? super Throwable, Unit> block) {
        return Unit.INSTANCE;
    }

    public void began() {
        if (flowBegan != null)
            flowBegan.invoke();
    }

    public void succeed(PurchaseInfo purchase) {
        if (succeed != null)
            succeed.invoke(purchase);
    }

    public void cancel() {
        if (canceled != null)
            canceled.invoke();
    }
}
