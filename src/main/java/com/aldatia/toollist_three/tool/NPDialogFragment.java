/*
 * AlertDialog with a message and up to three buttons, configured by the fragment arguments and
 * optional listeners. onCreate reads the texts from getArguments. onCreateDialog then builds a
 * Holo Light dialog, adding each button only when its listener has been set, and each button click
 * is passed on to that listener.
 */
package com.aldatia.toollist_three.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class NPDialogFragment extends DialogFragment {

    /**
     * These empty defaults are replaced in onCreate; a key absent from the arguments makes its
     * field null.
     */
    private String content = "";
    private String leftbtn = "";
    private String rightbtn = "";
    private String canterbtn = "";
    private String url = "";

    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;
    private onCenterButtonListener centerButtonListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
        builder.setMessage(content);

        if (positiveButtonListener != null) {
            // The positive button takes its label from leftbtn and the negative one from rightbtn.
            // A button without a listener is left out, so with no listeners the dialog shows only
            // the message.
            builder.setPositiveButton(leftbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The listener field is read at click time, so replacing it after creation
                    // changes what an existing button calls.
                    positiveButtonListener.onClick(dialog, id);      //透過實例執行onClick
                }
            });
        }
        if (negativeButtonListener != null) {
            builder.setNegativeButton(rightbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    negativeButtonListener.onClick(dialog, id);      //透過實例執行onClick
                }
            });
        }
        if (centerButtonListener != null) {
            builder.setNeutralButton(canterbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    centerButtonListener.onClick(dialog, id);      //透過實例執行onClick
                }
            });
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setArguments must have been called before the fragment is created; without it mArgs is
        // null and the reads below throw.
        Bundle mArgs = getArguments();
        content = mArgs.getString("content");
        leftbtn = mArgs.getString("leftbtn");
        rightbtn = mArgs.getString("rightbtn");
        canterbtn = mArgs.getString("canterbtn");
        url = mArgs.getString("url");
    }

    /**
     * Returns this for chaining. A setter called after the dialog is built cannot add a button
     * that was left out.
     */
    public NPDialogFragment setPositiveButtonListener(onPositiveButtonListener listener){
        positiveButtonListener = listener;
        return this;
    }

    public NPDialogFragment setNegativeButtonListener(onNegativeButtonListener listener){
        negativeButtonListener = listener;
        return this;
    }

    public NPDialogFragment setCenterButtonListener(onCenterButtonListener listener){
        centerButtonListener = listener;
        return this;
    }

    /**
     * Each of these interfaces receives the dialog and the clicked button id, such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    public static interface onPositiveButtonListener {
        void onClick(DialogInterface dialog, int id);
    }

    public static interface onNegativeButtonListener {
        void onClick(DialogInterface dialog, int id);
    }

    public static interface onCenterButtonListener {
        void onClick(DialogInterface dialog, int id);
    }

}
