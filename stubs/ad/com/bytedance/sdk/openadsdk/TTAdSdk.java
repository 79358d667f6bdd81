// Stand-in for the ad SDK, which no registry here serves: only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
