/*
 * Turns file transfers into UI updates. setFileServerInfo chooses a shared SFTP, FTPS or plain FTP
 * transfer object, and the queue methods forward to it with this object's handler. Until that
 * call, and again after stop(), the queue methods do nothing. The handler drives one reused
 * progress dialog and shows toasts on failure. A finished upload creates board views, records the
 * page through TcpCommand and sends page info. A finished download is routed by file extension to
 * a data-file loader or to document conversion.
 */
package com.galredor.moafactory.ui.docs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.data.DocDataFile;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.ftp.CommonFtp;
import com.galredor.moafactory.ui.docs.ftp.CommonFtpS;
import com.galredor.moafactory.ui.docs.ftp.CommonSFtp;
import com.galredor.moafactory.ui.docs.ftp.DocsFtp;
import com.galredor.moafactory.ui.docs.pkt.JsonPageinfo;

// 파일 다운로드, 업로드 클래스
public class FuncFtp {

    private FuncBox mFuncBox = null;

    /**
     * Holds the DocsFtp.FTPTYPE_* value last passed to setFileServerInfo.
     */
    private int mFtpType            = 0;
    /**
     * Null until setFileServerInfo runs and again after stop(); every forwarding method checks
     * this before use.
     */
    private DocsFtp.IFTPAction mFtp       = null;
    private Handler mFtpHandler   = null;
    /**
     * Built lazily by the first handler message and then reused by every later transfer.
     */
    private ProgressDialog mProgressFtp = null;

    public UserDocsManage mUserDocsManage = null;

    /**
     * Only download progress honours this flag; upload progress always shows the dialog.
     */
    private boolean mShowProgress = true;

    private TcpCommand mTcpCommand = null;


    public FuncFtp(FuncBox funcBox) {
        mFuncBox = funcBox;
        mFtpHandler = new Handler(fileTransHandlerListener);
        mTcpCommand = mFuncBox.mFuncServer.getTcpCommand();
        mUserDocsManage = mFuncBox.mUserDocsManage;
    }

    /**
     * Stops the current transfer object and takes the one of this type (DocsFtp.FTPTYPE_*; any
     * other value is plain FTP), handing it the server info.
     */
    public void setFileServerInfo(int type, int mode, String serverIp, int port, String user, String pwd) {
        // The previous transfer object is stopped and cleared before the new one is picked, so a
        // type change leaves no old transfer running.
        stop();
        mFtpType = type;
        if(type == DocsFtp.FTPTYPE_SFTP)
            mFtp = CommonSFtp.getInstance();
        else if(type == DocsFtp.FTPTYPE_FTPS)
            mFtp = CommonFtpS.getInstance();
        else
            mFtp = CommonFtp.getInstance();
        mFtp.setFileServerInfo(mode, serverIp, port, user, pwd);
    }

    public String getFtpIp() {
        if(mFtp != null)
            return mFtp.getFtpIp();
        // No server set yet: the IP is null and the port below is 0.
        return null;
    }

    public int getFtpPort() {
        if(mFtp != null)
            return mFtp.getFtpPort();
        return 0;
    }

    public DocsFtp.IFTPAction getFtpInstance() {
        return mFtp;
    }

    public Handler getFtpHandler() {
        return mFtpHandler;
    }

    public void stop() {
        if(mFtp != null) {
            mFtp.stop();
            mFtp = null;
        }
    }

    public void showProgress(boolean appear) {
        mShowProgress = appear;
        // hide() rather than dismiss(), so the same dialog can be shown again if the flag is set
        // back to true.
        if(!appear && mProgressFtp != null) {
            mProgressFtp.hide();
        }
    }

    public void downloadListAdd(String localUserDocsName, int localActive, String localGroupName, String localPageName, String localFilePath, String remoteFilePath, int contentsType) {
        // Without a transfer object the request is dropped silently and no handler message will
        // follow.
        if (mFtp != null)
            mFtp.downloadListAdd(mFtpHandler, localUserDocsName, localActive, localGroupName, localPageName, localFilePath, remoteFilePath, contentsType);
    }

    public void uploadListAdd(String localUserDocsName, int localActive, String localGroupName, String localPageName, String localFilePath, String remoteFilePath) {
        if(mFtp != null)
            mFtp.uploadListAdd(mFtpHandler, localUserDocsName, localActive, localGroupName, localPageName, localFilePath, remoteFilePath);
    }

    /**
     * Queued downloads are removed by their local file path.
     */
    public void downloadListDelete(String localFilePath) {
        if(mFtp != null)
            mFtp.downloadListDelete(localFilePath);
    }

    private Handler.Callback fileTransHandlerListener = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msgFT) {
            String userDocsName = "";
            String groupName = "";
            String pageName = "";
            String remotePath = "";
            String localPath = "";

            // The dialog is created on any message, including failure messages that only show a
            // toast, so later progress messages can reuse it.
            if(mProgressFtp == null) {
                mProgressFtp = new ProgressDialog(mFuncBox.mContext);
                mProgressFtp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }

            Bundle bundle;
            int curr = 0, total = 0;
            switch(msgFT.what) {
                case DocsFtp.UPLOAD_PROGRESS: // upload
                    bundle = msgFT.getData();
                    curr = bundle.getInt(DocsFtp.PROGRESS_CURR);
                    total = bundle.getInt(DocsFtp.PROGRESS_TOTAL);

                    mProgressFtp.setTitle(R.string.docs_file_upload);
                    // Max and progress are reset on every message; for example curr 512 and total
                    // 2048 fill a quarter of the bar.
                    mProgressFtp.setMax(total);
                    mProgressFtp.setProgress(curr);
                    mProgressFtp.show();
                    break;
                case DocsFtp.DOWNLOAD_PROGRESS: // download
                    bundle = msgFT.getData();
                    curr = bundle.getInt(DocsFtp.PROGRESS_CURR);
                    total = bundle.getInt(DocsFtp.PROGRESS_TOTAL);

                    userDocsName = bundle.getString(DocsFtp.PAGEINFO_USERDOCSNAME);

                    // Progress for a board that is not the active one is ignored and leaves the
                    // dialog untouched.
                    if(!DocsGlobal.isActiveUserDocsName(userDocsName))
                        break;

                    mProgressFtp.setTitle(R.string.docs_file_download);
                    mProgressFtp.setMax(total);
                    mProgressFtp.setProgress(curr);
                    if(mShowProgress)
                        mProgressFtp.show();
                    break;
                case DocsFtp.UPLOAD_FINISH: // progress finished
                    mProgressFtp.dismiss();

                    bundle = msgFT.getData();

                    int active    = bundle.getInt(DocsFtp.PAGEINFO_ACTIVE);
                    userDocsName = bundle.getString(DocsFtp.PAGEINFO_USERDOCSNAME);
                    groupName = bundle.getString(DocsFtp.PAGEINFO_GROUPNAME);
                    pageName = bundle.getString(DocsFtp.PAGEINFO_PAGENAME);
                    localPath   = bundle.getString(DocsFtp.PAGEINFO_LOCALPATH);

                    if(mFuncBox.mDocsFragment != null) {
                        mFuncBox.mDocsFragment.setSendChangedPage(false);
                    }

                    if (mFuncBox.mFuncPagerView != null) {
                        mFuncBox.mFuncPagerView.createBoardView(userDocsName, active, groupName, pageName, localPath);
                    }

                    // main board documents are also shown on the chat boards
                    if(DocsGlobal.getClassType(userDocsName) == 0) {
                        // Each board in the user list whose class type is 1 gets a view of the
                        // same page, with the same active flag, group, page and local path.
                        for(String docsName : mUserDocsManage.getUserList()) {
                            if(DocsGlobal.getClassType(docsName) == 1) {
                                if (mFuncBox.mFuncPagerView != null) {
                                    mFuncBox.mFuncPagerView.createBoardView(docsName, active, groupName, pageName, localPath);
                                }
                            }
                        }
                    }

                    if(mTcpCommand != null) {
                        // The page is recorded for the current sub room whether or not it is
                        // active.
                        mTcpCommand.docShareDbInsert(userDocsName, DocsGlobal.mSubRoomNo, groupName, pageName, DocsGlobal.fileNameExt(localPath));
                    }
                    // The active status is sent only when the page arrived with active equal to 1.
                    if(active == 1) {
                        if(mTcpCommand != null) {
                            mTcpCommand.docShareDbActiveStatus(userDocsName, DocsGlobal.mSubRoomNo, DocsGlobal.fileNameExt(localPath), 1);
                        }
                    }

                    // Sent last, after the views exist and the database calls have been made.
                    JsonPageinfo jsonPageinfo = new JsonPageinfo();
                    jsonPageinfo.sendContents(active, groupName, pageName, DocsGlobal.fileNameExt(localPath));
                    break;
                case DocsFtp.DOWNLOAD_FINISH: // download finished
                    mProgressFtp.dismiss();

                    bundle = msgFT.getData();

                    active    = bundle.getInt(DocsFtp.PAGEINFO_ACTIVE);
                    userDocsName = bundle.getString(DocsFtp.PAGEINFO_USERDOCSNAME);
                    groupName = bundle.getString(DocsFtp.PAGEINFO_GROUPNAME);
                    pageName = bundle.getString(DocsFtp.PAGEINFO_PAGENAME);
                    localPath   = bundle.getString(DocsFtp.PAGEINFO_LOCALPATH);
                    remotePath = bundle.getString(DocsFtp.PAGEINFO_REMOTEPATH);
                    int contentsType = bundle.getInt(DocsFtp.PAGEINFO_CONTENTSTYPE);

                    // Without a local path nothing is loaded or converted; the dialog has already
                    // been dismissed above.
                    if (localPath == null)
                        return false;

                    // The file is routed by extension, compared case-insensitively: "eod" and
                    // "drw" files are loaded directly, and every other file goes to conversion.
                    if (DocsGlobal.extension(localPath).equalsIgnoreCase("eod")) {
                        new DrawObjFile(localPath, 1);
                    } else if (DocsGlobal.extension(localPath).equalsIgnoreCase("drw")) {
                        new DocDataFile(userDocsName, localPath);
                    } else {
                        // The converter's result callback later creates the board view, so
                        // downloads that need conversion get no view here.
                        if (mFuncBox.mFuncConvDoc != null) {
                            mFuncBox.mFuncConvDoc.convDocListAdd(userDocsName, active, groupName, pageName, localPath, remotePath, contentsType);
                        }
                    }

                    break;
                case DocsFtp.DOWNLOAD_FAIL: // download failed
                    bundle = msgFT.getData();

                    localPath = bundle.getString(DocsFtp.PAGEINFO_LOCALPATH);
                    // A failed "drw" download shows no toast.
                    if(!DocsGlobal.extension(localPath).equalsIgnoreCase("drw"))
                        Toast.makeText(mFuncBox.mContext, R.string.docs_file_download_fail, Toast.LENGTH_SHORT).show();
                    break;
                case DocsFtp.UPLOAD_FAIL: // upload failed
                    Toast.makeText(mFuncBox.mContext, R.string.docs_file_upload_fail, Toast.LENGTH_SHORT).show();
                    break;
                case DocsFtp.CONNECTION_FAIL: // file server connection failed
                    Toast.makeText(mFuncBox.mContext, R.string.docs_fileserver_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    };

}
