package com.aldatia.toollist_three.tool;

import android.app.Dialog;
import android.content.Context;

/** The tool list pages' own dialog (the pages keep a field of this type). */
public class NPToolCustomDialog extends Dialog {

    public NPToolCustomDialog(Context context) {
        super(context);
    }
}
