/*
 * Stand-in for the 360 game-center SDK's entry point, which is not served; WXEntryActivityBase
 * finds it by reflection. execute only logs the function_code of the intent.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        Log.i("Matrix", "execute function_code=" + intent.getIntExtra("function_code", -1));
    }
}
