/*
 * Stand-in for Facebook's servers (no such class in the real SDK): the in-memory graph that
 * Session, Request and WebDialog answer from. Read from stubs/data/facebook.json (or the file
 * named by the system property facebook.graph) on first use, and again by reset().
 */
package com.facebook;

import android.os.Bundle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookGraph {
    public static final class User {
        public final String id, name;
        public final boolean friend; // a friend of the signed-in user
        public volatile Integer score; // null until one is posted

        User(String id, String name, Integer score, boolean friend) {
            this.id = id;
            this.name = name;
            this.score = score;
            this.friend = friend;
        }
    }

    public static final class SentDialog {
        public final String action;
        public final Bundle params;

        SentDialog(String action, Bundle params) {
            this.action = action;
            this.params = params;
        }
    }

    private static String appId, meId;
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final List<SentDialog> dialogs = new ArrayList<SentDialog>();

    static {
        load();
    }

    /** Re-reads the data file, forgets the sent dialogs and clears the active Session. */
    public static synchronized void reset() {
        load();
        Session.setActiveSession(null);
    }

    private static void load() {
        String path = System.getProperty("facebook.graph", "stubs/data/facebook.json");
        users.clear();
        dialogs.clear();
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
            JSONObject root = new JSONObject(text);
            appId = root.getString("appId");
            JSONArray all = root.getJSONArray("friends");
            for (int i = -1; i < all.length(); i++) {
                JSONObject o = i < 0 ? root.getJSONObject("me") : all.getJSONObject(i);
                addUser(o.getString("id"), o.getString("name"),
                        o.has("score") ? o.getInt("score") : null, i >= 0);
            }
            meId = root.getJSONObject("me").getString("id");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read Facebook graph " + path, e);
        }
    }

    public static synchronized String appId() { return appId; }

    /** The user every Session signs in as. */
    public static synchronized User me() { return users.get(meId); }

    /** The user with that id, or null. */
    public static synchronized User user(String id) { return users.get(id); }

    /** Everyone: the signed-in user first, then the friends, then users added later. */
    public static synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** Adds or replaces a user; score may be null. */
    public static synchronized User addUser(String id, String name, Integer score,
            boolean friend) {
        User u = new User(id, name, score, friend);
        users.put(id, u);
        return u;
    }

    /** The dialogs shown so far, oldest first. */
    public static synchronized List<SentDialog> dialogs() {
        return new ArrayList<SentDialog>(dialogs);
    }

    /** Called by WebDialog.show(). */
    public static synchronized void addDialog(String action, Bundle params) {
        dialogs.add(new SentDialog(action, params));
    }
}
