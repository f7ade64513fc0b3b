/* Billing stand-in: the purchases the stand-in store holds as owned; not the real service. */
package com.valvorix.giablib;

import java.util.List;

public class Inventory {
    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }
}
