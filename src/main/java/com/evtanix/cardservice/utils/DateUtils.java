package com.evtanix.cardservice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * True while the ID card's expiry date (yyyyMMdd, as OCR reads it) is today or later; false
     * for a past or unreadable date.
     */
    public static boolean compare(String expiryDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date expiry = format.parse(expiryDate);
            Date today = format.parse(format.format(new Date()));
            return !expiry.before(today);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }
}
