// Stand-in for iFlytek's SpeechError: the error code and description onError reports.
package com.iflytek.cloud;

public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return description + " (error " + code + ")";
    }
}
