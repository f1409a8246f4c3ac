package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner with a message ("支付中", "伺服器連線中") shown while the purchase talks to the servers.
 * Built in code, so it needs no resources.
 */
public class NPGBCustomProgressDialogV3 extends Dialog {

	private TextView txt_message;

	private NPGBCustomProgressDialogV3(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		txt_message = new TextView(context);
		txt_message.setTextColor(Color.BLACK);
		txt_message.setPadding(padding, 0, 0, 0);
		layout.addView(txt_message);

		setContentView(layout);
	}

	public static NPGBCustomProgressDialogV3 createDialog(Context context) {
		return new NPGBCustomProgressDialogV3(context);
	}

	public NPGBCustomProgressDialogV3 setMessage(String message) {
		txt_message.setText(message);
		return this;
	}
}
