package com.oh1.mappaper;

/**
 * Build constants. Only the free flavour is built, the one that MainActivity.isFree and
 * MapDownloader fix.
 */
public final class BuildConfig {
    public static final String FLAVOR = "free";
}
