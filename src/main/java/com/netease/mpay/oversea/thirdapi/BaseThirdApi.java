package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.common.params.ApiParam;
import com.netease.mpay.oversea.model.type.ThirdPartyType;
import com.netease.mpay.oversea.ui.ActivityResultHandler;

import java.util.ArrayList;

/**
 * A third-party sign-in provider.
 */
public abstract class BaseThirdApi {

    /**
     * Set by an interactive login that waits for an activity result.
     */
    protected ActivityResultHandler activityResultHandler;

    public void initialize(Activity activity) {
    }

    public boolean isSupported(Activity activity) {
        return true;
    }

    /**
     * The activity that ran loginAsync hands its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != activityResultHandler) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract ArrayList<ApiParam> buildLoginParams(String uid, String token);

    public abstract void logout();

    public abstract void loginAsync(Activity activity, boolean hasActiveSession, LoginCallback callback);

    public abstract ThirdPartyType getProviderType();
}
