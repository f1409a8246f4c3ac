/*
 * Shows a bitmap for a URL in an ImageView. It first looks in an in-memory cache and, on a miss,
 * hands the view and URL to the local-cache helper's network fetch. The same memory cache object
 * is given to that helper at construction.
 */
package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class NPBitmapUtils {

    private Context context;
    private NPMemoryCacheUtils mMemoryCacheUtils;
    private NPLocalCacheUtils mLocalCacheUtils;

    public NPBitmapUtils(Context context) {

        this.context = context;
        // 內存緩存
        mMemoryCacheUtils = new NPMemoryCacheUtils();
        // 本地緩存
        mLocalCacheUtils = new NPLocalCacheUtils(context,mMemoryCacheUtils);

    }

    public void disPlay(ImageView ivPic, String url){

        // 優先展示「內存緩存」
        Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
        if ( bitmap != null){

            ivPic.setImageBitmap(bitmap);
            Log.d("abc","從內存獲取圖片");

        }else {

            // 從網絡獲取圖片
            mLocalCacheUtils.getBitmapFromNet(ivPic, url);

        }

    }

    /**
     * Skips the memory lookup, so every call goes to the local-cache helper, even when the memory
     * cache already holds this URL.
     */
    public void disPlayBookMark(ImageView ivPic, String url){

        // 從網絡獲取圖片
        mLocalCacheUtils.getBitmapFromNet(ivPic, url);

    }

}
