/*
 * Two-step dialog that asks for a date and then a time, and reports both to a listener in a
 * Bundle. onCreateView inflates a layout found by name at runtime and applies optional title and
 * button texts from a Bundle passed to setDialogBundle. onViewCreated then puts a DatePicker in
 * the picker container and wires the close and next controls. The first tap on the next text
 * stores the date, swaps the DatePicker for a TimePicker and sets pageIndex to 1. The second tap
 * reads the time, sends it with the date to the listener and dismisses the dialog.
 */
package com.aldatia.toollist_three.tool;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

public class NPDateTimeDialogFragment extends DialogFragment {

    TextView FBstatus;
    private AccessToken accessToken;
    private AccessTokenTracker mAccessTokenTracker;
    TextView mButtonLogin;
    private CallbackManager mFacebookCallbackManager;
    LoginManager mLoginManager;
    private ImageButton text_close;

    /**
     * Resource ids are looked up by name with getIdentifier, so these layout and id names must
     * exist in the app's package; a missing name yields 0.
     */
    private int layout_id;
    private int layout_bg_id;
    private int layout_bar_id;
    private int txt_id;
    private int txt_btn_id;
    private int close_btn_id;
    private int txt_title_id;
    private int datePickerLayout_id;
    private int txt_details2;

    LinearLayout bgLinearLayout = null;
    RelativeLayout barRelativeLayout = null;
    Button closeBtn = null;
    TextView titleTxt = null;
    TextView detailsTxt = null;
    RelativeLayout datePickerLayout = null;
    DatePicker datePicker = null;
    TimePicker timePicker = null;

    // 0為選date 1為選time
    private int pageIndex = 0;
    /**
     * year, month and day are filled on the first next tap, and hour and minute on the second;
     * month is stored 1-based.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    /**
     * Optional; when null, the picked date and time are still read but never delivered.
     */
    private OnDateTimeListener onDateTimeListener = null;

    /**
     * Holds the texts under the keys selectDateTitle, selectDateBtn1, selectTimeTitle and
     * selectDateBtn2; while it is null, the layout's own texts stay.
     */
    private Bundle dialogBundle = null;

    public NPDateTimeDialogFragment() {
        // Required empty public constructor
    }

    public static NPDateTimeDialogFragment newInstance() {
        NPDateTimeDialogFragment fragment = new NPDateTimeDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DateTime","DateTimeCreate");
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DateTime","DateTimeOnCreateView");
        // The layout is resolved by name rather than through R, so the view tree depends on a
        // resource named np_datetime_fragment_dialog being present.
        layout_id = getActivity().getResources().getIdentifier(
                "np_datetime_fragment_dialog", "layout", getActivity().getPackageName());
        View v = inflater.inflate(layout_id, container, false);

        layout_bg_id = getActivity().getResources().getIdentifier(
                "np_datetime_layout", "id", getActivity().getPackageName());
        bgLinearLayout = (LinearLayout) v.findViewById(layout_bg_id);

        // The background drawable id comes from NPToolUtils by drawable name.
        bgLinearLayout.setBackground(getActivity().getResources()
                .getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"fb_bg_dialog")));

        layout_bar_id = getActivity().getResources().getIdentifier(
                "np_datetime_bar", "id", getActivity().getPackageName());
        barRelativeLayout = (RelativeLayout) v.findViewById(layout_bar_id);
        barRelativeLayout.setBackground(getActivity().getResources().getDrawable(
                NPToolUtils.getIDFromDrawable(getActivity(),"np_fb_bar")));

        //↓文字設定
        txt_title_id = getActivity().getResources().getIdentifier(
                "text_title", "id", getActivity().getPackageName());
        titleTxt = (TextView) v.findViewById(txt_title_id);
        // The title is only replaced if setDialogBundle was called before the view was built.
        if (dialogBundle != null) {
            titleTxt.setText(dialogBundle.getString("selectDateTitle"));
        }

        txt_details2 = getActivity().getResources().getIdentifier(
                "textView2", "id", getActivity().getPackageName());
        detailsTxt = (TextView) v.findViewById(txt_details2);

        datePickerLayout_id = getActivity().getResources().getIdentifier(
                "datePickerLayout", "id", getActivity().getPackageName());
        datePickerLayout = (RelativeLayout) v.findViewById(datePickerLayout_id);

        if (dialogBundle != null){
            detailsTxt.setText(dialogBundle.getString("selectDateBtn1"));
        }

        // Drops the system title bar and makes the window background transparent, so only the
        // inflated layout's own backgrounds show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("DateTime","DateTimeOnViewCreated");
        // Order matters: setupDatePicker adds into datePickerLayout, and setupNextButton uses
        // detailsTxt, both found in onCreateView.
        setupDatePicker(view);
        setupcloseButton(view);
        setupNextButton(view);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bundle is ignored and keeps any earlier one; returns this so calls can be chained
     * after newInstance.
     */
    public NPDateTimeDialogFragment setDialogBundle(Bundle bundle){

        if (bundle != null){

            dialogBundle = bundle;

        }

        return this;

    }

    private void setupNextButton(View view) {
        // The details text acts as the next button; its clicks move through the two pages by
        // pageIndex.
        detailsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pageIndex == 0) {

                    year = datePicker.getYear();
                    // DatePicker months are 0-based, so a March pick gives 2 and is stored as 3.
                    month = datePicker.getMonth() + 1;
                    day = datePicker.getDayOfMonth();

                    // The date picker is removed before the time picker is added, so the container
                    // holds one picker at a time.
                    datePickerLayout.removeView(datePicker);

                    if (dialogBundle != null) {
                        titleTxt.setText(dialogBundle.getString("selectTimeTitle"));
                        detailsTxt.setText(dialogBundle.getString("selectDateBtn2"));
                    }

                    setupTimePicker();
                    pageIndex = 1;

                }else if(pageIndex == 1){

                    // Below API 23 only getCurrentHour and getCurrentMinute exist; getHour and
                    // getMinute replace them from M on. Both give the hour as 0 to 23.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();

                    } else {

                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();

                    }

                    // The result Bundle carries the keys year, month, day, hour and minute.
                    Bundle b = new Bundle();

                    b.putInt("year", year);
                    b.putInt("month", month);
                    b.putInt("day", day);
                    b.putInt("hour", hour);
                    b.putInt("minute", minute);
                    if (onDateTimeListener != null) {
                        // The first argument is always 1 here. The close button dismisses without
                        // calling the listener, so a cancel is never reported.
                        onDateTimeListener.onEvent(1, b);
                    }
                    dismiss();

                }

            }
        });
    }

    private void setupcloseButton(View view) {

        close_btn_id = getActivity().getResources().getIdentifier(
            "text_close", "id", getActivity().getPackageName());
        // The view with id text_close is cast to Button, so the layout must declare it as a Button
        // or a subclass.
        closeBtn = (Button) view.findViewById(close_btn_id);

        closeBtn.setBackground(getActivity().getResources()
                .getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"np_close_btn")));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void setupDatePicker(View view) {
        // Each call builds a fresh picker with wrap-content size in the RelativeLayout container.
        datePicker = null;
        datePicker = new DatePicker(getActivity());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        datePicker.setLayoutParams(p);
        datePickerLayout.addView(datePicker);
    }

    private void setupTimePicker() {
        timePicker = null;
        timePicker = new TimePicker(getActivity());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timePicker.setLayoutParams(p);
        datePickerLayout.addView(timePicker);
    }

    public NPDateTimeDialogFragment setDateTimePickerListener(OnDateTimeListener listener){
        onDateTimeListener = listener;
        return this;
    }

    /**
     * Called once with the picked values when the user finishes the time page.
     */
    public static interface OnDateTimeListener {
        void onEvent(int connectionResult, Bundle dateTimeBundle);
    }

}
