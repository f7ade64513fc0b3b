/* Billing stand-in: one purchase as the store returns it (purchase JSON + signature); not the real service. */
package com.valvorix.giablib;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String mItemType;
    private final String mJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
