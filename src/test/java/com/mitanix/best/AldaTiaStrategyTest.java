package com.mitanix.best;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayevent.NPEventToollist;
import com.aldatia.niceplayevent.Saveaccountandpassword;
import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.toollist_three.data.NPMemberData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.mitanix.best.oversea.api.unity.GameBridge;
import com.mitanix.best.oversea.api.unity.IGameStrategy;
import com.mitanix.sdk.dataAnalyse.BaseDataTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import playstore.PlayStore;
import standin.PublisherServer;
import testing.UnityMessages;

/** Every job of the strategy as Unity's C# calls it, from the game's start (MainActivity, GameBridge). */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaStrategyTest {
    private MainActivity game;
    private IGameStrategy strategy;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        PlayStore.install();
        UnityMessages.record();
        // each test is a new start of the game: a new strategy, not yet logged in
        for (Object[] single : new Object[][] {{AldaTiaStrategy.class, "aldaTiaStrategy"}, {NPToolList.class, "npToolList"}}) {
            Field field = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameBridge bridge = new GameBridge("oversea");
        bridge._setStrategy("AldaTia");
        strategy = bridge.currentStrategy;
    }

    @Test
    public void initAndHostList() throws Exception {
        strategy._init();
        assertEquals(0, UnityMessages.last("OnInit").getInt("ErrorCode"));
        strategy._initHost("{\"version\":\"1.0\"}");
        JSONObject hosts = new JSONObject(UnityMessages.last("OnInitHost").getString("Data"));
        assertEquals("1.0", hosts.getString("version"));
        assertEquals("2001", hosts.getString("channel"));
        // the host list answers an error status: the game hears of it
        PublisherServer.standin("host/status", "500");
        strategy._initHost("{\"version\":\"1.0\"}");
        PublisherServer.standin("host/status", "200");
        assertEquals(1, UnityMessages.last("OnInitHost").getInt("ErrorCode"));
        strategy._initHost("{}");
        assertEquals(1, UnityMessages.last("OnInitHost").getInt("ErrorCode"));
    }

    @Test
    public void loginAnswersOnceTheAutomaticLoginIsDone() throws Exception {
        strategy._login();
        assertEquals(1, UnityMessages.last("OnLogin").getInt("ErrorCode"));
        JSONObject login = login();
        assertEquals(Saveaccountandpassword.getUserUid(game), login.getString("openId"));
        assertTrue(login.getString("token").length() > 0);
    }

    @Test
    public void failedTokenVerifyLogsInAgainAndAnswersANewToken() throws Exception {
        JSONObject first = login();
        int answers = UnityMessages.count("OnLogin");
        strategy._tokenVerify("{\"isSuccess\":false}");
        await(() -> UnityMessages.count("OnLogin") > answers);
        JSONObject again = data("OnLogin");
        assertEquals(first.getString("openId"), again.getString("openId"));
        assertNotEquals(first.getString("token"), again.getString("token"));
    }

    @Test
    public void logoutEndsTheToken() throws Exception {
        String token = login().getString("token");
        strategy._logout();
        await(() -> {
            strategy._login();
            return !token.equals(data("OnLogin").getString("token"));
        });
    }

    @Test
    public void startGameShowsTheToolListIcon() throws Exception {
        login();
        strategy._enterServer("{\"serverId\":\"s1\"}");
        strategy._createRole("{\"roleId\":\"r1\"}");
        strategy._startGame("{\"roleId\":\"r1\"}");
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        await(() -> windows.getViews().stream().anyMatch(view -> view.findViewById(106) != null));
        assertEquals("r1", NPMemberData.getMemberRoleID());
        assertEquals("s1", NPMemberData.getMemberServerID());
    }

    @Test
    public void levelTenShowsTheFiveStarRating() throws Exception {
        strategy._roleUpgrade("{\"newLevel\":10}");
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您覺得這款遊戲好玩嗎？"));
        // the campaign's banner picture comes down
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[picture]"));
    }

    @Test
    public void unpaidPurchaseAnswersOnPay1() throws Exception {
        login();
        strategy._init();
        strategy._enterServer("{\"serverId\":\"1\"}");
        pay("gas");
        JSONObject pay = UnityMessages.last("OnPay");
        assertEquals(1, pay.getInt("ErrorCode"));
        assertEquals("Error purchasing: IabResult: User canceled. (response: -1005:User cancelled)",
                new JSONObject(pay.getString("Data")).getString("message"));
        assertEquals("購買失敗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseAnswersOnPay0AndAReceiptLeftPendingIsResentAtInit() throws Exception {
        PlayStore.setPaid("gem_300");
        login();
        strategy._init();
        strategy._enterServer("{\"serverId\":\"1\"}");
        String tradeId = pay("gem_300").getStringExtra(AldaTiaGBillingV3.Tradeid);
        assertEquals(0, UnityMessages.last("OnPay").getInt("ErrorCode"));
        assertEquals("verified", new JSONObject(PublisherServer.standin("billing/trade", tradeId)).getString("State"));

        // the app stopped before the server's answer came: the receipt is still pending at the next start
        AldaTiaGBillingInBackGroundV3.saveData(game, "https://apibilling.example/IAP/MobileReceipt", new JSONObject().put("tradeid", tradeId));
        assertEquals(1, AldaTiaGBillingInBackGroundV3.readData(game).length());
        strategy._init();
        await(() -> AldaTiaGBillingInBackGroundV3.readData(game) == null);
    }

    @Test
    public void gameEventsReachTheEventServerAfterEventInit() throws Exception {
        String uid = login().getString("openId");
        strategy._init();
        String mark = "m" + System.nanoTime();
        strategy._gameEvent("{\"isSelfSDK\":false,\"event\":\"mission\",\"mission_type\":\"2\",\"mission_status\":\"1\",\"mission_id\":\"" + mark + "\"}");
        JSONObject event = event("MID", mark);
        assertEquals("EventMission", event.getString("EventCommand"));
        assertEquals(uid, event.getString("UID"));
        String all = PublisherServer.standin("events", "");
        assertTrue("EventInit before the event", all.contains("EventInit") && all.indexOf("EventInit") < all.indexOf(mark));

        // bought coins: a purchase for AppsFlyer and Facebook too
        strategy._gameEvent("{\"isSelfSDK\":false,\"event\":\"get_store_coin\",\"channel_type\":\"1\",\"channel_amount\":\"" + mark + "\",\"currency\":\"TWD\",\"valueToSum\":\"150\"}");
        event = event("Amount", mark);
        assertEquals("EventGetStoreCoin", event.getString("EventCommand"));
        assertEquals(150.0, event.getDouble("ValueToSum"), 0);
        String appsFlyer = log("AppsFlyer", "trackEvent af_purchase");
        assertTrue(appsFlyer, appsFlyer.contains("af_revenue=150.0") && appsFlyer.contains("currency TWD"));
        String facebook = log("AppEvents", "Event: fb_mobile_purchase");
        assertTrue(facebook, facebook.contains("_valueToSum 150.0") && facebook.contains("fb_currency=TWD"));
    }

    @Test
    public void toolListOpenSendsTheStackedEventsEachOnce() throws Exception {
        String mark = "m" + System.nanoTime();
        Bundle bundle = new Bundle();
        bundle.putString("MID", mark);
        new AldaTiaEvent(game).logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN, bundle);
        JSONObject stack = await(() -> {
            JSONArray all = new JSONArray(PublisherServer.standin("events", ""));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("StackData").contains(mark)) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        });
        assertEquals(1, new JSONArray(stack.getString("StackData")).length());
    }

    @Test
    public void homenetAccountOnceGoogleIsBound() throws Exception {
        String uid = login().getString("openId");
        strategy._homenetAccount();
        await(() -> UnityMessages.last("OnHomenetAccount") != null);
        assertEquals(1, UnityMessages.last("OnHomenetAccount").getInt("ErrorCode"));
        assertEquals("尚未綁定GOOGLE，請至設定綁定GOOGLE", ShadowToast.getTextOfLatestToast());

        PublisherServer.standin("webaccount/bind", uid);
        strategy._homenetAccount();
        await(() -> UnityMessages.last("OnHomenetAccount").getInt("ErrorCode") == 0);
        JSONObject account = data("OnHomenetAccount");
        assertEquals(Saveaccountandpassword.GetaccountString(game), account.getString("gameAccount"));
        assertEquals(Saveaccountandpassword.GetpasswordString(game), account.getString("loginCode"));
    }

    @Test
    public void activePermissionsAnswersWhenGrantedAndAfterTheDialogs() throws Exception {
        String camera = Manifest.permission.CAMERA;
        String audio = Manifest.permission.RECORD_AUDIO;
        shadowOf(game.getApplication()).grantPermissions(camera);
        strategy._activePermissions("{\"method\":\"CAMERA\"}");
        assertEquals(0, UnityMessages.last("OnActivePermissions").getInt("ErrorCode"));

        // denied twice: the second answer goes to Unity
        strategy._activePermissions("{\"method\":\"RECORD_AUDIO\"}");
        answer(audio, PackageManager.PERMISSION_DENIED);
        assertEquals(1, UnityMessages.count("OnActivePermissions"));
        answer(audio, PackageManager.PERMISSION_DENIED);
        assertEquals(1, UnityMessages.last("OnActivePermissions").getInt("ErrorCode"));

        strategy._activePermissions("{\"method\":\"RECORD_AUDIO\"}");
        shadowOf(game.getApplication()).grantPermissions(audio);
        answer(audio, PackageManager.PERMISSION_GRANTED);
        assertEquals(0, UnityMessages.last("OnActivePermissions").getInt("ErrorCode"));
    }

    @Test
    public void gettersAndDeviceId() throws Exception {
        assertEquals("1001", strategy._getAppId());
        assertEquals("2001", strategy._getChannelId());
        assertEquals("1.0", strategy._getAppVersionName());
        assertEquals(1, strategy._getAppVersionCode());
        assertEquals("0", strategy._getCMBIChannelId());
        assertEquals("", strategy._getDeviceId());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(BaseDataTools.getUUid(), strategy._getDeviceId());
        assertTrue(strategy._getDeviceId().length() > 0);
    }

    /** Unity asks _login until the automatic login has answered; returns OnLogin's data. */
    private JSONObject login() throws Exception {
        await(() -> {
            strategy._login();
            return UnityMessages.last("OnLogin").getInt("ErrorCode") == 0;
        });
        return data("OnLogin");
    }

    /** The billing screen that _pay started runs (with the Play Store's purchase screen) and hands its result to the game. */
    private Intent pay(String sku) throws Exception {
        strategy._pay("{\"goodId\":\"" + sku + "\"}");
        ShadowActivity.IntentForResult started = started(intent -> intent.getComponent() != null
                && AldaTiaGBillingV3.class.getName().equals(intent.getComponent().getClassName()));
        AldaTiaGBillingV3 billing = Robolectric.buildActivity(AldaTiaGBillingV3.class, new Intent(started.intent)).setup().get();
        await(() -> PlayStore.showBuyScreen(billing));
        await(billing::isFinishing);
        shadowOf(game).receiveResult(started.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(billing).getResultIntent();
    }

    /** The permission dialog's button, then the answer of Android's permission screen to the request it made. */
    private void answer(String permission, int result) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.mitanix.utils.R.id.btn_next).performClick();
        Intent asked = started(intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())).intent;
        shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    /** The next activity started (the game also starts others, e.g. the news after login) that is this one. */
    private ShadowActivity.IntentForResult started(Predicate<Intent> which) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(game).getNextStartedActivityForResult();
        } while (!which.test(started.intent));
        return started;
    }

    private static JSONObject data(String function) throws Exception {
        return new JSONObject(UnityMessages.last(function).getString("Data"));
    }

    private static String log(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(msg -> msg.startsWith(start)).findFirst().orElse("");
    }

    /** The event with this value that the event server got. */
    private static JSONObject event(String key, String value) throws Exception {
        return await(() -> {
            JSONArray all = new JSONArray(PublisherServer.standin("events", ""));
            for (int i = 0; i < all.length(); i++) {
                if (value.equals(all.getJSONObject(i).optString(key))) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        });
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return "[picture]|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Lets the main looper and the background work run until the condition holds (true or non-null). */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
