package com.centauri.oversea.api.request;

/**
 * Stand-in for the Centauri product info callback; the answer is JSON text.
 */
public interface ICTIProductInfoCallback {
    void onProductInfoResp(String productInfo);
}
