/*
 * Holds the code and message returned when a label is activated, and is read-only.
 */
package com.evtanix.cardservice.model.label;

/**
 * Answer of a label activation.
 */
public class ActiveLabelModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
