/*
 * Builds a pull-to-refresh news page for an Activity: the constructor fixes the banner size for
 * the chosen orientation, createNewsView wires a ToolListHttpClient listener, starts the news
 * request and returns a layout holding a spinner. When the listener reports code 1, the JSON
 * "Data" array becomes a list of NPVIPData, and NewsView swaps the spinner for a scrolling list of
 * bordered cards, each an HTML WebView plus a right-aligned start time. Pulling down sets
 * isRefresh and repeats the same request, so the same callback path tears down and rebuilds the
 * list. The back button reports event code 0 to the supplied listener.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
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
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPVIPNewsPage 
{

	/**
	 * Orientation codes passed to the constructor; the constructor treats any value other than
	 * NP_PORTRAIT_ORIENTATION as landscape when it picks the banner width and height.
	 */
	public static int NP_LANDSCAPE_ORIENTATION 									= 2;
	public static int NP_PORTRAIT_ORIENTATION 									= 1;
	private static int DefaultScreenOrientation 								=
                                                                                            NP_LANDSCAPE_ORIENTATION;
	
	private Activity mAct 														=
                                                                                            null; 
	/**
	 * Orientation given to the constructor; the layout branches below compare it against both
	 * constants, so in either case the title and text sizes come from the banner's short side and
	 * the card spacing from its long side.
	 */
	private int vipNewsOrientation 												= 
                                                                                            -1;
	/**
	 * Page size in pixels, set once by the constructor from the short and long sides, so the width
	 * is the long side in landscape and the short side in portrait.
	 */
	private int bannerWidth; 															
	private int bannerHeight; 														
	
	private boolean isTestState 												=
                                                                                            false; 
	
	private int vip_dialog_Height 												=
                                                                                            -1;
	private int vip_dialog_Width 												=
                                                                                            -1;
	private int bannershortside 												=
                                                                                            -1;
	private int bannerlongside 													=
                                                                                            -1;
	private float titleTextHeight 												=
                                                                                            0f;
	private float qTextHeight 													=
                                                                                            0f;
	private float btnTextHeight 												=
                                                                                            0f;

	/**
	 * Root view returned by initMainUI; it is created once and reused if initMainUI runs again.
	 */
	private RelativeLayout baseRelativeLayout 									=
                                                                                            null;
	private LinearLayout baseLinearLayout 										=
                                                                                            null;
	private RelativeLayout baseContentRelativeLayout							=
                                                                                            null;

	/**
	 * Created lazily and kept for the page's life, because the pull-to-refresh listener calls it
	 * again to reload the news.
	 */
	private ToolListHttpClient toolListHttpClient 								=
                                                                                            null;
	private String bindedPhoneNumber 											=
                                                                                            "";
	private boolean isLoading 													=
                                                                                            false;
	private String vipTitle 													= 
                                                                                            "";
	
	/**
	 * Receives event code 0 when the back button is tapped; a null listener simply makes the
	 * button do nothing.
	 */
	private OnNewsWindowsStateListener mlistener 								=
                                                                                            null;

	/**loading*/
	private RelativeLayout baseLodingRelativeLayout 							=
                                                                                            null;
	/**
	 * Spinner shown in the loading area until the first response; it is set to null once removed,
	 * which is how the error branch and NewsView know it is already gone.
	 */
	private ProgressBar progressBar 											=
                                                                                            null;
	/**
	 * Pull-to-refresh container built by NewsView; it is discarded and rebuilt after each
	 * successful refresh.
	 */
	private SwipeRefreshLayout swipeRefreshLayout 								=
                                                                                            null;
	/**
	 * Set when the user pulls to refresh and cleared by whichever callback branch runs next; it
	 * decides whether that branch stops the swipe indicator or removes the first-load spinner.
	 */
	private boolean isRefresh 													=
                                                                                            false;
	
	private NPChildClickableLinearLayout firstVIPContentLinearLayout 			=
                                                                                            null;
	
	/**
	 * Items parsed from the latest successful response; NewsView iterates it, so it must be filled
	 * before NewsView runs.
	 */
	private List<NPVIPData> npVIPDataList 										=
                                                                                            null;
	
	public NPVIPNewsPage(@NonNull Activity act, int screenOrientation, int bannershortside
			, int bannerlongside, String vipTitle, OnNewsWindowsStateListener onNewsWindowsStateListener)
	{
		mAct = act;
		this.vipNewsOrientation = screenOrientation;
		this.mlistener = onNewsWindowsStateListener;
		this.vipTitle = vipTitle;
		this.bannershortside = bannershortside;
		this.bannerlongside = bannerlongside;
		
		// Example: short side 540 and long side 960 give a 540x960 page in portrait and 960x540 in
		// landscape.
		if(this.vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
		{
			bannerWidth = bannershortside;
			bannerHeight = bannerlongside;
		} else 
		{
			bannerWidth = bannerlongside;
			bannerHeight = bannershortside;
		}
	}
	
	public View createNewsView()
	{
		// The listener is attached before the request is sent, so a reply cannot arrive without a
		// handler; the spinner view is returned right away and stays until the callback replaces
		// it.
		createVIPNewsHttpClient();
		toolListHttpClient.getGameToolsVVIPNewDiscountInfo();
		return initMainUI(NPToolListVIPType.VIP_NEWS);
	}

	private void createVIPNewsHttpClient()
	{
		Log.e("", "createVIPHttpClient");
		// Reusing an existing client means a second call only replaces its listener instead of
		// creating another client.
		if(toolListHttpClient == null)
		{
			toolListHttpClient = new ToolListHttpClient(mAct);
		}
		toolListHttpClient.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() 
		{
			
			@Override
			public void onEvent(int Code, String Message, String jsonData, 
					final int type) {
				Log.e("NPVIPLog", "Code = " + Code);
				switch(Code)
				{
				// Code 1 is the only case treated as success; every other code stops the loading
				// indicator and shows the server message.
				case 1:
					processVIPNewsPageJsonData(jsonData, type);
					break;
					
				default:
					// A failed pull-to-refresh only stops the swipe indicator and keeps the old
					// list, while a failed first load removes the spinner and leaves the loading
					// area empty.
					if(isRefresh)
					{
						isRefresh = false;
						swipeRefreshLayout.setRefreshing(false);
					} else if(progressBar != null)
					{
						baseLodingRelativeLayout.removeView(progressBar);
						progressBar = null;
					}
					// The toast is posted through runOnUiThread, so this part does not depend on
					// which thread the client calls onEvent from.
					mAct.runOnUiThread(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							Toast.makeText(mAct, Message, Toast.LENGTH_LONG).show();
						}
					});
					break;
				}
			}
		});
	}
	
	private void processVIPNewsPageJsonData(String jsonData, int type)
	{
		// A fresh list is used on each response, so a refresh replaces the old items instead of
		// appending to them.
		npVIPDataList = null;
		
		npVIPDataList = new ArrayList<NPVIPData>();
		try {
			JSONObject obj = new JSONObject(jsonData);
			// "Data" is read as a string and parsed again as an array; each element needs
			// ServiceContent, StartTime and a Sort string that parses as an integer.
			JSONArray json_data = new JSONArray(obj.getString("Data"));
			
			for (int i = 0; i < json_data.length(); i++) {
				NPVIPData npVIPData = new NPVIPData();
				npVIPData.setVIPMessage(json_data.getJSONObject(i).getString("ServiceContent"));
				npVIPData.setVIPStartTime(json_data.getJSONObject(i).getString("StartTime"));
				npVIPData.setVIPSort(Integer.parseInt(json_data.getJSONObject(i).getString("Sort")));
				npVIPDataList.add(npVIPData);
			}
		} catch (Exception e) {
			Log.d("NPGameLog", "Exception");
			Log.i("NPGameLog", e.toString());
		}
		
		// After a refresh the old swipe layout and everything in the loading area are removed, so
		// NewsView can add a new swipe layout without doubling the list.
		if(isRefresh)
		{
			Log.d("NPGameLog", "setRefreshing(false)");
			isRefresh = false;
			swipeRefreshLayout.setRefreshing(false);
			
			swipeRefreshLayout.removeAllViews();
			swipeRefreshLayout = null;
			baseLodingRelativeLayout.removeAllViews();
		}
		
		Log.e("NPVIPLog", "0");
		// Runs on every successful response, first load or refresh, and rebuilds the whole list
		// from npVIPDataList.
		NewsView();
	}
	
	/**
	 * 主要的UI畫面
	 * 
	 * @param page 頁面類型
	 * @return 整個畫面的背景view
	 */
	public View initMainUI(NPToolListVIPType page) 
	{
		// ********************整個畫面的背景view start**************************
		if (baseRelativeLayout == null) {
			// The root matches the banner size, and the content column below is 90 percent of its
			// width, centred; for example a width of 960 gives a column 960 - 96 = 864 pixels
			// wide.
			baseRelativeLayout = new RelativeLayout(mAct);
		}
		android.widget.RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(
				bannerWidth, bannerHeight);
		baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		// ********************整個畫面的背景view end**************************

		// ********************設定一個page頁的生成的容器 start*******************
		LinearLayout vipFragmentLayout = new LinearLayout(mAct);
		android.widget.RelativeLayout.LayoutParams vipFragmentLayoutParams = new RelativeLayout.LayoutParams(
				bannerWidth - bannerWidth / 10, bannerHeight);
		vipFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		vipFragmentLayout.setLayoutParams(vipFragmentLayoutParams);
		vipFragmentLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(vipFragmentLayout);
		// ********************設定一個page頁的生成的容器 end**********************

		// ********************設定一個page頁的title view start*******************
		RelativeLayout titleLayout = new RelativeLayout(mAct);
		titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		android.widget.RelativeLayout.LayoutParams titleLayoutParams = null;
		// Both branches size the title bar from the short side: 2/11 of it, so a short side of 550
		// gives a 100-pixel bar.
		if(vipNewsOrientation == NP_LANDSCAPE_ORIENTATION)
		{
			titleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
		}else if(vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
		{
			titleLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
		}
		
		titleLayout.setLayoutParams(titleLayoutParams);
		vipFragmentLayout.addView(titleLayout);
		// ********************設定一個page頁的title view end**********************
		
		// ********************設定一個page頁的title view 的返回鈕 start*******************
		final Button backImageButton = new Button(mAct);
		backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct,
				"btn_prev"));
		android.widget.RelativeLayout.LayoutParams backImageButtonParams = null;
		// The back button is a square sized from 2/23 of the short side; a short side of 460 gives
		// a 40-pixel button with 40 / 3 = 13-pixel label text.
		if(vipNewsOrientation == NP_LANDSCAPE_ORIENTATION)
		{
			backImageButtonParams= new RelativeLayout.LayoutParams(
					bannerHeight * 2 / 23, bannerHeight * 2 / 23);
		}else if(vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
		{
			backImageButtonParams= new RelativeLayout.LayoutParams(
					bannerWidth * 2 / 23, bannerWidth * 2 / 23);
		}
		backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		backImageButton.setLayoutParams(backImageButtonParams);
		backImageButton.setText("返回");
		backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
		backImageButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(mlistener != null)
				{
					// Code 0 matches the listener's close-window case; this page does not close or
					// detach itself, so the listener owns that step.
					mlistener.onEvent(0, "close windows");
				}
			}
		});
		titleLayout.addView(backImageButton);
		// ********************設定一個page頁的title view 的返回鈕 end**********************
		
		// ********************設定一個page頁的title view 的title文字 start*******************
		float titleHeight = 0;
		TextView titleView = new TextView(mAct);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		if(vipNewsOrientation == NP_LANDSCAPE_ORIENTATION)
		{
			// Capped at two thirds of the page width with a trailing ellipsis, so a long title
			// cannot cover the back button.
			titleView.setMaxWidth(bannerWidth * 2 / 3);
		} else if(vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
		{
			titleView.setMaxWidth(bannerWidth * 2 / 3);
		}
		
		// 53 sp is only the starting size; adjustTvTextHeightSize shrinks from it in 2-pixel steps
		// until the line fits half the title bar's height (the short side / 11), and the result is
		// applied in pixels.
		titleView.setTextSize(53);
		if(vipNewsOrientation == NP_LANDSCAPE_ORIENTATION)
		{
			titleHeight = 
					adjustTvTextHeightSize(titleView, bannerHeight / 11, vipTitle);
		} else if(vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
		{
			titleHeight = 
					adjustTvTextHeightSize(titleView, bannerWidth / 11, vipTitle);
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
		titleView.setText(vipTitle);
		titleView.setTextColor(Color.parseColor("#b3a36b"));
		android.widget.RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleLayout.addView(titleView);
		// ********************設定一個page頁的title view 的title文字 end**********************
		
		// ********************設定一個page頁的顯示區域 start**********************
		if (baseLodingRelativeLayout == null) {
			baseLodingRelativeLayout = new RelativeLayout(mAct);
		}
		android.widget.LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the loading area take all the height below the title bar.
		baseLodingParams.weight = 1;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
		vipFragmentLayout.addView(baseLodingRelativeLayout);
		// ********************設定一個page頁的顯示區域 end**********************

		// ********************共用一個page頁的載入 start********************** 
		if(progressBar == null)
		{
			progressBar = new ProgressBar(mAct);
		}
		// A new id is assigned on each call so NewsView can check with findViewById that the
		// spinner is still attached before removing it.
		progressBar.setId(ProgressBar.generateViewId());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(
				NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		baseLodingRelativeLayout.addView(progressBar);
		
		return baseRelativeLayout;
	}
	
	/**
	 * Rebuilds the list area from npVIPDataList; callers must have removed any earlier swipe
	 * layout, which processVIPNewsPageJsonData does on refresh.
	 */
	private void NewsView()
	{
		// The spinner is removed only if it is still in the loading area, and nulling it keeps a
		// later error reply from removing it again.
		if(progressBar != null)
		{
			if(baseLodingRelativeLayout
					.findViewById(progressBar.getId()) != null)
			{
				baseLodingRelativeLayout.removeView(progressBar);
				progressBar = null;
			}
		}
		
		swipeRefreshLayout = null;
		swipeRefreshLayout = new SwipeRefreshLayout(mAct);
		android.widget.LinearLayout.LayoutParams swipeRefreshParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		swipeRefreshParams.weight = 1;
		swipeRefreshLayout.setLayoutParams(swipeRefreshParams);
		// The refresh listener sends the same request as the first load; the reply, through
		// isRefresh, decides whether to rebuild the list or only stop the indicator.
		swipeRefreshLayout.setOnRefreshListener((new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				toolListHttpClient.getGameToolsVVIPNewDiscountInfo();
			}
		}));
		baseLodingRelativeLayout.addView(swipeRefreshLayout);
		
		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		android.widget.LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		swipeRefreshLayout.addView(scrollView);
		
		firstVIPContentLinearLayout = null;
		firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
		firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams vipListViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		firstVIPContentLinearLayout.setLayoutParams(vipListViewParams);
		scrollView.addView(firstVIPContentLinearLayout);
		
		// This TextView is never shown; it only gives NPToolUtils a paint to measure, so that
		// every card's time text shares one size fitted to the short side / 14.
		TextView testView = new TextView(mAct);
		testView.setTextSize(50);
		float textHeight = 0;
		
		if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView, 
                                                        bannerHeight / 14, "猜猜");
		} else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView, bannerWidth / 14,
					"猜猜");
		}
		
		Log.e("NPVIPLog", "npVIPDataList.size = " + npVIPDataList.size());
		
		int i = 0;
		// Each card is tagged with its 0-based position in the list, so the first item carries tag
		// 0.
		for(NPVIPData npVIPData: npVIPDataList)
		{
			LinearLayout linearLayout = new LinearLayout(mAct);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_toollist_vip_border"));
			linearLayout.setTag(i);
			i ++;
			
			android.widget.LinearLayout.LayoutParams listViewParams = null;
			// Card padding and margins come from the long side in both orientations; a long side
			// of 960 gives 16-pixel side and bottom padding, 20-pixel top padding and 12-pixel
			// margins above and below.
			if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
				listViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setPadding(bannerWidth / 60, bannerWidth / 48, 
                                        bannerWidth / 60, bannerWidth / 60);
				listViewParams.setMargins(0, bannerWidth / 80, 0, bannerWidth / 80);
			}else if(vipNewsOrientation == NP_PORTRAIT_ORIENTATION)
			{
				listViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setPadding(bannerHeight / 60, bannerHeight / 48, 
                                        bannerHeight / 60, bannerHeight / 60);
				listViewParams.setMargins(0, bannerHeight / 80, 0, bannerHeight / 80);
			}
			linearLayout.setLayoutParams(listViewParams);
			
			WebView browser = new WebView(mAct);
			browser.setBackgroundColor(Color.TRANSPARENT);
			browser.setFocusable(false);
			android.widget.LinearLayout.LayoutParams browserParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			browser.setLayoutParams(browserParams);
			
			// The ServiceContent string is loaded as HTML in UTF-8 with no base URL and with
			// JavaScript on; making the WebView not focusable helps the pull-to-refresh and scroll
			// views keep their touch handling.
			browser.getSettings().setJavaScriptEnabled(true);
			browser.loadDataWithBaseURL(null, npVIPData.getVIPMessage(), "text/html", "utf-8", null);
			linearLayout.addView(browser);
			
			RelativeLayout timeRelativeLayout = new RelativeLayout(mAct);
			android.widget.LinearLayout.LayoutParams timeRelativeLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			timeRelativeLayout.setLayoutParams(timeRelativeLayoutParams);
			linearLayout.addView(timeRelativeLayout);
			
			TextView timeTxt = new TextView(mAct);
			timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
			timeTxt.setText(npVIPData.getVIPStartTime());
			RelativeLayout.LayoutParams timeTxtParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The start time string is shown as received, aligned to the right under the HTML
			// content.
			timeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			timeTxt.setLayoutParams(timeTxtParams);
			timeRelativeLayout.addView(timeTxt);
			
			firstVIPContentLinearLayout.addView(linearLayout);
		}
		
	}
	
	/**
	 * 一種自適應調整TextView字體大小至一方向（寬度），並直接設定到TextView上。
	 * 可用寬度不足時不做任何調整。
	 * @param tv TextView的實例
	 * @param maxWidth 可用的最大寬度
	 * @param text 即將放在TextView的字串
	 */
    public static void adjustTvTextWidthSize(TextView tv, int maxWidth, String text)
    {
        float textSize;
        
        // Example: a maxWidth of 200 with no padding leaves 200 - 10 = 190 pixels to fill.
        int avaiWidth =
        		maxWidth - // 元件可用最大寬度。
        		tv.getPaddingLeft() - // 在此元件的水平內距也要算是佔用到，一並扣除。
        		tv.getPaddingRight()
        		;
        avaiWidth = avaiWidth - 10;
        // When no width is left, the TextView's current text size is kept unchanged.
        if (avaiWidth > 0)
        {
            // Measuring with a copy of the paint lets the size be tried step by step without
            // resizing the TextView until the final value is known.
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            textSize = tv.getTextSize();
            // Starts from the current size in pixels, so the result is never larger than the text
            // already had.
            float tmp = textSize;
            // (1) 不斷嘗試解析顯示text會用的寬度，當塞的下時，即得此會剛好放過最大寬度的字體大小。
            while (textPaintClone.measureText(text) > avaiWidth)
            {
            	tmp -= 2; // 如果太大則每次縮2個點再嘗試
            	textPaintClone.setTextSize(tmp);
            }
            textSize = tmp;
            // Applied in pixels, because getTextSize and the trial sizes are pixel values.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    
    /**
     * 一種自適應調整TextView字體大小至一方向（高度），只計算不修改TextView。
     * 注意：調用這個函數，textView的maxlines需要為1, 避免其在排版時會自適應的撐大不夠高度而吃掉底線的空間，導致字不準。
     * @param tv TextView的實例
     * @param maxHeight 可用的最大高度
     * @param text 即將放在TextView的字串
     * @return 配合最大高度可成功置入的字體大小，可用高度不足時為20
     */
    public static float adjustTvTextHeightSize(TextView tv, int maxHeight, String text)
    {
        float textSize;
        
        // Example: the title bar of a 550-pixel short side gives maxHeight 50, which leaves 40
        // pixels with no padding.
        int avaiHeight =
            maxHeight - // 元件可用最大高度。
            tv.getPaddingTop() - // 在此元件的垂直內距也要算是佔用到，一並扣除。
            tv.getPaddingBottom()
            ;
        avaiHeight = avaiHeight - 10;
        // When padding and the 10-pixel margin use up all the height, the fixed fallback of 20
        // pixels is returned.
        if (avaiHeight > 0)
        {
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            float tmp = tv.getTextSize();
            textSize = tmp;
            // (1) 不斷嘗試解析顯示text會用的高度，當塞的下時，即得此會剛好放過最大高度的字體大小。
            while ((textPaintClone.getFontMetrics().descent - textPaintClone.getFontMetrics().ascent) > avaiHeight)
            {
                tmp -= 2; // 如果太大則每次縮2個點再嘗試
                textPaintClone.setTextSize(tmp);
            }
            textSize = tmp;
        }
        else
        {
            textSize = 20;
        }
        return textSize;
    }
	
	/**
	 * Callback from the page to its host; the page sends only code 0, from the back button, to ask
	 * the host to close it.
	 */
	public interface OnNewsWindowsStateListener
	{
		/**
		 * <ul>
		 * <li>case 0 : 關閉視窗</li>
		 * <li>default : nothing</li>
		 * </ul>
		 * @param eventCode 事件代碼
         * @param msg 事件訊息
         */
		public void onEvent(int eventCode, String msg);
	}

}
