package com.aldatia.vip_three;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.toollist_three.view.NPVIPBindingPage;

/**
 * The VIP centre shown at game start to a VIP player whose phone is not bound yet: the binding page
 * (NPVIPBindingPage) in a dialog. The binding results go to its listener and to NPGameInfo.toollistVIPListener;
 * the back button and Back (code 0 "close windows") and a finished binding close it.
 */
public class NPVIPDialog extends Dialog {

	public static final int NP_LANDSCAPE_ORIENTATION = 2;

	public interface OnVIPBindingListener {
		public void onEvent(int code, String message);
	}

	public NPVIPDialog(Activity act, int orientation, final OnVIPBindingListener listener) {
		super(act, act.getResources().getIdentifier("dialog", "style", act.getPackageName()));
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		int shortside = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
		int longside = Math.max(dm.widthPixels, dm.heightPixels) * 3 / 4;
		NPVIPBindingPage bindingPage = new NPVIPBindingPage(act, orientation, shortside, longside,
				NPUtil.getStringFromXml(act, "vip_dialog_title"), new OnToollistVIPListener() {
					@Override
					public void onEvent(int bkCode, String bkAboutCode) {
						if (NPGameInfo.toollistVIPListener != null) {
							NPGameInfo.toollistVIPListener.onEvent(bkCode, bkAboutCode);
						}
						if (listener != null) {
							listener.onEvent(bkCode, bkAboutCode);
						}
					}
				}, new NPVIPBindingPage.OnBindingWindowsStateListener() {
					@Override
					public void onEvent(int Code, String Message) {
						dismiss();
						if (Code == 0 && listener != null) {
							listener.onEvent(Code, Message);
						}
					}
				});
		int width = orientation == Configuration.ORIENTATION_PORTRAIT ? shortside : longside;
		int height = orientation == Configuration.ORIENTATION_PORTRAIT ? longside : shortside;
		setContentView(bindingPage.createBindingView(), new ViewGroup.LayoutParams(width, height));
		getWindow().setLayout(width, height);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onEvent(0, "close windows");
				}
			}
		});
	}
}
