/*
 * Stand-in for the commercial Chilkat library's com.chilkatsoft.CkFtp2 (FTP client), which is not
 * available here. It has only the members CKFTPClient and CKFTPClientEx call and hands the FTP work
 * on to Apache commons-net's FTPClient. Methods report failure by returning false (or -1 for
 * GetDirCount); lastErrorText() then tells why.
 */
package com.chilkatsoft;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CkFtp2 {

    private final FTPClient mClient = new FTPClient();

    private String mHostname = "";
    private int mPort = 21;
    private String mUsername = "";
    private String mPassword = "";
    private boolean mPassive = true;

    private final List<FTPFile> mDirList = new ArrayList<FTPFile>();
    private String mLastErrorText = "";

    public CkFtp2() {
    }

    public boolean get_IsConnected() {
        return mClient.isConnected();
    }

    public void put_Hostname(String hostname) {
        mHostname = hostname;
    }

    public void put_Port(int port) {
        mPort = port;
    }

    public void put_Username(String username) {
        mUsername = username;
    }

    public void put_Password(String password) {
        mPassword = password;
    }

    public void put_Passive(boolean passive) {
        mPassive = passive;
    }

    /**
     * Connects and logs in, with UTF-8 on the control connection, binary transfers, and passive or
     * active data connections as put_Passive set.
     */
    public boolean Connect() {
        try {
            mClient.setControlEncoding("UTF-8");
            mClient.connect(mHostname, mPort);

            if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
                return fail("connect");
            }

            if (!mClient.login(mUsername, mPassword)) {
                return fail("login");
            }

            if (!mClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                return fail("binary");
            }

            if (mPassive) {
                mClient.enterLocalPassiveMode();
            } else {
                mClient.enterLocalActiveMode();
            }

            return true;
        } catch (Exception e) {
            mLastErrorText = "Connect: " + e;
            Disconnect();
            return false;
        }
    }

    /** Sets the error text from the last reply and closes the connection. */
    private boolean fail(String step) {
        mLastErrorText = "Connect (" + step + "): " + mClient.getReplyString();
        Disconnect();
        return false;
    }

    public boolean Disconnect() {
        if (!mClient.isConnected()) {
            return true;
        }

        try {
            mClient.logout();
        } catch (Exception e) {
            // The connection is closed below in any case.
        }

        try {
            mClient.disconnect();
            return true;
        } catch (Exception e) {
            mLastErrorText = "Disconnect: " + e;
            return false;
        }
    }

    /** Repeated slashes (callers build paths such as "//a/b") are read as one. */
    private static String remotePath(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    /** Returns ok; when it is false, records the last reply as the error text of the operation. */
    private boolean result(String operation, boolean ok) {
        if (!ok) {
            mLastErrorText = operation + ": " + mClient.getReplyString();
        }

        return ok;
    }

    private boolean error(String operation, Exception e) {
        mLastErrorText = operation + ": " + e;
        return false;
    }

    public boolean ChangeRemoteDir(String remoteDirPath) {
        try {
            return result("ChangeRemoteDir", mClient.changeWorkingDirectory(remotePath(remoteDirPath)));
        } catch (Exception e) {
            return error("ChangeRemoteDir", e);
        }
    }

    public boolean CreateRemoteDir(String remoteDirPath) {
        try {
            return result("CreateRemoteDir", mClient.makeDirectory(remotePath(remoteDirPath)));
        } catch (Exception e) {
            return error("CreateRemoteDir", e);
        }
    }

    /** Downloads remoteFilePath to localFilePath; a failed download leaves no local file. */
    public boolean GetFile(String remoteFilePath, String localFilePath) {
        File local = new File(localFilePath);
        boolean ok = false;

        try {
            OutputStream out = new FileOutputStream(local);

            try {
                ok = result("GetFile", mClient.retrieveFile(remotePath(remoteFilePath), out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            ok = error("GetFile", e);
        }

        if (!ok) {
            local.delete();
        }

        return ok;
    }

    public boolean PutFile(String localFilePath, String remoteFilePath) {
        try {
            InputStream in = new FileInputStream(localFilePath);

            try {
                return result("PutFile", mClient.storeFile(remotePath(remoteFilePath), in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return error("PutFile", e);
        }
    }

    public boolean DeleteRemoteFile(String remoteFilePath) {
        try {
            return result("DeleteRemoteFile", mClient.deleteFile(remotePath(remoteFilePath)));
        } catch (Exception e) {
            return error("DeleteRemoteFile", e);
        }
    }

    public boolean RemoveRemoteDir(String remoteDirPath) {
        try {
            return result("RemoveRemoteDir", mClient.removeDirectory(remotePath(remoteDirPath)));
        } catch (Exception e) {
            return error("RemoveRemoteDir", e);
        }
    }

    public boolean RenameRemoteFile(String existingRemoteFilePath, String newRemoteFilePath) {
        try {
            return result("RenameRemoteFile",
                    mClient.rename(remotePath(existingRemoteFilePath), remotePath(newRemoteFilePath)));
        } catch (Exception e) {
            return error("RenameRemoteFile", e);
        }
    }

    /** The listing pattern: GetDirCount always lists every entry of the current folder. */
    public String listPattern() {
        // The pattern is fixed in this stub and nothing can set it, unlike Chilkat, where
        // put_ListPattern can narrow the entries a listing returns.
        return "*";
    }

    /**
     * Lists the current remote folder and keeps the entries for getFilename, GetSize and
     * GetIsDirectory. "." and ".." are left out. Returns -1 when the listing fails.
     */
    public int GetDirCount() {
        mDirList.clear();

        try {
            FTPFile[] files = mClient.listFiles();

            if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
                mLastErrorText = "GetDirCount: " + mClient.getReplyString();
                return -1;
            }

            for (FTPFile file : files) {
                if (file == null || file.getName().equals(".") || file.getName().equals("..")) {
                    continue;
                }

                mDirList.add(file);
            }

            return mDirList.size();
        } catch (Exception e) {
            mLastErrorText = "GetDirCount: " + e;
            return -1;
        }
    }

    public String getFilename(int index) {
        if (index < 0 || index >= mDirList.size()) {
            return null;
        }

        return mDirList.get(index).getName();
    }

    public long GetSize(int index) {
        if (index < 0 || index >= mDirList.size()) {
            return -1;
        }

        return mDirList.get(index).getSize();
    }

    public boolean GetIsDirectory(int index) {
        if (index < 0 || index >= mDirList.size()) {
            return false;
        }

        return mDirList.get(index).isDirectory();
    }

    public String lastErrorText() {
        // In this stub only a failure sets this text, so after a call that succeeds it still holds
        // the text of the last failure; in Chilkat, LastErrorText describes the last method
        // called, whether it succeeded or not.
        return mLastErrorText;
    }
}
