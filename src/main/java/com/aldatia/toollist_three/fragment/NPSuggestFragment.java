package com.aldatia.toollist_three.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.toollist_three.data.NPSuggestData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDateTimeDialogFragment;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服頁 ("9sCs"): the player's questions and the answers (GetCustomerServicePage; a row opens like the board's:
 * Nextpage = the question with its answers from GetCustomerServicesInfo, Webview = a page, Browser = the browser),
 * and a new question: its type (CSQuestionType), when it happened (NPDateTimeDialogFragment), the text and pictures
 * from the gallery (NPImageData), sent with its pictures through CSUploadPicture.
 */
public class NPSuggestFragment extends Fragment {

	private String TAG = "ToollistSuggest";

	/** 相簿選圖 (the question's pictures) */
	public static final int REQUEST_CODE_PICTURE = 5115;

	private Activity mAct;
	private ToolListHttpClient toollistHttpclient;

	private int bannerWidth;
	private int bannerHeight;
	private int npToolListOrientation;
	private int bannershortside;
	private String suggestTitle = "";
	private float textHeight = 20;

	private FrameLayout baseFragmentLayout = null;
	private RelativeLayout baseLodingRelativeLayout = null;	//問題列表
	private NPChildClickableLinearLayout suggestListLayout = null;
	private List<NPSuggestData> npSuggestDataList = null;

	private View suggestPageView = null;	//蓋在列表上的頁面
	private LinearLayout suggestInfoLayout = null;	//問題內容

	//提問
	private RadioGroup questionTypeGroup = null;
	private Button questionTimeButton = null;
	private String questionTime = "";
	private EditText questionEditText = null;
	private LinearLayout pictureLayout = null;
	private List<NPImageData> npImageDataList = new ArrayList<NPImageData>();
	private Button sendButton = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity)
			mAct = (Activity) context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mAct = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt("npToolListOrientation");
			suggestTitle = getArguments().getString("9sCs");
			bannershortside = npToolListOrientation == Configuration.ORIENTATION_PORTRAIT ? bannerWidth : bannerHeight;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createSuggestHttpClient();
		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetCustomerServicePage, -1, "");
		return initFragmentUI();
	}

	private void createSuggestHttpClient() {
		if (toollistHttpclient == null) {
			toollistHttpclient = new ToolListHttpClient(mAct);
		}
		toollistHttpclient.setSuggestHttpListener(new ToolListHttpClient.OnSuggestHttpListener() {
			@Override
			public void onEvent(int Code, String Message, String jsonData, int type) {
				if (type == ToolListCommandType.CSUploadPicture.getIntValue()) {
					processSendQuestion(Code, jsonData);
				} else if (Code != 1) {
					Log.d(TAG, "callback code " + Code + " type " + type);
					Toast.makeText(mAct, replyMessage(Message, jsonData), Toast.LENGTH_SHORT).show();
				} else if (type == ToolListCommandType.GetCustomerServicePage.getIntValue()) {
					processSuggestJsonData(jsonData);
				} else if (type == ToolListCommandType.GetCustomerServicesInfo.getIntValue()) {
					processSuggestInfoJsonData(jsonData);
				} else if (type == ToolListCommandType.CSQuestionType.getIntValue()) {
					processQuestionTypeJsonData(jsonData);
				}
			}
		});
	}

	private static String replyMessage(String message, String jsonData) {
		try {
			return new JSONObject(jsonData).getString("Message");
		} catch (Exception e) {
			return message;
		}
	}

	private View initFragmentUI() {
		baseFragmentLayout = new FrameLayout(mAct);
		baseFragmentLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));

		TextView testView = new TextView(mAct);
		testView.setTextSize(50);
		textHeight = NPToolUtils.adjustTvTextHeightSize(testView, bannershortside / 14, "客服");

		LinearLayout listPage = createPage(suggestTitle, null);
		Button askButton = new Button(mAct);
		askButton.setText("我要提問");
		askButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		RelativeLayout.LayoutParams askButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		askButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		askButton.setLayoutParams(askButtonParams);
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openQuestionPage();
			}
		});
		((RelativeLayout) listPage.getChildAt(0)).addView(askButton);

		baseLodingRelativeLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		baseLodingParams.weight = 1;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
		listPage.addView(baseLodingRelativeLayout);
		addProgressBar(baseLodingRelativeLayout);

		return baseFragmentLayout;
	}

	/**
	 * A page over the fragment: the #fffdf0 background, the title bar (with the back button when back is given)
	 * and a vertical layout under it; returns that layout, whose first child is the title bar.
	 */
	private LinearLayout createPage(String title, View.OnClickListener back) {
		RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
		baseRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		baseRelativeLayout.setClickable(true);
		baseFragmentLayout.addView(baseRelativeLayout);

		LinearLayout pageLayout = new LinearLayout(mAct);
		RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);
		pageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pageLayout.setLayoutParams(pageLayoutParams);
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(pageLayout);

		RelativeLayout titleLayout = new RelativeLayout(mAct);
		titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannershortside * 2 / 11));
		pageLayout.addView(titleLayout);

		TextView titleView = new TextView(mAct);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxWidth(bannerWidth / 2);
		titleView.setTextSize(53);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPToolUtils.adjustTvTextHeightSize(titleView, bannershortside / 11, title));
		titleView.setText(title);
		titleView.setTextColor(Color.parseColor("#b3a36b"));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleLayout.addView(titleView);

		if (back != null) {
			Button backImageButton = new Button(mAct);
			backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
			RelativeLayout.LayoutParams backImageButtonParams = new RelativeLayout.LayoutParams(bannershortside * 2 / 23, bannershortside * 2 / 23);
			backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backImageButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backImageButton.setLayoutParams(backImageButtonParams);
			backImageButton.setText("返回");
			backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
			backImageButton.setOnClickListener(back);
			titleLayout.addView(backImageButton);
		}
		return pageLayout;
	}

	private View.OnClickListener closePage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeSuggestPage();
		}
	};

	/** Removes the page over the list and lets the list be tapped again. */
	private void closeSuggestPage() {
		if (suggestPageView != null) {
			baseFragmentLayout.removeView(suggestPageView);
			suggestPageView = null;
		}
		suggestInfoLayout = null;
		questionTypeGroup = null;
		if (suggestListLayout != null) {
			suggestListLayout.setChildClickable(true);
		}
	}

	private void addProgressBar(RelativeLayout layout) {
		ProgressBar progressBar = new ProgressBar(mAct);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		layout.addView(progressBar);
	}

	private TextView addText(LinearLayout layout, String text) {
		TextView textView = new TextView(mAct);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		textView.setTextColor(Color.parseColor("#5B5B5B"));
		textView.setPadding(20, bannershortside / 48, 20, bannershortside / 48);
		textView.setText(text);
		layout.addView(textView);
		return textView;
	}

	private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(mAct);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
		return button;
	}

	private LinearLayout addScrollContent(LinearLayout page) {
		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollViewParams.weight = 1;
		scrollView.setLayoutParams(scrollViewParams);
		page.addView(scrollView);
		LinearLayout content = new LinearLayout(mAct);
		content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(content);
		return content;
	}

	/**
	 * 解析客服列表 GetCustomerServicePage: Data[] of {Index, NewPost, Title, Type, Url}.
	 */
	private void processSuggestJsonData(String jsonData) {
		npSuggestDataList = new ArrayList<NPSuggestData>();
		try {
			JSONArray json_data = new JSONArray(new JSONObject(jsonData).getString("Data"));
			for (int i = 0; i < json_data.length(); i++) {
				NPSuggestData npSuggestData = new NPSuggestData();
				npSuggestData.setSuggestIndex(json_data.getJSONObject(i).getInt("Index"));
				npSuggestData.setSuggestNewPost(json_data.getJSONObject(i).getInt("NewPost"));
				npSuggestData.setSuggestTitle(json_data.getJSONObject(i).getString("Title"));
				npSuggestData.setSuggestType(json_data.getJSONObject(i).getString("Type"));
				npSuggestData.setSuggestUrl(json_data.getJSONObject(i).getString("Url"));
				npSuggestDataList.add(npSuggestData);
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}

		baseLodingRelativeLayout.removeAllViews();
		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		baseLodingRelativeLayout.addView(scrollView);

		suggestListLayout = new NPChildClickableLinearLayout(mAct);
		suggestListLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		suggestListLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
		suggestListLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(suggestListLayout);

		if (npSuggestDataList.isEmpty()) {
			addText(suggestListLayout, "尚無提問紀錄");
		}
		for (int i = 0; i < npSuggestDataList.size(); i++) {
			NPSuggestData npSuggestData = npSuggestDataList.get(i);
			LinearLayout linearLayout = new LinearLayout(mAct);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setClickable(true);
			linearLayout.setTag(i);
			linearLayout.setPadding(20, bannershortside / 48, 20, bannershortside / 48);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					suggestListLayout.setChildClickable(false);
					openSuggestRow(npSuggestDataList.get((Integer) v.getTag()));
				}
			});
			//有新回覆
			if (npSuggestData.getSuggestNewPost() == 1) {
				ImageView imageView = new ImageView(mAct);
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(bannershortside / 17, bannershortside / 17);
				imageViewParams.setMargins(0, 0, 15, 0);
				imageView.setLayoutParams(imageViewParams);
				imageView.setImageBitmap(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "new_bg")));
				linearLayout.addView(imageView);
			}
			TextView textView = new TextView(mAct);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
			textView.setMaxWidth((bannerWidth * 2) / 3);
			textView.setText(npSuggestData.getSuggestTitle());
			textView.setTextColor(Color.parseColor("#5B5B5B"));
			linearLayout.addView(textView);
			if (npSuggestData.getSuggestType().compareToIgnoreCase("Browser") == 0) {
				Button doorbutton = new Button(mAct);
				doorbutton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "door_open_out"));
				doorbutton.setLayoutParams(new LinearLayout.LayoutParams(bannershortside / 28, bannershortside / 28));
				linearLayout.addView(doorbutton);
			}
			suggestListLayout.addView(linearLayout);
		}
	}

	/** Nextpage: the question and its answers; Webview: the page here; Browser: the browser, after asking. */
	private void openSuggestRow(final NPSuggestData npSuggestData) {
		if (npSuggestData.getSuggestType().compareToIgnoreCase("Nextpage") == 0) {
			LinearLayout page = createPage(npSuggestData.getSuggestTitle(), closePage);
			suggestPageView = (View) page.getParent();
			suggestInfoLayout = addScrollContent(page);
			RelativeLayout loading = new RelativeLayout(mAct);
			suggestInfoLayout.addView(loading);
			addProgressBar(loading);
			toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetCustomerServicesInfo, npSuggestData.getSuggestIndex(), "");
		} else if (npSuggestData.getSuggestType().compareToIgnoreCase("Webview") == 0) {
			LinearLayout page = createPage(npSuggestData.getSuggestTitle(), closePage);
			suggestPageView = (View) page.getParent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				NPToolUtils.settingToolListLanguage(mAct);
			}
			WebView webView = new WebView(mAct);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webViewParams.weight = 1;
			webView.setLayoutParams(webViewParams);
			page.addView(webView);
			webView.loadUrl(npSuggestData.getSuggestUrl());
		} else if (npSuggestData.getSuggestType().compareToIgnoreCase("Browser") == 0) {
			final NPDialogFragment npDialogFragment = new NPDialogFragment();
			Bundle args = new Bundle();
			args.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
			args.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			args.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
			args.putString("url", npSuggestData.getSuggestUrl());
			npDialogFragment.setArguments(args);
			npDialogFragment.setCancelable(false);
			npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					npDialogFragment.dismiss();
					closeSuggestPage();
				}
			});
			npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(npSuggestData.getSuggestUrl())));
					npDialogFragment.dismiss();
					closeSuggestPage();
				}
			});
			npDialogFragment.show(mAct.getFragmentManager(), "TAG");
		} else {
			suggestListLayout.setChildClickable(true);
		}
	}

	/**
	 * 解析問題內容 GetCustomerServicesInfo: Data {Type, Time, Content, Pictures[url], Replies[{Content, Time}]}.
	 */
	private void processSuggestInfoJsonData(String jsonData) {
		if (suggestInfoLayout == null) {
			return;
		}
		suggestInfoLayout.removeAllViews();
		try {
			JSONObject info = new JSONObject(new JSONObject(jsonData).getString("Data"));
			addText(suggestInfoLayout, "問題類型：" + info.getString("Type"));
			addText(suggestInfoLayout, "發生時間：" + info.getString("Time"));
			addText(suggestInfoLayout, info.getString("Content"));
			JSONArray pictures = info.getJSONArray("Pictures");
			for (int i = 0; i < pictures.length(); i++) {
				ImageView imageView = new ImageView(mAct);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(bannershortside / 3, bannershortside / 3));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				suggestInfoLayout.addView(imageView);
				NPToolListActivity.npBitmapUtils.disPlay(imageView, pictures.getString(i));
			}
			JSONArray replies = info.getJSONArray("Replies");
			if (replies.length() == 0) {
				addText(suggestInfoLayout, "客服尚未回覆");
			}
			for (int i = 0; i < replies.length(); i++) {
				addText(suggestInfoLayout, "客服回覆 " + replies.getJSONObject(i).getString("Time") + "：\n"
						+ replies.getJSONObject(i).getString("Content"));
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/** 我要提問: the question's type, when it happened, the text and pictures, and the send button. */
	private void openQuestionPage() {
		if (suggestListLayout != null) {
			suggestListLayout.setChildClickable(false);
		}
		LinearLayout page = createPage("我要提問", closePage);
		suggestPageView = (View) page.getParent();
		LinearLayout content = addScrollContent(page);

		addText(content, "問題類型");
		questionTypeGroup = new RadioGroup(mAct);
		content.addView(questionTypeGroup);
		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.CSQuestionType, -1, "");

		questionTime = "";
		questionTimeButton = addButton(content, "發生時間：請選擇", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("selectDateTitle", "請選擇發生日期");
				b.putString("selectDateBtn1", "下一步");
				b.putString("selectTimeTitle", "請選擇發生時間");
				b.putString("selectDateBtn2", "確定");
				NPDateTimeDialogFragment.newInstance().setDialogBundle(b).setDateTimePickerListener(new NPDateTimeDialogFragment.OnDateTimeListener() {
					@Override
					public void onEvent(int connectionResult, Bundle dateTimeBundle) {
						if (connectionResult == 1 && questionTimeButton != null) {
							questionTime = String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d", dateTimeBundle.getInt("year"),
									dateTimeBundle.getInt("month"), dateTimeBundle.getInt("day"),
									dateTimeBundle.getInt("hour"), dateTimeBundle.getInt("minute"));
							questionTimeButton.setText("發生時間：" + questionTime);
						}
					}
				}).show(mAct.getFragmentManager(), "NPDateTime");
			}
		});

		questionEditText = new EditText(mAct);
		questionEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		questionEditText.setHint("請描述您遇到的問題");
		questionEditText.setMinLines(3);
		questionEditText.setGravity(Gravity.TOP);
		content.addView(questionEditText);

		npImageDataList = new ArrayList<NPImageData>();
		addButton(content, "新增圖片", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gallery = new Intent(Intent.ACTION_PICK);
				gallery.setType("image/*");
				startActivityForResult(gallery, REQUEST_CODE_PICTURE);
			}
		});
		pictureLayout = new LinearLayout(mAct);
		pictureLayout.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(pictureLayout);

		sendButton = addButton(content, "送出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendQuestion();
			}
		});
	}

	/** 問題類型 CSQuestionType: Data[] of {ID, Title}, one choice each. */
	private void processQuestionTypeJsonData(String jsonData) {
		if (questionTypeGroup == null) {
			return;
		}
		try {
			JSONArray json_data = new JSONArray(new JSONObject(jsonData).getString("Data"));
			for (int i = 0; i < json_data.length(); i++) {
				RadioButton radioButton = new RadioButton(mAct);
				radioButton.setId(View.generateViewId());
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
				radioButton.setText(json_data.getJSONObject(i).getString("Title"));
				radioButton.setTag(json_data.getJSONObject(i).getString("ID"));
				questionTypeGroup.addView(radioButton);
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICTURE && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null && pictureLayout != null) {
			addPicture(data.getData());
		}
	}

	/** A picture of the question: its thumbnail with a delete button on its corner. */
	private void addPicture(Uri picture) {
		int size = bannershortside / 5;
		final RelativeLayout imageRLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams imageRLayoutParams = new LinearLayout.LayoutParams(size, size);
		imageRLayoutParams.setMargins(0, 0, 10, 0);
		imageRLayout.setLayoutParams(imageRLayoutParams);
		ImageView thumb = new ImageView(mAct);
		thumb.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			InputStream in = mAct.getContentResolver().openInputStream(picture);
			thumb.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		imageRLayout.addView(thumb);
		Button deleteImgView = new Button(mAct);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(size / 3, size / 3);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteImgView.setLayoutParams(deleteParams);
		deleteImgView.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "np_close_btn"));
		deleteImgView.setText("刪除");
		deleteImgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 9);
		imageRLayout.addView(deleteImgView);
		pictureLayout.addView(imageRLayout);

		final NPImageData npImageData = new NPImageData(picture.toString(), imageRLayout, deleteImgView);
		npImageDataList.add(npImageData);
		deleteImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureLayout.removeView(npImageData.getImageRLayout());
				npImageDataList.remove(npImageData);
			}
		});
	}

	/** Sends the question with its pictures (base64) through CSUploadPicture; refused without type, time or text. */
	private void sendQuestion() {
		RadioButton type = (RadioButton) questionTypeGroup.findViewById(questionTypeGroup.getCheckedRadioButtonId());
		String text = questionEditText.getText().toString().trim();
		if (type == null) {
			Toast.makeText(mAct, "請選擇問題類型", Toast.LENGTH_SHORT).show();
			return;
		}
		if (questionTime.length() == 0) {
			Toast.makeText(mAct, "請選擇發生時間", Toast.LENGTH_SHORT).show();
			return;
		}
		if (text.length() == 0) {
			Toast.makeText(mAct, "請輸入問題內容", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONArray pictures = new JSONArray();
			for (NPImageData npImageData : npImageDataList) {
				pictures.put(Base64.encodeToString(readPicture(Uri.parse(npImageData.getPath())), Base64.NO_WRAP));
			}
			JSONObject question = new JSONObject();
			question.put("TypeID", type.getTag());
			question.put("Type", type.getText().toString());
			question.put("Time", questionTime);
			question.put("Content", text);
			question.put("Pictures", pictures);
			sendButton.setEnabled(false);
			toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.CSUploadPicture, -1, question.toString());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			Toast.makeText(mAct, "圖片讀取失敗", Toast.LENGTH_SHORT).show();
		}
	}

	private byte[] readPicture(Uri picture) throws Exception {
		InputStream in = mAct.getContentResolver().openInputStream(picture);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}

	/** 送出結果: on success the page closes and the list is read again. */
	private void processSendQuestion(int Code, String jsonData) {
		if (Code == 1) {
			Toast.makeText(mAct, "問題已送出", Toast.LENGTH_SHORT).show();
			closeSuggestPage();
			baseLodingRelativeLayout.removeAllViews();
			addProgressBar(baseLodingRelativeLayout);
			toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetCustomerServicePage, -1, "");
		} else {
			Toast.makeText(mAct, replyMessage("送出失敗 (" + Code + ")", jsonData), Toast.LENGTH_SHORT).show();
			if (sendButton != null) {
				sendButton.setEnabled(true);
			}
		}
	}
}
