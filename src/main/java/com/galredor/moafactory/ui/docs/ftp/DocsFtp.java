/*
 * Holds the shared server settings, message codes and Bundle keys for the document transfer
 * classes, and defines IFTPAction, the interface the UI calls to queue transfers and commands.
 * setFileServerInfo stores the address and login and clears the stop flag, and implementations
 * read these fields when they connect. The codes are the what values of Messages sent to callers'
 * Handlers, and the keys name the values in each Message's Bundle.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Handler;

import java.util.List;

public class DocsFtp {

    public final static int FTPTYPE_COMMON = 0;
    public final static int FTPTYPE_SFTP = 2;
    public final static int FTPTYPE_FTPS = 3;

    public final static int FTPMODE_ACTIVE = 0;
    public final static int FTPMODE_PASSIVE = 1;

    /**
     * Progress messages carry PROGRESS_CURR and PROGRESS_TOTAL. Page finish and fail messages
     * carry the PAGEINFO keys. Command messages, including CONNECTION_FAIL after a failed command,
     * carry no data.
     */
    public final static int UPLOAD_PROGRESS = 1;
    public final static int DOWNLOAD_PROGRESS = 2;
    public final static int UPLOAD_FINISH = 3;
    public final static int UPLOAD_FAIL = 4;
    public final static int DOWNLOAD_FINISH = 5;
    public final static int DOWNLOAD_FAIL = 6;
    public final static int CONNECTION_FAIL = 7;
    public final static int GET_LIST = 8;
    public final static int DELETE_FILE = 9;
    public final static int DELETE_FILE_FAIL = 10;
    public final static int DELETE_FOLDER = 11;
    public final static int DELETE_FOLDER_FAIL = 12;
    public final static int CREATE_FOLDER = 13;
    public final static int CREATE_FOLDER_FAIL = 14;

    public final static String PAGEINFO_USERDOCSNAME = "pageinf_userdocsname";

    public final static String PAGEINFO_ACTIVE = "pageinf_active";
    public final static String PAGEINFO_GROUPNAME = "pageinf_groupname";
    public final static String PAGEINFO_PAGENAME = "pageinf_pagename";
    public final static String PAGEINFO_LOCALPATH = "pageinf_localpath";
    public final static String PAGEINFO_REMOTEPATH = "pageinf_remotepath";
    public final static String PAGEINFO_CONTENTSTYPE = "pageinf_contentstype";

    public final static String PROGRESS_CURR = "progress_curr";
    public final static String PROGRESS_TOTAL = "progress_total";

    public int mFtpMode = FTPMODE_ACTIVE;
    /**
     * An empty address or a port of 0 or less makes CommonSFtp.connect() refuse to connect.
     */
    public String mFtpIP = "";
    public int mFtpPort = 0;
    public String mFtpUserId = "";
    public String mFtpUserPassword = "";
    /**
     * stop() sets this flag and setFileServerInfo clears it; the worker loop exits while it is
     * true.
     */
    public boolean mIsInterrupted = false;

    public interface IFTPAction {
        void setFileServerInfo(int ftpMode, String ftpIP, int ftpPort, String ftpUserId, String ftpUserPassword);

        String getFtpIp();

        int getFtpPort();

        void stop();

        void uploadListAdd(Handler caller, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath);
        void downloadListAdd(Handler caller, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath, int contentType);
        void downloadListAdd(Handler caller, String localPath, String remotePath);
        void downloadListDelete(String localPath);

        void getList(Handler caller, String ftpPath);
        List<FileInfo> getFileInfoList();
        void deleteFile(Handler caller, String ftpPath);
        void deleteFolder(Handler caller, String ftpPath);
        void createFolder(Handler caller, String ftpPath);
    }

    public void setFileServerInfo(int ftpMode, String ftpIP, int ftpPort, String ftpUserId, String ftpUserPassword) {
        mFtpMode = ftpMode;
        mFtpIP = ftpIP;
        mFtpPort = ftpPort;
        mFtpUserId = ftpUserId;
        mFtpUserPassword = ftpUserPassword;
        // Clearing the flag lets a worker that is still running keep going; a thread that has
        // already exited is not restarted.
        mIsInterrupted = false;
    }

    public String getFtpIp() {return mFtpIP;}

    public int getFtpPort() {return mFtpPort;}
}
