package com.zenletro.fruitdatingl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
