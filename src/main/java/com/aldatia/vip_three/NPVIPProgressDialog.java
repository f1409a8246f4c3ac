package com.aldatia.vip_three;

import android.app.ProgressDialog;
import android.content.Context;

/** The VIP pages' waiting dialog. */
public class NPVIPProgressDialog extends ProgressDialog {

    public NPVIPProgressDialog(Context context) {
        super(context);
    }
}
