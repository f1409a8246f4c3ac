/*
 * Stand-in for the Facebook SDK's login activity (com.facebook.FacebookActivity) and the Facebook account it signs
 * in with; the Facebook SDK and app can't be had here. It shows the one local Facebook account: tapping
 * "繼續" signs it in and hands back a new access token; Back cancels. A test may change the account or make the
 * login fail (signInAs, failWith).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private static String userId = "100000000000001";
    private static String userName = "Player";
    private static String error;

    /** The local Facebook account that the next login signs in. */
    public static void signInAs(String id, String name) {
        userId = id;
        userName = name;
        error = null;
    }

    /** The next logins fail with this message (null: they succeed again). */
    public static void failWith(String message) {
        error = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Facebook");
        layout.addView(title);
        Button button = new Button(this);
        button.setText("以 " + userName + " 的身分繼續");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (error != null) {
                    result.putExtra("error", error);
                } else {
                    result.putExtra("access_token", UUID.randomUUID().toString())
                            .putExtra("user_id", userId)
                            .putExtra("expires", System.currentTimeMillis() + TOKEN_LIFETIME);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    /** The local account's name, as Facebook's Graph API tells it. */
    static String nameOf(String id) {
        return id.equals(userId) ? userName : "";
    }
}
