/*
 * Builds and runs a three-screen in-app rating dialog whose text, banner image and colour scheme
 * come from a server reply. The constructor sizes every element through a counter chosen by
 * orientation. setDialogContentView then asks the HTTP client for content, and the client's
 * success callback feeds processFiveStarJsonData, which fills the text fields, applies the colour
 * scheme and installs the first screen. There the player picks one of five options: indices 0 to 2
 * lead to a store-rating screen, while 3 and 4 lead to a feedback form that then opens the rating
 * screen's second variant. Closing from any screen, or pressing the rating screen's button,
 * appends to actionrecord, sends it through sendFiveStarRatingLog, dismisses the dialog and
 * reports a code to the optional listener.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All three screens read the size fields, the text-size fields and picStrMap set up earlier, and
 * all write to the same actionrecord and np_select_item. For that reason the screens must be built
 * in order: mainDialogUI first, then rateDialogUI or suggestionUI.
 */
public class NPFiveStarRateDialog extends Dialog {
	private String test = "test";
	/**
	 * These base drawable names are both the keys and the starting values of picStrMap. Lookups
	 * always use these keys, and only the values later gain a colour prefix.
	 */
	private String dialogBg= "np_fivestar_bg";
	private String titlebar= "np_fivestar_titlebar";
	private String cancelBtn= "np_fivestar_cancel";
	private String et= "np_fivestar_et";
	private String fivestarSubmit = "np_fivestar_submit";
	private String fivestarUnsubmit = "np_fivestar_unsubmit";
	private String fivestarRadio = "np_fivestar_radiobtn";
	private String fivestarRadioPress = "np_fivestar_radiobtn_press";
	/**
	 * Maps each base drawable name to the name actually loaded; it is filled in the constructor
	 * and prefixed in processFiveStarJsonData.
	 */
	private HashMap<String, String> picStrMap = null;
	/**
	 * Holds only "#" until a success reply appends six hex digits. Color.parseColor in the screen
	 * builders needs that suffix, so no screen may be built before processFiveStarJsonData has
	 * run.
	 */
	private String titleTextColor = "#";
	private String contentTextColor = "#";
	/**
	 * Static default orientation used by the single-argument constructor; 0 selects the landscape
	 * counter.
	 */
	private static int ScreenOrientation = 0;
	private static String TAG = "customDialog";
	private int orientation = 0;
	/**
	 * Index of the chosen option, 0 to 4, or -1 while none is chosen. Listeners and the trail
	 * receive it as np_select_item+1, so the first option is reported as 1.
	 */
	private int np_select_item = -1;
	/**
	 * Created in createFiveStarHttpClient. The click handlers call it without a null check, which
	 * works because screens are only built from that client's reply.
	 */
	private NPFiveStarHttpClient npFiveStarHttpClient = null;
	private String id = "";
	private String title = "";
	private String question = "";
	private String imageURL = "";
	private String proposal = "";
	private String answerGood = "";
	private String answerBad = "";
	private String button1 = "";
	private String buttonGood = "";
	private String buttonBad = "";
	private String memo = "";
	private String colorType = "B";
	private String serverid = "";
	private String roleid = "";
	private String gameUID = "";
	/**
	 * Step trail sent with every log. Example: picking the second option gives "P1_2|P2_", and
	 * pressing the rating button then gives "P1_2|P2_1". Picking the fifth option and sending
	 * feedback gives "P1_5|P2_1|P3_", and the rating button then adds "1" or close adds "0".
	 */
	private String actionrecord = "P1_";
	/**
	 * Latest feedback text, kept in step with the EditText by its TextWatcher; it stays "" if the
	 * player never types.
	 */
	private String userProposalStr = "";
	/**
	 * Pixel text sizes computed once in mainDialogUI from the title bar height and reused by the
	 * two later screens.
	 */
	private float titleTextHeight = 0;
	private float qTextHeight = 0;
	private float aTextHeight = 0;
	private float btnTextHeight = 0;
	private OnNPFiveStarCustomDialogListener mlistener = null;
	/**
	 * Passed to the HTTP client's constructor; it is not read anywhere else in this class.
	 */
	private boolean isTestState = false;

	/**
	 * Receives dialog events as (code, value, label). Close on the first screen sends -1 with 0,
	 * and submit sends 1 with the chosen option number. Close or the rating button on a later
	 * screen sends -100 with the option number. Content that can't be loaded sends -9999 with 0.
	 */
	public interface OnNPFiveStarCustomDialogListener {
    	/**
    	 * In this Listener the process of event
    	 * @param code
    	 * @param value
    	 */
    	public void onEvent(int code, int value, String memStr);
    }

	/**
	 * Defaults to landscape, empty ids, online state and a translucent full-screen theme.
	 */
	public NPFiveStarRateDialog(Activity act) {
		this(act, false, "", "", "", ScreenOrientation, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	/**
	 * Contructor of Dialog
	 *
	 * @param act Acitivity
	 * @param isTest is in test State or online state
	 * @param serverid from game server
	 * @param roleid from game server
	 * @param gameUID from game server
	 * @param screenOrientation 0 : landscape, 1:portrait
	 * @param style default is Theme_Translucent_NoTitleBar_Fullscreen
	 */
	public NPFiveStarRateDialog(Activity act, boolean isTest, String serverid, String roleid, String gameUID, int screenOrientation, int style) {
		super(act, style);
		mAct = act;
		this.serverid = serverid;
		this.roleid = roleid;
		this.gameUID = gameUID;
		this.orientation = screenOrientation;
		this.isTestState =isTest;

		// Only orientation 0 or 1 selects a counter. Any other value, or a StartCount result other
		// than 0, leaves every size at -1. A width or height of -1 then acts as MATCH_PARENT in
		// the layout params, and processFiveStarJsonData skips the window sizing step.
		if(orientation == 0){
			AldaTiaDialogCounter_LandScape counter_LandScape = new AldaTiaDialogCounter_LandScape();
			// StartCount must return 0 before the getters are read; both failure branches below
			// log the same message.
			if (counter_LandScape.StartCount(act)==0){
				dialogWidth = counter_LandScape.getDialogWidth();
				dialogHeight = counter_LandScape.getDialogHeight();
				titlebar_Width = counter_LandScape.getTitleBar_Width();
				titlebar_Height = counter_LandScape.getTitleBar_Height();
				bannerPic_Width = counter_LandScape.getBannerPic_Width();
				bannerPic_Height = counter_LandScape.getBannerPic_Height();
				submit_Width = counter_LandScape.getSubmitBtn_Width();
				submit_Height = counter_LandScape.getSubmitBtn_Height();
				cancel_Width = counter_LandScape.getCancelBtn_Width();
				cancel_Height = counter_LandScape.getCancelBtn_Height();
				edittext_Width = counter_LandScape.getEdittext_Width();
				edittext_Height = counter_LandScape.getEdittext_Height();
			}
			else if (counter_LandScape.StartCount(act)==-1){
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
			else {
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
		}
		else if(orientation == 1){
			AldaTiaDialogCounter_Portrait counter_Portrait = new AldaTiaDialogCounter_Portrait();
			if (counter_Portrait.StartCount(act)==0){
				dialogWidth = counter_Portrait.getDialogWidth();
				dialogHeight = counter_Portrait.getDialogHeight();
				titlebar_Width = counter_Portrait.getTitleBar_Width();
				titlebar_Height = counter_Portrait.getTitleBar_Height();
				bannerPic_Width = counter_Portrait.getBannerPic_Width();
				bannerPic_Height = counter_Portrait.getBannerPic_Height();
				submit_Width = counter_Portrait.getSubmitBtn_Width();
				submit_Height = counter_Portrait.getSubmitBtn_Height();
				cancel_Width = counter_Portrait.getCancelBtn_Width();
				cancel_Height = counter_Portrait.getCancelBtn_Height();
				edittext_Width = counter_Portrait.getEdittext_Width();
				edittext_Height = counter_Portrait.getEdittext_Height();
			}
			else if (counter_Portrait.StartCount(act)==-1){
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
			else {
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
		}

		Log.d(TAG, "dialogWidth = "+dialogWidth+" , dialogHeight = "+dialogHeight);
		Log.d(TAG, "bannerPic_Width = "+bannerPic_Width+" , bannerPic_Height = "+bannerPic_Height);
		Log.d(TAG, "titlebar_Width = "+titlebar_Width+" , titlebar_Height = "+titlebar_Height);
		Log.d(TAG, "cancel_Width = "+cancel_Width+" , cancel_Height = "+cancel_Height);
		Log.d(TAG, "edittext_Width = "+edittext_Width+" , edittext_Height = "+edittext_Height);
		Log.d(TAG, "submit_Width = "+submit_Width+" , submit_Height = "+submit_Height);

		// add pic resources to string
		if (picStrMap == null)
			picStrMap = new HashMap<String, String>();
		// Each base name starts mapped to itself; the colour prefix is added to the values once
		// the reply names a scheme.
		picStrMap.put(dialogBg, dialogBg);
		picStrMap.put(titlebar, titlebar);
		picStrMap.put(cancelBtn, cancelBtn);
		picStrMap.put(et, et);
		picStrMap.put(fivestarSubmit, fivestarSubmit);
		picStrMap.put(fivestarUnsubmit, fivestarUnsubmit);
		picStrMap.put(fivestarRadio, fivestarRadio);
		picStrMap.put(fivestarRadioPress, fivestarRadioPress);

		// The no-title feature is requested here because Android only accepts window features
		// before content is set, and setContentView runs later, from the server reply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only touches outside the dialog are kept from dismissing it; each screen has its own
		// close button.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Starts the whole flow. Nothing is shown until the query's reply reaches
	 * processFiveStarJsonData, which installs the first screen. Calling this again reuses the same
	 * client but installs a fresh callback.
	 */
	public void setDialogContentView() {
		createFiveStarHttpClient();

		if (npFiveStarHttpClient!=null){
			npFiveStarHttpClient.queryFiveStarRatingContent();
		}
	}

	/**
	 * Can be set at any time before an event fires, because every callback checks it for null.
	 */
	public void setNPFiveStarCustomDialogListener(OnNPFiveStarCustomDialogListener mlistener) {
		this.mlistener = mlistener;
	}

	/**
	 * Pixel sizes taken from the orientation counter; -1 means the counter did not succeed.
	 */
	private int dialogHeight = -1;
	private int dialogWidth = -1;
	private int titlebar_Height = -1;
	private int titlebar_Width = -1;
	private int bannerPic_Height = -1;
	private int bannerPic_Width = -1;
	private int submit_Height = -1;
	private int submit_Width = -1;
	private int cancel_Height = -1;
	private int cancel_Width = -1;
	private int edittext_Height = -1;
	private int edittext_Width = -1;
	private Activity mAct;
	/**
	 * Radio images of the five options in display order, so a list index equals an option index.
	 * The list is rebuilt on each call to mainDialogUI.
	 */
	private List<ImageView> imageViewList = null;
	/**
	 * The first screen's submit button, kept in a field so the option click handlers can enable
	 * it; the later screens use their own local buttons.
	 */
	private ImageButton imageButton = null;

	/**
	 * Main Dialog function
	 * @param act Acitivity Object
	 * @return View
	 */
	private ViewGroup mainDialogUI(final Activity act) {

		// Integer division runs before the multiply. A title bar 100 px high gives 100/3*2 = 66 px
		// for the title, 100/12*7 = 56 px for the question and answers, and 100/12*6 = 48 px for
		// the button label. Each value is then shrunk to fit by adjustmentTextSize. With a height
		// of -1, all three inputs become 0 and the size falls back to 20.
		titleTextHeight = adjustmentTextSize(
				titlebar_Height/3*2
		);
		Log.d("abc", "titleTextHeight = "+titleTextHeight);

		qTextHeight = adjustmentTextSize(
				titlebar_Height/12*7
		);

		aTextHeight = adjustmentTextSize(
				titlebar_Height/12*7
		);
		Log.d("abc", "aTextHeight = "+aTextHeight);

		btnTextHeight = adjustmentTextSize(
				titlebar_Height/12*6
		);
		Log.d("abc", "btnTextHeight = "+btnTextHeight);

		//BASE LAYOUT
		RelativeLayout baseLayout = new RelativeLayout(mAct);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		baseLayout.setLayoutParams(baseLayoutParams);
		// This background and every other drawable are looked up through picStrMap, so the colour
		// prefix applies. getIdentifier returns 0 for an unknown name, and
		// setBackgroundResource(0) leaves no background.
		baseLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(dialogBg)));
		baseLayout.setMinimumHeight(100);

		//MainParentLinearLayout
		LinearLayout linearLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.addView(linearLayout);

		//TITLE BAR
		RelativeLayout titlebarRelaLayout = new RelativeLayout(mAct);
		// The vertical linearLayout stacks three children in this order: title bar, content row,
		// button row.
		LinearLayout.LayoutParams titlebarLinearLayoutParams = new LinearLayout.LayoutParams(
				titlebar_Width,
				titlebar_Height
		);
		titlebarRelaLayout.setLayoutParams(titlebarLinearLayoutParams);
		titlebarRelaLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(titlebar)));
		linearLayout.addView(titlebarRelaLayout);

		//TextTitle
		TextView titleTV = new TextView(mAct);
		titleTV.setTag(199);
		titleTV.setTextColor(Color.parseColor(titleTextColor));
		titleTV.setText(title);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextHeight);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTV.setLayoutParams(titleLayoutParams);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		titlebarRelaLayout.addView(titleTV);

		//Cancel Button
		Button cancelButton = new Button(mAct);
		RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
				cancel_Width,
				cancel_Height
		);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// A right margin of a third of the button width keeps the close button off the bar's edge.
		// Its label is a third of its height, so a 60 px button gets 20 px text.
		cancelButtonLayoutParams.setMargins(0, 0, cancel_Width/3, 0);
		cancelButton.setLayoutParams(cancelButtonLayoutParams);
		cancelButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(cancelBtn)));
		cancelButton.setText(getStringFromXml(mAct, "button_close"));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancel_Height / 3);
		// Dismisses first, then appends "0" to the trail and sends it with the ids and memo, so
		// closing this screen logs "P1_0".
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				actionrecord += "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(
						serverid,
						roleid,
						gameUID,
						id,
						actionrecord,
						memo
				);
				Log.d(TAG, "actionrecord = "+actionrecord);

				if (mlistener != null) {
					mlistener.onEvent(-1, 0, "Close");
				}
			}
		});
		titlebarRelaLayout.addView(cancelButton);

		//Banner Image/////////////////////////
		//LinearLayout
		LinearLayout contentLinearLayout = new LinearLayout(mAct);
		contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The content row is dialogWidth wide and exactly as tall as the banner; it holds the
		// banner with the question column beside it.
		LinearLayout.LayoutParams contentLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				bannerPic_Height
		);
		contentLinearLayout.setLayoutParams(contentLinearLayoutParams);
		linearLayout.addView(contentLinearLayout);

		//Banner Image Source
		ImageView bannerImg = new ImageView(mAct);
		LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(
				bannerPic_Width,
				bannerPic_Height
		);
		bannerImg.setLayoutParams(bannerLayoutParams);
		// The banner view is handed to the download task along with imageURL from the reply.
		NPFiveStarDownLoadImageTask imgTask = new NPFiveStarDownLoadImageTask(bannerImg);
		imgTask.execute(imageURL);
		contentLinearLayout.addView(bannerImg);

		//QandA LinearLayout //////////////////////////
		LinearLayout qaLinearLayout = new LinearLayout(mAct);
		qaLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams qaLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		// These margins, like the question margins below, are raw pixels and are not scaled by
		// dialogWidth.
		qaLayoutParams.setMargins(15, 0, 15, 0);
		qaLinearLayout.setLayoutParams(qaLayoutParams);
		contentLinearLayout.addView(qaLinearLayout);

		//Question from Server
		TextView qTextView = new TextView(mAct);
		qTextView.setText(question);
		qTextView.setTextColor(Color.parseColor(contentTextColor));
		LinearLayout.LayoutParams qTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		qTextViewParams.setMargins(0, 10, 0, 10);
		qTextView.setLayoutParams(qTextViewParams);
		qTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
		qaLinearLayout.addView(qTextView);

		//Scroll View
		ScrollView aScrollView = new ScrollView(mAct);
		// The scroll view lets all five options be reached even when the content row is shorter
		// than they are; its scroll bar is hidden.
		aScrollView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		aScrollView.setLayoutParams(scrollViewParams);
		qaLinearLayout.addView(aScrollView);

		//A LinearLayout
		LinearLayout aLinearLayout = new LinearLayout(mAct);
		aLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams aListViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		aLinearLayout.setLayoutParams(aListViewParams);
		aScrollView.addView(aLinearLayout);

		//Answer options from string resources
		final String[] selectA = {
				getStringFromXml(mAct, "fivestar_option_one"),
				getStringFromXml(mAct, "fivestar_option_two"),
				getStringFromXml(mAct, "fivestar_option_three"),
				getStringFromXml(mAct, "fivestar_option_four"),
				getStringFromXml(mAct, "fivestar_option_five")
		};

		// state[0] is the image for the chosen option and state[1] the image for every other one;
		// all options start with state[1].
		final int state[] = new int[2];
		state[0] = getIDFromDrawable(mAct, picStrMap.get(fivestarRadio));
		state[1] = getIDFromDrawable(mAct, picStrMap.get(fivestarRadioPress));

		// A fresh list on each build keeps the list indices matched to this build's option rows.
		imageViewList = null;
		imageViewList = new ArrayList<ImageView>();

		// One row per option string. Each row's tag holds its index, so the shared click logic
		// knows which row was hit.
		for(int i=0;i<selectA.length;i++){
			//LinearLayout
			LinearLayout itemlinearLayout = new LinearLayout(mAct);
			LinearLayout.LayoutParams itemListViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			itemlinearLayout.setTag(i);
			itemlinearLayout.setLayoutParams(itemListViewParams);
			// Vertical padding is dialogWidth/85, which is 10 px for an 850 px dialog. The radio
			// image below is dialogWidth/30 square, which is 28 px for the same dialog.
			itemlinearLayout.setPadding(0, dialogWidth/85 , 0, dialogWidth/85);
			itemlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemlinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemlinearLayout.setClickable(true);
			itemlinearLayout.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// The tag was set from an int, so it unboxes back to the row index.
					final int index = (int) v.getTag();
					Log.d(TAG, "index = "+index);

					// Walks every row so that exactly one image shows state[0]. The hit row is
					// also stored in np_select_item, and the submit button is switched on with the
					// enabled drawable.
					for (int i = 0; i < imageViewList.size(); i++) {
						if (i==index){
							Log.d(TAG, "i = "+i);
							// getDrawable throws Resources.NotFoundException for id 0, which is
							// what a missing drawable name resolves to.
							imageViewList.get(i).setImageDrawable(act.getResources().getDrawable(state[0]));
							np_select_item = i;
							if (np_select_item!=-1){
								imageButton.setEnabled(true);
								imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarSubmit)));
							}
						}
						else {
							Log.d(TAG, "i = "+i);
							imageViewList.get(i).setImageDrawable(act.getResources().getDrawable(state[1]));
						}
					}
				}
			});
			aLinearLayout.addView(itemlinearLayout);

			//Image Radio Button
			ImageView radioImage = new ImageView(mAct);
			radioImage.setImageDrawable(act.getResources().getDrawable(state[1]));
			LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
					dialogWidth/30,
					dialogWidth/30
			);
			radioImage.setLayoutParams(radioParams);
			itemlinearLayout.addView(radioImage);

			//add image view to group
			imageViewList.add(radioImage);

			//Text Answer
			TextView radioText = new TextView(mAct);
			LinearLayout.LayoutParams radioTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			radioTextParams.setMargins(dialogWidth/85, 0, 0, 0);
			radioText.setLayoutParams(radioTextParams);
			radioText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextHeight);
			radioText.setTextColor(Color.parseColor(contentTextColor));
			radioText.setText(selectA[i]);
			itemlinearLayout.addView(radioText);
		}
		//////////////////////////////////////////////

		//BTN LAYOUT
		RelativeLayout btnRelaLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams btnLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		btnRelaLayout.setLayoutParams(btnLinearLayoutParams);
		linearLayout.addView(btnRelaLayout);

		// The frame stacks the image button and a text label, both centred, so the server's button
		// text sits on top of the drawable.
		final FrameLayout btnFrameLayout = new FrameLayout(mAct);

		RelativeLayout.LayoutParams btnFrameLayoutParams = new RelativeLayout.LayoutParams(
				submit_Width,
				submit_Height
		);
		btnFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnFrameLayout.setLayoutParams(btnFrameLayoutParams);
		btnRelaLayout.addView(btnFrameLayout);

		//Submit Button
		imageButton = new ImageButton(mAct);
		Log.d(TAG, "np_select_item = "+np_select_item);
		// np_select_item is -1 on the first build, so the button starts disabled with the unsubmit
		// drawable; the else branch applies when a choice already exists at build time.
		if (np_select_item==-1){
			imageButton.setEnabled(false);
			imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarUnsubmit)));
			Log.d(TAG, "imageButton.setEnabled(false);");
		}
		else {
			imageButton.setEnabled(true);
			imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarSubmit)));
		}
		FrameLayout.LayoutParams imageButtonLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		imageButtonLayoutParams.gravity = Gravity.CENTER;
		imageButton.setLayoutParams(imageButtonLayoutParams);
		imageButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Indices 0 to 2 (options one to three) go to the store-rating screen; indices 3
				// and 4 go to the feedback form.
				if (np_select_item<=2){
					setContentView(rateDialogUI(act, 1));
				}
				else {
					setContentView(suggestionUI(act));
				}

				// Records the option as 1 to 5 and opens the second step; for example, index 3
				// turns "P1_" into "P1_4|P2_".
				actionrecord += (np_select_item+1) + "|P2_";
				Log.d(TAG, "actionrecord = "+actionrecord);

				if (mlistener != null) {
					// The value sent is the option number, 1 to 5.
					mlistener.onEvent(1, np_select_item+1, "Submit");
				}
			}
		});
		btnFrameLayout.addView(imageButton);

		//Submit Text
		TextView btnTxt = new TextView(mAct);
		FrameLayout.LayoutParams btnTxtParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		btnTxtParams.gravity = Gravity.CENTER;
		btnTxt.setLayoutParams(btnTxtParams);
		btnTxt.setText(button1);
		btnTxt.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		btnTxt.setTextColor(Color.parseColor("#211F1C"));
		btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextHeight);
		btnFrameLayout.addView(btnTxt);

		return baseLayout;
	}

	/**
	 * Builds the final screen. Type 1 shows answerGood with a button that opens the app's store
	 * page; type 2 shows answerBad with a button that only logs and closes. It reuses the title
	 * bar sizes and text heights set by mainDialogUI, so it must run after that method.
	 */
	private View rateDialogUI(final Activity act, final int type) {

		//BASE LAYOUT
		RelativeLayout baseLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(dialogBg)));
		baseLayout.setMinimumHeight(100);

		//MainParentLinearLayout
		LinearLayout linearLayout = new LinearLayout(act);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.addView(linearLayout);

		//TITLE BAR
		RelativeLayout titlebarRelaLayout = new RelativeLayout(act);
		LinearLayout.LayoutParams titlebarLinearLayoutParams = new LinearLayout.LayoutParams(
				titlebar_Width,
				titlebar_Height
		);
		titlebarRelaLayout.setLayoutParams(titlebarLinearLayoutParams);
		titlebarRelaLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(titlebar)));
		linearLayout.addView(titlebarRelaLayout);

		//Title TextView
		TextView titleTV = new TextView(act);
		titleTV.setTextColor(Color.parseColor(titleTextColor));
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextHeight);
		titleTV.setText(title);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTV.setLayoutParams(titleLayoutParams);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		titlebarRelaLayout.addView(titleTV);

		//Cancel Button
		Button cancelButton = new Button(act);
		RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
				cancel_Width,
				cancel_Height
		);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButtonLayoutParams.setMargins(0, 0, cancel_Width/3, 0);
		cancelButton.setLayoutParams(cancelButtonLayoutParams);
		cancelButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(cancelBtn)));
		cancelButton.setText(getStringFromXml(mAct, "button_close"));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancel_Height / 3);
		// Same close steps as on the first screen, but the listener receives -100 with the chosen
		// option number.
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				actionrecord += "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(
						serverid,
						roleid,
						gameUID,
						id,
						actionrecord,
						memo
				);
				Log.d(TAG, "actionrecord = "+actionrecord);

				if (mlistener != null) {
					mlistener.onEvent(-100, np_select_item+1, "Close");
				}
			}
		});
		titlebarRelaLayout.addView(cancelButton);

		//TextView Layout
		RelativeLayout contentRelaLayout = new RelativeLayout(act);
		// Inner padding is dialogWidth/20 across and dialogWidth/40 down, which is 40 and 20 px
		// for an 800 px dialog.
		contentRelaLayout.setPadding(dialogWidth/20, dialogWidth/40, dialogWidth/20, dialogWidth/40);
		LinearLayout.LayoutParams contentLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				bannerPic_Height
		);
		contentRelaLayout.setLayoutParams(contentLinearLayoutParams);
		linearLayout.addView(contentRelaLayout);

		TextView contentTV = new TextView(act);
		contentTV.setTextColor(Color.parseColor(contentTextColor));
		contentTV.setGravity(Gravity.CENTER_VERTICAL);
		// Adds 20.5 px between lines on top of the normal spacing.
		contentTV.setLineSpacing(20.5f, 1.0f);
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
		contentTV.setPadding(dialogWidth/20, 0, dialogWidth/20, 0);

		// Any type other than 1 or 2 leaves this text, and the button label below, empty.
		if (type==1)
			contentTV.setText(answerGood);
		else if(type==2)
			contentTV.setText(answerBad);

		RelativeLayout.LayoutParams contentTVParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		contentTV.setLayoutParams(contentTVParams);
		contentRelaLayout.addView(contentTV);

		//Button Layout
		RelativeLayout btnRelaLayout = new RelativeLayout(act);
		LinearLayout.LayoutParams btnLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		btnRelaLayout.setLayoutParams(btnLinearLayoutParams);
		linearLayout.addView(btnRelaLayout);

		// Same stacked button and label as on the first screen, except this button starts enabled
		// because no choice is needed here.
		FrameLayout btnFrameLayout = new FrameLayout(mAct);

		RelativeLayout.LayoutParams btnFrameLayoutParams = new RelativeLayout.LayoutParams(
				submit_Width,
				submit_Height
		);
		btnFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnFrameLayout.setLayoutParams(btnFrameLayoutParams);
		btnRelaLayout.addView(btnFrameLayout);

		//Submit Button
		ImageButton imageButton = new ImageButton(mAct);
		FrameLayout.LayoutParams imageButtonLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		imageButtonLayoutParams.gravity = Gravity.CENTER;
		imageButton.setLayoutParams(imageButtonLayoutParams);
		imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarSubmit)));
		imageButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (type == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// 優先選 market:// 連結
					intent.setData(Uri.parse("market://details?id=" + mAct.getPackageName()));
					if (intent.resolveActivity(mAct.getPackageManager()) != null) {
						mAct.startActivity(intent);
					} else {
						// 選擇不到就選 https:// 連結
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAct.getPackageName()));

						if (intent.resolveActivity(mAct.getPackageManager()) != null) {
							mAct.startActivity(intent);
						} else {
							Toast.makeText(mAct, "The browser is not installed", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if(type == 2){
				}

				// Appended after the store attempt, so the log is sent even when no app could open
				// the link.
				actionrecord += "1";
				npFiveStarHttpClient.sendFiveStarRatingLog(
						serverid,
						roleid,
						gameUID,
						id,
						actionrecord,
						memo
				);
				Log.d(TAG, "actionrecord = "+actionrecord);

				dismiss();

				if (mlistener != null) {
					mlistener.onEvent(-100, np_select_item+1, "Close");
				}
			}
		});
		btnFrameLayout.addView(imageButton);

		TextView btnTxt = new TextView(mAct);
		FrameLayout.LayoutParams btnTxtParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		btnTxtParams.gravity = Gravity.CENTER;
		btnTxt.setLayoutParams(btnTxtParams);
		if (type==1)
			btnTxt.setText(buttonGood);
		else if (type==2)
			btnTxt.setText(buttonBad);
		btnTxt.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		btnTxt.setTextColor(Color.parseColor("#211F1C"));
		btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextHeight);
		btnFrameLayout.addView(btnTxt);

		return baseLayout;
	}

	/**
	 * Builds the feedback screen: the proposal text above a free-text box, plus a submit button
	 * that switches to the type 2 rating screen and sends the text. It relies on the sizes and
	 * text heights set by mainDialogUI.
	 */
	private View suggestionUI(final Activity act) {
		//BASE LAYOUT
		RelativeLayout baseLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(dialogBg)));
		baseLayout.setMinimumHeight(100);

		//MainParentLinearLayout
		LinearLayout linearLayout = new LinearLayout(act);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		linearLayoutParams.gravity = Gravity.CENTER;
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.addView(linearLayout);

		//TITLE BAR
		RelativeLayout titlebarRelaLayout = new RelativeLayout(act);
		LinearLayout.LayoutParams titlebarLinearLayoutParams = new LinearLayout.LayoutParams(
				titlebar_Width,
				titlebar_Height
		);
		titlebarRelaLayout.setLayoutParams(titlebarLinearLayoutParams);
		titlebarRelaLayout.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(titlebar)));
		linearLayout.addView(titlebarRelaLayout);

		//Title TextView
		TextView titleTV = new TextView(act);
		titleTV.setTextColor(Color.parseColor(titleTextColor));
		titleTV.setText(title);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextHeight);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTV.setLayoutParams(titleLayoutParams);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		titlebarRelaLayout.addView(titleTV);

		//Cancel Button
		Button cancelButton = new Button(act);
		RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
				cancel_Width,
				cancel_Height
		);
		cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButtonLayoutParams.setMargins(0, 0, cancel_Width/3, 0);
		cancelButton.setLayoutParams(cancelButtonLayoutParams);
		cancelButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(cancelBtn)));
		cancelButton.setText(getStringFromXml(mAct, "button_close"));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancel_Height / 3);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				actionrecord += "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(
						serverid,
						roleid,
						gameUID,
						id,
						actionrecord,
						memo
				);
				Log.d(TAG, "actionrecord = "+actionrecord);

				if (mlistener != null) {
					mlistener.onEvent(-100, np_select_item+1, "Close");
				}
			}
		});
		titlebarRelaLayout.addView(cancelButton);

		//TextView Layout
		RelativeLayout contentRelaLayout = new RelativeLayout(act);
		contentRelaLayout.setPadding(dialogWidth/20, dialogWidth/40, dialogWidth/20, dialogWidth/40);
		LinearLayout.LayoutParams contentLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				bannerPic_Height
		);
		contentRelaLayout.setLayoutParams(contentLinearLayoutParams);
		linearLayout.addView(contentRelaLayout);

		//LinearLayout
		LinearLayout contentLinearLayout = new LinearLayout(act);
		contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		contentLinearLayout.setLayoutParams(contentLayoutParams);
		contentRelaLayout.addView(contentLinearLayout);

		//Proposal TextView
		TextView contentTV = new TextView(act);
		contentTV.setTextColor(Color.parseColor(contentTextColor));
		contentTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
		contentTV.setLineSpacing(20.0f, 1.0f);
		contentTV.setText(proposal);
		LinearLayout.LayoutParams contentTVParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		contentTV.setLayoutParams(contentTVParams);
		contentLinearLayout.addView(contentTV);

		// Input is capped at 100 characters by the length filter and shown on up to 10 lines,
		// wrapping instead of scrolling sideways.
		final EditText editText = new EditText(act);
		editText.setMaxLines(10);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(100);
		editText.setFilters(filters);
		editText.setTextColor(Color.WHITE);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
		editText.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(et)));
		editText.setGravity(Gravity.TOP);
		editText.setScrollbarFadingEnabled(true);
		editText.setPadding(20, 10, 20, 10);
		editText.setHint(getStringFromXml(mAct, "fivestar_edittext_hint"));
		LinearLayout.LayoutParams contentETParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		contentETParams.setMargins(0, dialogWidth/40, 0, 0);
		editText.setLayoutParams(contentETParams);
		// Only afterTextChanged does any work. It copies the whole text into userProposalStr so
		// the submit handler reads the latest value.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				userProposalStr = editText.getText().toString();
			}
		});

		contentLinearLayout.addView(editText);

		//Button Layout
		RelativeLayout btnRelaLayout = new RelativeLayout(act);
		LinearLayout.LayoutParams btnLinearLayoutParams = new LinearLayout.LayoutParams(
				dialogWidth,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		btnRelaLayout.setLayoutParams(btnLinearLayoutParams);
		linearLayout.addView(btnRelaLayout);

		FrameLayout btnFrameLayout = new FrameLayout(mAct);

		RelativeLayout.LayoutParams btnFrameLayoutParams = new RelativeLayout.LayoutParams(
				submit_Width,
				submit_Height
		);
		btnFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnFrameLayout.setLayoutParams(btnFrameLayoutParams);
		btnRelaLayout.addView(btnFrameLayout);

		//Submit Button
		ImageButton imageButton = new ImageButton(mAct);
		FrameLayout.LayoutParams imageButtonLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		imageButtonLayoutParams.gravity = Gravity.CENTER;
		imageButton.setLayoutParams(imageButtonLayoutParams);
		imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarSubmit)));
		imageButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Switches to the type 2 rating screen first, then sends the feedback and extends
				// the trail. The listener is not called here, so the next event comes from the
				// rating screen.
				setContentView(rateDialogUI(mAct, 2));

				// Sends userProposalStr exactly as typed, which may be empty, along with the ids
				// and memo.
				npFiveStarHttpClient.sendFiveStarRatingProposal(
						serverid,
						roleid,
						gameUID,
						id,
						userProposalStr,
						memo
				);
				// Marks the feedback step; for example, "P1_4|P2_" becomes "P1_4|P2_1|P3_".
				actionrecord += "1|P3_";
				Log.d(TAG, "actionrecord = "+actionrecord);
			}
		});
		btnFrameLayout.addView(imageButton);

		TextView btnTxt = new TextView(mAct);
		FrameLayout.LayoutParams btnTxtParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		btnTxtParams.gravity = Gravity.CENTER;
		btnTxt.setLayoutParams(btnTxtParams);
		btnTxt.setText(button1);
		btnTxt.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		btnTxt.setTextColor(Color.parseColor("#211F1C"));
		btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextHeight);
		btnFrameLayout.addView(btnTxt);

		return baseLayout;
	}

	/**
	 * Turns Base64 text into a Bitmap. Base64.decode throws IllegalArgumentException on malformed
	 * input, and BitmapFactory returns null when the bytes are not an image.
	 */
	private Bitmap decodeBase64(String input)
	{
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}

	/**
	 * Looks up a resource id by name and type in the app's own package; getIdentifier returns 0
	 * when nothing matches.
	 */
	private static int resourcesID(Context context, String value_name, String resources_type) {
		Log.d(TAG, "value_name = "+value_name);

		return context.getResources().getIdentifier(
				value_name,
				resources_type,
				context.getPackageName()
		);
	}

	public static int getIDFromDrawable(Context context, String value_name) {
		return resourcesID(context, value_name, "drawable");
	}

	/**
	 * Because the id is 0 for an unknown name, a missing string resource makes getString throw
	 * Resources.NotFoundException.
	 */
	public static String getStringFromXml(Context context, String value_name) {
		return context.getString(resourcesID(context, value_name, "string"));
	}

	/**
	 * Creates the client only once and reuses it, but replaces its callback on every call.
	 */
	private void createFiveStarHttpClient(){
		if (npFiveStarHttpClient==null){
			npFiveStarHttpClient = new NPFiveStarHttpClient(mAct, isTestState);
		}

		npFiveStarHttpClient.setFiveStarRatingHttpListener(new NPFiveStarHttpClient.OnFiveStarRatingHttpListener() {

			@Override
			public void onEvent(int Code, String Message, String jsonData, int authCommandType) {
				// Only code 1 is processed. Code 2000 and every other code are just logged,
				// leaving the dialog as it is, and no listener event fires for them.
				switch (Code) {
					case 1: //Success

						Log.d(TAG, "Message = " + Message + " , jsonData = " + jsonData);
						processFiveStarJsonData(jsonData, authCommandType);
						break;
					case 2000: //Failure
						Log.d(TAG, "Code = " + Code + "Message = " + Message + " , jsonData = " + jsonData);
						break;
					default:
						Log.d(TAG, "Code = " + Code + "Message = " + Message + " , jsonData = " + jsonData);
						break;
				}
			}
		});
	}

	/**
	 * Turns a success reply into dialog content. The nested path ResultObj, Obj, FiveStarRating
	 * must exist, and its first element must carry every key read below; otherwise getString
	 * throws and control moves to the catch block.
	 */
	private void processFiveStarJsonData(String Data, int authCommandType) {
		try {
			//Json Object + Array
			JSONObject obj = new JSONObject(Data);
			Log.d(TAG, "code = "+obj.getString("code"));
			// The code is compared as a string; getString coerces a numeric 1 to "1", so that
			// matches too.
			if (obj.getString("code").compareTo("1")==0){
				// Only element 0 of FiveStarRating is used; an empty array throws and ends in the
				// catch block.
				JSONObject insideobj = obj.getJSONObject("ResultObj")
						.getJSONObject("Obj")
						.getJSONArray("FiveStarRating")
						.getJSONObject(0)
						;
				id = insideobj.getString("ID");
				title = insideobj.getString("Title");
				question = insideobj.getString("Question");
				imageURL = insideobj.getString("ImageURL");
				proposal = insideobj.getString("Proposal");
				answerGood = insideobj.getString("AnswerGood");
				answerBad = insideobj.getString("AnswerBad");
				button1 = insideobj.getString("Button1");
				buttonGood = insideobj.getString("ButtonGood");
				buttonBad = insideobj.getString("ButtonBad");
				memo = insideobj.getString("Memo");
				colorType = insideobj.getString("ColorType");

				// Prefixes every stored name with the scheme letter. For example, ColorType "Y"
				// makes np_fivestar_bg load as y_np_fivestar_bg, and an unknown letter uses the w_
				// set. The prefix is added to the value currently stored.
				if (picStrMap != null){
					String colorPrefix = "";
					if (colorType.compareTo("W")==0 || colorType.compareTo("Y")==0 || colorType.compareTo("B")==0){
						colorPrefix = colorType.toLowerCase() + "_";
					}
					else {
						colorPrefix = "w_";
					}
					// put only replaces values of keys that already exist, so the map's structure
					// doesn't change while its keySet is being iterated.
					for (String key: picStrMap.keySet()) {
						String picName = colorPrefix + picStrMap.get(key);
						picStrMap.put(key, picName);
					}
				}

				// Appends six hex digits to the "#" held in each colour field; an unknown letter
				// falls back to the same colours as W.
				if (colorType.compareTo("W")==0){
					titleTextColor = titleTextColor+"3e3e3e";
					contentTextColor = contentTextColor + "4d4d4d";
				}
				else if (colorType.compareTo("Y")==0){
					titleTextColor = titleTextColor+"422e14";
					contentTextColor = contentTextColor + "422e14";
				}
				else if (colorType.compareTo("B")==0){
					titleTextColor = titleTextColor+"DDDDDD";
					contentTextColor = contentTextColor + "DDDDDD";
				}
				else {
					titleTextColor = titleTextColor + "3e3e3e";
					contentTextColor = contentTextColor + "4d4d4d";
				}

				// The first screen is built only now because it needs the reply's text and
				// colours. The window then takes the counter's size and is centred.
				setContentView(mainDialogUI(mAct));
				Window window = getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// The counter's size is applied only when both values are positive; otherwise the
				// theme's window size stays.
				if (dialogWidth > 0 && dialogHeight > 0) {
					params.width = dialogWidth;
					params.height = dialogHeight;
				}
				params.gravity = Gravity.CENTER;
				window.setAttributes(params);

				// Panning keeps the feedback box visible when the soft keyboard opens on the
				// feedback screen.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			else {
				// A reply whose code isn't "1" closes the dialog if it is showing and reports
				// -9999.
				if (isShowing()){
					dismiss();
				}

				if (mlistener != null) {
					mlistener.onEvent(-9999, 0, "error");
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// Only a failure while handling the content query closes the dialog and reports -9999;
			// for any other command type, the exception is just logged.
			if (authCommandType == NPFiveStarHttpClient.QueryFiveStarRatingContent) {
				if (isShowing()){
					dismiss();
				}
				if (mlistener != null) {
					mlistener.onEvent(-9999, 0, "error");
				}
			}
		}
	}

	/**
	 * Measures with a throwaway TextView, so the starting size is its 30 sp in pixels, and the
	 * fitting loop only ever shrinks it.
	 */
	private float adjustmentTextSize(
			int height) {
		final TextView testView = new TextView(mAct);
		// setTextSize with a single argument uses sp units.
		testView.setTextSize(30);

		return adjustTvTextHeightSize(testView, height);
	}

	/**
	 * Lowers the size in 2 px steps until one line's height fits. The target is maxHeight minus
	 * the view's padding and 10 px. For example, maxHeight 66 with no padding leaves 56, so the
	 * size drops until the line height is at most 56. Room of 0 or less returns 20 without
	 * measuring.
	 */
	private float adjustTvTextHeightSize(TextView tv, int maxHeight) {
		int avaiHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - 10;
		Log.d("abc", "avaiHeight = "+avaiHeight);
		if (avaiHeight <= 0) {
			return 20;
		}

		// Works on a copy of the paint so the measuring view's own size is left untouched.
		TextPaint textPaintClone = new TextPaint(tv.getPaint());
		// req the sp to px value
		float trySize = textPaintClone.getTextSize();

		// ascent is negative, so descent minus ascent is the full line height.
		while (textPaintClone.getFontMetrics().descent
				- textPaintClone.getFontMetrics().ascent > avaiHeight) {
			Log.d("abc", "height12 = "+(textPaintClone.getFontMetrics().descent
					- textPaintClone.getFontMetrics().ascent));
			// Each step re-reads the metrics at the new size, and the loop stops at the first size
			// whose line height fits.
			trySize -= 2;
			textPaintClone.setTextSize(trySize);
		}

		return trySize;
	}
}
