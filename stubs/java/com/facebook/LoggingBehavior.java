/* Stand-in for the Facebook SDK's LoggingBehavior; not the real SDK. */
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
