/*
 * Holds just a status code; TeaNJClassFragment continues only on 200.
 */
package com.mireto.common.model;

public class CommonResult {
    private int status;

    public int getStatus() { return status; }
}
