package com.aldatia.vip_three;

import android.app.ProgressDialog;
import android.content.Context;

/** The VIP pages' waiting dialog: a spinner with a message while a VIP request is on its way; Back doesn't close it. */
public class NPVIPProgressDialog extends ProgressDialog {

    public NPVIPProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }
}
