/*
 * Stand-in for Firebase JobDispatcher's Constraint, which Maven Central does not serve.
 */
package com.firebase.jobdispatcher;

public final class Constraint {

    /**
     * The job needs some network, of any kind.
     */
    public static final int ON_ANY_NETWORK = 1;

    private Constraint() {
    }
}
