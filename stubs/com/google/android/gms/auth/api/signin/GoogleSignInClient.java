// Stand-in for Google Play services' sign-in client (see GoogleSignIn): getSignInIntent() is the
// Intent for the sign-in screen the host plays; revokeAccess() completes at once, as the stand-in
// keeps no grant to revoke.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("request_email", options.email)
                .putExtra("request_profile", options.profile)
                .putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> revokeAccess() {
        return new GoogleSignIn.Done<>(null, null);
    }
}
