package com.aldatia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the "com.android.vending.billing.PURCHASES_UPDATED" message from the Play Store.
 * <p>
 * Purchases can occur outside of the app (promo codes, or a purchase finished on another device);
 * the listener is told so that it can query the inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Listener interface for received broadcast messages. Nothing to do by default.
     */
    public interface IabBroadcastListener {
        default void receivedBroadcast() {
        }
    }

    /** The Intent action that this Receiver should filter for. */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
