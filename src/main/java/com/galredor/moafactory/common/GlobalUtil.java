/*
 * Collects mostly static helpers for alert dialogs, MD5 hashing, null-tolerant JSON reads, parsing
 * of owner-tagged file names, app storage folders, recursive deletion, file copying, and dp/pixel
 * and color conversions. The owner-ID helpers share one rule: a name containing
 * Config.FILENAME_PREFIX_STRING after position 0 splits into owner and name around it, and any
 * other name takes the text after its last underscore as the owner. The storage helpers start from
 * the app's external files directory, and getDocsStorage caches that path in mLocalFileStorage for
 * later calls. Errors are mostly logged or printed, and callers get a default value instead.
 */
package com.galredor.moafactory.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.galredor.moafactory.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalUtil {
    /**
     * Shared cache read by getDocsStorage; it is public, so a value set here beforehand replaces
     * the external files directory as the docs base.
     */
    public static String mLocalFileStorage;

    /**
     * Shows an OK-only dialog; the null listener means OK just dismisses it.
     */
    public static void MessageBox(Context ctx, String caption, String message) {
        new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher)
                .setTitle(caption).setPositiveButton(android.R.string.ok, null)
                .setMessage(message).show();
    }
    /**
     * Same dialog, but caption and message are string resource IDs.
     */
    public static void MessageBox(Context ctx, int caption, int message) {
        new AlertDialog.Builder(ctx).setIcon(R.mipmap.ic_launcher)
                .setTitle(caption).setPositiveButton(android.R.string.ok, null)
                .setMessage(message).show();
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null for null input or
     * if hashing fails.
     */
    public static String toMD5(String strText_TP)
    {
        if (strText_TP == null)  return null;

        String sResult_TP = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = strText_TP.getBytes("utf-8");
            md.update(bytes, 0, bytes.length);
            byte[] md5Bytes = md.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i]) & 0xff;
                // Adding 256 forces three hex digits so substring(1) keeps exactly two with a
                // leading zero: byte 0x0a gives 10+256=266, "10a", then "0a".
                hexValue.append(Integer.toString(val + 256, 16).substring(1));
            }
            sResult_TP = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(Config.COMMON_TAG, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sResult_TP;
    }

    /**
     * The JsonGet* helpers all work the same way: a null object, a missing key or a JSONException
     * gives a default (null, "", 0 or false), so callers cannot tell an absent key from a stored
     * default.
     */
    public static JSONObject JsonGetObject(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null)  return  null;

        JSONObject joRes_TP=null;
        try {
            if (joJ_TP.has(strName_TP))
            {
                joRes_TP = joJ_TP.getJSONObject(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  joRes_TP;
    }

    public static JSONArray JsonGetArray(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null)  return  null;

        JSONArray jaRes_TP=null;
        try {
            if (joJ_TP.has(strName_TP))
            {
                jaRes_TP = joJ_TP.getJSONArray(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jaRes_TP;
    }

    public static String JsonGetString(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null)  return "";

        String strRes_TP="";
        try {
            if (joJ_TP.has(strName_TP))
            {
                strRes_TP = joJ_TP.getString(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  strRes_TP;
    }


    public static int JsonGetInt(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null) return 0;

        int iRes_TP=0;
        try {
            if (joJ_TP.has(strName_TP))
            {
                iRes_TP = joJ_TP.getInt(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iRes_TP;
    }

    public static long JsonGetLong(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null) return 0;

        long lRes_TP=0;
        try {
            if (joJ_TP.has(strName_TP))
            {
                lRes_TP = joJ_TP.getLong(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lRes_TP;
    }

    public static boolean JsonGetBoolean(JSONObject joJ_TP, String strName_TP)
    {
        if (joJ_TP == null)  return false;

        boolean bRes_TP=false;
        try {
            if (joJ_TP.has(strName_TP))
            {
                bRes_TP = joJ_TP.getBoolean(strName_TP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  bRes_TP;
    }

    /**
     * Returns the parent part of the path; File.getParent yields null when the path has no
     * separator.
     */
    public static String getFilePathEx(String strFullPath_TP)
    {
        File fTP = new File(strFullPath_TP);

        String strPath_TP = fTP.getParent();

        return strPath_TP;
    }

    public static String getFileNameEx(String strFullPath_TP)
    {
        File fTP = new File(strFullPath_TP);

        String strFileName_TP = fTP.getName();

        return strFileName_TP;
    }

    /**
     * Compares the text after the last dot, ignoring case, so "photo.JPG" matches; with no dot,
     * lastIndexOf gives -1, the whole name is compared, and a bare "png" also counts.
     */
    public static boolean isImageFile(String strFileName_TP)
    {
        String sExt_TP = strFileName_TP.substring(strFileName_TP.lastIndexOf(".")+1);

        if ( (sExt_TP.compareToIgnoreCase("png") == 0) || (sExt_TP.compareToIgnoreCase("jpg") == 0) ||
              (sExt_TP.compareToIgnoreCase("jpeg") == 0) || (sExt_TP.compareToIgnoreCase("bmp") == 0) ||
              (sExt_TP.compareToIgnoreCase("gif") == 0) )
        {
            return true;
        }

        return false;
    }

    public static boolean isPDFFile(String strFileName_TP)
    {
        String sExt_TP = strFileName_TP.substring(strFileName_TP.lastIndexOf(".")+1);

        if (sExt_TP.compareToIgnoreCase("pdf") == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Only the mp4 extension is accepted, checked as in isImageFile.
     */
    public static boolean isMOVFile(String strFileName_TP)
    {
        Log.d(Config.COMMON_TAG, "GlobalUtil::isMOVFile() path=" + strFileName_TP);
        String sExt_TP = strFileName_TP.substring(strFileName_TP.lastIndexOf(".")+1);
        Log.d(Config.COMMON_TAG, "GlobalUtil::isMOVFile() ext=" + sExt_TP);
        if (sExt_TP.compareToIgnoreCase("mp4") == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c" gives "c", or the whole string if there
     * is none, optionally passed through removeOwnerID.
     */
    public static String getLastFolder(String strFolder_TP, boolean bDelID_TP)
    {
        String strResult_TP = "";

        int pos_TP = strFolder_TP.lastIndexOf("/");
        if (pos_TP >= 0)
        {
            strResult_TP = strFolder_TP.substring(pos_TP+1);
        }
        else
        {
            strResult_TP = strFolder_TP;
        }

        if (bDelID_TP)
        {
            strResult_TP = removeOwnerID(strResult_TP);
        }

        return strResult_TP;
    }

    /**
     * Example of the new scheme: "dir/u1$^_^$doc.pdf" gives "u1"; in the old scheme
     * "report_u1.pdf" gives "u1.pdf", since the split is at the last underscore and the extension
     * is kept.
     */
    public static String getDocOwnerID(String strFileName_TP)
    {
        String strResult_TP = strFileName_TP;

        // The check covers the whole path, but only the file name is split; if the separator
        // appears only in a folder name, the split returns null and the full input comes back.
        if (strFileName_TP.lastIndexOf(Config.FILENAME_PREFIX_STRING) > 0)      // New file name save mode
        {
            String strName_TP = getFileNameEx(strFileName_TP);

            if (strName_TP != null)
            {
                String[] aNames_TP = fileNameSplit(strName_TP);

                if ((aNames_TP != null) && (aNames_TP.length >= 2))
                {
                    strResult_TP = aNames_TP[0];
                }
            }
        }
        else                    // Old file name save mode
        {
            int pos_TP = strFileName_TP.lastIndexOf("_");
            if (pos_TP >= 0)
            {
                strResult_TP = strFileName_TP.substring(pos_TP+1);
            }
            else
            {
                strResult_TP = strFileName_TP;
            }
        }

        Log.d(Config.COMMON_TAG, "GlobalUtil::getDocOwnerID() result=" + strResult_TP);

        return strResult_TP;
    }

    /**
     * The opposite of getDocOwnerID: "dir/u1$^_^$doc.pdf" gives "dir/doc.pdf", and old-style
     * "report_u1" gives "report"; input with neither marker nor underscore is returned unchanged.
     */
    public static String removeOwnerID(String strFileFull_TP)
    {
        String strResult_TP = strFileFull_TP;

        if (strFileFull_TP.lastIndexOf(Config.FILENAME_PREFIX_STRING) > 0)      // New file name save mode
        {
            String strFileName_TP = getFileNameEx(strFileFull_TP);
            String strFolder_TP = getFilePathEx(strFileFull_TP);

            if (strFileName_TP != null)
            {
                String[] aNames_TP = fileNameSplit(strFileName_TP);

                if ((aNames_TP != null) && (aNames_TP.length >= 2))
                {
                    if ( (strFolder_TP != null) && (strFolder_TP.length()>0) )
                        strResult_TP = String.format("%s/%s", strFolder_TP, aNames_TP[1]);
                    else
                        strResult_TP = aNames_TP[1];
                }
            }
        }
        else                    // Old file name save mode
        {
            int pos_TP = strFileFull_TP.lastIndexOf("_");
            if (pos_TP >= 0)
            {
                strResult_TP = strFileFull_TP.substring(0, pos_TP);
            }
            else
            {
                strResult_TP = strFileFull_TP;
            }
        }

        Log.d(Config.COMMON_TAG, "GlobalUtil::removeOwnerID() result=" + strResult_TP);

        return strResult_TP;
    }

    public static String removeLastFolder(String strFolder_TP)
    {
        String strResult_TP = "";

        int pos_TP = strFolder_TP.lastIndexOf("/");
        if (pos_TP >= 0)
        {
            strResult_TP = strFolder_TP.substring(0, pos_TP);
        }
        else
        {
            strResult_TP = strFolder_TP;
        }
        return strResult_TP;
    }

    /**
     * Splits at the first separator into [owner, name]; returns null when the separator is absent
     * or at index 0, so callers must check for null.
     */
    public static String[] fileNameSplit(String fullName_TP)
    {
        String[] ret_TP = null;

        int pos_TP = fullName_TP.indexOf(Config.FILENAME_PREFIX_STRING);
        if (pos_TP > 0)
        {
            ret_TP = new String[2];
            ret_TP[0] = fullName_TP.substring(0, pos_TP);
            // Everything after the first separator goes into the name, including any later
            // separators.
            ret_TP[1] =  fullName_TP.substring(pos_TP + Config.FILENAME_PREFIX_STRING.length());
        }

        return ret_TP;
    }

    /**
     * The trailing slash lets callers append folder names directly, as "Docs/Temp" and "Upload/"
     * do.
     */
    public static String getExternalStorage(Context ctx_TP)
    {
        String strResult_TP = ctx_TP.getExternalFilesDir(null).getAbsolutePath() + "/";

        return strResult_TP;
    }

    /**
     * Returns "<external>/Docs/Temp" with no trailing slash, creating the folder on first use.
     */
    public static String getDocTempStoragePath(Context ctx_TP)
    {
        String strPath_TP = getExternalStorage(ctx_TP) + "Docs/Temp";

        File fDir_TP = new File(strPath_TP);
        if (!fDir_TP.isDirectory())
        {
            fDir_TP.mkdirs();
        }

        return strPath_TP;
    }

    /**
     * The UID is added with no slash, so UID "u1" gives ".../Docs/Tempu1", a folder beside Temp
     * rather than inside it.
     */
    public static String getDocTempStoragePath(Context ctx_TP, String strOwnerUID_TP)
    {
        String strPath_TP = String.format("%sDocs/Temp%s", getExternalStorage(ctx_TP), strOwnerUID_TP);

        File fDir_TP = new File(strPath_TP);
        if (!fDir_TP.isDirectory())
        {
            fDir_TP.mkdirs();
        }

        return strPath_TP;
    }
    /**
     * Builds on the cached getDocsStorage base rather than getExternalStorage, and the result ends
     * with a slash.
     */
    public static String getStoragePath_Upload(Context ctx_TP)
    {
        String strPath_TP = getDocsStorage(ctx_TP) + "Upload/";

        File fDir_TP = new File(strPath_TP);
        if (!fDir_TP.isDirectory())
        {
            fDir_TP.mkdirs();
        }

        return strPath_TP;
    }

    /**
     * Computed once and cached; a null or empty cache is filled again from the external files
     * directory.
     */
    public static String getDocsStorage(Context ctx_TP)
    {
        if ( (mLocalFileStorage == null) || (mLocalFileStorage.isEmpty()) )
        {
            mLocalFileStorage = getExternalStorage(ctx_TP);
        }

        return mLocalFileStorage;
    }

    /**
     * getDocTempStoragePath creates the folder before deleteDir runs, so this normally reports
     * true whenever that creation worked.
     */
    public static boolean DeleteDocTempStoragePath(Context ctx_TP)
    {
        String strPath_TP = getDocTempStoragePath(ctx_TP);

        boolean bRes_TP = deleteDir(strPath_TP);

        if (bRes_TP)
            return true;
        else
            return false;
    }

    /**
     * Deletes depth-first, since a directory must be empty before it can be removed; the result is
     * true whenever the path was an existing directory, even if a delete inside failed.
     */
    public static boolean deleteDir(String strPath_TP)
    {
        File fDir_TP = new File(strPath_TP);

        if (fDir_TP.exists() && fDir_TP.isDirectory()){
            File[] files = fDir_TP.listFiles();
            for (File file : files){
                if (file.isDirectory())
                    deleteDir(file.getAbsolutePath());
                else
                    file.delete();
            }
            fDir_TP.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Instance method, unlike the rest of the class; dirName is added to the external storage root
     * as given, so it needs a leading slash, and the recursion passes the same relative form.
     */
    public void setDirEmpty(String dirName) {
        String path = Environment.getExternalStorageDirectory().toString() + dirName;
        File file = new File(path);

        File[] childFileList = file.listFiles();
        if (file.exists()) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    setDirEmpty(dirName + "/" + childFile.getName());    //하위 디렉토리
                } else {
                    childFile.delete();    //하위 파일
                }
            }
            file.delete(); //root 삭제
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites the target; both streams are closed by
     * try-with-resources, and any failure is only logged, so the caller gets no signal.
     */
    public static void copyFile(String strInFile_TP, String strOutFile_TP)
    {
        try (InputStream in = new FileInputStream(strInFile_TP);
             OutputStream out = new FileOutputStream(strOutFile_TP))
        {
            byte[] buf = new byte[1024];

            int len;

            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            out.flush();

            Log.d(Config.COMMON_TAG, "GlobalUtil::copyFile() outputPath=" + strOutFile_TP);
        }
        catch (FileNotFoundException e)
        {
            Log.d(Config.COMMON_TAG, "GlobalUtil::copyFile() FileNotFoundException=" + e.getMessage());
        }
        catch (Exception e)
        {
            Log.d(Config.COMMON_TAG, "GlobalUtil::copyFile() Exception=" + e.getMessage());
        }
    }

    /**
     * Rounds to the nearest pixel; at density 2.0, 7 dp gives 14 px.
     */
    public static int convertDPtoPX(Context ctx_TP, int dp)
    {
        DisplayMetrics displayMetrics = ctx_TP.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Truncates instead of rounding; at density 2.0, 15 px gives 7 dp, so converting back gives 14
     * px, not 15.
     */
    public static int convertPXtoDP(Context ctx_TP, int px)
    {
        DisplayMetrics displayMetrics = ctx_TP.getResources().getDisplayMetrics();
        int dp = (int)(px / (displayMetrics.density));
        return dp;
    }

    /**
     * Float version that scales by densityDpi over 160; at 320 dpi the factor is 2.0, so 10 dp
     * gives 20 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_MEDIUM  /* 160 */);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_MEDIUM  /* 160 */);
        return dp;
    }

    /**
     * Drops alpha and swaps red with blue: 0xFF112233 gives 0x00332211.
     */
    public static int argbToRgb(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >>  8) & 0xff;
        int b = (color      ) & 0xff;
        return
                ((b << 16)|
                (g  << 8 )|
                (r <<  0));
    }

    /**
     * Swaps red with blue again and sets alpha to 255, undoing argbToRgb: 0x332211 gives
     * 0xFF112233.
     */
    public static int rgbToArgb(int color) {
        int a = 255;
        int r = (color >> 16) & 0xff;
        int g = (color >>  8) & 0xff;
        int b = (color      ) & 0xff;
        return
                (((b << 16)|
                        (g  << 8 )|
                        (r <<  0)) |
                        (a << 24) );
    }

}
