/*
 * Shows a swipeable strip of banner ads inside a fixed-size RelativeLayout, filled from a banner
 * list fetched over HTTP. onCreate reads the banner size and orientation from the arguments and
 * registers the HTTP listener. onCreateView then sends the banner request and builds the empty
 * layout: pager, dot row, "前往" button and spinner. A success reply goes to processBannerJsonData,
 * which builds sorted banner entries, attaches the adapter, drops the spinner and draws one dot
 * per banner. Page changes move currentItem and the button; the button opens the current banner's
 * URL in a WebView overlay that refreshPage or onDestroyView tears down.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.tool.NPPagerAdapter;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示廣告 Fragment
 * */
public class NPBannerFragment extends Fragment {

    /*TAGS*/
    private static final String TAG = "ToollistBannerPage";

    /**
     * Set by onAttach and used as the Context for every view, the HTTP client and the event
     * logger.
     */
    private Activity mAct;

    /*Banner Layout寬*/
    private int bannerWidth;
    /*Banner Layout高*/
    private int bannerHeight;
    /*ToolList畫面取向*/
    private int npToolListOrientation;

    /**
     * Null before initFragmentUI and after onDestroyView; processBannerJsonData drops a reply
     * while it is null.
     */
    private ViewPager viewPager = null;

    /**
     * Index of the selected page. It chooses which URL the button opens and which banner's type
     * decides the button. onDestroyView resets it to 0, so a rebuilt pager starts on the first
     * page.
     */
    private int currentItem = 0;

    /**
     * Created on the first processed reply and kept sorted by Index; each entry owns its page
     * ImageView and its indicator dot.
     */
    private List<NPBannerData> npBannerDataList = null;

    private RelativeLayout bannerFragmentLayout = null;

    /*ImageButton*/
    private Button webViewImageButton = null;
    private ImageButton image2Button = null;

    /*WebView*/
    private WebView mWebView = null;

    /*npToolCustomDialog*/
    private NPToolCustomDialog npToolCustomDialog = null;

    /*npPagerAdapter*/
    private NPPagerAdapter npPagerAdapter;

    /**
     * Loading spinner; processBannerJsonData removes it and nulls it so it is removed only once
     * per view.
     */
    private ProgressBar progressBar = null;

    /**
     * Built once in onCreate and kept when the view is destroyed and rebuilt.
     */
    private ToolListHttpClient toollistHttpclient;

    private LinearLayout dotLinearLayout = null;

    /**
     * Moves the pager to currentItem whenever a message arrives; the no-argument Handler runs this
     * on the Looper of the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            viewPager.setCurrentItem(currentItem);
        }
    };

    /*Interface方法區塊 - Start*/
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Recorded first so the scroll-state callback and the click handler act on the newly
            // selected banner.
            currentItem = position;

            // Repaints every dot: the selected one black, the rest white.
            for (int i = 0 ; i < npBannerDataList.size(); i++) {
                if (i == position) {
                    npBannerDataList.get(position).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));
                } else {
                    npBannerDataList.get(i).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // When a swipe settles, the button comes back only if the settled banner has a
                    // URL.
                    if (npBannerDataList.get(currentItem).getType() == NPBannerData.TYPE_WEBVIEW) {
                        bannerFragmentLayout.addView(webViewImageButton);
                    }

                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // The lookup by id makes the removal happen only while the button is actually
                    // attached.
                    if (bannerFragmentLayout.findViewById(webViewImageButton.getId()) != null) {
                        bannerFragmentLayout.removeView(webViewImageButton);
                    }
                    break;
                default:
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception while building or showing the WebView is logged and the click
            // otherwise does nothing.
            try {
                int viewId = view.getId();

                if (viewId == webViewImageButton.getId()) {

                    // One WebView is reused across clicks until refreshPage or onDestroyView
                    // destroys it.
                    if (mWebView == null) {
                        mWebView = new WebView(mAct);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NPToolUtils.settingToolListLanguage(mAct);
                    }
                    mWebView.setId(WebView.generateViewId());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mWebView.setLayoutParams(params);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.getSettings().setUseWideViewPort(true);
                    mWebView.requestFocus();
                    mWebView.setWebViewClient(webViewClient);
                    // Loads the URL of the page shown at click time.
                    mWebView.loadUrl(npBannerDataList.get(currentItem).getWebViewUrl());

                    // Added last with MATCH_PARENT, so it covers the pager, dots and button.
                    bannerFragmentLayout.addView(mWebView);

                    // Logs the click with the opened URL as Item and "Banner" as Type.
                    eventTrackBanner(npBannerDataList.get(currentItem).getWebViewUrl(), "Banner");

                }
            } catch (Exception e) {
                Log.d(TAG, "Exception = " + e.toString());
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Follows every link inside the same WebView; returning true tells the WebView the
            // host has handled the navigation.
            view.loadUrl(url);

            return true;
        }

        // Same handling for the request-based callback that API 24 and later deliver.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            view.loadUrl(request.getUrl().toString());

            return true;
        }
    };

    /*Interface方法區塊 - End*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mAct = (Activity) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below M the framework calls only this overload, so mAct is set here; from M on, the
        // Context overload sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAct = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, size and orientation stay 0.
        if (getArguments() != null) {
            bannerWidth = getArguments().getInt("bannerWidth");
            bannerHeight = getArguments().getInt("bannerHeight");
            npToolListOrientation = getArguments().getInt("npToolListOrientation");
        }

        // The listener must exist before onCreateView sends the request, so the reply always has a
        // receiver.
        createBannerHttpClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The request goes out before the layout is built; its reply needs viewPager, which
        // initFragmentUI creates.
        aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);

        return initFragmentUI();
    }

    /*Http Start*/
    private void createBannerHttpClient() {
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }

        toollistHttpclient.setBannerHttpListener(new ToolListHttpClient.OnBannerHttpListener() {
            @Override
            public void onEvent(int Code, final String Message, final String jsonData, int type) {

                // Only code 1 is treated as success; every other code is logged and leaves the
                // spinner in place.
                switch (Code) {
                    case 1:

                        processBannerJsonData(jsonData, type);

                        break;
                    default:
                        Log.d(TAG, "callback code default");
                }
            }
        });
    }

    /**
     * Turns the reply into NPBannerData entries and wires them into the pager and dot row; it
     * needs the views from initFragmentUI.
     */
    private void processBannerJsonData(String jsonData, int type) {

        if (viewPager == null) {
            return;
        }

        if (npBannerDataList == null) {
            npBannerDataList = new ArrayList<NPBannerData>();
        }

        try {
            NPGameLog.d(TAG, "BannerJson = " + jsonData);

            JSONObject obj = new JSONObject(jsonData);
            // "Data" is read as a string and parsed again as an array, and each element is
            // likewise re-parsed as an object.
            JSONArray json_data = new JSONArray(obj.getString("Data"));

            for(int i = 0 ; i < json_data.length(); i++) {

                JSONObject bannerObj = new JSONObject(json_data.get(i).toString());

                NPBannerData npBannerData = new NPBannerData();

                npBannerData.setIndex(bannerObj.getInt("Index"));
                npBannerData.setBannerUrl(bannerObj.getString("PicUrl"));
                npBannerData.setWebViewUrl(bannerObj.getString("Url"));

                // An empty Url makes a picture-only banner; any other value makes a web banner
                // that shows the button.
                if (bannerObj.getString("Url").compareTo("") != 0) {
                    npBannerData.setType(NPBannerData.TYPE_WEBVIEW);
                } else {
                    npBannerData.setType(NPBannerData.TYPE_PIC);
                }
                ImageView tempImageView = new ImageView(mAct);
                tempImageView.setBackgroundColor (Color.parseColor("#fffdf0"));
                // Each page image is sized to the whole banner and gets a light background until
                // its picture is set.
                tempImageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));

                npBannerData.setImageView(tempImageView);

                View dotView = new View(mAct);
                npBannerData.setDotView(dotView);

                npBannerDataList.add(npBannerData);

                Log.d("abc" , "npBannerDataList size = " + npBannerDataList.size());
            }

            // Sorts ascending by Index, so entries arriving with Index 3, 1, 2 are shown as 1, 2,
            // 3.
            Collections.sort(npBannerDataList, new Comparator<NPBannerData>() {
                @Override
                public int compare(NPBannerData o1, NPBannerData o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });
        } catch (Exception e) {
            Log.i("ToolClient", e.toString());
        }

        // One adapter per view lifetime; it wraps the same list instance.
        if (npPagerAdapter == null) {
            npPagerAdapter = new NPPagerAdapter(npBannerDataList);
        }

        viewPager.setAdapter(npPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        if (progressBar != null) {
            bannerFragmentLayout.removeView(progressBar);
            progressBar = null;
        }

        // Each dot sits centered in a slot one fortieth of the banner's long side wide. For a
        // 1200-pixel landscape width, a slot is 30 px and a dot is 1200 / 65 = 18 px square.
        for (int i = 0 ; i < npBannerDataList.size() ; i++) {

            RelativeLayout tempROW = new RelativeLayout(mAct);
            tempROW.setGravity(Gravity.CENTER);

            if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                tempROW.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth / 40, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
                tempROW.setLayoutParams(new RelativeLayout.LayoutParams(bannerHeight / 40, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            dotLinearLayout.addView(tempROW);

            View view = npBannerDataList.get(i).getDotView();

            if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth / 65, bannerWidth / 65));
            } else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(bannerHeight / 65, bannerHeight / 65));
            }

            // The first dot starts black, matching currentItem 0 on a fresh view.
            if (i == 0) {
                view.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));
            } else {
                view.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));
            }

            tempROW.addView(view);
        }

        // The emptiness check keeps get(currentItem) from throwing when the reply held no banners.
        if (!npBannerDataList.isEmpty() && npBannerDataList.get(currentItem).getType() == NPBannerData.TYPE_WEBVIEW) {
            bannerFragmentLayout.addView(webViewImageButton);
        }

    }

    private void aldaTiaToollistApiConnection(ToolListCommandType t) {

        // Sends the command through the shared client; the reply comes back to the listener set in
        // createBannerHttpClient.
        toollistHttpclient.toolListHttpConnection(mAct, t, -1 , "");

    }
    /*Http End*/

    private View initFragmentUI() {

        // Reuses the layout if it still exists; after onDestroyView it is null, so everything is
        // rebuilt.
        if (bannerFragmentLayout == null) {
            bannerFragmentLayout = new RelativeLayout(mAct);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerFragmentLayout.setLayoutParams(params);

        if (viewPager == null) {
            viewPager = new ViewPager(mAct);
        }

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.setFocusable(true);

        bannerFragmentLayout.addView(viewPager);

        // The dot row is pinned to the bottom of the banner, with extra bottom padding to lift the
        // dots.
        dotLinearLayout = new LinearLayout(mAct);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLinearLayout.setLayoutParams(params);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setPadding(5,5,5,25);
        bannerFragmentLayout.addView(dotLinearLayout);

        if (webViewImageButton == null) {
            webViewImageButton = new Button(mAct);
        }
        // A fresh id lets onPageScrollStateChanged find the button by id and lets the click
        // handler tell it apart.
        webViewImageButton.setId(ImageButton.generateViewId());

        params = null;
        if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The button is one ninth of the long side wide and two fifths of that high. For a
            // 900-pixel landscape width that is 100 by 40 px, with 18 px right and bottom margins.
            // Portrait uses the height instead, with a larger bottom margin of height / 20.
            params = new RelativeLayout.LayoutParams(bannerWidth / 9, (bannerWidth / 9) * 2 / 5);
            params.setMargins(0, 0, bannerWidth / 50, bannerWidth / 50);

        } else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
            params = new RelativeLayout.LayoutParams(bannerHeight / 9, (bannerHeight / 9) * 2 / 5);
            params.setMargins(0, 0, bannerHeight / 50, bannerHeight / 20);
        }

        webViewImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_go"));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        webViewImageButton.setLayoutParams(params);
        webViewImageButton.setText("前往");
        // Text is half the button height in pixels, e.g. 20 px for a 40 px button.
        webViewImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height / 2);

        webViewImageButton.setOnClickListener(onClickListener);

        // Centered spinner, shown until the first reply is processed.
        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(params);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));

        bannerFragmentLayout.addView(progressBar);

        return bannerFragmentLayout;
    }

    /**
     * Closes the WebView overlay. It detaches the view if attached, calls WebView.onPause through
     * reflection and logs any failure, then destroys it. Nulling the field makes the next click
     * build a new one.
     */
    public void refreshPage() {

        if (mWebView != null) {

            if (bannerFragmentLayout.findViewById(mWebView.getId()) != null) {
                bannerFragmentLayout.removeView(mWebView);
            }

            try {
                Class w_class = Class.forName("android.webkit.WebView");
                Method method = w_class.getMethod("onPause", (Class[]) null);
                method.invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                Log.i(TAG,e.toString());
            }

            mWebView.destroy();
            mWebView = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the layout and drops every view reference so the next onCreateView starts from
        // scratch; mAct and the HTTP client are kept.
        bannerFragmentLayout.removeAllViews();
        currentItem = 0;

        bannerFragmentLayout = null;
        image2Button = null;
        viewPager = null;
        npPagerAdapter = null;
        webViewImageButton = null;
        progressBar = null;
        npBannerDataList = null;
        dotLinearLayout = null;
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Logs a banner click event.
     */
    private void eventTrackBanner(String item ,String type){
        // Builds one event carrying the player's game uid, the app ID, the clicked item and the
        // caller's type label, and logs it under a fixed event name.
        AldaTiaEvent logger = new AldaTiaEvent(mAct);
        Bundle bundle = new Bundle();
        bundle.putString("gameuid", LocalData.getNPGameUid(mAct, true));
        bundle.putString("NPAPPID", AuthHttpClient.AppID);
        bundle.putString("Item",item);
        bundle.putString("Type",type);
        logger.logEvent("EventFiveStarTrackBanner", bundle);
    }


}
