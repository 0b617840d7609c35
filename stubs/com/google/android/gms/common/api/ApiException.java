// Stand-in for Google Play services' ApiException (see GoogleSignIn): a failed call, its message
// starting with the status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Play services builds an ApiException from a Status and reads it with getStatusCode; this
     * stub keeps only a message.
     */
    public ApiException(String message) {
        super(message);
    }
}
