package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for poolakey's ConsumeCallback (Cafe Bazaar's in-app billing library, served by no registry here):
 * the blocks the app registers in Payment.consumeProduct.
 */
public class ConsumeCallback {
    private Function0<Unit> succeed;
    private Function1<? super Throwable, Unit> failed;

    public void consumeSucceed(Function0<Unit> block) {
        succeed = block;
    }

    public void consumeFailed(Function1<? super Throwable, Unit> block) {
        failed = block;
    }

    public void succeed() {
        if (succeed != null)
            succeed.invoke();
    }

    public void fail(Throwable error) {
        if (failed != null)
            failed.invoke(error);
    }
}
