/* Stand-in for the Facebook SDK's Settings: no logging behaviour is enabled. Not the real SDK. */
package com.facebook;

public final class Settings {
    private Settings() { }
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) { return false; }
}
