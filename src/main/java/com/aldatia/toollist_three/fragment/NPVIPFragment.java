/*
 * Shows a VIP menu inside a fixed-size banner: the fragment builds a title bar and a loading area
 * sized from its arguments, asks ToolListHttpClient for the main-title list, and on a success
 * callback parses the JSON into NPVIPData rows sorted by their Sort value. refreshView then swaps
 * the progress spinner for a pull-to-refresh scroll list of tappable rows. A tap opens a binding,
 * news or gift-code page layered over the fragment root, or a confirm dialog that fetches a store
 * link and opens it in a browser. The isRefresh flag ties a pull gesture, or a reload asked for by
 * the binding page, to the next response, so the old list views are removed before the new list is
 * built; rows stay unclickable while an overlay is open.
 */
package com.aldatia.toollist_three.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPVIPBindingPage;
import com.aldatia.toollist_three.view.NPVIPNewsPage;
import com.aldatia.toollist_three.view.NPVIPSerialNumberPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPVIPFragment extends Fragment {

	private String TAG = "ToollistVIP";

	/**
	 * Banner size in pixels, read from the arguments in onCreate; every layout size below is a
	 * fraction of these two values.
	 */
	private int bannerWidth;
	private int bannerHeight;
	/**
	 * Compared against Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE; several
	 * sizing branches handle only those two values.
	 */
	private int npToolListOrientation;
	private FrameLayout baseFragmentLayout = null;
	private RelativeLayout baseLodingRelativeLayout = null;
	private RelativeLayout baseLodingContentRelativeLayout = null;

	private RelativeLayout baseLodingWebviewRelativeLayout = null;
	private List<NPVIPData> npVIPDataList = null;
	private List<NPVIPData> npVIPContentDataList = null;

	private ProgressBar progressBar = null;

	private WebView mWebView = null;
	private NPToolCustomDialog npToolCustomDialog = null;

	private String contentTitle = "";
	private String vipTitle = "";
	private String vipFuncTitle = "";

	/**
	 * Holds getValue() of the layer most recently built by initFragmentUI or refreshView.
	 */
	private int currentVIPLayer = -1;
	private int prevVIPLayer = -1;
	/**
	 * Set by a pull gesture or by a binding-page reload, and cleared by refreshView or by a failed
	 * main-title response. While it is true, the JSON handlers remove the existing swipe layout
	 * instead of the spinner.
	 */
	private boolean isRefresh = false;

	private RelativeLayout baseRelativeLayout = null;
	private RelativeLayout baseContentRelativeLayout = null;

	private RelativeLayout baseWebViewRelativeLayout = null;

	private NPChildClickableLinearLayout firstVIPContentLinearLayout = null;
	private NPChildClickableLinearLayout secondVIPContentLinearLayout = null;
	private Bundle vipDataBundle = null;
	/**
	 * Banner sides ordered by length, derived in onCreate; they stay -1 when the fragment has no
	 * arguments.
	 */
	private int bannershortside = -1;
	private int bannerlongside = -1;

	private NPVIPBindingPage npvipBindingPage = null;
	private NPVIPNewsPage npvipNewsPage = null;
	private NPVIPSerialNumberPage npvipSerialNumberPage = null;

	private View vipBindingView = null;
	private View vipNewsView = null;
	private View vipSerialNumberView = null;

	private NPDialogFragment npDialogFragment = null;

	// toollist 與 api 連線
	private ToolListHttpClient toollistHttpclient;
	/**
	 * Host activity used as the Context for every view, dialog and HTTP client built here, so
	 * onAttach must have set it before onCreateView runs.
	 */
	private Activity mAct;

	private int vipIndex = -1;
	private int vipIndexSecond = -1;

	private SwipeRefreshLayout swipeRefreshLayout = null;
	private SwipeRefreshLayout swipeRefreshContentLayout = null;

	/**
	 * Keeps the context only when it is an Activity, because mAct is also used for
	 * getFragmentManager.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mAct = (Activity) context;
		}
	}

	/**
	 * Releases before M call only this overload, so mAct is set here for them; from M on the
	 * Context overload above sets it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mAct = activity;
		}
	}

	/**
	 * Without arguments the banner sizes stay 0, the title stays empty and the short and long
	 * sides stay -1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			bannerWidth = this.getArguments().getInt("bannerWidth");
			bannerHeight = this.getArguments().getInt("bannerHeight");
			npToolListOrientation = this.getArguments().getInt(
					"npToolListOrientation");
			vipTitle = this.getArguments().getString("VIP");

			// The short side is the width in portrait and the height otherwise. For example, a
			// portrait banner of 720 by 1280 gives short 720 and long 1280, and a landscape banner
			// of 1280 by 720 gives the same pair.
			if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				bannershortside = bannerWidth;
				bannerlongside = bannerHeight;
			} else {
				bannershortside = bannerHeight;
				bannerlongside = bannerWidth;
			}
		}

	}

	/**
	 * The returned view holds only the title and a spinner; the list is added later, when the
	 * main-title response reaches the listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registers the VIP listener before the request is sent, so that its response has a
		// handler to reach.
		createVIPHttpClient();

		toollistHttpclient.getGameToolsVVIPMainTitle();

		return initFragmentUI(NPToolListVIPType.VIP_MAIN_PAGE);
	}

	/**
	 * Sends a command with the given index and an empty extra string through the shared client.
	 */
	private void aldaTiaToollistApiConnection(ToolListCommandType t, int index) {
		toollistHttpclient.toolListHttpConnection(mAct, t, index, "");
	}

	/**
	 * One client is reused across calls, and each call replaces its VIP listener.
	 */
	private void createVIPHttpClient() {
		if (toollistHttpclient == null) {
			toollistHttpclient = new ToolListHttpClient(mAct);
		}

		toollistHttpclient
				.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() {
					@Override
					public void onEvent(int Code, String Message,
							String jsonData, int type) {
						// Code 1 is treated as success, and only main-title responses are handled
						// from there. Any other code ends a pending pull-to-refresh and re-enables
						// the rows, so the old list stays usable after a failure.
						switch (Code) {
						case 1:
							if (type == ToolListCommandType.GameToolsVVIPMainTitle
									.getIntValue()) {
								processVIPMainPageJsonData(jsonData, type);
							}
							break;
						default:
							Log.d(TAG, "callback code default" + Code);
							if (isRefresh) {
								swipeRefreshLayout.setRefreshing(false);
								isRefresh = false;
								if (firstVIPContentLinearLayout != null) {
									firstVIPContentLinearLayout.setChildClickable(true);
								}
							}
							break;
						}
					}
				});

	}

	/**
	 * Expects LogDate as a numeric string and Data as a JSON array of items with Title,
	 * ActionType, Sort (a numeric string), SubTitle1 and SubTitle2. A fresh list replaces the old
	 * one, so a refresh never appends to earlier rows.
	 */
	private void processVIPMainPageJsonData(String jsonData, int type) {
		npVIPDataList = null;
		npVIPDataList = new ArrayList<NPVIPData>();
		try {
			JSONObject obj;
			obj = new JSONObject(jsonData);
			checkUpdateLogdate(Integer.parseInt(obj.getString("LogDate")));
			JSONArray json_data = new JSONArray(obj.getString("Data"));

			for (int i = 0; i < json_data.length(); i++) {
				NPVIPData npVIPData = new NPVIPData();
				npVIPData.setVIPTitle(json_data.getJSONObject(i).getString(
						"Title"));
				npVIPData.setVIPType(json_data.getJSONObject(i).getString(
						"ActionType"));
				npVIPData.setVIPSort(Integer.parseInt(json_data.getJSONObject(i)
						.getString("Sort")));
				npVIPData.setVIPSubTitle1(json_data.getJSONObject(i).getString(
						"SubTitle1"));
				npVIPData.setVIPSubTitle2(json_data.getJSONObject(i).getString(
						"SubTitle2"));

				npVIPDataList.add(npVIPData);
			}
			// Sorts ascending by Sort, so items arriving with Sort 3, 1, 2 are shown in the order
			// 1, 2, 3. A parse error skips this step and leaves any items read so far in arrival
			// order.
			Collections.sort(npVIPDataList, new Comparator<NPVIPData>() {
				@Override
				public int compare(NPVIPData o1, NPVIPData o2) {
					return o1.getVIPSort() - o2.getVIPSort();
				}

			});

		} catch (Exception e) {
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}

		// On a refresh the old swipe layout and everything else in the loading area are removed.
		// Nulling the field makes refreshView create a new SwipeRefreshLayout. Rows are re-enabled
		// here, which also ends the reload started from the binding page.
		if (isRefresh) {
			Log.d(TAG, "setRefreshing(false)");
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.removeAllViews();
			swipeRefreshLayout = null;

			baseLodingRelativeLayout
					.removeAllViews();
			if (firstVIPContentLinearLayout != null) {
				firstVIPContentLinearLayout.setChildClickable(true);
			}
		}

		// Runs even after a parse failure, so an empty or partial list is still shown.
		refreshView(NPToolListVIPType.VIP_MAIN_PAGE);
	}

	/**
	 * Parses a content list whose items carry Title, Type, NewPost (an int) and Url; here LogDate
	 * is read as an int, not a string.
	 */
	private void processVIPContentJsonData(String jsonData, int type) {
		npVIPContentDataList = null;
		npVIPContentDataList = new ArrayList<NPVIPData>();
		try {
			JSONObject obj;
			obj = new JSONObject(jsonData);
			checkUpdateLogdate(obj.getInt("LogDate"));
			JSONArray json_data = new JSONArray(obj.getString("Data"));

			for (int i = 0; i < json_data.length(); i++) {
				NPVIPData npVIPContentData = new NPVIPData();
				npVIPContentData.setVIPTitle(json_data.getJSONObject(i)
						.getString("Title"));
				npVIPContentData.setVIPType(json_data.getJSONObject(i)
						.getString("Type"));
				npVIPContentData.setVIPNewPost(json_data.getJSONObject(i)
						.getInt("NewPost"));
				npVIPContentData.setVIPUrl(json_data.getJSONObject(i)
						.getString("Url"));

				npVIPContentDataList.add(npVIPContentData);
			}
			Collections.sort(npVIPContentDataList, new Comparator<NPVIPData>() {
				@Override
				public int compare(NPVIPData o1, NPVIPData o2) {
					return o1.getVIPSort() - o2.getVIPSort();
				}
			});

		} catch (Exception e) {
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}

		// The refresh teardown here works on the content swipe layout and its loading area.
		if (isRefresh) {
			swipeRefreshContentLayout.setRefreshing(false);
			swipeRefreshContentLayout.removeAllViews();
			swipeRefreshContentLayout = null;

			baseLodingContentRelativeLayout.removeAllViews();
		}

		refreshView(NPToolListVIPType.VIP_NEWS);
	}

	/**
	 * Builds the static frame: a root FrameLayout at banner size, a cream background, a column
	 * nine tenths of the banner width centred in it (900 px for a 1000 px banner), a title bar,
	 * and a weighted loading area holding the spinner. Only the main-page layer creates or resizes
	 * the root.
	 */
	private View initFragmentUI(NPToolListVIPType vipLayer) {
		Log.d(TAG, "currentVIPLayer = " + vipLayer);
		currentVIPLayer = vipLayer.getValue();
		if (vipLayer == NPToolListVIPType.VIP_MAIN_PAGE) {
			if (baseFragmentLayout == null) {
				baseFragmentLayout = new FrameLayout(mAct);
			}
			FrameLayout.LayoutParams baseFragmentLayoutParams = new FrameLayout.LayoutParams(
					bannerWidth, bannerHeight);
			baseFragmentLayout.setLayoutParams(baseFragmentLayoutParams);

		}

		if (baseRelativeLayout == null) {
			baseRelativeLayout = new RelativeLayout(mAct);
		}
		FrameLayout.LayoutParams baseRelativeLayoutParams = new FrameLayout.LayoutParams(
				bannerWidth, bannerHeight);

		baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		baseFragmentLayout.addView(baseRelativeLayout);

		LinearLayout vipFragmentLayout = new LinearLayout(mAct);
		RelativeLayout.LayoutParams vipFragmentLayoutParams = new RelativeLayout.LayoutParams(
				bannerWidth - (bannerWidth / 10), bannerHeight);
		vipFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		vipFragmentLayout.setLayoutParams(vipFragmentLayoutParams);
		vipFragmentLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(vipFragmentLayout);

		RelativeLayout titleLayout = new RelativeLayout(mAct);
		titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct,
				"titie"));
		LinearLayout.LayoutParams titleLayoutParams = null;
		// The title bar is 2/11 of the short side in either orientation; with a short side of 720
		// that is 1440 / 11, or 130 px after integer division.
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
		} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
		}
		titleLayout.setLayoutParams(titleLayoutParams);
		vipFragmentLayout.addView(titleLayout);

		TextView titleView = new TextView(mAct);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleView.setMaxWidth((bannerWidth * 2 / 3));
		} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
			titleView.setMaxWidth((bannerWidth * 2 / 3));
		}
		// The preset size of 53 is in place when NPToolUtils.adjustTvTextHeightSize runs against
		// one eleventh of the short side. The value it returns is then applied in pixels.
		titleView.setTextSize(53);
		float titleHeight = 0;
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleHeight = NPToolUtils.adjustTvTextHeightSize(titleView,
					bannerHeight / 11, vipTitle);
		} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
			titleHeight = NPToolUtils.adjustTvTextHeightSize(titleView,
					bannerWidth / 11, vipTitle);
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
		titleView.setText(vipTitle);
		titleView.setTextColor(Color.parseColor("#b3a36b"));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleLayout.addView(titleView);

		if (baseLodingRelativeLayout == null) {
			baseLodingRelativeLayout = new RelativeLayout(mAct);
		}
		LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the loading area take the height left below the title bar.
		baseLodingParams.weight = 1;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);

		vipFragmentLayout.addView(baseLodingRelativeLayout);

		if (progressBar == null) {
			progressBar = new ProgressBar(mAct);
		}
		// A generated id lets refreshView find the spinner inside the loading area with
		// findViewById.
		progressBar.setId(ProgressBar.generateViewId());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(
				NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));

		baseLodingRelativeLayout.addView(progressBar);

		return baseFragmentLayout;
	}

	/**
	 * Fills the loading area with a SwipeRefreshLayout that wraps a ScrollView and a
	 * divider-separated column with one row for each entry of npVIPDataList, in sorted order. The
	 * list must already be set by processVIPMainPageJsonData.
	 */
	private void refreshView(NPToolListVIPType vipLayer) {
		currentVIPLayer = vipLayer.getValue();

		Log.d(TAG, "vipLayer = " + vipLayer);
		// On a first load the spinner is removed and dropped here. On a refresh the JSON handler
		// has already emptied the loading area.
		if (!isRefresh) {
			if (progressBar != null) {
				if (baseLodingRelativeLayout
						.findViewById(progressBar.getId()) != null) {
					baseLodingRelativeLayout.removeView(progressBar);
					progressBar = null;
				}
			}
		}
		// Cleared before the listener is attached so that the next pull starts a new cycle.
		isRefresh = false;

		if (swipeRefreshLayout == null) {
			swipeRefreshLayout = new SwipeRefreshLayout(mAct);
		}
		RelativeLayout.LayoutParams swipeRefreshParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		swipeRefreshLayout.setLayoutParams(swipeRefreshParams);
		// A pull sets isRefresh before it sends the request, so the response path clears the old
		// list instead of looking for the spinner.
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新行为
						isRefresh = true;

						toollistHttpclient.getGameToolsVVIPMainTitle();
					}

				});
		baseLodingRelativeLayout.addView(swipeRefreshLayout);

		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewParams);

		swipeRefreshLayout.addView(scrollView);

		firstVIPContentLinearLayout = null;
		firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
		firstVIPContentLinearLayout
				.setShowDividers(NPChildClickableLinearLayout.SHOW_DIVIDER_MIDDLE);
		firstVIPContentLinearLayout.setDividerDrawable(getResources()
				.getDrawable(
						NPToolUtils.getIDFromDrawable(mAct, "line")));
		firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams vipListViewParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		firstVIPContentLinearLayout.setLayoutParams(vipListViewParams);
		scrollView.addView(firstVIPContentLinearLayout);

		// testView is used only for sizing. One text size is computed from the first title against
		// 1/14 of the short side (51 px for 720) and applied to every row. An empty list passes an
		// empty string and builds no rows.
		TextView testView = new TextView(mAct);
		testView.setTextSize(50);
		float textHeight = 0;
		if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView,
					bannerHeight / 14, npVIPDataList.isEmpty() ? "" : npVIPDataList.get(0).getVIPTitle());
		} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
			textHeight = NPToolUtils.adjustTvTextHeightSize(testView,
					bannerWidth / 14, npVIPDataList.isEmpty() ? "" : npVIPDataList.get(0).getVIPTitle());
		}

		int i = 0;
		for (NPVIPData npVIPData : npVIPDataList) {

			LinearLayout linearLayout = new LinearLayout(mAct);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setClickable(true);
			// The tag is the row's index in npVIPDataList, and the click listener reads it back.
			// It matches the data only while that list is the one the rows were built from.
			linearLayout.setTag(i);
			i++;
			linearLayout.setOnClickListener(onVIPItemClickListener);

			LinearLayout.LayoutParams listViewParams = null;
			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				listViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Vertical padding is 1/48 of the long side; a long side of 1280 gives 26 px on
				// each edge.
				linearLayout.setPadding(0, bannerWidth / 48, 0,
						bannerWidth / 48);
			} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				listViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setPadding(0, bannerHeight / 48, 0,
						bannerHeight / 48);
			}
			listViewParams.setMargins(20, 0, 20, 0);
			linearLayout.setLayoutParams(listViewParams);

			TextView textView = new TextView(mAct);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				textView.setMaxWidth((bannerWidth * 2 / 3));
			} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				textView.setMaxWidth((bannerWidth * 2 / 3));
			}
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, 0, 20, 0);

			textView.setLayoutParams(textViewParams);
			textView.setText(npVIPData.getVIPTitle());

			textView.setTextColor(Color.parseColor("#5B5B5B"));

			linearLayout.addView(textView);

			firstVIPContentLinearLayout.addView(linearLayout);
		}

	}

	/**
	 * Pauses the held WebView by calling WebView.onPause through reflection, then drops the
	 * reference. Any reflection error is only logged, and the reference is dropped regardless.
	 */
	public void refreshPage() {
		if (mWebView != null) {
			try {
				final Class<?> webview_class = Class
						.forName("android.webkit.WebView");
				final java.lang.reflect.Method pause = webview_class
						.getMethod("onPause", (Class<?>[]) null);
				pause.invoke(mWebView, (Object[]) null);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			mWebView = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is cleared first because its handlers use the layouts that are released
		// below; onCreateView rebuilds all of them from scratch.
		toollistHttpclient.setToolVIPHttpListener(null);
		isRefresh = false;

		baseFragmentLayout.removeAllViews();
		baseLodingRelativeLayout.removeAllViews();

		baseFragmentLayout = null;
		baseRelativeLayout = null;
		baseContentRelativeLayout = null;
		baseWebViewRelativeLayout = null;

		baseLodingRelativeLayout = null;
		baseLodingContentRelativeLayout = null;
		baseLodingWebviewRelativeLayout = null;

		npVIPDataList = null;
		npVIPContentDataList = null;

		progressBar = null;

		npToolCustomDialog = null;
		mWebView = null;

		swipeRefreshLayout = null;
		swipeRefreshContentLayout = null;
		firstVIPContentLinearLayout = null;
		secondVIPContentLinearLayout = null;
	}

	/**
	 * Logs an EventFiveStarTrackBoard event carrying the game uid, the app id, and the given item
	 * and type.
	 */
	private void eventTrackVIP(String item, String type) {
		Log.d(TAG, "eventTrackVIP start");
		AldaTiaEvent logger = new AldaTiaEvent(mAct);
		Bundle b = new Bundle();
		b.putString("gameuid", LocalData.getNPGameUid(mAct, true));
		b.putString("NPAPPID", AuthHttpClient.AppID);
		b.putString("Item", item);
		b.putString("Type", type);
		logger.logEvent("EventFiveStarTrackBoard", b);
		Log.d(TAG, "eventTrackVIP end");
	}

	/**
	 * 取得 VIP 商城連結，收到後以瀏覽器開啟
	 */
	private void callVIPStoreApi() {
		if (toollistHttpclient == null) {
			toollistHttpclient = new ToolListHttpClient(mAct);
		}
		// Replaces the store listener and then sends VIPStoreLink with index -1. Only code 1 with
		// the matching type goes on to open the link; any other code is logged and the dialog
		// stays open.
		toollistHttpclient.setVIPStoreHttpListener(new ToolListHttpClient.OnVIPStoreListener() {
			@Override
			public void onEvent(int Code, String Message, String jsonData,
					int type) {
				switch (Code) {
				case 1:
					if (type == ToolListCommandType.VIPStoreLink.getIntValue()) {
						processVIPStoreJsonData(jsonData, type);
					}
					break;
				default:
					Log.d(TAG, "callback Code " + Code + " , Message "
							+ Message);
				}
			}
		});
		toollistHttpclient.toolListHttpConnection(mAct,
				ToolListCommandType.VIPStoreLink, -1, "");
	}

	/**
	 * Data must parse as an object holding Url, which is opened with an ACTION_VIEW intent before
	 * the confirm dialog is dismissed. A missing key, or no activity able to handle the link, is
	 * caught and logged, and the dialog is then left open.
	 */
	private void processVIPStoreJsonData(String jsonData, int type) {
		try {
			JSONObject obj;
			obj = new JSONObject(jsonData);
			JSONObject data = new JSONObject(obj.getString("Data"));
			String Url = data.getString("Url");
			Intent ie = new Intent("android.intent.action.VIEW",
					Uri.parse(Url));
			startActivity(ie);
			
			npDialogFragment.dismiss();
		} catch (Exception e) {
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Dispatches on the tapped row's ActionType, compared case-insensitively. VIPDataBind,
	 * VIPNEWMessage and VIPGiftCodeCenter each add a full page over the root layout, VIPMarket
	 * shows a confirm dialog, and any other type does nothing. Rows are disabled first so a second
	 * tap cannot stack another page; each page's close callback re-enables them.
	 */
	private View.OnClickListener onVIPItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = (int) v.getTag();
			vipFuncTitle = npVIPDataList.get(i).getVIPTitle();

			if (npVIPDataList.get(i).getVIPType()
					.compareToIgnoreCase("VIPDataBind") == 0) {
				firstVIPContentLinearLayout.setChildClickable(false);
				
				npvipBindingPage = new NPVIPBindingPage(mAct,
						npToolListOrientation, bannershortside,
						bannerlongside, vipFuncTitle,
						NPGameInfo.toollistVIPListener,
						new NPVIPBindingPage.OnBindingWindowsStateListener() {
							@Override
							public void onEvent(int Code, String Message) {
								// Code 0 closes the page. Code 899 closes it and reloads the main
								// list, showing the refresh spinner and setting isRefresh so the
								// response replaces the rows and re-enables them. Other codes
								// leave the page and the rows unchanged.
								if (Code == 0) {
									baseFragmentLayout
											.removeView(vipBindingView);
									
									firstVIPContentLinearLayout
											.setChildClickable(true);
								} else if (Code == 899) {// 觸發重整
									baseFragmentLayout
											.removeView(vipBindingView);

									swipeRefreshLayout.setRefreshing(true);

									isRefresh = true;
									toollistHttpclient
											.getGameToolsVVIPMainTitle();
								}
							}
						});
				vipBindingView = npvipBindingPage.createBindingView();
				baseFragmentLayout.addView(vipBindingView);
			} else if (npVIPDataList.get(i).getVIPType()
					.compareToIgnoreCase("VIPNEWMessage") == 0) {
				firstVIPContentLinearLayout.setChildClickable(false);
				
				npvipNewsPage = new NPVIPNewsPage(mAct,
						npToolListOrientation, bannershortside,
						bannerlongside, vipFuncTitle,
						new NPVIPNewsPage.OnNewsWindowsStateListener() {
							@Override
							public void onEvent(int Code, String Message) {
								if (Code == 0) {
									baseFragmentLayout.removeView(vipNewsView);
									firstVIPContentLinearLayout
											.setChildClickable(true);
								}
							}
						});
				vipNewsView = npvipNewsPage.createNewsView();
				baseFragmentLayout.addView(vipNewsView);
			} else if (npVIPDataList.get(i).getVIPType()
					.compareToIgnoreCase("VIPGiftCodeCenter") == 0) {
				firstVIPContentLinearLayout.setChildClickable(false);
				
				// The gift-code page also receives the tapped row's two subtitles from the
				// main-title response.
				npvipSerialNumberPage = new NPVIPSerialNumberPage(mAct,
						npToolListOrientation, bannershortside,
						bannerlongside, vipFuncTitle,
						npVIPDataList.get(i).getVIPSubTitle1(),
						npVIPDataList.get(i).getVIPSubTitle2(),
						new NPVIPSerialNumberPage.OnSerialNumberListener() {

							@Override
							public void onEvent(int Code, String Message) {
								if (Code == 0) {
									baseFragmentLayout
											.removeView(vipSerialNumberView);
									
									firstVIPContentLinearLayout
											.setChildClickable(true);
								}
							}
						});

				vipSerialNumberView = npvipSerialNumberPage
						.createSerialNumberView();

				baseFragmentLayout.addView(vipSerialNumberView);
			} else if (npVIPDataList.get(i).getVIPType()
					.compareToIgnoreCase("VIPMarket") == 0) {
				firstVIPContentLinearLayout.setChildClickable(false);
				// A new dialog is built for each tap. The field is shared with
				// processVIPStoreJsonData, which dismisses the dialog once the link arrives.
				npDialogFragment = null;
				npDialogFragment = new NPDialogFragment();
				Bundle args = new Bundle();
				args.putString("content", NPToolUtils.getStringFromXml(mAct,
						"to_browser_dialog_content"));
				args.putString(
						"leftbtn",
						NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
				args.putString(
						"rightbtn",
						NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
				npDialogFragment.setArguments(args);
				// Not cancelable, so only its two buttons can close it or re-enable the rows.
				npDialogFragment.setCancelable(false);
				npDialogFragment
						.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 取消按鈕
								npDialogFragment.dismiss();
								
								firstVIPContentLinearLayout
										.setChildClickable(true);
							}
						});
				// The dialog stays open until the store response is handled, but the rows are
				// re-enabled at once.
				npDialogFragment
						.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 確認按鈕
								// 移除dialog改由Http Back後再移除
								callVIPStoreApi();
								
								firstVIPContentLinearLayout
										.setChildClickable(true);
							}
						});
				npDialogFragment.show(mAct.getFragmentManager(), "TAG");
			}
		}
	};

	/**
	 * Keeps the largest LogDate seen in the stored record's NP9SVIPLOGDATE key. A stored 20 with
	 * an incoming 25 saves 25, while an incoming 18 changes nothing. Nothing is written while no
	 * record is stored, and parse errors are only logged.
	 */
	private void checkUpdateLogdate(int mlogDate) {
		// Check LogDate
		if (!LocalData.getToollistLogdate(mAct, false).equalsIgnoreCase("")) {
			try {
				JSONObject jsonObjectStr = new JSONObject(
						LocalData.getToollistLogdate(mAct, true));
				if (Integer.valueOf(jsonObjectStr.getString("NP9SVIPLOGDATE")) < mlogDate) {
					jsonObjectStr.put("NP9SVIPLOGDATE", mlogDate);
					LocalData.saveToollistLogdate(mAct,
							jsonObjectStr.toString());
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception = " + e.toString());
			}
		}
	}

}
