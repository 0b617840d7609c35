// Stand-in for Google Play services sign-in (no sign-in service is rebuilt). GoogleSignIn.getClient
// gives a client whose getSignInIntent() is an Intent with the action
// "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN" (no Activity answers it: the host plays
// the sign-in screen); it carries the options asked for as extras "request_email", "request_profile"
// (booleans) and "server_client_id". The account comes back only in the activity result the host
// delivers, as String extras "signin_account_id" (required) and "signin_account_display_name".
// No result data, or data without an account id, gives a failed Task whose
// getResult(ApiException.class) throws ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    private static final String EXTRA_ID = "signin_account_id";
    private static final String EXTRA_DISPLAY_NAME = "signin_account_display_name";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            return new Done<>(null, new ApiException("12500: no account in the sign-in result"));
        }
        return new Done<>(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME)), null);
    }

    /** A task that is already complete, with a result or with an exception. */
    static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            if (exception == null) return result;
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            // Tasks throws RuntimeExecutionException here, not a plain RuntimeException.
            throw new RuntimeException(exception);
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
            // The activity is ignored; the Tasks library drops the listener once that activity
            // stops.
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
