/*
 * Checks that DateUtils.compare accepts yyyyMMdd dates of today and tomorrow and rejects
 * yesterday, a dashed date and null.
 */
package com.evtanix.cardservice.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {
    @Test
    public void expiryIsValidUntilItsDayPasses() {
        long day = 24L * 3600 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        assertTrue(DateUtils.compare(format.format(new Date())));
        assertTrue(DateUtils.compare(format.format(new Date(System.currentTimeMillis() + day))));
        assertFalse(DateUtils.compare(format.format(new Date(System.currentTimeMillis() - day))));
        // A far-future date still fails when written with dashes, so the format matters as well as
        // the day.
        assertFalse(DateUtils.compare("2038-01-01"));
        assertFalse(DateUtils.compare(null));
    }
}
