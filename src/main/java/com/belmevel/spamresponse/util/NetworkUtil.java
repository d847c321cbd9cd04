package com.belmevel.spamresponse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the active network is connected; no network at all gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission in the manifest.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
