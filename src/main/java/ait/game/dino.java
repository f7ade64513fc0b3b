/*
 * Runs a Cocos2d-x game inside an Android activity and connects it to ads, analytics, Facebook
 * sharing, in-app billing and a locally stored unlock table. onCreate publishes the instance in
 * static fields, starts billing and the app-suggestion helper, builds the GL view when OpenGL ES
 * 2.0 is available, and starts a background request for ad settings. Ad display depends on
 * isOnline, isShowAd and m_AdsTypeInfo, which that request and parseResult fill in; the public ad
 * methods check these flags and then post view changes to the UI thread. Purchases go out through
 * the billing service, which reports back through the listener methods here, and
 * requestDeliverItem checks a purchase's signed data against a server.
 */
package ait.game;

import ait.com.suggest.GetSuggestApp;
import ait.game.model.AdsTypeInfo;
import ait.game.model.FacebookConnector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvorix.example.testgiab.MyBillingService;
import com.valvorix.giablib.BillingServiceListener;
import com.valvorix.giablib.IabHelper;
import com.valvorix.giablib.IabResult;
import com.valvorix.giablib.Inventory;
import com.valvorix.giablib.Purchase;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;
import net.iharder.Base64;

/**
 * Most methods read and write state through the static myDino rather than this, so they act on
 * whichever instance onCreate registered last.
 */
public class dino extends Cocos2dxActivity implements BillingServiceListener {

    private MyBillingService mBS;
    /**
     * Stays null until the inventory query started in onCreate succeeds; purchaseWithId and the
     * success and failure toasts do nothing while it is null.
     */
    private Inventory mInventory;

    /**
     * deviceid and keyDb together key the unlock store; if either is null, getValueInPref returns
     * false and setValueInPref writes nothing.
     */
    private String deviceid = null;
    private String keyDb = null;

    String TAG = "gamedev";
    public static dino myDino;
    FacebookConnector facebookConnector;
    /**
     * Application context, not the activity, so any activity started through it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    static Context myContext;
    static Activity acti;
    static GetSuggestApp mGetSuggest;
    public static String APP_NAME;
    private int widthScreen;
    public String NAME_PACKAGE = "";
    /**
     * Copied from the server's is_ad_on flag in parseResult; while it is false, controlAd and
     * setScreen leave the ad views alone.
     */
    private boolean isShowAd = false;
    static {
        // Loads the native library libgame.so, which backs nativeAdd and nativeGetString; the
        // static block runs at class load, so it runs before any native call.
        System.loadLibrary("game");
    }
    public native void nativeAdd(String value);
    private native String nativeGetString();

    private String APP_TITLE = "Monster Rampage";

    /**
     * Parameter names for analytics events; logFlurryEvent pairs each of these keys with one of
     * the value strings below.
     */
    String keyCategory = "catelogy";
    String keyLevelLabel = "level_label";

    String valueCategoryGame = "game";
    String valueCategoryLevel = "level";
    String valueCategoryShare = "Share";
    String valueLevelLabelStart = "start";
    String valueLevelLabelEnd = "end";
    String valueLevelLabelOnBackground = "background";
    String valueLevelLabelOnResume = "resume";

    private LinearLayout m_webLayout;
    private WebView m_webView;
    private AdsTypeInfo m_AdsTypeInfo;
    /**
     * Set to true only by the getAdsInfo thread after a successful connectivity check, and nothing
     * in this class sets it back to false.
     */
    private boolean isOnline = false;
    private String adInfo;
    String URL_ADS = "http://game-server.example/ad/ad_screen.php";
    /**
     * Address probed by Utilities.androidNetworkStatus before each network request to decide
     * whether the device is online.
     */
    private static final String URL = "http://google.com";
    public static String URL_DOWNLOAD_GOOGLE;
    protected AdView mAdView;

    /**
     * Product ids that onPurchaseSucceed maps to the level names shown to the player.
     */
    public static final String itemId1 = "ait.dino.dinolevel";
    public static final String itemId2 = "ait.dino.robotlevel";


    // server
    String URL_GEN_NONCE = "http://game-server.example/purchase_android/get_key.php";
    /**
     * Receives a purchase's Base64-encoded JSON and its signature; requestDeliverItem reads the
     * reply's status field.
     */
    String URL_VERIFY = "http://game-server.example/purchase_android/verify_key.php";

    /**
     * controlAd treats DISABLE_ALL and ENABLE as hiding or showing the whole ad layout, and
     * SHOW_ADMOB and SHOW_WEBVIEW as choosing the visible child; DEFAULT is only the starting
     * value and changes nothing.
     */
    enum AD_STATE {DISABLE_ALL, SHOW_WEBVIEW, SHOW_ADMOB, DEFAULT, ENABLE};
    AD_STATE adState;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = getApplicationContext();
        // The static references are set first because every later callback and public method
        // reaches the activity through them.
        acti = this;
        myDino = this;
        adState = AD_STATE.DEFAULT;
        APP_NAME = getApplicationInfo().packageName;

        Utilities.log("adState " + adState);


        facebookConnector = new FacebookConnector(this);

        facebookConnector.onCreate(savedInstanceState);

        DatabasePreferences.getInstance().initialize(myContext);

        mGetSuggest = new GetSuggestApp(this, true);
        mGetSuggest.getSuggestApp();

        mBS = new MyBillingService(this);

        mBS.setMyDino(this);
        mBS.setBillingServiceListener(this);
        // The query finishes asynchronously; on failure mInventory stays null, so purchases stay
        // disabled for this run.
        mBS.getInventory(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                	mInventory = inv;
                }
            }
        });


        // Without ES 2.0 the activity finishes, and both the GL view and the ad request are
        // skipped.
        if (detectOpenGLES20()) {
            // get the packagename from the activity
            String packageName = this.getApplication().getPackageName();
            super.setPackageName(packageName);

            // FrameLayout
            ViewGroup.LayoutParams framelayout_params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
            FrameLayout framelayout = new FrameLayout(this);
            framelayout.setLayoutParams(framelayout_params);

            // Cocos2dxEditText layout
            ViewGroup.LayoutParams edittext_layout_params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // A FrameLayout draws later children above earlier ones, so the GL surface added next
            // covers this edit text, which the GL view receives as its text field.
            Cocos2dxEditText edittext = new Cocos2dxEditText(this);
            edittext.setLayoutParams(edittext_layout_params);

            // ...add to FrameLayout
            framelayout.addView(edittext);

            // Cocos2dxGLSurfaceView
            mGLView = new Cocos2dxGLSurfaceView(this);

            // ...add to FrameLayout
            framelayout.addView(mGLView);

            // Version 2 matches the ES 2.0 check above and is set before the renderer is attached.
            mGLView.setEGLContextClientVersion(2);
            mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
            mGLView.setTextField(edittext);

            setContentView(framelayout);

            // Started only after setContentView, because parseResult later stacks the ad layout
            // over this content with addContentView.
            getAdsInfo();

        } else {
            Log.d("activity", "don't support gles2.0");
            finish();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Kept for the rate dialog, whose text is half the screen wide.
        widthScreen = displaymetrics.widthPixels;
        ait.game.model.Utils.screenDimension.set(displaymetrics.widthPixels, displaymetrics.heightPixels);

        getInfo(this);

    }

    /**
     * Collects the two values that key the unlock store: a device id from telephony, or the Wi-Fi
     * MAC address when telephony gives none, and a key string from native code.
     */
    private void getInfo(dino activity) {

        // get DeviceId
        TelephonyManager localTelephony = (TelephonyManager) activity
                .getSystemService(TELEPHONY_SERVICE);

        deviceid = localTelephony.getDeviceId();

        if (deviceid == null) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            deviceid = wm.getConnectionInfo().getMacAddress();
        }

        Utilities.log("deviceid" + deviceid);

        // get key database
        keyDb = nativeGetString();
        // Only whether the key is present is logged, not its value.
        Utilities.log("keyDb" + (keyDb != null ? " set" : " null"));
    }

    /**
     * Runs the ad-settings request on a new thread so the network call stays off the UI thread. If
     * the connectivity check fails, nothing is posted and isOnline stays false, which keeps every
     * online-only feature off.
     */
    private void getAdsInfo() {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                if (Utilities.androidNetworkStatus(dino.acti.getBaseContext(), URL)) {
                    Utilities.log("is online = " + isOnline);
                    isOnline = true;
                    try {
                        // Arguments after the flag alternate between parameter names and values:
                        // os=android, api_version=1 and a user_uuid.
                        adInfo = Utilities.doPost(URL_ADS, myDino, true, "os", "android",
                                "api_version", "1", "user_uuid", "473854\u00echudyfdyufhdfu");
                    } catch (ClientProtocolException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        };
        mThread.start();
    }

    /**
     * Turns the ad server's JSON reply into ad state. If parsing throws, isShowAd keeps its
     * previous value, false on first use. listAd is read before is_ad_on, so a reply without
     * is_ad_on still yields a listAd but leaves isShowAd unchanged, and listAd is only applied
     * once m_AdsTypeInfo exists.
     */
    private void parseResult(String result) {
        JSONObject listAd = null;
        try {
            JSONObject parentObj = new JSONObject(result);
            listAd = parentObj.getJSONObject("list_ad");
            Utilities.log("array " + listAd);
            isShowAd = parentObj.getBoolean("is_ad_on");
        } catch (Exception e) {
            Utilities.log(" parse result error: " + e);
        }
        if(isShowAd){
            // The layout must exist before showAdvertisement runs, because its posted runnables
            // add children to it. runOnUiThread keeps the order of posts, so the web view and
            // banner are added before the layout itself is attached below.
            m_webLayout = new LinearLayout(this);
            showAdvertisement();

            myDino.runOnUiThread(new Runnable() {
                public void run() {
                    myDino.addContentView(m_webLayout,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                }
            });
            // Created only when ads are on, so with ads off parseInfo is skipped and setScreen
            // returns early.
            m_AdsTypeInfo = new AdsTypeInfo();
        }

        if (listAd != null && m_AdsTypeInfo != null) {
            m_AdsTypeInfo.parseInfo(listAd);
        }

    }

    /**
     * Queues the web ad page and the AdMob banner into m_webLayout, both visible until controlAd
     * picks one.
     */
    private void showAdvertisement() {
        myDino.displayWebView("http://game-server.example/ad/adview/ait_ad_soccer.html");
        myDino.addGoogleAdMob();
    }

    /**
     * The GL view must pause with the activity so its render thread stops drawing while the game
     * is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();

        logFlurryEvent(keyCategory, valueCategoryGame, keyLevelLabel, valueLevelLabelOnBackground);
    }

    /**
     * Starts the Facebook, Google Analytics and Flurry sessions that onStop ends, then logs a game
     * start event.
     */
    @Override
    protected void onStart() {
        super.onStart();
        facebookConnector.onStart();
        EasyTracker.getInstance().activityStart(this);
        FlurryAgent.onStartSession(this, ConstantsKf.FLURRY_KEY);
        logFlurryEvent(keyCategory, valueCategoryGame, keyLevelLabel, valueLevelLabelStart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
        facebookConnector.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();

        logFlurryEvent(keyCategory, valueCategoryGame, keyLevelLabel, valueLevelLabelOnResume);
    }

    /**
     * Billing is disposed of and dropped before super.onDestroy, and a destroy event is logged
     * last.
     */
    @Override
    public void onDestroy() {
        if(mBS!=null)
        	mBS.dispose();
        mBS = null;

        logFlurryEvent(keyCategory, valueCategoryGame, keyLevelLabel, "destroy");
        super.onDestroy();
    }

    /**
     * Left empty, so the back button never closes the activity through this path.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key before onBackPressed would run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower 16,
     * so 0x20000 means 2.0: 0x30000 (3.0) passes and 0x10001 (1.1) fails.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.facebookConnector.onSaveInstanceState(outState);
    }

    /**
     * Facebook always sees the result first; the superclass gets it only when the billing service
     * reports that it did not handle the data.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        this.facebookConnector.onActivityResult(requestCode, resultCode, data);
        if(!mBS.handleOnActivityResult(data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when offline. Otherwise, on the UI thread, it posts the message with the
     * monster name and registers the PostComment as Facebook's comment listener; the completion
     * handler shows the result as a long toast.
     */
    public void postToFb(final String message, final String nameMoster) {
        Utilities.log("postToFb");
        if (myDino.isOnline == true) {

            myDino.runOnUiThread(new Runnable() {
                public void run() {
                    PostComment postComment = new PostComment()
                            .setOnCompletePostCommentListener(new FacebookConnector.OnCompletePostCommentListener() {
                                public void onCompletePostCommentListener(String result) {
                                    Utilities.log("vao game chinh post comment");
                                    Toast.makeText(myDino, result, Toast.LENGTH_LONG).show();
                                }
                            });
                    postComment.post(message, nameMoster);
                    myDino.facebookConnector.setPostCommentListener(postComment);
                }
            });

        }
    }

    /**
     * Fixed at 1.
     */
    public int getAppVer() {
        return 1;
    }

    /**
     * Shows the no-connection toast when offline; otherwise opens the store page for the fixed id
     * ait.game, with NEW_TASK because the intent is started from the application context.
     */
    public void gotoStore() {
        if (myDino.isOnline == false) {
            myDino.showToast();
        } else {
            String urlStore = "market://details?id=ait.game";
            Uri uri = Uri.parse(urlStore);
            final Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(i);
        }
    }

    /**
     * Builds a fullscreen ranking dialog on the UI thread from the given strings. The dialog is
     * shown before its text views are filled, and because both happen in the same UI-thread run,
     * the values appear once that run returns. OK only dismisses it.
     */
    public void showDialogRewRank(String rankOld, String rankNew, String myName,
                                  String friendName, String myScore, String friendScore) {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                final Dialog alert = new Dialog(myDino,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                View myView = myDino.getLayoutInflater().inflate(
                        R.layout.new_ranking_position, null);
                alert.setContentView(myView);
                alert.show();
                TextView tV_rankNew = myView
                        .findViewById(R.id.newRanking);
                TextView tV_rankOld = myView
                        .findViewById(R.id.orderRanking);

                TextView tV_myScore = myView
                        .findViewById(R.id.score_old);
                TextView tV_friendScore = myView
                        .findViewById(R.id.score_new);

                TextView tV_myName = myView
                        .findViewById(R.id.name_old);
                TextView tV_friendName = myView
                        .findViewById(R.id.name_new);

                tV_rankNew.setText(rankNew);
                tV_rankOld.setText(rankOld);
                tV_myName.setText(myName);

                tV_friendName.setText(friendName);
                tV_myScore.setText(myScore);
                tV_friendScore.setText(friendScore);

                Button btnOk = myView.findViewById(R.id.btn_ranking_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }
        });
    }

    public static void test(String first, String second) {
        Log.d("gamedev", "Test: " + first + second);
    }

    /**
     * When online, logs a share event and starts FbRanking with the score in a score extra, adding
     * NEW_TASK because the application context launches it.
     */
    public void showFacebookHighScore(int score) {
        if (myDino.isOnline == false) {
            myDino.showToast();
        } else {
            myDino.logFlurryEvent(myDino.keyCategory, "share", myDino.keyLevelLabel, "shareFacebook");
            Utilities.log("Score: score " + score);
            Bundle b = new Bundle();
            b.putInt("score", score);
            Intent i = new Intent(myDino, FbRanking.class);
            i.putExtras(b);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(i);
        }
    }

    /**
     * Returns the stored unlock state for the key, or false whenever deviceid or keyDb is missing.
     */
    public boolean getValueInPref(String test) {
        Utilities.log("getValueInPref " + test);
        boolean retval = false;
        if (myDino.deviceid != null && myDino.keyDb != null) {
            retval = DatabasePreferences.getInstance().getUnlockState(test,
                    myDino.deviceid, myDino.keyDb);
            Utilities.log("getValueInPref return value" + retval);
        }
        return retval;
    }

    /**
     * Stores the value under the key, keyed by deviceid and keyDb; when either is missing the call
     * does nothing.
     */
    public void setValueInPref(String key, String value) {
        Utilities.log("save Value in Pref " + value + " key " + key + " value " + value);
        if (myDino.deviceid != null && myDino.keyDb != null) {
            DatabasePreferences.getInstance().updateUnlockState(key, value,
                    myDino.deviceid, myDino.keyDb);
        }
    }

    /**
     * Shows the suggested-apps dialog from the helper started in onCreate, or the no-connection
     * toast when offline.
     */
    public void showSuggestApp() {

        if (myDino.isOnline == false) {
            myDino.showToast();
        } else {
            mGetSuggest.addDialog();
        }
    }

    /**
     * Runs only when online and a Facebook id is stored, that is, when getFbId is not the empty
     * string. The send happens on a new thread, and SendScore is registered as both the
     * fetch-score and post-score callback before send is called.
     */
    public void postWinScore(final int score) {
        if (myDino.isOnline == true
                && DatabasePreferences.getInstance().getFbId().equals("") == false) {
            Utilities.log("postWinScore: score " + score);
            Thread newThread = new Thread() {
                @Override
                public void run() {
                    SendScore sendScore = new SendScore()
                            .setOnCompleteListener(new FacebookConnector.OnCompletePostListener() {
                                public void onCompletePostListener(
                                        String myName, int myScore, int oldRank,
                                        String friendName, int friendScore,
                                        int newRank) {

                                    Utilities
                                            .log("name " + myName + " new Score " + myScore + " old rank "
                                                    + oldRank + " friend Name " + friendName
                                                    + " score friend " + friendScore
                                                    + " new Rank " + newRank);


                                    // A smaller rank number is better, so the dialog appears only
                                    // on improvement: old rank 5 and new rank 3 shows it, 3 to 5
                                    // does not.
                                    if (oldRank > newRank) {
                                        myDino.showDialogRewRank("" + oldRank, "" + newRank,
                                                "" + myName, "" + friendName, "" + myScore,
                                                "" + friendScore);

                                    }

                                }
                            });
                    if (myDino.facebookConnector == null) {
                        Utilities.log("fb null");
                    }
                    if (sendScore == null) {
                        Utilities.log("sendScore null");
                    }
                    myDino.facebookConnector.setFetchUsersScoreCallback(sendScore);
                    myDino.facebookConnector.setPostScoreCallback(sendScore);
                    sendScore.send(score);
                }
            };
            newThread.start();
        }
    }


    /**
     * Chooses the ad for a named screen: AdsTypeInfo's type for that name picks the AdMob banner
     * when it equals TYPE_ADMOB, and the web ad for any other value. It returns early while
     * offline, while ads are off, or before the ad info exists.
     */
    public void setScreen(final String nameScreen) {
        Utilities.log("setScreen");
        if (myDino.isOnline == false || myDino.m_AdsTypeInfo == null || myDino.isShowAd == false) {
            return;
        }
        Utilities.log("name screen " + nameScreen);
        final String typeAds = myDino.m_AdsTypeInfo.getTypeAds(nameScreen);
        Utilities.log("typeAds " + typeAds);
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                if (typeAds.equals(AdsTypeInfo.TYPE_ADMOB)) {
                    Utilities.log("11");
                    myDino.controlAd(AD_STATE.SHOW_ADMOB);
                } else {
                    Utilities.log("22");
                    myDino.controlAd(AD_STATE.SHOW_WEBVIEW);
                }
            }
        });
    }


    /**
     * Requests a managed ("inapp") purchase on the UI thread; while the inventory has not loaded,
     * the request is silently dropped.
     */
    public void purchaseWithId(final String idPurchase){

        if (myDino.mInventory != null) {
            myDino.runOnUiThread(new Runnable() {
                public void run() {
                	myDino.mBS.requestPurchase(idPurchase, "inapp");
                }
            });
        }
    }

    /**
     * Writes the field adState on the UI thread, then passes it to controlAd. False hides and true
     * shows the whole ad layout, leaving the chosen child unchanged; offline calls change nothing.
     */
    public void showAd(boolean flag) {
        Utilities.log("showAd");
        if (myDino.isOnline == false) {
            return;
        }
        Utilities.log("vao show ad java " + flag);
        if (flag == false) {
            myDino.runOnUiThread(new Runnable() {
                public void run() {
                    myDino.adState = AD_STATE.DISABLE_ALL;
                    myDino.controlAd(myDino.adState);

                }
            });
        } else {
            myDino.runOnUiThread(new Runnable() {
                public void run() {
                    myDino.adState = AD_STATE.ENABLE;
                    myDino.controlAd(myDino.adState);
                }
            });
        }
    }

    /**
     * Logs a level event; for example, name "3" logs {catelogy: level, level_label: 3}.
     */
    public void trackLevel(String name) {
        Utilities.log("name level " + name);
        myDino.logFlurryEvent(myDino.keyCategory, myDino.valueCategoryLevel, myDino.keyLevelLabel, name);
    }

    /**
     * The parameter hides the field of the same name. It must run on the UI thread, and only after
     * parseResult and the ad runnables have created m_webLayout, m_webView and mAdView, which
     * isShowAd being true implies here.
     */
    public void controlAd(AD_STATE adState) {
        if (myDino.isShowAd) {
            Utilities.log("controlAd state " + adState);
            if (adState == AD_STATE.DISABLE_ALL) {
                m_webLayout.setVisibility(View.INVISIBLE);
            } else if (adState == AD_STATE.ENABLE) {
                m_webLayout.setVisibility(View.VISIBLE);
            }

            if (adState == AD_STATE.SHOW_ADMOB) {
                m_webLayout.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
                m_webView.setVisibility(View.GONE);
            } else if (adState == AD_STATE.SHOW_WEBVIEW) {
                m_webLayout.setVisibility(View.VISIBLE);
                m_webView.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the ad WebView on the UI thread inside m_webLayout with a transparent background, no
     * cache and no app cache, so the page is fetched fresh each time.
     */
    public void displayWebView(final String url) {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                m_webView = new WebView(myDino);
                m_webLayout.addView(m_webView);
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                m_webView.loadUrl(url);
            }
        });
    }

    /**
     * Adds a banner-size AdMob view to m_webLayout and loads one non-test ad request, all on the
     * UI thread.
     */
    private void addGoogleAdMob() {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                mAdView = new AdView(myDino, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
                mAdView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                m_webLayout.addView(mAdView);
                AdRequest request = new AdRequest();
                request.setTesting(false);
                mAdView.loadAd(request);
            }
        });
    }

    /**
     * Builds the rate dialog on the UI thread. Rate opens the store page for this app's own
     * package name, APP_NAME; both buttons close the dialog and nothing records the choice.
     */
    public void showRateApp() {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(myDino);
                dialog.setTitle("Rate " + APP_TITLE);

                LinearLayout ll = new LinearLayout(myDino);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(myDino);
                tv.setText("If you enjoy using "
                        + APP_TITLE
                        + ", please take a moment to rate it. Thanks for your support!");
                // Half the screen width; for example, 720 pixels gives a 360-pixel text column.
                tv.setWidth(widthScreen / 2);
                tv.setPadding(4, 0, 4, 10);
                ll.addView(tv);

                Button b1 = new Button(myDino);
                b1.setText("Rate " + APP_TITLE);
                b1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myDino.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + APP_NAME)));
                        dialog.dismiss();
                    }
                });
                ll.addView(b1);

                Button b2 = new Button(myDino);
                b2.setText("Remind me later");
                b2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ll.addView(b2);

                dialog.setContentView(ll);
                dialog.show();
            }
        });

    }

    /**
     * Fixed no-connection message, used by every online-gated action. Both overloads post to the
     * UI thread, so they can be called from any thread.
     */
    void showToast() {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(myDino, "Cannot connect to Internet .", Toast.LENGTH_SHORT).show();
            }
        });

    }

    void showToast(final String toast) {
        myDino.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(myDino, toast, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /* result receive from url */
    public void getResultPost(String result) {
        // A null result is ignored, so the ad state stays as it was.
        if (result != null) {
            Utilities.log(" parse result: getResultPost");
            parseResult(result);
        }
    }

	/**
	 * Shows a toast naming the bought level. itemId1 maps to the dinosaur level and itemId2 to the
	 * robot level. Nothing is shown before the inventory has loaded.
	 */
	@Override
	public void onPurchaseSucceed(Purchase purchase) {
		if (mInventory != null) {
			String productId = purchase.getSku();
			String item = null;
			if (productId.equals(itemId1)) {
				item = "Level Dinosaur";
			} else if (productId.equals(itemId2)) {
				item = "Level Robot";
			}
			showToast("You have successfully bought '" + item + "'");
		}
	}

	@Override
	public void onPurchaseFailed(IabResult result) {
		// Shown only after the inventory loaded, matching the success path; cancellations and
		// setup failures always toast.
		if (mInventory != null)
			showToast("Sorry, your purchase has failed. Please try again later.");
	}

	@Override
	public void onPurchaseCancelled(IabResult result) {
		showToast("Purchase has been cancelled.");
	}

	@Override
	public void onGoogleInAppBillingSetupFailed(IabResult result) {
		showToast("Sorry, your device does not support Google In App Billing!");

	}
	/**
	 * Fetches a payload from the nonce endpoint and returns its key field. It returns an empty
	 * string when offline or when the post or JSON parsing fails, and the call blocks the calling
	 * thread.
	 */
	public String requestGetDevPayload() {
        String retval = "";
        if (Utilities.androidNetworkStatus(dino.acti.getBaseContext(), URL)) {
            try {
                String resultPost = Utilities.doPost(myDino.URL_GEN_NONCE, myDino, false,
                        "gamedev", "gamedev");
                JSONObject jObject = new JSONObject(resultPost);
                retval = jObject.getString("key");
            } catch (Exception e) {
                Utilities.log("exception mua ban" + e);
            }
        }
        return retval;
    }

    // key_value holds alternating keys and values
    private void logFlurryEvent(String... key_value) {
        // Arguments alternate between name and value, for example (catelogy, game, level_label,
        // start) becomes {catelogy: game, level_label: start}. An odd count throws, and a repeated
        // name keeps its last value.
        if(key_value.length % 2 != 0) throw new IllegalArgumentException("Length of the array must be even");
        Map<String, String> articleParams = new HashMap<String, String>();
        for(int i = 0; i < key_value.length / 2; i++) {
            articleParams.put(key_value[i*2], key_value[i*2 + 1]);
        }
        FlurryAgent.logEvent("FlurryLog", articleParams);
    }

	/**
	 * Base64-encodes the purchase's original JSON as UTF-8 bytes and posts it with the signature
	 * to URL_VERIFY. The call blocks while the server replies.
	 */
	public boolean requestDeliverItem(Purchase purchase){
		String dataTest = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		byte[] byteArray = null;
	    try {
	        byteArray = dataTest.getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e1) {
	        e1.printStackTrace();
	    }
		
		String data = Base64.encodeBytes(byteArray);
		Utilities.log("singed data " + data);

        String retval = "";
        if (Utilities.androidNetworkStatus(dino.acti.getBaseContext(), URL)) {
            try {
                String resultPost = Utilities.doPost(myDino.URL_VERIFY, myDino, false,
                        "signeddata", data,"signature", signature);
                JSONObject jObject = new JSONObject(resultPost);
                retval = jObject.getString("status");
            } catch (Exception e) {
                Utilities.log("exception mua ban" + e);
            }
        }
        Utilities.log("deliver item " + retval);

		// Only a status of exactly "true" counts as delivered; offline, errors and any other reply
		// give false.
		return retval.compareTo("true") == 0 ? true : false;
	}
}
