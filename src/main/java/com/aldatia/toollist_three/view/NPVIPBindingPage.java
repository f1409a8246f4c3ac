package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP 手機綁定頁: the VIP player binds a phone number to the game account with a verification code.
 * CheckBinded first (a bound phone is only shown); GameToolsGameBindVIP sends a code to the number; CheckVerifyCode,
 * BindPhoneAccount and FianlCheckBinded bind it. Each binding result goes to the OnToollistVIPListener (code 1 =
 * bound, else the server's code); the page listener hears 0 (back: close the page) and 899 (bound: close the page
 * and reload what shows the binding).
 */
public class NPVIPBindingPage {

    private static final int CLOSE_WINDOWS = 0;
    private static final int BINDING_SUCCESS = 899;
    // PhoneMemberBind "code"
    private static final int CODE_OK = 1;
    private static final int CODE_WRONG_CODE = -1;
    private static final int CODE_WRONG_PHONE = -2;

    private String TAG = "NPVIPBindingPage";

    private Activity mAct;
    private int vipBindingOrientation = -1;
    private int bannershortside = -1;
    private int bannerlongside = -1;
    private int bannerWidth;
    private int bannerHeight;
    private String vipTitle = "";

    private OnToollistVIPListener vipListener = null;
    private OnBindingWindowsStateListener mlistener = null;

    private RelativeLayout baseRelativeLayout = null;
    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;
    private EditText phoneEditText = null;
    private EditText codeEditText = null;
    private TextView stateTextView = null;

    private NPVIPHttpClient npvipHttpClient = null;
    private NPVIPProgressDialog vipProgressDialog = null;
    private String npGameUid = "";
    private String bindingPhone = "";

    public interface OnBindingWindowsStateListener {
        void onEvent(int Code, String Message);
    }

    public NPVIPBindingPage(@NonNull Activity act, int orientation, int bannershortside, int bannerlongside, String title,
                            OnToollistVIPListener vipListener, OnBindingWindowsStateListener listener) {
        this.mAct = act;
        this.vipBindingOrientation = orientation;
        this.bannershortside = bannershortside;
        this.bannerlongside = bannerlongside;
        this.vipTitle = title;
        this.vipListener = vipListener;
        this.mlistener = listener;

        if (vipBindingOrientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {
            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }
    }

    public View createBindingView() {
        npGameUid = LocalData.getNPGameUid(mAct, true);
        createVIPBindingHttpClient();
        vipRequest(NPVIPCommandType.CheckBinded, null, "");
        return initMainUI(NPToolListVIPType.VIP_BINDING);
    }

    private void createVIPBindingHttpClient() {
        if (npvipHttpClient == null) {
            npvipHttpClient = new NPVIPHttpClient();
        }
        npvipHttpClient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
            @Override
            public void onEvent(int code, String msg, String data, int type) {
                Log.d(TAG, "code = " + code + " , type = " + type);
                if (null != vipProgressDialog && vipProgressDialog.isShowing()) {
                    vipProgressDialog.dismiss();
                }
                if (type == NPVIPCommandType.CheckBinded.getIntValue()) {
                    processCheckBinded(code, data);
                } else if (type == NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
                    if (code == CODE_OK) {
                        stateTextView.setText(String.format(text("vip_bind_code_sent"), bindingPhone));
                        codeEditText.requestFocus();
                    } else {
                        stateTextView.setText(text(code == CODE_WRONG_PHONE ? "vip_bind_wrong_phone" : "vip_bind_failed"));
                    }
                } else if (code != CODE_OK) {
                    bindingFailed(code);
                } else if (type == NPVIPCommandType.CheckVerifyCode.getIntValue()) {
                    vipRequest(NPVIPCommandType.BindPhoneAccount, bindingPhone, codeEditText.getText().toString().trim());
                } else if (type == NPVIPCommandType.BindPhoneAccount.getIntValue()) {
                    vipRequest(NPVIPCommandType.FianlCheckBinded, null, "");
                } else if (type == NPVIPCommandType.FianlCheckBinded.getIntValue()) {
                    bindingSucceeded(data);
                }
            }
        });
    }

    /** One PhoneMemberBind request for this player; phone null: without number and code. */
    private void vipRequest(NPVIPCommandType t, String phone, String verifyCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("NPUID", npGameUid);
        if (phone != null) {
            params.put("Phone", phone);
            params.put("VerifyCode", verifyCode);
        }
        if (t != NPVIPCommandType.CheckBinded) {
            vipProgressDialog = new NPVIPProgressDialog(mAct, text("vip_bind_waiting"));
            vipProgressDialog.show();
        }
        npvipHttpClient.vipHttpConnection(t, params);
    }

    private void processCheckBinded(int code, String data) {
        if (null != progressBar) {
            baseLodingRelativeLayout.removeView(progressBar);
            progressBar = null;
        }
        if (code == CODE_OK) {
            showBindedView(phoneOf(data));
        } else {
            showBindingView();
        }
    }

    private void bindingFailed(int code) {
        String message = text(code == CODE_WRONG_CODE ? "vip_bind_wrong_code" : "vip_bind_failed");
        stateTextView.setText(message);
        if (null != vipListener) {
            vipListener.onEvent(code, message);
        }
    }

    private void bindingSucceeded(String data) {
        String phone = phoneOf(data);
        stateTextView.setText(text("vip_bind_success"));
        if (null != vipListener) {
            vipListener.onEvent(CODE_OK, phone);
        }
        if (null != mlistener) {
            mlistener.onEvent(BINDING_SUCCESS, text("vip_bind_success"));
        }
    }

    private static String phoneOf(String data) {
        try {
            return new JSONObject(data).getString("Phone");
        } catch (Exception e) {
            return "";
        }
    }

    private String text(String name) {
        return NPToolUtils.getStringFromXml(mAct, name);
    }

    public View initMainUI(NPToolListVIPType page) {
        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        baseRelativeLayout.setClickable(true);

        LinearLayout vipFragmentLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams vipFragmentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10, bannerHeight);
        vipFragmentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        vipFragmentLayout.setLayoutParams(vipFragmentLayoutParams);
        vipFragmentLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(vipFragmentLayout);

        RelativeLayout titleLayout = new RelativeLayout(mAct);
        titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shortSide() * 2 / 11);
        titleLayout.setLayoutParams(titleLayoutParams);
        vipFragmentLayout.addView(titleLayout);

        Button backImageButton = new Button(mAct);
        backImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
        RelativeLayout.LayoutParams backImageButtonParams = new RelativeLayout.LayoutParams(shortSide() * 2 / 23, shortSide() * 2 / 23);
        backImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImageButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImageButton.setLayoutParams(backImageButtonParams);
        backImageButton.setText("返回");
        backImageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backImageButtonParams.width / 3);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) {
                    mlistener.onEvent(CLOSE_WINDOWS, "close windows");
                }
            }
        });
        titleLayout.addView(backImageButton);

        TextView titleView = new TextView(mAct);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(bannerWidth * 2 / 3);
        titleView.setTextSize(53);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPToolUtils.adjustTvTextHeightSize(titleView, shortSide() / 11, vipTitle));
        titleView.setText(vipTitle);
        titleView.setTextColor(Color.parseColor("#b3a36b"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleLayout.addView(titleView);

        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        baseLodingParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
        vipFragmentLayout.addView(baseLodingRelativeLayout);

        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);

        return baseRelativeLayout;
    }

    private int shortSide() {
        return vipBindingOrientation == Configuration.ORIENTATION_PORTRAIT ? bannerWidth : bannerHeight;
    }

    private float contentTextSize() {
        TextView testView = new TextView(mAct);
        testView.setTextSize(50);
        return NPToolUtils.adjustTvTextHeightSize(testView, shortSide() / 14, vipTitle);
    }

    private TextView contentTextView(String s) {
        TextView textView = new TextView(mAct);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize());
        textView.setTextColor(Color.parseColor("#5B5B5B"));
        textView.setText(s);
        return textView;
    }

    private void showBindedView(String phone) {
        TextView bindedView = contentTextView(String.format(text("vip_bind_binded"), phone));
        RelativeLayout.LayoutParams bindedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bindedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bindedView.setLayoutParams(bindedParams);
        baseLodingRelativeLayout.addView(bindedView);
    }

    /** The hint, the number with "取得驗證碼", the code with "確認綁定", and the state line. */
    private void showBindingView() {
        LinearLayout contentLinearLayout = new LinearLayout(mAct);
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLinearLayout.setLayoutParams(contentParams);
        baseLodingRelativeLayout.addView(contentLinearLayout);

        contentLinearLayout.addView(contentTextView(text("vip_bind_hint")));

        phoneEditText = new EditText(mAct);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        contentLinearLayout.addView(inputRow(phoneEditText, "vip_bind_phone_hint", "vip_bind_get_code", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingPhone = phoneEditText.getText().toString().trim();
                vipRequest(NPVIPCommandType.GameToolsGameBindVIP, bindingPhone, "");
            }
        }));

        codeEditText = new EditText(mAct);
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        contentLinearLayout.addView(inputRow(codeEditText, "vip_bind_code_hint", "vip_bind_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingPhone = phoneEditText.getText().toString().trim();
                vipRequest(NPVIPCommandType.CheckVerifyCode, bindingPhone, codeEditText.getText().toString().trim());
            }
        }));

        stateTextView = contentTextView("");
        stateTextView.setTextColor(Color.parseColor("#b3a36b"));
        contentLinearLayout.addView(stateTextView);
    }

    private LinearLayout inputRow(EditText editText, String hint, String button, View.OnClickListener onClickListener) {
        LinearLayout rowLinearLayout = new LinearLayout(mAct);
        rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLinearLayout.setPadding(0, shortSide() / 48, 0, shortSide() / 48);

        editText.setSingleLine(true);
        editText.setHint(text(hint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize());
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextParams.weight = 1;
        editText.setLayoutParams(editTextParams);
        rowLinearLayout.addView(editText);

        Button actionButton = new Button(mAct);
        actionButton.setText(text(button));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize());
        actionButton.setOnClickListener(onClickListener);
        rowLinearLayout.addView(actionButton);
        return rowLinearLayout;
    }
}
