/*
 * Receives integer progress updates while a tag operation runs.
 */
package com.unionpay.tag.tagpay;

/**
 * Tag操作过程中的进度
 */
public interface StatusListener {
    public void onStatus(int status);
}
