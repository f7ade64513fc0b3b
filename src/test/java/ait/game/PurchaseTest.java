/*
 * Robolectric tests of in-app purchases through dino and IabHelper. purchase starts the store's
 * purchase screen and checks its request. storeReturns answers with purchase JSON that echoes the
 * request's sku and payload. The tests then check the unlock, the toast and the owned-items
 * preferences. GameServer refuses purchases unless a test turns acceptance on, and the After
 * method turns it off again.
 */
package ait.game;

import static ait.game.Start.idleUntil;
import static ait.game.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valvorix.giablib.IabHelper;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The preferences where IabHelper keeps owned items; when empty, nothing is left to settle.
     */
    private static SharedPreferences owned() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(IabHelper.PREFS_OWNED, Context.MODE_PRIVATE);
    }

    /** Starts the store's purchase screen for the sku through dino and returns its request. */
    private static Intent purchase(dino game, String sku) throws Exception {
        // The looper is idled before and after the call, so start-up work and the posted request
        // have run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        game.purchaseWithId(sku);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(sku, request.getStringExtra(IabHelper.EXTRA_SKU));
        assertEquals("inapp", request.getStringExtra(IabHelper.EXTRA_ITEM_TYPE));
        return request;
    }

    /** The store's answer: the bought item with the payload it was given, as the store would send it. */
    private static void storeReturns(dino game, Intent request) {
        // The payload is echoed from the request, so it matches what the game sent. The token and
        // signature are fixed test values.
        String json = "{\"productId\":\"" + request.getStringExtra(IabHelper.EXTRA_SKU)
                + "\",\"developerPayload\":\"" + request.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD)
                + "\",\"purchaseToken\":\"token-1\"}";
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature-1"));
    }

    @After
    public void refuseAgain() {
        // Acceptance is static on GameServer, so it is reset here to keep later tests refusing.
        GameServer.setAcceptPurchases(false);
    }

    @Test
    public void acceptedPurchaseIsUnlockedAndConsumed() throws Exception {
        dino game = launch();
        GameServer.setAcceptPurchases(true);
        Intent request = purchase(game, dino.itemId1);
        assertNotEquals("", request.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD));
        storeReturns(game, request);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have successfully bought 'Level Dinosaur'", ShadowToast.getTextOfLatestToast());
        assertTrue(game.getValueInPref(dino.itemId1));
        // An accepted purchase is consumed, so nothing is left owned.
        assertTrue(owned().getAll().isEmpty());
    }

    @Test
    public void refusedPurchaseStaysOwnedUntilAppStartSettlesIt() throws Exception {
        dino game = launch();
        // With acceptance off, the server refuses: nothing unlocks, no toast appears, and the item
        // stays owned.
        storeReturns(game, purchase(game, dino.itemId2));
        idleUntil(() -> ShadowLog.getLogsForTag("gamedev").stream().anyMatch(l -> l.msg.equals("deliver item false")));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(game.getValueInPref(dino.itemId2));
        assertTrue(owned().contains(dino.itemId2));

        Application app = RuntimeEnvironment.getApplication();
        // Running the application's onCreate again is expected to settle the leftover item and
        // empty the owned preferences.
        app.onCreate();
        idleUntil(() -> owned().getAll().isEmpty());
        assertTrue(owned().getAll().isEmpty());
    }

    @Test
    public void cancelledPurchaseGivesToast() throws Exception {
        dino game = launch();
        // RESULT_CANCELED with no data gives the cancel toast and leaves nothing owned.
        shadowOf(game).receiveResult(purchase(game, dino.itemId1), Activity.RESULT_CANCELED, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Purchase has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertTrue(owned().getAll().isEmpty());
    }
}
