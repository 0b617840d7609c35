package com.welbetec.gaeagame.share;

import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;

import java.util.ArrayList;

/** A share listener that keeps what it heard, one line each: "success|cancel MESSAGE" or "error CODE MESSAGE". */
class Heard extends ArrayList<String> implements IGaeaShareCallbackListener {
    @Override
    public void onSuccess(String message) {
        // A null message becomes the text "null" by string concatenation, so no line is ever null.
        add("success " + message);
    }

    @Override
    public void onCancel(String message) {
        add("cancel " + message);
    }

    @Override
    public void onError(int code, String message) {
        add("error " + code + " " + message);
    }
}
