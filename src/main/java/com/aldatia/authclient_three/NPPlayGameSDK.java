package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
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
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher SDK's entry: keeps the AppID/AppKey and the current Activity, logs the player in (maintenance
 * check, then the guest account kept on the device) and reports to the game through onNPServiceListener.
 * Its dialogs bind the account to Google or Facebook, switch to the account bound to one, and move the account
 * to another device with a one-time transfer code.
 */
public class NPPlayGameSDK {

	private static final String TAG = "NPPlayGameSDK";
	// GetMaintainStatusV3 "code" while the game is under maintenance
	private static final int MAINTAIN_ON = 1;
	// AuthHttpClient's code when the request could not reach the server
	private static final int POST_EXCEPTION = -1000;
	// ToolList "Status": 1 = the tool list is on (GetToolListState), the bookmarks came (GetToolListBookmark)
	private static final int TOOLLIST_OK = 1;
	// request code of the Google sign-in; UnityPlayProxy hands its result back through XLNPSDKAuth
	private static final int RC_SIGN_IN = 9001;
	private static final String GOOGLE_CHANNEL = "GooglePlay";
	// the channel of a used transfer code: AccountMigrateLogin logs in with the code as OpenID
	private static final String TRANSFER_CHANNEL = "AccountMigrate";
	private static final String FB_APP_ID = "com.facebook.sdk.ApplicationId";
	// CustomDialog size in dp
	private static final int DIALOG_WIDTH = 320;
	private static final int DIALOG_HEIGHT = 210;
	// what a pending Google or Facebook sign-in is for
	private static final int MODE_NONE = 0;
	private static final int MODE_BIND = 1;
	private static final int MODE_SWITCH = 2;
	// VIPMemberQualifications "code" of a VIP player; CheckBinded "code" when no phone is bound
	private static final int VIP_QUALIFIED = 1;
	private static final int VIP_NOT_BINDED = 0;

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
	private int signInMode = MODE_NONE;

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
		NPMemberData.setMemberPlayGameName(gameActivity.getApplicationInfo().loadLabel(gameActivity.getPackageManager()).toString());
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
		JSONObject chat = state.optJSONObject("Chatroom");
		if (functions != null && functions.contains("Chatroom") && chat != null) {
			toolList.setChatBundle(chatBundle(chat));
		}
		toolList.setIcon(act, icon, toollistYaxis);
		toolList.show();
	}

	// the chat room of the icon: the role and server of setToolListInfo; the title, whether the bar shows the
	// branch, how many messages show and up to three channels (icons, name, branch) from GetToolListState's "Chatroom"
	private Bundle chatBundle(JSONObject chat) {
		NPChatBuilder builder = new NPChatBuilder(NPMemberData.getMemberServerID(), NPMemberData.getMemberRoleID(),
				chat.optString("Title"), chat.optBoolean("ShowInfo"), chat.optInt("MessageCount"));
		JSONArray channels = chat.optJSONArray("Channels");
		for (int i = 0; channels != null && i < channels.length(); i++) {
			JSONObject channel = channels.optJSONObject(i);
			String icon = channel.optString("Icon");
			String pressIcon = channel.optString("PressIcon");
			String name = channel.optString("Name");
			String branchName = channel.optString("BranchName");
			String branchTag = channel.optString("BranchTag");
			if (i == 0) {
				builder.setFirstChannel(icon, pressIcon, name).setFirstChannelBranch(branchName, branchTag);
			} else if (i == 1) {
				builder.setSecondChannel(icon, pressIcon, name).setSecondChannelBranch(branchName, branchTag);
			} else if (i == 2) {
				builder.setThirdChannel(icon, pressIcon, name).setThirdChannelBranch(branchName, branchTag);
			}
		}
		return builder.getChatBundle();
	}

	public void setToollistVIPListener(OnToollistVIPListener listener) {
		NPGameInfo.toollistVIPListener = listener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN || signInMode == MODE_NONE) {
			return;
		}
		int mode = signInMode;
		signInMode = MODE_NONE;
		Activity act = currentActivity;
		try {
			GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
			Bundle bundle = new Bundle();
			bundle.putString(NPPlayGameKeys.ICONIMAGEURL.toString(),
					account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
			bundle.putString(NPPlayGameKeys.DISPLAYNAME.toString(),
					account.getDisplayName() == null ? "" : account.getDisplayName());
			sendEvent(NPCallBackKeys.GooglePlaySignInSuccess, "", bundle);
			queryBinding(act, mode, false, account.getId());
		} catch (ApiException e) {
			Log.d(TAG, "Google sign-in failed: " + e.getStatusCode());
			signInFailed(act, mode, text(act, "bind_switch_dialog_prompt9"));
		}
	}

	public void showSwitchAndBindDialog() {
		final Activity act = currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSwitchAndBind(act);
			}
		});
	}

	public void showTransferCustomDialog(final String roleId, final String level) {
		final Activity act = currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showTransferChoice(act, roleId, level);
			}
		});
	}

	public void showVIPDialog(final Activity act, final int orientation, final NPVIPDialog.OnVIPBindingListener listener) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryVIP(act, orientation, listener);
			}
		});
	}

	// VIPMemberQualifications: code 1 = a VIP player; a VIP whose phone is not bound yet (CheckBinded) gets the VIP centre
	private void queryVIP(final Activity act, final int orientation, final NPVIPDialog.OnVIPBindingListener listener) {
		final String gameUid = LocalData.getNPGameUid(act, true);
		AuthHttpClient client = new AuthHttpClient(act);
		client.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				Log.d(TAG, "QueryVIP error " + code + " : " + msg);
			}
		});
		client.setVIPHttpListener(new AuthHttpClient.OnVIPHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				isVIPPlayer = code == VIP_QUALIFIED;
				if (!isVIPPlayer) {
					return;
				}
				NPVIPHttpClient vipClient = new NPVIPHttpClient();
				vipClient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
					@Override
					public void onEvent(int code, String msg, String data, int type) {
						if (code == VIP_NOT_BINDED) {
							new NPVIPDialog(act, orientation, listener).show();
						}
					}
				});
				Map<String, String> params = new HashMap<String, String>();
				params.put("NPUID", gameUid);
				vipClient.vipHttpConnection(NPVIPCommandType.CheckBinded, params);
			}
		});
		client.authHttpConnection(act, AuthCommandType.QueryVIP, "", "", "", "", gameUid, "", "", "", "", "");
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
				sendEvent(NPCallBackKeys.NPSignInSuccess, msg, keepAccount(act, new JSONObject(data)));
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

	/** Keeps the account of a login reply on the device (later logins use it) and gives the game's Bundle. */
	private Bundle keepAccount(Activity act, JSONObject json) throws JSONException {
		String gameUid = json.getString("GameUID");
		String account = json.getString("Account");
		Saveaccountandpassword.saveaccountpassword(account, json.getString("Password"), act);
		LocalData.saveNPGameUid(act, gameUid);
		Saveaccountandpassword.saveUserUid(gameUid, act);
		NPMemberData.setMemberGameAccount(account);
		return accountBundle(json);
	}

	private Bundle accountBundle(JSONObject json) throws JSONException {
		Bundle bundle = new Bundle();
		bundle.putString(NPPlayGameKeys.NPGameUid.toString(), json.getString("GameUID"));
		bundle.putString(NPPlayGameKeys.TOKEN.toString(), json.getString("Token"));
		bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), json.optBoolean("IsGooglePlayBinding"));
		return bundle;
	}

	// AuthHttpClient's code for a reply that could not be read
	private static final int DATA_PARSE_ERROR = -1002;

	/** The answer of one AuthHttpClient command: the server's Status (and reply), or AuthHttpClient's error code. */
	private interface Reply {
		void onReply(int code, JSONObject json);
	}

	private static void deliver(Reply reply, int code, String data) {
		JSONObject json = new JSONObject();
		if (code == 1) {
			try {
				json = new JSONObject(data);
			} catch (JSONException e) {
				code = DATA_PARSE_ERROR;
			}
		}
		reply.onReply(code, json);
	}

	/**
	 * Sends one bind/switch/transfer command. AuthHttpClient tells its reply or failure to the command's own
	 * listener, and an error of no command to its auth listener, so that one gets them too.
	 */
	private void request(Activity act, AuthCommandType cmd, String openId, String channel, String npUid,
			String gameUid, String token, String roleInfo, String fbUserId, final Reply reply) {
		AuthHttpClient client = new AuthHttpClient(act);
		client.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				Log.d(TAG, "command " + type + " error " + code + " : " + msg);
				deliver(reply, code, data);
			}
		});
		client.setSwitchBindingHttpListener(new AuthHttpClient.OnSwitchBindingHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				deliver(reply, code, data);
			}
		});
		client.setFackbookHttpListener(new AuthHttpClient.OnFacebookHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				deliver(reply, code, data);
			}
		});
		client.setTransferHttpListener(new AuthHttpClient.OnTransferHttpListener() {
			@Override
			public void onEvent(int code, String msg, String data, int type) {
				deliver(reply, code, data);
			}
		});
		client.authHttpConnection(act, cmd, openId, channel, "", "", npUid, gameUid, token, roleInfo,
				fbUserId.length() == 0 ? "" : facebookAppId(act), fbUserId);
	}

	private static String facebookAppId(Activity act) {
		try {
			Bundle meta = act.getPackageManager().getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null || meta.getString(FB_APP_ID) == null ? "" : meta.getString(FB_APP_ID);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static String text(Activity act, String name) {
		return NPUtil.getStringFromXml(act, name);
	}

	private static CustomDialog newDialog(Activity act, int buttonType, String title, String content) {
		int style = act.getResources().getIdentifier("dialog", "style", act.getPackageName());
		CustomDialog dialog = new CustomDialog(act, DIALOG_WIDTH, DIALOG_HEIGHT, style);
		dialog.setDialogContentView(buttonType).setTitle(title).setContent(content);
		return dialog;
	}

	/** A notice with one button; both it and the close button dismiss it. */
	private static void showNotice(Activity act, String title, String content) {
		final CustomDialog dialog = newDialog(act, 1, title, content);
		dialog.setCenterListener(new CustomDialog.onCenterListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}).setCancelListener(new CustomDialog.onCancelListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Back and close on a dialog of these flows: close it and tell the game the flow is over. */
	private void closeOnCancel(final CustomDialog dialog, final NPCallBackKeys closeKey) {
		dialog.setCancelListener(new CustomDialog.onCancelListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				sendEvent(closeKey, "", null);
			}
		});
	}

	/** A two-button dialog of these flows: each button closes it and runs its step; close tells the game (closeKey). */
	private CustomDialog choiceDialog(Activity act, String title, String content, String left, final Runnable onLeft,
			String right, final Runnable onRight, NPCallBackKeys closeKey) {
		final CustomDialog dialog = newDialog(act, 2, title, content);
		dialog.setLeftButtonTxt(left, 0).setRightButtonTxt(right, 0)
				.setLeftListener(view -> {
					dialog.dismiss();
					onLeft.run();
				}).setRightListener(view -> {
					dialog.dismiss();
					onRight.run();
				});
		closeOnCancel(dialog, closeKey);
		return dialog;
	}

	private void showSwitchAndBind(final Activity act) {
		final CustomDialog dialog = choiceDialog(act, text(act, "bind_switch_dialog_title"), text(act, "bind_switch_dialog_prompt1"),
				text(act, "bind_switch_dialog_button1"), () -> showSignInChoice(act, MODE_BIND),
				text(act, "bind_switch_dialog_button2"), () -> showSignInChoice(act, MODE_SWITCH),
				NPCallBackKeys.SwitchBindDialogClose);
		dialog.setBackListener(view -> {
			dialog.dismiss();
			sendEvent(NPCallBackKeys.SwitchBindDialogClose, "", null);
		});
		dialog.show();
	}

	/** Google or Facebook, for binding (MODE_BIND) or switching (MODE_SWITCH). */
	private void showSignInChoice(final Activity act, final int mode) {
		final CustomDialog dialog = choiceDialog(act, text(act, "bind_switch_dialog_title"),
				text(act, mode == MODE_BIND ? "bind_switch_dialog_prompt2" : "bind_switch_dialog_prompt3"),
				text(act, "bind_switch_dialog_button5"), () -> {
					signInMode = mode;
					GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
					act.startActivityForResult(GoogleSignIn.getClient(act, options).getSignInIntent(), RC_SIGN_IN);
				},
				text(act, "bind_switch_dialog_button6"), () -> showFacebookLogin(act, mode),
				NPCallBackKeys.SwitchBindDialogClose);
		dialog.setBackListener(view -> {
			dialog.dismiss();
			showSwitchAndBind(act);
		});
		dialog.show();
	}

	private void showFacebookLogin(final Activity act, final int mode) {
		final NPFBLogInDialogFragment fragment = NPFBLogInDialogFragment.newInstance();
		fragment.setFBConnectListener(new NPFBLogInDialogFragment.onFBConnectListener() {
			@Override
			public void onEvent(int value, Bundle bundle) {
				// 0 (cancelled) and 10 (logged out) leave the dialog open for another try
				if (value == NPCallBackKeys.NPSignInSuccess.getValue()) {
					fragment.dismiss();
					queryBinding(act, mode, true, bundle.getString("fbID"));
				} else if (value == NPCallBackKeys.SignInError.getValue()) {
					fragment.dismiss();
					signInFailed(act, mode, text(act, "bind_switch_dialog_prompt9"));
				}
			}
		});
		fragment.show(act.getFragmentManager(), "NPFBLogInDialogFragment");
	}

	private void signInFailed(Activity act, int mode, String message) {
		showNotice(act, text(act, "bind_switch_dialog_title"), message);
		if (mode == MODE_SWITCH) {
			sendEvent(NPCallBackKeys.SwitchAccountError, message, null);
		}
	}

	/** Asks which account the Google (openID) or Facebook id is bound to, then binds or switches. */
	private void queryBinding(final Activity act, final int mode, final boolean facebook, final String id) {
		AuthCommandType cmd = facebook ? AuthCommandType.QueryFBConnection
				: mode == MODE_BIND ? AuthCommandType.QueryOpenID : AuthCommandType.QuerySwitchOpenID;
		final String current = LocalData.getNPGameUid(act, true);
		request(act, cmd, facebook ? "" : id, facebook ? "" : GOOGLE_CHANNEL, mode == MODE_BIND ? current : "",
				"", "", "", facebook ? id : "", new Reply() {
			@Override
			public void onReply(int code, JSONObject json) {
				if (code != 1) {
					signInFailed(act, mode, text(act, "bind_switch_dialog_prompt9"));
					return;
				}
				String bound = json.optString("GameUID");
				if (mode == MODE_SWITCH) {
					if (bound.length() == 0) {
						signInFailed(act, mode, text(act, "bind_switch_dialog_prompt7"));
					} else {
						confirmSwitch(act, facebook, id, bound);
					}
				} else if (bound.length() == 0) {
					bind(act, facebook, id, current);
				} else {
					showNotice(act, text(act, "bind_switch_dialog_title"), text(act,
							bound.equals(current) ? "bind_switch_dialog_prompt5" : "bind_switch_dialog_prompt4"));
				}
			}
		});
	}

	private void sendEvent(NPCallBackKeys key, String value, Bundle data) {
		serviceListener.event(key.toString(), key.getValue(), value, data);
	}

	private void bind(final Activity act, boolean facebook, String id, String current) {
		request(act, facebook ? AuthCommandType.FBBinding : AuthCommandType.BindingOpenID, facebook ? "" : id,
				facebook ? "" : GOOGLE_CHANNEL, current, "", "", "", facebook ? id : "", new Reply() {
			@Override
			public void onReply(int code, JSONObject json) {
				String title = text(act, "bind_switch_dialog_title");
				if (code != 1) {
					showNotice(act, title, text(act, code == 2 ? "bind_switch_dialog_prompt4" : "bind_switch_dialog_prompt9"));
					return;
				}
				try {
					Bundle bundle = accountBundle(json);
					showNotice(act, title, text(act, "bind_switch_dialog_prompt6"));
					sendEvent(NPCallBackKeys.BindindSuccess, "", bundle);
				} catch (JSONException e) {
					showNotice(act, title, text(act, "bind_switch_dialog_prompt9"));
				}
			}
		});
	}

	private void confirmSwitch(final Activity act, final boolean facebook, final String id, String gameUid) {
		choiceDialog(act, text(act, "bind_switch_dialog_title"), String.format(text(act, "bind_switch_dialog_prompt8"), gameUid),
				text(act, "bind_switch_dialog_button4"), () -> switchAccount(act, facebook, id),
				text(act, "bind_switch_dialog_button7"), () -> sendEvent(NPCallBackKeys.SwitchBindDialogClose, "", null),
				NPCallBackKeys.SwitchBindDialogClose).show();
	}

	private void switchAccount(final Activity act, boolean facebook, String id) {
		request(act, facebook ? AuthCommandType.FBSwitch : AuthCommandType.SwitchOpenID, facebook ? "" : id,
				facebook ? "" : GOOGLE_CHANNEL, "", "", "", "", facebook ? id : "", new Reply() {
			@Override
			public void onReply(int code, JSONObject json) {
				try {
					if (code != 1) {
						throw new JSONException("switch refused: " + code);
					}
					Bundle bundle = keepAccount(act, json);
					showNotice(act, text(act, "bind_switch_dialog_title"), text(act, "bind_switch_dialog_prompt10"));
					sendEvent(NPCallBackKeys.SwitchAccountSuccess, "", bundle);
				} catch (JSONException e) {
					signInFailed(act, MODE_SWITCH, text(act, "bind_switch_dialog_prompt9"));
				}
			}
		});
	}

	/** Get a transfer code on this device, or enter one to bring an account here. */
	private void showTransferChoice(final Activity act, final String roleId, final String level) {
		final CustomDialog dialog = choiceDialog(act, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt1"),
				text(act, "transfer_dialog_button1"), () -> getTransferToken(act, roleId, level),
				text(act, "transfer_dialog_button2"), () -> showTransferInput(act, roleId, level),
				NPCallBackKeys.AccountTransferDialogClose);
		dialog.setBackListener(view -> {
			dialog.dismiss();
			sendEvent(NPCallBackKeys.AccountTransferDialogClose, "", null);
		});
		dialog.show();
	}

	private void getTransferToken(final Activity act, final String roleId, final String level) {
		String roleInfo;
		try {
			roleInfo = new JSONObject().put("roleId", roleId).put("level", level).toString();
		} catch (JSONException e) {
			roleInfo = "";
		}
		request(act, AuthCommandType.GetAccTransferToken, "", "", LocalData.getNPGameUid(act, true), "", "",
				roleInfo, "", new Reply() {
			@Override
			public void onReply(int code, JSONObject json) {
				if (code != 1 || json.optString("AccountTransferToken").length() == 0) {
					showNotice(act, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt7"));
					return;
				}
				final CustomDialog dialog = newDialog(act, 4, text(act, "transfer_dialog_title"),
						text(act, "transfer_dialog_prompt2"));
				dialog.setTokenTxt(json.optString("AccountTransferToken"))
						.setTimeTv(text(act, "transfer_dialog_prompt13") + json.optString("ExpireTime"))
						.setPsTxt(text(act, "transfer_dialog_prompt3"))
						.setBackListener(new CustomDialog.onBackListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								showTransferChoice(act, roleId, level);
							}
						});
				closeOnCancel(dialog, NPCallBackKeys.AccountTransferDialogClose);
				dialog.show();
			}
		});
	}

	/** The 12-character code of the old device; a wrong one is refused in this dialog. */
	private void showTransferInput(final Activity act, final String roleId, final String level) {
		final CustomDialog dialog = newDialog(act, 3, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt4"));
		dialog.setPsTxt(text(act, "transfer_dialog_prompt5"))
				.setConfirmListener(new CustomDialog.onConfirmListener() {
					@Override
					public void onClick(View view, final String token) {
						request(act, AuthCommandType.TransferTokenQuery, "", TRANSFER_CHANNEL, "", "", token, "", "",
								new Reply() {
							@Override
							public void onReply(int code, JSONObject json) {
								if (code != 1) {
									dialog.setPsTxt(text(act, code < 0 ? "transfer_dialog_prompt9" : "transfer_dialog_prompt6"));
									return;
								}
								dialog.dismiss();
								confirmTransfer(act, token, json);
							}
						});
					}
				}).setBackListener(new CustomDialog.onBackListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showTransferChoice(act, roleId, level);
					}
				});
		closeOnCancel(dialog, NPCallBackKeys.AccountTransferDialogClose);
		dialog.show();
	}

	/** Shows whose role the code moves (GameRoleInfo of GetAccTransferToken), then moves it here. */
	private void confirmTransfer(final Activity act, final String token, JSONObject query) {
		final String gameUid = query.optString("GameUID");
		JSONObject role;
		try {
			role = new JSONObject(query.optString("GameRoleInfo"));
		} catch (JSONException e) {
			role = new JSONObject();
		}
		choiceDialog(act, text(act, "transfer_dialog_title"),
				String.format(text(act, "transfer_dialog_prompt8"), role.optString("roleId"), role.optString("level")),
				text(act, "transfer_dialog_button5"), () -> useTransferToken(act, gameUid, token),
				text(act, "transfer_dialog_button3"), () -> sendEvent(NPCallBackKeys.AccountTransferDialogClose, "", null),
				NPCallBackKeys.AccountTransferDialogClose).show();
	}

	/** UseAccountMigrate, then AccountMigrateLogin with the used code; the moved account is kept on this device. */
	private void useTransferToken(final Activity act, String gameUid, final String token) {
		request(act, AuthCommandType.UseAccountMigrate, "", "", "", gameUid, token, "", "", new Reply() {
			@Override
			public void onReply(int code, JSONObject json) {
				if (code != 1) {
					showNotice(act, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt11"));
					return;
				}
				request(act, AuthCommandType.AccountMigrateLogin, token, TRANSFER_CHANNEL, "", "", "", "", "", new Reply() {
					@Override
					public void onReply(int code, JSONObject json) {
						try {
							if (code != 1) {
								throw new JSONException("migrate login refused: " + code);
							}
							Bundle bundle = keepAccount(act, json);
							showNotice(act, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt10"));
							sendEvent(NPCallBackKeys.AccountTransferSuccess, "", bundle);
						} catch (JSONException e) {
							showNotice(act, text(act, "transfer_dialog_title"), text(act, "transfer_dialog_prompt11"));
						}
					}
				});
			}
		});
	}
}
