/*
 * Static helpers for NFC tags: argument checks, locking a tag by writing lock bytes over NfcA, and
 * reading NDEF record payloads as text. Both tag operations open and close their own connection
 * and report outcomes, failures included, as returned strings rather than exceptions.
 */
package com.unionpay.tag.tagpay;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;

public class TagUtils {
    private static final String logTag = "TagUtils";

    /**
     * Rejects null or zero-length content with an unchecked exception, so callers need no throws
     * clause.
     */
    public static void checkContentNotEmpty(String content) {
        if (content == null || content.length() <= 0) {
            throw new InvalidParameterException("内容为空");
        }
    }

    /**
     * Throws IOException for a null technology handle, so a tag lacking NfcA or Ndef support falls
     * into the callers' existing IOException handling and returns their failure text.
     */
    public static void checkTagNotEmpty(Object tag) throws IOException {
        if (tag == null) {
            throw new IOException("Tag不存在");
        }
    }

    /**
     * 锁定标签
     *
     * @param tag android.nfc.Tag
     */
    public static String lockTag(Tag tag) {

        try {
            byte[] cmd = {(byte) 48, (byte) 2};
            NfcA nfcA = NfcA.get(tag);
            checkTagNotEmpty(nfcA);
            nfcA.connect();
            if (nfcA.isConnected()) {

                /**
                 * 用“锁字节”锁定标签
                 */
                byte[] byte_bys = nfcA.transceive(cmd);
                // Builds the lock write from the first two bytes of the previous command's reply
                // followed by two 0xFF bytes; a reply shorter than two bytes throws an index
                // exception, which is not caught here.
                byte[] bys = {(byte) 162, (byte) 2, byte_bys[0], byte_bys[1], (byte) 255, (byte) 255};

                /*
                 * 写“锁定控制页”
                 */
                byte[] CC_lockByte = {(byte) (0xA2), (byte) (0xE2), (byte) (0xFF), (byte) (0x3F), 0x00, (byte) (0xBD)};

                byte[] result = nfcA.transceive(bys);

                // Only a single-byte 0x0A reply counts as accepted; any other reply closes the
                // connection and fails the lock.
                if (result.length != 1 || result[0] != 0x0A) {
                    nfcA.close();
                    return "锁定标签失败";
                }
                // Sent only after the lock-byte write is accepted, so a rejected first write
                // leaves this page unwritten.
                result = nfcA.transceive(CC_lockByte);
                if (result.length != 1 || result[0] != 0x0A) {
                    nfcA.close();
                    return "锁定标签失败";
                }
                nfcA.close();
                return "锁定标签成功";
            } else {
                nfcA.close();
                return "TAG标签连接中断，锁定失败";
            }
        } catch (IOException e) {
            return "锁定标签失败";
        }

    }


    /**
     * 读取标签的信息
     *
     * @param tag
     * @return String
     */
    public static String readTag(Tag tag) {
        // Appends every record's payload decoded as UTF-8 with no separator, so payloads "ab" and
        // "cd" yield "abcd".
        StringBuffer sb = new StringBuffer();
        if (tag != null) {
            Ndef ndef = Ndef.get(tag);// Ndef 接口类用于读NFC
            try {
                checkTagNotEmpty(ndef);
                ndef.connect();
                NdefMessage ndefMessage = ndef.getNdefMessage();// 获取NFC的内容
                // A formatted tag with no message yet reads as empty text.
                NdefRecord[] records = ndefMessage == null ? new NdefRecord[0] : ndefMessage.getRecords();
                for (int i = 0; i < records.length; i++) {
                    sb.append(new String(records[i].getPayload(), Charset
                            .forName("UTF-8")));
                    ndef.close();
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // Error text is returned in place of content, so a caller gets a String either way
                // and cannot tell failure from tag data by type.
                return e.getMessage();
            } catch (FormatException e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }
        return "android.nfc.Tag为null";
    }

}
