package com.aldatia.toollist_three.fragment;

import static testing.Await.await;
import static testing.Await.idle;
import static com.aldatia.vip_three.NPVIPDialogTest.all;
import static com.aldatia.vip_three.NPVIPDialogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.mitanix.best.MainActivity;
import com.mitanix.best.oversea.api.unity.GameBridge;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPVIPFragmentTest {

    private Activity game;
    private String uid;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        Field icon = NPToolList.class.getDeclaredField("npToolList");
        icon.setAccessible(true);
        icon.set(null, null);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        new GameBridge("oversea")._setStrategy("AldaTia");
        uid = await(() -> LocalData.getNPGameUid(game, true).isEmpty() ? null : LocalData.getNPGameUid(game, true));
    }

    /** What _startGame does, waiting for the VIP query before the tool list comes; then the icon opens it. */
    private NPToolListActivity openToolList(boolean vip) throws Exception {
        PublisherServer.standin("vip/member", "{\"GameUID\":\"" + uid + "\",\"VIP\":" + vip + "}");
        NPPlayGameSDK.isVIPPlayer = !vip;
        XLNPSDKAuth.getInstance().showVIPDialog();
        await(() -> NPPlayGameSDK.isVIPPlayer == vip);
        XLNPSDKAuth.getInstance().setToolListInfo("r1", "1");
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        View button = await(() -> {
            for (View view : windows.getViews()) {
                if (view.findViewById(106) != null) {
                    return view.findViewById(106);
                }
            }
            return null;
        });
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent;
        while (!(intent = shadowOf(game).getNextStartedActivity()).getComponent().getClassName()
                .equals(NPToolListActivity.class.getName())) {
            // the login's news pop-up
        }
        NPToolListActivity toolList = Robolectric.buildActivity(NPToolListActivity.class, intent).setup().get();
        idle();
        return toolList;
    }

    private static List<Button> tabs(Activity activity) {
        List<Button> tabs = new ArrayList<>();
        for (Button button : all(activity.getWindow().getDecorView(), Button.class)) {
            if (button.getTag() instanceof Integer) {
                tabs.add(button);
            }
        }
        return tabs;
    }

    /** How many go buttons (前往) the tool list shows: one, the banner's. */
    private static long goButtons(Activity activity) {
        return all(activity.getWindow().getDecorView(), Button.class).stream().filter(b -> "前往".contentEquals(b.getText())).count();
    }

    /** The VIP tab opened: its root view once the list has come. */
    private View vipList(NPToolListActivity toolList) throws Exception {
        tabs(toolList).get(4).performClick();
        View root = toolList.getWindow().getDecorView();
        await(() -> text(root, "VIP商城"));
        return root;
    }

    @Test
    public void nonVIPPlayerHasNoVIPTab() throws Exception {
        assertEquals(4, tabs(openToolList(false)).size());
    }

    @Test
    public void vipTabWithNewerLogDateShowsRedDotUntilOpened() throws Exception {
        LocalData.saveToollistLogdate(game, "{\"NP9SGROUPLOGDATE\":\"20240101\",\"NP9SVIPLOGDATE\":\"20231231\"}");
        NPToolListActivity toolList = openToolList(true);
        Button vipTab = tabs(toolList).get(4);
        View dot = ((ViewGroup) vipTab.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        View root = vipList(toolList);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals("20240101", new JSONObject(LocalData.getToollistLogdate(game, true)).getString("NP9SVIPLOGDATE"));
        List<TextView> texts = all(root, TextView.class);
        int last = -1;
        for (String title : new String[] {"手機綁定", "VIP專屬優惠", "VIP禮包序號", "VIP商城"}) {
            assertTrue(title, texts.indexOf(text(root, title)) > last);
            last = texts.indexOf(text(root, title));
        }
    }

    @Test
    public void bindRowBindsPhoneAndReloadsList() throws Exception {
        View root = vipList(openToolList(true));
        ((View) text(root, "手機綁定").getParent()).performClick();
        await(() -> text(root, "取得驗證碼"));
        List<EditText> fields = all(root, EditText.class);
        fields.get(0).setText("0987654321");
        text(root, "取得驗證碼").performClick();
        await(() -> text(root, "驗證碼已發送至 0987654321"));
        fields.get(1).setText(PublisherServer.standin("vip/code", "0987654321"));
        text(root, "確認綁定").performClick();
        await(() -> text(root, "已綁定手機 0987654321"));
        assertNull(text(root, "取得驗證碼"));
    }

    @Test
    public void newsRowShowsOffersAndGiftRowOpensGiftPage() throws Exception {
        View root = vipList(openToolList(true));
        ((View) text(root, "VIP專屬優惠").getParent()).performClick();
        await(() -> text(root, "2024-02-01"));
        text(root, "返回").performClick();
        assertNull(text(root, "2024-02-01"));
        ((View) text(root, "VIP禮包序號").getParent()).performClick();
        await(() -> text(root, "VIP月禮包"));
        ((View) text(root, "VIP月禮包").getParent()).performClick();
        WebView page = await(() -> all(root, WebView.class).isEmpty() ? null : all(root, WebView.class).get(0));
        assertEquals("https://api-sdk.sdkvendor.example/pages/vipgift1.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void marketRowOpensStoreInBrowserAfterAsking() throws Exception {
        NPToolListActivity toolList = openToolList(true);
        View root = vipList(toolList);
        ((View) text(root, "VIP商城").getParent()).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // earlier starts (the news after login) may still be queued: look for the browser's
        Intent browser = await(() -> {
            Intent started = shadowOf(toolList).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });
        assertEquals("https://api-sdk.sdkvendor.example/pages/vipstore.html", browser.getDataString());
    }

    private static final String TITLES = "/api/ToolList/GameToolsVVIPMainTitle";
    private static final String GIFTS = "/api/ToolList/GetVIPGiftListInfo";

    @Test
    public void emptyGiftAndVIPListsShowNoRows() throws Exception {
        PublisherServer.standin("reply", GIFTS + " {\"Status\":1,\"Data\":[]}");
        try {
            NPToolListActivity toolList = openToolList(true);
            View root = vipList(toolList);
            ((View) text(root, "VIP禮包序號").getParent()).performClick();
            await(() -> text(root, "禮包名稱"));
            PublisherServer.standin("reply", TITLES + " {\"Status\":1,\"LogDate\":\"20240101\",\"Data\":[]}");
            tabs(toolList).get(4).performClick(); // the tab again reloads its list
            await(() -> all(root, SwipeRefreshLayout.class).size() == 1);
            assertNull(text(root, "VIP商城"));
        } finally {
            PublisherServer.standin("reply", GIFTS);
            PublisherServer.standin("reply", TITLES);
        }
    }

    @Test
    public void failedRepliesStopTheSpinners() throws Exception {
        View root = vipList(openToolList(true));
        PublisherServer.standin("reply", TITLES + " {\"Status\":0}");
        PublisherServer.standin("reply", GIFTS + " {\"Status\":0}");
        try {
            SwipeRefreshLayout list = all(root, SwipeRefreshLayout.class).get(0);
            list.setRefreshing(true); // pulled down
            Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pulled.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list)).onRefresh();
            await(() -> !list.isRefreshing());
            ((View) text(root, "VIP禮包序號").getParent()).performClick();
            await(() -> ShadowToast.getLatestToast());
            assertTrue(all(root, ProgressBar.class).isEmpty());
        } finally {
            PublisherServer.standin("reply", GIFTS);
            PublisherServer.standin("reply", TITLES);
        }
    }

    @Test
    public void vipListLeftBeforeItComesKeepsToolListOpen() throws Exception {
        NPToolListActivity toolList = openToolList(true);
        for (int tab : new int[] {4, 0}) {
            tabs(toolList).get(tab).performClick();
            toolList.getFragmentManager().executePendingTransactions();
        }
        await(() -> goButtons(toolList) == 1); // the banner's go
    }

    @Test
    public void firstVIPBookmarkOfPlayerWithoutVIPIsLeftOut() throws Exception {
        String bookmarks = "/api/ToolList/GetToolListBookmark", mark = "{\"ID\":1,\"Status\":1,\"PicUrlRelease\":\"\","
                + "\"PicUrlPressed\":\"\",\"Title\":\"\",\"Type\":";
        PublisherServer.standin("reply", bookmarks + " {\"Status\":1,\"Data\":[" + mark + "\"VIP\"}," + mark + "\"Banner\"}]}");
        try {
            NPToolListActivity toolList = openToolList(false);
            tabs(toolList).get(0).performClick();
            await(() -> goButtons(toolList) == 1);
        } finally {
            PublisherServer.standin("reply", bookmarks);
        }
    }
}
