/*
 * Runs LINE sign-in on a short-lived activity and reports each outcome to
 * LineAuthProvider.loginDelegate instead of to a callback. login starts the activity with a flag
 * saying whether an existing session may be reused. onCreate checks that LINE's SDK is present,
 * then either reports the session at once or calls AuthManager.authorize and waits. LINE's answer
 * comes back through onActivityResult, which hands it to AuthManager so the authorize callback
 * fires. checkCredential reports the session state without opening any screen.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.netease.mpay.oversea.util.AppInfoUtil;

/**
 * The transparent activity that signs in with LINE. Every outcome goes to
 * LineAuthProvider.loginDelegate.
 */
public class LineGameLoginActivity extends Activity {

    private static final String EXTRA_HAS_ACTIVE_SESSION = "has_active_session";

    public interface LineLoginListener {
        void onError(int errorCode, String message);

        void onSuccess(String uid, String token);

        void onStatus(boolean status);
    }

    public interface LineInitListener {
        void onInit(boolean isSuccess);
    }

    public static class LineLoginLauncher {

        /**
         * True when the game ships LINE's SDK.
         */
        public static boolean isAvailable(Activity activity) {
            return AppInfoUtil.hasClass("com.linecorp.trident.android.binding.AuthManager");
        }

        /**
         * Initialisation succeeds when LINE's SDK is there to use.
         */
        public void launch(Activity activity, LineInitListener listener) {
            // Calls the listener synchronously, so onInit has run by the time launch returns.
            listener.onInit(isAvailable(activity));
        }
    }

    /**
     * Signs in with LINE, reusing an authorized session when hasActiveSession allows it.
     */
    public static void login(Activity activity, boolean hasActiveSession) {
        activity.startActivity(new Intent(activity, LineGameLoginActivity.class)
                .putExtra(EXTRA_HAS_ACTIVE_SESSION, hasActiveSession));
    }

    /**
     * Reports whether LINE holds an authorized session, as onStatus.
     */
    public static void checkCredential(Activity activity) {
        new LineLoginLauncher().launch(activity, new LineInitListener() {
            @Override
            public void onInit(boolean isSuccess) {
                // When the SDK is absent, the && stops first and AuthManager is never touched;
                // false is reported.
                LineAuthProvider.loginDelegate.onStatus(isSuccess && AuthManager.getInstance().isAuthorized());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a screen started without the extra never reuses a session.
        final boolean hasActiveSession = getIntent().getBooleanExtra(EXTRA_HAS_ACTIVE_SESSION, false);
        new LineLoginLauncher().launch(this, new LineInitListener() {
            @Override
            public void onInit(boolean isSuccess) {
                final AuthManager authManager = AuthManager.getInstance();
                if (!isSuccess) {
                    LineAuthProvider.loginDelegate.onStatus(false);
                } else if (hasActiveSession && authManager.isAuthorized()) {
                    // Reuses the authorized session and reports its user key and token without
                    // asking LINE again.
                    LineAuthProvider.loginDelegate.onSuccess(authManager.getUserKey(), authManager.getAccessToken());
                } else {
                    // LINE's sign-in runs on top of this activity; the callback reports the
                    // outcome and only then finishes the screen.
                    authManager.authorize(LineGameLoginActivity.this,
                            new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                        @Override
                        public void onCallback(Boolean authorized, com.linecorp.trident.android.binding.Error error) {
                            if (authorized) {
                                LineAuthProvider.loginDelegate.onSuccess(authManager.getUserKey(),
                                        authManager.getAccessToken());
                            } else {
                                LineAuthProvider.loginDelegate.onError(error.getCode(), error.getMessage());
                            }
                            finish();
                        }
                    });
                    // Skips the finish below, which would close the screen before LINE's answer
                    // could arrive.
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes LINE's sign-in result to AuthManager, which then answers the pending authorize
        // callback.
        AuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
