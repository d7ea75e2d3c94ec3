package com.evtanix.cardservice.model.label;

/**
 * Answer of a label bind: the qrCode and the nfcTag to write to the tag.
 */
public class BindLabelModel {
    private int code;
    private String msg;
    public Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String qrCode;
        private String nfcTag;

        public String getQrCode() {
            return qrCode;
        }

        public String getNfcTag() {
            return nfcTag;
        }
    }
}
