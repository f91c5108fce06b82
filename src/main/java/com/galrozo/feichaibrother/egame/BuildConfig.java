package com.galrozo.feichaibrother.egame;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
