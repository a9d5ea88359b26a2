package com.misarel.android.platform;

/**
 * The game's callback for one platform request.
 */
public interface PlatformCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(int code, String message);
}
