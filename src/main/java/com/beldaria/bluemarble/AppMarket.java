/*
 * Opens store pages through ACTION_VIEW intents: the app's own listing, built from the market_url
 * string with the package name appended, and a developer page from developer_url. When no activity
 * can handle an intent, the failure is logged and the call returns without throwing.
 */
package com.beldaria.bluemarble;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppMarket {

    public static void rateNow(final Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, getMarketURI(context));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(AppMarket.class.getSimpleName(), "Market Intent not found");
        }
    }

    public static void goToDeveloperStore(final Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, getDeveloperURI(context));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(AppMarket.class.getSimpleName(), "Market Intent not found");
        }
    }

    public static Uri getMarketURI(final Context context) {
        // The package name is appended as it stands, so market_url must end with whatever prefix
        // precedes it.
        return Uri.parse(context.getString(R.string.market_url) + context.getPackageName());
    }

    public static Uri getDeveloperURI(final Context context) {
        return Uri.parse(context.getString(R.string.developer_url));
    }
}
