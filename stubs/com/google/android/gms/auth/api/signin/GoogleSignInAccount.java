// Stand-in for Google sign-in's GoogleSignInAccount (a sign-in service, not to be had here): the
// account the sign-in screen returns, read from a Bundle under the getters' names ("idToken",
// "id", "displayName", "email", "familyName", "givenName", "serverAuthCode", "photoUrl").
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle data;

    public GoogleSignInAccount(Bundle data) {
        this.data = data;
    }

    public String getIdToken() {
        return data.getString("idToken");
    }

    public String getId() {
        return data.getString("id");
    }

    public String getDisplayName() {
        return data.getString("displayName");
    }

    public String getEmail() {
        return data.getString("email");
    }

    public String getFamilyName() {
        return data.getString("familyName");
    }

    public String getGivenName() {
        return data.getString("givenName");
    }

    public String getServerAuthCode() {
        return data.getString("serverAuthCode");
    }

    /** The Google account behind the e-mail; null without one. */
    public Account getAccount() {
        return getEmail() == null ? null : new Account(getEmail(), "com.google");
    }

    public Uri getPhotoUrl() {
        String photoUrl = data.getString("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
