package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.niceplayevent.Saveaccountandpassword;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.data.NPMemberData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPLocalCacheUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher SDK's entry: keeps the AppID/AppKey and the current Activity, logs the player in (maintenance
 * check, then the guest account kept on the device) and reports to the game through onNPServiceListener.
 */
public class NPPlayGameSDK {

	private static final String TAG = "NPPlayGameSDK";
	// GetMaintainStatusV3 "code" while the game is under maintenance
	private static final int MAINTAIN_ON = 1;
	// AuthHttpClient's code when the request could not reach the server
	private static final int POST_EXCEPTION = -1000;
	// ToolList "Status": 1 = the tool list is on (GetToolListState), the bookmarks came (GetToolListBookmark)
	private static final int TOOLLIST_OK = 1;

	public static boolean sslStatus = true;
	public static int chatPageIndex = 0;
	public static List<NPBookMarkData> npBookMarkDataList;
	public static boolean isVIPPlayer = false;
	public static String boardLogdate = "";
	public static String vipLogdate = "";
	public static int toollistPosition = 0;
	public static int toollistYaxis = 0;

	private static NPPlayGameSDK instance;

	private Application application;
	private Activity currentActivity;
	// the game's Activity (the one that set the service listener): the floating icon lives in its window
	private Activity gameActivity;
	private onNPServiceListener serviceListener;

	public interface onNPServiceListener {
		void event(String eventKey, int eventCode, String eventValue, Bundle data);
	}

	public static void setSSL(boolean ssl) {
		sslStatus = ssl;
	}

	public static NPPlayGameSDK getInstance() {
		if (instance == null) {
			instance = new NPPlayGameSDK();
		}
		return instance;
	}

	public void initPlayGameServices(Application app, String appId, String appKey, int mode) {
		application = app;
		AuthHttpClient.AppID = appId;
		AuthHttpClient.AppKey = appKey;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				currentActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
		});
	}

	public void setPlayGameServiceListener(onNPServiceListener listener) {
		serviceListener = listener;
		gameActivity = currentActivity;
		queryMaintainState(currentActivity);
	}

	public void refreshToken() {
		final Activity act = currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				guestLogin(act);
			}
		});
	}

	public void setToolListInfo(String roleId, String serverId) {
		NPMemberData.setMemberRoleID(roleId);
		NPMemberData.setMemberServerID(serverId);
		final Activity act = gameActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryToolListState(act);
			}
		});
	}

	// GetToolListState; when the tool list is on, GetToolListBookmark; then the floating icon
	private void queryToolListState(final Activity act) {
		final AuthHttpClient client = new AuthHttpClient(act);
		client.setToolListHttpListener(new AuthHttpClient.OnToolListHttpListener() {
			private JSONObject state;

			@Override
			public void onEvent(int code, String msg, String data, int type) {
				Log.d(TAG, "toollist code = " + code + " , type = " + type);
				if (code != TOOLLIST_OK) {
					return;
				}
				try {
					if (type == AuthCommandType.GetToolListState.getIntValue()) {
						state = new JSONObject(data);
						client.queryToolListBookMark();
					} else if (type == AuthCommandType.GetToolListBookmark.getIntValue()) {
						loadToolList(act, state, new JSONObject(data).getJSONArray("Data"));
					}
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
			}
		});
		client.queryToolListState();
	}

	// reads the bookmarks and downloads their pictures and the icon in the background, then shows the icon
	private void loadToolList(final Activity act, final JSONObject state, final JSONArray bookmarks) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<NPBookMarkData> list = new ArrayList<NPBookMarkData>();
				try {
					for (int i = 0; i < bookmarks.length(); i++) {
						JSONObject item = bookmarks.getJSONObject(i);
						NPBookMarkData bookmark = new NPBookMarkData();
						bookmark.setBookmarkID(item.getInt("ID"));
						bookmark.setBookmarkTitle(item.getString("Title"));
						bookmark.setBookmarkType(item.getString("Type"));
						bookmark.setBookmarkStatus(item.getInt("Status"));
						bookmark.setBookmarkMemo(item.optString("Memo"));
						bookmark.setBookmarkLogdate(item.optString("Logdate"));
						bookmark.setBookmarkWebViewUrl(item.optString("WebViewUrl"));
						bookmark.setBookmarkPicUrlRelease(item.getString("PicUrlRelease"));
						bookmark.setBookmarkPicUrlPressed(item.getString("PicUrlPressed"));
						bookmark.setBookmarkBitmapRelease(NPLocalCacheUtils.downloadBitmap(bookmark.getBookmarkPicUrlRelease()));
						bookmark.setBookmarkBitmapPressed(NPLocalCacheUtils.downloadBitmap(bookmark.getBookmarkPicUrlPressed()));
						list.add(bookmark);
					}
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
				final Bitmap icon = NPLocalCacheUtils.downloadBitmap(state.optString("IconUrl"));
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToolList(act, state, list, icon);
					}
				});
			}
		}).start();
	}

	private void showToolList(Activity act, JSONObject state, List<NPBookMarkData> list, Bitmap icon) {
		npBookMarkDataList = list;
		boardLogdate = "";
		vipLogdate = "";
		for (NPBookMarkData bookmark : list) {
			if (bookmark.getBookmarkType().equalsIgnoreCase("9sGroup")) {
				boardLogdate = bookmark.getBookmarkLogdate();
			} else if (bookmark.getBookmarkType().equalsIgnoreCase("VIP")) {
				vipLogdate = bookmark.getBookmarkLogdate();
			}
		}
		// the icon's function ("Toollist" or "Chatroom"); none named: the tool list
		List<String> functions = null;
		JSONArray functionList = state.optJSONArray("FunctionList");
		if (functionList != null) {
			functions = new ArrayList<String>();
			for (int i = 0; i < functionList.length(); i++) {
				functions.add(functionList.optString(i));
			}
		}
		NPToolList toolList = NPToolList.getInstance();
		toolList.setFunctionList(functions);
		toolList.setIcon(act, icon, toollistYaxis);
		toolList.show();
	}

	public void setToollistVIPListener(OnToollistVIPListener listener) {
		NPGameInfo.toollistVIPListener = listener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void showSwitchAndBindDialog() {
	}

	public void showTransferCustomDialog(String roleId, String level) {
	}

	public void showVIPDialog(Activity act, int orientation, NPVIPDialog.OnVIPBindingListener listener) {
	}

	private void queryMaintainState(final Activity act) {
		AuthHttpClient client = new AuthHttpClient(act);
		client.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				Log.d(TAG, "maintain code = " + code);
				if (code == MAINTAIN_ON) {
					showMaintainDialog(act, data);
				} else {
					guestLogin(act);
				}
			}
		});
		client.queryMaintainServerState(NPUtil.getCurrentLocale(act).toString());
	}

	private void showMaintainDialog(final Activity act, String data) {
		try {
			JSONObject json = new JSONObject(data);
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			boolean landscape = dm.widthPixels >= dm.heightPixels;
			int width = landscape ? dm.widthPixels * 3 / 5 : dm.widthPixels * 9 / 10;
			int height = landscape ? dm.heightPixels * 4 / 5 : dm.heightPixels / 2;
			int style = act.getResources().getIdentifier("dialog", "style", act.getPackageName());
			final MaintainDialog dialog = new MaintainDialog(act, width, height, style);
			dialog.setOrientation(landscape ? 0 : 1)
					.setButtonWidthHeight(width / 3, height / 6)
					.setDialogContentView(1)
					.setTitle(json.optString("title"))
					.setContent(json.optString("content"))
					.setCenterListener(new MaintainDialog.onCenterListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							act.finish();
						}
					});
			dialog.show();
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
	}

	private void guestLogin(final Activity act) {
		AuthHttpClient client = new AuthHttpClient(act);
		client.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				onLoginReply(act, code, msg, data);
			}
		});
		client.authHttpConnection(act, AuthCommandType.GuestLogin, "", "",
				Saveaccountandpassword.GetaccountString(act), Saveaccountandpassword.GetpasswordString(act),
				"", "", "", "", "", "");
	}

	private void onLoginReply(Activity act, int code, String msg, String data) {
		Log.d(TAG, "login code = " + code + " , msg = " + msg);
		if (code == 1) {
			try {
				JSONObject json = new JSONObject(data);
				String gameUid = json.getString("GameUID");
				String account = json.getString("Account");
				Saveaccountandpassword.saveaccountpassword(account, json.getString("Password"), act);
				LocalData.saveNPGameUid(act, gameUid);
				Saveaccountandpassword.saveUserUid(gameUid, act);
				NPMemberData.setMemberGameAccount(account);
				Bundle bundle = new Bundle();
				bundle.putString(NPPlayGameKeys.NPGameUid.toString(), gameUid);
				bundle.putString(NPPlayGameKeys.TOKEN.toString(), json.getString("Token"));
				bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), json.optBoolean("IsGooglePlayBinding"));
				sendEvent(NPCallBackKeys.NPSignInSuccess, msg, bundle);
				showNews(act);
			} catch (JSONException e) {
				sendEvent(NPCallBackKeys.SignInError, e.toString(), null);
			}
		} else if (code == NPCallBackKeys.NetworkError.getValue() || code == POST_EXCEPTION) {
			sendEvent(NPCallBackKeys.NetworkError, msg, null);
		} else {
			sendEvent(NPCallBackKeys.SignInError, msg, null);
		}
	}

	// the news pop-up, unless "今日內不在顯示" was chosen today (NPNewsActivity keeps that day)
	private void showNews(Activity act) {
		String today = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString();
		if (!today.equals(LocalData.getNewsDate(act, true))) {
			act.startActivity(new Intent(act, NPNewsActivity.class));
		}
	}

	private void sendEvent(NPCallBackKeys key, String value, Bundle data) {
		serviceListener.event(key.toString(), key.getValue(), value, data);
	}
}
