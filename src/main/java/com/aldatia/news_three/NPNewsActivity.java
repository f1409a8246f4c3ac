/*
 * Shows a news banner panel centred on the screen, with a swipeable image pager and a bottom bar
 * holding a "don't show today" toggle and a close button. onCreate first sizes the panel from the
 * display, reads the orientation, and sends a banner request, then builds the view tree in code
 * for that orientation. When the HTTP listener reports code 1, processBannerJsonData parses the
 * JSON into entries sorted by Index, hands them to the pager adapter, and builds a row of dots.
 * The go button, the page listener and the click listener all read the shared fields currentItem,
 * bannerLayout and npNewsBannerDataList, so the layout must exist before banner data is processed.
 */
package com.aldatia.news_three;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.tool.NPResolutionCounter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.tool.ToolListHttpClient.OnBannerHttpListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPNewsActivity extends Activity {
    private static final String TAG = "NPNEWSLOG";

    /**
     * Pixel sizes set by StartCount. The banner is the pager area, the bar is the strip under it,
     * and news is the whole panel, so newsHeight is bannerHeight + barHeight.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private int barHeight = 0;
    private int barWidth = 0;
    private int newsWidth = 0;
    private int newsHeight = 0;
    /**
     * Index of the selected pager page, updated in onPageSelected. The go button handlers use it
     * to decide whether a link exists and which URL to open.
     */
    private int currentItem = 0;

    /**
     * One of the Configuration orientation constants, read once in onCreate. It picks the UI
     * builder and which banner side scales the go button and the dots.
     */
    private int npNewsOrientation;
    private ViewPager viewPager = null;
    private NPNewsPagerAdapter npNewsPagerAdapter;
    private LinearLayout dotLinearLayout = null;
    private Button webViewImageButton = null;
    private RelativeLayout bannerLayout = null;
    private ProgressBar progressBar = null;
    /**
     * Created on the first go click and kept in this field afterwards.
     */
    private WebView mWebView = null;

    private ToolListHttpClient toollistHttpclient = null;

    /**
     * Created on the first banner callback and appended to on each parse. The pager adapter is
     * built with this same list reference.
     */
    private List<NPNewsBannerData> npNewsBannerDataList = null;

    private ImageButton checkedButton = null;
    private Button closeButton = null;

    /**
     * Toggle state of checkedButton. The close handler reads it to decide whether to store today's
     * date.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: StartCount must fill the sizes before a builder reads them, the
        // orientation must be known before choosing a builder, and the HTTP client must exist
        // before aldaTiaToollistApiConnection dereferences it. For any orientation other than
        // landscape or portrait, no content view is set and the value is only logged.
        super.onCreate(savedInstanceState);
        StartCount();
        getConfigurationOrientation();
        createBannerHttpClient();
        aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);
        if (npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(landScapeUI());
        } else if (npNewsOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(portraitUI());
        } else {
            Log.i(TAG, "Orientation = " + npNewsOrientation);
        }

    }

    // 直向 UI
    private View portraitUI() {
        // The root fills the window and the news panel of newsWidth x newsHeight is centred in it,
        // so the area outside the panel shows the window background.
        final RelativeLayout baseRelativeLayout = new RelativeLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseRelativeLayout.setLayoutParams(layoutParams);

        final LinearLayout baseNewsLayout = new LinearLayout(this);
        baseNewsLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        LayoutParams newsLayoutParams = new LayoutParams(newsWidth, newsHeight);
        newsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseNewsLayout.setLayoutParams(newsLayoutParams);
        baseNewsLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(baseNewsLayout);

        // Views are created only if the field is still null and are then kept in fields, because
        // processBannerJsonData and the listeners reach them through those fields.
        if (bannerLayout == null) {
            bannerLayout = new RelativeLayout(this);
        }
        // The vertical LinearLayout stacks the banner (bannerWidth x bannerHeight) above the bar,
        // which gets the remaining newsHeight - bannerHeight.
        LayoutParams bannerLayoutParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerLayout.setLayoutParams(bannerLayoutParams);
        baseNewsLayout.addView(bannerLayout);

        // 滾動廣告 UI
        if (viewPager == null) {
            viewPager = new ViewPager(this);
        }
        LayoutParams vpBannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpBannerLayoutParams);
        viewPager.setFocusable(true);
        // In a RelativeLayout, children added later draw on top. The pager is added first, so the
        // dots, spinner, go button and WebView all overlay it.
        bannerLayout.addView(viewPager);

        // 廣告圓點 UI
        if (dotLinearLayout == null) {
            dotLinearLayout = new LinearLayout(this);
        }
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dot row is pinned to the banner's bottom edge over the pager. The 25 px bottom
        // padding lifts the dots off that edge.
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLinearLayout.setLayoutParams(linearLayoutParams);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setPadding(5, 5, 5, 25);
        bannerLayout.addView(dotLinearLayout);

        if (webViewImageButton == null) {
            webViewImageButton = new Button(this);
        }
        // A fresh generated id lets onClickListener tell the three buttons apart by comparing
        // getId().
        webViewImageButton.setId(webViewImageButton.generateViewId());
        LayoutParams webViewImageButtonParams = null;
        if (npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            webViewImageButtonParams = new LayoutParams(bannerWidth / 9, (bannerWidth / 9) * 2 / 5);
            webViewImageButtonParams.setMargins(0, 0, bannerWidth / 50, bannerWidth / 50);
        } else if (npNewsOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Integer arithmetic; for example, bannerHeight 900 gives a 100 x 40 button (900/9 =
            // 100, 100*2/5 = 40), an 18 px right margin and a 45 px bottom margin. The text size
            // below is then 40/2 = 20 px.
            webViewImageButtonParams = new LayoutParams(bannerHeight / 9, (bannerHeight / 9) * 2 / 5);
            webViewImageButtonParams.setMargins(0, 0, bannerHeight / 50, bannerHeight / 20);
        }
        webViewImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_go"));
        webViewImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webViewImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewImageButton.setLayoutParams(webViewImageButtonParams);
        webViewImageButton.setText("前往");
        webViewImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, webViewImageButtonParams.height / 2);
        // The button is set up here but not attached. processBannerJsonData and the
        // SCROLL_STATE_IDLE branch add it only when the current page has a link.
        webViewImageButton.setOnClickListener(onClickListener);

        //ProgressBar UI
        if (progressBar == null) {
            // The spinner is centred in the banner until data arrives. processBannerJsonData
            // removes it and nulls this field.
            progressBar = new ProgressBar(this);
        }
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this, "toollsit_progress_round")));
        bannerLayout.addView(progressBar);

        final RelativeLayout barLayout = new RelativeLayout(this);
        // The bar height newsHeight - bannerHeight equals barHeight from StartCount.
        LayoutParams barLayoutParams = new LayoutParams(newsWidth, newsHeight - bannerHeight);
        barLayout.setLayoutParams(barLayoutParams);
        baseNewsLayout.addView(barLayout);

        // 不再提醒今天不予顯示
        if (checkedButton == null) {
            checkedButton = new ImageButton(this);
        }
        checkedButton.setId(checkedButton.generateViewId());
        checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_confirm"));
        // The toggle is square, sized to the bar height minus 20. For example, a 120 px bar gives
        // 100 x 100, leaving 10 px above and below when centred vertically.
        LayoutParams cbmParams = new LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        cbmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cbmParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cbmParams.setMargins(25, 0, 0, 0);
        checkedButton.setOnClickListener(onClickListener);
        checkedButton.setLayoutParams(cbmParams);
        barLayout.addView(checkedButton);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText("今日內不在顯示");
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textViewParams.setMargins(25, 0, 0, 0);
        // The label is placed to the right of the toggle by id, which is why the toggle's id is
        // assigned before this rule.
        textViewParams.addRule(RelativeLayout.RIGHT_OF, checkedButton.getId());
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(textViewParams);
        barLayout.addView(textView);

        // 關閉
        if (closeButton == null) {
            closeButton = new Button(this);
        }
        closeButton.setId(closeButton.generateViewId());
        closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_close"));
        // The close button has the same square size as the toggle. Its text is a third of its
        // height, so a height of 100 gives 33 px.
        LayoutParams cbParams = new LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cbParams.setMargins(0, 0, 25, 0);
        closeButton.setOnClickListener(onClickListener);
        closeButton.setLayoutParams(cbParams);
        closeButton.setText("關閉");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cbParams.height / 3);
        barLayout.addView(closeButton);
        return baseRelativeLayout;
    }

    private void createBannerHttpClient() {
        // The client is created once and reused. The listener is set again on each call, replacing
        // the previous one.
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(this);
        }
        toollistHttpclient.setBannerHttpListener(new OnBannerHttpListener() {
            @Override
            public void onEvent(int Code, String Message, String jsonData, int type) {
                // Only code 1 passes data on for parsing. Any other code is only logged, so the
                // spinner stays and the pager gets no adapter.
                switch (Code) {
                    case 1:
                        processBannerJsonData(jsonData, type);
                        break;

                    default:
                        Log.d(TAG, "callback code default");
                        break;
                }
            }
        });
    }

    private void aldaTiaToollistApiConnection(ToolListCommandType t) {
        // The request result comes back asynchronously through the listener set in
        // createBannerHttpClient, not as a return value.
        toollistHttpclient.toolListHttpConnection(NPNewsActivity.this, t, -1, "");
    }

    private void processBannerJsonData(String jsonData, int type) {
        // The list persists in the field, and entries from each call are appended to whatever it
        // already holds.
        if (npNewsBannerDataList == null) {
            npNewsBannerDataList = new ArrayList<NPNewsBannerData>();
        }
        try {
            NPGameLog.d(TAG, "BannerJson = " + jsonData);
            JSONObject obj = new JSONObject(jsonData);
            // Expects an object whose "Data" value, read as text, parses as an array of objects
            // with Index, PicUrl and Url keys.
            JSONArray json_data = new JSONArray(obj.getString("Data"));
            for (int i = 0; i < json_data.length(); i++) {
                JSONObject bannerObj = new JSONObject(json_data.get(i).toString());
                NPNewsBannerData npNewsBannerData = new NPNewsBannerData();
                npNewsBannerData.setIndex(bannerObj.getInt("Index"));
                npNewsBannerData.setBannerUrl(bannerObj.getString("PicUrl"));
                npNewsBannerData.setWebViewUrl(bannerObj.getString("Url"));
                // A non-empty Url makes the entry TYPE_WEBVIEW, which shows the go button. An
                // empty "" makes it TYPE_PIC, a picture-only page.
                if (bannerObj.getString("Url").compareTo("") != 0) {
                    npNewsBannerData.setType(NPBannerData.TYPE_WEBVIEW);
                } else {
                    npNewsBannerData.setType(NPBannerData.TYPE_PIC);
                }
                // Each entry owns its own banner-sized ImageView and dot View, and the adapter and
                // dot row read them back from the entry.
                ImageView bannerImage = new ImageView(this);
                bannerImage.setBackgroundColor(Color.parseColor("#fffdf0"));
                bannerImage.setLayoutParams(new LayoutParams(bannerWidth, bannerHeight));
                npNewsBannerData.setImageView(bannerImage);
                View dotView = new View(this);
                npNewsBannerData.setDotView(dotView);
                npNewsBannerDataList.add(npNewsBannerData);
                Log.d("abc", "npBannerDataList size = " + npNewsBannerDataList.size());
            }

            // 順序
            Collections.sort(npNewsBannerDataList, new Comparator<NPNewsBannerData>() {
                @Override
                public int compare(NPNewsBannerData o1, NPNewsBannerData o2) {
                    return o1.getIndex() - o2.getIndex();

                }
            });

        } catch (Exception e) {
            Log.i("ToolClient", e.toString());
        }

        // The adapter is built once with the list and reused on later calls.
        if (npNewsPagerAdapter == null) {
            npNewsPagerAdapter = new NPNewsPagerAdapter(this, npNewsBannerDataList);
        }

        viewPager.setAdapter(npNewsPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // The spinner is taken off only once, and nulling the field marks it gone.
        if (progressBar != null) {
            bannerLayout.removeView(progressBar);
            progressBar = null;
        }

        // Each entry gets a fixed-width cell with a centred dot. In portrait with bannerHeight
        // 900, the cell is 22 px wide (900/40) and the dot is 13 x 13 (900/65). Only dot 0 starts
        // black, matching the pager's first page.
        for (int i = 0; i < npNewsBannerDataList.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setGravity(Gravity.CENTER);
            if (npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                relativeLayout.setLayoutParams(new LayoutParams(bannerWidth / 40, LayoutParams.MATCH_PARENT));
            } else if (npNewsOrientation == Configuration.ORIENTATION_PORTRAIT) {
                relativeLayout.setLayoutParams(new LayoutParams(bannerHeight / 40, LayoutParams.MATCH_PARENT));
            }
            dotLinearLayout.addView(relativeLayout);
            View dot = npNewsBannerDataList.get(i).getDotView();
            if (npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                dot.setLayoutParams(new LayoutParams(bannerWidth / 65, bannerWidth / 65));
            } else if (npNewsOrientation == Configuration.ORIENTATION_PORTRAIT) {
                dot.setLayoutParams(new LayoutParams(bannerHeight / 65, bannerHeight / 65));
            }
            if (i == 0) {
                dot.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "dot_black"));
            } else {
                dot.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "dot_white"));
            }
            relativeLayout.addView(dot);
        }

        // Shows the go button at start only if the current page has a link. The size check keeps
        // an empty list from being indexed.
        if (currentItem < npNewsBannerDataList.size() && npNewsBannerDataList.get(currentItem).getType() == NPBannerData.TYPE_WEBVIEW) {
            bannerLayout.addView(webViewImageButton);
        }
    }


    // 橫向 UI
    private View landScapeUI() {
        // Same structure as portraitUI. In landscape, StartCount makes bannerWidth the long side,
        // so the go button and the dots scale from bannerWidth.
        final RelativeLayout baseRelativeLayout = new RelativeLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseRelativeLayout.setLayoutParams(layoutParams);

        final LinearLayout baseNewsLayout = new LinearLayout(this);
        baseNewsLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        LayoutParams newsLayoutParams = new LayoutParams(newsWidth, newsHeight);
        newsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseNewsLayout.setLayoutParams(newsLayoutParams);
        baseNewsLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(baseNewsLayout);

        // Reuses the banner container if one already exists in the field, so the later steps still
        // reach it.
        if (bannerLayout == null) {
            bannerLayout = new RelativeLayout(this);
        }
        LayoutParams bannerLayoutParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerLayout.setLayoutParams(bannerLayoutParams);
        baseNewsLayout.addView(bannerLayout);

        // 滾動廣告 UI
        if (viewPager == null) {
            viewPager = new ViewPager(this);
        }
        // The pager fills the banner, with the dots and buttons layered above it.
        LayoutParams vpBannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vpBannerLayoutParams);
        viewPager.setFocusable(true);
        bannerLayout.addView(viewPager);

        // 廣告圓點 UI
        if (dotLinearLayout == null) {
            dotLinearLayout = new LinearLayout(this);
        }
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Dots sit along the bottom of the banner, matching the portrait layout.
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLinearLayout.setLayoutParams(linearLayoutParams);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setPadding(5, 5, 5, 25);
        bannerLayout.addView(dotLinearLayout);

        if (webViewImageButton == null) {
            webViewImageButton = new Button(this);
        }
        webViewImageButton.setId(webViewImageButton.generateViewId());
        LayoutParams webViewImageButtonParams = null;
        if (npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, bannerWidth 1600 gives a 177 x 70 button (1600/9 = 177, 177*2/5 = 70)
            // with 32 px right and bottom margins and 35 px text.
            webViewImageButtonParams = new LayoutParams(bannerWidth / 9, (bannerWidth / 9) * 2 / 5);
            webViewImageButtonParams.setMargins(0, 0, bannerWidth / 50, bannerWidth / 50);
        } else if (npNewsOrientation == Configuration.ORIENTATION_PORTRAIT) {
            webViewImageButtonParams = new LayoutParams(bannerHeight / 9, (bannerHeight / 9) * 2 / 5);
            webViewImageButtonParams.setMargins(0, 0, bannerHeight / 50, bannerHeight / 20);
        }
        webViewImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_go"));
        webViewImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webViewImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewImageButton.setLayoutParams(webViewImageButtonParams);
        webViewImageButton.setText("前往");
        webViewImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, webViewImageButtonParams.height / 2);
        // Attached later, only for pages with a link.
        webViewImageButton.setOnClickListener(onClickListener);

        //ProgressBar UI
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
        }
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this, "toollsit_progress_round")));
        // Stays centred in the banner until the first successful parse removes it.
        bannerLayout.addView(progressBar);

        final RelativeLayout barLayout = new RelativeLayout(this);
        // Fills the panel width under the banner, with the leftover height.
        LayoutParams barLayoutParams = new LayoutParams(newsWidth, newsHeight - bannerHeight);
        barLayout.setLayoutParams(barLayoutParams);
        baseNewsLayout.addView(barLayout);

        // 不再提醒今天不予顯示
        if (checkedButton == null) {
            checkedButton = new ImageButton(this);
        }
        checkedButton.setId(checkedButton.generateViewId());
        checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_confirm"));
        // The toggle is sized from the bar height minus 20 and centred vertically.
        LayoutParams cbmParams = new LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        cbmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cbmParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cbmParams.setMargins(25, 0, 0, 0);
        checkedButton.setOnClickListener(onClickListener);
        checkedButton.setLayoutParams(cbmParams);
        barLayout.addView(checkedButton);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText("今日內不在顯示");
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textViewParams.setMargins(25, 0, 0, 0);
        // Anchored to the toggle by the id set just above.
        textViewParams.addRule(RelativeLayout.RIGHT_OF, checkedButton.getId());
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(textViewParams);
        barLayout.addView(textView);

        // 關閉
        if (closeButton == null) {
            closeButton = new Button(this);
        }
        closeButton.setId(closeButton.generateViewId());
        closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_close"));
        // The close button mirrors the toggle on the right edge, with a 25 px right margin.
        LayoutParams cbParams = new LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cbParams.setMargins(0, 0, 25, 0);
        closeButton.setOnClickListener(onClickListener);
        closeButton.setLayoutParams(cbParams);
        closeButton.setText("關閉");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cbParams.height / 3);
        barLayout.addView(closeButton);
        return baseRelativeLayout;
    }

    /**
     * Dispatches on the clicked view's id, relying on the distinct ids generated when the UI was
     * built.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == webViewImageButton.getId()) {
                if (mWebView == null) {
                    mWebView = new WebView(NPNewsActivity.this);
                }

                // WebView 語系設定
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // On API 24 and above, NPToolUtils.settingToolListLanguage is called with this
                    // activity before the page loads.
                    NPToolUtils.settingToolListLanguage(NPNewsActivity.this);
                }

                mWebView.setId(mWebView.generateViewId());
                LayoutParams webviewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mWebView.setLayoutParams(webviewParams);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.requestFocus();
                mWebView.setWebViewClient(webViewClient);
                // Opens the link of the current page. Added last, the WebView fills bannerLayout
                // over the pager, dots and go button, while the bar below stays visible so close
                // still works.
                mWebView.loadUrl(npNewsBannerDataList.get(currentItem).getWebViewUrl());
                bannerLayout.addView(mWebView);
            } else if (id == checkedButton.getId()) {
                // Each tap flips isClick and swaps the background between btn_confirm2 (on) and
                // btn_confirm (off).
                if (!isClick) {
                    checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm2"));
                    isClick = true;
                } else {
                    checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm"));
                    isClick = false;
                }
            } else if (id == closeButton.getId()) {
                // Only when the toggle is on: today's date in the device's default time zone is
                // formatted as yyyy-MM-dd, and any stored news date is cleared before the new one
                // is saved. The activity finishes either way.
                if (isClick) {
                    TimeZone timeZone = TimeZone.getDefault();
                    CharSequence charSequence = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(timeZone).getTime());
                    Log.d(TAG, "CharSequence = " + charSequence);
                    LocalData.clearNewsDate(NPNewsActivity.this);
                    LocalData.saveNewsDate(NPNewsActivity.this, charSequence.toString());
                }
                finish();
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        // Both overloads load the requested URL into the same view and return true, so navigation
        // stays inside this WebView. The WebResourceRequest form is the one used from API 24.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };

    private void StartCount() {
        // Sizes come from the pixel dimensions alone, independently of npNewsOrientation. The
        // larger screen side is always passed to NPResolutionCounter first, and the results are
        // read from the returned Bundle.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics != null) {
            int ScreenHeight = metrics.heightPixels;
            int ScreenWidth = metrics.widthPixels;
            Bundle b = null;
            if (ScreenHeight > ScreenWidth) {
                b = NPResolutionCounter.countnewsbannerratio("", ScreenHeight, ScreenWidth);
                // Portrait example: bannerlongside 1000, webviewlongport 1300 and titlebutton 100
                // give barHeight 1300 - 1000 - 100 = 200 and newsHeight 1200. The banner is
                // bannershortside wide.
                int titleButton = b.getInt("titlebutton");
                bannerWidth = b.getInt("bannershortside");
                bannerHeight = b.getInt("bannerlongside");
                int webViewLongSide = b.getInt("webviewlongport");
                barHeight = webViewLongSide - bannerHeight - titleButton;
                barWidth = bannerWidth;
                newsHeight = bannerHeight + barHeight;
                newsWidth = bannerWidth;
                Log.d(TAG, "直的");
            } else {
                // Landscape example: bannershortside 600 and webviewshortland 720 give barHeight
                // 120 and newsHeight 720. Here the banner width is the long side and no title
                // button is subtracted.
                b = NPResolutionCounter.countnewsbannerratio("", ScreenWidth, ScreenHeight);
                bannerWidth = b.getInt("bannerlongside");
                bannerHeight = b.getInt("bannershortside");
                int webViewShortSide = b.getInt("webviewshortland");
                barHeight = webViewShortSide - bannerHeight;
                barWidth = bannerWidth;
                newsHeight = bannerHeight + barHeight;
                newsWidth = bannerWidth;
                Log.d(TAG, "橫的");
            }
        }
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Records the page and repaints the dots. For example, selecting page 2 of 4 makes dot
            // 2 black and dots 0, 1 and 3 white.
            currentItem = position;
            for (int i = 0; i < npNewsBannerDataList.size(); i++) {
                if (i == position) {
                    npNewsBannerDataList.get(position).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_black"));
                } else {
                    npNewsBannerDataList.get(i).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_white"));
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The go button is hidden as soon as a drag starts and re-added once scrolling is
            // idle, but only if the page at currentItem has a link. SETTLING changes nothing, so
            // the button stays hidden through the fling.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (npNewsBannerDataList.get(currentItem).getType() == NPBannerData.TYPE_WEBVIEW) {
                        bannerLayout.addView(webViewImageButton);
                    }
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Looks the button up by id to check it is currently attached before removing
                    // it.
                    if (bannerLayout.findViewById(webViewImageButton.getId()) != null) {
                        bannerLayout.removeView(webViewImageButton);
                    }
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                default:
                    break;
            }
        }
    };

    private void getConfigurationOrientation() {
        // Captured once at creation; later configuration changes do not update this field.
        Configuration configuration = getResources().getConfiguration();
        npNewsOrientation = configuration.orientation;
    }

    public Locale getCurrentLocale(Context context){
        // Returns the first locale of the configuration's locale list on API 24 and above, and the
        // single locale field on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android7.0SDK
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

}
