package com.evtanix.cardservice.model.label;

/**
 * The merchant of the stored token, with its region code and delivery address.
 */
public class MerchantInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String unionPayRegionCode;
        private String deliveryAddress;

        public String getUnionPayRegionCode() {
            return unionPayRegionCode;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }
    }
}
