package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

public class LoginUiLauncher {

    static final String EXTRA_TYPE = "third_party_type";

    /**
     * Kept for the login screen, which takes it when it starts.
     */
    static TransmissionData.ApiLoginData pendingData;

    /**
     * Opens the SDK's login screen for the third party with the given type code.
     */
    public static void launch(Activity activity, int typeCode, TransmissionData.ApiLoginData data) {
        pendingData = data;
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(EXTRA_TYPE, typeCode));
    }
}
