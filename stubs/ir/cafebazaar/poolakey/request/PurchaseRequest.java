package ir.cafebazaar.poolakey.request;

/**
 * Stand-in for poolakey's PurchaseRequest (Cafe Bazaar's in-app billing library, served by no registry here):
 * the product to buy and the request code its result comes back with.
 */
public class PurchaseRequest {
    public final String productId;
    public final int requestCode;

    /**
     * payload and dynamicPriceToken are dropped; poolakey's request keeps them.
     */
    public PurchaseRequest(String productId, int requestCode, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.requestCode = requestCode;
    }
}
