package com.garvovex.intellicenter2.util;

import android.content.Context;

/**
 * Answers whether the device currently has a usable network connection.
 */
public class NetworkState {

    private final Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnectionAvailable() {
        return DUtils.isOnline(context);
    }
}
