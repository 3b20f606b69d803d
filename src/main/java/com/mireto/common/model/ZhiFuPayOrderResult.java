/*
 * A payment-order answer: a numeric status plus a nested Data that holds a trade number and an
 * order string, read only through getters.
 */
package com.mireto.common.model;

public class ZhiFuPayOrderResult {
    private int status;
    private Data data;

    public int getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private String tradeNo;
        private String order;

        public String getTradeNo() { return tradeNo; }
        public String getOrder() { return order; }
    }
}
