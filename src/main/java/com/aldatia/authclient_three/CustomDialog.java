package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Activity act, int width, int height, int theme) {
		super(act, theme);
		mAct = act;
		this.height = height;
		this.width = width;
		density = getDensity(act);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
	}
	
	//custom background_drawable
	private String dialogBg = "bg_horizontal";
	private String buttonBg = "btn_horizontal";
	private String cancelBg = "btn_close";
	private String backBg = "btn_back";
	private String noneBackBg = "none";
	private String editBg = "input";
	private String confirm1 = "btn_confirm";
	private String confirm2 = "btn_confirm2";
	private String tokenBg = "input";
	
	private int width;
	private int height;
	private float density;
	private Activity mAct;
	private Button leftImageButton;
	private Button rightImageButton;
	private Button centerImageButton;
	private Button confirmBtn;
	private BitmapDrawable ob6;
	private BitmapDrawable ob7;
	private TextView titleTextView;
	private TextView tv;
	private EditText inputTokenEt;
	private TextView psTv;
	private TextView tokenTv;
	private TextView timeTv;
	private int buttonType = 0; //0:simple_had_button ， 2:two_button , 1:one_button, 3:input_token
	private int buttonWidth;
	private int buttonHeight;
	private boolean isConfirm = false;
	
	private int align = -1;
	private int npOrientation = 0;
	
	public CustomDialog setDialogContentView(int buttonType) {
		this.buttonType = buttonType;
		this.setContentView(dialogUI(mAct));
			final Window window = this.getWindow();
			final WindowManager.LayoutParams params = window.getAttributes();
			if(width > 0 && height > 0) {
				params.width = (int) (width * density);
				params.height = (int) (height * density);
			}
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		return this;
	}
	
	public CustomDialog setOrientation(int type) {
		this.npOrientation = type;
		return this;
	}
	
	public CustomDialog setWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}
	
	public CustomDialog setButtonWidthHeight(int width, int height) {
		this.buttonWidth = width;
		this.buttonHeight = height;
		return this;
	}
	
	public CustomDialog setContentAlign(int align) {
		this.align = align;
		return this;
	}
	
	// 左button
	public interface onLeftListener {
		void onClick(View view);
	}

	// 右button
	public interface onRightListener {
		void onClick(View view);
	}
	// 中間button
	public interface onCenterListener {
		void onClick(View view);
	}
	// 返回button
	public interface onBackListener {
		void onClick(View view);
	}
	// 關閉button
	public interface onCancelListener {
		void onClick(View view);
	}
	// 確認切換button
	public interface onConfirmListener {
		void onClick(View view, String token);
	}
	
	private onLeftListener leftListener;
	private onRightListener rightListener;
	private onCenterListener centerListener;
	private onBackListener backListener;
	private onCancelListener cancelListener;
	private onConfirmListener confirmListener;
	
	public CustomDialog setLeftListener(onLeftListener leftListener) {
		this.leftListener = leftListener;
		return this;
	}
	
	public CustomDialog setCenterListener(onCenterListener centerListener) {
		this.centerListener = centerListener;
		return this;
	}
	
	public CustomDialog setRightListener(onRightListener rightListener) {
		this.rightListener = rightListener;
		return this;
	}	
	
	public CustomDialog setBackListener(onBackListener backListener) {
		this.backListener = backListener;
		return this;
	}	
	
	public CustomDialog setCancelListener(onCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}
	
	public CustomDialog setConfirmListener(onConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
		return this;
	}
	
	
	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
	
	public CustomDialog setTitle(String title) {
		titleTextView.setText(title);
		return this;
	}
	
	public CustomDialog setContent(String content) {
		tv.setText(content);
		return this;
	}
	
	public CustomDialog setPsTxt(String ps) {
		psTv.setText(ps);
		return this;
	}
	
	public CustomDialog setTokenTxt(String token) {
		tokenTv.setText(token);
		return this;
	}
	
	public CustomDialog setTimeTv(String time) {
		timeTv.setText(time);
		return this;
	}
	
	public CustomDialog setLeftButtonTxt(String leftContent, int size) {
		leftImageButton.setText(leftContent);
		if( size != 0 ) {
			leftImageButton.setTextSize(size);
		}
		return this;
	}
	
	public CustomDialog setRightButtonTxt(String rightContent, int size) {
		rightImageButton.setText(rightContent);
		if( size != 0 ) {
			rightImageButton.setTextSize(size);
		}
		return this;
	}
	
	public CustomDialog setCenterButtonTxt(String centerContent, int size) {
		centerImageButton.setText(centerContent);
		if( size != 0 ) {
			centerImageButton.setTextSize(size);
		}
		return this;
	}
	

	
	private View dialogUI(Activity act) {
		
		RelativeLayout baseLayout = new RelativeLayout(act);
			RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			baseLayout.setLayoutParams(baseLayoutParams);
			baseLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
			baseLayout.setMinimumHeight(100);
				LinearLayout linearLayout = new LinearLayout(act);
					LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					linearLayout.setLayoutParams(linearLayoutParams);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
				baseLayout.addView(linearLayout);

					LinearLayout titleLinearLayout = new LinearLayout(act);
					LinearLayout.LayoutParams titleLinearLayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
					titleLinearLayoutParams.setMargins((int)(12 * density), (int)(10 * density), (int)(12 * density), 0);
					titleLinearLayout.setLayoutParams(titleLinearLayoutParams);
					titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.addView(titleLinearLayout);

						Button backButton = new Button(act);
						LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
							(int)(30 * density),
							(int)(30 * density));
							backParams.rightMargin = 2;
							backParams.gravity = Gravity.CENTER_HORIZONTAL;
						
							if( buttonType == 1 || buttonType == 10 || buttonType == 9 ) {
								backButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
							} else {
								backButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, backBg));
								backButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"));
							}
							backButton.setLayoutParams(backParams);
							titleLinearLayout.addView(backButton);
							if( buttonType != 1 && buttonType != 10 ) {
								backButton.setOnClickListener(new View.OnClickListener() {
		  
										@Override
										public void onClick(View v) {
											if( backListener != null ) {
												backListener.onClick(v);
											}
										}
									});
							}
						
						//tvTitle 中間title
						titleTextView = new TextView(act);
							LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							titleLayoutParams.weight = 1;
							titleTextView.setGravity(Gravity.CENTER);
							titleTextView.setLayoutParams(titleLayoutParams);
							titleTextView.setTextColor(Color.BLACK);
							titleLinearLayout.addView(titleTextView);
						
						// 關閉button 
							Button cencelButton = new Button(act);
							LinearLayout.LayoutParams cencelParams = new LinearLayout.LayoutParams(
									(int)(30 * density),
									(int)(30 * density));										
									cencelParams.rightMargin = 2;
									cencelParams.gravity = Gravity.CENTER_HORIZONTAL;
								
								if( buttonType == 10 || buttonType == 9 ) {
									cencelButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
								} else {
									cencelButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, cancelBg));
									cencelButton.setText(NPUtil.getStringFromXml(mAct, "button_close"));
								}
								cencelButton.setLayoutParams(cencelParams);
								titleLinearLayout.addView(cencelButton);
								cencelButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if( cancelListener != null ) {
												cancelListener.onClick(v);
											}
										}
									});
					
						//提示語
						tv = new TextView(act);
						LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									if( buttonType >= 3 && buttonType != 10 && buttonType != 9 ) {
										
									} else {
										textLayoutParams.weight = 1;
									}
									if( buttonType == 0 ) {
										textLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), (int)(25 * density));
									} else if( buttonType == 3 ) {
										tv.setTextSize(11);
										textLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), (int)(6 * density));
									} else {
										textLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
									}
									if( this.align != -1 ) {
										tv.setGravity(align);
									} else {
										tv.setGravity(Gravity.LEFT);
										tv.setGravity(Gravity.CENTER_VERTICAL);
									}
									tv.setLayoutParams(textLayoutParams);
									tv.setTextColor(Color.BLACK);
									linearLayout.addView(tv);
						
					
					if( buttonType == 3 ) {
						
						LinearLayout inputTokenEtLayout = new LinearLayout(act);
						LinearLayout.LayoutParams inputTokenLinearLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						inputTokenLinearLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
						inputTokenEtLayout.setLayoutParams(inputTokenLinearLayoutParams);
						inputTokenEtLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.addView(inputTokenEtLayout);
						
						// token 輸入框，輸入滿12字才可確認
						inputTokenEt = new EditText(act);	
						inputTokenEt.setTextColor(Color.BLACK);
						inputTokenEt.setSingleLine();
						inputTokenEt.setInputType(InputType.TYPE_CLASS_TEXT);
						
						InputFilter[] filters = { 
                                 new InputFilter.LengthFilter(12) 	                        	
                         };
                        inputTokenEt.setFilters(filters);
						LinearLayout.LayoutParams inputTokenEtLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, (int)(40 * density));
								inputTokenEtLayoutParams.setMargins((int)(5 * density), 0, (int)(2 * density), 0);
								inputTokenEtLayoutParams.weight = 1;
								inputTokenEt.setGravity(Gravity.LEFT);
								inputTokenEt.setGravity(Gravity.CENTER_VERTICAL);
								inputTokenEt.setLayoutParams(inputTokenEtLayoutParams);
								inputTokenEt.setPadding((int)(10 * density), 0, 0, 0);
								inputTokenEt.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, editBg));
								inputTokenEtLayout.addView(inputTokenEt);
								inputTokenEt.addTextChangedListener(new TextWatcher() {
								
									@Override
									public void onTextChanged(CharSequence s, int start, int before,
											int count) {
										if( inputTokenEt.getText().length() == 12 ) {
											confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm1));
											isConfirm = true;
										} else {
											confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));
											isConfirm = false;
										}
										
									}
								
									@Override
									public void beforeTextChanged(CharSequence s, int start,
											int count, int after) {
										
									}
								
									@Override
									public void afterTextChanged(Editable s) {
										
									}
								});
													
								//確認切換、更換token button
								confirmBtn = new Button(act);
								LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
										(int)(30 * density),
										(int)(30 * density));
										confirmParams.setMargins(5, 0, 10, 0);
										confirmParams.leftMargin = 2;
										confirmParams.gravity = Gravity.CENTER_VERTICAL;
										confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));
										confirmBtn.setText(NPUtil.getStringFromXml(mAct, "transfer_dialog_button5"));
										confirmBtn.setLayoutParams(confirmParams);
										inputTokenEtLayout.addView(confirmBtn);
										confirmBtn.setOnClickListener(new View.OnClickListener() {	
											@Override
												public void onClick(View v) {
												if( confirmListener != null && isConfirm == true ) {
													confirmListener.onClick(v, inputTokenEt.getText().toString());
												} 
											}
										});
								
									psTv = new TextView(act);
									LinearLayout.LayoutParams psTextLayoutParams = new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
											psTextLayoutParams.setMargins((int)(20 * density), (int)(6 * density), (int)(20 * density), 0);
											if( buttonType == 3 ) {
												psTv.setTextSize(11);
											}
											psTv.setGravity(Gravity.LEFT);
											psTv.setGravity(Gravity.CENTER_VERTICAL);
											psTv.setLayoutParams(psTextLayoutParams);
											psTv.setTextColor(Color.BLACK);
											linearLayout.addView(psTv);
					}						
											
					if( buttonType == 4 ) {
						 //target token
						tokenTv = new TextView(act);
						LinearLayout.LayoutParams tokenTextLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
								tokenTextLayoutParams.setMargins((int)(20 * density), (int)(5 * density), (int)(20 * density), 0);
									tokenTextLayoutParams.height = (int)(40 * density);
									tokenTv.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, tokenBg));
									tokenTv.setGravity(Gravity.LEFT);
									tokenTv.setGravity(Gravity.CENTER_VERTICAL);
									tokenTv.setLayoutParams(tokenTextLayoutParams);
									tokenTv.setTextColor(Color.BLACK);
									tokenTv.setPadding( (int)(10 * density), 0, 0, 0 );
									linearLayout.addView(tokenTv);

						timeTv = new TextView(act);	
						LinearLayout.LayoutParams timeTextLayoutParams = new LinearLayout.LayoutParams(
						    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
										timeTextLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
										timeTv.setGravity(Gravity.LEFT);
										timeTv.setText(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13"));
										timeTv.setGravity(Gravity.CENTER_VERTICAL);
										timeTv.setLayoutParams(timeTextLayoutParams);
										timeTv.setTextColor(Color.BLACK);
										linearLayout.addView(timeTv);

								psTv = new TextView(act);
								LinearLayout.LayoutParams psTextLayoutParams = new LinearLayout.LayoutParams(
							    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
										psTextLayoutParams.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
										psTv.setGravity(Gravity.LEFT);
										psTv.setGravity(Gravity.CENTER_VERTICAL);
										psTv.setLayoutParams(psTextLayoutParams);
										psTv.setTextColor(Color.BLACK);
										linearLayout.addView(psTv);
					}


					if(buttonType == 1 || buttonType == -1 || buttonType == 9) {
				
					LinearLayout linearLayout2 = new LinearLayout(act);
					LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					if( buttonType == 9 ) {
						linearLayoutParams2.setMargins((int)(13 * density), (int)(8 * density),(int)(13 * density), (int)(13 * density));
					} else {
						linearLayoutParams2.setMargins((int)(13 * density), 0,(int)(13 * density), (int)(13 * density));
					}
					linearLayout2.setOrientation(LinearLayout.VERTICAL);
					linearLayout2.setLayoutParams(linearLayoutParams2);
					linearLayout.addView(linearLayout2);
							
							centerImageButton = new Button(act);
							centerImageButton.setTextColor(Color.WHITE);
								if( buttonType == 1 ) {
									centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
								} else if( buttonType == -1 ) {
									centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"));
								}
							centerImageButton.setTextSize(11);
							
							LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
								(int)(130 * density), (int)(35 * density));
									imageButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
									imageButtonLayoutParams.weight = 1;
									centerImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
									centerImageButton.setLayoutParams(imageButtonLayoutParams);
									linearLayout2.addView(centerImageButton);
									centerImageButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if( centerListener != null ) {
												centerListener.onClick(v);
											}
										}
									});
					}			
									
									if( buttonType == 2 || buttonType == 10 ) {
										LinearLayout linearLayout2 = new LinearLayout(act);
										LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
												LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
										if( buttonType == 10 ) {
											linearLayoutParams2.setMargins((int)(13 * density), (int)(8 * density),(int)(13 * density), (int)(13 * density));
										} else {
											linearLayoutParams2.setMargins((int)(13 * density), 0,(int)(13 * density), (int)(13 * density));
										}
										linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
										linearLayout2.setLayoutParams(linearLayoutParams2);
										linearLayout.addView(linearLayout2);
												leftImageButton = new Button(act);
												leftImageButton.setTextColor(Color.WHITE);
												leftImageButton.setTextSize(10);
												LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
													LayoutParams.WRAP_CONTENT, (int)(35 * density));
														imageButtonLayoutParams.rightMargin = 3;
														imageButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
														imageButtonLayoutParams.weight = 1;
														leftImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
														leftImageButton.setLayoutParams(imageButtonLayoutParams);
														linearLayout2.addView(leftImageButton);
														leftImageButton.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																if( leftListener != null ) {
																	leftListener.onClick(v);
																}
															}
														});
														
										rightImageButton = new Button(act);
										rightImageButton.setTextColor(Color.WHITE);
										rightImageButton.setTextSize(10);
										LinearLayout.LayoutParams imageButtonLayoutParams2 = new LinearLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT, (int)(35 * density));
														imageButtonLayoutParams2.leftMargin = 3;
														imageButtonLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
														imageButtonLayoutParams2.weight = 1;
														rightImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
														rightImageButton.setLayoutParams(imageButtonLayoutParams2);
														linearLayout2.addView(rightImageButton);
														rightImageButton.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																if( rightListener != null ) {
																	rightListener.onClick(v);
																}
															}
														});
													}

		return baseLayout;
	}
	
	private Bitmap decodeBase64(String input) { 
	    byte[] decode = Base64.decode(input, Base64.DEFAULT); 
	    return BitmapFactory.decodeByteArray(decode, 0, decode.length); 
	}
}
