package com.game.flow;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
