/*
 * Stand-in for Mixpanel's analytics client (com.mixpanel.android.mpmetrics.MixpanelAPI), which is
 * an outside service and not rebuilt here. It keeps the calls the app makes and sends nothing
 * anywhere: tracked events are only written to the log, under the tag "MixpanelAPI".
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {

    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI();
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("MixpanelAPI", "track: " + eventName + (properties == null ? "" : " " + properties));
    }

    public void flush() {
    }
}
