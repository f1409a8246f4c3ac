/*
 * Stand-in for the Unity engine's C# side and for the device (screen, touch, Back key, permission answers), which
 * can't be had here. It runs the app under Robolectric: starts the publisher stand-in, launches the game's activity,
 * creates GameBridge("oversea") and _setStrategy("AldaTia") as Unity's C# does, then reads commands from standard
 * input, one a line (README, "Start"). Activities that the app starts are launched as Android would (the one below
 * pauses, and resumes when the top one finishes), and their results go back to the activity that asked; an intent
 * that no activity of the app handles is printed as opened outside, a permission request waits for grant or deny.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import playstore.PlayStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UnityHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity that the host launched, and who asked for its result. */
    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity requester;
        final int senderRequestCode;

        Launched(ActivityController<? extends Activity> controller, Intent intent, Activity requester, int senderRequestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
            this.senderRequestCode = senderRequestCode;
        }
    }

    private static final long STEP = 25;

    private final List<Launched> stack = new ArrayList<>();
    private final Map<Object, Boolean> answeredRequests = new IdentityHashMap<>();
    /** Who started each intent (Android knows the caller of startActivity; Robolectric's list of started intents doesn't). */
    private final Map<Intent, Context> starters = new IdentityHashMap<>();
    private final List<Intent> sentIntents = new ArrayList<>();
    private Launched outside;
    private int toasts;
    private Object bridge;
    private Object loading;

    @Test
    public void run() throws Exception {
        PublisherServer.start();
        PlayStore.install();
        GoogleAccountPicker.install();
        // the device's shared storage, mounted, with the camera's folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                synchronized (starters) {
                    starters.put(intent, who);
                }
                return null;
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = null;
        // standin lines given first (waiting on the input by now) set the publisher stand-in up before the game
        // starts, e.g. its maintenance
        for (int step = 0; step < 40 && !in.ready(); step++) {
            Thread.sleep(STEP);
        }
        while (in.ready() && (line = in.readLine()) != null && line.trim().startsWith("standin ")) {
            System.out.println("> " + line.trim());
            command(line.trim());
            line = null;
        }
        launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.mitanix.best.MainActivity"), null, -1);
        settle();
        Class<?> bridgeClass = Class.forName("com.mitanix.best.oversea.api.unity.GameBridge");
        bridge = bridgeClass.getConstructor(String.class).newInstance("oversea");
        bridgeClass.getMethod("_setStrategy", String.class).invoke(bridge, "AldaTia");
        loading = Class.forName("com.mitanix.bestgameload.LoadingClass").getConstructor().newInstance();
        settle();
        System.out.println("ready");
        for (line = line != null ? line : in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.out.println("error: " + cause);
                cause.printStackTrace();
            }
            settle();
            if (stack.isEmpty()) {
                System.out.println("the game has closed");
                break;
            }
        }
        System.out.flush();
    }

    private void command(String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? null : line.substring(space + 1);
        if (name.startsWith("strategy.")) {
            call(bridge.getClass().getField("currentStrategy").get(bridge), name.substring(9), argument);
        } else if (name.startsWith("utility.")) {
            call(bridge.getClass().getField("gameUtility").get(bridge), name.substring(8), argument);
        } else if (name.startsWith("loading.")) {
            call(loading, name.substring(8), argument);
        } else if (name.equals("standin")) {
            int body = argument.indexOf(' ');
            System.out.println("= " + PublisherServer.standin(body < 0 ? argument : argument.substring(0, body),
                    body < 0 ? "" : argument.substring(body + 1)));
        } else if (name.equals("screen")) {
            for (View root : windows()) {
                System.out.println("window " + root.getClass().getSimpleName());
                print(root, "  ");
            }
        } else if (name.equals("tap")) {
            View view = find(argument);
            if (view == null) {
                System.out.println("nothing on screen shows " + argument);
            } else {
                tap(view);
            }
        } else if (name.equals("type")) {
            EditText field = field();
            if (field == null) {
                System.out.println("no text field on screen");
            } else {
                field.requestFocus();
                field.setText(argument == null ? "" : argument);
            }
        } else if (name.equals("answer") || name.equals("back") && outside != null) {
            answerOutside(argument);
        } else if (name.equals("back")) {
            // the key goes to the top window that takes keys (not to panels such as the floating icon)
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View top = windows.get(i);
                if (top.getLayoutParams() instanceof WindowManager.LayoutParams
                        && (((WindowManager.LayoutParams) top.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                    continue;
                }
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
        } else if (name.equals("battery")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(argument.trim())).putExtra(BatteryManager.EXTRA_SCALE, 100));
        } else if (name.equals("network")) {
            // wifi, mobile or none: the one connected becomes the active network
            ShadowConnectivityManager device = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
            device.setActiveNetworkInfo(null);
            for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                boolean on = argument.trim().equals(type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
                NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
                device.setNetworkInfo(type, info);
                if (on) {
                    device.setActiveNetworkInfo(info);
                }
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (name.equals("grant") || name.equals("deny")) {
            answerPermissions(name.equals("grant"));
        } else if (name.equals("shot")) {
            List<View> windows = windows();
            View top = windows.get(windows.size() - 1);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(argument)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + argument);
        } else if (name.equals("wait")) {
            for (long waited = 0; waited < Double.parseDouble(argument) * 1000; waited += STEP) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
                Thread.sleep(STEP);
            }
        } else {
            System.out.println("unknown command " + name);
        }
    }

    /** A finger's tap on the view: its click, its list item's click, or else the touch itself (down, up) for views that watch touches. */
    private static void tap(View view) {
        if (view instanceof EditText && !view.hasOnClickListeners()) {
            view.requestFocus();
        } else if (!view.isEnabled()) {
            System.out.println("not enabled");
        } else if (view.hasOnClickListeners()) {
            view.performClick();
        } else if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            long down = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Calls a public method by name, as Unity's C# does: Strings, ints, or the current activity as a Context. */
    private void call(Object target, String method, String argument) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            // several arguments are given apart by spaces, the last one taking the rest
            String[] parts = argument == null ? new String[0] : argument.split(" ", Math.max(1, m.getParameterCount()));
            if (!m.getName().equals(method) || m.getParameterCount() != parts.length
                    && !(m.getParameterCount() == 1 && Context.class.isAssignableFrom(m.getParameterTypes()[0]))) {
                continue;
            }
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                args[i] = Context.class.isAssignableFrom(type) ? top() : type == int.class ? Integer.parseInt(parts[i].trim()) : parts[i];
            }
            Object value = m.invoke(target, args);
            if (m.getReturnType() != void.class) {
                System.out.println("= " + value);
            }
            return;
        }
        System.out.println("no method " + method + " on " + target.getClass().getSimpleName());
    }

    /**
     * Lets time pass on the main looper in step with real time until the app is quiet (background work done, no
     * activity to launch or finish), and plays the part of Android for started activities. Robolectric's clock
     * stands still unless the looper is moved on, so time is counted here in steps. Work that never stops (the
     * loading bar's timer) ends the settling after 6 s; `wait` lets more time pass.
     */
    private void settle() throws Exception {
        int quiet = 0;
        for (int step = 0; step < 240 && quiet < 24; step++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            try {
                busy |= launchStarted() | finishDone();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(STEP);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private boolean launchStarted() throws Exception {
        // a screen of another app started through an IntentSender (the Play Store's purchase screen)
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            ShadowActivity.IntentSenderRequest sender = shadowOf(activity).getLastIntentSenderRequest();
            if (sender != null && !answeredRequests.containsKey(sender)) {
                answeredRequests.put(sender, true);
                Intent screen = shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent();
                sentIntents.add(screen);
                launch(screen, activity, sender.requestCode);
                return true;
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Context who;
        synchronized (starters) {
            who = starters.remove(started.intent);
        }
        while (who instanceof android.content.ContextWrapper && !(who instanceof Activity)) {
            who = ((android.content.ContextWrapper) who).getBaseContext();
        }
        for (Intent sent : sentIntents) {
            if (sent.filterEquals(started.intent)) {
                // Robolectric also lists the IntentSender's intent as started: launched above already
                sentIntents.remove(sent);
                return true;
            }
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            // the system's permission question: answered by grant / deny
            System.out.println("asks for " + String.join(", ", started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (grant | deny)");
            return true;
        }
        launch(started.intent, started.requestCode >= 0 && who instanceof Activity ? (Activity) who : null, -1);
        return true;
    }

    private void launch(Intent intent, Activity requester, int senderRequestCode) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null && pm.resolveActivity(intent, 0) != null) {
            component = new ComponentName(pm.resolveActivity(intent, 0).activityInfo.packageName, pm.resolveActivity(intent, 0).activityInfo.name);
        }
        Class<?> activityClass = null;
        if (component != null) {
            try {
                activityClass = Class.forName(component.getClassName());
            } catch (ClassNotFoundException ignored) {
                // not a class of the app
            }
        }
        if (activityClass == null || !Activity.class.isAssignableFrom(activityClass)) {
            System.out.println("opened outside the app: " + intent + (requester == null ? "" : " (answer | back)"));
            if (requester != null) {
                // another app's screen over the game until it answers
                outside = new Launched(null, intent, requester, -1);
                stack.get(stack.size() - 1).controller.pause();
            }
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) activityClass, new Intent(intent));
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            // the activity on top pauses while the new one comes up over it
            stack.get(stack.size() - 1).controller.pause();
        }
        stack.add(new Launched(controller, intent, requester, senderRequestCode));
        controller.setup();
        System.out.println("activity " + activityClass.getSimpleName());
    }

    /**
     * The answer of the other app's screen that the app waits on, as that app gives it: the gallery picks the picture
     * file, the camera takes it as its photo, the scanner reads the text; Back (no answer) cancels.
     */
    private void answerOutside(String answer) {
        if (outside == null) {
            System.out.println("no other app waits for an answer");
            return;
        }
        Intent result = null;
        if (answer != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.intent.getAction())) {
            result = new Intent().putExtra("data", BitmapFactory.decodeFile(answer));
        } else if (answer != null && "com.google.zxing.client.android.SCAN".equals(outside.intent.getAction())) {
            result = new Intent().putExtra("SCAN_RESULT", answer).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        } else if (answer != null) {
            result = new Intent().setData(Uri.fromFile(new File(answer)));
        }
        shadowOf(outside.requester).receiveResult(outside.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        outside = null;
        stack.get(stack.size() - 1).controller.resume();
    }

    private boolean finishDone() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Launched launched = stack.get(i);
            Activity activity = launched.controller.get();
            if (activity.isFinishing()) {
                // as Android does: the finishing activity pauses, the one that asked gets the result, the activity
                // under it resumes, and only then does the finishing one stop and go
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    launched.controller.pause();
                }
                if (launched.senderRequestCode >= 0) {
                    shadowOf(launched.requester).callOnActivityResult(launched.senderRequestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } else if (launched.requester != null) {
                    shadowOf(launched.requester).receiveResult(launched.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).controller.resume();
                }
                launched.controller.stop().destroy();
                return true;
            }
        }
        return false;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void answerPermissions(boolean grant) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answeredRequests.containsKey(request)) {
                continue;
            }
            answeredRequests.put(request, true);
            int[] results = new int[request.requestedPermissions.length];
            for (int p = 0; p < results.length; p++) {
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[p]);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions[p]);
                }
                results[p] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // back from the system's permission screen, as Android hands it to the activity that asked
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                    new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return;
        }
        System.out.println("no permission request is pending");
    }

    /**
     * The windows on screen, bottom first, stacked as Android stacks them: each activity's own window, then the
     * dialogs and panels over it, activity by activity; windows of no activity (toasts, overlays) on top.
     */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        List<View> ordered = new ArrayList<>();
        for (Launched launched : stack) {
            View decor = launched.controller.get().getWindow().peekDecorView();
            Object token = launched.controller.get().getWindow().getAttributes().token;
            if (shown.remove(decor)) {
                ordered.add(decor);
            }
            for (java.util.Iterator<View> it = shown.iterator(); it.hasNext(); ) {
                View root = it.next();
                Object owner = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
                if (owner != null && (owner == token || decor != null && owner == decor.getWindowToken())) {
                    ordered.add(root);
                    it.remove();
                }
            }
        }
        ordered.addAll(shown);
        return ordered;
    }

    /** A page of a ViewPager other than its current one (laid out beside it; a swipe's scroll is not drawn here). */
    private static boolean offPage(View view) {
        if (!(view.getParent() instanceof ViewPager)) {
            return false;
        }
        ViewPager pager = (ViewPager) view.getParent();
        int left = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        return view.getRight() <= left || view.getLeft() >= left + pager.getWidth();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
            return;
        }
        String id = idName(view);
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "[field " + (id == null ? "" : id) + "] " + field.getText() + (field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : ""));
        } else if (view instanceof Button) {
            System.out.println(indent + "[button] " + (((Button) view).getText().length() == 0 && name(view) != null ? name(view) : ((Button) view).getText()));
        } else if (view instanceof WebView) {
            System.out.println(indent + "[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            System.out.println(indent + "[progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.isClickable() && id != null && !(view instanceof ViewGroup)) {
            System.out.println(indent + "[button " + id + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** The view's id: its resource name, or #number for an id set in code. */
    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        if (id > 0 && id >>> 24 == 0) {
            return "#" + id;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** The view's id name, else the name of the picture it shows as its background (a button made in code). */
    private static String name(View view) {
        int picture = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
        try {
            return idName(view) != null || picture <= 0 ? idName(view) : view.getResources().getResourceEntryName(picture);
        } catch (Exception e) {
            return null;
        }
    }

    private View find(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.equals(name(view))
                || view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint()))) {
            // where a finger on it lands: the topmost view there that takes touches (a label may lie over its button)
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View hit = view.getWidth() == 0 ? null : hit(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
            if (hit != null) {
                return hit;
            }
            if (!view.isClickable() && view.getParent() instanceof ViewGroup) {
                // a label laid over its button (not laid out here): the button beside it
                ViewGroup parent = (ViewGroup) view.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i).isClickable() && parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                        return parent.getChildAt(i);
                    }
                }
            }
            View clickable = view;
            while (!clickable.isClickable() && !(clickable.getParent() instanceof android.widget.AdapterView) && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() || clickable.getParent() instanceof android.widget.AdapterView ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view that a touch at (x, y) of the window reaches, in the order ViewGroup hands touches on: top child first. */
    private static View hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                if (x >= at[0] && y >= at[1] && x < at[0] + child.getWidth() && y < at[1] + child.getHeight()) {
                    View found = hit(child, x, y);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.getParent() instanceof View && (view.isClickable() || view.getParent() instanceof android.widget.AdapterView) ? view : null;
    }

    private EditText field() {
        List<View> windows = windows();
        // the top window that has a text field (the floating icon's window has none)
        for (int i = windows.size() - 1; i >= 0; i--) {
            View focused = windows.get(i).findFocus();
            EditText field = focused instanceof EditText ? (EditText) focused : first(windows.get(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private static EditText first(View view) {
        if (offPage(view)) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = first(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
