package com.rallezo.pocketplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
