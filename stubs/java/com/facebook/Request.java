/*
 * Stand-in for the Facebook SDK's Request, not the real SDK: answered from FacebookGraph, the
 * callback posted to the main looper. Paths: GET "me", GET "me/friends", POST "<user id>/scores"
 * (param "score", needs publish_actions), GET "<app id>/scores"; anything else is an error.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers come from answer() inside the tasks that executeBatchAsync posts, and both
 * single-request helpers go through it; in the SDK these methods return the RequestAsyncTask they
 * start, while here all three return nothing.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String path;
    private final Bundle params;
    private final boolean post;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.path = String.valueOf(graphPath);
        this.params = parameters;
        this.post = httpMethod == HttpMethod.POST;
        this.callback = callback;
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        }));
    }

    public static void executeMyFriendsRequestAsync(Session session,
            final GraphUserListCallback callback) {
        executeBatchAsync(new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data =
                            response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new Response.Json(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        }));
    }

    /**
     * Each request becomes its own main-looper task, run in argument order, rather than one HTTP
     * batch as in the SDK; a JSONException from answer() is rethrown as IllegalStateException on
     * the main thread.
     */
    public static void executeBatchAsync(Request... requests) {
        for (final Request r : requests) {
            Session.post(new Runnable() {
                public void run() {
                    try {
                        Response response = r.answer();
                        if (r.callback != null) {
                            r.callback.onCompleted(response);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    private Response answer() throws JSONException {
        String id = path.endsWith("/scores") ? path.substring(0, path.length() - 7) : null;
        FacebookGraph.User me = FacebookGraph.me(), target = FacebookGraph.user(id);
        String score = params == null ? null : params.getString("score");
        JSONArray data = new JSONArray();
        if (session == null || !session.isOpened()) {
            return error("An open Session is required");
        } else if (!post && path.equals("me")) {
            return new Response(user(me), null);
        } else if (!post && path.equals("me/friends")) {
            for (FacebookGraph.User u : FacebookGraph.users()) {
                if (u.friend) {
                    data.put(user(u));
                }
            }
        } else if (!post && FacebookGraph.appId().equals(id)) {
            for (FacebookGraph.User u : FacebookGraph.users()) {
                Integer s = u.score;
                if (s != null && (u.friend || u == me)) {
                    data.put(new JSONObject().put("user", user(u)).put("score", s));
                }
            }
        } else if (post && target != null
                && !session.getPermissions().contains("publish_actions")) {
            return error("(#200) Requires extended permission: publish_actions");
        } else if (post && target != null && score != null
                && score.matches("-?\\d{1,9}")) {
            target.score = Integer.valueOf(score);
            return new Response(new JSONObject().put("FACEBOOK_NON_JSON_RESULT", true), null);
        } else {
            return error("Unsupported request: " + (post ? "POST /" : "GET /") + path);
        }
        return new Response(new JSONObject().put("data", data), null);
    }

    private static JSONObject user(FacebookGraph.User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("name", u.name);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
