/*
 * Works out pixel sizes for a rating dialog and each of its parts from the current screen size.
 * StartCount reads the display metrics and orders the two sides by the landScape flag. DialogCount
 * then fixes the dialog's width and height, and each later step scales one part from those two
 * values, so DialogCount has to run first. Results stay in int fields that the getters read back,
 * and every getter returns zero until StartCount has run.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class AldaTiaDialogCounter_Portrait {

	private int BannerPic_FiveStar_Width, BannerPic_FiveStar_Height, TitleBar_FiveStar_Width,
			TitleBar_FiveStar_Height, CancelBtn_FiveStar_Width, CancelBtn_FiveStar_Height,
			SubmitBtn_FiveStar_Width, SubmitBtn_FiveStar_Height, Edittext_FiveStar_Width,
			Edittext_FiveStar_Height, Dialog_FiveStar_Width, Dialog_FiveStar_Height;
	// set by AldaTiaDialogCounter_LandScape: the screen's longer side is its width
	boolean landScape = false;

	public int getDialogHeight() {
		return Dialog_FiveStar_Height;
	}
	public int getDialogWidth() {
		return Dialog_FiveStar_Width;
	}
	public int getBannerPic_Width() {
		return BannerPic_FiveStar_Width;
	}
	public int getBannerPic_Height() {
		return BannerPic_FiveStar_Height;
	}
	public int getTitleBar_Width() {
		return TitleBar_FiveStar_Width;
	}
	public int getTitleBar_Height() {
		return TitleBar_FiveStar_Height;
	}
	public int getCancelBtn_Width() {
		return CancelBtn_FiveStar_Width;
	}
	public int getCancelBtn_Height() {
		return CancelBtn_FiveStar_Height;
	}
	public int getSubmitBtn_Width() {
		return SubmitBtn_FiveStar_Width;
	}
	public int getSubmitBtn_Height() {
		return SubmitBtn_FiveStar_Height;
	}
	public int getEdittext_Width() {
		return Edittext_FiveStar_Width;
	}
	public int getEdittext_Height() {
		return Edittext_FiveStar_Height;
	}

	
	/**
	 * Returns 0 after every size field is set. With landScape false the taller side becomes
	 * ScreenHeight; with it true the sides swap. For example, a 1080x1920 display gives
	 * ScreenWidth 1080 and ScreenHeight 1920 in portrait, but 1920 and 1080 in landscape.
	 */
	public int StartCount(Activity act) {

		final DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics == null) {
			return -1;
		} else {
			int ScreenHeight;
			int ScreenWidth;

			if (metrics.heightPixels > metrics.widthPixels != landScape) {
				ScreenHeight = metrics.heightPixels;
				ScreenWidth = metrics.widthPixels;
			} else {
				ScreenHeight = metrics.widthPixels;
				ScreenWidth = metrics.heightPixels;
			}

			DialogCount(ScreenWidth, ScreenHeight);
			FiveStarTitleBarCount();
			FiveStarBannerPictureCount();
			FiveStarCancelBtnCount();
			FiveStarSubmitBtnCount();
			FiveStarEdittextCount();

			return 0;

		}
	}

	/**
	 * The title bar spans the full dialog width and takes one seventh of its height, and integer
	 * division drops the remainder.
	 */
	private void FiveStarTitleBarCount() {
		TitleBar_FiveStar_Width = Dialog_FiveStar_Width;
		TitleBar_FiveStar_Height = Dialog_FiveStar_Height / 7;
		
		Log.i("Print", "TitleBar_FiveStar_Width " + TitleBar_FiveStar_Width);
		Log.i("Print", "TitleBar_FiveStar_Height " + TitleBar_FiveStar_Height);
	}

	/**
	 * The banner is 50/91 of the dialog width and 5/7 of its height. Multiplying before dividing
	 * keeps precision: a width of 1030 gives 50*1030/91 = 565.
	 */
	private void FiveStarBannerPictureCount() {
		BannerPic_FiveStar_Width = 50 * Dialog_FiveStar_Width / 91;
		BannerPic_FiveStar_Height = 5 * Dialog_FiveStar_Height / 7;
		
		Log.i("Print", "BannerPic_FiveStar_Width " + BannerPic_FiveStar_Width);
		Log.i("Print", "BannerPic_FiveStar_Height " + BannerPic_FiveStar_Height);
	}

	/**
	 * The cancel button is square, with each side one sixteenth of the dialog width.
	 */
	private void FiveStarCancelBtnCount() {
		CancelBtn_FiveStar_Width = Dialog_FiveStar_Width / 16;
		CancelBtn_FiveStar_Height = CancelBtn_FiveStar_Width;
		
		Log.i("Print", "CancelBtn_FiveStar_Width " + CancelBtn_FiveStar_Width);
		Log.i("Print", "CancelBtn_FiveStar_Height " + CancelBtn_FiveStar_Height);
	}

	private void FiveStarSubmitBtnCount() {
		// The submit button is 5/17 of the dialog width and one tenth (5/50) of its height.
		SubmitBtn_FiveStar_Width = 5 * Dialog_FiveStar_Width / 17;
		SubmitBtn_FiveStar_Height = 5 * Dialog_FiveStar_Height / 50;
		
		Log.i("Print", "SubmitBtn_FiveStar_Width " + SubmitBtn_FiveStar_Width);
		Log.i("Print", "SubmitBtn_FiveStar_Height " + SubmitBtn_FiveStar_Height);
	}

	private void FiveStarEdittextCount() {	
		// The text field is 25/29 of the dialog width and half of its height.
		Edittext_FiveStar_Width = 25 * Dialog_FiveStar_Width / 29;
		Edittext_FiveStar_Height =  Dialog_FiveStar_Height / 2;
	
		Log.i("Print", "Edittext_FiveStar_Width " + Edittext_FiveStar_Width);
		Log.i("Print", "Edittext_FiveStar_Height " + Edittext_FiveStar_Height);
	}
	
	private void DialogCount(int ScreenWidth, int ScreenHeight) {

		Log.i("Print", "ScreenWidth " + ScreenWidth);
		Log.i("Print", "ScreenHeight " + ScreenHeight);
		
		// A portrait dialog is the screen width minus 50 pixels and a landscape one is two thirds
		// of it; the height is then two thirds of that width. A 1080-wide portrait screen gives
		// width 1030 and height 1030/3*2 = 686.
		Dialog_FiveStar_Width =  landScape ? ScreenWidth / 3 * 2 : ScreenWidth - 50;
		Dialog_FiveStar_Height = Dialog_FiveStar_Width / 3 * 2;
		Log.i("Print", "ScreenWidth " + ScreenWidth);
		Log.i("Print", "ScreenHeight " + ScreenHeight);
		
		// Shrink the dialog to keep it inside the screen height, preserving a 3:2 ratio
		if ((ScreenHeight - 40)<=Dialog_FiveStar_Height){
			// The new height is (ScreenHeight - 40) rounded down to a multiple of 100. A 2400x1080
			// landscape screen first gives 1600x1066, which is too tall, so delnum becomes 80, the
			// height 1000 and the width 1500.
			int delnum = ((ScreenHeight - 40)%100 + 40);
			Log.i("Print", "delnum " + delnum);
			Dialog_FiveStar_Height =  ScreenHeight - delnum;
			Dialog_FiveStar_Width = Dialog_FiveStar_Height / 2 * 3;
		}

		Log.i("Print", "DialogHeight " + Dialog_FiveStar_Height);
		Log.i("Print", "DialogWidth " + Dialog_FiveStar_Width);

	}

}
