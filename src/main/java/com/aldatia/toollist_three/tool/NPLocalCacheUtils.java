package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Gets a picture from the network in the background, shows it and keeps it in the memory cache. */
public class NPLocalCacheUtils {

    private static final String TAG = "NPLocalCacheUtils";

    private Context context;
    private NPMemoryCacheUtils mMemoryCacheUtils;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NPLocalCacheUtils(Context context, NPMemoryCacheUtils memoryCacheUtils) {
        this.context = context;
        this.mMemoryCacheUtils = memoryCacheUtils;
    }

    public void getBitmapFromNet(final ImageView ivPic, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ivPic.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    /** Downloads a picture (call off the main thread); null when it can't be had. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, url + " : " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.d(TAG, url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
