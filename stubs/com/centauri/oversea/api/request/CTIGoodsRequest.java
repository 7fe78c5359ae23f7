package com.centauri.oversea.api.request;

/**
 * Stand-in for the Centauri goods request: the game request plus the product and where it is sold.
 */
public class CTIGoodsRequest extends CTIGameRequest {
    public static class MpInfo {
        public String productid;
        public String payChannel;
    }

    public MpInfo mpInfo = new MpInfo();
    public String country;
    public String currency_type;
}
