package com.zenvenor.quanminsifu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
