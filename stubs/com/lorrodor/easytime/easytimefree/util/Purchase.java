/*
 * Stand-in for the store's in-app billing service (not the store's code): a purchase that IabHelper's
 * stand-in hands on only after a test's own call.
 */
package com.lorrodor.easytime.easytimefree.util;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
