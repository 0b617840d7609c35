// Stand-in for Google Play services' OnCompleteListener (see GoogleSignIn): called once a Task is done.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
