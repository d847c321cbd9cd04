/*
 * Stand-in for Firebase JobDispatcher's Job, which Maven Central does not serve: a scheduled
 * job, made with Job.Builder.
 */
package com.firebase.jobdispatcher;

public class Job {

    private final String mbrTag;

    private Job(Builder builder) {
        mbrTag = builder.mbrTag;
    }

    public String getTag() {
        return mbrTag;
    }

    /**
     * Only the tag is kept: the other settings are read by the Play services scheduler, a host that
     * is not rebuilt.
     */
    public static class Builder {

        private String mbrTag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            return this;
        }

        public Builder setTag(String tag) {
            mbrTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(int retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        /**
         * Accepts a missing tag or service, where the real build throws ValidationException.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
