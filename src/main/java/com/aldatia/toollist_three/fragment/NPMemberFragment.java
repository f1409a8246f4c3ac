package com.aldatia.toollist_three.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.data.NPMemberData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPToolHttpPost;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 會員頁 ("Account"): the player's data (NPMemberData), the web-account login (GetWebAccountLogin) and the QR-code
 * login of the game's web site: a scanner app (NPToolListActivity.TOOLLIST_QRCODE, answered through
 * prcessScanningResult) or a picture from the gallery (REQUEST_CODE_SCAN_GALLERY) gives the code, QRCodeLogin
 * sends it with the player's account and the answer is shown.
 */
public class NPMemberFragment extends Fragment {

	private String TAG = "ToollistMember";
	private static final int MAX_QRCODE_SIDE = 2048;

	private Activity mAct;
	private ToolListHttpClient toollistHttpclient;

	private int bannerWidth;
	private int bannerHeight;
	private int npToolListOrientation;
	private int bannershortside;
	private String memberTitle = "";

	private FrameLayout baseFragmentLayout = null;
	private LinearLayout memberContentLayout = null;
	private TextView webAccountText = null;
	private TextView webPasswordText = null;
	private TextView qrcodeStateText = null;
	private float textHeight = 0;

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
			memberTitle = getArguments().getString("Account");
			bannershortside = npToolListOrientation == Configuration.ORIENTATION_PORTRAIT ? bannerWidth : bannerHeight;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createMemberHttpClient();
		View view = initFragmentUI();
		queryWebAccountLogin();
		return view;
	}

	private void createMemberHttpClient() {
		if (toollistHttpclient == null) {
			toollistHttpclient = new ToolListHttpClient(mAct);
		}
		toollistHttpclient.setMemberHttpListener(new ToolListHttpClient.OnMemberHttpListener() {
			@Override
			public void onEvent(int Code, String Message, String jsonData, int type) {
				if (type != ToolListCommandType.QRCodeLogin.getIntValue()) {
					return;
				}
				String message = Message;
				try {
					message = new JSONObject(jsonData).getString("Message");
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
				if (Code == 1) {
					qrcodeStateText.setText("QR Code 登入成功：" + message);
				} else {
					qrcodeStateText.setText("QR Code 登入失敗：" + message);
				}
			}
		});
	}

	/** 網頁帳號: MemberV3/GetWebAccountLogin of the logged-in player. */
	private void queryWebAccountLogin() {
		NPToolHttpPost toolHttpPost = new NPToolHttpPost(mAct);
		toolHttpPost.setToolHttpListener(new NPToolHttpPost.OnToolHttpListener() {
			@Override
			public void onEvent(int bkCode, String bkAboutCode, String data) {
				Log.d(TAG, "GetWebAccountLogin " + bkCode + " " + bkAboutCode);
				if (bkCode == 1) {
					try {
						JSONObject json = new JSONObject(data);
						webAccountText.setText("網頁帳號：" + json.getString("Account"));
						webPasswordText.setText("登入碼：" + json.getString("Password"));
					} catch (Exception e) {
						webAccountText.setText("網頁帳號：資料錯誤");
					}
				} else if (bkCode == -11) {
					webAccountText.setText("網頁帳號：尚未綁定GOOGLE，請至設定綁定GOOGLE");
				} else {
					webAccountText.setText("網頁帳號：查詢失敗 (" + bkCode + ")");
				}
			}
		});
		toolHttpPost.toolHttpConnection(mAct, "", "", LocalData.getNPGameUid(mAct, true));
	}

	private View initFragmentUI() {
		baseFragmentLayout = new FrameLayout(mAct);
		baseFragmentLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));

		RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
		baseRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
		baseFragmentLayout.addView(baseRelativeLayout);

		LinearLayout memberFragmentLayout = new LinearLayout(mAct);
		RelativeLayout.LayoutParams memberFragmentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);
		memberFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		memberFragmentLayout.setLayoutParams(memberFragmentLayoutParams);
		memberFragmentLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(memberFragmentLayout);

		// title
		RelativeLayout titleLayout = new RelativeLayout(mAct);
		titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannershortside * 2 / 11));
		memberFragmentLayout.addView(titleLayout);

		TextView titleView = new TextView(mAct);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxWidth(bannerWidth * 2 / 3);
		titleView.setTextSize(53);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPToolUtils.adjustTvTextHeightSize(titleView, bannershortside / 11, memberTitle));
		titleView.setText(memberTitle);
		titleView.setTextColor(Color.parseColor("#b3a36b"));
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewParams);
		titleLayout.addView(titleView);

		ScrollView scrollView = new ScrollView(mAct);
		scrollView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollViewParams.weight = 1;
		scrollView.setLayoutParams(scrollViewParams);
		memberFragmentLayout.addView(scrollView);

		memberContentLayout = new LinearLayout(mAct);
		memberContentLayout.setOrientation(LinearLayout.VERTICAL);
		memberContentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		memberContentLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
		scrollView.addView(memberContentLayout);

		TextView testView = new TextView(mAct);
		testView.setTextSize(50);
		textHeight = NPToolUtils.adjustTvTextHeightSize(testView, bannershortside / 14, "遊戲帳號");

		// 會員資料
		addTextRow("遊戲帳號：" + NPMemberData.getMemberGameAccount());
		addTextRow("遊戲名稱：" + NPMemberData.getMemberPlayGameName());
		addTextRow("角色：" + NPMemberData.getMemberRoleID());
		addTextRow("伺服器：" + NPMemberData.getMemberServerID());
		// 網頁帳號
		webAccountText = addTextRow("網頁帳號：查詢中…");
		webPasswordText = addTextRow("");
		// QR Code 登入
		addButtonRow("掃描 QR Code 登入", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent scan = new Intent("com.google.zxing.client.android.SCAN");
				scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
				mAct.startActivityForResult(scan, NPToolListActivity.TOOLLIST_QRCODE);
			}
		});
		addButtonRow("從相簿選取 QR Code", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gallery = new Intent(Intent.ACTION_PICK);
				gallery.setType("image/*");
				startActivityForResult(gallery, NPToolListActivity.REQUEST_CODE_SCAN_GALLERY);
			}
		});
		qrcodeStateText = addTextRow("");

		return baseFragmentLayout;
	}

	private TextView addTextRow(String text) {
		TextView textView = new TextView(mAct);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		textView.setTextColor(Color.parseColor("#5B5B5B"));
		textView.setPadding(20, bannershortside / 48, 20, bannershortside / 48);
		textView.setText(text);
		memberContentLayout.addView(textView);
		return textView;
	}

	private void addButtonRow(String text, View.OnClickListener listener) {
		Button button = new Button(mAct);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(listener);
		memberContentLayout.addView(button);
	}

	/**
	 * 掃描結果: NPToolListActivity hands over what the scanner app returned for TOOLLIST_QRCODE (no contents when
	 * the scan was cancelled); the code goes to QRCodeLogin.
	 */
	public void prcessScanningResult(NPQRCodeResult result) {
		if (result == null || result.getContents() == null) {
			qrcodeStateText.setText("已取消掃描");
			return;
		}
		Log.d(TAG, "QR Code = " + result.getContents());
		qrcodeStateText.setText("QR Code 登入中…");
		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.QRCodeLogin, -1, result.getContents());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NPToolListActivity.REQUEST_CODE_SCAN_GALLERY) {
			if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
				prcessScanningResult(new NPQRCodeResult());
				return;
			}
			Result code = decodeQRCode(data.getData());
			if (code == null) {
				qrcodeStateText.setText("圖片中沒有 QR Code");
				return;
			}
			prcessScanningResult(new NPQRCodeResult(code.getText(), code.getBarcodeFormat().toString(),
					code.getRawBytes(), null, null, data.getData().toString()));
		}
	}

	/**
	 * Reads the QR code in a picture of the gallery; null when there is none. A big photo is read at a reduced
	 * size (its longer side at most MAX_QRCODE_SIDE pixels), so that it and its pixels fit in memory.
	 */
	private Result decodeQRCode(Uri picture) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = mAct.getContentResolver().openInputStream(picture)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_QRCODE_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap;
			try (InputStream in = mAct.getContentResolver().openInputStream(picture)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (Exception e) {
			Log.i(TAG, "decodeQRCode " + e);
			return null;
		}
	}
}
