package ir.cafebazaar.poolakey.config;

/**
 * Stand-in for poolakey's SecurityCheck (Cafe Bazaar's in-app billing library, served by no registry here).
 * The stand-in store sells nothing, so no signature is ever checked with the key.
 */
public abstract class SecurityCheck {

    private SecurityCheck() {
    }

    public static final class Enable extends SecurityCheck {
        /**
         * The key is dropped here, unlike in poolakey.
         */
        public Enable(String rsaPublicKey) {
        }
    }
}
