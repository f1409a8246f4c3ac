/*
 * Stand-in for the Unity engine's C# side and for the device (screen, touch, Back key, permission answers), which
 * can't be had here. It runs the app under Robolectric: starts the publisher stand-in, launches the game's activity,
 * creates GameBridge("oversea") and _setStrategy("AldaTia") as Unity's C# does, then reads commands from standard
 * input, one a line (README, "Start"). Activities that the app starts are launched as Android would, and their results
 * go back to the activity that asked; an intent that no activity of the app handles is printed as opened outside.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import playstore.PlayStore;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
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
    private Object bridge;
    private Object loading;

    @Test
    public void run() throws Exception {
        PublisherServer.start();
        PlayStore.install();
        GoogleAccountPicker.install();
        launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.mitanix.best.MainActivity"), null, -1);
        settle();
        Class<?> bridgeClass = Class.forName("com.mitanix.best.oversea.api.unity.GameBridge");
        bridge = bridgeClass.getConstructor(String.class).newInstance("oversea");
        bridgeClass.getMethod("_setStrategy", String.class).invoke(bridge, "AldaTia");
        loading = Class.forName("com.mitanix.bestgameload.LoadingClass").getConstructor().newInstance();
        settle();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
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
                System.out.println("error: " + t);
            }
            settle();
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
            } else if (!view.performClick()) {
                // no click listener: a finger's touch, for views that follow the touch itself (the tool-list icon)
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        } else if (name.equals("type")) {
            EditText field = field();
            if (field == null) {
                System.out.println("no text field on screen");
            } else {
                field.requestFocus();
                field.setText(argument == null ? "" : argument);
            }
        } else if (name.equals("back")) {
            List<View> windows = windows();
            if (!windows.isEmpty()) {
                View top = windows.get(windows.size() - 1);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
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

    /** Calls a public method by name, as Unity's C# does: a String, an int, or the current activity as a Context. */
    private void call(Object target, String method, String argument) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != (argument == null ? 0 : 1)
                    && !(m.getParameterCount() == 1 && Context.class.isAssignableFrom(m.getParameterTypes()[0]))) {
                continue;
            }
            Object[] args = new Object[m.getParameterCount()];
            if (args.length == 1) {
                Class<?> type = m.getParameterTypes()[0];
                args[0] = Context.class.isAssignableFrom(type) ? top() : type == int.class ? Integer.parseInt(argument.trim()) : argument;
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
     * stands still unless the looper is moved on, so time is counted here in steps.
     */
    private void settle() throws Exception {
        int quiet = 0;
        for (int step = 0; step < 600 && quiet < 24; step++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | launchStarted() | finishDone();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(STEP);
        }
    }

    private boolean launchStarted() throws Exception {
        Activity top = top();
        ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            launch(started.intent, started.requestCode >= 0 ? top : null, -1);
            return true;
        }
        // a screen of another app started through an IntentSender (the Play Store's purchase screen)
        ShadowActivity.IntentSenderRequest sender = top == null ? null : shadowOf(top).getLastIntentSenderRequest();
        if (sender == null || answeredRequests.containsKey(sender)) {
            return false;
        }
        answeredRequests.put(sender, true);
        launch(shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent(), top, sender.requestCode);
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
            System.out.println("opened outside the app: " + intent);
            return;
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent);
        stack.add(new Launched(controller, intent, requester, senderRequestCode));
        controller.setup();
        System.out.println("activity " + activityClass.getSimpleName());
    }

    private boolean finishDone() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Launched launched = stack.get(i);
            Activity activity = launched.controller.get();
            if (activity.isFinishing()) {
                stack.remove(i);
                launched.controller.pause().stop().destroy();
                if (launched.senderRequestCode >= 0) {
                    shadowOf(launched.requester).callOnActivityResult(launched.senderRequestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } else if (launched.requester != null) {
                    shadowOf(launched.requester).receiveResult(launched.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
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
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        System.out.println("no permission request is pending");
    }

    private static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        return shown;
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
            System.out.println(indent + (((Button) view).getText().length() == 0 && id != null ? "[button " + id + "]" : "[button] " + ((Button) view).getText()));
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

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        if ((view.getId() >>> 24) == 0) {
            return "#" + view.getId(); // an id set in code
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "#" + view.getId(); // an id made in code: tap #<id>
        }
    }

    private static View find(String text) {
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
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.equals(idName(view))) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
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

    private static EditText field() {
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
