/*
 * Stand-in for Firebase JobDispatcher's RetryStrategy, which Maven Central does not serve.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /**
     * A failed job is retried after a wait that grows linearly.
     */
    public static final int DEFAULT_LINEAR = 1;

    private RetryStrategy() {
    }
}
