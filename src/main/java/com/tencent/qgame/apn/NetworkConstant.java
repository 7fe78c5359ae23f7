/*
 * Declares the integer codes used by the network tracker: native connection types, the codes
 * handed to the JS side, carrier codes, and the lower-case names that key the carrier lookup.
 */
package com.tencent.qgame.apn;

interface NetworkConstant
{

    //////////////////////基本值/////////////////////////	
    int E_APN_UNREACHABLE = 0;
    int E_APN_WIFI = 1;
    int E_APN_2G = 2;
    int E_APN_3G = 3;
    int E_APN_4G = 4;
    int E_APN_UNKNOWN = 5;
    /** JS环境使用的网络相关定义 **/
    int E_JS_APN_NONE = 0;
    int E_JS_APN_MOBILE2G = 2;
    int E_JS_APN_MOBILE3G = 3;
    int E_JS_APN_MOBILE4G = 4;
    /**
     * Wifi is 5 here but 1 natively, so codes meant for the JS side must pass through
     * nativeToJsType. The 2G to 4G codes match their native values.
     */
    int E_JS_APN_WIFI = 5;
    int E_JS_APN_CONNECTED = 6;
    int E_JS_PAN_MOBILE = 1;
    //////////////////////拓展值/////////////////////////	
    int E_CARRIER_UNKNOWN = 0;
    /**
     * These carrier codes end up in carrierType. Code 0 is also what a wifi network or an
     * unmatched name gives.
     */
    int E_CARRIER_CHINA_MOBILE = 1;		//中国移动
    int E_CARRIER_CHINA_UNICOM = 2;		//中国联通
    int E_CARRIER_CHINA_TELECOM = 3;	//中国电信
    int E_CARRIER_CHINA_TIETONG = 4;	//中国铁通
    //////////////////////运营商用名称/////////////////////////
    String NAME_UNKNOWN = "unknown";
    /**
     * These are the keys of mCarrierMap, matched against the network's extra info in lower case.
     */
    String NAME_UNINET = "uninet";
    String NAME_CMNET = "cmnet";
    String NAME_CMWAP = "cmwap";
    String NAME_CMCC = "cmcc";
    String NAME_CMCT = "cmct";
    String NAME_3GNET = "3gnet";
    String NAME_3GWAP = "3gwap";
    String NAME_UNICOM = "unicom";
    String NAME_UNIWAP = "uniwap";
    String NAME_CTNET = "ctnet";
    String NAME_CTWAP = "ctwap";
    String NAME_WIFI = "wifi";
}
