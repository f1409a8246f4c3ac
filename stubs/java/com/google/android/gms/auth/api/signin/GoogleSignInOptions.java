/*
 * Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions); Google Play
 * services can't be had here. DEFAULT_SIGN_IN asks for the account's id and profile (name, photo).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
