package ir.cafebazaar.poolakey;

/**
 * Stand-in for poolakey's ConnectionState (Cafe Bazaar's in-app billing library, served by no registry here).
 */
public abstract class ConnectionState {

    private ConnectionState() {
    }

    /**
     * The library also has FailedToConnect; here connecting never fails.
     */
    public static final class Connected extends ConnectionState {
        public static final Connected INSTANCE = new Connected();

        private Connected() {
        }
    }

    public static final class Disconnected extends ConnectionState {
        public static final Disconnected INSTANCE = new Disconnected();

        private Disconnected() {
        }
    }
}
