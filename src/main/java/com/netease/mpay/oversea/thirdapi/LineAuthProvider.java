/*
 * Runs LINE Game sign-in through the AuthManager singleton and LineGameLoginActivity, and turns
 * the outcome into LoginCallback results or the uid-checked callbacks used by checkAuth and
 * loginSync. checkAuth, loginSync and loginAsync each install a listener on the shared static
 * loginDelegate, then start the LINE activity. That activity's events reach that listener through
 * the relay. login instead initializes through LineLoginLauncher and then reuses an existing
 * authorization or asks AuthManager to refresh. Check and sync results are posted to the main
 * thread through LoginDispatcher; on a uid mismatch or an empty token or uid, AuthManager is
 * signed out.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.common.params.ApiParamImpl;
import com.netease.mpay.oversea.common.log.LogUtil;
import com.netease.mpay.oversea.model.type.ThirdPartyType;

import java.util.ArrayList;

public class LineAuthProvider extends BaseThirdApi {

    /**
     * Static, so every instance shares one relay: each setListener call replaces the listener of
     * any earlier call that has not finished.
     */
    static LineLoginRelay loginDelegate = new LineLoginRelay();

    /**
     * Forwards login events to the current listener; success and status events are delivered only once.
     */
    static class LineLoginRelay implements LineGameLoginActivity.LineLoginListener {

        /**
         * Becomes null after a success or status event is delivered. Events that arrive after that
         * are dropped until setListener is called again.
         */
        private LineGameLoginActivity.LineLoginListener listener;

        public LineLoginRelay setListener(LineGameLoginActivity.LineLoginListener l) {
            listener = l;
            return this;
        }

        @Override
        public void onError(int errorCode, String message) {
            // An error does not clear the listener, so a later success or status event on the same
            // attempt still reaches it.
            if (null != listener) {
                listener.onError(errorCode, message);
            }
        }

        @Override
        public void onSuccess(String uid, String token) {
            if (null != listener) {
                listener.onSuccess(uid, token);
                // Cleared after delivery, so each installed listener gets at most one success.
                listener = null;
            }
        }

        @Override
        public void onStatus(boolean status) {
            if (null != listener) {
                listener.onStatus(status);
                // Any status, true or false, also ends this listener's lifetime, so a success
                // after it is dropped.
                listener = null;
            }
        }
    }

    /**
     * Posts the failure to the main thread; a null callback turns the post into a no-op.
     */
    private void reportFailure(final int code, final SyncApiAuthCallback callback) {
        LoginDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        });
    }

    private void reportResult(LoginResult result, LoginCallback callback) {
        LoginDispatcher.dispatchResult(result, callback);
    }

    /**
     * Rejects an empty uid or token as LOGIN_FAILED before anything reaches dispatchSuccess.
     */
    private void loginWithToken(String uid, String token, LoginCallback callback) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
            return;
        }
        LoginDispatcher.dispatchSuccess(uid, token, callback);
    }

    private void verifyAndNotify(final String uid, final String accessToken,
                                 final String externInnerUid, final SyncApiAuthCallback callback) {
        // Everything runs on the main thread. With a null callback nothing happens, not even a
        // signOut. The uid check is a substring test: uid "abc" passes for externInnerUid "xabcx".
        // An empty uid or token gives 204 and a mismatch gives 203, and both sign LINE out first.
        LoginDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                        AuthManager.getInstance().signOut();
                        callback.onFailure(204);
                        return;
                    }
                    if (externInnerUid.contains(uid)) {
                        callback.onSuccess(uid, accessToken);
                    } else {
                        AuthManager.getInstance().signOut();
                        callback.onFailure(203);
                    }
                }
            }
        });
    }

    private void checkAuthValidity(final boolean initializeAuth, final String externInnerUid,
                                   final CheckApiAuthCallback callback) {
        LoginDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // initializeAuth false skips straight to (303, false) without signing out. An
                // authorized session with a non-empty token and a uid found in externInnerUid
                // gives (300, true).
                if (initializeAuth && AuthManager.getInstance().isAuthorized()) {
                    final String accessToken = AuthManager.getInstance().getAccessToken();
                    final String uid = AuthManager.getInstance().getUserKey();
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(uid) && externInnerUid.contains(uid)) {
                        if (null != callback) {
                            callback.isAuthValid(300, true);
                        }
                        return;
                    }
                    // Reached only when an authorized session failed the token, uid or uid-match
                    // test, so the stale LINE session is dropped before 303 is reported.
                    AuthManager.getInstance().signOut();
                }
                if (null != callback) {
                    callback.isAuthValid(303, false);
                }
            }
        });
    }

    public static boolean isSdkAvailable(Activity activity) {
        return LineGameLoginActivity.LineLoginLauncher.isAvailable(activity);
    }

    @Override
    public ArrayList<ApiParam> buildLoginParams(String uid, String token) {

        ArrayList<ApiParam> params = new ArrayList<>();
        // The version parameter is added on every call, and access_token only for a non-null
        // token; uid is not used.
        params.add(new ApiParamImpl("line_game_ver", "v3.0"));
        if (token != null) {
            params.add(new ApiParamImpl("access_token", token));
        }
        return params;
    }

    @Override
    public void logout() {
    }

    /**
     * Non-interactive path. A failed launcher init fails the login. An authorized session with a
     * non-empty token is reused. An authorization already in progress also fails, and otherwise a
     * token refresh is attempted.
     */
    public void login(Activity activity, final LoginCallback callback) {

        LineGameLoginActivity.LineLoginLauncher launcher = new LineGameLoginActivity.LineLoginLauncher();
        launcher.launch(activity, new LineGameLoginActivity.LineInitListener() {
            @Override
            public void onInit(boolean isSuccess) {
                LogUtil.logWithTag("line game", "init:" + isSuccess);
                if (!isSuccess) {
                    LoginResult result = new LoginResult(LoginResult.LoginError.LOGIN_FAILED);
                    reportResult(result, callback);
                    return;
                }

                if (AuthManager.getInstance().isAuthorized()) {
                    final String token = AuthManager.getInstance().getAccessToken();
                    final String uid = AuthManager.getInstance().getUserKey();
                    LogUtil.logWithTag("line game", "Line Game:onSuccess, uid:" + uid);
                    // An authorized session with an empty token falls through to the authorizing
                    // and refresh checks rather than failing here.
                    if (!TextUtils.isEmpty(token)) {
                        loginWithToken(uid, token, callback);
                        return;
                    }
                }
    
                if (AuthManager.getInstance().isAuthorizing()) {
                    LogUtil.logWithTag("line game", "Line Game:failed,isAuthorizing");
                    LoginResult result = new LoginResult(LoginResult.LoginError.LOGIN_FAILED);
                    reportResult(result, callback);
                    return;
                }

                AuthManager.getInstance().refresh(
                        new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    @Override
                    public void onCallback(Boolean refreshed, com.linecorp.trident.android.binding.Error error) {
                        // Both token and uid must be non-empty after a refresh. A failed refresh
                        // logs the error message, or "unknown" when no error object is given.
                        if (refreshed) {
                            final String token = AuthManager.getInstance().getAccessToken();
                            final String uid = AuthManager.getInstance().getUserKey();
                            LogUtil.logWithTag("line game", "Line Game:" + refreshed + ", uid:" + uid);
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                                loginWithToken(uid, token, callback);
                            } else {
                                reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
                            }
                        } else {
                            LogUtil.logWithTag("line game", "Line Game:onFailure:" + (null != error ? error.getMessage() : "unknown"));
                            reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
                        }
                    }
                });
            }
        });
    }

    public void checkAuth(Activity activity, final String externInnerUid, final CheckApiAuthCallback callback) {

        // An error maps to (303, false) without reading AuthManager. A success runs the full
        // authorization check, and a status passes its value through as initializeAuth.
        loginDelegate.setListener(new LineGameLoginActivity.LineLoginListener() {
            @Override
            public void onError(int errorCode, String message) {
                checkAuthValidity(false, externInnerUid, callback);
            }

            @Override
            public void onSuccess(String uid, String token) {
                checkAuthValidity(true, externInnerUid, callback);
            }

            @Override
            public void onStatus(boolean status) {
                checkAuthValidity(status, externInnerUid, callback);
            }
        });
        // The listener must already be on the relay, because the credential check reports back
        // through loginDelegate.
        LineGameLoginActivity.checkCredential(activity);
    }

    public void loginSync(Activity activity, final String externInnerUid, final SyncApiAuthCallback callback) {
        // An empty externInnerUid fails with 203 at once, without starting the LINE activity.
        if (TextUtils.isEmpty(externInnerUid)) {
            reportFailure(203, callback);
            return;
        }

        loginDelegate.setListener(new LineGameLoginActivity.LineLoginListener() {
            @Override
            public void onError(int errorCode, String message) {
                reportFailure(204, callback);
            }

            @Override
            public void onSuccess(String uid, String token) {
                verifyAndNotify(uid, token, externInnerUid, callback);
            }

            @Override
            public void onStatus(boolean status) {
                // A true status sends nothing to the callback. Because the relay drops its
                // listener after any status, no later event reaches this call.
                if (!status) {
                    reportFailure(204, callback);
                }
            }
        });
        LineGameLoginActivity.login(activity, true);
    }

    @Override
    public void loginAsync(final Activity activity,
                           final boolean hasActiveSession,
                           final LoginCallback callback) {
        loginDelegate.setListener(new LineGameLoginActivity.LineLoginListener() {
            @Override
            public void onError(int errorCode, String message) {
                // Unlike the other error paths, this keeps LINE's errorCode and message in the
                // LoginResult.
                reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED, errorCode)
                        .withMessage(message), callback);
            }

            @Override
            public void onSuccess(String uid, String token) {
                loginWithToken(uid, token, callback);
            }

            @Override
            public void onStatus(boolean status) {
                if (!status) {
                    reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
                }
            }
        });
        // hasActiveSession is passed straight to the LINE activity; loginSync always passes true.
        LineGameLoginActivity.login(activity, hasActiveSession);
    }

    @Override
    public ThirdPartyType getProviderType() {
        return ThirdPartyType.LINE_GAME;
    }
}
