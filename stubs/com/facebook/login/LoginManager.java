// Stand-in for the Facebook SDK's LoginManager. The game signs in to Facebook through its own web
// OAuth, so this LoginManager never registers a callback with a CallbackManager, and unregistering
// finds nothing of its own to remove.
package com.facebook.login;

import com.facebook.CallbackManager;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
    }
}
