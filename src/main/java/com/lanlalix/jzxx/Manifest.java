package com.lanlalix.jzxx;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String DEVICE_POWER="android.permission.DEVICE_POWER";
        public static final String JPUSH_MESSAGE="com.lanlalix.jzxx.permission.JPUSH_MESSAGE";
    }
}
