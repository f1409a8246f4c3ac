/*
 * Shows an announcement board inside a fixed-size banner, built entirely in code as up to three
 * stacked layers in one FrameLayout: the main list (layer 1), a second-level list (layer 2) and a
 * WebView page (layer 3). onCreateView registers a listener on ToolListHttpClient, requests the
 * main list and builds layer 1 with a spinner. When the response arrives, the JSON is parsed into
 * NPBoardData lists, and refreshView swaps the spinner for a swipe-to-refresh scrolling list.
 * Tapping a row opens an external-browser dialog, pushes a WebView layer, or pushes a second page
 * and requests its data. The back button pops the top layer. Navigation state is shared between
 * these paths through currentBoardLayer, prevBoardLayer, boardIndex, boardIndexSecond,
 * npBoardContentData and isRefresh.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBoardData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No layout XML is inflated; every view is created here and sized in pixels from bannerWidth and
 * bannerHeight, so both must be set before any UI is built.
 */
public class NPBoardFragment extends Fragment{
	/**
	 * Host activity captured in onAttach; used as the Context for every view, the HTTP client,
	 * local storage and event logging, so it must be non-null by onCreateView.
	 */
	private Activity mAct;
	private ToolListHttpClient toollistHttpclient;
	
	/**
	 * Passed straight into LayoutParams, so these are pixel sizes; every other size in the class
	 * is a fraction of one of them.
	 */
	private int bannerWidth;
	private int bannerHeight;
	/**
	 * Compared only with Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT; sizes are
	 * computed only for those two values.
	 */
	private int npToolListOrientation;
	
	private String TAG = "ToollistBoard";
	
	/**
	 * Root view returned from onCreateView; each layer's RelativeLayout is added to it in turn, so
	 * a later layer draws over the earlier ones.
	 */
	private FrameLayout baseFragmentLayout=null;	//fragment Layout
	/**
	 * Per-layer area under the title bar: it holds the progress bar and then the swipe list for
	 * layers 1 and 2, and the WebView for layer 3.
	 */
	private RelativeLayout baseLodingRelativeLayout=null;	//loading Layout
	private RelativeLayout baseLodingContentRelativeLayout=null;
	private RelativeLayout baseLodingWebviewRelativeLayout=null;
	/**
	 * Main-page entries, rebuilt on every main-page response and sorted by their Sort value.
	 */
	private List<NPBoardData> npBoardDataList=null;	//畫面資料
	/**
	 * Entries of the second page currently open, rebuilt on every second-page response.
	 */
	private List<NPBoardData> npBoardContentDataList=null;
	private ProgressBar progressBar=null;	//toollist loading
	private WebView mWebView=null;
	private NPToolCustomDialog npToolCustomDialog=null;
	/**
	 * Title shown on layers 2 and 3, taken from the row that was tapped to open them.
	 */
	private String contentTitle="";
	/**
	 * Layer 1 title, read from the "9sGroup" argument.
	 */
	private String boardTitle = "";
	/**
	 * Layer on top (1 to 3); the back button and refresh listeners read it when they fire, not
	 * when they were created.
	 */
	private int currentBoardLayer=-1;
	/**
	 * Layer the WebView was opened from; it picks which index and list give the URL and which list
	 * is re-enabled on back.
	 */
	private int prevBoardLayer=-1;
	/**
	 * True from a swipe until its response or failure arrives; it makes the parsers tear down the
	 * old swipe list, and makes refreshView skip removing the spinner, which was already removed
	 * on first load.
	 */
	private boolean isRefresh = false;
	
	//View
	private RelativeLayout baseRelativeLayout=null;
	/**
	 * Layer 2 and layer 3 containers; each is set to null when its layer is popped, so the next
	 * push builds a new one.
	 */
	private RelativeLayout baseContentRelativeLayout=null;
	private RelativeLayout baseWebViewRelativeLayout=null;
	
	/**
	 * setChildClickable(false) on these lists blocks further row taps while a tap is being
	 * handled, until a dialog button or the back button turns it on again.
	 */
	private NPChildClickableLinearLayout firstBoardContentLinearLayout=null;	//公告第一頁
	private NPChildClickableLinearLayout secondBoardContentLinearLayout=null;	//公告第二頁
	
	/**
	 * Position in npBoardDataList of the last tapped main-page row; used for the WebView URL from
	 * layer 1 and for the layer 2 refresh request.
	 */
	private int boardIndex=-1;
	/**
	 * Position of the last tapped row in the second-page list.
	 */
	private int boardIndexSecond=-1;
	/**
	 * The list whose rows are on screen; row handlers and the WebView setup index into it, so it
	 * must point at the list of the layer whose row was tapped.
	 */
	private List<NPBoardData> npBoardContentData=null;
	private SwipeRefreshLayout swipeRefreshLayout=null;
	private SwipeRefreshLayout swipeRefreshContentLayout=null;
	
	/**
	 * Keeps every navigation inside the same WebView: both overrides load the URL themselves and
	 * return true, so the system does not hand the link to another app.
	 */
	private WebViewClient webViewClient = new WebViewClient(){
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		// API 24+ overload; older platforms go through the String version above.
		@TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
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
	 * Called on API 23 and later; mAct is set only when the context is an Activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof Activity)
			mAct = (Activity) context;
	}
	
	/**
	 * The version check limits this path to platforms below M, where the Context overload is not
	 * called; on M and later mAct comes from onAttach(Context).
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mAct = activity;
		}
	}
	
	/**
	 * Without arguments, sizes and orientation stay 0 and boardTitle stays empty; missing int keys
	 * read as 0 and a missing "9sGroup" gives null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt("npToolListOrientation");
			boardTitle = getArguments().getString("9sGroup");
		}
	}
	
	/**
	 * The listener is registered before the request so the response has somewhere to go.
	 * refreshView(1), reached from the response, uses baseLodingRelativeLayout and progressBar,
	 * which initFragmentUI(1) creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createBoardHttpClient();
		aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
		
		return initFragmentUI(1);
	}
	
	/**
	 * AldaTiaToolList WebAPI connection
	 * @param t	WebAPI 
	 * @param index	資料傳入參數
	 */
	private void aldaTiaToollistApiConnection(ToolListCommandType t, int index) {
		// index is -1 for the main page; for a second page it is the server Index of the tapped
		// row, not its list position.
		toollistHttpclient.toolListHttpConnection(mAct, t, index, "");
	}
	

	/**
	 * 建立Toollist Http listener
	 * create toollist Http Listener
	 */
	private void createBoardHttpClient() {
		// The client is reused across view recreations; only its listener is replaced here and
		// cleared in onDestroyView.
		if(toollistHttpclient==null){
			toollistHttpclient = new ToolListHttpClient(mAct);
		}

		toollistHttpclient.setBoardHttpListener(new ToolListHttpClient.OnBoardHttpListener() {
			
			@Override
			public void onEvent(int Code, String Message, String jsonData, int type) {
				// Code 1 is handled as success, and type is compared with the command's int value
				// to choose the parser; a success of any other type is ignored.
				switch (Code) {
				case 1:
					if (type==ToolListCommandType.GetAnnouncementListMainPage.getIntValue()) {
						processBoardJsonData(jsonData, type);
					}else if(type==ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()){
						processBoardContentJsonData(jsonData, type);
					}
					break;
				// On any other code the lists on screen stay as they were; only a swipe in
				// progress is stopped, and isRefresh is reset so the next response takes the
				// normal path.
				default:
					Log.d(TAG, "callback code default");
					if(isRefresh){
						if(swipeRefreshLayout!=null){
							swipeRefreshLayout.setRefreshing(false);
						}
						if(swipeRefreshContentLayout!=null){
							swipeRefreshContentLayout.setRefreshing(false);
						}
						isRefresh = false;
					}
					break;
				}
			}
		});
	}
	
	/**
	 * 解析公告主頁Api回傳的資料並更新畫面
	 * API Interface callback use
	 */
	private void processBoardJsonData(String jsonData, int type){
		// A new list is built for each response; npBoardContentData still refers to the old list
		// until refreshView reassigns it.
		npBoardDataList=null;
		npBoardDataList = new ArrayList<NPBoardData>();
		try{
			// Here LogDate and the numeric fields are read as strings and parsed with
			// Integer.parseInt. Any JSON or number error jumps to the catch, which keeps the rows
			// added so far and skips the sort.
			JSONObject obj = new JSONObject(jsonData);
			//update LogDate
			checkUpdateLogdate(Integer.parseInt(obj.getString("LogDate")));
			
			JSONArray json_data = new JSONArray(obj.getString("Data"));
			for(int i=0; i<json_data.length(); i++){
				NPBoardData npBoardData = new NPBoardData();
				npBoardData.setBoardIndex(Integer.parseInt(json_data.getJSONObject(i).getString("Index")));
				npBoardData.setBoardTitle(json_data.getJSONObject(i).getString("Title"));
				npBoardData.setBoardType(json_data.getJSONObject(i).getString("Type"));
				npBoardData.setBoardNewPost(Integer.parseInt(json_data.getJSONObject(i).getString("NewPost")));
				npBoardData.setBoardUrl(json_data.getJSONObject(i).getString("Url"));
				npBoardData.setBoardSort(Integer.parseInt(json_data.getJSONObject(i).getString("Sort")));
				npBoardDataList.add(npBoardData);
			}
			// Ascending by Sort; for example, rows with Sort 3, 1, 2 end up ordered 1, 2, 3.
			Collections.sort(npBoardDataList, new Comparator<NPBoardData>() {
				@Override
				public int compare(NPBoardData o1, NPBoardData o2) {
					
					return o1.getBoardSort()-o2.getBoardSort();
				}
			});
		}catch(Exception e){
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}
		
		// On a refresh, the old swipe layout and its scroll view are emptied and dropped, and the
		// loading area is cleared, so refreshView builds a new swipe list in it.
		if(isRefresh){
			Log.d(TAG, "setRefreshing(false)");
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.removeAllViews();
			swipeRefreshLayout = null;
			baseLodingRelativeLayout.removeAllViews();
		}
		
		refreshView(1);
	}
	
	/**
	 * 解析公告第二頁Api回傳的資料並更新畫面
	 * API Interface callback use
	 */
	private void processBoardContentJsonData(String jsonData, int type){
		// This field is set to null when back leaves layer 2, so a response arriving after the
		// page was closed is dropped.
		if(baseLodingContentRelativeLayout==null){	//第二頁已關閉
			return;
		}
		npBoardContentDataList=null;
		npBoardContentDataList = new ArrayList<NPBoardData>();
		try{
			// This page reads LogDate, Index and NewPost with getInt, which also accepts numeric
			// strings; as on the main page, a parse error keeps the rows added so far.
			JSONObject obj = new JSONObject(jsonData);
			//update LogDate
			checkUpdateLogdate(obj.getInt("LogDate"));
			
			JSONArray json_data = new JSONArray(obj.getString("Data"));
			for(int i=0; i<json_data.length(); i++){
				NPBoardData npBoardContentData = new NPBoardData();
				npBoardContentData.setBoardIndex(json_data.getJSONObject(i).getInt("Index"));
				npBoardContentData.setBoardTitle(json_data.getJSONObject(i).getString("Title"));
				npBoardContentData.setBoardType(json_data.getJSONObject(i).getString("Type"));
				npBoardContentData.setBoardNewPost(json_data.getJSONObject(i).getInt("NewPost"));
				npBoardContentData.setBoardUrl(json_data.getJSONObject(i).getString("Url"));
				npBoardContentDataList.add(npBoardContentData);
			}
			Collections.sort(npBoardContentDataList, new Comparator<NPBoardData>() {
				@Override
				public int compare(NPBoardData o1, NPBoardData o2) {
					
					return o1.getBoardSort()-o2.getBoardSort();
				}
			});
		}catch(Exception e){
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}
		
		// Same teardown as the main page, but for layer 2's swipe list and loading area.
		if(isRefresh){
			swipeRefreshContentLayout.setRefreshing(false);
			swipeRefreshContentLayout.removeAllViews();
			swipeRefreshContentLayout = null;
			baseLodingContentRelativeLayout.removeAllViews();
		}
		
		refreshView(2);
	}
	
	/**
	 * fragment base ui
	 * @param boardLayer	公告的層數
	 * @return fragment的最底層Layout
	 */
	private View initFragmentUI(int boardLayer) {
    	// Builds one layer on top of the root and always returns the root; only onCreateView uses
    	// the return value. Layers 2 and 3 are pushed by calling this again from row click
    	// handlers.
    	Log.d(TAG, "currentBoardLayer = "+boardLayer);
    	currentBoardLayer = boardLayer;

    	//第一層的最底層
    	if(boardLayer == 1){
    		if (baseFragmentLayout==null) {
    			baseFragmentLayout = new FrameLayout(mAct);
    		}
    		FrameLayout.LayoutParams baseFragmentLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
    		baseFragmentLayout.setLayoutParams(baseFragmentLayoutParams);
    	}
    	
		//第一層 公告main page
		if(boardLayer == 1){
			if(baseRelativeLayout==null){
				baseRelativeLayout = new RelativeLayout(mAct);
			}
			RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
			baseFragmentLayout.addView(baseRelativeLayout);
		}else if(boardLayer == 2){	//第二層 公告第二頁
			if(baseContentRelativeLayout==null){
				baseContentRelativeLayout = new RelativeLayout(mAct);
			}
			// generateViewId gives a unique id each time the layer is built.
			baseContentRelativeLayout.setId(RelativeLayout.generateViewId());
			RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseContentRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			baseContentRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
			baseFragmentLayout.addView(baseContentRelativeLayout);
		}else if(boardLayer == 3){	//第三層 WebView
			if(baseWebViewRelativeLayout==null){
				baseWebViewRelativeLayout = new RelativeLayout(mAct);
			}
			RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseWebViewRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			baseWebViewRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
			baseFragmentLayout.addView(baseWebViewRelativeLayout);
		}
		
		LinearLayout boardFragmentLayout = null;
    	if(boardFragmentLayout==null){
    		boardFragmentLayout = new LinearLayout(mAct);
    	}
		//在該層的RelativeLayout上置中蓋上LinearLayout
		RelativeLayout.LayoutParams boardFragmentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth-(bannerWidth/10), bannerHeight);
		boardFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		boardFragmentLayout.setLayoutParams(boardFragmentLayoutParams);
		boardFragmentLayout.setOrientation(LinearLayout.VERTICAL);
		if(boardLayer == 1){
			baseRelativeLayout.addView(boardFragmentLayout);
		}else if(boardLayer == 2){
			baseContentRelativeLayout.addView(boardFragmentLayout);
		}else if(boardLayer == 3){
			baseWebViewRelativeLayout.addView(boardFragmentLayout);
		}
		
		//公告title Layout
		RelativeLayout titleLayout = new RelativeLayout(mAct);
		titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		// titleLayout的高度為banner尺寸*2/11
		RelativeLayout.LayoutParams titleLayoutParams = null;
		// Title bar height is 2/11 of banner height in landscape or of banner width in portrait;
		// for example, height 550 gives 1100 / 11 = 100.
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (bannerHeight * 2) / 11);
		}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
			titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (bannerWidth * 2) / 11);
		}
		
		titleLayout.setLayoutParams(titleLayoutParams);
		boardFragmentLayout.addView(titleLayout);
		
		// Only pushed layers get a back button; layer 1 has nowhere to return to.
		if(boardLayer == 2 || boardLayer == 3){
			//公告返回按鈕在title上
			Button backImageButton = new Button(mAct);
			backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
			RelativeLayout.LayoutParams backImageButtonParams = null;
			if(npToolListOrientation==Configuration.ORIENTATION_LANDSCAPE){
				
				// Square of 2/23 of the same banner side; for example, 690 gives 60, and the label
				// size below is 60 / 3 = 20 px.
				backImageButtonParams = new RelativeLayout.LayoutParams((bannerHeight*2)/23, (bannerHeight*2)/23);
			}else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				
				backImageButtonParams = new RelativeLayout.LayoutParams((bannerWidth*2)/23, (bannerWidth*2)/23);
			}
			backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backImageButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			backImageButton.setLayoutParams(backImageButtonParams);
			backImageButton.setText("返回");
			backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
			backImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Leaving layer 2: the main list is re-enabled, and layer 2's views are
					// removed and their fields set to null. This makes late second-page responses
					// get dropped and the next push build fresh views. npBoardContentData points
					// back at the main list so main-page row taps index the right list.
					if(currentBoardLayer==2){	//回主頁
						firstBoardContentLinearLayout.setChildClickable(true);
						if (baseContentRelativeLayout!=null) {	//清空第二頁產生
							baseFragmentLayout.removeView(baseContentRelativeLayout);
							if (baseContentRelativeLayout!=null) {
								baseContentRelativeLayout.removeAllViews();
								baseContentRelativeLayout = null;
							}
							if (baseLodingContentRelativeLayout!=null) {
								baseLodingContentRelativeLayout.removeAllViews();
								baseLodingContentRelativeLayout = null;
							}
							
							if (swipeRefreshContentLayout!=null) {
								swipeRefreshContentLayout.removeAllViews();
								swipeRefreshContentLayout = null;
							}
						}
						npBoardContentData = npBoardDataList;
						currentBoardLayer = 1;
					}else if(currentBoardLayer == 3){	//回公告畫面
						if(prevBoardLayer == 1){
							firstBoardContentLinearLayout.setChildClickable(true);
						}else if(prevBoardLayer == 2){
							secondBoardContentLinearLayout.setChildClickable(true);
						}
						if (baseWebViewRelativeLayout!=null) {
							baseFragmentLayout.removeView(baseWebViewRelativeLayout);
							if (baseWebViewRelativeLayout!=null) {
								baseWebViewRelativeLayout.removeAllViews();
								baseWebViewRelativeLayout = null;
							}
							if (baseLodingWebviewRelativeLayout!=null) {
								baseLodingWebviewRelativeLayout.removeAllViews();
								baseLodingWebviewRelativeLayout = null;
							}
							
							if(mWebView!=null){
								try {
									Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
								} catch(Exception e) {
									Log.i(TAG, e.toString());
								}
								
								mWebView.destroy();
								mWebView = null;
							}
						}
						currentBoardLayer = prevBoardLayer;
					}
				}
			});
			titleLayout.addView(backImageButton);
		}
		
		//上方title
		float titleHeight=0;
		// One line, cut with an ellipsis when wider than the max width.
		TextView titleView = new TextView(mAct);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Both orientations use 2/3 of banner width; for example, 900 gives 600.
			titleView.setMaxWidth((bannerWidth*2)/3);
		}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
			titleView.setMaxWidth((bannerWidth*2)/3);
		}
		//titleView的文字高度為banner尺寸/11	//跟上面titleLayoutParams有關
		titleView.setTextSize(53);	
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Target text height is 1/11 of the banner side, half the title bar's 2/11; for
			// example, 550 gives 50 against a 100-high bar. The text measured is always
			// boardTitle, even on layers that display contentTitle.
			titleHeight = NPToolUtils.adjustTvTextHeightSize(titleView, bannerHeight / 11, boardTitle);
		}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
			titleHeight = NPToolUtils.adjustTvTextHeightSize(titleView, bannerWidth /11, boardTitle);
		}
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
		if(boardLayer == 1){
			titleView.setText(boardTitle);
		}else if(boardLayer == 2 || boardLayer==3){
			titleView.setText(contentTitle);
		}
		titleView.setTextColor(Color.parseColor("#b3a36b"));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleLayout.addView(titleView);
		
		/******** loading ***********/
		if(boardLayer == 1){
			if(baseLodingRelativeLayout==null){
				baseLodingRelativeLayout = new RelativeLayout(mAct);
			}
			LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			baseLodingParams.weight = 1;
			baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
			boardFragmentLayout.addView(baseLodingRelativeLayout);
		}else if(boardLayer == 2){
			if(baseLodingContentRelativeLayout==null){
				baseLodingContentRelativeLayout = new RelativeLayout(mAct);
			}
			LinearLayout.LayoutParams baseLodingContentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			baseLodingContentParams.weight = 1;
			baseLodingContentRelativeLayout.setLayoutParams(baseLodingContentParams);
			boardFragmentLayout.addView(baseLodingContentRelativeLayout);
		}else if(boardLayer == 3){
			if(baseLodingWebviewRelativeLayout==null){
    			baseLodingWebviewRelativeLayout = new RelativeLayout(mAct);
    		}
			LinearLayout.LayoutParams baseLodingWebviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			baseLodingWebviewParams.weight = 1;
			baseLodingWebviewRelativeLayout.setLayoutParams(baseLodingWebviewParams);
			boardFragmentLayout.addView(baseLodingWebviewRelativeLayout);
    		
			// The WebView is reused if one exists; it is set to null when layer 3 is popped or
			// refreshPage runs.
			if(mWebView==null){
    			mWebView = new WebView(mAct);
    		}
    		//set language
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
    			// On API 24 and later, NPToolUtils.settingToolListLanguage is called before the
    			// page is created and loaded.
    			NPToolUtils.settingToolListLanguage(mAct);
    		}
    		mWebView.setId(WebView.generateViewId());
    		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		mWebView.setLayoutParams(webViewParams);
    		
    		// JavaScript on; zoom by gesture with no on-screen controls; wide viewport so pages
    		// can use their own width.
    		mWebView.getSettings().setJavaScriptEnabled(true);
    		mWebView.getSettings().setSupportZoom(true);
    		mWebView.getSettings().setBuiltInZoomControls(false);
    		mWebView.getSettings().setUseWideViewPort(true);
    		mWebView.requestFocus();
    		mWebView.setWebViewClient(webViewClient);
    		Log.d(TAG, "boardIndex = "+boardIndex);
    		Log.d(TAG, "npBoardContentData.size = "+npBoardContentData.size());
    		// From layer 1 the URL comes from boardIndex, and from layer 2 from boardIndexSecond;
    		// both index npBoardContentData, which at that moment is the list of the layer that
    		// was tapped.
    		if(prevBoardLayer == 1){
    			mWebView.loadUrl(npBoardContentData.get(boardIndex).getBoardUrl());
    		}else if(prevBoardLayer == 2){
    			mWebView.loadUrl(npBoardContentData.get(boardIndexSecond).getBoardUrl());
    		}
    		
    		baseLodingWebviewRelativeLayout.addView(mWebView);
		}
		
		// Only list layers show a spinner; the field is reused and given a new id so refreshView
		// can find it by id in the loading area.
		if(boardLayer != 3){
			if(progressBar==null){
	    		progressBar = new ProgressBar(mAct);
	    		Log.d(TAG, "new ProgressBar(mAct)");
	    	}
	    	progressBar.setId(ProgressBar.generateViewId());
			RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressBarParams);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
			if(boardLayer == 1){
				baseLodingRelativeLayout.addView(progressBar);
			}else if(boardLayer == 2){
				baseLodingContentRelativeLayout.addView(progressBar);
			}
		}
    	
		return baseFragmentLayout;
	}
	
	/**
	 * 更新View
	 * @param boardLayer	公告的層數
	 */
	private void refreshView(int boardLayer){
		// Called after a response is parsed. It replaces the spinner with a swipe list and fills
		// it with one row per entry of the layer's data.
		currentBoardLayer = boardLayer;
		Log.d(TAG, "boardLayer = "+boardLayer);
		if(boardLayer == 1){
			// On first load the spinner is removed and the field set to null, so the next
			// initFragmentUI creates a fresh one.
			if(isRefresh==false){
				if(baseLodingRelativeLayout.findViewById(progressBar.getId())!=null){
					baseLodingRelativeLayout.removeView(progressBar);
					progressBar = null;
				}
			}
			isRefresh = false;
			
			// Reused if present; after a refresh the parser set it to null, so a new one is
			// created here.
			if (swipeRefreshLayout==null) {
				swipeRefreshLayout = new SwipeRefreshLayout(mAct);
			}
			LinearLayout.LayoutParams swipeRefreshParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			swipeRefreshParams.weight = 1;
			swipeRefreshLayout.setLayoutParams(swipeRefreshParams);
			// Reads currentBoardLayer when the swipe happens; layer 2 is reloaded with the server
			// Index of the main-page row at boardIndex.
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

				@Override
				public void onRefresh() {
					isRefresh = true;
					if(currentBoardLayer==1){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
					}else if(currentBoardLayer==2){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardDataList.get(boardIndex).getBoardIndex());
					}
				}
				
			});
			baseLodingRelativeLayout.addView(swipeRefreshLayout);
		}else if(boardLayer == 2){
			if(isRefresh==false){
				if(baseLodingContentRelativeLayout.findViewById(progressBar.getId())!=null){
					baseLodingContentRelativeLayout.removeView(progressBar);
					progressBar = null;
				}
			}
			isRefresh = false;
			
			
			if (swipeRefreshContentLayout==null) {
				swipeRefreshContentLayout = new SwipeRefreshLayout(mAct);
			}
			LinearLayout.LayoutParams swipeRefreshParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			swipeRefreshParams.weight = 1;
			swipeRefreshContentLayout.setLayoutParams(swipeRefreshParams);
			swipeRefreshContentLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

				@Override
				public void onRefresh() {
					isRefresh = true;
					if(currentBoardLayer==1){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
					}else if(currentBoardLayer==2){
						Log.d(TAG, "npBoardDataList = "+npBoardDataList.size());
						Log.d(TAG, "boardIndex = "+boardIndex);
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardDataList.get(boardIndex).getBoardIndex());
					}
				}
				
			});
			baseLodingContentRelativeLayout.addView(swipeRefreshContentLayout);
		}
		
		
		//scroll view
		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		
		Log.d(TAG, "boardLayer = "+boardLayer);
		if(boardLayer == 1){
			swipeRefreshLayout.addView(scrollView);
		}else if(boardLayer == 2){
			swipeRefreshContentLayout.addView(scrollView);
		}
		
		//公告列表
		if(boardLayer == 1){
			//firstBoardContentLinearLayout之前已經產生所以要先清空
			firstBoardContentLinearLayout = null;
			firstBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
			firstBoardContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			firstBoardContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
			firstBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams boardListViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			firstBoardContentLinearLayout.setLayoutParams(boardListViewParams);
			scrollView.addView(firstBoardContentLinearLayout);
		}else if(boardLayer == 2){
			secondBoardContentLinearLayout = null;
			secondBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
			secondBoardContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			secondBoardContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
			secondBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams boardListViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			secondBoardContentLinearLayout.setLayoutParams(boardListViewParams);
			scrollView.addView(secondBoardContentLinearLayout);
		}
		// Off-screen view used only to compute one text size for every row, fitted to the first
		// main-page title; an empty main list measures "". For example, bannerHeight 700 gives a
		// target of 50.
		TextView testView = new TextView(mAct);
		testView.setTextSize(50);	
		float textHeight=0;
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView, (bannerHeight / 14), npBoardDataList.isEmpty() ? "" : npBoardDataList.get(0).getBoardTitle());
		}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView, bannerWidth /14, npBoardDataList.isEmpty() ? "" : npBoardDataList.get(0).getBoardTitle());
		}
		
		
		int i=0;
		// Points the shared list at this layer's data, so clicks, WebView URLs and the back button
		// all index the list now on screen.
		npBoardContentData=null;
		if(boardLayer == 1){
			npBoardContentData = npBoardDataList;
		}else if(boardLayer == 2){
			npBoardContentData = npBoardContentDataList;
		}
		for(NPBoardData npBoardData : npBoardContentData){
			LinearLayout linearLayout = new LinearLayout(mAct);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setClickable(true);
			// The tag stores the row's position, so the handler can read which entry was tapped.
			linearLayout.setTag(i);
			i++;
			linearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "boardLayer = "+boardLayer);
					// Turns off taps on the rest of the list so a second tap cannot start another
					// action first.
					if(boardLayer == 1){
						firstBoardContentLinearLayout.setChildClickable(false);
					}else if(boardLayer == 2){
						secondBoardContentLinearLayout.setChildClickable(false);
					}
					
					int i = (Integer) v.getTag();
					
					// boardIndex changes only from main-page taps, and boardIndexSecond only from
					// second-page taps; only main-page taps are logged as events. The logs print
					// the value from before the assignment.
					if(boardLayer == 1){
						Log.d(TAG, "1--boardIndex = "+boardIndex);
						boardIndex = i;
						eventTrackBoard(npBoardContentData.get(i).getBoardTitle(), "Board");
					}
					if(boardLayer == 2){
						Log.d(TAG, "2--boardIndex = "+boardIndex);
						boardIndexSecond = i;
					}
					Log.d(TAG, "Type : "+npBoardContentData.get(i).getBoardType());
					// Type is matched ignoring case. "Browser" rows ask before leaving the app;
					// the dialog is not cancelable, so only its buttons close it, and both turn
					// the list back on.
					if(npBoardContentData.get(i).getBoardType().compareToIgnoreCase("Browser") == 0){ //open Dialog
						final int index = i;
						final NPDialogFragment npDialogFragment = new NPDialogFragment();
						Bundle args = new Bundle();
						args.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
						args.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
						args.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
						args.putString("url", npBoardContentData.get(i).getBoardUrl());
						npDialogFragment.setArguments(args);
						npDialogFragment.setCancelable(false);
						npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								npDialogFragment.dismiss();
								if(boardLayer == 1){
									if(firstBoardContentLinearLayout!=null){
										firstBoardContentLinearLayout.setChildClickable(true);
									}
								}else if(boardLayer == 2){
									if(secondBoardContentLinearLayout!=null){
										secondBoardContentLinearLayout.setChildClickable(true);
									}
								}
							}
						});
						npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String url;
								if(!npBoardContentData.get(index).getBoardUrl().startsWith("http")){
									url = "http://"+npBoardContentData.get(index).getBoardUrl();
								}else{
									url = npBoardContentData.get(index).getBoardUrl();
								}
								//ACTION_VIEW 
								Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								// Opens the URL with ACTION_VIEW, so the system picks the app that
								// shows it.
								startActivity(ie);
								npDialogFragment.dismiss();
								if(boardLayer == 1){
									firstBoardContentLinearLayout.setChildClickable(true);
								}else if(boardLayer == 2){
									secondBoardContentLinearLayout.setChildClickable(true);
								}
							}
						});
						
						npDialogFragment.show(mAct.getFragmentManager(), "TAG");
					}else if(npBoardContentData.get(i).getBoardType().compareToIgnoreCase("Webview") == 0){
						if(boardLayer == 1 || boardLayer == 2){
							prevBoardLayer = boardLayer;
							contentTitle = npBoardContentData.get(i).getBoardTitle();
							Log.d(TAG, "Url : "+npBoardContentData.get(i).getBoardUrl());
							//change page
							initFragmentUI(3);
						}
					}else if(npBoardContentData.get(i).getBoardType().compareToIgnoreCase("Nextpage") == 0){
						if(boardLayer == 1 || boardLayer == 2){
							//title
							contentTitle = npBoardContentData.get(i).getBoardTitle();
							if(boardLayer == 2){	//已在第二頁時先移除目前的第二頁
								baseFragmentLayout.removeView(baseContentRelativeLayout);
								baseContentRelativeLayout = null;
								baseLodingContentRelativeLayout = null;
								swipeRefreshContentLayout = null;
							}
							//change page
							initFragmentUI(2);
							
							// Uses the entry's server Index, not its position in the list.
							aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardContentData.get(i).getBoardIndex());
						}
					}
				}
			});
			
			//ListView Params
			LinearLayout.LayoutParams listViewParams=null;
			// Vertical padding is 1/48 of banner width in landscape or height in portrait; for
			// example, 960 gives 20 px above and below.
			if(npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE){
				listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setPadding(0, bannerWidth/48, 0, bannerWidth/48);
			}else if(npToolListOrientation==Configuration.ORIENTATION_PORTRAIT){
				listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.setPadding(0, bannerHeight/48, 0, bannerHeight/48);
			}
			listViewParams.setMargins(20, 0, 20, 0);
			linearLayout.setLayoutParams(listViewParams);
			//判斷是否為新公告
			if(npBoardData.getBoardNewPost() == 1){
				ImageView imageView = new ImageView(mAct);
				LinearLayout.LayoutParams imageViewParams=null;
				if(npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE){
					imageViewParams = new LinearLayout.LayoutParams(bannerHeight/17, bannerHeight/17);
				}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
					imageViewParams = new LinearLayout.LayoutParams(bannerWidth/17, bannerWidth/17);
				}
				imageViewParams.setMargins(0, 0, 15, 0);
				imageView.setLayoutParams(imageViewParams);
				imageView.setImageBitmap(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "new_bg")));
				linearLayout.addView(imageView);
			}
			
			//每一筆公告的title
			TextView textView = new TextView(mAct);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			//公告標題的文字大小依第一筆公告標題計算
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
			//最大寬度為Layout寬度*2/3
			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				textView.setMaxWidth((bannerWidth*2)/3);
			}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
				textView.setMaxWidth((bannerWidth*2)/3);
			}
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, 0, 20, 0);
			textView.setLayoutParams(textViewParams);
			textView.setText(npBoardData.getBoardTitle());
			textView.setTextColor(Color.parseColor("#5B5B5B"));
			linearLayout.addView(textView);
			
			// Browser rows, matched ignoring case, get a door icon of 1/28 of the banner side
			// after the title.
			if(npBoardData.getBoardType().compareToIgnoreCase("browser") == 0){
				Button doorbutton = new Button(mAct);
				doorbutton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "door_open_out"));
				LinearLayout.LayoutParams doorParams = null;
				if(npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE){
					doorParams = new LinearLayout.LayoutParams(bannerHeight/28, bannerHeight/28);
				}else if(npToolListOrientation==Configuration.ORIENTATION_PORTRAIT){
					doorParams = new LinearLayout.LayoutParams(bannerWidth/28, bannerWidth/28);
				}
				doorbutton.setLayoutParams(doorParams);
				linearLayout.addView(doorbutton);
			}
			
			if(boardLayer == 1){
				firstBoardContentLinearLayout.addView(linearLayout);
			}else if(boardLayer == 2){
				secondBoardContentLinearLayout.addView(linearLayout);
			}
		}
	}
	
	/**
	 * Releases the WebView by pausing it through reflection, then destroying it. The layers, their
	 * views and currentBoardLayer are left unchanged.
	 */
	public void refreshPage(){
		if(mWebView!=null){
			try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
			} catch(Exception e) {
				Log.i(TAG, e.toString());
			}
			
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the listener keeps responses that arrive after the view is gone from reaching
		// the parsers.
		toollistHttpclient.setBoardHttpListener(null);
		isRefresh = false;
		
		// Empties the root and layer 1's loading area, then drops every view and list reference so
		// the next onCreateView rebuilds from nothing.
		baseFragmentLayout.removeAllViews();
		baseLodingRelativeLayout.removeAllViews();
		
		baseFragmentLayout = null;
		baseRelativeLayout = null;
		baseContentRelativeLayout = null;
		baseWebViewRelativeLayout = null;
		baseLodingRelativeLayout = null;
		baseLodingContentRelativeLayout = null;
		baseLodingWebviewRelativeLayout = null;
		npBoardDataList = null;
		npBoardContentDataList = null;
		progressBar = null;
		npToolCustomDialog = null;
		// The WebView is destroyed before its reference is dropped.
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = null;
		swipeRefreshLayout = null;
		swipeRefreshContentLayout = null;
		firstBoardContentLinearLayout = null;
		secondBoardContentLinearLayout = null;
	}
	
	/**
	 * 檢查Api回傳的logdate, 較新時更新本地紀錄
	 * API Interface callback use
	 */
	private void checkUpdateLogdate(int mlogDate){
    	//檢查有沒有logdate
    	if(!LocalData.getToollistLogdate(mAct, false).equalsIgnoreCase("")){
    		try{
	    		JSONObject jsonObjectStr = new JSONObject(LocalData.getToollistLogdate(mAct, true));
		    	//SDK端紀錄Logdate
	    		if(Integer.valueOf(jsonObjectStr.getString("NP9SGROUPLOGDATE")).intValue()<mlogDate){
	    	    	//需要更新logdate
	    			jsonObjectStr.put("NP9SGROUPLOGDATE", mlogDate);
	    			LocalData.saveToollistLogdate(mAct, jsonObjectStr.toString());
	    	    }
    		}catch (Exception e) {
    			Log.d(TAG, "Exception = "+e.toString());
			}
    	}
	}
	
	
	/**
	 * 公告點擊事件紀錄
	 * @param item	公告標題
	 * @param type	事件類型
	 */
	private void eventTrackBoard(String item, String type) {
		// Logs event "EventFiveStarTrackBoard" with the game uid, AppID, the tapped title and the
		// type; it is called only for main-page row taps.
		Log.d(TAG, "eventTrackBoard start");
		AldaTiaEvent logger = new AldaTiaEvent(mAct);
    	Bundle b = new Bundle();
    	b.putString("gameuid", LocalData.getNPGameUid(mAct, true));
    	b.putString("NPAPPID", AuthHttpClient.AppID);
		b.putString("Item", item);
		b.putString("Type", type);
		logger.logEvent("EventFiveStarTrackBoard", b);
		Log.d(TAG, "eventTrackBoard end");
	}
}
