package com.facebook.ads;

/**
 * Stand-in for the Audience Network banner sizes (height in dp).
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }
}
