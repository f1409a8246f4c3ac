/*
 * Shows a dialog with no title, a message text and one confirm button, finding its layout and
 * views by resource name at run time. The constructor sets the content view before init looks up
 * the views, so findViewById can resolve them. Until setCustomDialogConfirmListener replaces it,
 * the confirm button just dismisses the dialog.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NPGBCustomDialogV3 extends Dialog{
	
	private Context context;
	private Button btn_confirm;
	private TextView txt_message;
	private String dialogMessage;
	private View.OnClickListener onclickConfirm;
	
	/**
	 * This is the default confirm action, and it only closes the dialog.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public NPGBCustomDialogV3(Context context){
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getIdentifier returns 0 when the app's package has no layout named custom_dialog.
		int layoutID = context.getResources().getIdentifier("custom_dialog", "layout", context.getPackageName());
		this.setContentView(layoutID);
		init();
		
	}
	
	private void init(){
		int viewidMessage, viewidBtnConfirm;
		
		viewidMessage = context.getResources().getIdentifier("text_content", "id", context.getPackageName());
		viewidBtnConfirm = context.getResources().getIdentifier("btn_confirm", "id", context.getPackageName());
		
		txt_message = (TextView)(this.findViewById(viewidMessage));
		btn_confirm = (Button)(this.findViewById(viewidBtnConfirm));
		btn_confirm.setOnClickListener(onClick);
	}
	
	/**
	 * Writes straight into the text view, which init has already looked up.
	 */
	public void setMessage(String message){
		this.dialogMessage = message;
		txt_message.setText(dialogMessage);
	}
	
	/**
	 * This replaces the default dismiss listener, so a confirm click closes the dialog only if the
	 * given listener does so itself.
	 */
	public void setCustomDialogConfirmListener(View.OnClickListener l){
		onclickConfirm = l;
		btn_confirm.setOnClickListener(onclickConfirm);
	}
}
