/*
 * Turns battery-level and connectivity broadcasts into OnUpdateDeviceInfo messages for Unity.
 * getListenerIntent supplies the matching filter for registration. onReceive nests a small JSON
 * payload under UPDATE_DEVICE_INFO and sends it through the SendMsgUnity given at construction.
 * Battery updates go out only when the computed percentage differs from the last one sent, tracked
 * in lastValue.
 */
package com.mitanix.best.oversea.api.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReceiver extends BroadcastReceiver
{
    private SendMsgUnity mMsg;
    private static final String UPDATE_DEVICE_INFO = "UPDATE_DEVICE_INFO";
    /**
     * Last battery percentage sent; -1 means none has been sent yet, so the first valid reading
     * always goes out.
     */
    int lastValue = -1;

    public DeviceInfoReceiver(SendMsgUnity msg)
    {
        mMsg = msg;
    }

    public IntentFilter getListenerIntent()
    {
        IntentFilter bFilter = new IntentFilter();
        bFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        bFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return bFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction() == Intent.ACTION_BATTERY_CHANGED)
        {
            int rawBatteryValue = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int batterValue = -1;

            // The level is scaled to a truncated percentage: level 37 with scale 50 gives 74. A
            // missing extra (-1) or a non-positive scale leaves -1, and nothing is sent.
            if (rawBatteryValue >= 0 && scale > 0)
                batterValue = (int) (rawBatteryValue * 100.0 / scale);

            if (batterValue >= 0 && (lastValue < 0 || lastValue != batterValue))
            {
                //化成Json并发送给unity，unity接受后调用相关方法。
                JSONObject jsonObject = new JSONObject();
                JSONObject js = new JSONObject();
                try
                {
                    js.put("BatteryValue", batterValue);
                    jsonObject.put(UPDATE_DEVICE_INFO, js);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                String ret = mMsg.ToJson(FunctionConstant.OnUpdateDeviceInfo, ErrorCode.Success, jsonObject.toString());
                mMsg.CallUnity(ret);
                lastValue = batterValue;
            }
        }
        else if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION)
        {
            JSONObject jsonObject = new JSONObject();
            JSONObject js = new JSONObject();
            try
            {
                // Network changes carry no details, only an empty NetChange marker, and are sent
                // on every matching broadcast with no de-duplication.
                js.put("NetChange", "");
                jsonObject.put(UPDATE_DEVICE_INFO, js);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            String ret = mMsg.ToJson(FunctionConstant.OnUpdateDeviceInfo, ErrorCode.Success, jsonObject.toString());
            mMsg.CallUnity(ret);
        }
    }
}
