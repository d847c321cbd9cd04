/*
 * Stand-in for Firebase JobDispatcher's Job, which Maven Central does not serve: the settings of
 * one job, made with Job.Builder.
 */
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> mbrService;
    private final String mbrTag;
    private final boolean mbrRecurring;
    private final int mbrLifetime;
    private final Trigger mbrTrigger;
    private final boolean mbrReplaceCurrent;
    private final int mbrRetryStrategy;
    private final int[] mbrConstraints;

    private Job(Builder builder) {
        mbrService = builder.mbrService;
        mbrTag = builder.mbrTag;
        mbrRecurring = builder.mbrRecurring;
        mbrLifetime = builder.mbrLifetime;
        mbrTrigger = builder.mbrTrigger;
        mbrReplaceCurrent = builder.mbrReplaceCurrent;
        mbrRetryStrategy = builder.mbrRetryStrategy;
        mbrConstraints = builder.mbrConstraints;
    }

    public String getTag() {
        return mbrTag;
    }

    public static class Builder {

        private Class<? extends JobService> mbrService;
        private String mbrTag;
        private boolean mbrRecurring;
        private int mbrLifetime;
        private Trigger mbrTrigger;
        private boolean mbrReplaceCurrent;
        private int mbrRetryStrategy;
        private int[] mbrConstraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mbrService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mbrTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mbrRecurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mbrLifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mbrTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mbrReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(int retryStrategy) {
            mbrRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mbrConstraints = constraints;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
