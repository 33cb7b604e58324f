/*
 * Stand-in for AdMob (an ad service, not served as a jar): the one size the banner asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
