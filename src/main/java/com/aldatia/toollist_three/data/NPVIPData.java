/*
 * Plain holder for one VIP entry: sort and new-post counts, a title with two subtitles, a type, a
 * URL, a message and a start time. Accessors spell the prefix as VIP while fields use vip, so
 * setVIPTitle writes vipTitle. Ints start at 0, strings start empty, and every setter stores its
 * argument unchecked.
 */
package com.aldatia.toollist_three.data;

/**
 * VIP 資料型別
 *
 */
public class NPVIPData {

    /**
     * Unlike the board and suggestion entries there is no index field; vipSort is the only
     * ordering value held.
     */
    private int vipSort;
    private int vipNewPost;
    private String vipTitle = "";
    private String vipType = "";
    private String vipUrl = "";
    private String vipMessage = "";
    /**
     * The start time is stored as raw text; no parsing or comparison happens here.
     */
    private String vipStartTime = "";
    private String vipSubTitle1 = "";
    private String vipSubTitle2 = "";

    public void setVIPSubTitle1(String vipSubTitle1) {
        this.vipSubTitle1 = vipSubTitle1;
    }

    public void setVIPSubTitle2(String vipSubTitle2) {
        this.vipSubTitle2 = vipSubTitle2;
    }

    public void setVIPStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public void setVIPMessage(String vipMessage) {
        this.vipMessage = vipMessage;
    }

    public void setVIPSort(int VipSort) {
        this.vipSort = VipSort;
    }

    public void setVIPNewPost(int vipNewPost) {
        this.vipNewPost = vipNewPost;
    }

    public void setVIPTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }

    public void setVIPType(String vipType) {
        this.vipType = vipType;
    }

    public void setVIPUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public String getVIPSubTitle1() {
        return this.vipSubTitle1;
    }

    public String getVIPSubTitle2() {
        return this.vipSubTitle2;
    }

    public int getVIPSort() {
        return this.vipSort;
    }

    public int getVIPNewPost() {
        return this.vipNewPost;
    }

    public String getVIPTitle() {
        return this.vipTitle;
    }

    public String getVIPType() {
        return this.vipType;
    }

    public String getVIPUrl() {
        return this.vipUrl;
    }

    public String getVIPMessage() {
        return this.vipMessage;
    }

    public String getVIPStartTime() {
        return this.vipStartTime;
    }
}
