package com.aldatia.toollist_three.data;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 圖片資料型別
 *
 */
public class NPImageData {

    private String path = "";
    private RelativeLayout imageRLayout = null;
    private ImageView deleteImgView = null;

    public NPImageData(String path, RelativeLayout imageRLayout, ImageView deleteImgView) {
        this.path = path;
        this.imageRLayout = imageRLayout;
        this.deleteImgView = deleteImgView;
    }

    public ImageView getDeleteImgView() {
        return deleteImgView;
    }

    public RelativeLayout getImageRLayout() {
        return imageRLayout;
    }

    public String getPath() {
        return path;
    }
}
