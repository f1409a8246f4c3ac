/*
 * Builds a fixed-size page with a title bar (a back button and the title) above a WebView that
 * loads a given URL and keeps every followed link inside itself. The constructor stores the
 * settings and turns the banner's short and long sides into a width and height for the chosen
 * orientation. createWebViewView or initMainUI then builds and returns the view tree. The back
 * button reports code 0 to the listener. The title's text size is shrunk by adjustTvTextHeightSize
 * until the font's line height fits the title bar.
 */
package com.aldatia.toollist_three.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.List;

public class NPVIPWebViewPage {

    /**
     * Orientation codes compared with the constructor's screenOrientation; initMainUI only sets
     * title and back-button sizes for exactly these two values.
     */
    public static int NP_PORTRAIT_ORIENTATION = 1;
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    private static int DefaultScreenOrientation = NP_LANDSCAPE_ORIENTATION;
    /**
     * Stays -1 until the constructor copies screenOrientation into it.
     */
    private int vipWebViewOrientation = -1;

    private float titleTextHeight = 0;
    private float qTextHeight = 0;
    private float btnTextHeight = 0;

    private RelativeLayout baseRelativeLayout = null;
    private Activity mAct;
    private ToolListHttpClient toolListHttpClient = null;
    private String vipTitle = "";
    private OnWebViewListener mlistener = null;

    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private boolean isRefresh = false;
    private NPChildClickableLinearLayout firstVIPContentLinearLayout = null;

    private List<NPVIPData> npVIPDataList = null;
    private ToolListHttpClient npvipHttpClient = null;

    private NPVIPProgressDialog vipProgressDialog = null;

    private int bannershortside = -1;
    private int bannerlongside = -1;
    /**
     * Derived in the constructor from the two sides below; all layout sizes in initMainUI are
     * fractions of these.
     */
    private int bannerWidth;
    private int bannerHeight;

    private WebView mWebView = null;
    private String vipWebViewUrl = "";

    public NPVIPWebViewPage(@NonNull final Activity act, int screenOrientation, int bannershortside, int bannerlongside, String vipTitle, String vipWebViewUrl, final OnWebViewListener onWebViewListener){
        mAct = act;
        this.vipWebViewOrientation = screenOrientation;
        mlistener = onWebViewListener;
        this.vipTitle = vipTitle;
        this.bannershortside = bannershortside;
        this.bannerlongside = bannerlongside;
        this.vipWebViewUrl = vipWebViewUrl;

        // Example: short side 720 and long side 1280 give 720x1280 in portrait; any other code
        // swaps them to 1280x720.
        if(vipWebViewOrientation == NP_PORTRAIT_ORIENTATION){
            bannerWidth = this.bannershortside;
            bannerHeight = this.bannerlongside;
        }else{
            bannerWidth = this.bannerlongside;
            bannerHeight = this.bannershortside;
        }
    }

    public View createWebViewView(){
        return initMainUI(NPToolListVIPType.VIP_SERIAL_NUMBER);
    }

    public View initMainUI(NPToolListVIPType page){
        if(baseRelativeLayout == null){
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        // The root is sized exactly to the banner, so the page never grows beyond the given
        // dimensions.
        RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));

        LinearLayout vipFragmentLayout = new LinearLayout(mAct);
        // The content column takes nine tenths of the width and is centred, e.g. 1280 - 128 =
        // 1152, leaving 64 px on each side.
        RelativeLayout.LayoutParams vipFragmentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10, bannerHeight);
        vipFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        vipFragmentLayout.setLayoutParams(vipFragmentLayoutParams);
        vipFragmentLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(vipFragmentLayout);

        ///****************Title*********************************///
        RelativeLayout titleLayout = new RelativeLayout(mAct);
        titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct , "titie"));
        RelativeLayout.LayoutParams titleLayoutParams = null;
        // The title bar height is 2/11 of the short side, using bannerHeight in landscape and
        // bannerWidth in portrait; with 720 this is 1440 / 11 = 130 after integer division.
        if(vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION){
            titleLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        }else if(vipWebViewOrientation == NP_PORTRAIT_ORIENTATION){
            titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }
        titleLayout.setLayoutParams(titleLayoutParams);
        vipFragmentLayout.addView(titleLayout);

        //顯示左上關閉按鈕

        Button backImageButton = new Button(mAct);
        backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct , "btn_prev"));
        RelativeLayout.LayoutParams backImageButtonParams = null;
        if(vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION){
            // The square back button is 2/23 of the short side; with 720 this is 62 px, and its
            // text size below becomes 62 / 3 = 20 px.
            backImageButtonParams = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
        }else if(vipWebViewOrientation == NP_PORTRAIT_ORIENTATION){
            backImageButtonParams = new RelativeLayout.LayoutParams(bannerWidth * 2 /23, bannerWidth * 2 /23);
        }
        backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImageButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImageButton.setLayoutParams(backImageButtonParams);
        backImageButton.setText("返回");
        backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; code 0 with "close windows" is the only event this
                // class sends.
                if(mlistener != null){
                    mlistener.onEvent(0, "close windows");
                }
            }
        });
        titleLayout.addView(backImageButton);
        //標題
        float titleHeight = 0;
        TextView titleView = new TextView(mAct);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if(vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION){
            titleView.setMaxWidth(bannerWidth * 2 / 3);
        }else if(vipWebViewOrientation == NP_PORTRAIT_ORIENTATION){
            titleView.setMaxWidth(bannerWidth * 2 / 3);
        }
        // This sets a starting size in sp that adjustTvTextHeightSize then reads back in pixels
        // and reduces in steps of 2.
        titleView.setTextSize(53);
        if(vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION){
            // Target height is the short side / 11, about half the title bar; e.g. 720 / 11 = 65,
            // minus padding and 10.
            titleHeight = adjustTvTextHeightSize(titleView, bannerHeight/11, vipTitle);
        }else if(vipWebViewOrientation == NP_PORTRAIT_ORIENTATION){
            titleHeight = adjustTvTextHeightSize(titleView, bannerWidth/11, vipTitle);
        }
        // The size is applied in raw pixels because adjustTvTextHeightSize measures in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        titleView.setText(vipTitle);
        titleView.setTextColor(Color.parseColor("#b3a36b"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleLayout.addView(titleView);


        if(baseLodingRelativeLayout == null){
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A weight of 1 in the vertical column lets the loading area take the space left under the
        // title bar.
        baseLodingParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
        vipFragmentLayout.addView(baseLodingRelativeLayout);

//產生webview物件
        if(mWebView == null){
            mWebView = new WebView(mAct);
        }

        // This runs only on API 24 and later and only after the WebView has been constructed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            NPToolUtils.settingToolListLanguage(mAct);
        }

        // generateViewId gives the WebView an id that does not clash with other generated view
        // ids.
        mWebView.setId(WebView.generateViewId());
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewParams);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.requestFocus();
        // The client is attached before loadUrl so that links followed from the first page are
        // already routed back into this WebView.
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl(vipWebViewUrl);
        baseLodingRelativeLayout.addView(mWebView);

        return baseRelativeLayout;
    }

/*
 * 客製化WebViewClient，讓所有網址在同一個WebView中開啟(覆寫shouldOverrideUrlLoading)
 */

    private WebViewClient webViewClient = new WebViewClient() {
        // Loading the URL into the same view and returning true keeps navigation inside this
        // WebView instead of handing it to another app; this overload is used below API 24.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        // On API 24 and later the system calls this overload with a request object; it does the
        // same as the string version.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        // Both page hooks only defer to the default behaviour, so no loading indicator is driven
        // from here.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };


    /**
     * 監聽WebView activity事件
     */
    public interface OnWebViewListener{
        /**
         * code identifies the event (0 means the close button was pressed), and message is a
         * readable description of it.
         */
        void onEvent(int code, String message);
    }

    /**
     * Shrinks tv's text by 2 px at a time until the text fits the width, after subtracting
     * horizontal padding and a further 10 px. Sizes are tried on a copied paint, so tv changes
     * only once, at the end. If the usable width is zero or less, tv is left as it is.
     */
    public static void adjustTvTextWidthSize(TextView tv, int maxWidth, String text) {
        int avaiWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight()-10;
        if (avaiWidth > 0) {
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            float trySize = textPaintClone.getTextSize();

            while (textPaintClone.measureText(text) > avaiWidth) {
                trySize -= 2;
                textPaintClone.setTextSize(trySize);
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    /**
     * Unlike the width version, this returns the size instead of applying it, and the caller must
     * set it in pixels. If padding and the 10 px margin leave no height, it returns 20.
     */
    public static float adjustTvTextHeightSize(TextView tv, int maxHeight, String text) {
        int avaiHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom()-10;
        float trySize = 20;
        if (avaiHeight > 0) {
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            trySize = textPaintClone.getTextSize();

            // Ascent is negative, so descent minus ascent is the full line height; the loop stops
            // at the first size whose line height fits.
            while ((textPaintClone.getFontMetrics().descent - textPaintClone.getFontMetrics().ascent) > avaiHeight) {
                trySize -= 2;
                textPaintClone.setTextSize(trySize);
            }
        }
        return trySize;
    }
}
