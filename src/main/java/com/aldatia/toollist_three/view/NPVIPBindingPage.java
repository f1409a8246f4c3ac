package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.aldatia.toollist_three.tool.OnToollistVIPListener;

/**
 * The VIP tab's binding page. Placeholder so that the tool list compiles; the page itself is issue J's
 * (the tool list's VIP tab shows only for VIP players).
 */
public class NPVIPBindingPage {

    private Activity mAct;
    private OnBindingWindowsStateListener listener;

    public interface OnBindingWindowsStateListener {
        void onEvent(int Code, String Message);
    }

    public NPVIPBindingPage(Activity act, int orientation, int bannershortside, int bannerlongside, String title,
                            OnToollistVIPListener vipListener, OnBindingWindowsStateListener listener) {
        this.mAct = act;
        this.listener = listener;
    }

    public View createBindingView() {
        return new FrameLayout(mAct);
    }
}
