/*
 * Unit tests for rules shared by requests and screens: the signature Utils builds from header
 * pairs, ordering of two date strings, turning unix seconds into date-time text, and parsing a
 * login reply into UserInfo.
 */
package com.alsania.peisong;

import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.utils.Utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the requests and screens rest on: the sign header, dates and the login body. */
public class RulesTest extends AppTestBase {

    @Test
    public void signatureIsTheMd5OfTheSortedPairsWithNullAsEmpty() {
        Map<String, String> headers = new HashMap<>();
        headers.put("timestamp", "1700000000");
        headers.put("phone", "13800138000");
        headers.put("Authorization", "Bearer t");
        // The null value stays in the map, so the fixed digest below also pins how getSignature
        // treats a null entry.
        headers.put("code", null);
        assertEquals("87246d775929263357ad14d3233299ed", Utils.getSignature(headers));
    }

    @Test
    public void dateRangeHoldsWhenTheEndIsOnOrAfterTheStart() {
        assertTrue(Utils.isDate2Bigger("2026-01-01", "2026-01-01"));
        assertTrue(Utils.isDate2Bigger("2026-01-01", "2026-01-02"));
        assertFalse(Utils.isDate2Bigger("2026-01-02", "2026-01-01"));
        // An unparsable end date gives false rather than throwing.
        assertFalse(Utils.isDate2Bigger("2026-01-02", "不是日期"));
    }

    @Test
    public void unixSecondsBecomeADateAndTime() {
        TimeZone zone = TimeZone.getDefault();
        // The expected text is UTC. 1700000000 s is 19675 whole days (2023-11-14) plus 80000 s,
        // which is 22:13:20. The finally block restores the default zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2023-11-14 22:13:20", Utils.stampToDate("1700000000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aBodyWithoutAUserIsNoUserInfo() {
        assertNull(UserInfo.objectFromData("{\"code\":400,\"msg\":\"验证码错误\"}"));
        assertNull(UserInfo.objectFromData("验证码错误"));
        assertEquals("张三", UserInfo.objectFromData("{\"ticket\":\"t\",\"user\":{\"name\":\"张三\",\"phone\":\"1\"}}").getUser().getName());
    }
}
