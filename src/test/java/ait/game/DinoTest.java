/*
 * Robolectric tests of the dino activity. Most start the game through Start.launch, so the game
 * server runs and the device reports OpenGL ES 2.0. They check the laid-out views, ad visibility
 * per screen, encrypted preference storage, offline toasts, market intents, the rate dialog, the
 * purchase payload, analytics log lines and a few small calls. Work the game posts from other
 * threads is drained with idleUntil before each assertion.
 */
package ait.game;

import static ait.game.Start.find;
import static ait.game.Start.idleUntil;
import static ait.game.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DinoTest {

    /**
     * Joins every FacebookUser-free Flurry message, one per line, so tests can search the text for
     * event labels with contains.
     */
    private static String flurryLog() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void startLaysOutEngineViewAndAds() throws Exception {
        // It is made before launch so it catches the thread that logs the online-check result. The
        // assertion below then shows the check did not run on the main thread.
        LoggingThread onlineCheck = new LoggingThread("is online = ");
        final dino game = launch();
        assertNotSame(Looper.getMainLooper().getThread(), onlineCheck.thread);
        final View root = game.getWindow().getDecorView();
        // Exactly one engine surface, one WebView and one AdView are expected. Start.ready has
        // already waited for the AdView when online.
        assertEquals(1, find(root, Cocos2dxGLSurfaceView.class).size());
        assertEquals(1, find(root, WebView.class).size());
        assertEquals(1, find(root, AdView.class).size());
        assertFalse(game.isFinishing());
    }

    @Test
    public void deviceWithoutGles20Finishes() {
        // Start.host is skipped, so no GLES 2.0 configuration is reported and the activity is
        // expected to finish during create.
        dino game = Robolectric.buildActivity(dino.class).create().get();
        assertTrue(game.isFinishing());
    }

    @Test
    public void adsFollowTheScreenTypeAndShowAd() throws Exception {
        final dino game = launch();
        final View root = game.getWindow().getDecorView();
        View web = find(root, WebView.class).get(0);
        View admob = find(root, AdView.class).get(0);
        View layout = (View) web.getParent();

        // The visibility changes are posted to the main thread, so each one is awaited with
        // idleUntil before asserting.
        game.setScreen("PAUSE");
        idleUntil(() -> admob.getVisibility() == View.VISIBLE && web.getVisibility() == View.GONE);
        assertEquals(View.GONE, web.getVisibility());
        game.setScreen("MAIN");
        idleUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, admob.getVisibility());
        // showAd acts on the WebView's parent layout, switching it between INVISIBLE and VISIBLE.
        game.showAd(false);
        idleUntil(() -> layout.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        game.showAd(true);
        idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void unlockStateIsStoredEncrypted() throws Exception {
        dino game = launch();
        // Neither the plain key nor the plain value may appear in the stored preferences, so both
        // are written encrypted.
        game.setValueInPref(dino.itemId1, "true");
        assertTrue(game.getValueInPref(dino.itemId1));
        // An item that was never set reads as false.
        assertFalse(game.getValueInPref(dino.itemId2));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
        assertFalse(prefs.contains(dino.itemId1));
        assertFalse(prefs.getAll().containsValue("true"));
    }

    @Test
    public void encryptionIsDeterministicAndBoundToDeviceAndKey() {
        // The same input gives the same text twice. Decrypting needs the same device id and key:
        // another id, another key or an empty string gives "".
        String stored = Utilities.encryptValue("true", "device", "key");
        assertEquals(stored, Utilities.encryptValue("true", "device", "key"));
        assertNotEquals("true", stored);
        assertEquals("true", Utilities.decryptValue("device", "key", stored));
        assertEquals("", Utilities.decryptValue("other device", "key", stored));
        assertEquals("", Utilities.decryptValue("device", "other key", stored));
        assertEquals("", Utilities.decryptValue("device", "key", ""));
    }

    @Test
    public void offlineStoreAndSuggestedAppsGiveToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and Wi-Fi are both marked disconnected, so androidNetworkStatus finds no
        // connected network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        dino game = launch();
        game.gotoStore();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot connect to Internet .", ShadowToast.getTextOfLatestToast());
        // Offline, gotoStore starts no activity and showSuggestApp opens no dialog; the toast is
        // the only effect.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowToast.reset();
        game.showSuggestApp();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cannot connect to Internet .", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storeAndRateOpenTheMarket() throws Exception {
        dino game = launch();
        game.gotoStore();
        // Online, the store link is the market URI for the package ait.game.
        assertEquals("market://details?id=ait.game", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
        game.showRateApp();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The rate dialog's first button opens the same market URI and closes the dialog.
        find(rate.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertEquals("market://details?id=ait.game", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        game.showRateApp();
        // Waiting for a different dialog object makes sure the second showRateApp has opened a new
        // one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != rate);
        Dialog later = ShadowDialog.getLatestDialog();
        // The second button closes the dialog and starts nothing.
        Button remind = find(later.getWindow().getDecorView(), Button.class).get(1);
        assertEquals("Remind me later", remind.getText());
        remind.performClick();
        assertFalse(later.isShowing());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void developerPayloadIsTheServersNonce() throws Exception {
        dino game = launch();
        // Each request returns a fresh non-empty payload, so two calls differ.
        String first = game.requestGetDevPayload();
        assertFalse(first.isEmpty());
        assertNotEquals(first, game.requestGetDevPayload());
    }

    @Test
    public void analyticsLogLifecycleAndLevels() throws Exception {
        Start.host();
        // The controller is kept so that the same screen can later be paused, resumed, stopped and
        // destroyed.
        ActivityController<dino> screen = Robolectric.buildActivity(dino.class).setup();
        Start.ready(screen.get());
        assertTrue(flurryLog().contains("level_label=start"));
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").size() > 0);
        screen.pause().resume();
        screen.get().trackLevel("forest 2");
        screen.get().showFacebookHighScore(10);
        screen.pause().stop().destroy();
        String log = flurryLog();
        // Each lifecycle step, the level name and the Facebook share must each have left its own
        // label in the Flurry log.
        for (String event : new String[] {"background", "resume", "destroy", "forest 2", "shareFacebook"}) {
            assertTrue(event, log.contains("level_label=" + event));
        }
        assertTrue(log.contains("catelogy=level"));
    }

    @Test
    public void smallJniCallsAndBackKey() throws Exception {
        dino game = launch();
        assertEquals(1, game.getAppVer());
        ShadowLog.clear();
        dino.test("a", "b");
        // dino.test logs its two arguments joined after "Test: " under the gamedev tag. The log is
        // cleared first, so this is entry 0.
        assertEquals("Test: ab", ShadowLog.getLogsForTag("gamedev").get(0).msg);
        // The back key is consumed, and onBackPressed leaves the activity running.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        game.onBackPressed();
        assertFalse(game.isFinishing());
    }
}
