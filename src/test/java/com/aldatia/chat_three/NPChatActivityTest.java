package com.aldatia.chat_three;

import static testing.Await.await;
import static testing.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.google.firebase.database.FirebaseDatabase;
import com.mitanix.best.R;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPChatActivityTest {

    private Activity game;
    // each test chats on a server of its own (the in-memory database lives as long as the sandbox)
    private final String server = "s" + System.nanoTime();
    private ActivityController<NPChatActivity> chatScreen;
    private NPChatActivity chat;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        PublisherServer.standin("toollist/function", "Chatroom");
        Field instance = NPToolList.class.getDeclaredField("npToolList");
        instance.setAccessible(true);
        instance.set(null, null);
        NPPlayGameSDK.chatPageIndex = 0;
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loggedIn = {false};
        XLNPSDKAuth.getInstance().init(game, (type, uid, token, error) -> loggedIn[0] = type == 0);
        await(() -> loggedIn[0]);
        chat = openChat();
    }

    @After
    public void tearDown() {
        PublisherServer.standin("toollist/function", "Toollist");
    }

    @Test
    public void sentMessageShowsAsMineInItsChannelOnly() throws Exception {
        send(0, "hello");
        ListAdapter world = list(0).getAdapter();
        assertEquals(1, world.getCount());
        View row = world.getView(0, null, list(0));
        assertEquals("hello", text(row, R.id.message_text));
        assertEquals("r1", text(row, R.id.message_user));
        assertEquals(Gravity.END, ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(0, list(1).getAdapter().getCount());
    }

    @Test
    public void othersMessageAndDayChangeShowDateLine() throws Exception {
        NPChatMessage other = new NPChatMessage("hi", "r2");
        other.setMessageTime(other.getMessageTime() - 24 * 3600 * 1000L);
        FirebaseDatabase.getInstance().getReference().child(server).child("Channel0").push().setValue(other);
        send(0, "hello");
        send(0, "again");
        ListAdapter world = list(0).getAdapter();
        View first = world.getView(0, null, list(0));
        assertEquals("r2", text(first, R.id.message_user));
        assertEquals(Gravity.START, ((LinearLayout) first).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        View mine = world.getView(1, null, list(0));
        assertEquals(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString(), text(mine, R.id.dateText));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.dateText).getVisibility());
        assertEquals(View.GONE, world.getView(2, null, list(0)).findViewById(R.id.dateText).getVisibility());
    }

    @Test
    public void onlyTheLastDisplayMessageCountShow() throws Exception {
        for (int i = 0; i <= 20; i++) {
            FirebaseDatabase.getInstance().getReference().child(server).child("Channel1").child("g1").push()
                    .setValue(new NPChatMessage("m" + i, "r2"));
        }
        idle();
        ListAdapter guild = list(1).getAdapter();
        assertEquals(20, guild.getCount());
        assertEquals("m1", ((NPChatMessage) guild.getItem(0)).getMessageText());
    }

    @Test
    public void branchNotJoinedShowsToast() throws Exception {
        assertNull(list(2).getAdapter());
        send(2, "hello");
        assertEquals("You've not joined the channel yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedChatNoLongerListens() throws Exception {
        ListAdapter world = list(0).getAdapter();
        chat.findViewById(R.id.logout).performClick();
        chatScreen.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child(server).child("Channel0").push().setValue(new NPChatMessage("hi", "r2"));
        idle();
        assertEquals(0, world.getCount());
    }

    /** _startGame hands role and server to the tool list; a tap on its icon opens the chat. */
    private NPChatActivity openChat() throws Exception {
        XLNPSDKAuth.getInstance().setToolListInfo("r1", server);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        View icon = await(() -> {
            for (View view : windows.getViews()) {
                if (view.findViewById(106) != null) {
                    return view.findViewById(106);
                }
            }
            return null;
        });
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent;
        while (!(intent = shadowOf(game).getNextStartedActivity()).getComponent().getClassName()
                .equals(NPChatActivity.class.getName())) {
            // the login's news pop-up
        }
        chatScreen = Robolectric.buildActivity(NPChatActivity.class, intent).setup();
        NPChatActivity activity = chatScreen.get();
        idle();
        return activity;
    }

    private View page(int channel) {
        return chat.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + channel).getView();
    }

    private ListView list(int channel) {
        return (ListView) page(channel).findViewById(R.id.list_of_messages);
    }

    private void send(int channel, String message) {
        ((EditText) page(channel).findViewById(R.id.edittext_chat_message)).setText(message);
        page(channel).findViewById(R.id.button_open_channel_chat_send).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
