// Stand-in for Google sign-in's GoogleSignInClient (a sign-in service, not to be had here). The
// sign-in intent carries what the options ask for: extras "idTokenClientId" and "requestEmail".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("requestEmail", options.email);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
