package com.renravan.prayertime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
