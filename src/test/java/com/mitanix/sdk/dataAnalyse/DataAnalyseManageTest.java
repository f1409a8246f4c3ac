package com.mitanix.sdk.dataAnalyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.mitanix.best.MainActivity;
import com.mitanix.best.oversea.api.unity.GameBridge;
import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class DataAnalyseManageTest {

    private int seen;

    @Test
    public void deviceRecordAndGameEventsReachStats() throws Exception {
        // Unity's start: the strategy starts the analytics
        GameBridge bridge = start();
        waitFor(() -> !records("device").isEmpty());

        // _gameEvent {"isSelfSDK":true,..}: the write thread files it; the server refuses the first upload
        bridge.currentStrategy._gameEvent("{\"isSelfSDK\":true,\"type\":\"guide\",\"point\":\"3\",\"patchVer\":\"1.0.2\"}");
        fileEvents();
        PublisherServer.standin("stats/status", "1");
        DataAnalyseManage.getInstance().sendDataServer();
        PublisherServer.standin("stats/status", "0");
        assertTrue(records("step_point").isEmpty());

        // the next event goes into the same file; the next upload carries both
        bridge.currentStrategy._gameEvent("{\"isSelfSDK\":true,\"type\":\"guide\",\"point\":\"4\",\"patchVer\":\"1.0.2\"}");
        fileEvents();
        DataAnalyseManage.getInstance().sendDataServer();
        List<JSONObject> events = records("step_point");
        assertEquals(2, events.size());
        assertEquals("3", events.get(0).getString("point"));
        assertEquals("4", events.get(1).getString("point"));
        assertEquals("guide", events.get(1).getString("type"));
        assertEquals("1.0.2", events.get(1).getString("patchVer"));
        assertEquals("2001", events.get(1).getString("channel"));
        assertEquals("1.0", events.get(1).getString("gameVer"));
    }

    @Test
    public void uploadLeavesNoDataFileOpen() throws Exception {
        GameBridge bridge = start();
        bridge.currentStrategy._gameEvent(guide("7"));
        fileEvents();
        DataAnalyseManage.getInstance().sendDataServer();
        assertEquals("7", records("step_point").get(0).getString("point"));
        // every data file read is closed again: none of those sent and deleted stays open
        String dir = Constant.PACKAGE_NAME + "_" + Constant.data_channel[1] + "/";
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String file = Files.readSymbolicLink(fd.toPath()).toString();
                assertTrue(file, !(file.contains(dir) && file.endsWith("(deleted)")));
            } catch (NoSuchFileException closed) {
            }
        }
    }

    @Test
    public void storeCoinEventWithoutSumLeavesTheGameRunning() throws Exception {
        start().currentStrategy._gameEvent("{\"isSelfSDK\":false,\"event\":\"get_store_coin\",\"channel_type\":\"\",\"channel_amount\":\"\",\"currency\":\"\",\"valueToSum\":\"\"}");
    }

    @After
    public void tearDown() {
        DataAnalyseManage.getInstance().m_isPause = false;
    }

    private GameBridge start() throws Exception {
        hold();
        // the write threads of earlier starts end (an interrupt in their sleep ends their loop): this start's files alone
        String loop = DataAnalyseManage.class.getName() + "$";
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(loop))) {
                thread.interrupt();
            }
        });
        seen = new JSONArray(PublisherServer.standin("stats", "")).length();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameBridge bridge = new GameBridge("oversea");
        bridge._setStrategy("AldaTia");
        return bridge;
    }

    /**
     * The analytics threads of every test so far run on the one DataAnalyseManage, so uploads of earlier tests' threads
     * could take or repeat this test's. They are held (m_isPause) but for the write thread's pass that files the events
     * given, while the stats stand-in refuses every upload; the test's own uploads then run alone.
     */
    private static void fileEvents() throws Exception {
        PublisherServer.standin("stats/status", "1");
        DataAnalyseManage.getInstance().m_isPause = false;
        waitFor(() -> !BuffDataManage.getInstance().isHaveData());
        hold();
        PublisherServer.standin("stats/status", "0");
    }

    /** Holds the analytics threads and waits until each is asleep between its passes, none still writing or sending. */
    private static void hold() throws Exception {
        DataAnalyseManage.getInstance().m_isPause = true;
        String loop = DataAnalyseManage.class.getName() + "$";
        waitFor(() -> Thread.getAllStackTraces().values().stream().allMatch(stack -> {
            int caller = 0;
            while (caller < stack.length && stack[caller].getClassName().equals(Thread.class.getName())) {
                caller++;
            }
            boolean asleep = stack.length > caller && stack[0].getMethodName().startsWith("sleep") && stack[caller].getClassName().startsWith(loop);
            return asleep || Arrays.stream(stack).noneMatch(frame -> frame.getClassName().startsWith(loop));
        }));
    }

    private static String guide(String point) {
        return "{\"isSelfSDK\":true,\"type\":\"guide\",\"point\":\"" + point + "\",\"patchVer\":\"1.0.2\"}";
    }

    /** The data of the records of this type and this device that the stats stand-in got since the test began. */
    private List<JSONObject> records(String type) throws Exception {
        JSONArray all = new JSONArray(PublisherServer.standin("stats", ""));
        List<JSONObject> found = new ArrayList<>();
        for (int i = seen; i < all.length(); i++) {
            JSONObject data = all.getJSONObject(i).getJSONObject("data");
            if (type.equals(all.getJSONObject(i).getString("type")) && BaseDataTools.getUUid().equals(data.getString("UUID"))) {
                found.add(data);
            }
        }
        return found;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
