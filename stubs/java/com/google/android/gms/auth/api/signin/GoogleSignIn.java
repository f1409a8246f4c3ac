/*
 * Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin.GoogleSignIn); Google Play
 * services can't be had here. The sign-in intent asks the device's account screen (action GOOGLE_SIGN_IN of
 * package com.google.android.gms; the host's stand-in answers it) and reads the account back from its result:
 * extras "id", "displayName", "photoUrl" on success, else "statusCode" (12501 when the player backs out).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String GMS_PACKAGE = "com.google.android.gms";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount account;
        final int statusCode;
        if (data == null) {
            account = null;
            statusCode = INTERNAL_ERROR;
        } else if (data.getStringExtra("id") != null) {
            String photoUrl = data.getStringExtra("photoUrl");
            account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                    photoUrl == null ? null : Uri.parse(photoUrl));
            statusCode = 0;
        } else {
            account = null;
            statusCode = data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
        }
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account == null) {
                    throw exceptionType.cast(new ApiException(statusCode));
                }
                return account;
            }
        };
    }
}
