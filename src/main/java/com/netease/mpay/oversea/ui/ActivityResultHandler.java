/*
 * Receives the activity results that a provider's onActivityResult passes on.
 */
package com.netease.mpay.oversea.ui;

import android.content.Intent;

public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
