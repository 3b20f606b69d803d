/*
 * Built once by the seven-argument constructor, with no getters or setters; when it is turned into
 * JSON by reflection, as Gson does, the field names become the keys. totalFee is the only integer
 * field.
 */
package com.mireto.common.model;

/** Body of the WeChat unified-order request, sent as JSON. */
public class WxPayRequest {
    private String outTradeNo;
    private String deviceInfo;
    private String body;
    private int totalFee;
    private String spbillCreateIp;
    private String notifyUrl;
    private String tradeType;

    public WxPayRequest(String outTradeNo, String deviceInfo, String body, int totalFee, String spbillCreateIp,
                        String notifyUrl, String tradeType) {
        this.outTradeNo = outTradeNo;
        this.deviceInfo = deviceInfo;
        this.body = body;
        this.totalFee = totalFee;
        this.spbillCreateIp = spbillCreateIp;
        this.notifyUrl = notifyUrl;
        this.tradeType = tradeType;
    }
}
