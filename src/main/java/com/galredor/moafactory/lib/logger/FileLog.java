/*
 * Writes timestamped log lines to a file in external storage and, unless mLogcatAppender is false,
 * mirrors each message to logcat. A static block makes sure the file exists and appends device
 * details once when the class loads. Each of the five level methods appends "tag : msg" to the
 * file and then passes the tag and message to the matching Log call. Every file write goes through
 * appendLog, which serializes writers and reopens the file each time.
 */
package com.galredor.moafactory.lib.logger;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

    private static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * The file sits at the top of external storage, and the static block below creates it.
     */
    static final File mLogFile = new File(Environment.getExternalStorageDirectory(), "moalive3.0.log");

    public static boolean mLogcatAppender = true; // print log to android device's logcat

    static {
        Log.d("MOAFACTORY_LOG", "FileLog mLogFile="+mLogFile.getAbsolutePath());
        // A failed create is only printed, and appendLog still tries FileWriter in append mode,
        // which creates a missing file itself.
        if (!mLogFile.exists()) {
            try {
                mLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        logDeviceInfo();
    }

    public static void i(String tag, String msg) {
        appendLog(tag + " : " + msg);

        if (mLogcatAppender) {
            Log.i(tag, msg);
        }
    }
    public static void d(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            Log.d(tag, msg);
        }
    }
    public static void e(String tag, String msg) {
        appendLog(tag + " : " + msg);

        if (mLogcatAppender) {
            Log.e(tag, msg);
        }
    }
    public static void v(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            Log.v(tag, msg);
        }
    }
    public static void w(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            Log.w(tag, msg);
        }
    }

    /**
     * Synchronized on the class so that lines from several threads do not interleave. A new
     * SimpleDateFormat is made on each call, so that non-thread-safe formatter is never shared. A
     * failed write is printed and the line is lost.
     */
    private synchronized static void appendLog(String text)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try (FileWriter myOutWriter =new FileWriter(mLogFile , true))
        {
           // Tag "A" and message "b" give a line made of the timestamp, " : A : b" and the
           // platform line separator.
           myOutWriter.append(sdf.format(new Date()) + " : " + text + NEW_LINE);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static void logDeviceInfo() {
        appendLog("Model : "+ Build.MODEL);
        appendLog("Brand : "+ Build.BRAND);
        appendLog("Product : "+ Build.PRODUCT);
        appendLog("Device : "+ Build.DEVICE);

        appendLog("Codename : "+ Build.VERSION.CODENAME);
        appendLog("Release : "+ Build.VERSION.RELEASE);
    }
}
