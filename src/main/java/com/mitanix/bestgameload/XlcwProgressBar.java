/*
 * Progress bar that sizes itself from a background drawable, found by resource name when it is
 * constructed, and from the screen width. Setting the same progress twice in a row forces a
 * redraw.
 */
package com.mitanix.bestgameload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

@SuppressLint("NewApi")
public class XlcwProgressBar extends ProgressBar{
	private int tempPropress = 0;
	private Drawable backgroundDrawable;  
	private Context mContext;
	public XlcwProgressBar(Context context)
	{
		this(context,null);
	}
	public XlcwProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	public XlcwProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		int backgroundId = LoadingClass.GetResourceId(mContext, "xlcw_best_loadingscroll_bg", "drawable");
		backgroundDrawable = LoadingClass.getDrawable(mContext, backgroundId);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
	        int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Height comes from the drawable's intrinsic height, ignoring the height spec the parent
	    // passed.
	    int height =backgroundDrawable.getIntrinsicHeight();
	    
	    int screenWidth = LoadingClass.getScreenWidth(mContext);
	    
	    // Width is the screen width less 3.5 percent, rounded down: 1080 gives 1080 - 37.8 =
	    // 1042.2, so 1042.
	    int width = (int) Math.floor(screenWidth - ((double) screenWidth) * 0.035);
	    setMeasuredDimension(width, height);
	}
	
	    @Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
	    super.setProgress(progress);
	    // A repeated value triggers invalidate; a new value is only stored, so the next identical
	    // call redraws.
	    if (progress == tempPropress) {
	        invalidate();
	    } else {
	        tempPropress = progress;
	    }
	}

}
