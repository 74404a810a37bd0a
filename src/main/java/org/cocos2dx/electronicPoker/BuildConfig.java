package org.cocos2dx.electronicPoker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
