package com.centauri.oversea.api.request;

/**
 * Stand-in for the Centauri game request: the payer and the game's pay account.
 */
public class CTIGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
}
