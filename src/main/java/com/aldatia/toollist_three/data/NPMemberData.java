/*
 * Keeps one member's game account, game name, role id and server id in static fields, so there is
 * a single copy per loaded class that every caller shares. Any setter call replaces the value
 * everywhere, and each value reads as an empty string until it is set.
 */
package com.aldatia.toollist_three.data;

/**
 * 會員資料型別
 *
 */
public class NPMemberData {

    private static String gameAccount = "";
    private static String playGameName = "";
    private static String roleID = "";
    private static String serverID = "";

    public static void setMemberGameAccount(String account) {
        gameAccount = account;
    }

    public static void setMemberPlayGameName(String gameName) {
        playGameName = gameName;
    }

    public static void setMemberRoleID(String roleID) {
        NPMemberData.roleID = roleID;
    }

    public static void setMemberServerID(String serverID) {
        NPMemberData.serverID = serverID;
    }

    public static String getMemberGameAccount() {
        return gameAccount;
    }

    public static String getMemberPlayGameName() {
        return playGameName;
    }

    public static String getMemberRoleID() {
        return roleID;
    }

    public static String getMemberServerID() {
        return serverID;
    }
}
