package com.valnevio.babygame.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.valnevio.babygame.AppPrefs;

/**
 * Static helpers shared by the games, the songs screens and the internet switch.
 */
public class Util {

    /**
     * Document providers whose files lie on this device, so a picked song plays in place and is
     * not copied.
     */
    private static final String[] LOCAL_DOCUMENT_AUTHORITIES = new String[]{
            "com.android.externalstorage.documents",
            "com.android.providers.media.documents",
            "com.android.providers.downloads.documents"
    };

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static boolean isOSSupported(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * The display name a content provider gives the document; a file, or a provider that has no
     * name, falls back to the last segment of the path.
     */
    public static String getFileName(Context context, Uri uri) {
        String fileName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    public static boolean isLocalFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return true;
        }
        for (String authority : LOCAL_DOCUMENT_AUTHORITIES) {
            if (authority.equals(uri.getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while the device is connected through Wi-Fi; mobile data counts as off, since a
     * download then may cost money.
     */
    public static boolean isWifiOn(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Turns Wi-Fi back on when the main menu switched it off (WIFI_ENABLED), and forgets that, so
     * a Wi-Fi the user turned off stays off.
     */
    public static void restoreInternet(Context context) {
        if (AppPrefs.getInstance().getBooleanPref(Constants.WIFI_ENABLED, false)) {
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            AppPrefs.getInstance().putBooleanPref(Constants.WIFI_ENABLED, false);
        }
    }
}
