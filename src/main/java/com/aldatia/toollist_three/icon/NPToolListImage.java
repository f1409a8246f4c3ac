/*
 * Returns a Bitmap for an entry of ListImage. The close button is loaded from a drawable resource
 * looked up by name. Every other entry is Base64-decoded from a string field and decoded at
 * reduced size through a ByteArrayInputStream. A failed stream decode is swallowed and returns
 * null.
 */
package com.aldatia.toollist_three.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.aldatia.auth.util.NPUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class NPToolListImage {
    enum ListImage {
        bananaclosebtn, bananaopenbtn,lastimg,reddotimg,Connectionerror
    }
    private static String bananaclosebtn = "button_banana_close";
    private static String bananaopenbtn ="";

    private static String lastimg="";
    private static String Connectionerror="";
    private static String reddotimg="";

    /**
     * 取得各頁面的bitmap
     */
    public static Bitmap GetImage(Context context, ListImage target_image) {

        Bitmap bitmaps = null;
        int drawableId = 0;
        byte[] decodedString = null;
        switch (target_image) {
            case bananaclosebtn:
                drawableId = NPUtil.getIDFromDrawable(context,bananaclosebtn);
                // Resource decoding passes no options, so this image is neither sampled down nor
                // converted to RGB_565.
                bitmaps = BitmapFactory.decodeResource(context.getResources(), drawableId, null);
                return bitmaps;
            case bananaopenbtn:
                // Base64.decode sits outside the try, so a malformed string throws
                // IllegalArgumentException to the caller instead of returning null.
                decodedString = Base64.decode(bananaopenbtn,Base64.DEFAULT);
                break;

            case lastimg:
                decodedString = Base64.decode(lastimg,Base64.DEFAULT);
                break;
            case Connectionerror:
                decodedString = Base64.decode(Connectionerror,Base64.DEFAULT);
                break;
            case reddotimg:
                decodedString = Base64.decode(reddotimg,Base64.DEFAULT);
                break;
        }

        try {
            System.gc();
            InputStream is = new ByteArrayInputStream(decodedString);
            BitmapFactory.Options options = getBitmapOptions();
            try {
                // inNativeAlloc is set through reflection; when the running platform lacks the
                // field, the error is ignored and decoding continues with the other options.
                Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
                f.setBoolean(options, true);
            } catch (IllegalArgumentException e) {
            } catch (SecurityException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
            bitmaps = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
        }
        return bitmaps;
    }
    /**
     * RGB_565 stores two bytes per pixel without alpha, and inSampleSize 2 halves each dimension:
     * a 200x100 source decodes to 100x50.
     */
    private static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;// config 記錄螢圖格式
        options.inSampleSize = 2; // Scale
        return options;
    }
}
