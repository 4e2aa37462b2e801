// Stand-in for the ad service's MobileAds, which no registry here serves: there is nothing to
// initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
