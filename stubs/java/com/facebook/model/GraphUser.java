/* Stand-in for the Facebook SDK's GraphUser: a user from the Graph API; not the real SDK. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
