/*
 * Stand-in for the store's in-app billing service (not the store's code): no store can be reached
 * here, so setup reports billing unavailable and a purchase ends unpaid. Only a test's own call to
 * setNextPurchasePaid makes the next purchase succeed.
 */
package com.lorrodor.easytime.easytimefree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean nextPurchasePaid = false;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the next purchase succeeds, once. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        }
    }

    /** No purchase activity is started, so no result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
