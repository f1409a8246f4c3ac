/*
 * Builds a modal dialog entirely in code, without XML: a background board, a bold title row, a
 * scrolling text body, and one image button with a centred label. The configuration setters only
 * store fields. dialogUI reads those fields when setDialogContentView runs, so the setters must be
 * called before it. setTitle and setContent write into TextViews that dialogUI creates, so they
 * must be called after it. npOrientation selects the background and decides whether margins and
 * paddings are fractions of width or of height. The window is sized to width by height over a
 * dimmed backdrop.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

public class MaintainDialog extends Dialog {
	private String dialogBg = "";
	private String buttonBg = "btn";
	private String noneBackBg = "none";
	private int buttonType = 0;
	private boolean isConfirm = false;

	private int height;
	private int width;
	private int buttonWidth;
	private int buttonHeight;
	private static int default_width = 300;
	private static int default_height = 200;

	private onCenterListener centerListener;

	/**
	 * -1 means no alignment was given, and the body text then falls back to the default gravity
	 * set in dialogUI.
	 */
	private int align = -1;
	private TextView titleTextView;
	private TextView tv;
	private Activity mAct;

	// 0 = horizontal, 1 = straight
	private int npOrientation = 0;

	/**
	 * Back presses and outside touches cannot close the dialog. requestWindowFeature must run
	 * before any content view is set, which is why it is called here and not in
	 * setDialogContentView.
	 */
	public MaintainDialog(Activity act, int width, int height, int style) {
		super(act, style);
		mAct = act;
		this.height = height;
		this.width = width;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * Builds the view tree now, so it captures the current orientation, sizes and alignment;
	 * setters called later do not change the layout. The window is sized to width by height in
	 * pixels, centred, with the content behind dimmed to 0.4.
	 */
	public MaintainDialog setDialogContentView(int buttonType) {
		this.buttonType = buttonType;
		setContentView(dialogUI(mAct));
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = width;
		wl.height = height;
		wl.dimAmount = 0.4f;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return this;
	}

	public MaintainDialog setOrientation(int orientation) {
		npOrientation = orientation;
		return this;
	}

	/**
	 * Affects both the window size and every size-derived margin and padding, but only if called
	 * before setDialogContentView.
	 */
	public MaintainDialog setWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	/**
	 * If this is never called, both values stay 0 and the button frame is laid out with zero width
	 * and height.
	 */
	public MaintainDialog setButtonWidthHeight(int btnWidth, int btnHeight) {
		this.buttonWidth = btnWidth;
		this.buttonHeight = btnHeight;
		return this;
	}
	
	public MaintainDialog setContentAlign(int align) {
		this.align = align;
		return this;
	}

	public MaintainDialog setCenterListener(onCenterListener centerListener) {
		this.centerListener = centerListener;
		return this;
	}

	/**
	 * titleTextView exists only after setDialogContentView has built the UI.
	 */
	public MaintainDialog setTitle(String title) {
		titleTextView.setText(title);
		return this;
	}

	public MaintainDialog setContent(String content) {
		tv.setText(content);
		return this;
	}

	private View dialogUI(Activity act) {
		RelativeLayout base_RelativeLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams base_Params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		base_RelativeLayout.setLayoutParams(base_Params);
		// Only 0 and 1 are handled; any other orientation leaves the board without a background
		// and skips every size-based margin and padding below.
		if (npOrientation == 0) {
			dialogBg = "board_horizontal";
			base_RelativeLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
		} else if (npOrientation == 1) {
			dialogBg = "board_straight";
			base_RelativeLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
		}
		base_RelativeLayout.setMinimumHeight(100);

		LinearLayout content_LinearLayout = new LinearLayout(act);
		LinearLayout.LayoutParams content_Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		content_LinearLayout.setLayoutParams(content_Params);
		content_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		base_RelativeLayout.addView(content_LinearLayout);

		LinearLayout topTitleLayout = new LinearLayout(act);
		LinearLayout.LayoutParams topTitleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer division; for example, with width 600 in horizontal mode the title row sits
		// 600/13 = 46 px below the top.
		if (npOrientation == 0) {
			topTitleLayoutParams.setMargins(0,
					width / 13, 0, 0);
		} else if (npOrientation == 1) {
			topTitleLayoutParams.setMargins(0,
					height / 13, 0, 0);

		}
		topTitleLayout.setLayoutParams(topTitleLayoutParams);
		topTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		content_LinearLayout.addView(topTitleLayout);

		titleTextView = new TextView(act);
		LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		titleTextViewLayoutParams.weight = 1;
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(18.0f);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		titleTextView.setLayoutParams(titleTextViewLayoutParams);
		titleTextView.setTextColor(Color.BLACK);
		topTitleLayout.addView(titleTextView);

		RelativeLayout contentLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The title and button rows wrap their content, so this weight lets the body take all the
		// leftover vertical space between them.
		contentLayoutParams.weight = 1;
		contentLayout.setLayoutParams(contentLayoutParams);
		// In horizontal mode the side padding comes from height and the vertical padding from
		// width; for example, width 600 and height 400 give 66 px sides and 27 px top and bottom.
		if (npOrientation == 0) {
			contentLayout
					.setPadding(height / 6, width / 22,
							height / 6, width / 22);
		} else if (npOrientation == 1) {
			// For example, width 450 and height 720 give 50 px sides and 40 px top and bottom.
			contentLayout.setPadding(width / 9, height / 18, width / 9, height / 18);
		}
		content_LinearLayout.addView(contentLayout);

		ScrollView sv = new ScrollView(mAct);
		sv.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams content_ScrollViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sv.setLayoutParams(content_ScrollViewParams);
		contentLayout.addView(sv);

		tv = new TextView(act);
		tv.setTextSize(16);
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// align is passed straight to setGravity, so it must be a Gravity constant or a
		// combination of them.
		if (align != -1) {
			tv.setGravity(align);
		} else {
			tv.setGravity(Gravity.LEFT);
			tv.setGravity(Gravity.TOP);
		}

		tv.setLayoutParams(tvLayoutParams);
		tv.setTextColor(Color.GRAY);
		sv.addView(tv);

		LinearLayout dialogButtonLayout = new LinearLayout(act);
		LinearLayout.LayoutParams dialogButtonlinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin uses the same fraction as the title's top margin, so both rows are
		// inset equally from the board edges.
		if (npOrientation == 0) {
			dialogButtonlinearLayoutParams.setMargins(0, 0, 0, width / 13);
		} else if (npOrientation == 1) {
			dialogButtonlinearLayoutParams.setMargins(0, 0, 0, height / 13);
		}
		dialogButtonLayout.setOrientation(LinearLayout.VERTICAL);
		dialogButtonLayout.setLayoutParams(dialogButtonlinearLayoutParams);
		content_LinearLayout.addView(dialogButtonLayout);

		// The button and its label share a FrameLayout, so the label text is drawn on top of the
		// button image.
		FrameLayout centerFrameLayout = new FrameLayout(mAct);
		LinearLayout.LayoutParams centerFrameLayoutParams = new LinearLayout.LayoutParams(
				buttonWidth,
				buttonHeight);
		centerFrameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		centerFrameLayout.setLayoutParams(centerFrameLayoutParams);
		dialogButtonLayout.addView(centerFrameLayout);

		ImageButton centerBtn = new ImageButton(mAct);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		buttonParams.gravity = Gravity.CENTER;
		centerBtn.setLayoutParams(buttonParams);
		centerBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
		// Clicks are forwarded only when a listener is set. The dialog does not dismiss itself, so
		// the listener has to do that.
		centerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (centerListener != null) {
					centerListener.onClick(v);
				}
			}
		});
		centerFrameLayout.addView(centerBtn);

		TextView centerFrameTextView = new TextView(mAct);
		centerFrameTextView.setTextColor(Color.WHITE);
		if (npOrientation == 0) {
			centerFrameTextView.setTextSize(17);
		} else if (npOrientation == 1) {
			centerFrameTextView.setTextSize(15);
		}
		// The label text is looked up by resource name, so a string with that name must exist in
		// the app resources.
		centerFrameTextView.setText(NPUtil.getStringFromXml(mAct,
				"transfer_dialog_button5"));
		FrameLayout.LayoutParams centerFrameTextViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		centerFrameTextViewLayoutParams.gravity = Gravity.CENTER;
		centerFrameTextView.setLayoutParams(centerFrameTextViewLayoutParams);
		centerFrameLayout.addView(centerFrameTextView);

		return base_RelativeLayout;

	}

	/**
	 * Callback for the single button; it receives the clicked button view.
	 */
	public interface onCenterListener {
		public void onClick(View view);
	}
	
	private BitmapDrawable ob6,ob7;
	@SuppressWarnings("unused")
	private Bitmap decodeBase64(String input){
		byte[] decode = Base64.decode(input,Base64.DEFAULT);
    	return BitmapFactory.decodeByteArray(decode, 0, decode.length);
	}
}
