package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics set-up (com.umeng.commonsdk.UMConfigure). The served Umeng AAR
 * fails bytecode verification on the JVM, and analytics reports to a service that is not
 * rebuilt here, so set-up does nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
