/*
 * Performs Twitter sign-in through the Twitter Kit SDK. The credential sent to the server is a
 * JSON object of OAuth echo headers for verify_credentials, and the uid is the numeric Twitter
 * user id. initTwitter reconfigures Twitter from the app's consumer key and secret before any
 * session work. loginAsync either reuses the active session or runs TwitterAuthClient.authorize,
 * with the activity result routed back through activityResultHandler. loginSync and checkAuth
 * accept a cached session only when its uid is found in externInnerUid; otherwise they clear the
 * session or launch the login UI with a wrapping callback that clears it on failure.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.common.params.ApiParamImpl;
import com.netease.mpay.oversea.util.AppInfoUtil;
import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.ui.ActivityResultHandler;
import com.netease.mpay.oversea.ui.LoginUiLauncher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuthProvider extends BaseThirdApi {

    /**
     * Created lazily by getAuthClient. It is volatile so that the double-checked locking there
     * publishes a fully built client to other threads.
     */
    volatile TwitterAuthClient authClient;

    /**
     * Serializes the OAuth echo headers for verify_credentials of the session into a JSON string.
     */
    private String buildEchoHeaders(TwitterSession session) {
        // A null result makes handleSession report LOGIN_FAILED; checkAuth and loginSync treat it
        // as an empty token.
        if (session == null) {
            return null;
        }
        TwitterAuthToken authToken = session.getAuthToken();
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        Map<String, String> headers = new OAuthSigning(authConfig, authToken)
                .getOAuthEchoHeadersForVerifyCredentials();
        JSONObject jsonObject = new JSONObject();
        // A header whose put throws is printed and skipped, and the remaining headers are still
        // returned.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    private void loginWithActiveSession(@Nullable LoginCallback callback) {

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        handleSession(session, callback);
    }

    private void reportResult(LoginResult result, LoginCallback callback) {
        LoginDispatcher.dispatchResult(result, callback);
    }

    /**
     * Success depends only on a non-empty header JSON; the uid is the session's numeric user id as
     * text, e.g. 12345 becomes "12345".
     */
    private void handleSession(TwitterSession session, LoginCallback callback) {
        String token = null;
        String uid = null;
        if (session != null) {
            token = buildEchoHeaders(session);
            uid = Long.toString(session.getUserId());
        }
        if (!TextUtils.isEmpty(token)) {
            LoginDispatcher.dispatchSuccess(uid, token, callback);
        } else {
            reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
        }
    }

    /**
     * Assigned anew on each interactive loginAsync and handed to authorize, which reports into it.
     */
    private Callback<TwitterSession> loginCallback;

    /**
     * Double-checked locking on the class object builds at most one client across threads.
     */
    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterAuthProvider.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    @Override
    public ArrayList<ApiParam> buildLoginParams(String uid, String token) {
        ArrayList<ApiParam> params = new ArrayList<>();
        if (token != null) {
            // The token here is the echo-header JSON built by buildEchoHeaders, sent under
            // auth_credential.
            params.add(new ApiParamImpl("auth_credential", token));
        }
        return params;
    }

    @Override
    public void logout() {
    }

    /**
     * Never prompts the user: it only reports the active session, or LOGIN_FAILED when there is
     * none.
     */
    public void login(Activity activity, @Nullable LoginCallback callback) {
        initTwitter(activity);
        loginWithActiveSession(callback);
    }

    public void checkAuth(Activity activity, String externInnerUid, CheckApiAuthCallback callback) {
        boolean ok = false;

        // Any exception, including getUserId on a null active session, leaves ok false and skips
        // clearActiveSession.
        try {
            initTwitter(activity);
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            TwitterSession session = sessionManager.getActiveSession();
            String token = buildEchoHeaders(session);
            String uid = Long.toString(session.getUserId());
            // Valid only when the headers, the uid and externInnerUid are all non-empty and uid is
            // a substring of externInnerUid. The result maps to (300, true) or (303, false).
            ok = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(externInnerUid) && externInnerUid.contains(uid);

            if (!ok) {
                sessionManager.clearActiveSession();
            }
        } catch (Exception ignore) {
        }

        if (null != callback) {
            callback.isAuthValid(ok ? 300 : 303, ok);
        }
    }

    /**
     * Callbacks are invoked directly on the calling thread. An empty externInnerUid gives 205 and
     * a missing or finishing activity gives 204, both before Twitter is touched.
     */
    public void loginSync(Activity activity, final String externInnerUid, final SyncApiAuthCallback callback) {

        if (TextUtils.isEmpty(externInnerUid)) {
            if (null != callback) {
                callback.onFailure(205);
            }
            return;
        }

        if (null == activity || activity.isFinishing()) {
            if (null != callback) {
                callback.onFailure(204);
            }
            return;
        }

        String token = null;
        String uid = null;
        // With no active session, buildEchoHeaders returns null and getUserId throws; the
        // exception is swallowed and the UI login below is used.
        try {
            initTwitter(activity);
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            token = buildEchoHeaders(session);
            uid = Long.toString(session.getUserId());
        } catch (Exception ignore) {
        }

        // Wraps the caller's callback for the UI login. On a uid mismatch or any failure it clears
        // the Twitter session before forwarding.
        SyncApiAuthCallback checkedCallback = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                if (!externInnerUid.contains(uid)) {
                    try {
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    } catch (Exception ignore) {
                    }
                    // Goes through this wrapper's own onFailure, so the session is cleared a
                    // second time and 203 reaches the caller.
                    onFailure(203);
                    return;
                } else if (null != callback) {
                    callback.onSuccess(uid, token);
                }
            }

            @Override
            public void onFailure(int code) {
                try {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                } catch (Exception ignore) {
                }

                if (null != callback) {
                    callback.onFailure(code);
                }
            }

        };

        // A missing token or uid, or a cached uid not found in externInnerUid, both send the user
        // to the login UI. Only a matching cached session succeeds without it.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            LoginUiLauncher.launch(activity, ThirdPartyType.TWITTER.getCode(),
                    new TransmissionData.ApiLoginData(checkedCallback));
        } else if (externInnerUid.contains(uid)) {
            if (null != callback) {
                callback.onSuccess(uid, token); // 直接使用缓存的token
            }
        } else {
            LoginUiLauncher.launch(activity, ThirdPartyType.TWITTER.getCode(),
                    new TransmissionData.ApiLoginData(checkedCallback));
        }
    }

    @Override
    public void loginAsync(final Activity activity,
                           boolean hasActiveSession,
                           @Nullable final LoginCallback callback) {
        initTwitter(activity);

        if (hasActiveSession) {
            loginWithActiveSession(callback);
        } else {
            // Clears any authorization already in progress on the shared client before a new one
            // is started.
            getAuthClient().cancelAuthorize();
            loginCallback = new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    handleSession(result.data, callback);
                }
            };
            // Must be set before authorize starts, so the result of the Twitter activity is
            // forwarded. Only the client's own request code is passed on.
            activityResultHandler = new ActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == getAuthClient().getRequestCode()) {
                        getAuthClient().onActivityResult(requestCode, resultCode, data);
                    }
                }
            };
            getAuthClient().authorize(activity, loginCallback);        
        }
    }

    @Override
    public ThirdPartyType getProviderType() {
        return ThirdPartyType.TWITTER;
    }

    /**
     * Called on every entry point. It rebuilds the config from the consumer key and secret held by
     * AppInfoUtil and re-initializes Twitter each time.
     */
    public void initTwitter(Activity activity) {
        String consumerKey = AppInfoUtil.getTwitterConsumerKey(activity);
        String consumerSecret = AppInfoUtil.getTwitterConsumerSecret(activity);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        TwitterConfig twitterConfig = new TwitterConfig.Builder(activity).twitterAuthConfig(authConfig).build();
        Twitter.initialize(twitterConfig);
    }
}
