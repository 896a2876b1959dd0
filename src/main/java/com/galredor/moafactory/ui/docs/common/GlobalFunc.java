/*
 * Static helpers for UI and device access: OK-only alert dialogs, a single shared progress
 * spinner, a private SharedPreferences file for string and int settings, an Http/ storage folder,
 * network type detection, and byte and hardware-address formatting. ShowInProgress and
 * HideInProgress share the mProgress field, so a hide call only affects the spinner from the
 * latest show. The storage helper reads DocsGlobal.mContext and needs it set first.
 */
package com.galredor.moafactory.ui.docs.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class GlobalFunc {
    /**
     * Return values of getNetworkStatus; NETWORK_3G stands for any mobile data network.
     */
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_3G = 1;
    public static final int NETWORK_NONE = 2;

    /**
     * Name of the preferences file shared by every SetPref, GetPref, GetPrefInt and RemovePref
     * call.
     */
    public static final String PREF_KEY = "eMEETplusPref";

    /**
     * Holds only the latest spinner; earlier ones stay attached to their activity.
     */
    private static ProgressBar mProgress;

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void MessageBox(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(message)
                .show();
    }

    /**
     * title and message are string resource ids, not literal text.
     */
    public static void MessageBox(Context context, int title, int message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(message)
                .show();
    }

    public static void MessageBox(Context context, int title, int message, int icon) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(message)
                .setIcon(icon)
                .show();
    }

    public static void MessageBox(Context context, String title, String message, int icon) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(message)
                .setIcon(icon)
                .show();
    }


    /**
     * The bar is added in the middle of the activity's content; a context that is no activity
     * shows nothing. Each call replaces the held bar, so HideInProgress only hides the most
     * recent one.
     */
    public static void ShowInProgress(Context context) {
        mProgress = new ProgressBar(context,null, android.R.attr.progressBarStyle);
        mProgress.setVisibility(View.VISIBLE);
        if(context instanceof Activity)
            ((Activity) context).addContentView(mProgress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Makes the spinner invisible but leaves it attached to the view tree; safe to call before any
     * show.
     */
    public static void HideInProgress() {
        if(mProgress != null)
            mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * commit writes synchronously, so the value is stored when the call returns.
     */
    public static void SetPref(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(key, value);
        edit.commit();
    }

    public static void SetPref(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * A key that was never set gives "".
     */
    public static String GetPref(Context context, String key){
        String value = "";
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        value = pref.getString(key, "");
        return value;
    }

    /**
     * A missing key gives 0; a key stored as a string makes SharedPreferences throw
     * ClassCastException.
     */
    public static int GetPrefInt(Context context, String key){
        int value = 0;
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        value = pref.getInt(key, 0);
        return value;
    }

    /**
     * Removing a key that is not present has no effect.
     */
    public static void RemovePref(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.remove(key);
        edit.commit();
    }

    /**
     * Same path as DocsGlobal.getExternalStorage, ending in '/'.
     */
    public static String getExternalStorage() {
        return DocsGlobal.mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    /**
     * The Http/ folder is created when missing; mkdirs' result is not checked.
     */
    public static String getStoragePath_Http() {
        String directoryPath = getExternalStorage() + "Http/";
        File directory = new File(directoryPath);
        if (!directory.isDirectory())
            directory.mkdirs();

        return directoryPath;
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile available reports
     * NETWORK_WIFI. isAvailable tests whether the network could be used, not whether it is
     * connected.
     */
    public static int getNetworkStatus(Context context)
    {
        int iType = NETWORK_NONE;

        NetworkInfo active;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(manager == null)
            return iType;
        active = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(active != null && active.isAvailable()) {
            iType = NETWORK_WIFI;
        }
        else {
            active = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (active != null && active.isAvailable()) {
                iType = NETWORK_3G;
            } else {
                iType = NETWORK_NONE;
            }
        }

        return iType;
    }

    /**
     * ByteBuffer defaults to big-endian: 0x11223344 gives {0x11, 0x22, 0x33, 0x44}, the reverse of
     * the order DocsGlobal.byte4ToInt reads.
     */
    public static byte[] intToBytes(final int i) {
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
        bb.putInt(i);
        return bb.array();
    }

    /**
     * With a null interfaceName the first interface in the enumeration is used; otherwise names
     * are compared case-insensitively.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // Returns "" as soon as the first matching interface has no hardware address,
                // without trying later ones.
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits with no separators; %X prints a Byte
                // as unsigned, so 0xFF gives "FF". Any exception falls through to "".
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X", mac[idx]));

                return buf.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
