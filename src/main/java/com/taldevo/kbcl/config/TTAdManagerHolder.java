/*
 * Starts the ad SDK at most once per process and returns its manager.
 */
package com.taldevo.kbcl.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲SDK的初始化与管理
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context);
            // Set only after init returns, so an init that throws is tried again next call.
            sInit = true;
        }
    }
}
