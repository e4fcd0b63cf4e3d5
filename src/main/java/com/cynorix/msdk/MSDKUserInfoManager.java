/*
 * Holds the current player's account, role, zone, level and related game details as strings in one
 * process-wide instance for other SDK code to read. Every field starts as an empty string. The
 * single setters overwrite unconditionally, even with null, whereas setUserInfo and setUserInfo2
 * apply only non-empty arguments, so callers can update a subset. clientVersion is set only
 * through its own setter.
 */
package com.cynorix.msdk;

import android.text.TextUtils;

import com.cynorix.msdk.core.util.BaseUtil;

public class MSDKUserInfoManager {
    /**
     * Log tag used only by setUserInfo2.
     */
    private static String TAG = "MSDKUserInfoManager";
    /**
     *账号ID
     */
    private String accountId = "";
    /**
     *角色ID
     */
    private String roleId = "";
    /**
     *服务器ID
     */
    private String zoneId = "";
    /**
     *角色等级
     */
    private String level = "";

    /**
     *角色创建时间
     */
    private String  userCreateTime = "";

    /**
     *玩家剩余的第三方货币
     */
    private String  currentDiamond = "";

    /**
     *游戏语言
     */
    private String  gameLanguage = "";

    /**
     *角色创建国家码
     */
    private String userCreateCountry = "";

    /**
     *游戏内版本号
     */
    private String clientVersion = "";

    /**
     * The holder is loaded on the first getInstance call, so the JVM creates the single instance
     * lazily and without explicit locking.
     */
    private static class MSDKUserInfoHolder{
        private static MSDKUserInfoManager INSTANCE = new MSDKUserInfoManager();
    }

    private MSDKUserInfoManager() {
    }

    public static MSDKUserInfoManager getInstance() {
        return MSDKUserInfoHolder.INSTANCE;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getCurrentDiamond() {
        return currentDiamond;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserCreateCountry() {
        return userCreateCountry;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * The plain setters store the argument as given, so null or empty clears what setUserInfo
     * left, and the matching getter may then return null.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setCurrentDiamond(String currentDiamond) {
        this.currentDiamond = currentDiamond;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserCreateCountry(String userCreateCountry) {
        this.userCreateCountry = userCreateCountry;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * 设置用户信息
     * @param accountId 账号ID
     * @param roleId 角色ID
     * @param zoneId 服务器ID
     * @param level 角色等级
     * @param userCreateTime 角色创建时间
     * @param currentDiamond 玩家剩余的第三方货币
     * @param gameLanguage 游戏语言
     */
    public void setUserInfo(String accountId, String roleId, String zoneId, String level, String userCreateTime, String currentDiamond, String gameLanguage) {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the field unchanged. For
        // example, setUserInfo("a1", "", null, "5", ...) sets accountId to a1 and level to 5 but
        // keeps the old roleId and zoneId.
        if (!TextUtils.isEmpty(accountId)) {
            this.accountId = accountId;
        }
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(zoneId)) {
            this.zoneId = zoneId;
        }
        if (!TextUtils.isEmpty(level)) {
            this.level = level;
        }
        if (!TextUtils.isEmpty(userCreateTime)) {
            this.userCreateTime = userCreateTime;
        }
        if (!TextUtils.isEmpty(currentDiamond)) {
            this.currentDiamond = currentDiamond;
        }
        if (!TextUtils.isEmpty(gameLanguage)) {
            this.gameLanguage = gameLanguage;
        }
    }

    /**
     * 设置用户信息
     * @param accountId 账号ID
     * @param roleId 角色ID
     * @param zoneId 服务器ID
     * @param level 角色等级
     * @param userCreateTime 角色创建时间
     * @param currentDiamond 玩家剩余的第三方货币
     * @param gameLanguage 游戏语言
     * @param userCreateCountry 角色创建国家码
     */
    public void setUserInfo2(String accountId, String roleId, String zoneId, String level,
                             String userCreateTime, String currentDiamond, String gameLanguage,
                             String userCreateCountry) {
        // Follows the same skip-empty rule as setUserInfo, with userCreateCountry added; neither
        // method can clear a field.
        if (!TextUtils.isEmpty(accountId)) {
            this.accountId = accountId;
        }
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(zoneId)) {
            this.zoneId = zoneId;
        }
        if (!TextUtils.isEmpty(level)) {
            this.level = level;
        }
        if (!TextUtils.isEmpty(userCreateTime)) {
            this.userCreateTime = userCreateTime;
        }
        if (!TextUtils.isEmpty(currentDiamond)) {
            this.currentDiamond = currentDiamond;
        }
        if (!TextUtils.isEmpty(gameLanguage)) {
            this.gameLanguage = gameLanguage;
        }
        if (!TextUtils.isEmpty(userCreateCountry)) {
            // The country is logged only when a non-empty value is applied.
            this.userCreateCountry = userCreateCountry;
            BaseUtil.MSDKLogD(TAG, "userCreateCountry:" + userCreateCountry);
        }
    }
}
