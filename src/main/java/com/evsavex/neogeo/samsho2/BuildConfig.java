package com.evsavex.neogeo.samsho2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
