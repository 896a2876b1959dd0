/*
 * Public static fields holding app-wide settings: server, event, proxy and file-transfer endpoints
 * with their ports and credentials, product and user identifiers, display options, the last saved
 * bitmap and path, and a board listener. Nothing here checks or synchronises writes, so any code
 * can change a value and every reader sees it.
 */
package com.galredor.moafactory.ui.docs.common;

import android.graphics.Bitmap;

public class GlobalVar {
    /**
     * A compile-time constant, so code guarded by it can be removed by the compiler.
     */
    public static final boolean Debug = false;
    public static Bitmap lastSaveBitmap;
    public static String lastSaveFilePath;

    public static String fileProvider = "";
    public static String fileStorageRoot = "/eMEETplus/";
    public static String host = "demo.example";
    public static int serverPort = 443;
    public static String ftpIP = "203.0.113.10";
    public static int ftpPort = 21;
    public static String ftpUserId = "ftp-user";
    public static String ftpUserPassword = "FTP_PASSWORD_PLACEHOLDER";
    public static String eventIP = "demo.example";
    public static int eventPort = 443;
    public static String proxyIP = "demo.example";
    public static int proxyPort = 443;
    public static int speakType = 0;
    public static int userType = 0;     //0 : all, 1: teacher, 2:student
    public static int curProductType = -1;
    public static int seedMode = 0;
    public static int ftpMode = 0;          // 0 : ftp, 1: sftp
    public static int ftpType = 0;
    public static int sslMode = 0;

    public static String roomKey = "";
    /**
     * Paths beginning with '/', with no host or scheme.
     */
    public static String REG_URL = "/EMPWMS/ControlMobile.php?call=ajax";
    public static String VERSION_URL = "/version/emeetplus.xml";

    public static int useDeepLink = 1;
    public static String productId = "";
    public static String originOwnerId = "";
    public static String originUserId = "";
    public static String companyCode = "";

    /**
     * Stored as a float, so parts of a version string beyond one decimal point cannot be
     * represented.
     */
    public static float clientVersion = 0.0f;

    public static int screenOrientation = 1;

    public static DocsApi.OnBoardViewListener mOnBoardViewListener;

    /**
     * -1 is the initial value of both video background fields.
     */
    public static int video_background_color = -1;
    public static int video_background_logo = -1;
}
