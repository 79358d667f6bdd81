// Stand-in for the ad SDK, which no registry here serves: only what the app calls.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType { LOAD }
