/*
 * Supplies device identifiers and caches them in static fields: the Android ID, a VAID from
 * XiaomiIdentifierManager, and per-project ids kept in a serialized HashMap<String, String> file
 * named .device under the app's files dir. getUdid loads that file. On API level 25 and below it
 * stores the current ANDROID_ID in the file. On newer levels it prefers the stored entry and
 * otherwise falls back from Android ID to VAID to a UUID saved in SharedPreferences.
 * getStoredDeviceId and getAndroidIdReadOnly only read the file, and the no-argument overloads use
 * MainActivityHolder.ACTIVITY as the context.
 */
package com.misarel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.misarel.android.utils.LogUtils;
import com.misarel.android.utils.StringUtil;
import com.misarel.android.utils.XiaomiIdentifierManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AndroidIdUtils implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = AndroidIdUtils.class.getName();
    private static final String KEY_ID_MODE = "mode", MODE_ANDROID_ID = "AndroidId", MODE_STORED_ID = "StoredId", MODE_UUID = "UUID", MODE_VAID = "VAID";
    private static final String PROJECT_NAME = "animal";

    private static final String KEY_DEVICE_ID = "udid";
    private static final String SP_NAME = "animal_device_id";

    // use cache
    private static String androidId = null;
    /**
     * Null means the file has not been read yet or held no entry; a found id is kept for the life
     * of the process.
     */
    private static String storedId = null;
    /**
     * Shared by getUdid and updateAndroidId; replaced on each successful file read, otherwise the
     * previous map or a new empty one is kept.
     */
    private static Map<String, String> androidIdMap;
    /**
     * Set to empty when XiaomiIdentifierManager reports no support, so the support check is not
     * repeated.
     */
    private static String deviceVAID = null;

    public static String getStoredDeviceId() {
        return getStoredDeviceId(MainActivityHolder.ACTIVITY);
    }

    public static String getAndroidId() {
        return getAndroidId(MainActivityHolder.ACTIVITY);
    }

    public static String getDeviceVAID() {
        return getDeviceVAID(MainActivityHolder.ACTIVITY);
    }

    public static String getUdid() {
        return getUdid(MainActivityHolder.ACTIVITY, PROJECT_NAME);
    }

    public static String getAndroidId(Context context) {

        // A null lookup result is not cached and is retried on the next call; any other value is
        // kept.
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtils.d(TAG, "getAndroidId=" + androidId);
            if ("0000000000000000".equalsIgnoreCase(androidId)) {
                // an all-zero id is treated as missing
                androidId = "";
            }
        }
        return androidId;
    }

    public static String getDeviceVAID(Context context) {
        if (deviceVAID == null) {
            if (XiaomiIdentifierManager.isSupported()) {
                deviceVAID = XiaomiIdentifierManager.getVAID(context);
                LogUtils.d(TAG, "getDeviceVAID=" + deviceVAID);
            } else {
                deviceVAID = "";
            }
        }
        return deviceVAID;
    }

    public static String getStoredDeviceId(Context context) {
        if (storedId == null) {
            // Only reads the file and never writes it; the given context sets its path if none is
            // cached yet. A null result is not cached, so the file is read again on later calls
            // until an entry exists.
            getDeviceDataFilePath(context);
            storedId = getAndroidIdReadOnly(PROJECT_NAME);
            LogUtils.d(TAG, "getStoredDeviceId=" + storedId);
        }
        return storedId;
    }

    /**
     * Computed once by getDeviceDataFilePath and never cleared, so the first context that resolves
     * it fixes the path for the whole process.
     */
    private static String FILE_PATH = null;

    private static String getDeviceDataFilePath(Context context) {
        if (FILE_PATH != null) {
            return FILE_PATH;
        }
        if (context == null) {
            context = MainActivityHolder.ACTIVITY;
        }
        if (context == null) {
            return null;
        }
        // For example, "<external files dir>/.device", or the internal files dir while external
        // storage is unavailable. The path is cached after the first success; with no context and
        // no activity, null is returned and nothing is cached.
        File dir = context.getExternalFilesDir(null);
        return FILE_PATH = (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/.device";
    }

    public synchronized static String getUdid(Context ctx, String projectName) {
        File castleIdFile = new File(getDeviceDataFilePath(ctx));
        if (castleIdFile.exists()) {
            try {
                // A failed read is only logged and leaves androidIdMap as it was after an earlier
                // call.
                androidIdMap = readDeviceDataFile(castleIdFile);
            }
            catch (Exception e) {
                Log.e(TAG, "AndroidIdUtils read file error!", e);
            }
        }

        if (androidIdMap == null) {
            androidIdMap = new HashMap<String, String>();
        }
        String projectId = null;
        // Up to API level 25 (N_MR1) the current ANDROID_ID always wins: it is written to the map
        // and the file unless StringUtil.equals finds that the stored entry already matches.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            projectId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!StringUtil.equals(androidIdMap.get(projectName), projectId)) {
                updateAndroidId(projectName, projectId);
            }
        }
        else {
            // On newer levels a stored entry is returned unchanged; without one, the fallbacks run
            // in order and their result is not written to the file. For example, with no Android
            // ID, no VAID and no saved preference, a random UUID is committed under udid and is
            // read back on later calls.
            if (androidIdMap.get(projectName) == null) {
                projectId = AndroidIdUtils.getAndroidId(ctx);
                if (StringUtil.isEmpty(projectId)) {
                    projectId = AndroidIdUtils.getDeviceVAID(ctx);
                    if (StringUtil.isEmpty(projectId)) {
                        SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                        projectId = settings.getString(KEY_DEVICE_ID, "");
                        if (StringUtil.isEmpty(projectId)) {
                            projectId = UUID.randomUUID().toString();
                            settings.edit().putString(KEY_DEVICE_ID, projectId).commit();
                        }
                    }
                }
            }
            else {
                projectId = androidIdMap.get(projectName);
            }
        }
        // Each non-empty id is recorded as last_login_udid in Cocos2dxPrefsFile.
        if (projectId != null && !projectId.isEmpty()) {
            SharedPreferences settings = ctx.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            settings.edit().putString("last_login_udid", projectId).commit();
        }
        LogUtils.d(TAG, "anipop udid:" + projectId);
        return projectId;
    }

    /**
     * Reads the file anew on every call and leaves androidIdMap untouched; the path comes from the
     * cache or from MainActivityHolder.ACTIVITY. A missing file, a read error or a missing key
     * gives null.
     */
    public synchronized static String getAndroidIdReadOnly(String projectName) {
        File castleIdFile = new File(getDeviceDataFilePath(null));
        Map<String, String> map = null;
        if (castleIdFile.exists()) {
            try {
                map = readDeviceDataFile(castleIdFile);
            }
            catch (Exception e) {
                Log.e(TAG, "AndroidIdUtils read file error!", e);
            }
        }
        if (map != null) {
            return map.get(projectName);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> readDeviceDataFile(File file) throws IOException, ClassNotFoundException {
        FileInputStream in = new FileInputStream(file);
        try {
            // Only HashMap and String may be deserialized; any other class name in the stream
            // throws InvalidClassException, which callers log and treat as no data.
            ObjectInputStream oi = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in device data file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // The cast is unchecked; the keys and values are constrained only by the class filter
            // above.
            return (Map<String, String>) oi.readObject();
        } finally {
            // Closes the file even when the stream header or readObject throws.
            in.close();
        }
    }

    /**
     * The map is updated before writing, so a failed write still leaves the new id in memory; the
     * whole map overwrites the file each time.
     */
    private static void updateAndroidId(String projectName, String androidId) {
        androidIdMap.put(projectName, androidId);
        try {
            File file = new File(getDeviceDataFilePath(null));
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                ObjectOutputStream os = new ObjectOutputStream(out);
                os.writeObject(androidIdMap);
                // Closing the object stream flushes its buffered data before the file stream is
                // closed.
                os.close();
            } finally {
                // Closes the file even when writing or flushing throws.
                out.close();
            }

        }
        catch (Exception e) {
            Log.e(TAG, "AndroidIdUtils write file error!", e);
        }
    }
}
