/*
 * Builds a clickable image button whose height is fixed and whose width follows its icon's aspect
 * ratio, and whose click opens a link. The constructor sizes the layout from a reference width
 * chosen by action type, then setViewData starts the icon download and attaches a click handler
 * for that type. LoadImage fetches the icon off the UI thread; on success it resizes both the
 * button and its ImageView, and on failure imagehandler calls RefreshView again after five
 * seconds. A click first sends message 1 to the menu handler, then opens either the browser on the
 * placeholder-expanded URL or NPToolWebView with the raw URL.
 */
package com.aldatia.toollist_three.icon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatia.authclient_three.NPToolWebView;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

public class NPToolImageButton extends RelativeLayout {

    NPToolImageButton mimgbutton = this;
    NPButtonAction mbuttonaction;
    Context mContext;
    int mheight;
    int mtopmargin;
    Handler mmenucontrol;
    ImageView imgv;
    Bitmap bitmap;
    ImageView Pressed;
    int imagewidth = 0;
    /**
     * Message 1 is the retry signal that LoadImage posts with a 5000 ms delay after a failed
     * download.
     */
    Handler imagehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                RefreshView();
            }

        }

    };


    public NPToolImageButton(Context context, int topmargin, int height, int layoutheight, NPButtonAction ba, Handler menucontrol) {
        super(context);
        mbuttonaction = ba;
        mheight = height;
        mContext = context;
        mtopmargin = topmargin;
        mmenucontrol = menucontrol;
        // Type 4 starts from a reference width of 288 and every other listed type from 178, all at
        // a reference height of 135. Any other type leaves imagewidth at 0 until the icon loads.
        switch (mbuttonaction.getActionType()) {
            case 1:
                imagewidth = CountwidthByHeight(135, height, 178);
                break;
            case 2:
                imagewidth = CountwidthByHeight(135, height, 178);
                break;
            case 3:
                imagewidth = CountwidthByHeight(135, height, 178);
                break;
            case 4:
                imagewidth = CountwidthByHeight(135, height, 288);
                break;
            case 5:
                imagewidth = CountwidthByHeight(135, height, 178);
                break;
        }
        // The outer layout uses layoutheight, while the inner ImageView uses mheight shifted down
        // by mtopmargin.
        RelativeLayout.LayoutParams adaptLayout = new RelativeLayout.LayoutParams(imagewidth, layoutheight);

        adaptLayout.setMargins(0, 0, 0, 0);

        this.setLayoutParams(adaptLayout);
        setViewData();
    }


    private void RefreshView() {
        new LoadImage().execute(mbuttonaction.getIconurl());
    }

    /**
     * Scales a width by newheight/oldheight and truncates. With newheight 90, oldheight 135 and
     * oldwidth 178 you get 0.667 × 178 = 118.67, which gives 118.
     */
    private int CountwidthByHeight(int oldheight, int newheight, int oldwidth) {
        double proportion = (double) newheight / oldheight;
        int newwidth = (int) (oldwidth * proportion);
        return newwidth;
    }


    private void setViewData() {
        // The download starts before imgv exists. This works because onPostExecute runs later on
        // the UI thread, after the constructor has created and added imgv.
        RefreshView();
        imgv = new ImageView(mContext);
        // Type 3 gets no click listener, so its image does not respond to taps.
        switch (mbuttonaction.getActionType()) {

            case 1:
                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ShowWebView(mbuttonaction.getActionUrl());
                    }

                });

                break;
            case 2:
                imgv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ShowWebBrowser(mbuttonaction.getActionUrl());
                    }
                });
                break;
            case 4:
                imgv.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ShowWebBrowser(mbuttonaction.getActionUrl());
                    }
                });
                break;
            case 5:
                imgv.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ShowWebBrowser(mbuttonaction.getActionUrl());
                    }
                });
                break;
        }


        RelativeLayout.LayoutParams param_imgview = new RelativeLayout.LayoutParams(imagewidth, mheight);

        param_imgview.setMargins(0, mtopmargin, 0, 0);
        imgv.setLayoutParams(param_imgview);
        imgv.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imgv);


    }

    private void ShowWebBrowser(String url) {
        // Message 1 goes to the menu handler before the link opens.
        mmenucontrol.sendEmptyMessage(1);
        String lasturl = ResetUrl(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(lasturl));
        // NEW_TASK is set because mContext may not be an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);
    }

    private void ShowWebView(String url) {
        // Unlike ShowWebBrowser, this passes the URL on without placeholder expansion.
        mmenucontrol.sendEmptyMessage(1);
        Intent i = new Intent();
        i.setClass(mContext.getApplicationContext(),
                NPToolWebView.class);
        i.putExtra("url", url);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);

    }

    private static String MD5(String s) {
        String md5 = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

            e.printStackTrace();
            return md5;
        }
        // Each char is cast to a byte, which keeps only its low 8 bits, so characters above 255
        // lose information before hashing.
        char[] charArray = s.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0–255. Values below 16 get a leading
            // zero, so 10 becomes "0a" and the 16 digest bytes always give 32 hex characters.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        md5 = hexValue.toString();
        return md5;
    }

    private String ResetUrl(String url) {
        String AppId = mbuttonaction.getAppId();
        String Account = mbuttonaction.getUseraccount();
        String Password = mbuttonaction.getUserpwd();
        // The same timestamp goes into both the signature and the {3} placeholder, so the two stay
        // consistent.
        String TimeSpan = "" + System.currentTimeMillis();
        // The signature hashes the API key, app id, account, password and timestamp, with the API
        // key at both ends.
        String Sign = MD5(mbuttonaction.getApikey() + AppId + Account + Password + TimeSpan + mbuttonaction.getApikey());


        // Fills in {0} with the app id, {1} with the account, {3} with the timestamp and {4} with
        // the signature, and removes {2}. Values of cn from 5 to 9 match no case and leave the URL
        // unchanged.
        for (int cn = 0; cn < 10; cn++) {
            switch (cn) {
                case 0:
                    if (url.contains("{" + cn + "}")) {
                        try {
                            url = url.replace("{" + cn + "}", AppId);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 1:
                    if (url.contains("{" + cn + "}")) {
                        try {
                            url = url.replace("{" + cn + "}", Account);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    if (url.contains("{" + cn + "}")) {
                        try {
                            url = url.replace("{" + cn + "}", "");
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 3:
                    if (url.contains("{" + cn + "}")) {
                        try {
                            url = url.replace("{" + cn + "}", TimeSpan);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 4:
                    if (url.contains("{" + cn + "}")) {
                        try {
                            url = url.replace("{" + cn + "}", Sign);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }

        return url;
    }

    /**
     * Downloads the button icon in the background and resizes the button to fit it.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Bitmap doInBackground(String... args) {
            try {
                // getContent is cast straight to an InputStream, which holds for the image
                // responses this expects; any other result throws and is caught below.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This returns the shared bitmap field, so a failed fetch returns whatever an earlier
            // load stored there, or null if none has.
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                imgv.setImageBitmap(image);
                // The cast requires the button to sit in a LinearLayout by the time the download
                // finishes.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mimgbutton.getLayoutParams();
                // Width is rescaled from the icon's own width at reference height 135. A
                // 270-pixel-wide icon at mheight 90 gives a width of 180.
                params.width = CountwidthByHeight(135, mheight, image.getWidth());
                mimgbutton.setLayoutParams(params);
                mimgbutton.requestLayout();

                RelativeLayout.LayoutParams imgbuttonparams = (RelativeLayout.LayoutParams) imgv.getLayoutParams();
                imgbuttonparams.width = CountwidthByHeight(135, mheight, image.getWidth());
                imgv.setLayoutParams(imgbuttonparams);
                imgv.requestLayout();

                Log.i("tag", "finish download set image " + CountwidthByHeight(135, mheight, image.getWidth()) + " old width " + image.getWidth());
            } else {
                // A null image schedules another download in 5 s through imagehandler. This
                // repeats until a decode succeeds.
                imagehandler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    }

}
