/*
 * Writes one string to an NFC tag off the main thread as a single text/plain MIME record of its
 * UTF-8 bytes. A tag that already speaks NDEF is written through Ndef, and any other tag is
 * formatted with the message through NdefFormatable. STATUS_CONNECTED and STATUS_WRITTEN go to the
 * optional StatusListener on the main thread. Every outcome, failures included, comes back as a
 * result Bundle passed to the callback.
 */
package com.unionpay.tag.tagpay;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes data to the tag as one NDEF text/plain record off the main thread, then reports a Bundle
 * of Constant.TAGPAY_CODE and Constant.TAGPAY_MSG to the callback.
 */
public class NfcWriteTask extends AsyncTask<Void, Integer, Bundle> {
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_WRITTEN = 2;

    private final Tag tag;
    private final String data;
    private final ITagpayCallback callback;
    private final StatusListener listener;

    public NfcWriteTask(Tag tag, String data, ITagpayCallback callback, StatusListener listener) {
        this.tag = tag;
        this.data = data;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    protected Bundle doInBackground(Void... voids) {
        try {
            TagUtils.checkContentNotEmpty(data);
            // The message is built before connecting so its size can be checked: "abc" makes a
            // 16-byte message, made of a flag byte, a type length, a payload length, the 10-byte
            // type and 3 payload bytes.
            NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", data.getBytes(Charset.forName("UTF-8"))));
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                publishProgress(STATUS_CONNECTED);
                try {
                    // A read-only tag or an oversized message returns before STATUS_WRITTEN, and
                    // the finally still closes the connection; for example, a tag whose getMaxSize
                    // is 10 refuses the 16-byte "abc" message.
                    if (!ndef.isWritable()) {
                        return result(Constant.TAG_WRITE_DATA_ERROR, "标签只读，无法写入");
                    }
                    if (message.getByteArrayLength() > ndef.getMaxSize()) {
                        return result(Constant.TAG_WRITE_DATA_ERROR, "内容超出标签容量");
                    }
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
            } else {
                NdefFormatable formatable = NdefFormatable.get(tag);
                TagUtils.checkTagNotEmpty(formatable);
                formatable.connect();
                publishProgress(STATUS_CONNECTED);
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
            }
            publishProgress(STATUS_WRITTEN);
            return result(Constant.SUCCESS, "写入成功");
        } catch (IOException e) {
            return result(Constant.TAG_DISCONNECT, "TAG标签连接中断，写入失败");
        } catch (FormatException | RuntimeException e) {
            return result(Constant.TAG_WRITE_DATA_ERROR, "写入失败：" + e.getMessage());
        }
    }

    private static Bundle result(String code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.TAGPAY_CODE, code);
        bundle.putString(Constant.TAGPAY_MSG, msg);
        return bundle;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The listener may be null; the callback used in onPostExecute is not checked, so it must
        // be given.
        if (listener != null) {
            listener.onStatus(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        callback.onResult(bundle);
    }
}
