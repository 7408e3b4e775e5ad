/*
 * Stand-in for the store's in-app billing service (not the store's code): the result of a setup or
 * purchase, as IabHelper's stand-in reports it.
 */
package com.lorrodor.easytime.easytimefree.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
