/*
 * Keeps board state in mutable statics: a folder-select mode and a content mode that matches the
 * SERVER_CONTENT_* codes, the teacher UID, and the board type name strings.
 */
package com.galredor.moafactory.common;

public class BoardData {
    public static int serverFolderSelectMode;
    public static int serverContentMode; // 1 - 내글, 2 - 마지막글, else - 공통글

    public static int SERVER_CONTENT_NOTE = 1;
    public static int SERVER_CONTENT_LAST_CONTENT = 2;
    public static int SERVER_CONTENT_COMMON = 0;

    public static String teacherUID = "";

    public static String COMMON_BOARD = "COMMON";
    public static String NOTE_BOARD = "NOTE";
    public static String LAST_CONTENT_BOARD = "LAST_CONTENT";

}
