/*
 * Static helpers and shared state for the docs screens: byte-order swapping and color conversion
 * for binary data, splitting file paths, creating app storage folders on demand, classifying
 * whiteboard document names, and saving images or videos to shared media. The storage methods
 * build on each other: getDocsStorage picks the base folder, and each getStoragePath_* or
 * DeleteStoragePath_* method appends a fixed subfolder such as "Docs/" to it. Every value lives in
 * a public static field that any caller may overwrite, so a value set on one screen is seen by all
 * others.
 */
package com.galredor.moafactory.ui.docs.common;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.galredor.moafactory.R;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds process-wide static state. mContext must be set before any helper that reads it runs:
 * getExternalStorage, getDocsStorage when mLocalFileStorage is empty, the getStoragePath_* methods
 * and addMovieToDownload.
 */
public class DocsGlobal {
    public static int mProjectID = 1000;
    public static int mProjectSubID;
    public static String mUserId = "";
    public static String mUserAlias = "";
    /**
     * getClassType returns this same numbering, so its result can be stored here directly.
     */
    public static int mDocsClassType; //예) 0: EMEETPLUS4_COMMON_WB, 1: EMEETPLUS4_0_WB, 2: EMEETPLUS4_DISCUSSION_WB

    public static long mTopRoomNo;
    public static long mSubRoomNo;
    public static String mTeacherId = "teacher";
    public static boolean mIsTeacher;

    public static int mDisplayWidth = 480;
    public static int mDisplayHeight = 800;

    public static Context mContext;

    /**
     * When null or empty, getDocsStorage falls back to the app's external files folder; when set,
     * it must end in '/' because subfolder names are appended to it without a separator.
     */
    public static String mLocalFileStorage;
    public static String mNoteContentStorage = "/DocFiles/_NOTE_/";
    public static String mWritingContentStorage = "/DocFiles/_WRITING_/";
    public static String mMyContentStorage = "/DocFiles/Contents/";
    public static String mServerContentStorage = "/DocFiles/Contents/";

    /**
     * String.format patterns with two %s slots: the first follows "sharedata/", the second is the
     * final path segment.
     */
    public static String mRemoteFileStorage = "/DocFiles/sharedata/%s/Temp1/%s";
    public static String mRemoteDocDataFilePath = "/DocFiles/sharedata/%s/draw/%s";

    /**
     * Only '/' and '.' are recognised by the path helpers below, so a path using backslashes is
     * not split into folder and name.
     */
    private static final char EXTENSIONSEPARATOR = '.';
    private static final char PATHSEPARATOR = '/';

    /**
     * Exchanges the two bytes: 0x1234 gives 0x12 from the masked shift and 0x123400 from the left
     * shift, and the cast to short keeps 0x3412. The 0xff mask drops sign bits carried down by >>
     * on negative values.
     */
    public static short swap (short value){
        return (short)(((value >> 8) & 0xff) | (value << 8));
    }

    /**
     * Same byte exchange as the short version; char is unsigned, so the mask only clears the bits
     * above the low byte.
     */
    public static char swap (char value){
        return (char)(((value >> 8) & 0xff) | (value << 8));
    }

    /**
     * Swaps each 16-bit half, then exchanges the halves: 0x11223344 gives b1 = 0x4433 and b2 =
     * 0x2211, so the result is 0x44332211. The 0xffff mask stops a negative b2 from filling the
     * upper half with sign bits.
     */
    public static int swap (int value){
        int b1 = swap((short) value);
        int b2 = swap((short) (value >> 16));
        return (b1 << 16) | (0xffff & b2);
    }

    /**
     * Same scheme as the int version, split at 32 bits; the 0xffffffffL mask keeps a negative b2
     * from overwriting the high word.
     */
    public static long swap (long value){
        long b1 = (long)swap((int) value);
        long b2 = (long)swap((int) (value >> 32));
        return (b1 << 32) | (0xffffffffL & b2);
    }

    /**
     * Swaps the raw bit pattern rather than the numeric value, so the result is usually an
     * unrelated float and only makes sense when written out or read back as bytes.
     */
    public static float swap (float value){
        return Float.intBitsToFloat(swap(Float.floatToRawIntBits(value)));
    }

    public static double swap (double value){
        return Double.longBitsToDouble(swap(Double.doubleToRawLongBits(value)));
    }

    // reads a little-endian 4-byte integer starting at pos
    public int byte4ToInt(byte[] data, int pos) {
        // Builds the value from the highest byte down: bytes {0x44, 0x33, 0x22, 0x11} at pos give
        // 0x11223344. Needs pos + 3 to be inside data.
        int result = data[pos + 3] & 0x000000FF;
        result = (result << 8) + (data[pos + 2] & 0x000000FF);
        result = (result << 8) + (data[pos + 1] & 0x000000FF);
        result = (result << 8) + (data[pos] & 0x000000FF);

        return result;
    }

    /**
     * Drops alpha and exchanges the red and blue bytes: 0xFF112233 becomes 0x00332211.
     */
    public static int argbToRgb(int argb){
        return ((argb >> 16) & 0x0000FF) | (argb & 0x00FF00) | ((argb << 16) & 0xFF0000);
    }

    /**
     * Inverse of argbToRgb with alpha forced to 0xFF: 0x332211 becomes 0xFF112233.
     */
    public static int rgbToArgb(int rgb){
        return 0xFF000000 | ((rgb & 0x0000FF) << 16) | (rgb & 0x00FF00) | ((rgb & 0xFF0000) >> 16);
    }

    //파일명 파일확장명 가져오기
    //파라메터 : dir/fileName.txt
    //결과 : txt;
    public static String extension(final String filenameWithExtension  )
    {
        // With no dot, lastIndexOf gives -1 and the whole string is returned; a dot only in a
        // folder name, as in "a.b/c", returns "b/c".
        return filenameWithExtension.substring(filenameWithExtension.lastIndexOf(EXTENSIONSEPARATOR) + 1);
    }

    public static String fileName(final String filenameWithExtension  )
    {
        // "dir/fileName.txt" gives "fileName". A name with no dot makes the end index -1 and
        // substring throws StringIndexOutOfBoundsException.
        return filenameWithExtension.substring(
                filenameWithExtension.lastIndexOf(PATHSEPARATOR) + 1,
                filenameWithExtension.lastIndexOf(EXTENSIONSEPARATOR));
    }

    public static String fileNameExt(final String filenameWithExtension  )
    {
        // Returns everything after the last '/', or the whole string when there is no '/'.
        return filenameWithExtension.substring(
                filenameWithExtension.lastIndexOf(PATHSEPARATOR) + 1);
    }

    public static String path(final String filenameWithPath)
    {
        // "dir/fileName.txt" gives "dir" with no trailing '/'; with no '/' at all, pos is -1 and
        // substring throws.
        int pos = filenameWithPath.lastIndexOf(PATHSEPARATOR);
        return filenameWithPath.substring(0, pos);
    }

    /**
     * Base folder for every docs subfolder; the fallback path from getExternalStorage already ends
     * in '/'.
     */
    public static String getDocsStorage() {
        String storagePath;
        if(mLocalFileStorage == null || mLocalFileStorage.isEmpty()) {
            storagePath = getExternalStorage();
        }
        else {
            storagePath = mLocalFileStorage;
        }

        return  storagePath;
    }

    public static String getStoragePath_Camera() {
        String path;
        path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(); // /Android/data/<package_name>/files/Pictures.
        File file = new File(path);
        // mkdirs' result is not checked, so the path is returned even when the folder could not be
        // created.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_Save() {
        String path;
        // The trailing '/' lets callers append a file name directly.
        path = mContext.getExternalFilesDir(null).getAbsolutePath() + "/capture/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_SaveEx() {
        String path;
        // Public Pictures folder plus a folder named after the app_name string resource.
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + mContext.getString(R.string.app_name) + "/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_Record() {
        String path;
        // From API 29 recordings go to a fixed DCIM/moalive folder under the device's external
        // storage; earlier versions use the Record/ subfolder of getDocsStorage.
        if(Build.VERSION.SDK_INT >= 29) {
            path = Environment.getExternalStorageDirectory() + "/DCIM/moalive/";
        }
        else {
            path = getDocsStorage() + "Record/";
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_Capture() {
        String path = getDocsStorage() + "Capture/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_Upload() {
        String path = getDocsStorage() + "Upload/";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getStoragePath_Docs() {
        String path = getDocsStorage() + "Docs/";
        // Any exception from creating the folder is printed and the path is still returned.
        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Deletes files first and recurses into subfolders before deleting the folder itself, because
     * a directory can only be removed once it is empty. Returns true whenever the path was an
     * existing directory, whatever each delete returned; a missing path or a plain file returns
     * false and is left in place.
     */
    public static boolean deleteDir(String strtmpPath){
        File file = new File(strtmpPath);
        if(file.exists() && file.isDirectory()){
            File[] childFileList = file.listFiles();
            for(File childFile : childFileList){
                if(childFile.isDirectory()){
                    deleteDir(childFile.getAbsolutePath()); //하위 디렉토리 루프
                }
                else{
                    childFile.delete(); //하위 파일삭제
                }
            }
            file.delete(); //root 삭제
            return true;
        }
        return false;
    }

    /**
     * Returns deleteDir's result for the Docs/ subfolder; false when it did not exist.
     */
    public static boolean DeleteStoragePath_Docs() {
        String path = getDocsStorage() + "Docs/";

        if(deleteDir(path))
            return true;
        else
            return false;
    }

    public static boolean DeleteStoragePath_Upload() {
        String path = getDocsStorage() + "Upload/";

        if(deleteDir(path))
            return true;
        else
            return false;
    }

    /**
     * Scales by the display density: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float Dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * True only for an existing entry that is not a directory, so a folder with the same path
     * returns false.
     */
    public static boolean isFileExist(String filePath) {
        boolean rtSts = false;
        File file = new File(filePath);

        if(file.exists() && !file.isDirectory()) {
            rtSts = true;
        }
        return rtSts;
    }

    /**
     * Gives a 14-digit stamp with no separators in the device's default time zone and locale.
     */
    public static String getCurrentDateTime() {
        String pattern = "yyyyMMddhhmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String currentDate = sdf.format(new Date());

        return currentDate;
    }

    /**
     * An exact case-insensitive match of the common name gives 0, any name starting with the
     * discussion name gives 2 (for example "emeetplus4_discussion_wb_03"), and everything else
     * gives 1.
     */
    public static int getClassType(String docsName) {
        if(docsName.compareToIgnoreCase("EMEETPLUS4_COMMON_WB") == 0) {
            return 0;
        }
            else if((docsName.length() >= ("EMEETPLUS4_DISCUSSION_WB").length()) &&
                    (docsName.substring(0,("EMEETPLUS4_DISCUSSION_WB").length()).compareToIgnoreCase("EMEETPLUS4_DISCUSSION_WB") == 0)) {
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Uses the same matching as getClassType but returns the canonical upper-case name for the two
     * known kinds, and the input unchanged otherwise.
     */
    public static String getClassName(String docsName) {
        if(docsName.compareToIgnoreCase("EMEETPLUS4_COMMON_WB") == 0) {
            return "EMEETPLUS4_COMMON_WB";
        }
        else if((docsName.length() >= ("EMEETPLUS4_DISCUSSION_WB").length()) &&
                (docsName.substring(0,("EMEETPLUS4_DISCUSSION_WB").length()).compareToIgnoreCase("EMEETPLUS4_DISCUSSION_WB") == 0)) {
            return "EMEETPLUS4_DISCUSSION_WB";
        }
        else {
            return docsName;
        }
    }

    /**
     * True only when docsName is "Whiteboard" in any case and the page is null or starts with
     * "Whiteboard" in any case: ("whiteboard", "Whiteboard_2") gives true, ("whiteboard", "page1")
     * gives false.
     */
    public static boolean isEmptyWhiteBoard(String docsName, String docsPage) {
        if(docsName.equalsIgnoreCase("Whiteboard")) {
            if(docsPage == null) {
                return true;
            }
            else if((docsPage.length() >= "Whiteboard".length()) &&
                    (docsPage.substring(0, "Whiteboard".length()).compareToIgnoreCase("Whiteboard") == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compared by isActiveUserDocsName; its default equals the name getClassType maps to 0.
     */
    public static String mUserDocsName = "EMEETPLUS4_COMMON_WB";

    public static boolean isActiveUserDocsName(String docsName) {
        // Case-insensitive, so "emeetplus4_common_wb" matches the default.
        if(docsName.equalsIgnoreCase(DocsGlobal.mUserDocsName)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same folder as getStoragePath_Save without "capture/", always ending in '/'.
     */
    public static String getExternalStorage() {
        return mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    /**
     * Writes only on API 29 and later; on older versions nothing is saved and false is returned.
     */
    public static boolean addImageToGallery(Bitmap bitmap, Context context) {
        boolean rtSts = false;

        if(Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            // Uses the current time in milliseconds as the file name, so two saves in the same
            // millisecond get the same display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, String.format("%d.jpg", System.currentTimeMillis())); //파일이름
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); //파일의 유형
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/moalive/"); //저장 위치

            // A null Uri means the MediaStore row was not created, and false is returned.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        // JPEG at quality 100; rtSts becomes true once compress has been called on
                        // an open stream.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        rtSts = true;
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rtSts;
    }

    /**
     * Registers an existing file by pointing the DATA column at filePath; no image bytes are
     * copied, and the returned Uri is not kept.
     */
    public static void addImageToGallery(final String filePath, final Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * url is parsed as the download URL. The file goes to the app's Downloads folder under a
     * fixed name. context and mContext must both be non-null.
     */
    public static void addMovieToDownload(Context context, String url) {
        Uri downloadUri = Uri.parse(url);
        //Now create download request destined to the destination uri
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setDescription("Selected Video is being downloaded");
        // Lets the media scanner index the finished file so it can appear in media apps.
        request.allowScanningByMediaScanner();
        request.setTitle("Downloading Video");
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is fixed, so every call targets the same file in the Downloads folder of
        // context's app storage.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "fileNameaaa.mp4");
        // The service comes from mContext, not from the context argument.
        DownloadManager downloadManager= (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue returns a download id that is not kept, so the download cannot be queried or
        // cancelled from here.
        downloadManager.enqueue(request);
    }
}
