/*
 * NFC tag operations for TagPay: read tag data, write data with progress reports, and activate a
 * tag for an order, with results passed to a callback.
 */
package com.unionpay.tag.tagpay;

import android.nfc.Tag;

public interface ITagpay {
    void getNfcTagData(ITagpayCallback callback);

    /**
     * NFC数据写入
     *
     * @param data 写入的数据
     */
    boolean writeNfcData(Tag nfcTag, String data, ITagpayCallback callback, StatusListener listener);

    /**
     * NFC标签激活
     *
     * @param tagPayOrder TagPay的订单号
     */
    boolean enableNfcTag(String tagPayOrder, ITagpayCallback callback);
}
