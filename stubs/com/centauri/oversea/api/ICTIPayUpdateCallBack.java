package com.centauri.oversea.api;

/**
 * Stand-in for the Centauri init callback.
 */
public interface ICTIPayUpdateCallBack {
    void onUpdate(int retCode, String message);
}
