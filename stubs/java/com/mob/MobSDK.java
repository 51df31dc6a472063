package com.mob;

/**
 * Stand-in for Mob's com.mob.MobSDK (not served here). The real SDK waits for this privacy
 * consent before it sends anything; the SMSSDK stand-in sends nothing off the device, so the
 * consent gates nothing.
 */
public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
