// Stand-in for Google Play services' Task (see GoogleSignIn): the result of a call, read with
// getResult or handed to a listener on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Only these two members are kept; the Play services Task also has isSuccessful, getException and
 * success listeners.
 */
public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
