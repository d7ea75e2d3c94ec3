/*
 * Reply of the merchant name lookup: the canChange flag and the list of names. Each name has a
 * code and an attention flag, which MerchantNameAdapter draws as the selected row.
 */
package com.evtanix.cardservice.model.label;

import java.util.List;

/**
 * Merchant names for a city, address and MCC; canChange tells whether another list may be asked.
 */
public class MerchantNameModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean canChange;
        private List<MerList> merList;

        public boolean isCanChange() {
            return canChange;
        }

        public List<MerList> getMerList() {
            return merList;
        }

        public static class MerList {
            private String merName;
            private String merCode;
            private boolean attention;

            public String getMerName() {
                return merName;
            }

            public String getMerCode() {
                return merCode;
            }

            public boolean isAttention() {
                return attention;
            }

            /**
             * The only setter, so a caller moves the selection by clearing the old item's flag and
             * setting the new one.
             */
            public void setAttention(boolean attention) {
                this.attention = attention;
            }
        }
    }
}
