package com.velribex.vids1song;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
