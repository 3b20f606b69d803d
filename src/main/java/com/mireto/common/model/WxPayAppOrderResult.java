/*
 * Eight app-pay values, timeStamp included, are kept as strings with getters only, so each reaches
 * the caller exactly as parsed. The server computed sign over the others, so they must not be
 * reformatted.
 */
package com.mireto.common.model;

/** The app-pay parameters the server signs for a WeChat order. */
public class WxPayAppOrderResult {
    private String appId;
    private String outTradeNo;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() { return appId; }
    public String getOutTradeNo() { return outTradeNo; }
    public String getPartnerId() { return partnerId; }
    public String getPrepayId() { return prepayId; }
    public String getPackageValue() { return packageValue; }
    public String getNonceStr() { return nonceStr; }
    public String getTimeStamp() { return timeStamp; }
    public String getSign() { return sign; }
}
