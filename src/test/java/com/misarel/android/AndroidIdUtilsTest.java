/*
 * Exercises AndroidIdUtils' device identifiers under Robolectric. Covered: the UDID's fallback
 * order (serialized device file, then ANDROID_ID, then one stored random UUID), the rewrite of the
 * file on SDK 25, the no-argument forms that use the running MainActivity, and refusal of a file
 * holding the wrong map class. resetCaches nulls the utility's static fields by reflection before
 * each test.
 */
package com.misarel.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.misarel.hellolua.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetCaches() {
        // These static fields keep earlier results. Nulling them lets each test, and the second
        // half of the first test, see fresh lookups.
        for (String field : new String[]{"androidId", "storedId", "androidIdMap", "deviceVAID", "FILE_PATH"}) {
            ReflectionHelpers.setStaticField(AndroidIdUtils.class, field, null);
        }
        MainActivityHolder.ACTIVITY = null;
    }

    private void setAndroidId(String id) {
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void writeDeviceFile(Map<String, String> map, String animalId) throws Exception {
        // Serializes the map to .device in the app's external files directory, with the id under
        // the key "animal". The map's concrete class matters, as the TreeMap test shows.
        map.put("animal", animalId);
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(null), ".device")));
        os.writeObject(map);
        os.close();
    }

    private String lastLoginUdid() {
        // AndroidIdUtils records the UDID it returns under last_login_udid in this preferences
        // file.
        return context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("last_login_udid", null);
    }

    @Test
    public void udidComesFromDeviceFileElseAndroidIdElseOneStoredUuid() throws Exception {
        // With no device file and no ANDROID_ID, getUdid creates a UUID, 36 characters in its text
        // form, and stores it under udid in animal_device_id. A second call therefore returns the
        // same value.
        String uuid = AndroidIdUtils.getUdid(context, "animal");
        assertEquals(36, uuid.length());
        assertEquals(uuid, AndroidIdUtils.getUdid(context, "animal"));
        assertEquals(uuid, context.getSharedPreferences("animal_device_id", Context.MODE_PRIVATE).getString("udid", null));

        // Once a device file exists, its "animal" entry wins over the stored UUID, with no reset
        // in between.
        writeDeviceFile(new HashMap<String, String>(), "from-file");
        assertEquals("from-file", AndroidIdUtils.getUdid(context, "animal"));
        assertEquals("from-file", lastLoginUdid());

        resetCaches();
        // The device file has no "other" entry, so the ANDROID_ID is returned and recorded.
        setAndroidId("a1b2c3");
        assertEquals("a1b2c3", AndroidIdUtils.getUdid(context, "other"));
        assertEquals("a1b2c3", lastLoginUdid());
    }

    @Test
    public void udidOnSdk25WritesChangedAndroidIdToDeviceFile() throws Exception {
        writeDeviceFile(new HashMap<String, String>(), "old-id");
        setAndroidId("new-id");
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 25 for this call only, and restores the real value so later tests
        // are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertEquals("new-id", AndroidIdUtils.getUdid(context, "animal"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The changed ANDROID_ID has replaced "old-id" in the device file, since getStoredDeviceId
        // now reads it back.
        assertEquals("new-id", AndroidIdUtils.getStoredDeviceId(context));
    }

    @Test
    public void storedDeviceIdReadsDeviceFileThroughGivenContext() throws Exception {
        writeDeviceFile(new HashMap<String, String>(), "from-file");
        assertEquals("from-file", AndroidIdUtils.getStoredDeviceId(context));
    }

    @Test
    public void allZeroAndroidIdIsEmpty() {
        setAndroidId("0000000000000000");
        assertEquals("", AndroidIdUtils.getAndroidId(context));
    }

    @Test
    public void noArgumentFormsUseRunningMainActivity() {
        setAndroidId("main-id");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("main-id", AndroidIdUtils.getAndroidId());
        assertEquals("main-id", AndroidIdUtils.getUdid());
        // No identifier provider exists under Robolectric, so no VAID is found. No device file was
        // written, so the stored id is null.
        assertEquals("", AndroidIdUtils.getDeviceVAID());
        assertNull(AndroidIdUtils.getStoredDeviceId());
    }

    @Test
    public void deviceFileOfAnotherClassIsRefusedAndLogged() throws Exception {
        // The file holds a TreeMap, so AndroidIdUtils refuses it, logs the InvalidClassException
        // under its class name and falls back to ANDROID_ID.
        writeDeviceFile(new TreeMap<String, String>(), "from-file");
        setAndroidId("a1b2c3");
        assertEquals("a1b2c3", AndroidIdUtils.getUdid(context, "animal"));
        assertTrue(ShadowLog.getLogsForTag(AndroidIdUtils.class.getName()).get(0).throwable instanceof InvalidClassException);
    }
}
