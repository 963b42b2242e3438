package util.charkhoone;

/**
 * Stand-in for Charkhoone's in-app billing helper code (served by no registry here): a SKU's store listing.
 * The stand-in store lists none (Inventory.getSkuDetails gives null).
 */
public interface SkuDetails {
    String getPrice();
}
