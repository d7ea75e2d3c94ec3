// Stand-in for an NFC tag, a device: an in-memory NTAG21x (4-byte pages, NDEF kept as a TLV from
// page 4, READ 0x30 answers 16 bytes, WRITE 0xA2 answers ACK 0x0A). It is the tag service behind
// real android.nfc.Tag objects, so the framework's own Ndef and NfcA code runs against it.
package com.evtanix.cardservice.host;

import android.nfc.FormatException;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class NfcTagDevice extends INfcTag.Stub {
    /** Pages of an NTAG213 and an NTAG216. */
    public static final int NTAG213 = 45;
    public static final int NTAG216 = 231;
    private static final int SUCCESS = 0;
    private static final int ERROR_IO = -1;

    private final byte[] uid;
    private final byte[] memory;
    private final int pages;
    /** False for a tag that holds no NDEF area: its Tag then offers NfcA alone. */
    public boolean formatted = true;

    public NfcTagDevice(byte[] uid, int pages) {
        this.uid = uid;
        this.pages = pages;
        this.memory = new byte[pages * 4];
        System.arraycopy(uid, 0, memory, 0, Math.min(uid.length, 8));
        int dataBytes = (pages - 9) * 4;
        memory[12] = (byte) 0xE1;
        memory[13] = 0x10;
        memory[14] = (byte) (dataBytes / 8);
        memory[16] = 0x03;
        memory[18] = (byte) 0xFE;
    }

    /** A tag as the phone's NFC service hands it to an app: NfcA and Ndef. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, Math.min(254, (memory[14] & 0xff) * 8 - 3));
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return formatted ? new Tag(uid, getTechList(1), new Bundle[]{nfcA, ndef}, 1, 1L, this)
                : new Tag(uid, getTechList(1), new Bundle[]{nfcA}, 1, 1L, this);
    }

    private boolean locked() {
        return (memory[10] & 0xff) == 0xFF && (memory[11] & 0xff) == 0xFF;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        int command = data[0] & 0xff;
        int page = data.length > 1 ? data[1] & 0xff : -1;
        if (command == 0x30 && page >= 0 && page < pages) {
            byte[] reply = new byte[16];
            for (int i = 0; i < 16; i++) {
                reply[i] = memory[(page * 4 + i) % memory.length];
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, reply);
        }
        // On a real NTAG21x the capability container in page 3 is one-time programmable, so a
        // WRITE there only ORs bits in, and each static lock bit locks its own page; here page 3
        // is overwritten whole, and pages 3 to 15 are refused only once both lock bytes are all
        // ones.
        if (command == 0xA2 && data.length == 6 && page >= 2 && page < pages && !(locked() && page >= 3 && page < 16)) {
            if (page == 2) {
                memory[10] |= data[4];
                memory[11] |= data[5];
            } else {
                System.arraycopy(data, 2, memory, page * 4, 4);
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        int length = memory[17] & 0xff;
        if (memory[16] != 0x03 || length == 0) {
            return null;
        }
        try {
            return new NdefMessage(Arrays.copyOfRange(memory, 18, 18 + length));
        } catch (FormatException e) {
            return null;
        }
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        byte[] bytes = msg.toByteArray();
        // A real NTAG216 holds NDEF messages of several hundred bytes, using a three-byte TLV
        // length; this device keeps only the one-byte length form, so any message over 254 bytes
        // fails.
        if (locked() || bytes.length > 254 || 19 + bytes.length > memory.length) {
            return ERROR_IO;
        }
        memory[16] = 0x03;
        memory[17] = (byte) bytes.length;
        System.arraycopy(bytes, 0, memory, 18, bytes.length);
        memory[18 + bytes.length] = (byte) 0xFE;
        return SUCCESS;
    }

    @Override
    public int connect(int handle, int technology) {
        return SUCCESS;
    }

    @Override
    public int reconnect(int handle) {
        return connect(handle, 0);
    }

    @Override
    public int[] getTechList(int handle) {
        return formatted ? new int[]{TagTechnology.NFC_A, TagTechnology.NDEF} : new int[]{TagTechnology.NFC_A};
    }

    @Override
    public boolean isNdef(int handle) {
        return formatted;
    }

    /**
     * This always answers true, so the tag never leaves the field, whereas a phone's NFC service
     * reports false once the tag is taken away.
     */
    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ERROR_IO;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return !locked();
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return ERROR_IO;
    }

    @Override
    public Tag rediscover(int handle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
