// Stand-in for Google Play services' analytics Tracker, which is not served here: it logs what it
// is sent and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", mScreenName + " " + hit);
    }
}
