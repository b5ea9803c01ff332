package com.dalrebex.sdd;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
