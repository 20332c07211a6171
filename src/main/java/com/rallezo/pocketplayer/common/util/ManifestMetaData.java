/*
 * Reads values from the application's manifest meta-data. readKey looks up the key in the
 * meta-data Bundle of the app's own ApplicationInfo, and the typed getters convert its string
 * form. A missing Bundle, key or package gives null, which String.valueOf turns into "null". As a
 * result, getInt throws NumberFormatException and getBoolean returns false for a missing key.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

/**
 * 访问AndroidManifest.xml中info.meta信息
 * <p>
 */
public class ManifestMetaData {
    private static Object readKey(String keyName) {
        Object retKey = null;
        try {
            final Context c = ApplicationManager.getInstance().getAppContext();
            // GET_META_DATA is needed, because without it metaData is not filled in.
            final ApplicationInfo appi = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appi.metaData;
            if (bundle != null) {
                retKey = bundle.get(keyName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return retKey;
    }

    public static int getInt(String keyName) {
        return Integer.parseInt(getString(keyName));
    }

    public static String getString(String keyName) {
        return String.valueOf(readKey(keyName));
    }

    public static Boolean getBoolean(String keyName) {
        return Boolean.parseBoolean(getString(keyName));
    }

    public static Object get(String keyName) {
        return readKey(keyName);
    }
}
