/*
 * A list of categories, each with a numeric code, a name, and a select flag that the category
 * adapters draw as the chosen row.
 */
package com.evtanix.cardservice.model.label;

import java.util.List;

/**
 * One level of the merchant category tree.
 */
public class MerchantTypeModel {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int mccCode;
        private String mccName;
        private boolean select;

        public int getMccCode() {
            return mccCode;
        }

        public String getMccName() {
            return mccName;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * Set by the caller to move the selection.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
