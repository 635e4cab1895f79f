package com.ralsarex.mobile72.gs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
