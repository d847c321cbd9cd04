/*
 * Stand-in for Amazon Mobile Analytics' event, which Maven Central does not serve: an event type
 * with named text attributes.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;

public class AnalyticsEvent {

    private final String mbrEventType;
    private final LinkedHashMap<String, String> mbrAttributes = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        mbrEventType = eventType;
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        mbrAttributes.put(name, value);
        return this;
    }

    /**
     * For example "Report spam {Category=Report spam, Label=}".
     */
    @Override
    public String toString() {
        return mbrEventType + " " + mbrAttributes;
    }
}
