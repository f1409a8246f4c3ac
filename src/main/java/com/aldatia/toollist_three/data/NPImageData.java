/*
 * Ties an image path to the RelativeLayout that shows it and the Button that deletes it. All three
 * are set once in the constructor and there are no setters, so a new path needs a new instance.
 */
package com.aldatia.toollist_three.data;

import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 圖片資料型別
 *
 */
public class NPImageData {

    private String path = "";
    private RelativeLayout imageRLayout = null;
    private Button deleteImgView = null;

    public NPImageData(String path, RelativeLayout imageRLayout, Button deleteImgView) {
        this.path = path;
        this.imageRLayout = imageRLayout;
        this.deleteImgView = deleteImgView;
    }

    public Button getDeleteImgView() {
        return deleteImgView;
    }

    public RelativeLayout getImageRLayout() {
        return imageRLayout;
    }

    public String getPath() {
        return path;
    }
}
