/*
 * Stand-in for the device's Google account screen (Google Play services' sign-in, action
 * com.google.android.gms.auth.GOOGLE_SIGN_IN of package com.google.android.gms), which the app's Google sign-in
 * (startActivityForResult(.., 9001)) asks. It shows the one local Google account: tapping it signs it in
 * (extras "id", "displayName", "photoUrl"); Back hands back "statusCode" 12501 (cancelled). A test may change the
 * account or make the sign-in fail (signInAs, failWith); install() makes it answer the action, as the start needs.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

public class GoogleAccountPicker extends Activity {
    private static final int SIGN_IN_CANCELLED = 12501;

    private static String id = "110000000000000000001";
    private static String email = "player@gmail.com";
    private static String displayName = "Player";
    private static int failure;

    /** The local Google account that the next sign-in hands back. */
    public static void signInAs(String accountId, String accountEmail, String name) {
        id = accountId;
        email = accountEmail;
        displayName = name;
        failure = 0;
    }

    /** The next sign-ins fail with this status code (0: they succeed again). */
    public static void failWith(int statusCode) {
        failure = statusCode;
    }

    /** Registers this screen for the sign-in action, as Google Play services on a device. */
    public static void install() throws Exception {
        ComponentName component = new ComponentName("com.google.android.gms", GoogleAccountPicker.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(component, new IntentFilter("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("選擇帳戶");
        layout.addView(title);
        Button account = new Button(this);
        account.setText(email);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failure != 0) {
                    setResult(RESULT_CANCELED, new Intent().putExtra("statusCode", failure));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("displayName", displayName)
                            .putExtra("photoUrl", "https://lh3.googleusercontent.com/a/" + id));
                }
                finish();
            }
        });
        layout.addView(account);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("statusCode", SIGN_IN_CANCELLED));
        finish();
    }
}
