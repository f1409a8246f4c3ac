package com.aldatia.vip_three;

import static testing.Await.await;
import static testing.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.mitanix.best.MainActivity;
import com.mitanix.best.oversea.api.unity.GameBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPVIPDialogTest {

    private GameBridge bridge;
    private String uid;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        Field icon = NPToolList.class.getDeclaredField("npToolList");
        icon.setAccessible(true);
        icon.set(null, null);
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = new GameBridge("oversea");
        bridge._setStrategy("AldaTia");
        uid = await(() -> LocalData.getNPGameUid(game, true).isEmpty() ? null : LocalData.getNPGameUid(game, true));
        bridge.currentStrategy._enterServer("{\"serverId\":\"1\"}");
    }

    private void startGame(boolean vip) throws Exception {
        PublisherServer.standin("vip/member", "{\"GameUID\":\"" + uid + "\",\"VIP\":" + vip + "}");
        NPPlayGameSDK.isVIPPlayer = !vip;
        bridge.currentStrategy._startGame("{\"roleId\":\"r1\"}");
        await(() -> NPPlayGameSDK.isVIPPlayer == vip);
        // _startGame also shows the tool list's icon; wait for it, so that none of it reaches a later test
        await(() -> NPToolList.getInstance().isShowing());
    }

    @Test
    public void vipPlayerGetsVIPCentreAtStartGame() throws Exception {
        startGame(true);
        Dialog centre = await(NPVIPDialogTest::centre);
        assertTrue(text(centre.getWindow().getDecorView(), "VIP中心") != null);
    }

    @Test
    public void nonVIPPlayerGetsNoVIPCentre() throws Exception {
        startGame(false);
        assertNull(centre());
    }

    @Test
    public void rightCodeBindsAndWrongCodeIsRefused() throws Exception {
        List<String> heard = new ArrayList<>();
        NPGameInfo.toollistVIPListener = (code, message) -> heard.add(code + " " + message);
        startGame(true);
        Dialog centre = await(NPVIPDialogTest::centre);
        View root = centre.getWindow().getDecorView();
        // the binding page asks whether a phone is bound before it shows its fields
        List<EditText> fields = await(() -> all(root, EditText.class).isEmpty() ? null : all(root, EditText.class));
        fields.get(0).setText("0912345678");
        text(root, "取得驗證碼").performClick();
        await(() -> text(root, "驗證碼已發送至 0912345678"));
        String code = PublisherServer.standin("vip/code", "0912345678");
        fields.get(1).setText(code.equals("000000") ? "000001" : "000000");
        text(root, "確認綁定").performClick();
        await(() -> heard.size() == 1);
        assertEquals("-1 驗證碼錯誤，請重新輸入", heard.get(0));
        assertTrue(centre.isShowing());
        fields.get(1).setText(code);
        text(root, "確認綁定").performClick();
        await(() -> !centre.isShowing());
        assertEquals("1 0912345678", heard.get(1));
    }

    private static Dialog centre() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NPVIPDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
