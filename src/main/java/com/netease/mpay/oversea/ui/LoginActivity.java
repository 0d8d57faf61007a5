/*
 * Runs an interactive Twitter or VK login for a caller that supplied a SyncApiAuthCallback, then
 * turns the result into calls on that callback. The callback arrives through
 * LoginUiLauncher.pendingData, which onCreate takes and clears; the provider type arrives as an
 * intent extra. Any failure, including a type with no provider here, is reported as 204 before the
 * screen finishes. If no data is pending, nothing is reported.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.thirdapi.BaseThirdApi;
import com.netease.mpay.oversea.thirdapi.LoginCallback;
import com.netease.mpay.oversea.thirdapi.LoginResult;
import com.netease.mpay.oversea.thirdapi.TwitterAuthProvider;
import com.netease.mpay.oversea.thirdapi.VkAuthProvider;

/**
 * The SDK's transparent login screen: runs an interactive login with the provider for the type
 * it was launched with, reports the outcome to the launcher's data, and finishes.
 */
public class LoginActivity extends Activity {

    private BaseThirdApi api;

    /**
     * Makes a new provider for each screen; LINE and null both give null.
     */
    private static BaseThirdApi createApi(ThirdPartyType type) {
        if (ThirdPartyType.TWITTER == type) {
            return new TwitterAuthProvider();
        }
        if (ThirdPartyType.VK == type) {
            return new VkAuthProvider();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TransmissionData.ApiLoginData data = LoginUiLauncher.pendingData;
        // Cleared at once, so no later screen reports through the same callback.
        LoginUiLauncher.pendingData = null;
        // A missing extra reads as 0, and fromCode finds no type with code 0, so the screen fails
        // with 204.
        api = createApi(ThirdPartyType.fromCode(getIntent().getIntExtra(LoginUiLauncher.EXTRA_TYPE, 0)));
        if (null == data || null == api) {
            if (null != data) {
                data.callback.onFailure(204);
            }
            finish();
            return;
        }
        api.loginAsync(this, false, new LoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                data.callback.onSuccess(uid, token);
                finish();
            }

            @Override
            public void onFailure(LoginResult result) {
                // Every failure, cancelled or not, becomes 204, and the details in the LoginResult
                // are dropped.
                data.callback.onFailure(204);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // api is null when the type had no provider.
        if (null != api) {
            api.onActivityResult(requestCode, resultCode, data);
        }
    }
}
