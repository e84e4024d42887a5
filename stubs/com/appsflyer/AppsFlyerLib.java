// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: does nothing but log.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application app, String devKey) {
        Log.d(TAG, "startTracking devKey=" + devKey);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.d(TAG, "registerConversionListener " + listener);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, "trackEvent " + eventName + " " + values);
    }
}
