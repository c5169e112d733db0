/*
 * Stand-in for the analytics tracker: it records the views it is sent.
 */
package com.google.analytics.tracking.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private final List<String> views = new CopyOnWriteArrayList<String>();

    public void sendView(String appScreen) {
        views.add(appScreen);
    }

    public List<String> getSentViews() {
        return views;
    }
}
