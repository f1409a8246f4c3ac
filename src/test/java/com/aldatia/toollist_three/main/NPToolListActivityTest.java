package com.aldatia.toollist_three.main;

import static testing.Await.await;
import static testing.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPButtonAction;
import com.aldatia.toollist_three.icon.NPToolImageButton;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPToolListActivityTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        // the icon is a singleton of the game's life; each test is a new game
        Field instance = NPToolList.class.getDeclaredField("npToolList");
        instance.setAccessible(true);
        instance.set(null, null);
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loggedIn = {false};
        XLNPSDKAuth.getInstance().init(game, (type, uid, token, error) -> loggedIn[0] = type == 0);
        await(() -> loggedIn[0]);
    }

    @Test
    public void iconWithSeveralFunctionsOpensToolListAndShowsAgainAfterDestroy() throws Exception {
        String old = PublisherServer.standin("toollist/function", "Toollist,Chatroom");
        try {
            View icon = startGame();
            tapIcon(icon);
            NPToolList.getInstance().toolListOnDestroy();
            assertNotSame(icon, startGame());
        } finally {
            PublisherServer.standin("toollist/function", old);
        }
    }

    @Test
    public void toolListRequestsStayOnHttpsWithSslOff() throws Exception {
        View icon = startGame();
        NPPlayGameSDK.setSSL(false);
        try {
            ViewPager pager = await(() -> find(tapIcon(icon).getWindow().getDecorView(), ViewPager.class, null));
            await(() -> pager.getAdapter() != null);
            assertFalse(PublisherServer.standin("plain", "").contains("/api/ToolList/GetToollistBanner"));
        } finally {
            NPPlayGameSDK.setSSL(true);
        }
    }

    @Test
    public void dialogShowsLeftAndCenterButtons() {
        Bundle args = new Bundle();
        args.putString("content", "?");
        args.putString("leftbtn", "確定");
        args.putString("canterbtn", "稍後");
        NPDialogFragment dialog = new NPDialogFragment();
        dialog.setArguments(args);
        dialog.setPositiveButtonListener((d, id) -> { }).setCenterButtonListener((d, id) -> { });
        dialog.show(game.getFragmentManager(), "ask");
        idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("稍後", shown.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void menuButtonRetriesIconLaterAndKeepsPasswordOutOfBrowser() throws Exception {
        NPToolImageButton button = new NPToolImageButton(game, 0, 135, 135, new NPButtonAction(2,
                "https://api-sdk.sdkvendor.example/images/toollist/none.png",
                "https://api-sdk.sdkvendor.example/pages/fans.html?a={1}&p={2}&s={4}", "1001", "guest1", "pw1", "key"),
                new Handler(Looper.getMainLooper()));
        // the icon can't be had: the next try waits
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
        button.getChildAt(0).performClick();
        String address = shadowOf(game).getNextStartedActivity().getDataString();
        assertTrue(address.contains("a=guest1"));
        assertFalse(address.contains("pw1"));
    }

    @Test
    public void iconOpensToolListAndBannerGoOpensPage() throws Exception {
        View icon = startGame();
        assertTrue(NPToolList.getInstance().isShowing());
        NPToolListActivity toolList = tapIcon(icon);
        assertEquals(4, tabs(toolList).size());
        ViewPager pager = await(() -> find(toolList.getWindow().getDecorView(), ViewPager.class, null));
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        await(() -> ((ImageView) pager.getChildAt(0)).getDrawable());
        Button go = find((View) pager.getParent(), Button.class, "前往");
        go.performClick();
        WebView page = find((View) pager.getParent(), WebView.class, null);
        assertEquals("https://api-sdk.sdkvendor.example/pages/event1.html", shadowOf(page).getLastLoadedUrl());
        await(() -> PublisherServer.standin("events", "").contains("EventFiveStarTrackBanner"));
    }

    @Test
    public void boardRowsOpenBrowserAfterAskingAndSecondPage() throws Exception {
        NPToolListActivity toolList = tapIcon(startGame());
        tabs(toolList).get(1).performClick();
        View root = toolList.getWindow().getDecorView();
        TextView browserRow = await(() -> find(root, TextView.class, "官方粉絲團"));
        assertNotNull(find(root, TextView.class, "版本更新公告"));
        ((View) browserRow.getParent()).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(toolList).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api-sdk.sdkvendor.example/pages/fans.html", browser.getDataString());
        ((View) find(root, TextView.class, "活動公告").getParent()).performClick();
        await(() -> find(root, TextView.class, "春節活動說明"));
    }

    @Test
    public void newerBoardLogDateShowsRedDotUntilBoardOpened() throws Exception {
        LocalData.saveToollistLogdate(game, "{\"NP9SGROUPLOGDATE\":\"20240101\"}");
        String old = PublisherServer.standin("toollist/logdate", "20240102");
        try {
            NPToolListActivity toolList = tapIcon(startGame());
            assertTrue(NPToolList.isGroupNewMessage);
            Button board = tabs(toolList).get(1);
            View dot = ((ViewGroup) board.getParent()).getChildAt(1);
            assertEquals(View.VISIBLE, dot.getVisibility());
            board.performClick();
            assertEquals(View.GONE, dot.getVisibility());
            assertEquals("{\"NP9SGROUPLOGDATE\":\"20240102\"}", LocalData.getToollistLogdate(game, true));
            assertTrue(!NPToolList.isGroupNewMessage);
        } finally {
            PublisherServer.standin("toollist/logdate", old);
        }
    }

    @Test
    public void tabsLeftBeforeTheirListsComeKeepToolListOpen() throws Exception {
        // no looper run between the tabs: the banner's and the board's lists come after their views are gone
        NPToolListActivity toolList = Robolectric.buildActivity(NPToolListActivity.class, iconIntent(startGame()))
                .create().start().resume().get();
        for (int tab = 1; tab <= 2; tab++) {
            tabs(toolList).get(tab).performClick();
            toolList.getFragmentManager().executePendingTransactions();
        }
        View root = toolList.getWindow().getDecorView();
        await(() -> find(root, TextView.class, "網頁帳號：查詢中…") == null);
    }

    @Test
    public void boardSecondPageLeadsOnAndBackBeforeItsListKeepsMainPage() throws Exception {
        NPToolListActivity toolList = tapIcon(startGame());
        tabs(toolList).get(1).performClick();
        View root = toolList.getWindow().getDecorView();
        View events = (View) await(() -> find(root, TextView.class, "活動公告")).getParent();
        events.performClick();
        ((View) await(() -> find(root, TextView.class, "往年活動")).getParent()).performClick();
        await(() -> find(root, TextView.class, "去年春節活動"));
        find(root, Button.class, "返回").performClick();
        events.performClick();
        find(root, Button.class, "返回").performClick(); // back before the second page's list comes
        Thread.sleep(1000);
        idle();
        assertNull(find(root, TextView.class, "春節活動說明"));
        assertNotNull(find(root, TextView.class, "版本更新公告"));
    }

    @Test
    public void boardReplyWithoutListShowsEmptyBoard() throws Exception {
        String page = "/api/ToolList/GetAnnouncementListMainPage";
        PublisherServer.standin("reply", page + " {\"Status\":1,\"LogDate\":\"20240101\"}");
        try {
            NPToolListActivity toolList = tapIcon(startGame());
            tabs(toolList).get(1).performClick();
            await(() -> find(toolList.getWindow().getDecorView(), SwipeRefreshLayout.class, null));
        } finally {
            PublisherServer.standin("reply", page);
        }
    }

    @Test
    public void recreatedToolListHoldsOnlyItsNewTab() throws Exception {
        NPToolListActivity toolList = Robolectric.buildActivity(NPToolListActivity.class, iconIntent(startGame()))
                .setup().recreate().get();
        idle();
        assertEquals(1, toolList.getFragmentManager().getFragments().size());
    }

    @Test
    public void loadedBookmarksSerialize() throws Exception {
        startGame();
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new ArrayList<>(NPPlayGameSDK.npBookMarkDataList));
    }

    /** _startGame: the role and server reach the tool list, which puts its icon on the game's window. */
    private View startGame() throws Exception {
        XLNPSDKAuth.getInstance().setToolListInfo("r1", "s1");
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        return await(() -> {
            for (View view : windows.getViews()) {
                if (view.findViewById(106) != null) {
                    return view.findViewById(106);
                }
            }
            return null;
        });
    }

    private NPToolListActivity tapIcon(View icon) throws Exception {
        NPToolListActivity toolList = Robolectric.buildActivity(NPToolListActivity.class, iconIntent(icon)).setup().get();
        idle();
        return toolList;
    }

    private Intent iconIntent(View icon) {
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NPToolListActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(game).clearNextStartedActivities(); // the login's news pop-up
        return intent;
    }

    private static List<Button> tabs(Activity activity) {
        List<Button> tabs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), tabs);
        return tabs;
    }

    private static void collect(View view, List<Button> tabs) {
        if (view instanceof Button && view.getTag() instanceof Integer) {
            tabs.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
