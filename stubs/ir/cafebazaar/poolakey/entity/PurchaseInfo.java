package ir.cafebazaar.poolakey.entity;

/**
 * Stand-in for poolakey's PurchaseInfo (Cafe Bazaar's in-app billing library, served by no registry here): a
 * bought product and its token. Only a test makes one (see Payment.PURCHASED_FOR_TESTS).
 */
public class PurchaseInfo {
    /**
     * poolakey's PurchaseInfo also carries order id, payload, purchase state and time.
     */
    private final String productId;
    private final String purchaseToken;

    public PurchaseInfo(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(productId=" + productId + ", purchaseToken=" + purchaseToken + ")";
    }
}
