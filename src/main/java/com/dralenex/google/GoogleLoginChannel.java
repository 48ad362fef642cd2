/*
 * Bridges Google Sign-In to the "google_login" method channel. Engine attach reads the client id
 * from the app's manifest meta-data and builds sign-in options that request an ID token and the
 * email. Activity attach then builds the sign-in client from those options and registers for
 * activity results, so engine attach must come first. A "login" call stores its Result and starts
 * the sign-in activity, and onActivityResult later answers that stored Result with a map holding a
 * statusCode and, on success, the account fields. "logout" signs out and replies true or false.
 */
package com.dralenex.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginChannel implements
        /// Flutter Plugin 开始
        FlutterPlugin,
        MethodCallHandler,
        /// Flutter Plugin 结束

        /// Activity 回调开始
        ActivityAware,
        PluginRegistry.ActivityResultListener
        /// Activity 回调结束
{
    private static String TAG = "GoogleLoginChannel";

    /**
     * Request code tagging the sign-in activity, so onActivityResult can pick its result out from
     * others delivered to the same activity.
     */
    private static final int RC_SIGN_IN = 9001;

    private Activity activity;
    private ActivityPluginBinding activityBinding;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions googleSignInOptions;
    private String googleClientId; // 客户端的ID
    /**
     * Result of the pending login call: each login overwrites it, and onActivityResult answers it
     * once the sign-in activity returns.
     */
    private MethodChannel.Result loginResult;

    /// 获取Google客户端ID
    private String getGoogleClientId(Context context) {
        // Cached after the first successful read, so the package manager is only queried until a
        // client id has been found.
        if (googleClientId != null) return googleClientId;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves applicationInfo null, which the next check turns into a
            // null client id.
            e.printStackTrace();
        }
        // Null here makes onAttachedToEngine throw, because no sign-in options can be built
        // without a client id.
        if (applicationInfo == null || applicationInfo.metaData == null) return null;
        String clientId = applicationInfo.metaData.getString("GOOGLE_CLIENT_ID");
        if (clientId == null) return null;
        // Strips the "com.dralenex.google:" prefix, e.g. "com.dralenex.google:123-abc" becomes
        // "123-abc".
        googleClientId = clientId.replace("com.dralenex.google:", "");
        return googleClientId;
    }

    private void login(MethodChannel.Result result) {
        loginResult = result;
        // Requires mGoogleSignInClient and activity, which are set in onAttachedToActivity.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void logout(MethodChannel.Result result) {
        Task<Void> task = mGoogleSignInClient.signOut();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                result.success(true);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed sign-out is reported as false, not as an error, so the Dart side always
                // gets a boolean; the cause only goes to the log.
                result.success(false);
                Log.e(TAG, "onFailure: ", e);
            }
        });
    }

    /// 插件回调开始

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        String clientId = getGoogleClientId(binding.getApplicationContext());
        // Fails engine attach outright when the meta-data key is absent or the package lookup
        // failed.
        if (clientId == null) throw new RuntimeException("未配置 GOOGLE_CLIENT_ID");

        final MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "google_login");
        channel.setMethodCallHandler(this);

        // 配置请求
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Reads the field that getGoogleClientId filled as a side effect; it holds the same
        // prefix-stripped value as clientId.
        builder.requestIdToken(googleClientId);
        builder.requestEmail();
        googleSignInOptions = builder.build();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }

    /// Flutter方法回调

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "login": {
                login(result);
                break;
            }

            case "logout": {
                logout(result);
                break;
            }

            default: {
                result.notImplemented();
                break;
            }
        }
    }

    /// 监听Activity回调

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_SIGN_IN: {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult rethrows a failed sign-in as the ApiException caught below, whose
                    // status code is sent back instead of SUCCESS.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Map<String, Object> result = new HashMap<>();
                    // Account fields the account lacks are still put, with null values, so Dart
                    // sees every key except account and photoUrl.
                    result.put("statusCode", CommonStatusCodes.SUCCESS);

                    if (account != null) {
                        result.put("idToken", account.getIdToken());
                        result.put("id", account.getId());
                        result.put("displayName", account.getDisplayName());
                        result.put("email", account.getEmail());
                        result.put("familyName", account.getFamilyName());
                        result.put("givenName", account.getGivenName());
                        result.put("serverAuthCode", account.getServerAuthCode());
                        // account and photoUrl are added only when present, because reading name
                        // or toString on null would throw.
                        if (account.getAccount() != null) {
                            result.put("account", account.getAccount().name);
                        }
                        if (account.getPhotoUrl() != null) {
                            result.put("photoUrl", account.getPhotoUrl().toString());
                        }
                    }

                    loginResult.success(result);
                } catch (ApiException e) {
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("statusCode", e.getStatusCode());
                    loginResult.success(result);
                }
                break;
            }
        }

        // Returns false even for RC_SIGN_IN, so other listeners on the activity still receive this
        // result.
        return false;
    }

    /// 监听Activity生命周期

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        binding.addActivityResultListener(this);
        activityBinding = binding;
        activity = binding.getActivity();
        // The client is rebuilt for each activity it attaches to, using options that engine attach
        // must already have built.
        mGoogleSignInClient = GoogleSignIn.getClient(binding.getActivity(), googleSignInOptions);
    }

    /**
     * On config changes the listener, activity and client are bound again to the new activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Requires a prior onAttachedToActivity; activityBinding is null before that and after
        // this method runs.
        activityBinding.removeActivityResultListener(this);
        activityBinding = null;
        activity = null;
    }
}
