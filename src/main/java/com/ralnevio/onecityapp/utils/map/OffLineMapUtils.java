/*
 * Builds the offline map cache folder path on external storage, creating the amapsdk and
 * offlineMap folders when absent and returning it with a trailing slash, or an empty string when
 * storage is not mounted.
 */
package com.ralnevio.onecityapp.utils.map;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

    public static String getSdCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File f = Environment.getExternalStorageDirectory();
            File dir = new File(f, "amapsdk");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File offlineMap = new File(dir, "offlineMap");
            if (!offlineMap.exists()) {
                offlineMap.mkdir();
            }
            return offlineMap.toString() + "/";
        }
        // Callers must check for this empty result before appending file names to it.
        return "";
    }

}
