/*
 * Keeps MainActivityHolder.ACTIVITY pointing at the live game activity, so code such as
 * WeChatUtil.deliver can post work to it.
 */
package com.misarel.hellolua;

import android.os.Bundle;

import com.misarel.android.MainActivityHolder;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: registers itself as MainActivityHolder.ACTIVITY while it lives.
 */
public class MainActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityHolder.ACTIVITY = this;
    }

    @Override
    protected void onDestroy() {
        // The holder is cleared only if it still points here. A newer instance that registered in
        // its own onCreate is therefore not wiped when an older instance is destroyed later.
        if (MainActivityHolder.ACTIVITY == this) {
            MainActivityHolder.ACTIVITY = null;
        }
        super.onDestroy();
    }
}
