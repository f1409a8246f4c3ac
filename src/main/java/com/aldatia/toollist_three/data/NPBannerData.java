/*
 * Holds one banner entry: its position, whether it shows a picture or a web page, the two URLs,
 * and the ImageView and indicator dot bound to it. A new instance is a picture at index 0 with
 * empty URLs and no views.
 */
package com.aldatia.toollist_three.data;

import android.view.View;
import android.widget.ImageView;

/**
 * 跑馬燈廣告資料型別
 *
 */
public class NPBannerData {
    /**
     * setType does not check its argument, so getType may return values other than these two.
     */
    public static final int TYPE_PIC = 0;
    public static final int TYPE_WEBVIEW = 1;

    private int index = 0;
    private int bannerType = TYPE_PIC;
    private String bannerUrl = "";
    private String webViewUrl = "";

    // ImageView
    private ImageView imageView;
    /**
     * Both views stay null until their setters are called, and the getters return them as stored.
     */
    private View dotView;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBannerUrl(String url) {
        this.bannerUrl = url;
    }

    public void setType(int type) {
        this.bannerType = type;
    }

    public void setWebViewUrl(String url) {
        this.webViewUrl = url;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setDotView(View dotView) {
        this.dotView = dotView;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return this.bannerType;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public String getWebViewUrl() {
        return this.webViewUrl;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getDotView() {
        return dotView;
    }

}
