/*
 * Stand-in for Firebase JobDispatcher's Lifetime, which Maven Central does not serve.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /**
     * The job stays scheduled across reboots.
     */
    public static final int FOREVER = 1;

    private Lifetime() {
    }
}
