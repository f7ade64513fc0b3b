/* Billing stand-in: plays Google Play's in-app billing client, unpaid; not the real service. Owned
 * purchases stay in SharedPreferences PREFS_OWNED until consumed; only a delivered store result buys. */
package com.valvorix.giablib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup succeeds inline rather than after binding the Play billing service, and purchases start a
 * plain ACTION_PURCHASE activity rather than the buy intent that the service returns.
 */
public class IabHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    /* Extras of the purchase screen's request. */
    public static final String EXTRA_SKU = "ITEM_SKU";
    public static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    /* Extras of its result: purchase JSON (with "productId"), signature, optional non-zero failure code. */
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PREFS_OWNED = "giab_standin_owned";
    public static final int RESULT_OK = 0, RESULT_ERROR = 6, BAD_RESPONSE = -1002, USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private static final Object LOCK = new Object();
    private Context mContext;
    private int mPendingCode;
    private String mPendingType;
    private OnIabPurchaseFinishedListener mPendingListener;

    /**
     * base64PublicKey is ignored, so no purchase signature is verified; Google's sample IabHelper
     * checks each purchase against this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        live();
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup done"));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        live();
        mPendingCode = requestCode;
        mPendingType = itemType;
        mPendingListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_ITEM_TYPE, itemType)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        live();
        OnIabPurchaseFinishedListener listener = mPendingListener;
        if (listener == null || requestCode != mPendingCode) return false;
        mPendingListener = null;
        IabResult result;
        Purchase purchase = null;
        // A null result Intent counts as user cancellation, and a cancelled result that carries
        // data gives RESULT_ERROR; Google's sample treats null data as BAD_RESPONSE and
        // RESULT_CANCELED as USER_CANCELLED.
        if (data == null) {
            result = new IabResult(USER_CANCELLED, "User cancelled");
        } else {
            int code = data.getIntExtra(RESPONSE_CODE, RESULT_OK);
            String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String sig = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (resultCode != Activity.RESULT_OK || code != RESULT_OK) {
                result = new IabResult(code != RESULT_OK ? code : RESULT_ERROR, "Purchase failed, result " + resultCode);
            } else if (json == null || sig == null) {
                result = new IabResult(BAD_RESPONSE, "No purchase data");
            } else {
                try {
                    purchase = new Purchase(mPendingType, json, sig);
                    JSONObject rec = new JSONObject().put("type", mPendingType).put("json", json).put("sig", sig);
                    synchronized (LOCK) {
                        prefs().edit().putString(purchase.getSku(), rec.toString()).commit();
                    }
                    result = new IabResult(RESULT_OK, "Purchased");
                } catch (JSONException e) {
                    purchase = null;
                    result = new IabResult(BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consume(Purchase purchase) throws IabException {
        live();
        synchronized (LOCK) {
            if (!prefs().contains(purchase.getSku())) throw new IabException("Not owned: " + purchase.getSku());
            prefs().edit().remove(purchase.getSku()).commit();
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        live();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mContext == null) return;
            List<Purchase> owned = new ArrayList<>();
            synchronized (LOCK) {
                for (Object value : prefs().getAll().values()) {
                    try {
                        JSONObject rec = new JSONObject((String) value);
                        owned.add(new Purchase(rec.getString("type"), rec.getString("json"), rec.getString("sig")));
                    } catch (JSONException | ClassCastException ignored) {
                    }
                }
            }
            listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory"), new Inventory(owned));
        });
    }

    public void dispose() {
        mContext = null;
        mPendingListener = null;
    }

    private void live() {
        if (mContext == null) throw new IllegalStateException("IabHelper was disposed");
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_OWNED, Context.MODE_PRIVATE);
    }
}
