package com.zxy.tiny;

/**
 * Stand-in for the Tiny image compressor's entry point com.zxy.tiny.Tiny (not served here).
 * The app only asks it whether debug logging is on; nothing turns it on.
 */
public final class Tiny {
    private static final Tiny instance = new Tiny();

    public static Tiny getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return false;
    }
}
