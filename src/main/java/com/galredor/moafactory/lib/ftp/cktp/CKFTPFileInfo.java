/*
 * Holds one listed FTP entry, with its folder, name, size and whether it is a folder, and logs
 * each value when built.
 */
package com.galredor.moafactory.lib.ftp.cktp;

import android.util.Log;

public class CKFTPFileInfo {

    public String mFolder = "";
    public String mName = "";
    public long mSize = 0;
    public boolean mIsFolder = false;
    /**
     * The constructor never sets it, so it stays false unless assigned directly.
     */
    public boolean mIsQueryListOn = false;

    public CKFTPFileInfo(String folder, String name, long size, boolean isFolder) {

        mFolder = folder;
        mName = name;
        mSize = size;
        mIsFolder = isFolder;

        Log.d("MOAFACTORY_LOG", "CKFTPFileInfo::CKFTPFileInfo() this.mFolder=" + this.mFolder);
        Log.d("MOAFACTORY_LOG", "CKFTPFileInfo::CKFTPFileInfo() this.mName=" + this.mName);
        Log.d("MOAFACTORY_LOG", "CKFTPFileInfo::CKFTPFileInfo() this.mSize=" + this.mSize);
        Log.d("MOAFACTORY_LOG", "CKFTPFileInfo::CKFTPFileInfo() this.mIsFolder=" + this.mIsFolder);
    }
}
