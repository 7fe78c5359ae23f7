package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK: no tracking session is ever started here, so there is no adid.
 */
public class Adjust {
    public static String getAdid() {
        return null;
    }
}
