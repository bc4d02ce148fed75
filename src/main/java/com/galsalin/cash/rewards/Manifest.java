/*
 * Holds the app's custom permission name string, C2D_MESSAGE, in a nested permission class.
 */
package com.galsalin.cash.rewards;

public final class Manifest {

    /**
     * Wrapper class for Manifest.permission.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galsalin.cash.rewards.permission.C2D_MESSAGE";
    }
}
