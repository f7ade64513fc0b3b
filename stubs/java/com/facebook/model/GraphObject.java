/* Stand-in for the Facebook SDK's GraphObject: a Graph API answer as JSON; not the real SDK. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
