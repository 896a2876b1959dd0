/*
 * Performs single FTP operations against one server fixed at construction: download, upload,
 * create or delete a folder, delete or rename a file, list a folder, and bulk-delete whatever has
 * been listed. Each public operation runs the same chain. It unlocks the Chilkat library, connects
 * with the stored settings if no session is open, walks to the target's parent folder one level at
 * a time from the root, then makes one Chilkat call on the last path segment. The session stays
 * open across operations until disconnectEx. Listing fills the shared CKFTPFileList singleton,
 * which deleteDirectoryList later works through, files first and then folders.
 */
package com.galredor.moafactory.lib.ftp.cktp;

import android.util.Log;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkGlobal;
import com.galredor.moafactory.common.GlobalUtil;

import java.util.ArrayList;

public class CKFTPClientEx extends CkFtp2 {

    private CkGlobal mCkGlobal = null;
    public ArrayList<CKFTPFileInfo> listInFolder = new ArrayList<CKFTPFileInfo>();

    private String mFtpIP = "";
    private int mFtpPort = 0;
    private String mFtpUserID = "";
    private String mFtpPassword = "";
    private int mFtpMode = 0;

    /**
     * Only stores the settings; no connection is made until an operation calls connectEx.
     */
    public CKFTPClientEx(String ftpip, int ftpport, String userid, String password, int mode) {
        mCkGlobal = new CkGlobal();

        mFtpIP = ftpip;
        mFtpPort = ftpport;
        mFtpUserID = userid;
        mFtpPassword = password;
        mFtpMode = mode;
    }

    public boolean downloadFile(String remoteFilePath, String localFilePath) {
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() remoteFilePath=" + remoteFilePath);
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() localFilePath=" + localFilePath);

        boolean success = false;

        // Unlocking runs before every operation but returns at once after the first success, since
        // it checks the status first.
        success = UnlockBundleEx();

        if (!success) {
            success = false;
            return success;
        } else {
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() UnlockBundleEx SUCCESS");
        }

        success = connectEx();

        if (!success) {
            success = false;
            return success;
        } else {
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() connectEx SUCCESS");
        }

        // Entering the parent lets GetFile take only the file name.
        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(remoteFilePath));

        if (!success) {
            success = false;

            return success;
        } else {
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() changeRemoteDirEx SUCCESS");
        }

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::downloadFile() GlobalUtil.getFileNameEx(remoteFilePath)=" + GlobalUtil.getFileNameEx(remoteFilePath));

        success = super.GetFile(GlobalUtil.getFileNameEx(remoteFilePath), localFilePath);

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::changeRemoteDirEx() super.GetFile() success=" + success);

        if (!success) {
            success = false;
            // The library's last error text is read only to log why the get failed.
            String error = super.lastErrorText();

            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::changeRemoteDirEx() super.GetFile() error=" + error);

            return success;
        }

        return true;
    }

    public boolean uploadFile(String localFilePath, String remoteFilePath) {
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::uploadFile() remoteFilePath=" + remoteFilePath);
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::uploadFile() localFilePath=" + localFilePath);

        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;
            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;
            return success;
        }

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(remoteFilePath));

        if (!success) {
            success = false;

            return success;
        }

        // PutFile writes into the current directory. Missing parent folders are not created here,
        // so the upload fails when the parent can't be entered.
        success = super.PutFile(localFilePath, GlobalUtil.getFileNameEx(remoteFilePath));

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::uploadFile() super.PutFile() success=" + success);
        if (!success) {
            return false;
        }

        return true;
    }

    public boolean createDirectory(String path) {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(path));

        if (!success) {
            success = false;

            return success;
        }

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::createDirectory() name=" + GlobalUtil.getFileNameEx(path));
        // Only one level is created, inside the parent just entered, so that parent must already
        // exist.
        success = super.CreateRemoteDir(GlobalUtil.getFileNameEx(path));

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::createDirectory() success=" + success);

        return success;
    }

    public boolean deleteFile(String path) {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(path));

        if (!success) {
            success = false;

            return success;
        }

        // The file name is resolved against the parent folder just entered.
        success = super.DeleteRemoteFile(GlobalUtil.getFileNameEx(path));

        if (!success) {
            return false;
        }

        return true;
    }

    public boolean deleteDirectory(String path) {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(path));

        if (!success) {
            success = false;

            return success;
        }

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteDirectory() start");
        // Only the named folder is removed; its contents are not deleted here, and
        // deleteDirectoryList is the method that empties a tree first.
        success = super.RemoveRemoteDir(GlobalUtil.getFileNameEx(path));
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteDirectory() success=" + success);
        if (!success) {
            return false;
        }

        return true;
    }

    public boolean renameRemoteFile(String path, String newname) {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        success = changeRemoteDirEx(GlobalUtil.getFilePathEx(path));

        if (!success) {
            success = false;

            return success;
        }

        // newname is passed as given, so the server resolves it against the parent folder just
        // entered.
        success = super.RenameRemoteFile(GlobalUtil.getFileNameEx(path), newname);

        if (!success) {
            return false;
        }

        return true;
    }

    /**
     * Deletes every entry now in CKFTPFileList, as filled by earlier getFolderList calls, and does
     * not clear the list afterward. Once connected it returns true whatever the single deletions
     * did.
     */
    public boolean deleteDirectoryList() {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        int count;
        CKFTPFileInfo object;
        boolean successSub;

        // The count is read once for the files pass; the folders pass reads it again.
        count = CKFTPFileList.getInstance().getCount();

        // Files first, then folders in reverse order so children go before parents
        for (int i = 0; i < count; i++) {
            object = CKFTPFileList.getInstance().getAt(i);

            if (object.mIsFolder == true) {
                continue;
            }

            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) ===================================");
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) object.mIsFolder=" + object.mIsFolder);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) object.mFolder=" + object.mFolder);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) object.mName=" + object.mName);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) object.mIsQueryListOn=" + object.mIsQueryListOn);

            // Each entry is deleted from the folder it was listed in, and an entry whose folder
            // can't be entered is skipped.
            successSub = changeRemoteDirEx(object.mFolder);

            if (successSub) {
                successSub = super.DeleteRemoteFile(object.mName);
                Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FILE) success=" + successSub);
            }
        }

        // Going backwards removes the folders listed last first, which deletes children before
        // parents only when callers listed each parent before its children.
        for (int i = CKFTPFileList.getInstance().getCount() - 1; i >= 0; i--) {
            object = CKFTPFileList.getInstance().getAt(i);

            if (object.mIsFolder == false) {
                continue;
            }

            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) ===================================");
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) object.mIsFolder=" + object.mIsFolder);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) object.mFolder=" + object.mFolder);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) object.mName=" + object.mName);
            Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) object.mIsQueryListOn=" + object.mIsQueryListOn);

            successSub = changeRemoteDirEx(object.mFolder);

            if (successSub) {
                successSub = super.RemoveRemoteDir(object.mName);
                Log.d("MOAFACTORY_LOG", "CKFTPClientEx::deleteTempFolder(FOLDER) success=" + successSub);
            }
        }

        return true;
    }

    /**
     * connectEx relies on this flag to choose between reusing a session and opening a new one.
     */
    private boolean isConnectedEx() {
        boolean success = false;

        success = super.get_IsConnected();

        return success;
    }

    private boolean UnlockBundleEx() {
        boolean success = false;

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

    /**
     * Returns true without touching any settings when a session is already open.
     */
    private boolean connectEx() {
        boolean success = false;

        success = isConnectedEx();

        if (success) {
            return true;
        }

        super.put_Hostname(mFtpIP);
        super.put_Port(mFtpPort);
        super.put_Username(mFtpUserID);
        super.put_Password(mFtpPassword);
        // Example: mFtpMode 0 selects active mode, 1 selects passive.
        super.put_Passive(mFtpMode == 0 ? false : true);    // Active Mode:0, Passive Mode!=0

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

    /**
     * Same walk from the root as in CKFTPClient: "x/y" tries "/x" then "/x/y". At the first
     * failure it breaks and returns false, leaving the current directory at the last level
     * reached. A path of "/" gives no segments and returns true without a move.
     */
    private boolean changeRemoteDirEx(String path) {
        boolean success = true;
        String folder = "/";

        String[] items = path.split("/");
        int count = items.length;
        for (int i = 0; i < count; i++) {
            folder = folder + items[i];
            success = super.ChangeRemoteDir(folder);

            if (!success) {
                break;
            }

            folder = folder + "/";
        }
        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::changeRemoteDirEx() end success=" + success);

        return success;
    }

    /**
     * Creates each prefix from the root in turn and returns only the result of the last call.
     */
    private boolean createRemoteDirEx(String path) {
        boolean success = true;
        String folder = "/";

        String[] items = path.split("/");
        int count = items.length;

        for (int i = 0; i < count; i++) {
            folder = folder + items[i];

            success = super.CreateRemoteDir(folder);

            folder = folder + "/";
        }

        return success;
    }

    /**
     * Adds the entries of one folder to the shared list and never clears it. Listing several
     * folders gathers all their entries, and listing the same folder twice adds its entries twice.
     */
    public boolean getFolderList(String folder) {
        boolean success = false;

        success = UnlockBundleEx();

        if (!success) {
            success = false;

            return success;
        }

        success = connectEx();

        if (!success) {
            success = false;

            return success;
        }

        success = changeRemoteDirEx(folder);

        if (!success) {
            // A missing folder is not treated as an error
            return true;
        }

        super.listPattern();

        int count = super.GetDirCount();

        // A negative count is also treated as an empty listing, not as a failure.
        if (count < 0) {
            return true;
        }

        for (int i = 0; i < count; i++) {
            // The folder stored is the argument itself, which deleteDirectoryList later passes
            // back to changeRemoteDirEx.
            CKFTPFileInfo object = new CKFTPFileInfo(folder, super.getFilename(i), super.GetSize(i), super.GetIsDirectory(i));

            CKFTPFileList.getInstance().add(object);
        }

        Log.d("MOAFACTORY_LOG", "CKFTPClientEx::getFolderList() CKFTPFileList.getInstance().getCount()=" + CKFTPFileList.getInstance().getCount());

        return true;
    }
}
