/*
 * Shared string constants: the analytics endpoint, the names PlatFormUtils uses to look up
 * configuration values, the JSON keys read from the game's jsonData, and the method values
 * _activePermissions accepts.
 */
package com.mitanix.best;

public class ParamsConfig {
    public static final String XLCW_DATA_URL = "http://stats.example/best";

    public static final String APPID = "appId";
    public static final String APIKEY = "appKey";
    public static final String APPSECRET = "appSecret";
    public static final String CHANNELID = "channelId";
    /**
     * Used in _initHost both as the JSON key it reads and as the query parameter name it sends.
     */
    public static final String VETSION = "version";
    public static final String HOSTURL = "hostUrl";
    public static final String BASE64 = "base64";

    public static final String OPENID = "openId";
    public static final String ROLEID = "roleId";
    public static final String NEWLEVEL = "newLevel";
    public static final String LEVEL = "level";
    public static final String SERVERID = "serverId";
    public static final String TOKEN = "token";
    public static final String ISSUCCESS = "isSuccess";
    public static final String PRODUCTID = "productId";
    public static final String GAMEACCOUNT = "gameAccount";
    public static final String LOGINCODE = "loginCode";
    public static final String IS_SELFSDK = "isSelfSDK";


    /**权限 */
    public static final String METHOD = "method";
    /**
     * Matched by a string switch in _activePermissions; any other method value gets no response.
     */
    public static final String METHOD_CAMERA = "CAMERA";
    public static final String METHOD_RECORD_AUDIO = "RECORD_AUDIO";



}
