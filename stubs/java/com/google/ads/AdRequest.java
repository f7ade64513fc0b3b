/*
 * Stand-in for AdMob's AdRequest, not the ad service: it keeps the testing flag.
 */
package com.google.ads;

public class AdRequest {
    private boolean testing;

    public AdRequest setTesting(boolean testing) {
        this.testing = testing;
        return this;
    }
}
