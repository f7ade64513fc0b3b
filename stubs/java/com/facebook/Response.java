/* Stand-in for the Facebook SDK's Response: a graph object or an error; not the real SDK. */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Holds only a graph object and an error; the SDK's Response also carries its Request and HTTP
 * connection.
 */
public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.graphObject = json == null ? null : new Json(json);
        this.error = error;
    }

    public GraphObject getGraphObject() { return graphObject; }
    public FacebookRequestError getError() { return error; }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }

    static final class Json implements GraphUser {
        private final JSONObject json;

        Json(JSONObject json) { this.json = json; }
        public JSONObject getInnerJSONObject() { return json; }
        public String getId() { return json.optString("id", null); }
        public String getName() { return json.optString("name", null); }

        @Override
        public String toString() { return json.toString(); }
    }
}
