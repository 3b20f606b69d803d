package com.mireto.common.model;

/** Body of the Alipay order request, sent as JSON; amount in yuan. */
public class ZhiFuPayRequest {
    private String subject;
    private String body;
    private String timeoutExpress;
    private String totalAmount;
    private String productCode;

    public ZhiFuPayRequest(String subject, String body, String timeoutExpress, String totalAmount, String productCode) {
        this.subject = subject;
        this.body = body;
        this.timeoutExpress = timeoutExpress;
        this.totalAmount = totalAmount;
        this.productCode = productCode;
    }
}
