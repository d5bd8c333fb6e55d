package com.lanlalix.jzxx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
