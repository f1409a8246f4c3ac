package com.mitanix.best.oversea.api.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReceiverTest {

    @Test
    public void batteryAndNetworkReachUnity() throws Exception {
        UnityMessages.record();
        Application app = RuntimeEnvironment.getApplication();
        SendMsgUnity msg = new SendMsgUnity(UnityPlayer.class, "oversea",
                UnityPlayer.class.getMethod("UnitySendMessage", String.class, String.class, String.class));
        DeviceInfoReceiver receiver = new DeviceInfoReceiver(msg);
        app.registerReceiver(receiver, receiver.getListenerIntent());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = UnityMessages.last(FunctionConstant.OnUpdateDeviceInfo);
        assertEquals(0, battery.getInt("ErrorCode"));
        assertEquals(80, new JSONObject(battery.getString("Data")).getJSONObject("UPDATE_DEVICE_INFO").getInt("BatteryValue"));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject net = UnityMessages.last(FunctionConstant.OnUpdateDeviceInfo);
        assertEquals("", new JSONObject(net.getString("Data")).getJSONObject("UPDATE_DEVICE_INFO").getString("NetChange"));
    }
}
