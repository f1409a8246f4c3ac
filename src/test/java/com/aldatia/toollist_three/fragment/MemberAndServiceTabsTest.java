package com.aldatia.toollist_three.fragment;

import static testing.Await.await;
import static testing.Await.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.Saveaccountandpassword;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.PublisherServer;

/** The tool list's member ("Account") and customer-service ("9sCs") tabs, opened as the player does after _startGame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the gallery's QR picture is decoded
public class MemberAndServiceTabsTest {

    private Activity game;
    private NPToolListActivity toolList;
    private View root;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        Field instance = NPToolList.class.getDeclaredField("npToolList");
        instance.setAccessible(true);
        instance.set(null, null);
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] loggedIn = {false};
        XLNPSDKAuth.getInstance().init(game, (type, uid, token, error) -> loggedIn[0] = type == 0);
        await(() -> loggedIn[0]);
        XLNPSDKAuth.getInstance().setToolListInfo("r1", "s1");
        await(() -> NPToolList.getInstance().isShowing());
        toolList = Robolectric.buildActivity(NPToolListActivity.class).setup().get();
        root = toolList.getWindow().getDecorView();
    }

    @Test
    public void memberTabShowsAccountAndScannedCodeLogsInToWebSite() throws Exception {
        tab("Account");
        await(() -> find(TextView.class, "遊戲帳號：" + Saveaccountandpassword.GetaccountString(game)));
        assertNotNull(find(TextView.class, "角色：r1"));
        assertNotNull(find(TextView.class, "伺服器：s1"));
        await(() -> find(TextView.class, "網頁帳號：尚未綁定GOOGLE，請至設定綁定GOOGLE"));

        String code = PublisherServer.standin("member/qrcode", "");
        ShadowActivity.IntentForResult scan = click("掃描 QR Code 登入");
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(NPToolListActivity.TOOLLIST_QRCODE, scan.requestCode);
        shadowOf(toolList).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        await(() -> find(TextView.class, "QR Code 登入成功：已登入網站"));
        assertEquals(LocalData.getNPGameUid(game, true), PublisherServer.standin("member/qrcode", code));

        scan = click("掃描 QR Code 登入");
        shadowOf(toolList).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(find(TextView.class, "已取消掃描"));
    }

    @Test
    public void qrCodePictureFromGalleryLogsIn() throws Exception {
        tab("Account");
        String code = PublisherServer.standin("member/qrcode", "");
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File picture = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", picture);
        ShadowActivity.IntentForResult pick = click("從相簿選取 QR Code");
        assertEquals(NPToolListActivity.REQUEST_CODE_SCAN_GALLERY, pick.requestCode);
        shadowOf(toolList).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> find(TextView.class, "QR Code 登入成功：已登入網站"));
        assertEquals(LocalData.getNPGameUid(game, true), PublisherServer.standin("member/qrcode", code));
    }

    @Test
    public void questionWithTypeTimeAndPictureReachesServiceAndShowsInList() throws Exception {
        String time = openQuestionForm();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        File picture = File.createTempFile("question", ".png");
        ImageIO.write(image, "png", picture);
        ShadowActivity.IntentForResult pick = click("新增圖片");
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(toolList).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        find(EditText.class, "").setText("儲值沒有到帳");
        click("送出");

        String uid = LocalData.getNPGameUid(game, true);
        JSONObject sent = await(() -> {
            JSONArray questions = new JSONArray(PublisherServer.standin("service/questions", uid));
            return questions.length() == 0 ? null : questions.getJSONObject(questions.length() - 1);
        });
        assertEquals("帳號問題", sent.getString("Type"));
        assertEquals(time, sent.getString("Time"));
        assertEquals("儲值沒有到帳", sent.getString("Content"));
        assertEquals(picture.length(), sent.getJSONArray("Pictures").getLong(0));
        TextView row = await(() -> find(TextView.class, "[帳號問題] 儲值沒有到帳"));
        ((View) row.getParent()).performClick();
        await(() -> find(TextView.class, "發生時間：" + time));
    }

    @Test
    public void questionWithoutTextIsRefused() throws Exception {
        openQuestionForm();
        String before = PublisherServer.standin("service/questions", LocalData.getNPGameUid(game, true));
        click("送出");
        assertEquals("請輸入問題內容", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(before, PublisherServer.standin("service/questions", LocalData.getNPGameUid(game, true)));
    }

    /** The 9sCs tab's question form with the type 帳號問題 and a time from the date-time dialog; gives that time. */
    private String openQuestionForm() throws Exception {
        tab("9sCs");
        await(() -> find(TextView.class, "常見問題"));
        click("我要提問");
        await(() -> find(TextView.class, "帳號問題")).performClick();
        click("發生時間：請選擇");
        DialogFragment dialog = (DialogFragment) toolList.getFragmentManager().findFragmentByTag("NPDateTime");
        View next = dialog.getDialog().findViewById(toolList.getResources().getIdentifier("textView2", "id", toolList.getPackageName()));
        next.performClick();
        idle();
        next.performClick();
        idle();
        String time = find(Button.class, null, "發生時間：").getText().toString().substring(5);
        assertEquals(16, time.length());
        return time;
    }

    private void tab(String type) {
        for (int i = 0; i < NPPlayGameSDK.npBookMarkDataList.size(); i++) {
            if (NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType().equals(type)) {
                findTab(root, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static View findTab(View view, int index) {
        if (view instanceof Button && Integer.valueOf(index).equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTab(((ViewGroup) view).getChildAt(i), index);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with that text; gives the activity that it started for a result, if any. */
    private ShadowActivity.IntentForResult click(String text) {
        find(Button.class, text).performClick();
        idle();
        return shadowOf(toolList).getNextStartedActivityForResult();
    }

    private <T extends TextView> T find(Class<T> type, String text) {
        return find(type, text, null);
    }

    private <T extends TextView> T find(Class<T> type, String text, String prefix) {
        return find(root, type, text, prefix);
    }

    private static <T extends TextView> T find(View view, Class<T> type, String text, String prefix) {
        if (type.isInstance(view) && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (text != null ? text.equals(shown) : shown.startsWith(prefix)) {
                return type.cast(view);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text, prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
