package com.fenvoria.fsymanage;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
