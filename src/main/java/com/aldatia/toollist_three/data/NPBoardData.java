/*
 * Plain holder for one board entry: three int values that start at 0 and three strings that start
 * empty. Each setter stores its argument as given with no checks, and each getter returns it
 * unchanged.
 */
package com.aldatia.toollist_three.data;

/**
 * 看板資料型別
 *
 */
public class NPBoardData {

    /**
     * Index, sort order and new-post count are kept as separate ints; nothing here links sort to
     * index or bounds either of them.
     */
    private int boardIndex;
    private int boardSort;
    private int boardNewPost;

    private String boardTitle = "";
    private String boardType = "";
    private String boardUrl = "";

    public void setBoardIndex(int index) {
        this.boardIndex = index;
    }

    public void setBoardSort(int sort) {
        this.boardSort = sort;
    }

    public void setBoardNewPost(int newPost) {
        this.boardNewPost = newPost;
    }

    public void setBoardTitle(String title) {
        this.boardTitle = title;
    }

    public void setBoardType(String type) {
        this.boardType = type;
    }

    public void setBoardUrl(String url) {
        this.boardUrl = url;
    }

    public int getBoardIndex() {
        return this.boardIndex;
    }

    public int getBoardSort() {
        return this.boardSort;
    }

    public int getBoardNewPost() {
        return this.boardNewPost;
    }

    public String getBoardTitle() {
        return this.boardTitle;
    }

    public String getBoardType() {
        return this.boardType;
    }

    public String getBoardUrl() {
        return this.boardUrl;
    }
}
