// Stand-in for the ad SDK, which no registry here serves: only what the app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes { CUSTOMIZE_SCENES }
}
