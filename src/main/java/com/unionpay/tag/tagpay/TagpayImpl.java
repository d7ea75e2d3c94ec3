/*
 * Implements ITagpay by handing writes to an NfcWriteTask built from the tag, data, callback and
 * listener; reading does nothing and activation returns false.
 */
package com.unionpay.tag.tagpay;

import android.nfc.Tag;

public class TagpayImpl implements ITagpay {
    private static final String logTag = "TagpayImpl";


    @Override
    public void getNfcTagData(ITagpayCallback callback) {
    }

    @Override
    public boolean writeNfcData(Tag nfcTag, String data, ITagpayCallback callback, StatusListener listener) {
        NfcWriteTask task = new NfcWriteTask(nfcTag,data,callback,listener);
        task.execute();
        // Returns false right after starting the task, so this value does not report the write's
        // outcome.
        return false;
    }

    @Override
    public boolean enableNfcTag(String tagPayOrder, ITagpayCallback callback) {
        return false;
    }

}
