// Stand-in for the Facebook SDK's CallbackManager (no Facebook SDK is rebuilt): the host hands it
// every activity result, and it passes each one to the callback registered for that request code
// (see share.widget.ShareDialog); a result with any other request code is left alone (false).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
