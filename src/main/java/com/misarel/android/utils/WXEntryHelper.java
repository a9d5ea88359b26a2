package com.misarel.android.utils;

import android.content.Context;

/**
 * Keeps a WeChat login that arrived while the game was not running, for its login to pick up.
 */
public class WXEntryHelper {
    private static final String SP_NAME = "wx_entry_auth";
    private static final String KEY_STATE = "state", KEY_CODE = "code";

    public static void saveAuthCode(Context context, String state, String code) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_STATE, state)
                .putString(KEY_CODE, code)
                .commit();
    }
}
