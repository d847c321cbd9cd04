/*
 * Stand-in for Firebase JobDispatcher's Trigger, which Maven Central does not serve.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private final int mbrWindowStart;
    private final int mbrWindowEnd;

    private Trigger(int windowStart, int windowEnd) {
        mbrWindowStart = windowStart;
        mbrWindowEnd = windowEnd;
    }

    /**
     * The job runs between windowStart and windowEnd seconds from now.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
