package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for poolakey's ConnectionCallback (Cafe Bazaar's in-app billing library, served by no registry
 * here): the blocks the app registers in Payment.connect. The stand-in store always connects, so
 * connectionFailed is never told.
 */
public class ConnectionCallback {
    private Function0<Unit> succeed;
    private Function0<Unit> disconnected;

    public void connectionSucceed(Function0<Unit> block) {
        succeed = block;
    }

    /**
     * The block is dropped in this stub, unlike poolakey, which keeps it for a failed connection.
     */
    public void connectionFailed(Function1<? super Throwable, Unit> block) {
    }

    public void disconnected(Function0<Unit> block) {
        disconnected = block;
    }

    public void succeed() {
        if (succeed != null)
            succeed.invoke();
    }

    public void disconnect() {
        if (disconnected != null)
            disconnected.invoke();
    }
}
