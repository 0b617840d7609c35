// Stand-in for the Facebook SDK's FacebookCallback: how a share dialog reports its result (see
// share.widget.ShareDialog).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
