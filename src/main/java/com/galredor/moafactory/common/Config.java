/*
 * Holds constants that other classes read directly: the log tag, file-name and screen-ID markers,
 * minimum board size, client message type names, numeric alarm and conference-mode codes, feature
 * flags, and admin and server settings. Most entries are static final, but the server address,
 * port, CID, OWT fields, account flag and camera size are plain statics, so any code can reassign
 * them at runtime.
 */
package com.galredor.moafactory.common;

public class Config {
    public static final String COMMON_TAG = "MOAFACTORY_LOG";

    /**
     * Separator between the owner ID and the real file name; GlobalUtil treats a name as using
     * this scheme only when the separator occurs after the first character.
     */
    public static final String FILENAME_PREFIX_STRING = "$^_^$";
    public static final String SEXT_SCREEN_ID_PREFIX = "^sext_scr^";
    public static final int MINIMUN_BOARD_WIDTH = 2000;
    public static final int MINIMUN_BOARD_HEIGHT = 1142;

    public static final String CLIENT_MSG_TYPE_ALARM = "alarm";
    public static final String CLIENT_MSG_TYPE_CHAT = "chat";
    public static final String CLIENT_MSG_TYPE_COMMAND = "command";
    public static final String CLIENT_MSG_TYPE_ROOM = "room";
    public static final String CLIENT_MSG_TYPE_STATUS = "status";
    public static final String CLIENT_MSG_TYPE_MUTE = "mute";
    public static final String CLIENT_MSG_TYPE_BOARD = "board";

    public static final int ALARM_CODE_CHANGED_CONF_MODE = 1001;
    public static final int ALARM_CODE_CHANGED_OTO_VIDEO_ON = 1002;
    public static final int ALARM_CODE_CHANGED_GRANT_STATUS = 1003;

    public static final int ALARM_CODE_APP_MINIMIZED = 1000;

    public static final int ALARM_CODE_GROUP_MEMBER_CHANGED = 1050;

    public static final int ALARM_CODE_ASK_QUESTION = 1100;
    public static final int ALARM_CODE_ASK_REJECT_1 = 1101;
    public static final int ALARM_CODE_ASK_REJECT_2 = 1102;

    public static final int ALARM_CODE_CB_CONTENT_APPEND = 2000;
    public static final int ALARM_CODE_CB_CONTENT_CHANGED = 2001;

    public static final int ALARM_CODE_BOARD_COLOR_CHANGED = 3001;


    public static final int CONF_MODE_COMMON = 0;
    public static final int CONF_MODE_PRIVATE = 1;
    public static final int CONF_MODE_PRIVATE_OTO = 2;
    public static final int CONF_MODE_DISCUSSION = 3;
    public static final int CONF_MODE_DISCUSSION_OTO = 4;
    public static final int CONF_MODE_GROUP = 5;
    public static final int CONF_MODE_GROUP_OTO = 6;
    public static final int CONF_MODE_ESTIMATE = 7;

    public static final int DATABASE_SITE_LOCAL = 0;
    public static final int DATABASE_SITE_MOALIVE = 1;

    public static final long MIN_CLICK_INTERVAL = 1500;

    /**
     * These flags are compile-time constants, so changing one takes effect only after the app is
     * rebuilt.
     */
    public static final boolean  USE_DOCVOC_FILELIST_CLASS      = false;
    public static final boolean  USE_SHARE_FILELIST_CLASS       = true;
    public static final boolean  USE_DOC_AUTO_RESIZE            = true;

    public static final String ADMIN_UID = "admin@company.example";
    public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
    public static final String ADMIN_CID = "admin";

    public static String serverIp = "live.server.example";
    public static int serverPort = 3004;
    /**
     * Built once at class load: the system property serverUrl when set, otherwise the initial
     * serverIp and serverPort; later changes to either field do not update this string.
     */
    public static String serverUrl = System.getProperty("serverUrl", String.format("https://%s:%d", serverIp, serverPort));

    public static String CID = "moalive";
    public static String OWT_COMMON_PWD = "OWT_PASSWORD_PLACEHOLDER";

    /**
     * From here on the fields are not final; every reader sees the current shared value, not a
     * per-instance copy.
     */
    public static boolean userAcccountOn = true;
    public static int OWT_ERR_TUTUR_ID = 999999;
    public static int camaraWidth = 140;
    public static int camaraHeight = 105;
}
