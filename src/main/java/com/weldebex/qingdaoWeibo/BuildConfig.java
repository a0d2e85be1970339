package com.weldebex.qingdaoWeibo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
