package com.aldatia.vip_three;

public class NPVIPDialog {

	public static final int NP_LANDSCAPE_ORIENTATION = 2;

	public interface OnVIPBindingListener {
		public void onEvent(int code, String message);
	}
}
