package com.aldatia.toollist_three.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A list whose rows can be made deaf to touches while a dialog or an overlay page is open. */
public class NPChildClickableLinearLayout extends LinearLayout {

    private boolean childClickable = true;

    public NPChildClickableLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable;
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }
}
