package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ad platform's channel SDK, which is not served: it finds no channel, so the
 * app falls back to its SS_CHANNEL_ID meta-data.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
