/*
 * Shows a themed dialog whose layout is found by name at runtime, with a title and message given
 * through chained setters. Button presses are reported to OnCloseListener as 0 for next, 1 for
 * leave and 2 for settings. The flag passed to the four-argument constructor chooses between the
 * single next button and the row with the other two. onCreate reads mContext, which only the
 * four-argument constructor sets.
 */
package com.mitanix.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	
	private Context mContext;
	private OnCloseListener listener;
	private String descText;
	private String messageText;
	private TextView descTV,messageTV;
	private Button nextBtn;
	private boolean flag;
	private LinearLayout ll_step;
	private TextView leaveBtn,stepBtn;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CustomDialog(Context context, int theme,boolean flag,OnCloseListener listener) {
        super(context,theme);
        this.mContext = context;
        this.flag = flag;
        this.listener = listener;
    }  
    
	/**
	 * The text is copied into the views only in initView, during onCreate on the first show(), so
	 * both setters must be called before show.
	 */
	public CustomDialog setContentTitle(String title) {
	        this.descText = title;
	        return this;
	}
    
	public CustomDialog setMessage(String message) {
		this.messageText = message;
        return this;
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name; setContentView gets 0 if the package has no such layout.
        int contentView = mContext.getResources().getIdentifier("permission_custom_dialog", "layout", mContext.getPackageName());
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        initView();	
    }
    
	private void initView() {
		descTV = (TextView)findViewById(R.id.tv_desc);
		messageTV = (TextView)findViewById(R.id.tv_desc2);
		
        nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener the buttons do nothing and do not dismiss the dialog; the
                // listener is expected to dismiss it.
                if (listener != null) {
                    listener.onClick(CustomDialog.this, 0);
                }
            }
        });
		
        leaveBtn = (TextView)findViewById(R.id.leave_btn);
        leaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, 1);
                }
            }
        });
        
        stepBtn = (TextView)findViewById(R.id.step_btn);
        stepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	CustomDialog.this.listener.onClick(CustomDialog.this, 2);
                }
            }
        });
        
        ll_step = (LinearLayout) findViewById(R.id.ll_step);
        // Exactly one of the two button areas is visible, so each dialog offers either type 0 or
        // types 1 and 2.
        if(flag){
        	ll_step.setVisibility(View.VISIBLE);
        	nextBtn.setVisibility(View.GONE);
        }else{
        	ll_step.setVisibility(View.GONE);
        	nextBtn.setVisibility(View.VISIBLE);
        }

        // A null or empty title or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(descText)) {
        	descTV.setText(descText);
        }
        
        if(!TextUtils.isEmpty(messageText)){
        	messageTV.setText(messageText);
        }
        
	}
	
    public interface OnCloseListener {
        /**
         * methodId is 0, 1 or 2, matching the button pressed.
         */
        void onClick(Dialog dialog, int methodId);
    }
}
