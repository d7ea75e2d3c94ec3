package com.evtanix.cardservice;

/**
 * Paths of the label endpoints, appended to the server's ".../mspigx" base.
 */
public class Constants {
    public static final String MERCHANT_INFO_URL = "/tag/merchant/info";
    public static final String MERCHANT_NAME_URL = "/tag/merchant/names";
    public static final String MERCHANT_NAME_LIST_URL = "/tag/merchant/names/change";
    public static final String MERCHANT_TYPE_URL = "/tag/mcc";
    public static final String MERCHANT_BIND_LABEL_URL = "/tag/bind";
    public static final String MERCHANT_ACTIVE_LABEL_URL = "/tag/active";
}
