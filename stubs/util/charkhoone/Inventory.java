package util.charkhoone;

import standin.billing.IabStore;

/**
 * Stand-in for Charkhoone's in-app billing helper code (served by no registry here): the SKUs the store holds
 * as bought (see standin.billing.IabStore).
 */
public class Inventory extends IabStore.Owned<Purchase> {

    /** The stand-in store lists no SKU details. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
