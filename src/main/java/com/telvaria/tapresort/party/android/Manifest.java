/*
 * Holds the custom permission string constant under this app's package namespace.
 */
package com.telvaria.tapresort.party.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvaria.tapresort.party.android.permission.C2D_MESSAGE";
    }
}
