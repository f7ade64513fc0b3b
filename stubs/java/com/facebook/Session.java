/*
 * Stand-in for the Facebook SDK's Session, not the real SDK: opening signs FacebookGraph.me() in
 * at once, without UI. Status callbacks are posted to the main looper, never called inline.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) { }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static volatile Session active;
    private final CopyOnWriteArrayList<StatusCallback> callbacks =
            new CopyOnWriteArrayList<StatusCallback>();
    private final CopyOnWriteArrayList<String> permissions = new CopyOnWriteArrayList<String>();
    private volatile SessionState state = SessionState.CREATED;
    private volatile String accessToken;

    public Session(Context context) { }
    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    public static Session getActiveSession() { return active; }
    public static void setActiveSession(Session session) { active = session; }

    public static Session restoreSession(Context context, Object cache, StatusCallback callback,
            Bundle bundle) {
        if (bundle == null || bundle.getString("fb.token") == null) {
            return null;
        }
        Session s = new Session(context);
        s.accessToken = bundle.getString("fb.token");
        s.permissions.addAll(bundle.getStringArrayList("fb.permissions"));
        s.state = SessionState.CREATED_TOKEN_LOADED;
        s.addCallback(callback);
        return s;
    }

    /** Saves an opened session's token and permissions; a never-opened one saves nothing. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.accessToken != null) {
            bundle.putString("fb.token", session.accessToken);
            bundle.putStringArrayList("fb.permissions", new ArrayList<String>(session.permissions));
        }
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // allowLoginUI is ignored and the session always opens; the SDK returns null, unopened,
        // when login UI is disallowed and no token is cached.
        Session s = new Session(activity);
        setActiveSession(s);
        s.openForRead(new OpenRequest(activity).setCallback(callback));
        return s;
    }

    /** OPENED at once, with "basic_info" (or the restored permissions); callbacks come later. */
    public synchronized void openForRead(OpenRequest request) {
        // Nothing stops a second open here, so OPENED is simply posted again; the SDK throws for
        // an already opened session.
        addCallback(request.callback);
        if (accessToken == null) {
            accessToken = "token-" + FacebookGraph.me().id;
        }
        permissions.addIfAbsent("basic_info");
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewReadPermissions(request);
    }

    /** Grants the permissions at once; callbacks get OPENED_TOKEN_UPDATED later. */
    public synchronized void requestNewReadPermissions(NewPermissionsRequest request) {
        // Permissions are granted without login UI or any check that the session is open; the SDK
        // shows login and throws UnsupportedOperationException for a session that is not open.
        permissions.addAllAbsent(request.permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void changeState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        post(new Runnable() {
            public void run() {
                for (StatusCallback c : targets) {
                    c.call(Session.this, newState, null);
                }
            }
        });
    }

    public List<String> getPermissions() { return new ArrayList<String>(permissions); }
    public String getAccessToken() { return accessToken; }
    public String getApplicationId() { return FacebookGraph.appId(); }
    public SessionState getState() { return state; }
    public boolean isOpened() { return state.isOpened(); }
    public boolean isClosed() { return state.isClosed(); }

    public void addCallback(StatusCallback callback) {
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }

    public void removeCallback(StatusCallback callback) { callbacks.remove(callback); }

    /** Always false: this stand-in never starts a login activity. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }
}
