package util.google;

import android.content.Context;

import standin.billing.IabStore;

/**
 * Stand-in for Google Play's in-app billing helper code (served by no registry here): setup, inventory
 * query, purchase flow and consume of a store where nothing was bought (see standin.billing.IabStore).
 * The key is not used.
 */
public class IabHelper extends IabStore.Helper<IabResult, Purchase, Inventory> {

    public IabHelper(Context context, String base64PublicKey) {
        super(IabResult::new, Purchase::new, Inventory::new);
    }

    public interface OnIabSetupFinishedListener extends IabStore.SetupListener<IabResult> {
    }

    public interface QueryInventoryFinishedListener extends IabStore.QueryListener<IabResult, Inventory> {
    }

    public interface OnIabPurchaseFinishedListener extends IabStore.PurchaseListener<IabResult, Purchase> {
    }

    public interface OnConsumeMultiFinishedListener extends IabStore.ConsumeListener<Purchase, IabResult> {
    }
}
