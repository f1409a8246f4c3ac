/*
 * Holds one bookmark: id, title, memo, type, status, log date, a web view URL, and URLs plus
 * decoded bitmaps for a released and a pressed picture. It implements Serializable so a bookmark
 * can be written with Java object streams, but the two bitmaps are transient and are left out of
 * that stream. Every field is set only through its setter, with no checks.
 */
package com.aldatia.toollist_three.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 書籤資料型別
 *
 */
public class NPBookMarkData implements Serializable {

    /**
     * ID and status start at -1 instead of 0, so a bookmark whose setters never ran can be told
     * apart from one holding id 0 or status 0.
     */
    private int bookmarkID = -1 ;
    private String bookmarkTitle = "";
    private String bookmarkPicUrlRelease = "";
    private String bookmarkPicUrlPressed = "";
    private int bookmarkStatus = -1;
    private String bookmarkMemo = "";
    /**
     * The log date is kept as a plain string and is never parsed here.
     */
    private String bookmarkLogdate = "";
    private String bookmarkType = "";
    private String bookmarkWebViewUrl = "";
    /**
     * Transient: after deserialization both bitmaps are null even if they were set before writing,
     * so code that reads a deserialized bookmark must check for null before using them.
     */
    private transient Bitmap bookmarkBitmapRelease = null;
    private transient Bitmap bookmarkBitmapPressed = null;

    public Bitmap getBookmarkBitmapRelease() {
        return bookmarkBitmapRelease;
    }

    public void setBookmarkBitmapRelease(Bitmap bookmarkBitmapRelease) {
        this.bookmarkBitmapRelease = bookmarkBitmapRelease;
    }

    public Bitmap getBookmarkBitmapPressed() {
        return bookmarkBitmapPressed;
    }

    public void setBookmarkBitmapPressed(Bitmap bookmarkBitmapPressed) {
        this.bookmarkBitmapPressed = bookmarkBitmapPressed;
    }

    public String getBookmarkWebViewUrl() {
        return bookmarkWebViewUrl;
    }

    public void setBookmarkWebViewUrl(String bookmarkWebViewUrl) {
        this.bookmarkWebViewUrl = bookmarkWebViewUrl;
    }

    public String getBookmarkType() {
        return bookmarkType;
    }

    public void setBookmarkType(String bookmarkType) {
        this.bookmarkType = bookmarkType;
    }

    public String getBookmarkLogdate() {
        return bookmarkLogdate;
    }

    public void setBookmarkLogdate(String bookmarkLogdate) {
        this.bookmarkLogdate = bookmarkLogdate;
    }

    public String getBookmarkMemo() {
        return bookmarkMemo;
    }

    public void setBookmarkMemo(String bookmarkMemo) {
        this.bookmarkMemo = bookmarkMemo;
    }

    public int getBookmarkStatus() {
        return bookmarkStatus;
    }

    public void setBookmarkStatus(int bookmarkStatus) {
        this.bookmarkStatus = bookmarkStatus;
    }

    public String getBookmarkPicUrlPressed() {
        return bookmarkPicUrlPressed;
    }

    public void setBookmarkPicUrlPressed(String bookmarkPicUrlPressed) {
        this.bookmarkPicUrlPressed = bookmarkPicUrlPressed;
    }

    public String getBookmarkPicUrlRelease() {
        return bookmarkPicUrlRelease;
    }

    public void setBookmarkPicUrlRelease(String bookmarkPicUrlRelease) {
        this.bookmarkPicUrlRelease = bookmarkPicUrlRelease;
    }

    public String getBookmarkTitle() {
        return bookmarkTitle;
    }

    public void setBookmarkTitle(String title) {
        this.bookmarkTitle = title;
    }

    public int getBookmarkID() {
        return bookmarkID;
    }

    public void setBookmarkID(int bookmarkID) {
        this.bookmarkID = bookmarkID;
    }
}
