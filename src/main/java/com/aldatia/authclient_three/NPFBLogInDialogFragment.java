/*
 * Shows a Facebook link dialog that logs the user in or out and reports the outcome through
 * onFBConnectListener. onCreate registers a login callback with a CallbackManager, creates an
 * AccessTokenTracker, and logs out a stored token that has expired. onCreateView inflates and
 * skins a layout found by resource name, and onViewCreated wires the login and close buttons. A
 * login result arrives through onActivityResult, and a successful login triggers a Graph request
 * whose id and name are passed to the listener. Every callback calls the listener without a null
 * check, so setFBConnectListener must be called before the dialog is used.
 */
package com.aldatia.authclient_three;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class NPFBLogInDialogFragment extends DialogFragment {
	TextView mButtonLogin;
	TextView FBstatus;
	LinearLayout bgLinearLayout=null;
	RelativeLayout barRelativeLayout=null;
	Button closeBtn=null;
	TextView titleTxt=null;
	TextView detailsTxt=null;
	private int layout_id, layout_bg_id, layout_bar_id, txt_title_id, txt_details2, txt_btn_id, txt_id, close_btn_id;
	/**
	 * Set through setFBConnectListener; the login callbacks and the logout path all call it
	 * directly.
	 */
	private onFBConnectListener onFBConnectListener = null;

	LoginManager mLoginManager;
	private AccessToken accessToken;

	private AccessTokenTracker mAccessTokenTracker;
	private CallbackManager mFacebookCallbackManager;
	private ImageButton text_close;

	public NPFBLogInDialogFragment() {
		// Required empty public constructor
	}

	static NPFBLogInDialogFragment newInstance() {

		return new NPFBLogInDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FB", "FBonCreate");
		setCancelable(true);
		mLoginManager = LoginManager.getInstance();
		mFacebookCallbackManager = CallbackManager.Factory.create();
		// The callback only fires if onActivityResult forwards login results to
		// mFacebookCallbackManager.
		mLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("TAG", "onSuccess");
				AccessToken accessToken = loginResult.getAccessToken();
				// The Graph request completes asynchronously. A null me means the profile could
				// not be read, and that is reported as SignInError.
				final GraphRequest request = GraphRequest.newMeRequest(accessToken,
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject me, GraphResponse response) {
								if (me == null) {
									onFBConnectListener.onEvent(NPCallBackKeys.SignInError.getValue(), null);
									return;
								}
								Log.d("FB", me.optString("name"));
								Log.d("FB", me.optString("id"));
								String fbID = me.optString("id");
								String fbName = me.optString("name");
								Bundle bundle = new Bundle();
								bundle.putString("fbID", fbID);
								bundle.putString("fbName", fbName);
								onFBConnectListener.onEvent(NPCallBackKeys.NPSignInSuccess.getValue(),
										bundle);
							}
						});
				Bundle parameters = new Bundle();
				// Only id and name are requested, which are the two values the success bundle
				// carries.
				parameters.putString("fields", "id,name");

				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				// A cancelled login reports value 0 (GooglePlaySignOutSuccess) with a null bundle.
				onFBConnectListener.onEvent(NPCallBackKeys.GooglePlaySignOutSuccess.getValue(), null);
			}

			@Override
			public void onError(final FacebookException error) {
				// The listener is told about the error first; the toast with the exception text is
				// then posted to the UI thread.
				onFBConnectListener.onEvent(NPCallBackKeys.SignInError.getValue(), null);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), "FacebookException : " + error.toString(),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});

		// Refreshes the status label and button image on every token change, but only while
		// tracking; tracking starts in handleFacebookLogin and stops in onStop.
		mAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				Log.d("currentAccessToken", "" + currentAccessToken);
				updateFacebookButtonUI();
			}
		};

		// Log out if the stored access token has expired.
		accessToken = AccessToken.getCurrentAccessToken();
		// Runs before the view is built, so the first updateFacebookButtonUI call already sees the
		// token as gone and shows the unlinked state.
		if (accessToken != null) {
			if (accessToken.isExpired()) {
				if (mLoginManager != null) {
					mLoginManager.logOut();
				}
			}
		}
	}

	/**
	 * Needs FBstatus and mButtonLogin, which setupLoginButton assigns. With a current token it
	 * shows state1 in black with fb_link_yes; otherwise it shows state2 in white with fb_link_no.
	 */
	private void updateFacebookButtonUI() {
		if (AccessToken.getCurrentAccessToken() != null) {
			FBstatus.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_state1"));
			FBstatus.setTextColor(Color.BLACK);
			FBstatus.setTextSize(20);
			mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity(), "fb_link_yes"));
		} else {
			FBstatus.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_state2"));
			FBstatus.setTextColor(Color.WHITE);
			FBstatus.setTextSize(20);
			mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity(), "fb_link_no"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("FB", "FBonCreateView");
		layout_id = NPUtil.getIDFromLayout(getActivity(), "np_fb_fragment_dialog");
		View v = inflater.inflate(layout_id, container, false);
		
		layout_bg_id = NPUtil.getIDFromID(getActivity(), "np_fb_layout");		
		bgLinearLayout = (LinearLayout) v.findViewById(layout_bg_id);
		bgLinearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "fb_bg_dialog")));
		
		layout_bar_id = NPUtil.getIDFromID(getActivity(), "np_fb_bar");
		barRelativeLayout = (RelativeLayout) v.findViewById(layout_bar_id);
		barRelativeLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_fb_bar")));
		
		txt_title_id = NPUtil.getIDFromID(getActivity(), "text_title");
		titleTxt=(TextView) v.findViewById(txt_title_id);
		titleTxt.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_title"));

		txt_details2 = NPUtil.getIDFromID(getActivity(), "text_details2");
		detailsTxt=(TextView) v.findViewById(txt_details2);
		detailsTxt.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_message"));

		// The window feature has to be requested before the dialog window gets its content. The
		// transparent window background lets the skinned layout show without the default dialog
		// frame.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("FB", "FBonViewCreated");

		// The login button is set up first, and setupLoginButton renders the initial linked or
		// unlinked state.
		setupLoginButton(view);
		setupcloseButton(view);
	}

	@Override
	public void onStop() {
		super.onStop();
		mAccessTokenTracker.stopTracking();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the CallbackManager; without this, the registered
		// FacebookCallback never receives the login outcome.
		mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void setupcloseButton(View view) {
		close_btn_id = NPUtil.getIDFromID(getActivity(), "text_close");
		closeBtn = (Button) view.findViewById(close_btn_id);
		closeBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_close_btn")));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void setupLoginButton(View view) {
		txt_btn_id = NPUtil.getIDFromID(getActivity(), "login_button2");
		txt_id = NPUtil.getIDFromID(getActivity(), "FBstatus");
		mButtonLogin = (TextView) view.findViewById(txt_btn_id);
		FBstatus = (TextView) view.findViewById(txt_id);
		updateFacebookButtonUI();
		mButtonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleFacebookLogin();
			}
		});
	}

	private void handleFacebookLogin() {
		if (AccessToken.getCurrentAccessToken() != null) {
			// Logging out refreshes the UI immediately and reports value 10
			// (GooglePlaySignInSuccess) with a null bundle.
			mLoginManager.logOut();
			updateFacebookButtonUI();
			onFBConnectListener.onEvent(NPCallBackKeys.GooglePlaySignInSuccess.getValue(), null);
		} else {
			mAccessTokenTracker.startTracking(); // token was nulled, so we
													// need to re-track.
			mLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
		}
	}

	public NPFBLogInDialogFragment setFBConnectListener(onFBConnectListener listener) {
		onFBConnectListener = listener;
		return this;
	}

	public interface onFBConnectListener {
		public void onEvent(int value, Bundle bundle);
	}

}
