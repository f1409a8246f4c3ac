/*
 * Shows a dimmed, centred tool-list dialog with a strip of bookmark tabs and a content frame that
 * hosts one fragment per tab. onCreate first sizes everything in pixels from the screen metrics
 * (StartCount) and reads the orientation. It then creates fragments from the shared
 * NPPlayGameSDK.npBookMarkDataList (initFragment) and builds the view tree in code for portrait or
 * landscape. Every tab button shares onClickListener, which maps the clicked view id to a tab
 * constant and calls changeTab; that swaps the pressed and released bitmaps, clears new-message
 * red dots, stores their log dates as JSON through LocalData and swaps the fragment. List order
 * drives all of this: entry 0 is the tab shown first, and each button's tag holds its list index.
 * A scan result returned under TOOLLIST_QRCODE is wrapped and handed to the member fragment.
 */
package com.aldatia.toollist_three.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.fragment.NPBoardFragment;
import com.aldatia.toollist_three.fragment.NPMemberFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragment;
import com.aldatia.toollist_three.fragment.NPVIPFragment;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPBitmapUtils;
import com.aldatia.toollist_three.tool.NPResolutionCounter;
import com.aldatia.toollist_three.tool.NPToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NPToolListActivity extends Activity {
	
	private static final String TAG = "ToolMenu";
	
	private FrameLayout contentFrameLayout = null;
	
	/**
	 * Reassigned with this activity as context on every onCreate; because it is static it outlives
	 * the activity instance and is reachable class-wide.
	 */
	public static NPBitmapUtils npBitmapUtils = null;
	
	/**
	 * These values are matched against mTabSelect and the requested tab in the two switches of
	 * changeTab, so each tab needs a distinct number here.
	 */
	final int TAB_BANNER = 0;
	final int TAB_BOARD = 1;
	final int TAB_MEMBER = 2;
	final int TAB_SUGGEST = 3;
	final int TAB_VIP = 4;
	/**
	 * Stays -1 until initFragment commits the fragment for list entry 0. While it is -1,
	 * changeTab's first switch falls to default and no button is reset.
	 */
	int mTabSelect = -1;
	
	//实例化Fragment对象
	private NPBannerFragment bannerFragment = null;
	/**
	 * Each fragment field is set only when its bookmark type appears in the list, so any of them
	 * may be null for the life of the activity.
	 */
	private NPBoardFragment boardFragment = null;
	private NPMemberFragment memberFragment = null;
	private NPSuggestFragment suggestFragment = null;
	private NPVIPFragment vipFragment = null;
	
	private String roleID = "";
	private String serverID = "";
	
	/**
	 * Holds Configuration.orientation once getConfigurationOrientation runs. Any value other than
	 * portrait or landscape leaves onCreate without a content view.
	 */
	private int npToolListOrientation = -1;
	
	/**
	 * All sizes are pixels computed by StartCount. In portrait the banner width is the short side;
	 * in landscape it is the long side.
	 */
	private int bannerWidth;
	private int bannerHeight;
	private int menuListWidth;
	private int menuListHeight;
	private int baseDialogWidth;
	private int baseDialogHeight;
	private int barWidth;
	private int barHeight;
	private int cancelBtnWidth;
	
	/**
	 * Kept as fields so changeTab can hide the dot when its tab is opened; each is replaced
	 * whenever a layout is rebuilt with the new-message flag set.
	 */
	private ImageView redDotNewGroup = null;
	private ImageView redDotNewVIP = null;
	
	/**
	 * The buttons are reused if they already exist, but each layout build gives them a fresh
	 * generated id; onClickListener always compares against the current id.
	 */
	private Button bannerBtn, boardBtn, memberBtn, suggestBtn, vipBtn;
	
	public static final int REQUEST_CODE_SCAN_GALLERY = 5114;
	/**
	 * Request code matched in onActivityResult and parseActivityResult to recognise a returning
	 * scan.
	 */
	public static final int TOOLLIST_QRCODE = 120374;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//畫面重建時不還原舊的fragment, 由initFragment重新加入
		super.onCreate(null);
		// Dimming is set on the window before any content is attached, so the area around the
		// dialog is darkened.
		setBackgrandAlpha();
		
		Log.d(TAG, "NPToolListActivity onCreate");
		
		npBitmapUtils = new NPBitmapUtils(this);
		
		// StartCount and getConfigurationOrientation must run before initFragment, because the
		// fragment bundle copies the banner sizes and orientation. If the order were swapped, the
		// fragments would receive 0 and -1.
		StartCount();
		getConfigurationOrientation();
		
		// initFragment creates contentFrameLayout and queues the first fragment transaction. The
		// layout methods below then place that frame in the tree; the commit executes later, once
		// the frame is attached.
		initFragment(savedInstanceState);
		try {
			// A square or undefined configuration matches neither branch, and the activity stays
			// with no content view.
			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(landScapeUI());
			}
			else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(portraitUI());
			}
			else {
				Log.i(TAG, "Orientation = " + npToolListOrientation);
			}
		}
		catch (IllegalStateException e) {
			Log.i(TAG, "IllegalStateException = " + e.toString());
			finish();
		}
	}
	
	private void setBackgrandAlpha() {
		// dimAmount runs from 0 (no dimming) to 1 (opaque). 0.5 darkens the content behind
		// halfway, and the FLAG_DIM_BEHIND set below is what makes the amount take effect.
		WindowManager.LayoutParams lp= this.getWindow().getAttributes(); 
		//对话框的透明度由浓到淡调整, 变浅
	    lp.dimAmount=0.5f; 
        this.getWindow().setAttributes(lp);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * One Bundle instance is shared by every fragment. It carries the sizes, the orientation and
	 * each bookmark title keyed by its type. Only list entry 0 is committed into the frame, and
	 * the rest wait for changeTab. A repeated type overwrites the earlier fragment field, and
	 * types with no matching branch get no fragment.
	 */
	private void initFragment(Bundle savedInstanceState) {
		// 创建一个FrameLayout作为容器
		if (contentFrameLayout == null)
			contentFrameLayout = new FrameLayout(this);
		// A new id is generated on every call; the fragment transactions and changeTab's replace
		// all target whatever id the frame holds now.
		contentFrameLayout.setId(View.generateViewId()); 
		
        // 创建一个 Fragment对象
		if (NPPlayGameSDK.npBookMarkDataList == null) {
			Log.d(TAG, "npBookMarkDataList is null");
		}
		else {
			Bundle bundle = new Bundle();
	        bundle.putInt("bannerWidth", bannerWidth);
	        bundle.putInt("bannerHeight", bannerHeight);
	        bundle.putInt("npToolListOrientation", npToolListOrientation);
	        
	        //以bookmarkType為key存入bookmarkTitle名稱
			for(int i=0;i< NPPlayGameSDK.npBookMarkDataList.size();i++)
			{
				// Each title is stored under its type string, so a fragment can find its own title
				// by type. If a type repeats, the last title wins.
				bundle.putString(NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkTitle());
			}
	        //切換fragment
			for(int i=0;i< NPPlayGameSDK.npBookMarkDataList.size();i++)
			{
				String bookmarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
				// The match ignores case, so "banner" or "BANNER" also select this branch.
				if(bookmarkType.equalsIgnoreCase("Banner"))
				{
					bannerFragment = new NPBannerFragment();
					bannerFragment.setArguments(bundle);
					// Only the first list entry is shown at start. If entry 0 has an unhandled
					// type, nothing is added and mTabSelect stays -1 until a tab is clicked.
					if (i == 0) {
						getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), bannerFragment).commit();
						mTabSelect = TAB_BANNER;
					}
				}
				else if(bookmarkType.equalsIgnoreCase("9sGroup"))
				{
					boardFragment = new NPBoardFragment();
					boardFragment.setArguments(bundle);
					if (i == 0) {
						getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), boardFragment).commit();
						mTabSelect = TAB_BOARD;
					}
				}
				else if(bookmarkType.equalsIgnoreCase("Account"))
				{
					memberFragment = new NPMemberFragment();
					memberFragment.setArguments(bundle);
					if (i == 0) {
						getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), memberFragment).commit();
						mTabSelect = TAB_MEMBER;
					}
				}
				else if(bookmarkType.equalsIgnoreCase("9sCs"))
				{
					suggestFragment = new NPSuggestFragment();
					suggestFragment.setArguments(bundle);
					if (i == 0) {
						getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), suggestFragment).commit();
						mTabSelect = TAB_SUGGEST;
					}
				}
				else if(bookmarkType.equalsIgnoreCase("VIP"))
				{
					vipFragment = new NPVIPFragment();
					vipFragment.setArguments(bundle);
					// The VIP fragment is always created, but it is shown first only for VIP
					// players. A non-VIP player with VIP at index 0 starts with an empty frame.
					if (i == 0 && NPPlayGameSDK.isVIPPlayer) {
						getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), vipFragment).commit();
						mTabSelect = TAB_VIP;
					}
				}
				else if(bookmarkType.equalsIgnoreCase("Active6"))
				{
					
				}
				else if(bookmarkType.equalsIgnoreCase("Active7"))
				{
					
				}
				else
				{
					
				}
			}
		}
	}
	
	/**
	 * Builds a full-screen RelativeLayout with a centred vertical dialog of baseDialogWidth by
	 * baseDialogHeight. Inside it sit a top bar with the close button at the right, then a panel
	 * holding a horizontally scrolling tab strip above the content frame.
	 */
	private View portraitUI() {
		RelativeLayout baseRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseRelativeLayout.setLayoutParams(baseLayoutParams);
		
		LinearLayout baseDialogLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams baseDialogLayoutParams = new RelativeLayout.LayoutParams(baseDialogWidth, baseDialogHeight);
		baseDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		baseDialogLayout.setLayoutParams(baseDialogLayoutParams);
		baseDialogLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(baseDialogLayout);
		
		RelativeLayout barRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(barWidth, barHeight);
		barRelativeLayout.setLayoutParams(barLayoutParams);
		baseDialogLayout.addView(barRelativeLayout);
		
		Button cancelBtn = new Button(this);
		cancelBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "toollist_btn_close"));
		RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(cancelBtnWidth, cancelBtnWidth);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelBtn.setLayoutParams(cancelButtonLayoutParams);
		cancelBtn.setText("關閉");
		// The label is a third of the button side in pixels; a 90 px button gets 30 px text.
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelBtnWidth / 3);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NPToolListActivity.this.finish();
			}
		});
		barRelativeLayout.addView(cancelBtn);
		
		LinearLayout baseTwoDialogLayout = new LinearLayout(this);
		baseTwoDialogLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		// The panel is the banner plus the tab strip. Together with barHeight, which StartCount
		// derives as the remainder, the panel fills baseDialogHeight exactly.
		LinearLayout.LayoutParams baseTwoDialogLayoutParams = new LinearLayout.LayoutParams(baseDialogWidth, bannerHeight + menuListHeight);
		baseTwoDialogLayout.setLayoutParams(baseTwoDialogLayoutParams);
		baseTwoDialogLayout.setOrientation(LinearLayout.VERTICAL);
		baseDialogLayout.addView(baseTwoDialogLayout);

		HorizontalScrollView menuScrollView = new HorizontalScrollView(this);
		menuScrollView.setBackgroundColor(Color.parseColor("#ebe3ca"));
		menuScrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams menuScrollParams = new LinearLayout.LayoutParams(menuListWidth, menuListHeight);
		menuScrollView.setLayoutParams(menuScrollParams);
		baseTwoDialogLayout.addView(menuScrollView);
		
		LinearLayout menuLayout = new LinearLayout(this);
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, menuListHeight);
		menuLayout.setLayoutParams(menuLayoutParams);
		menuLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Scroll views hold a single child, so all tab cells go into menuLayout rather than
		// straight into menuScrollView.
		menuScrollView.addView(menuLayout);
		
		//服務獲得MenuList DataList
		if (NPPlayGameSDK.npBookMarkDataList == null) {
			Log.d(TAG, "npBookMarkDataList is null");
		}
		else {
			for (int i = 0; i < NPPlayGameSDK.npBookMarkDataList.size(); i++) {
				RelativeLayout bookMarkRelativeLayout = new RelativeLayout(this);
				// Every cell is a square of side menuListHeight, so the strip grows with the list.
				// With 120 px cells and five tabs the content is 600 px and scrolls if that
				// exceeds menuListWidth.
				LinearLayout.LayoutParams bookMarkRelativeLayoutParams= new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
				bookMarkRelativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				bookMarkRelativeLayout.setLayoutParams(bookMarkRelativeLayoutParams);
				menuLayout.addView(bookMarkRelativeLayout);
				//判断出来几个列表内容，依次显示
				String bookMarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
				if(bookMarkType.equalsIgnoreCase("Banner"))
				{
					if (bannerBtn == null)
						bannerBtn = new Button(this);
					bannerBtn.setId(View.generateViewId()); 
					// The tag records the list index so changeTab can fetch this entry's pressed
					// and released bitmaps later, whatever position the tab occupies.
					bannerBtn.setTag(i);
					// Entry 0 gets the pressed image to match the fragment that initFragment made
					// visible; every other tab starts released.
					if (i == 0) {
						bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					LinearLayout.LayoutParams bannerButtonLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
					bannerButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					bannerBtn.setLayoutParams(bannerButtonLayoutParams);
					bannerBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(bannerBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("9sGroup"))
				{
					if (boardBtn == null)
						boardBtn = new Button(this);
					boardBtn.setId(View.generateViewId());
					boardBtn.setTag(i);
					if (i == 0) {
						boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					LinearLayout.LayoutParams boardButtonLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
					boardButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					boardBtn.setLayoutParams(boardButtonLayoutParams);
					boardBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(boardBtn);
					
					// The red dot is a fifth of the cell and sits a ninth of the cell in from the
					// top-left corner. A 135 px cell gives a 27 px dot at a 15 px offset.
					if (NPToolList.isGroupNewMessage) {
						redDotNewGroup = null;
						redDotNewGroup = new ImageView(this);
						redDotNewGroup.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "reddot"));
						RelativeLayout.LayoutParams redDotNewLayoutParams = new RelativeLayout.LayoutParams(menuListHeight / 5, menuListHeight / 5);
						redDotNewLayoutParams.setMargins(menuListHeight / 9, menuListHeight / 9, 0, 0);
						redDotNewGroup.setLayoutParams(redDotNewLayoutParams);
						bookMarkRelativeLayout.addView(redDotNewGroup);
					}
				}
				else if(bookMarkType.equalsIgnoreCase("Account"))
				{
					if (memberBtn == null)
						memberBtn = new Button(this);
					memberBtn.setId(View.generateViewId());
					memberBtn.setTag(i);
					if (i == 0) {
						memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					LinearLayout.LayoutParams memberButtonLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
					memberButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					memberBtn.setLayoutParams(memberButtonLayoutParams);
					memberBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(memberBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("9sCs"))
				{
					if (suggestBtn == null)
						suggestBtn = new Button(this);
					suggestBtn.setId(View.generateViewId());
					suggestBtn.setTag(i);
					if (i == 0) {
						suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					LinearLayout.LayoutParams suggestButtonLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
					suggestButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					suggestBtn.setLayoutParams(suggestButtonLayoutParams);
					suggestBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(suggestBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("VIP"))
				{
					// The cell for this entry was already added above, so for a non-VIP player it
					// stays in the strip with no button in it.
					if (NPPlayGameSDK.isVIPPlayer)
					{
						if (vipBtn == null)
							vipBtn = new Button(this);
						vipBtn.setId(View.generateViewId());
						vipBtn.setTag(i);
						if (i == 0) {
							vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
						}
						else {
							vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
						}
						LinearLayout.LayoutParams vipButtonLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
						vipButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						vipBtn.setLayoutParams(vipButtonLayoutParams);
						vipBtn.setOnClickListener(onClickListener);
						bookMarkRelativeLayout.addView(vipBtn);
						
						if (NPToolList.isVIPNewMessage) {
							redDotNewVIP = null;
							redDotNewVIP = new ImageView(this);
							redDotNewVIP.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "reddot"));
							RelativeLayout.LayoutParams redDotNewLayoutParams = new RelativeLayout.LayoutParams(menuListHeight / 5, menuListHeight / 5);
							redDotNewLayoutParams.setMargins(menuListHeight / 9, menuListHeight / 9, 0, 0);
							redDotNewVIP.setLayoutParams(redDotNewLayoutParams);
							bookMarkRelativeLayout.addView(redDotNewVIP);
						}
					}
				}
				else if(bookMarkType.equalsIgnoreCase("Active6"))
				{
					
				}
				else if(bookMarkType.equalsIgnoreCase("Active7"))
				{
					
				}
				else
				{
					
				}
			}
			
			// The content frame goes below the strip at the banner size. It is added only when the
			// bookmark list exists; otherwise the frame never joins the tree.
			RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			contentFrameLayout.setLayoutParams(contentLayoutParams);
			baseTwoDialogLayout.addView(contentFrameLayout);
		}

		return baseRelativeLayout;
	}

	/**
	 * Landscape places the tabs in a vertical scrolling column on the left and the content frame
	 * to its right, inside a horizontal panel of height bannerHeight. The bar above takes the
	 * remaining dialog height.
	 */
	private View landScapeUI() {
		RelativeLayout baseRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		baseRelativeLayout.setLayoutParams(baseLayoutParams);
		
		LinearLayout baseDialogLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams baseDialogLayoutParams = new RelativeLayout.LayoutParams(baseDialogWidth, baseDialogHeight);
		baseDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		baseDialogLayout.setLayoutParams(baseDialogLayoutParams);
		baseDialogLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(baseDialogLayout);
		
		RelativeLayout barRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(barWidth, barHeight);
		barRelativeLayout.setLayoutParams(barLayoutParams);
		baseDialogLayout.addView(barRelativeLayout);
		
		Button cancelBtn = new Button(this);
		cancelBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "toollist_btn_close"));
		RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(cancelBtnWidth, cancelBtnWidth);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelBtn.setLayoutParams(cancelButtonLayoutParams);
		cancelBtn.setText("關閉");
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelBtnWidth / 3);
		barRelativeLayout.addView(cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NPToolListActivity.this.finish();		
			}
		});
			
		LinearLayout baseTwoDialogLayout = new LinearLayout(this);
		baseTwoDialogLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		// The panel is only as tall as the banner here, because the tab column sits beside the
		// content rather than above it.
		LinearLayout.LayoutParams baseTwoDialogLayoutParams = new LinearLayout.LayoutParams(baseDialogWidth, bannerHeight);
		baseTwoDialogLayout.setLayoutParams(baseTwoDialogLayoutParams);
		baseTwoDialogLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseDialogLayout.addView(baseTwoDialogLayout);
		
		ScrollView menuScrollView = new ScrollView(this);
		menuScrollView.setVerticalScrollBarEnabled(false);
		menuScrollView.setBackgroundColor(Color.parseColor("#ebe3ca"));
		LinearLayout.LayoutParams menuScrollParams = new LinearLayout.LayoutParams(menuListWidth, menuListHeight);
		menuScrollView.setLayoutParams(menuScrollParams);
		baseTwoDialogLayout.addView(menuScrollView);
		
		LinearLayout menuLayout = new LinearLayout(this);
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(menuListWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		menuLayout.setLayoutParams(menuLayoutParams);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		
		menuScrollView.addView(menuLayout);
		
		//服務獲得MenuList DataList
		if (NPPlayGameSDK.npBookMarkDataList == null) {
			Log.d(TAG, "npBookMarkDataList is null");
		}
		else {
			for (int i = 0; i < NPPlayGameSDK.npBookMarkDataList.size(); i++) {
				RelativeLayout bookMarkRelativeLayout = new RelativeLayout(this);
				// Cells in the column are squares of side menuListWidth, the column width, so the
				// column scrolls once the cells together are taller than menuListHeight.
				LinearLayout.LayoutParams bookMarkRelativeLayoutParams= new LinearLayout.LayoutParams(menuListWidth, menuListWidth);
				bookMarkRelativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				bookMarkRelativeLayout.setLayoutParams(bookMarkRelativeLayoutParams);
				menuLayout.addView(bookMarkRelativeLayout);
				//判断出来几个列表内容，依次显示
				String bookMarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
				if(bookMarkType.equalsIgnoreCase("Banner"))
				{
					if (bannerBtn == null)
						bannerBtn = new Button(this);
					// The id must be refreshed before onClickListener can tell this button apart
					// from the others in this build.
					bannerBtn.setId(View.generateViewId()); 
					Log.d(TAG , "bannerBtn setId = " + View.generateViewId());		
					Log.d(TAG , "bannerBtn getId = " + bannerBtn.getId());	
					bannerBtn.setTag(i);
					if (i == 0) {
						bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					RelativeLayout.LayoutParams bannerButtonLayoutParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
					bannerBtn.setLayoutParams(bannerButtonLayoutParams);
					bannerBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(bannerBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("9sGroup"))
				{
					if (boardBtn == null)
						boardBtn = new Button(this);
					boardBtn.setId(View.generateViewId());
					Log.d(TAG , "boardBtn setId = " + View.generateViewId());		
					Log.d(TAG , "boardBtn getId = " + boardBtn.getId());	
					boardBtn.setTag(i);
					if (i == 0) {
						boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					RelativeLayout.LayoutParams boardButtonLayoutParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
					boardBtn.setLayoutParams(boardButtonLayoutParams);
					boardBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(boardBtn);
					
					if (NPToolList.isGroupNewMessage) {
						redDotNewGroup = null;
						redDotNewGroup = new ImageView(this);
						redDotNewGroup.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "reddot"));
						// Dot size and offset scale with the column width in landscape, mirroring
						// the portrait use of menuListHeight.
						RelativeLayout.LayoutParams redDotNewLayoutParams = new RelativeLayout.LayoutParams(menuListWidth / 5, menuListWidth / 5);
						redDotNewLayoutParams.setMargins(menuListWidth / 9, menuListWidth / 9, 0, 0);
						redDotNewGroup.setLayoutParams(redDotNewLayoutParams);
						bookMarkRelativeLayout.addView(redDotNewGroup);
					}
				}
				else if(bookMarkType.equalsIgnoreCase("Account"))
				{
					if (memberBtn == null)
						memberBtn = new Button(this);
					memberBtn.setId(View.generateViewId());
					Log.d(TAG , "memberBtn setId = " + View.generateViewId());		
					Log.d(TAG , "memberBtn getId = " + memberBtn.getId());	
					memberBtn.setTag(i);
					if (i == 0) {
						memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					RelativeLayout.LayoutParams memberButtonLayoutParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
					memberBtn.setLayoutParams(memberButtonLayoutParams);
					memberBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(memberBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("9sCs"))
				{
					if (suggestBtn == null)
						suggestBtn = new Button(this);
					suggestBtn.setId(View.generateViewId());
					Log.d(TAG , "suggestBtn setId = " + View.generateViewId());		
					Log.d(TAG , "suggestBtn getId = " + suggestBtn.getId());	
					suggestBtn.setTag(i);
					if (i == 0) {
						suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
					}
					else {
						suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
					}
					RelativeLayout.LayoutParams suggestButtonLayoutParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
					suggestBtn.setLayoutParams(suggestButtonLayoutParams);
					suggestBtn.setOnClickListener(onClickListener);
					bookMarkRelativeLayout.addView(suggestBtn);
				}
				else if(bookMarkType.equalsIgnoreCase("VIP"))
				{
					// As in portrait, the cell stays in the column even when no VIP button is
					// placed in it.
					if (NPPlayGameSDK.isVIPPlayer)
					{
						if (vipBtn == null)
							vipBtn = new Button(this);
						vipBtn.setId(View.generateViewId());
						Log.d(TAG , "vipBtn setId = " + View.generateViewId());		
						Log.d(TAG , "vipBtn getId = " + vipBtn.getId());	
						vipBtn.setTag(i);
						if (i == 0) {
							vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
						}
						else {
							vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
						}
						RelativeLayout.LayoutParams vipButtonLayoutParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
						vipBtn.setLayoutParams(vipButtonLayoutParams);
						vipBtn.setOnClickListener(onClickListener);
						bookMarkRelativeLayout.addView(vipBtn);
						
						if (NPToolList.isVIPNewMessage) {
							redDotNewVIP = null;
							redDotNewVIP = new ImageView(this);
							redDotNewVIP.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPToolListActivity.this, "reddot"));
							RelativeLayout.LayoutParams redDotNewLayoutParams = new RelativeLayout.LayoutParams(menuListWidth / 5, menuListWidth / 5);
							redDotNewLayoutParams.setMargins(menuListWidth / 9, menuListWidth / 9, 0, 0);
							redDotNewVIP.setLayoutParams(redDotNewLayoutParams);
							bookMarkRelativeLayout.addView(redDotNewVIP);
						}
					}
				}
				else if(bookMarkType.equalsIgnoreCase("Active6"))
				{
					
				}
				else if(bookMarkType.equalsIgnoreCase("Active7"))
				{
					
				}
				else
				{
					
				}
			}
			
			RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			contentFrameLayout.setLayoutParams(contentLayoutParams);
			baseTwoDialogLayout.addView(contentFrameLayout);
		}
		
		return baseRelativeLayout;
	}
	
	/**
	 * Reads the orientation from the current resource configuration, which can report values other
	 * than portrait or landscape.
	 */
	private void getConfigurationOrientation() {
		Configuration configuration = NPToolListActivity.this.getResources().getConfiguration();
		npToolListOrientation = configuration.orientation;
	}
	
	/**
	 * Passes the long screen side first and the short side second to
	 * NPResolutionCounter.countbannerratio, then maps the returned keys onto the layout sizes for
	 * the current shape. In portrait, the tab strip height is "titlebutton" and the bar gets what
	 * the banner and strip leave. For example, a 1200 px dialog with a 900 px banner and a 150 px
	 * strip leaves a 150 px bar.
	 */
	private void StartCount()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Bundle b = null;  
		if(metrics != null)
		{
			int ScreenHeight = metrics.heightPixels;
			int ScreenWidth = metrics.widthPixels;
			
			// Equal width and height take the landscape branch.
			if (ScreenHeight > ScreenWidth) {
				b = NPResolutionCounter.countbannerratio("" , ScreenHeight , ScreenWidth);
				//bannerButtonWidth
				menuListHeight = b.getInt("titlebutton");
				//bannerShortWidth
				bannerWidth = b.getInt("bannershortside");
				//bannerLongHeight
				bannerHeight = b.getInt("bannerlongside");
				// The portrait strip spans the banner width, so the strip and the content frame
				// line up.
				menuListWidth = bannerWidth;
				
				baseDialogWidth = b.getInt("webviewshortport");
				baseDialogHeight = b.getInt("webviewlongport");
				
				barHeight = baseDialogHeight - bannerHeight - menuListHeight;
				barWidth = baseDialogWidth;
				
				cancelBtnWidth = b.getInt("cancelbutton");
			}
			else {
				// In landscape the tab column's width is "titlebutton" and its height matches the
				// banner's short side, so the column and the content frame are the same height.
				b = NPResolutionCounter.countbannerratio("" , ScreenWidth , ScreenHeight);
				//bannerButtonWidth
				menuListWidth = b.getInt("titlebutton");
				bannerWidth = b.getInt("bannerlongside");
				bannerHeight = b.getInt("bannershortside");
				menuListHeight = bannerHeight;
				
				baseDialogWidth = b.getInt("webviewlongland");
				//baseDialogShortLand
				baseDialogHeight = b.getInt("webviewshortland");
				
				// Only the banner is subtracted, because the tab column sits beside the banner
				// rather than above it.
				barHeight = baseDialogHeight - bannerHeight;
				barWidth = baseDialogWidth;
				
				cancelBtnWidth = b.getInt("cancelbutton");
			}
		}
			
	}
	
	/**
	 * Shared by all tab buttons. The null checks are needed because only the types present in the
	 * list get buttons, and a click whose id matches none of them does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int getID = v.getId();
			Log.d(TAG , "getID = " + getID);
			if (bannerBtn != null && getID == bannerBtn.getId()) {
				Log.d(TAG , "bannerBtn.getId() = " + bannerBtn.getId());
				changeTab(TAB_BANNER);
			}
			else if (boardBtn != null && getID == boardBtn.getId()) {
				Log.d(TAG , "boardBtn.getId() = " + boardBtn.getId());
				changeTab(TAB_BOARD);
			}
			else if (memberBtn != null && getID == memberBtn.getId()) {
				Log.d(TAG , "memberBtn.getId() = " + memberBtn.getId());
				changeTab(TAB_MEMBER);
			}
			else if (suggestBtn != null && getID == suggestBtn.getId()) {
				Log.d(TAG , "suggestBtn.getId() = " + suggestBtn.getId());
				changeTab(TAB_SUGGEST);
			}
			else if (vipBtn != null && getID == vipBtn.getId()) {
				Log.d(TAG , "vipBtn.getId() = " + vipBtn.getId());
				changeTab(TAB_VIP);
			}
			
		}
		
	};
	
	/**
	 * First puts the released image back on the previously selected button, then the pressed image
	 * on the new one. Opening the board or VIP tab also clears its red dot and saves its log date.
	 * Last, the fragment is swapped: reselecting the current tab rebuilds and refreshes it, while
	 * any other tab replaces the frame's fragment. tempFrag starts as bannerFragment so an
	 * unmatched tab still has a fragment to use.
	 */
	private void changeTab(int tempTab) {
		Fragment tempFrag = bannerFragment;
		// Each button's tag gives the list index of its bitmaps. While mTabSelect is -1 the
		// default branch runs and nothing is reset.
		switch (mTabSelect) {
		case TAB_BANNER:
			bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) bannerBtn.getTag()).getBookmarkBitmapRelease()));
			break;
		case TAB_BOARD:
			boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) boardBtn.getTag()).getBookmarkBitmapRelease()));
			break;
		case TAB_MEMBER:
			memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) memberBtn.getTag()).getBookmarkBitmapRelease()));
			break;
		case TAB_SUGGEST:
			suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) suggestBtn.getTag()).getBookmarkBitmapRelease()));
			break;
		case TAB_VIP:
			vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) vipBtn.getTag()).getBookmarkBitmapRelease()));
			break;
		default:
			break;
		}
		switch (tempTab) {
		case TAB_BANNER:
			tempFrag = bannerFragment;
			bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) bannerBtn.getTag()).getBookmarkBitmapPressed()));
			break;
		case TAB_BOARD:
			tempFrag = boardFragment;
			boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) boardBtn.getTag()).getBookmarkBitmapPressed()));
			// Clearing runs only while the new-message flag is set and a dot was drawn. It hides
			// the dot, stores the board log date under its key and drops the flag. When neither
			// the group flag nor the VIP flag is left set, it asks the NPToolList singleton to
			// update its dot.
			if (NPToolList.isGroupNewMessage) {
				if (redDotNewGroup != null) {
					redDotNewGroup.setVisibility(View.GONE);
					updateLocalToollistLogdate("NP9SGROUPLOGDATE" , NPPlayGameSDK.boardLogdate.toString());
					Log.d(TAG , "save9SGroupLogdate = " + NPPlayGameSDK.boardLogdate.toString());
					
					NPToolList.isGroupNewMessage = false;
					if (!NPToolList.isGroupNewMessage && !NPToolList.isVIPNewMessage) {
						NPToolList.getInstance().updateToollistDot();
					}
				}
			}
			break;
		case TAB_MEMBER:
			tempFrag = memberFragment;
			memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) memberBtn.getTag()).getBookmarkBitmapPressed()));
			break;
		case TAB_SUGGEST:
			tempFrag = suggestFragment;
			suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) suggestBtn.getTag()).getBookmarkBitmapPressed()));
			break;
		case TAB_VIP:
			tempFrag = vipFragment;
			vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((int) vipBtn.getTag()).getBookmarkBitmapPressed()));
			// Same clearing as the board tab, but for VIP. It stores under its own key, so both
			// dates can coexist in the saved JSON.
			if (NPToolList.isVIPNewMessage) {
				if (redDotNewVIP != null) {
					redDotNewVIP.setVisibility(View.GONE);
					updateLocalToollistLogdate("NP9SVIPLOGDATE" , NPPlayGameSDK.vipLogdate.toString());
					Log.d(TAG , "save9SGroupLogdate = " + NPPlayGameSDK.vipLogdate.toString());
					
					NPToolList.isVIPNewMessage = false;
					if (!NPToolList.isGroupNewMessage && !NPToolList.isVIPNewMessage) {
						NPToolList.getInstance().updateToollistDot();
					}
				}
			}
			break;
		default:
			break;
		}
		// mTabSelect still holds the old tab at this point, so equality means the user tapped the
		// tab already shown.
		if (mTabSelect == tempTab) {
			// Detaching and re-attaching in one transaction tears down and recreates the
			// fragment's view while keeping the same instance.
			getFragmentManager().beginTransaction().detach(tempFrag).attach(tempFrag).commit();
			if (tempTab == TAB_BANNER) {
				bannerFragment.refreshPage();
			}
			else if (tempTab == TAB_BOARD) {
				boardFragment.refreshPage();
			}
			else if (tempTab == TAB_VIP) {
				vipFragment.refreshPage();
			}
		}
		else {
			// The replace targets the frame's current id, so the frame must be the one placed in
			// the layout by portraitUI or landscapeUI.
			getFragmentManager().beginTransaction().replace(contentFrameLayout.getId(), tempFrag).commit();
		}
        // Updated last because both the first switch and the reselect check above depend on the
        // previous value.
        mTabSelect = tempTab;
	}
	
	//app返回前景时执行
	@Override
	protected void onResume() {
		super.onResume();
		// Runs right after onCreate too, so a null or empty bookmark list closes the activity even
		// on first launch.
		if (NPPlayGameSDK.npBookMarkDataList == null 
				|| NPPlayGameSDK.npBookMarkDataList.size() == 0) {
			finish();
		}
	}
	
	//Finish Activity
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG , "onDestroy()");
		// Drops the references to views and fragments; the static npBitmapUtils is left as it is.
		contentFrameLayout = null;
		bannerFragment = null;
		boardFragment = null;
		memberFragment = null;
		suggestFragment = null;
		vipFragment = null;
		redDotNewGroup = null;
		redDotNewVIP = null;
		bannerBtn = null;
		boardBtn = null;
		memberBtn = null;
		suggestBtn = null;
		vipBtn = null; 
	}
	
	/**
	 * Returns null for any other request code, an empty NPQRCodeResult when the scan did not
	 * return RESULT_OK, and otherwise a result filled from the intent extras.
	 */
	private NPQRCodeResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		NPQRCodeResult result = null;
		if (requestCode == TOOLLIST_QRCODE) {
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
				byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
				int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
				// Integer.MIN_VALUE is the default used when the orientation extra is missing, so
				// it becomes a null orientation rather than a real angle.
				Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;
				String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				String barcodeImagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
				result = new NPQRCodeResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel, barcodeImagePath);
			}
			else {
				result = new NPQRCodeResult();
			}
		}
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode = " + requestCode + " , resultCode = " + resultCode + " , data = " + data);

		if (requestCode == TOOLLIST_QRCODE) {
			NPQRCodeResult scanningResult = parseActivityResult(requestCode, resultCode, data);
			memberFragment.prcessScanningResult(scanningResult);
		}
	}
	
	/**
	 * Merges one key into the JSON object stored through LocalData. A non-empty stored string is
	 * parsed and updated, keeping the other keys; otherwise a new single-key object is saved. For
	 * example, a stored board date plus a VIP update yields an object holding both keys. If a
	 * JSONException occurs, it is logged and nothing new is saved.
	 */
	private void updateLocalToollistLogdate(String objKey, String objValue){
		//決定是否有JSON
		if (!LocalData.getToollistLogdate(NPToolListActivity.this, false).equals("")){
		//並不是 NULL 顯示更新JSON內容
	    	try {
	       	  JSONObject jsonObjectStr = new JSONObject(LocalData.getToollistLogdate(NPToolListActivity.this, true));
	       	  jsonObjectStr.put(objKey, objValue); 
	       	  LocalData.saveToollistLogdate(NPToolListActivity.this, jsonObjectStr.toString());
	    	}
	    	catch(JSONException jsonEx){
	    		Log.d( TAG , "JSONException = "+jsonEx.toString());
	    	} 
		}
		else {
			//如果是 NULL
			try {
		       	JSONObject jsonObject = new JSONObject();
		       	jsonObject.put(objKey, objValue); 
		       	LocalData.saveToollistLogdate(NPToolListActivity.this, jsonObject.toString());
		       
			} catch(JSONException jsonEx){
				Log.d( TAG  , "JSONException = "+jsonEx.toString());
			}
		}
		Log.d( TAG , "LocalToollistLogdate = "+ LocalData.getToollistLogdate(NPToolListActivity.this,true));
	}
	@Override
	public void onBackPressed() {
		
		// Falls through to the default back handling, which finishes the activity just as the
		// close button does.
		super.onBackPressed();
	}

}
