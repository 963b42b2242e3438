package util.google;

import standin.billing.IabStore;

/**
 * Stand-in for Google Play's in-app billing helper code (served by no registry here): the outcome of a
 * billing call (see standin.billing.IabStore).
 */
public class IabResult extends IabStore.Result {

    IabResult(int response, String message) {
        super(response, message);
    }
}
