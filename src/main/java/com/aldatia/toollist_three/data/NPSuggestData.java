/*
 * Plain holder for one suggestion entry: an index, a new-post count, and a title, type and URL.
 * The ints start at 0 and the strings empty; setters store what they are given unchecked, and
 * getters return it unchanged.
 */
package com.aldatia.toollist_three.data;

/**
 * 意見資料型別
 *
 */
public class NPSuggestData {

    /**
     * Unlike the board entry, a suggestion has no sort value, only an index.
     */
    private int suggestIndex;
    private int suggestNewPost;

    private String suggestTitle = "";
    private String suggestType = "";
    private String suggestUrl = "";

    public void setSuggestIndex(int index) {
        this.suggestIndex = index;
    }

    public void setSuggestNewPost(int newPost) {
        this.suggestNewPost = newPost;
    }

    public void setSuggestTitle(String title) {
        this.suggestTitle = title;
    }

    public void setSuggestType(String type) {
        this.suggestType = type;
    }

    public void setSuggestUrl(String url) {
        this.suggestUrl = url;
    }

    public int getSuggestIndex() {
        return this.suggestIndex;
    }

    public int getSuggestNewPost() {
        return this.suggestNewPost;
    }

    public String getSuggestTitle() {
        return this.suggestTitle;
    }

    public String getSuggestType() {
        return this.suggestType;
    }

    public String getSuggestUrl() {
        return this.suggestUrl;
    }
}
