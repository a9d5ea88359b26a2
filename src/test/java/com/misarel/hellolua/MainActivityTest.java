/*
 * Checks the manifest wiring. The launcher intent resolves to an activity that registers itself in
 * MainActivityHolder and clears it on destroy. The game's link scheme opens MainActivity. The
 * WeChat entry names resolve to aliases whose targets are the entry base classes.
 */
package com.misarel.hellolua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.misarel.android.MainActivityHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PKG = "com.misarel.AndroidAnimal.playdemo";

    @Test
    public void launchIntentStartsMainActivityWhichRegistersItself() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is taken from the launch intent rather than named in the test, so the
        // test checks what the manifest actually launches.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
        assertSame(controller.get(), MainActivityHolder.ACTIVITY);
        controller.destroy();
        assertNull(MainActivityHolder.ACTIVITY);
    }

    @Test
    public void manifestRoutesDeepLinksAndWeChatEntries() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("happyanimal3://open"));
        assertEquals(MainActivity.class.getName(), pm.resolveActivity(link, 0).activityInfo.name);
        // targetActivity is filled only for an activity-alias, so these names resolve to aliases
        // that point at the base classes.
        assertEquals("com.misarel.AndroidAnimal.wxapi.WXEntryActivityBase",
                pm.resolveActivity(new Intent().setClassName(PKG, PKG + ".wxapi.WXEntryActivity"), 0).activityInfo.targetActivity);
        assertEquals("com.misarel.AndroidAnimal.wxapi.WXPayEntryActivityBase",
                pm.resolveActivity(new Intent().setClassName(PKG, PKG + ".wxapi.WXPayEntryActivity"), 0).activityInfo.targetActivity);
    }
}
