package com.aldatia.niceplayfivestarrate;

import android.app.Activity;

/**
 * Builds the five-star rating dialog for the game: create() makes the NPFiveStarRateDialog and starts loading its
 * campaign from the publisher, so that show() brings up a dialog that fills in when the campaign arrives.
 */
public class NPRateBuilder {
	/** Orientations as NPFiveStarRateDialog takes them (0 : landscape). */
	public static final int LandScape = 0;

	private Activity mAct;
	private int orientation;
	private String gameId;
	private String serverId;
	private String userName;
	private OnFiveStarDialogListener mListener = null;

	public interface OnFiveStarDialogListener {
		/**
		 * @param action 1 submit, -1 / -100 close, -9999 error (NPFiveStarRateDialog's codes)
		 * @param stars the option picked, 1..5 (0 when none)
		 * @param errorMsg "Submit", "Close" or "error"
		 */
		public void onEvent(int action, int stars, String errorMsg);
	}

	public NPRateBuilder(Activity act, int orientation, String gameId, String serverId, String userName) {
		this.mAct = act;
		this.orientation = orientation;
		this.gameId = gameId;
		this.serverId = serverId;
		this.userName = userName;
	}

	public NPRateBuilder setFiveStarDialogListener(OnFiveStarDialogListener listener) {
		this.mListener = listener;
		return this;
	}

	public NPFiveStarRateDialog create() {
		NPFiveStarRateDialog dialog = new NPFiveStarRateDialog(mAct, false, serverId, userName, gameId, orientation,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setNPFiveStarCustomDialogListener(new NPFiveStarRateDialog.OnNPFiveStarCustomDialogListener() {
			@Override
			public void onEvent(int code, int value, String memStr) {
				if (mListener != null) {
					mListener.onEvent(code, value, memStr);
				}
			}
		});
		dialog.setDialogContentView();
		return dialog;
	}
}
