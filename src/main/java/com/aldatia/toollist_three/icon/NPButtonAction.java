package com.aldatia.toollist_three.icon;

/**
 * One menu button of the tool list: its picture and what a tap does (actionType 1 = in-app web view,
 * 2/4/5 = browser, 3 = nothing), with the account data that the browser url's {0}..{4} are filled with (the
 * password only inside the signature {4}; {2} is left empty).
 */
public class NPButtonAction {

    private int actionType;
    private String iconurl;
    private String actionUrl;
    private String appId;
    private String useraccount;
    private String userpwd;
    private String apikey;

    public NPButtonAction(int actionType, String iconurl, String actionUrl, String appId, String useraccount,
                          String userpwd, String apikey) {
        this.actionType = actionType;
        this.iconurl = iconurl;
        this.actionUrl = actionUrl;
        this.appId = appId;
        this.useraccount = useraccount;
        this.userpwd = userpwd;
        this.apikey = apikey;
    }

    public int getActionType() {
        return actionType;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public String getApikey() {
        return apikey;
    }
}
