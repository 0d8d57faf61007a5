/*
 * Performs VK sign-in through the VK SDK. initialize reads the app id and API version from app
 * resources and marks the instance initialized only when setup succeeds. getScopes supplies the
 * configured permissions plus "offline"; these are requested on interactive login and required of
 * any cached token in checkAuth and loginSync. loginAsync either reports the current session or
 * calls VKSdk.login, with the activity result routed back through activityResultHandler to
 * vkCallback. In loginSync a wrapping callback enforces the uid match against externInnerUid and
 * logs VK out on every failure.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.common.params.ApiParamImpl;
import com.netease.mpay.oversea.common.log.LogUtil;
import com.netease.mpay.oversea.util.AppInfoUtil;
import com.netease.mpay.oversea.config.ThirdPartyConfig;
import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.ui.ActivityResultHandler;
import com.netease.mpay.oversea.ui.LoginUiLauncher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

public class VkAuthProvider extends BaseThirdApi {

    /**
     * Set only after VKSdk.customInitialize runs. logout and loginAsync check it, and initialize
     * returns early once it is true.
     */
    private boolean initialized = false;
    private VKCallback<VKAccessToken> vkCallback;

    private static Integer getIntegerResource(Context context, String name) {
        // getIdentifier returns 0 for a missing resource. getInteger then throws, and the catch
        // yields 0, which initialize treats as "no app id".
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        try {
            return context.getResources().getInteger(id);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getStringResource(Context context, String name, String defVal) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        try {
            String ret = context.getString(id);
            // A missing resource or an empty string both fall back to defVal.
            return TextUtils.isEmpty(ret) ? defVal : ret;
        } catch (Exception e) {
            return defVal;
        }
    }

    private void loginWithSession(LoginCallback callback) {

        // With a null callback there is nothing to report, so the VK token is not read.
        if (null == callback) {
            return;
        }

        VKAccessToken accessToken = VKAccessToken.currentToken();
        boolean isLoggedIn = VKSdk.isLoggedIn();

        // A session counts only when VK reports logged in and the access token is non-empty;
        // otherwise the result is LOGIN_FAILED.
        if (!isLoggedIn || TextUtils.isEmpty(accessToken.accessToken)) {
            reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
            return;
        }
        // Logging is wrapped so that a failure while building the message cannot stop the success
        // from being dispatched.
        try {
            LogUtil.log("vk login success {uid:" + accessToken.userId + ", email:" + accessToken.email);
        } catch (Exception ignore) {
        }
        LoginDispatcher.dispatchSuccess(String.valueOf(accessToken.userId), accessToken.accessToken, callback);
    }

    private void reportResult(LoginResult result, LoginCallback callback) {
        LoginDispatcher.dispatchResult(result, callback);
    }

    @Override
    public synchronized void initialize(Activity activity) {
        // Every early return leaves initialized false, so a later call retries. Examples are VK
        // disabled in AppInfoUtil or a com_vk_sdk_AppId that resolves to 0.
        if (null == activity || initialized) {
            return;
        }
        Context appCtx = activity.getApplicationContext();
        if (null == appCtx || !AppInfoUtil.isVkEnabled()) {
            return;
        }

        int appId = getIntegerResource(appCtx, "com_vk_sdk_AppId");
        if (appId == 0) {
            return;
        }
        // The API version defaults to "5.21" when the resource is absent or empty.
        String apiVersion = VkAuthProvider.getStringResource(appCtx, "com_vk_sdk_ApiVersion", "5.21");
        VKSdk.customInitialize(appCtx, appId, apiVersion);
        initialized = true;
    }

    /**
     * Configured VK permissions plus the "offline" scope.
     */
    private static List<String> getScopes() {
        List<String> scopes = ThirdPartyConfig.getInstance().getPermissions(ThirdPartyType.VK);
        // With no configured permissions the scope list is just ["offline"].
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        scopes.add("offline");
        return scopes;
    }

    @Override
    public ArrayList<ApiParam> buildLoginParams(String uid, String token) {
        ArrayList<ApiParam> params = new ArrayList<>();
        if (token != null) {
            params.add(new ApiParamImpl("access_token", token));
            // An email is added only when "email" is among the scopes and the logged-in token
            // carries a non-empty email.
            if (getScopes().contains("email")) {
                VKAccessToken accessToken = VKAccessToken.currentToken();
                boolean isLoggedIn = VKSdk.isLoggedIn();
                if (isLoggedIn && !TextUtils.isEmpty(accessToken.email)) {
                    params.add(new ApiParamImpl("email", accessToken.email));
                }
            }
        }
        return params;
    }

    @Override
    public void logout() {
        // Without a completed initialize, the VK SDK is not touched.
        if (!initialized) {
            return;
        }
        VKSdk.logout();
    }

    public void login(Activity activity, LoginCallback callback) {
        initialize(activity);
        loginWithSession(callback);
    }

    /**
     * Valid only when VK is logged in, the token's userId is a substring of externInnerUid, and
     * the token holds every scope including "offline". Validity gives 300 and anything else 301.
     * Only a uid mismatch logs VK out; a missing scope leaves the session in place.
     */
    public void checkAuth(Activity activity, String externInnerUid, CheckApiAuthCallback callback) {
        boolean isLoggedIn = false;

        initialize(activity);
        isLoggedIn = VKSdk.isLoggedIn();
        if (isLoggedIn) {
            VKAccessToken accessToken = VKAccessToken.currentToken();
            isLoggedIn = !TextUtils.isEmpty(externInnerUid) && externInnerUid.contains(String.valueOf(accessToken.userId));
            if (isLoggedIn) {
                for (String permission : getScopes()) {
                    LogUtil.log("permission:" + permission);
                    if (accessToken == null || !accessToken.hasScope(permission)) {
                        isLoggedIn = false;
                        break;
                    }
                }
            } else {
                VKSdk.logout();
            }
        }

        if (null != callback) {
            callback.isAuthValid(isLoggedIn ? 300 : 301, isLoggedIn);
        }
    }

    public void loginSync(final Activity activity, final String externInnerUid, final SyncApiAuthCallback callback) {

        // A missing or finishing activity gives 204 before VK is initialized or touched.
        if (null == activity || activity.isFinishing()) {
            if (null != callback) {
                callback.onFailure(204);
            }
            return;
        }

        initialize(activity);

        // Every result from the cached-token path or the UI login passes through here. An empty
        // uid or token gives 204, a uid not found in externInnerUid gives 203, and each failure
        // logs VK out before the caller hears of it.
        final SyncApiAuthCallback checkedCallback = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    VKSdk.logout();
                    onFailure(204);
                } else if (null != externInnerUid && externInnerUid.contains(uid)) {
                    if (null != callback) {
                        callback.onSuccess(uid, token);
                    }
                } else {
                    VKSdk.logout();
                    onFailure(203);
                }
            }

            @Override
            public void onFailure(int code) {
                VKSdk.logout();
                if (null != callback) {
                    callback.onFailure(code);
                }
            }
        };

        // Routed through checkedCallback, so 205 also logs VK out.
        if (TextUtils.isEmpty(externInnerUid)) {
            checkedCallback.onFailure(205);
            return;
        }

        VKAccessToken accessToken = VKAccessToken.currentToken();
        boolean isLoggedIn = VKSdk.isLoggedIn();
        // A cached token is used only if it holds all configured scopes. The uid match is checked
        // in checkedCallback.
        if (VKSdk.isLoggedIn()) {
            for (String permission : getScopes()) {
                LogUtil.log("permission:" + permission);
                if (accessToken == null || !accessToken.hasScope(permission)) {
                    isLoggedIn = false;
                    break;
                }
            }
        }
        // isLoggedIn starts from VKSdk.isLoggedIn and is forced false by any missing scope. For
        // example, a token lacking "offline" goes to the login UI even when its uid matches.
        if (isLoggedIn) {
            String uid = String.valueOf(accessToken.userId);
            String token = accessToken.accessToken;
            checkedCallback.onSuccess(uid, token); // 直接使用缓存的token
        } else {
            // The UI login reports back into checkedCallback, so the same uid check and logout
            // rules apply to it.
            LoginUiLauncher.launch(activity, ThirdPartyType.VK.getCode(),
                    new TransmissionData.ApiLoginData(checkedCallback));
        }
    }

    @Override
    public void loginAsync(final Activity activity,
                           final boolean hasActiveSession,
                           final LoginCallback callback) {
        // Initialization is retried here. If it still fails, for example because VK is disabled,
        // LOGIN_FAILED is reported and no login starts.
        if (!initialized) {
            initialize(activity);
        }
        if (!initialized) {
            reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
            return;
        }
        if (hasActiveSession) {
            loginWithSession(callback);
        } else {
            // Replaced on every interactive loginAsync, so the result reaches this call's callback.
            vkCallback = new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    // The returned token is not used directly; loginSession reads
                    // VKAccessToken.currentToken and VKSdk.isLoggedIn instead.
                    loginWithSession(callback);
                }

                @Override
                public void onError(VKError error) {
                    reportResult(new LoginResult(LoginResult.LoginError.LOGIN_FAILED), callback);
                }
            };
            activityResultHandler = new ActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // When VKSdk does not claim the activity result, the attempt is reported as
                    // LOGIN_CANCEL rather than left pending.
                    if (VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
                        return;
                    }
                    reportResult(new LoginResult(LoginResult.LoginError.LOGIN_CANCEL), callback);
                }
            };
            // The same scope list that checkAuth and loginSync require is requested here,
            // converted to the array VKSdk.login takes.
            List<String> scopes = getScopes();
            String[] permissions = new String[scopes.size()];
            scopes.toArray(permissions);
            VKSdk.login(activity, permissions);
        }
    }

    @Override
    public ThirdPartyType getProviderType() {
        return ThirdPartyType.VK;
    }

    @Override
    public boolean isSupported(Activity activity) {
        // Support is decided by AppInfoUtil alone; initialization state is not consulted.
        return AppInfoUtil.isVkSupported(activity);
    }
}
