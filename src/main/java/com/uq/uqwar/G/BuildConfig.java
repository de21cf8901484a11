package com.uq.uqwar.G;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
