package net.torlenix.geometriaru2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
