/*
 * Stand-in for LINE's game SDK, which no registry serves: a two-value callback.
 */
package com.linecorp.trident.android.binding;

public interface CallBackListener2<T1, T2> {
    void onCallback(T1 value, T2 error);
}
