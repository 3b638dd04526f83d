// Stand-in for the ad SDK, which no registry here serves: it only lets the app's calls run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing: no ad service is started.
     */
    public static void initialize(Context context) {
    }
}
