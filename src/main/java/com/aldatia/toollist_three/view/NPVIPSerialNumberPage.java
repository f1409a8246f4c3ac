/*
 * Builds a fixed-size page that loads a list of entries over HTTP and shows each one as a tappable
 * row that opens a web view page. createSerialNumberView registers the HTTP callback, sends the
 * list request and returns a shell with a title bar and a progress spinner. The callback parses
 * the JSON reply into npVIPDataList and calls SerialNumberView, which replaces the spinner with a
 * header row and a pull-to-refresh list. A pull re-sends the request with isRefresh set, and the
 * callback then tears down the old list before rebuilding it. A row tap stacks an NPVIPWebViewPage
 * over the page until that page reports code 0.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPVIPSerialNumberPage {
    /**
     * Public copies of the platform orientation constants, so callers can pass them as the
     * screenOrientation constructor argument.
     */
    public static int NP_LANDSCAPE_ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;
    public static int NP_PORTRAIT_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;

    private static int DefaultScreenOrientation = NP_LANDSCAPE_ORIENTATION;


    private Activity mAct;
    /**
     * Stays -1 until the constructor stores the caller's value. The layout code compares it
     * against the landscape and portrait constants in separate branches.
     */
    private int vipSerialNumberOrientation = -1;
    private float titleTextHeight = 0;
    private float qTextHeight = 0;
    private float btnTextHeight = 0;


    /**
     * Holds the page background. It is the first child of baseFragmentLayout, so anything added to
     * that FrameLayout later is drawn on top of it.
     */
    private RelativeLayout baseRelativeLayout = null;
    /**
     * Derived in the constructor from the two banner sides according to orientation. Most of the
     * layout sizes below are fractions of these two values.
     */
    private int bannerWidth;
    private int bannerHeight;

    private ToolListHttpClient toolListHttpClient = null;
    private String vipTitle = "";
    private OnSerialNumberListener mlistener = null;


    /**
     * Takes the space below the title bar. It holds the progress bar while loading and the
     * rendered content afterwards.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;


    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Set by the pull-to-refresh listener and read by the HTTP callback, so a refresh reply clears
     * the pull spinner rather than the initial progress bar.
     */
    private boolean isRefresh = false;

    private NPChildClickableLinearLayout firstVIPContentLinearLayout = null;
    /**
     * Rebuilt on every successful reply. Row tags are indexes into this list.
     */
    private List<NPVIPData> npVIPDataList = null;
    private ToolListHttpClient npvipHttpClient = null;

    private NPVIPProgressDialog vipProgressDialog = null;


    /**
     * Raw sizes as given by the caller. bannerWidth and bannerHeight are these same sizes swapped
     * by orientation, and the row and arrow sizes use them directly.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    /**
     * Root view returned to the caller. As a FrameLayout it stacks the web view page over the
     * list.
     */
    private FrameLayout baseFragmentLayout = null;

    private NPVIPWebViewPage npVIPWebViewPage = null;
    private View vipWebViewView = null;

    private String subText1 = "";
    private String subText2 = "";

    /**
     * The page is wider than tall unless the orientation is portrait. With 720 and 1280 in
     * landscape, bannerWidth is 1280 and bannerHeight is 720. Any value other than portrait takes
     * the landscape branch here.
     */
    public NPVIPSerialNumberPage(@NonNull Activity act, int screenOrientation, int bannershortside, int bannerlongside, String vipTitle, String subText1, String subText2, OnSerialNumberListener onSerialNumberListener) {
        mAct = act;
        vipSerialNumberOrientation = screenOrientation;
        mlistener = onSerialNumberListener;
        this.vipTitle = vipTitle;
        this.bannershortside = bannershortside;
        this.bannerlongside = bannerlongside;

        this.subText1 = subText1;
        this.subText2 = subText2;

        if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {
            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }
    }


    /**
     * The listener is attached before the request is sent, so the reply reaches
     * processVIPMainPageJsonData. The returned view holds only the title bar and the spinner until
     * that reply arrives.
     */
    public View createSerialNumberView() {
        createVIPHttpClient();
        npvipHttpClient.toolListHttpConnection(mAct, ToolListCommandType.GetVIPGiftListInfo, -1, "");

        return initMainUI(NPToolListVIPType.VIP_SERIAL_NUMBER);
    }


    /**
     * Reports page events to the owner. The back button sends code 0 with "close windows", and
     * removing the page is left to the listener.
     */
    public static interface OnSerialNumberListener {
        void onEvent(int code, String message);
    }

    /**
     * Reuses an existing client, but always installs a fresh listener, which replaces any earlier
     * one.
     */
    private void createVIPHttpClient() {
        Log.e("", "createVIPHttpClient");
        if (npvipHttpClient == null) {
            npvipHttpClient = new ToolListHttpClient(mAct);
        }
        npvipHttpClient.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() {

            @Override
            public void onEvent(int Code, String Message, String jsonData, int type) {
                Log.e("NPVIPLog", "Code = " + Code);
                // Any showing progress dialog is closed first, whatever the outcome of the
                // request.
                if (null != vipProgressDialog && vipProgressDialog.isShowing()) {
                    vipProgressDialog.dismiss();
                }


                // Code 1 is handled only when the reply belongs to the list request; a code 1
                // reply of any other type is ignored. Every other code takes the failure path.
                switch (Code) {
                    case 1: //判斷狀態;1:表示成功取得活動資訊
                        if (type == ToolListCommandType.GetVIPGiftListInfo.getIntValue()) {
                            processVIPMainPageJsonData(jsonData, type);
                        }

                        break;
                    default:

                        Log.d("", "callback code default");
                        // On failure no content is built. A refresh only stops its pull spinner
                        // and clears the flag; otherwise the initial progress bar is removed so it
                        // does not keep spinning. The server message is then shown as a toast.
                        if (isRefresh) {
                            swipeRefreshLayout.setRefreshing(false);
                            isRefresh = false;
                        } else if (null != progressBar) {
                            baseLodingRelativeLayout.removeView(progressBar);
                            progressBar = null;
                        }
                        Toast.makeText(mAct, Message, Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });
    }

    /**
     * Expects an object whose "Data" entry holds an array of items, each with Title, Description
     * and Url. A missing key throws, and the exception is only logged, so entries parsed before it
     * are kept. For example, with three items where the second lacks Url, the list ends with one
     * entry. The content is rendered in every case, even when the list is empty.
     */
    private void processVIPMainPageJsonData(String jsonData, int type) {
        npVIPDataList = null;
        npVIPDataList = new ArrayList<NPVIPData>();
        try {
            JSONObject obj = new JSONObject(jsonData);
            JSONArray json_data = new JSONArray(obj.getString("Data"));

            for (int i = 0; i < json_data.length(); i++) {
                NPVIPData npVIPData = new NPVIPData();
                npVIPData.setVIPTitle(json_data.getJSONObject(i).getString("Title"));
                npVIPData.setVIPMessage(json_data.getJSONObject(i).getString("Description"));
                npVIPData.setVIPUrl(json_data.getJSONObject(i).getString("Url"));
                npVIPDataList.add(npVIPData);
            }

        } catch (Exception e) {
            Log.d("", "Exception");
            Log.i("", e.toString());
        }
        // On a refresh the previous content is discarded: the pull spinner is stopped and the
        // SwipeRefreshLayout is emptied and dropped, so SerialNumberView builds a new one. All
        // children of the loading area are also removed before the rebuild.
        if (isRefresh) {
            Log.d("", "setRefreshing(false)");

            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.removeAllViews();
            swipeRefreshLayout = null;
            baseLodingRelativeLayout.removeAllViews();

            // Restores tapping on the old item column in case a web view page had disabled it.
            if (null != firstVIPContentLinearLayout) {
                firstVIPContentLinearLayout.setChildClickable(true);
            }

        }
        SerialNumberView();
    }


    /**
     * Builds the outer shell: a FrameLayout, then a background RelativeLayout, then a centred
     * vertical column holding the title bar above the loading area. Views already stored in fields
     * are reused, and only their layout params are set again.
     */
    public View initMainUI(NPToolListVIPType page) {
        if (null == baseFragmentLayout) {
            baseFragmentLayout = new FrameLayout(mAct);
        }
        FrameLayout.LayoutParams baseFragmentLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        baseFragmentLayout.setLayoutParams(baseFragmentLayoutParams);

        //baseRelativeLayout
        if (null == baseRelativeLayout) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        baseFragmentLayout.addView(baseRelativeLayout);

        //vipFragmentLayout
        LinearLayout linearLayout = new LinearLayout(mAct);
        // The column is inset by a tenth of the width: 1280 - 1280 / 10 = 1152 px.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);

        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(linearLayout);

        //titleLayout
        RelativeLayout titleLayout = new RelativeLayout(mAct);
        titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        RelativeLayout.LayoutParams titleLayoutParams = null;
        // In both branches the title bar is 2/11 of the short side: 720 * 2 / 11 = 130 px with
        // integer division.
        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }
        titleLayout.setLayoutParams(titleLayoutParams);
        linearLayout.addView(titleLayout);

        //backImageButton
        Button backImageButton = new Button(mAct);
        backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));

        RelativeLayout.LayoutParams backImageButtonParams = null;
        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The back button is a square 2/23 of the short side (720 * 2 / 23 = 62 px). Its label
            // size is a third of that, 20 px.
            backImageButtonParams = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            backImageButtonParams = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
        }
        backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImageButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImageButton.setLayoutParams(backImageButtonParams);
        backImageButton.setText("返回");
        backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mlistener) {
                    mlistener.onEvent(0, "close windows");
                }
            }
        });
        titleLayout.addView(backImageButton);

        //titleView
        float titleHeight = 0;
        TextView titleView = new TextView(mAct);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleView.setMaxWidth(bannerWidth * 2 / 3);
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setMaxWidth(bannerWidth * 2 / 3);
        }
        // 53 sp is the starting size the shrink loop works down from. adjustTvTextHeightSize reads
        // it back from the view's paint.
        titleView.setTextSize(53);
        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The text is fitted to half the title bar height. For example, 720 / 11 = 65 px, and
            // the loop then subtracts padding and a further 10 px.
            titleHeight = adjustTvTextHeightSize(titleView, bannerHeight / 11, vipTitle);
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            titleHeight = adjustTvTextHeightSize(titleView, bannerWidth / 11, vipTitle);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        titleView.setText(vipTitle);
        titleView.setTextColor(Color.parseColor("#b3a36b"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleLayout.addView(titleView);


        //baseLodingRelativeLayout
        if (null == baseLodingRelativeLayout) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        // A weight of 1 makes the loading area fill the column height left below the title bar.
        LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        baseLodingParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
        linearLayout.addView(baseLodingRelativeLayout);


        //progressBar
        if (null == progressBar) {
            progressBar = new ProgressBar(mAct);
        }
        // A generated id lets SerialNumberView check with findViewById whether the spinner is
        // still attached.
        progressBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);


        return baseFragmentLayout;
    }

    private void SerialNumberView() {
        // The spinner is removed only if it is still a child; a failure or an earlier render may
        // already have removed it and cleared the field.
        if (null != progressBar && null != baseLodingRelativeLayout.findViewById(progressBar.getId())) {
            baseLodingRelativeLayout.removeView(progressBar);
            progressBar = null;
        }
        // Cleared here so a later failure without a pull takes the progress bar branch of the
        // callback.
        isRefresh = false;


        // The content is a vertical stack: a header row with the two caller texts, then a
        // SwipeRefreshLayout holding a ScrollView with one row per entry.
        LinearLayout contentBaseLinearLayout = new LinearLayout(mAct);

        contentBaseLinearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentBaseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentBaseLinearLayout.setLayoutParams(contentBaseParams);
        baseLodingRelativeLayout.addView(contentBaseLinearLayout);


        LinearLayout contentTitleLinearLayout = new LinearLayout(mAct);
        contentTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The vertical padding is 1/48 of the long side in both orientations: 1280 / 48 = 26 px.
        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentTitleLinearLayout.setPadding(0, bannerWidth / 48, 0, bannerWidth / 48);
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            contentTitleLinearLayout.setPadding(0, bannerHeight / 48, 0, bannerHeight / 48);
        }
        contentTitleLinearLayout.setLayoutParams(contentTitleParams);
        contentBaseLinearLayout.addView(contentTitleLinearLayout);

        // testView is never attached to the page. It only supplies a 50 sp paint from which a text
        // size is measured, fitted to 1/14 of the short side. That size is shared by the header
        // and by every row. An empty list measures an empty string.
        TextView testView = new TextView(mAct);
        testView.setTextSize(50);
        float renewTitleTextSize = 0;

        if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            renewTitleTextSize = NPToolUtils.adjustTvTextHeightSize(testView, bannerHeight / 14, npVIPDataList.isEmpty() ? "" : npVIPDataList.get(0).getVIPTitle());
        } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
            renewTitleTextSize = NPToolUtils.adjustTvTextHeightSize(testView, bannerWidth / 14, npVIPDataList.isEmpty() ? "" : npVIPDataList.get(0).getVIPTitle());
        }


        TextView giftType = new TextView(mAct);
        // A third of the width, the same as the title column in each row, so the header lines up
        // over the columns. giftContent takes the rest through its weight.
        LinearLayout.LayoutParams giftTypeParams = new LinearLayout.LayoutParams(bannerWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        giftType.setText(subText1);
        giftType.setTextColor(Color.parseColor("#5B5B5B"));
        giftType.setTextSize(TypedValue.COMPLEX_UNIT_PX, renewTitleTextSize);
        giftType.setGravity(Gravity.CENTER);
        giftType.setLayoutParams(giftTypeParams);
        contentTitleLinearLayout.addView(giftType);


        TextView giftContent = new TextView(mAct);
        LinearLayout.LayoutParams giftContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        giftContentParams.weight = 1;
        giftContent.setLayoutParams(giftContentParams);
        giftContent.setText(subText2);
        giftContent.setTextColor(Color.parseColor("#5B5B5B"));
        giftContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, renewTitleTextSize);
        giftContent.setGravity(Gravity.CENTER);
        contentTitleLinearLayout.addView(giftContent);


        if (null == swipeRefreshLayout) {
            swipeRefreshLayout = new SwipeRefreshLayout(mAct);
        }
        LinearLayout.LayoutParams swipeRefreshParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        swipeRefreshParams.weight = 1;
        swipeRefreshLayout.setLayoutParams(swipeRefreshParams);
        // A pull re-sends the same list request, and the callback handles the reply with isRefresh
        // set.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;

                npvipHttpClient.toolListHttpConnection(mAct, ToolListCommandType.GetVIPGiftListInfo, -1, "");
            }
        });
        contentBaseLinearLayout.addView(swipeRefreshLayout);


        ScrollView scrollView = new ScrollView(mAct);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);
        swipeRefreshLayout.addView(scrollView);



        // A new item column is created on each render, and the click listener reads this field, so
        // it always acts on the rows currently shown.
        firstVIPContentLinearLayout = null;
        firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
        firstVIPContentLinearLayout.setMotionEventSplittingEnabled(false);
        firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vipListViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        firstVIPContentLinearLayout.setLayoutParams(vipListViewParams);
        scrollView.addView(firstVIPContentLinearLayout);

        int i = 0;
        // Each row's tag is its position in npVIPDataList, which the click listener uses to find
        // the entry's URL.
        for (NPVIPData npVIPData : npVIPDataList) {
            LinearLayout linearLayout = new LinearLayout(mAct);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "np_vip_gift_item")));
            linearLayout.setClickable(true);
            linearLayout.setTag(i++);
            linearLayout.setOnClickListener(onVIPItemClickListener);
            LinearLayout.LayoutParams listViewParams = null;
            // The row height is a fifth of the short side in both orientations (720 / 5 = 144 px).
            // Padding and the bottom margin are 1/60 of the long side: 1280 / 60 = 21 px.
            if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannershortside / 5);
                linearLayout.setPadding(bannerWidth / 60, bannerWidth / 60, bannerWidth / 60, bannerWidth / 60);
                listViewParams.setMargins(0, 0, 0, bannerWidth / 60);
            } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
                listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannershortside / 5);
                linearLayout.setPadding(bannerHeight / 60, bannerHeight / 60, bannerHeight / 60, bannerHeight / 60);
                listViewParams.setMargins(0, 0, 0, bannerHeight / 60);
            }
            linearLayout.setLayoutParams(listViewParams);


            // The title column has a fixed width of a third of the page and shows a single line
            // with an ellipsis.
            TextView textView = new TextView(mAct);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, renewTitleTextSize);
            if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                textView.setMaxWidth(bannerWidth * 2 / 3);
            } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
                textView.setMaxWidth(bannerWidth * 2 / 3);
            }
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(bannerWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewParams);
            textView.setText(npVIPData.getVIPTitle());
            textView.setTextColor(Color.parseColor("#5B5B5B"));
            linearLayout.addView(textView);


            View dividerView = new View(mAct);
            // A thin vertical rule between the title and the description: 720 / 250 = 2 px wide,
            // with a 21 px left margin.
            LinearLayout.LayoutParams dividerViewParams = new LinearLayout.LayoutParams(bannershortside / 250, LinearLayout.LayoutParams.MATCH_PARENT);
            dividerViewParams.setMargins(bannerlongside / 60, 0, 0, 0);
            dividerView.setBackgroundColor(Color.parseColor("#CEC9AD"));
            dividerView.setLayoutParams(dividerViewParams);
            linearLayout.addView(dividerView);


            TextView textContentView = new TextView(mAct);
            // With a weight of 1, the description takes the width left between the divider and the
            // arrow, showing at most two lines.
            textContentView.setMaxLines(2);
            textContentView.setEllipsize(TextUtils.TruncateAt.END);
            textContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, renewTitleTextSize);
            if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                textContentView.setMaxWidth(bannerWidth * 2 / 3);
            } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
                textContentView.setMaxWidth(bannerWidth * 2 / 3);
            }
            LinearLayout.LayoutParams textContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textContentParams.setMargins(bannerlongside / 60, 0, 0, 0);
            textContentParams.weight = 1;
            textContentView.setLayoutParams(textContentParams);
            textContentView.setText(npVIPData.getVIPMessage());
            textContentView.setTextColor(Color.parseColor("#5B5B5B"));
            linearLayout.addView(textContentView);


            ImageView imageView = new ImageView(mAct);
            LinearLayout.LayoutParams imageViewParams = null;
            if (vipSerialNumberOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The arrow is 1/13 of the short side tall, with width scaled by 100/177. For
                // example, 720 / 13 = 55, then 55 * 100 / 177 = 31 px, with integer division in
                // that order.
                imageViewParams = new LinearLayout.LayoutParams(bannershortside / 13 * 100 / 177, bannershortside / 13);
            } else if (vipSerialNumberOrientation == Configuration.ORIENTATION_PORTRAIT) {
                imageViewParams = new LinearLayout.LayoutParams(bannershortside / 13 * 100 / 177, bannershortside / 13);
            }
            imageViewParams.setMargins(bannerlongside / 60, 0, 0, 0);
            imageView.setLayoutParams(imageViewParams);

            imageView.setImageBitmap(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "arrow_1")));
            linearLayout.addView(imageView);
            firstVIPContentLinearLayout.addView(linearLayout);

        }


    }

    /**
     * Disables taps on the item column, then adds a web view page for the tapped entry on top of
     * baseFragmentLayout. When that page reports code 0, the overlay is removed and taps are
     * re-enabled; other codes change nothing.
     */
    private View.OnClickListener onVIPItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            firstVIPContentLinearLayout.setChildClickable(false);
            // The tag was set as an Integer by the render loop, so the cast unboxes it.
            int index = (int) view.getTag();
            String url = npVIPDataList.get(index).getVIPUrl();
            npVIPWebViewPage = new NPVIPWebViewPage(mAct, vipSerialNumberOrientation, bannershortside, bannerlongside, vipTitle, url, new NPVIPWebViewPage.OnWebViewListener() {
                @Override
                public void onEvent(int Code, String Message) {
                    if (Code == 0) {
                        baseFragmentLayout.removeView(vipWebViewView);
                        firstVIPContentLinearLayout.setChildClickable(true);
                    }
                }
            });
            vipWebViewView = npVIPWebViewPage.createWebViewView();
            baseFragmentLayout.addView(vipWebViewView);
        }
    };


    /**
     * Shrinks the view's text size 2 px at a time until the measured string fits the width, less
     * padding and a 10 px margin. For example, a maxWidth of 300 with no padding leaves 290 px.
     * When no width is left, the view's size is left unchanged.
     */
    public static void adjustTvTextWidthSize(TextView tv, int maxWidth, String text) {
        int avaiWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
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
     * Returns, without applying it, the largest size reached by stepping down 2 px from the view's
     * current paint size until the line height (descent minus ascent) fits maxHeight less padding
     * and 10 px. When nothing is left, for example with a maxHeight of 8, it returns 20 px.
     */
    public static float adjustTvTextHeightSize(TextView tv, int maxHeight, String text) {
        int avaiHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - 10;
        float trySize = 0;
        if (avaiHeight <= 0) {
            trySize = 20;
            return trySize;
        } else {
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            trySize = textPaintClone.getTextSize();
            while (textPaintClone.getFontMetrics().descent - textPaintClone.getFontMetrics().ascent > avaiHeight) {
                trySize -= 2;
                textPaintClone.setTextSize(trySize);
            }
            return trySize;
        }
    }
}
