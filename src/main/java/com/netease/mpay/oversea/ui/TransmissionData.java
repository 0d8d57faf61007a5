package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.SyncApiAuthCallback;

/**
 * What a caller hands to the SDK's login screen.
 */
public class TransmissionData {

    public static class ApiLoginData extends TransmissionData {

        final SyncApiAuthCallback callback;

        public ApiLoginData(SyncApiAuthCallback callback) {
            this.callback = callback;
        }
    }
}
