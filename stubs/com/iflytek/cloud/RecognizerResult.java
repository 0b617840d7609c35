// Stand-in for iFlytek's RecognizerResult: one recognition result, the JSON text the recognizer made.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
