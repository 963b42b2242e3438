package util.myket;

import standin.billing.IabStore;

/**
 * Stand-in for Myket's in-app billing helper code (served by no registry here): a bought SKU with its token
 * and payload (see standin.billing.IabStore).
 */
public class Purchase extends IabStore.Bought {

    Purchase(String sku, String token, String developerPayload) {
        super(sku, token, developerPayload);
    }
}
