/*
 * Looks up MIUI's identifier provider once, in the static initializer, and caches the instance and
 * its method. isSupported reports whether that lookup succeeded, and getVAID calls the cached
 * method. getVAID returns null when the class is absent or the call throws, so callers only ever
 * see a string or null.
 */
package com.misarel.android.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the VAID from MIUI's identifier service, a system class found by reflection on Xiaomi
 * devices only.
 */
public class XiaomiIdentifierManager {
    private static final String TAG = XiaomiIdentifierManager.class.getSimpleName();

    private static Object sIdProvider;
    private static Method sGetVAID;

    static {
        try {
            Class<?> idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            Method getVAID = idProviderClass.getMethod("getVAID", Context.class);
            // sGetVAID is assigned only after newInstance succeeds, so isSupported can never be
            // true while sIdProvider is null.
            sIdProvider = idProviderClass.newInstance();
            sGetVAID = getVAID;
        } catch (Exception e) {
            LogUtils.d(TAG, "IdProviderImpl not found: " + e);
        }
    }

    public static boolean isSupported() {
        return sGetVAID != null;
    }

    public static String getVAID(Context context) {
        if (!isSupported()) {
            return null;
        }
        try {
            // If the call returns something other than a String, the cast throws
            // ClassCastException; the catch below handles it like any other failure and returns
            // null.
            return (String) sGetVAID.invoke(sIdProvider, context);
        } catch (Exception e) {
            LogUtils.d(TAG, "getVAID failed: " + e);
            return null;
        }
    }
}
