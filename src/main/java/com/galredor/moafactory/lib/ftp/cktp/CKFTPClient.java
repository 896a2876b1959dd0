/*
 * Wraps a Chilkat FTP client so a caller can connect, reach a remote folder by walking it one
 * level at a time from the root, and then get, put or list entries there. connectEx must run
 * before the transfer and listing methods, because they assume an open session. It unlocks the
 * library, applies host, port, credentials and passive flag, and reuses any session already open.
 * Listings are added to the shared CKFTPFileList singleton rather than returned, so callers clear
 * it before a fresh listing.
 */
package com.galredor.moafactory.lib.ftp.cktp;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkGlobal;
import com.galredor.moafactory.common.GlobalUtil;

public class CKFTPClient extends CkFtp2 {

    /**
     * Library-wide handle, used only to check the unlock status and to unlock before connecting.
     */
    private CkGlobal mCkGlobal = null;

    /**
     * Set by the constructor or by setFileServerInfo; connectEx takes its connection settings from
     * its own arguments instead.
     */
    private String mFtpIP = "";
    private int mFtpPort = 0;
    private String mFtpUserID = "";
    private String mFtpPassword = "";
    private int mFtpMode = 0;

    public CKFTPClient() {
        mCkGlobal = new CkGlobal();
    }

    public CKFTPClient(String ftpip, int ftpport, String userid, String password, int mode) {
        mCkGlobal = new CkGlobal();

        mFtpIP = ftpip;
        mFtpPort = ftpport;
        mFtpUserID = userid;
        mFtpPassword = password;
        mFtpMode = mode;
    }

    public void setFileServerInfo(int mode, String ftpip, int ftpport, String userid, String password) {
        mFtpIP = ftpip;
        mFtpPort = ftpport;
        mFtpUserID = userid;
        mFtpPassword = password;
        mFtpMode = mode;
    }

    public boolean downloadFile(String remoteFilePath, String localFilePath) {
        boolean success = false;

        // The parent folder must be entered first, because GetFile is given only the bare file
        // name, which the server resolves against the current directory.
        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(remoteFilePath));

        if (!success) {
            success = false;

            return success;
        }

        success = super.GetFile(GlobalUtil.getFileNameEx(remoteFilePath), localFilePath);

        if (!success) {
            success = false;

            return success;
        }

        return success;
    }

    public boolean uploadFile(String localFilePath, String remoteFilePath) {
        boolean success = false;

        // Creates each level of the parent path in turn and ignores the result, so levels that
        // already exist don't stop the upload; the change of directory that follows decides
        // success.
        createRemoteDirEx(GlobalUtil.getFilePathEx(remoteFilePath));

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(remoteFilePath));

        if (!success) {
            success = false;

            return success;
        }

        success = super.PutFile(localFilePath, GlobalUtil.getFileNameEx(remoteFilePath));

        if (!success) {
            success = false;

            return success;
        }

        return success;
    }

    public boolean isConnectedEx() {
        boolean success = false;

        success = super.get_IsConnected();

        success = super.get_IsConnected();

        return success;
    }

    private boolean UnlockBundleEx() {
        boolean success = false;

        // A status of 2 returns at once, so the library is unlocked only once across repeated
        // connects.
        if (mCkGlobal.get_UnlockStatus() == 2) {
            return true;
        }

        success = mCkGlobal.UnlockBundle("YOUR_CHILKAT_UNLOCK_CODE");

        if (!success) {
            success = false;

            return success;
        }

        return mCkGlobal.get_UnlockStatus() == 2;
    }

    public boolean connectEx(int mode, String hostname, int port, String username, String password) {
        boolean success = false;

        // An open session is reused as it is, and the new arguments are not applied to it.
        success = isConnectedEx();

        if (success) {
            return true;
        }

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        super.put_Hostname(hostname);
        super.put_Port(port);
        super.put_Username(username);
        super.put_Password(password);
        // Example: mode 0 gives active mode, while 1 or any other value gives passive.
        super.put_Passive(mode == 0 ? false : true);    // Active Mode:0, Passive Mode!=0

        success = super.Connect();

        if (!success) {
            success = false;

            return success;
        }

        return success;
    }

    public void disconnectEx() {
        boolean success = false;

        success = isConnectedEx();

        if (success) {
            super.Disconnect();
        }
    }

    private boolean changeRemoteDirEx(String path) {
        boolean success = false;
        String folder = "/";

        // Example: "/data/in" splits into "", "data" and "in", giving the tries "/", "/data" and
        // "/data/in", while "data/in" gives "/data" and "/data/in". A path of "/" splits into
        // nothing, so the loop is skipped and true comes back without a move.
        String[] items = path.split("/");
        int count = items.length;

        for (int i = 0; i < count; i++) {
            folder = folder + items[i];

            success = super.ChangeRemoteDir(folder);

            // Stops at the first level that can't be entered, leaving the session in the last
            // level that succeeded.
            if (!success) {
                return false;
            }

            folder = folder + "/";
        }

        return true;
    }

    private boolean createRemoteDirEx(String path) {
        boolean success = true;
        String folder = "/";

        String[] items = path.split("/");
        int count = items.length;

        for (int i = 0; i < count; i++) {
            folder = folder + items[i];

            // Creates each prefix in turn, e.g. "/a" then "/a/b"; success holds only the result of
            // the last call.
            success = super.CreateRemoteDir(folder);

            folder = folder + "/";
        }

        return success;
    }

    public boolean getFolderList(String folder) {
        boolean success = false;

        success = changeRemoteDirEx(folder);

        if (!success) {
            return false;
        }

        // The return value is not used here.
        super.listPattern();
        int count = super.GetDirCount();

        // A negative count is reported as failure.
        if (count < 0) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            // Each entry records the folder argument as passed, not the absolute path built while
            // changing directory.
            CKFTPFileInfo object = new CKFTPFileInfo(folder, super.getFilename(i), super.GetSize(i), super.GetIsDirectory(i));
            CKFTPFileList.getInstance().add(object);
        }

        return true;
    }
}
