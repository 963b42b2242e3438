package ir.cafebazaar.poolakey.config;

/**
 * Stand-in for poolakey's PaymentConfiguration (Cafe Bazaar's in-app billing library, served by no registry
 * here). Nothing in it changes what the stand-in store answers.
 */
public class PaymentConfiguration {

    /**
     * Both arguments are dropped; poolakey keeps them.
     */
    public PaymentConfiguration(SecurityCheck localSecurityCheck, boolean shouldSupportSubscription) {
    }
}
