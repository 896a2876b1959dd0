/*
 * Builds date-based directory paths and file names for pictures and videos. Before Android 10 it
 * returns absolute paths under the public Pictures or Movies directory, creating the MyApp folder
 * and a per-day subfolder, and it picks a file name that no existing file uses. From Android 10 on
 * it returns relative paths of the same shape and plain names.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaNamingManager {
    private static final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    private static final String ROOT_DIR = "MyApp";
    private static final String DF_GROUP = "yyyy.MM.dd";
    private static final String DF_PICTURES = "HHmmss";
    private static final String DF_VIDEOS = "yyyyMMddHHmmss";
    private static final String UNDER = "_";
    private static final String DOT = ".";
    private static final String L = "/";

    /**
     * A new formatter on each call, so no SimpleDateFormat instance is shared between threads; it
     * uses the default locale.
     */
    private static String getDateString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getPictureDirectoryPath(Context context, Date takedAt) {
        String date = getDateString(takedAt, DF_GROUP);

        if ( isLegacy ) {
            // mkdir creates one level only, so MyApp is made before the day folder.
            File dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + L + ROOT_DIR );
            if ( !dir.exists() ) {
                dir.mkdir();
            }
            File forgroup = new File( dir.getAbsolutePath() + L + date );
            if ( !forgroup.exists() ) {
                forgroup.mkdir();
            }
            return forgroup.getAbsolutePath();
        } else {
            // Relative form Pictures/MyApp/<yyyy.MM.dd>, fit for MediaStore RELATIVE_PATH; nothing
            // is created here.
            return Environment.DIRECTORY_PICTURES + L + ROOT_DIR + L + date;
        }
    }

    public static String getPictureFileName(Context context, final String rootDirectoryPath, Date takedAt) {
        String fileName = getDateString(takedAt, DF_PICTURES);
        if ( isLegacy ) {
            // Checked against the .png name and returned without extension; if the HHmmss name
            // "103045" is taken it becomes "103045(1)", without the space ImageGuide puts before
            // the number.
            return findNoneExistFileName(rootDirectoryPath, fileName, "png");
        } else {
            return fileName;
        }
    }

    // For Video
    public static String getVideoDirectoryPath(Context context, Date takedAt) {
        String date = getDateString(takedAt, DF_GROUP);

        if ( isLegacy ) {
            File dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + L + ROOT_DIR );
            if ( !dir.exists() ) {
                dir.mkdir();
            }
            File forgroup = new File( dir.getAbsolutePath() + L + date );
            if ( !forgroup.exists() ) {
                forgroup.mkdir();
            }
            return forgroup.getAbsolutePath();
        } else {
            return Environment.DIRECTORY_MOVIES + L + ROOT_DIR + L + date;
        }
    }

    public static String getVideoFileName(final String rootDirectoryPath, Date startedAt, Date finishedAt) {
        // Start and end stamps, each as yyyyMMddHHmmss, joined by an underscore, so the name
        // records the clip's time span.
        String fileName = getDateString(startedAt, DF_VIDEOS) + UNDER + getDateString(finishedAt, DF_VIDEOS);
        if ( isLegacy ) {
            return findNoneExistFileName(rootDirectoryPath, fileName, "mp4");
        } else {
            return fileName;
        }
    }

    /**
     * Uses exists(), so a directory with the same name also counts as taken; suffixes go (1), (2)
     * and on until a free name is found.
     */
    private static String findNoneExistFileName(final String rootDirectoryPath, final String fileName, final String extension) {
        int seq = 0;
        File file = new File(rootDirectoryPath + L + fileName + DOT + extension);
        if ( !file.exists() ) {
            return fileName;
        }

        while(file.exists()) {
            seq++;
            file = new File( rootDirectoryPath + L + fileName + "(" + seq + ")" + DOT + extension );
        }
        return fileName + "(" + seq + ")";
    }
}
