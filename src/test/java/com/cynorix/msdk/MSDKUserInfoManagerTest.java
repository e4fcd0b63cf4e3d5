/*
 * Checks that the shared MSDKUserInfoManager instance merges a second setUserInfo2 call field by
 * field. Empty or null arguments leave the earlier value in place, and non-empty ones replace it.
 */
package com.cynorix.msdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKUserInfoManagerTest {

    @Test
    public void setUserInfo2KeepsEarlierValuesWhereTheNewOnesAreEmpty() {
        MSDKUserInfoManager info = MSDKUserInfoManager.getInstance();
        info.setUserInfo2("acc1", "role1", "zone1", "10", "2026-01-01", "50", "en", "DE");
        // Empty strings for account, create time, diamonds and country, and null for role, so
        // those five must keep the first call's values.
        info.setUserInfo2("", null, "zone2", "11", "", "", "fr", "");

        assertEquals("acc1", info.getAccountId());
        assertEquals("role1", info.getRoleId());
        assertEquals("zone2", info.getZoneId());
        assertEquals("11", info.getLevel());
        assertEquals("2026-01-01", info.getUserCreateTime());
        assertEquals("50", info.getCurrentDiamond());
        assertEquals("fr", info.getGameLanguage());
        assertEquals("DE", info.getUserCreateCountry());
    }
}
