/*
 * A status plus a nested Data holding payStatus; Data is static, so a parser can build it without
 * an outer instance.
 */
package com.mireto.common.model;

public class QueryOrderResult {
    private int status;
    private Data data;

    public int getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private int payStatus;

        public int getPayStatus() { return payStatus; }
    }
}
