/*
 * Stand-in for Google Play services (a device service, not served as a jar): only the member
 * that the settings screen reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
