package com.mireto.common.model;

/** EventBus event: a renewal was paid. */
public class PaySuccessEvent {
    private String message;

    public PaySuccessEvent(String message) { this.message = message; }
}
