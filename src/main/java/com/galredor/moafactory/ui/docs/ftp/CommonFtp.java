/*
 * Runs all FTP work on one background thread over a single Apache Commons Net connection. Public
 * methods queue requests into three lists (commands, downloads, uploads), each locked by its own
 * one-permit semaphore. On each pass the worker takes at most one item from each list, in that
 * order, and does the network work outside the lock. A failed operation is retried once after a
 * disconnect and reconnect, and outcomes go to the Handler stored with the item. Counting streams
 * post progress for active pages, and a listing is left in a shared list that callers read after
 * the GET_LIST message.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.lib.ftp.cktp.CKFTPClientEx;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class CommonFtp extends DocsFtp implements DocsFtp.IFTPAction
{
    private static final String TAG = "File Transfer";

    /**
     * Lazily created by getInstance and cleared by stop, so the next getInstance builds a fresh
     * object with a new worker thread.
     */
    private static IFTPAction mMyInstance;

    /**
     * Each semaphore has one permit and serves as a lock around its list: public methods add under
     * it, and the worker removes the head under it.
     */
    private final Semaphore mUploadSemaphore = new Semaphore(1);
    private final Semaphore mDownloadSemaphore = new Semaphore(1);
    private final Semaphore mCommandSemaphore =  new Semaphore(1);

    /**
     * The one control connection for commands, downloads and uploads; only the worker thread
     * touches it, through connect, disconnect and the transfer methods.
     */
    private FTPClient mFtpClient = new FTPClient();
    private CKFTPClientEx  mCKFTPClientEx = null;
    private ArrayList<PageInfo> mUploadList = new ArrayList<PageInfo>();
    private ArrayList<PageInfo> mDownloadList = new ArrayList<PageInfo>();
    private ArrayList<CommandInfo> mCommandList = new ArrayList<CommandInfo>();

    private FileTransferThread mFileTransferThread = null;
    /**
     * Filled by a GET_LIST command on the worker thread and handed out as this same object by
     * getFileInfoList.
     */
    private List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();
    public CommonFtp()
    {
        // The worker starts here, so the first getInstance call already begins polling the queues.
        mFileTransferThread = new FileTransferThread();
        mFileTransferThread.start();
    }

    public static IFTPAction getInstance()
    {
        if(mMyInstance == null)
        {
            mMyInstance = new CommonFtp();
        }
        return mMyInstance;
    }

    public void stop()
    {
        // The flag is needed besides interrupt() because download, command and the semaphore waits
        // catch InterruptedException, which clears the thread's interrupt status; the run loop
        // checks both.
        mIsInterrupted = true;
        mFileTransferThread.interrupt();
        mMyInstance = null;
    }

    /**
     * Takes at most one queued command per call, with the same one-retry scheme as download().
     * Message 7 reports a failed reconnect.
     */
    private boolean command()
    {
        try
        {
            mCommandSemaphore.acquire();
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
            return false;
        }

        // The head is removed while the lock is held, but the server work below runs after release
        // so callers can keep queuing during a slow request.
        int commandListSize = mCommandList.size();
        CommandInfo commandInfo = null;
        if(commandListSize > 0)
        {
            commandInfo = mCommandList.get(0);
            mCommandList.remove(0);
        }

        mCommandSemaphore.release();
        if(commandListSize > 0)
        {
            // Its result is ignored: if the connection isn't up, ctrlCommand returns false at once
            // and the retry branch reconnects.
            connect();
            boolean ret = ctrlCommand(commandInfo);
            if(ret == false)
            {
                disconnect();

                ret = connect();
                if(ret == false)
                {
                    sendMessageCommandInfo(CONNECTION_FAIL, commandInfo);
                    return false;
                }

                // The retry's result is returned unchanged; the run loop ignores it, so a second
                // failure only shows through whatever message ctrlCommand itself sent.
                return ctrlCommand(commandInfo);
            }
        }
        return true;
    }

    private boolean download()
    {
        try
        {
            mDownloadSemaphore.acquire();
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
            return false;
        }

        int downloadListSize = mDownloadList.size();
        PageInfo pageInfo = null;
        if(downloadListSize > 0)
        {
            pageInfo = mDownloadList.get(0);
            mDownloadList.remove(0);
        }

        mDownloadSemaphore.release();
        if(downloadListSize > 0)
        {
            try
            {
                connect();

                // Waits one second after connecting before the first attempt; an interrupt here
                // lands in the catch below and drops the item with no message.
                Thread.sleep(1000);
                boolean ret = retrieveFile(pageInfo);
                if(ret)
                {
                    sendMessagePageInfo(DOWNLOAD_FINISH, pageInfo);
                    // Other queued entries for the same local file are removed and reported
                    // finished too, so the same file isn't fetched again.
                    checkDownloadDuplicationFile(pageInfo);
                }
                else
                {
                    disconnect();

                    ret = connect();
                    if(ret == false)
                    {
                        sendMessagePageInfo(CONNECTION_FAIL, pageInfo);
                        return false;
                    }

                    ret = retrieveFile(pageInfo);
                    if(ret)
                    {
                        sendMessagePageInfo(DOWNLOAD_FINISH, pageInfo);
                        checkDownloadDuplicationFile(pageInfo);
                    }
                    else
                    {
                        // Both attempts failed on a working connection; the item is dropped after
                        // this message.
                        sendMessagePageInfo(DOWNLOAD_FAIL, pageInfo);
                    }
                }
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        return true;
    }

    private boolean upload()
    {
        try
        {
            mUploadSemaphore.acquire();
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
            return false;
        }

        int uploadListSize = mUploadList.size();
        PageInfo pageInfo = null;
        if(uploadListSize > 0)
        {
            pageInfo = mUploadList.get(0);
            mUploadList.remove(0);
        }

        mUploadSemaphore.release();
        if(uploadListSize > 0)
        {
            try
            {
                // Unlike download(), there is no pause after connecting, and any exception from
                // the attempts is swallowed without a message.
                connect();
                boolean ret = storeFile(pageInfo);
                if(ret)
                {
                    sendMessagePageInfo(UPLOAD_FINISH, pageInfo);
                }
                else
                {
                    disconnect();

                    ret = connect();
                    if(ret == false)
                    {
                        sendMessagePageInfo(CONNECTION_FAIL, pageInfo);
                        return false;
                    }

                    ret = storeFile(pageInfo);
                    if(ret)
                    {
                        sendMessagePageInfo(UPLOAD_FINISH, pageInfo);
                    }
                    else
                    {
                        sendMessagePageInfo(UPLOAD_FAIL, pageInfo);
                    }
                }
            }
            catch (Exception e)
            {
            }

        }
        return true;
    }

    private void checkDownloadDuplicationFile(PageInfo pageInfo)
    {
        try
        {
            mDownloadSemaphore.acquire();
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
            return;
        }

        // Walks backward so remove(i) doesn't shift entries not yet visited; e.g. with [x, y, x]
        // and x just finished, index 2 then index 0 are removed and reported, leaving [y].
        for (int i = mDownloadList.size() - 1; i >= 0; --i)
        {
            PageInfo pi = mDownloadList.get(i);
            if (pi.getLocalPath().equalsIgnoreCase(pageInfo.getLocalPath()))
            {
                mDownloadList.remove(i);
                sendMessagePageInfo(DOWNLOAD_FINISH, pi);
            }
        }
        mDownloadSemaphore.release();
    }

    private boolean connect()
    {
        if(mCKFTPClientEx == null)
        {
            // Built once from the FTPConfig values on the first call.
            mCKFTPClientEx = new CKFTPClientEx(FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
        }

        try
        {
            // An open socket counts as connected; the login state isn't checked again.
            if(mFtpClient.isConnected() == true)
                return true;

            // The server settings come from inherited fields; a null or empty host, or a port of
            // zero or below, fails without touching the network.
            if((mFtpIP == null) || mFtpIP.isEmpty() || (mFtpPort <= 0))
            {
                return false;
            }
            // Set before connect so the control channel, and the paths and names sent on it, use
            // UTF-8.
            mFtpClient.setControlEncoding("utf-8");

            mFtpClient.connect(mFtpIP, mFtpPort);

            // Checks the server greeting; only a 2xx reply leads to login.
            int reply = mFtpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply))
            {
                if (mFtpClient.login(mFtpUserId, mFtpUserPassword))
                {
                    // Commons Net resets the file type and data mode on disconnect, so both are
                    // set after every login. Binary type sends bytes unchanged, so counted bytes
                    // match the local or listed size used as the progress total.
                    mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    if(mFtpMode == FTPMODE_PASSIVE)
                    {
                        mFtpClient.enterLocalPassiveMode();
                    }
                }
                else
                {
                    // A refused login closes the socket so the next connect() starts over instead
                    // of returning true on a session that isn't logged in.
                    mFtpClient.disconnect();
                    return false;
                }
            }
            else
            {
                mFtpClient.disconnect();
                return false;
            }
        }
        catch (SocketException ex)
        {
            // Every failure closes the socket for the same reason, so the isConnected shortcut
            // above can't report a broken session.
            ex.printStackTrace();
            disconnect();
            return false;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            disconnect();
            return false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            disconnect();
            return false;
        }
        return true;
    }

    private void disconnect()
    {
        // Does nothing when no socket is open, so callers can call it before reconnecting without
        // checking first.
        if(!mFtpClient.isConnected())
            return;

        try
        {
            mFtpClient.disconnect();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    // remoteDirPath is folder
    private boolean makeRemoteDirectory(String remoteDirPath) throws IOException
    {
        // Creates each level in turn because FTP makes one directory per request. Index 0 is
        // skipped, which fits a path starting with '/': "/docs/a" splits to ["", "docs", "a"] and
        // makes "/docs" then "/docs/a". A level that already exists just returns false from the
        // server.
        String[] arr =  remoteDirPath.split("\\/");
        String path = "";
        boolean ret1 = false;
        for(int i = 1; i < arr.length; ++i)
        {
            path = path + "/" + arr[i];
            ret1 = mFtpClient.makeDirectory(path);
        }
        // Reflects only the last level, and is false when that level already existed; callers
        // ignore it.
        return ret1;
    }

    private boolean ctrlCommand(CommandInfo commandInfo)
    {
        // Returns false only with no connection, an IOException, a GET_LIST directory that can't
        // be entered, or an unknown code; those make command() reconnect and retry. A refused
        // delete is reported with its FAIL message and returns true, so it isn't retried.
        if(mFtpClient.isConnected() == false)
            return false;

        if(commandInfo.getCommand() == CommandInfo.COMMAND_GET_LIST)
        {
            // Cleared first, so a failed directory change leaves the caller an empty list.
            mFileInfoList.clear();

            FTPFile[] files;
            try
            {
                boolean ret = mFtpClient.changeWorkingDirectory(commandInfo.getSourPath());
                if(ret == false)
                {
                    // Sent before returning false, so with the retry in command() a directory that
                    // can't be entered yields two GET_LIST messages, each with the list empty.
                    sendMessageCommandInfo(GET_LIST, commandInfo);
                    return false;
                }

                files = mFtpClient.listFiles();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }

            for (int i = 0; i < files.length; i++)
            {
                FTPFile f = files[i];
                FileInfo fileInfo = new FileInfo();

                fileInfo.setFile(f.getName());
                fileInfo.setLength(f.getSize());
                // Stored as epoch milliseconds from the date parsed out of the server listing.
                fileInfo.setTime(f.getTimestamp().getTimeInMillis());
                fileInfo.setDirectory(f.isDirectory());

                mFileInfoList.add(fileInfo);
            }

            // The message carries no data; the receiver reads the entries through getFileInfoList.
            sendMessageCommandInfo(GET_LIST, commandInfo);
            return true;
        }

        if(commandInfo.getCommand() == CommandInfo.COMMAND_DELETE_FILE)
        {
            boolean ret;
            try
            {
                ret = mFtpClient.deleteFile(commandInfo.getSourPath());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }

            if(ret == true)
                sendMessageCommandInfo(DELETE_FILE, commandInfo);
            else
                sendMessageCommandInfo(DELETE_FILE_FAIL, commandInfo);

            return true;
        }

        if(commandInfo.getCommand() == CommandInfo.COMMAND_DELETE_FOLDER)
        {
            boolean ret;
            try
            {
                ret = mFtpClient.removeDirectory(commandInfo.getSourPath());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }

            if(ret == true)
                sendMessageCommandInfo(DELETE_FOLDER, commandInfo);
            else
                sendMessageCommandInfo(DELETE_FOLDER_FAIL, commandInfo);

            return true;
        }

        if(commandInfo.getCommand() == CommandInfo.COMMAND_CREATE_FOLDER)
        {
            boolean ret;
            try
            {
                ret = mFtpClient.makeDirectory(commandInfo.getSourPath());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }

            // A refused create sends no message at all.
            if(ret == true)
                sendMessageCommandInfo(CREATE_FOLDER, commandInfo);

            return true;
        }
        return false;
    }

    private boolean storeFile(PageInfo pageInfo)
    {
        BufferedInputStream inStr = null;
        // The remote path is split into the directory to enter and the name to store; when the
        // directory part is null or empty, the file goes to whatever working directory an earlier
        // operation left.
        String path = DocsGlobal.path(pageInfo.getRemotePath());
        String fileName = DocsGlobal.fileNameExt(pageInfo.getRemotePath());

        try
        {
            if((path != null) && (! path.isEmpty()))
            {
                makeRemoteDirectory(path); // if directory exists, ignore this.

                boolean ret = mFtpClient.changeWorkingDirectory(path);
                if(ret == false)
                    return false;
            }

            inStr = new BufferedInputStream(new FileInputStream(pageInfo.getLocalPath()));
            // available() on the freshly opened file gives the bytes remaining, which becomes the
            // int progress total.
            ProgressInputStream sin = new ProgressInputStream(pageInfo, inStr, inStr.available());
            // 1024 * 1000 = 1,024,000 bytes of transfer buffer.
            mFtpClient.setBufferSize(1024 * 1000);

            boolean ret;
            try
            {
                ret = mFtpClient.storeFile(fileName, sin);
            }
            finally
            {
                // Closing the wrapper also closes the local file stream, even when storeFile
                // throws.
                sin.close();
            }

            return ret;
        } catch (IOException e)
        {
            // Covers a missing local file and network errors alike; both return false and lead to
            // the reconnect retry in upload().
            e.printStackTrace();
        }
        return false;
    }

    private boolean retrieveFile(PageInfo pageInfo) throws InterruptedException
    {
        String path = DocsGlobal.path(pageInfo.getRemotePath());
        String fileName = DocsGlobal.fileNameExt(pageInfo.getRemotePath());
        boolean received = false;

        try
        {
            if((path != null) && (! path.isEmpty()))
            {
                makeRemoteDirectory(path); // if directory exists, ignore this.
                // Remote directories are created even for a download, so a missing one gives an
                // empty listing below rather than a failed directory change.
                boolean ret = mFtpClient.changeWorkingDirectory(path);
                if(ret == false)
                    return false;
            }

            long length = 0;
            // The size comes from listing the directory and matching the name without regard to
            // case; the transfer itself asks for fileName exactly as given.
            FTPFile[] files = mFtpClient.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                FTPFile f = files[i];
                if(f.getName().equalsIgnoreCase(fileName))
                {
                    length = f.getSize();
                    break;
                }
            }
            // A missing file and a zero-byte file both return false here, so they go through the
            // retry and then DOWNLOAD_FAIL.
            if(length > 0)
            {
                // Opening the local file truncates any existing copy before the transfer starts.
                BufferedOutputStream outStr = new BufferedOutputStream(new FileOutputStream(pageInfo.getLocalPath()));

                // The long size is narrowed to int for the progress total, so it is exact only
                // below 2^31 bytes.
                ProgressOutputStream sout = new ProgressOutputStream(pageInfo, outStr, (int) length);
                mFtpClient.setBufferSize(1024 * 1000);

                try
                {
                    received = mFtpClient.retrieveFile(fileName, sout);

                    // ProgressOutputStream doesn't override flush(), so the buffered file stream
                    // is flushed directly.
                    outStr.flush();
                }
                finally
                {
                    // Closing the wrapper also closes the local file stream, even when
                    // retrieveFile throws.
                    sout.close();
                }

                return received;
            }
            else
                return false;

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return received;
    }

    public void uploadListAdd(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath)
    {
        PageInfo info = new PageInfo(handler, userDocsName, active, groupName, pageName, localPath, remotePath);
        {
            try
            {
                mUploadSemaphore.acquire();
                // Uploads always go to the tail, so they run first in, first out.
                mUploadList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mUploadSemaphore.release();
            }
        }
    }

    public void downloadListAdd(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath, int contentType)
    {
        PageInfo info = new PageInfo(handler, userDocsName, active, groupName, pageName, localPath, remotePath, contentType);
        {
            try
            {
                mDownloadSemaphore.acquire();

                // A new active request takes over: queued active entries with the same docs name
                // are set to none, so only the newest sends progress, and the new entry goes to
                // the head.
                if(active == PageInfo.PAGE_ACTION_ACTIVE)
                {
                    for (int i = 0; i < mDownloadList.size(); ++i)
                    {
                        PageInfo pi = mDownloadList.get(i);
                        String piDocsName = pi.getUserDocsName();
                        // Matches when both names are null, the same object, or equal strings.
                        boolean sameDocs = (piDocsName == userDocsName) || (userDocsName != null && userDocsName.equals(piDocsName));
                        if(sameDocs && (pi.getActive() == PageInfo.PAGE_ACTION_ACTIVE))
                            pi.setActive(PageInfo.PAGE_ACTION_NONE);
                    }
                    mDownloadList.add(0, info); // high priority
                }
                else
                    mDownloadList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mDownloadSemaphore.release();
            }
        }
    }

    public void downloadListAdd(Handler handler, String localPath, String remotePath)
    {
        // Blank names and PAGE_ACTION_NONE mean this entry sends no progress; it still goes to the
        // head, ahead of queued page downloads.
        PageInfo info = new PageInfo(handler, "", PageInfo.PAGE_ACTION_NONE, "", "", localPath, remotePath);
        {
            try
            {
                mDownloadSemaphore.acquire();

                mDownloadList.add(0, info); // high priority
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mDownloadSemaphore.release();
            }
        }
    }

    public void downloadListDelete(String localPath)
    {
        last:
        {
            try
            {
                mDownloadSemaphore.acquire();

                // Removes only the first entry whose local path matches without regard to case; an
                // item the worker has already taken is unaffected.
                for (int i = 0; i < mDownloadList.size(); ++i)
                {
                    PageInfo pi = mDownloadList.get(i);
                    if (pi.getLocalPath().equalsIgnoreCase(localPath))
                    {
                        mDownloadList.remove(i);
                        // Leaves the labelled block after one removal; the finally still releases
                        // the lock.
                        break last;
                    }
                }
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mDownloadSemaphore.release();
            }
        }
    }

    /**
     * The single worker: one pass handles at most one command, one download and one upload, so a
     * long queue of one kind can't hold up the others.
     */
    class FileTransferThread extends Thread
    {
        public void run()
        {
            try {
                while(Thread.currentThread().isInterrupted() == false)
                {
                    if(mIsInterrupted)
                        break;
                    command();
                    download();
                    upload();
                    // Sleeps 100 ms only when every queue is empty, so busy queues are polled back
                    // to back.
                    if((mCommandList.size() <= 0) && (mDownloadList.size() <= 0) && (mUploadList.size() <= 0))
                        sleep(100);
                }
            } catch (InterruptedException e) {
                // An interrupt during the idle sleep ends the loop here.
                System.out.println("InterruptedException");
            }
            catch (Exception e)
            {
                System.out.println("Exception");
            }
            finally
            {
                System.out.println("finally");
            }
            // Runs however the loop ended, closing the server connection.
            disconnect();
            System.out.println("Thread exit");
            // The thread was built with no Runnable, so Thread.run() does nothing here.
            super.run();
        }
    }

    public void sendMessageProgress(Handler handler, int msgType, PageInfo pageInfo, int progress, int total)
    {
        Bundle data = new Bundle();
        // Progress messages carry only the byte counts and the docs name, not the full page
        // details.
        data.putInt(PROGRESS_CURR, progress);
        data.putInt(PROGRESS_TOTAL, total);
        data.putString(PAGEINFO_USERDOCSNAME, pageInfo.getUserDocsName());

        // obtain() makes the handler the target; sendMessage() then queues the message on that
        // handler's thread.
        Message msg = Message.obtain(handler, msgType);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void sendMessagePageInfo(int msgType, PageInfo pageInfo)
    {
        Bundle data = new Bundle();
        // Copies each page field into the bundle so the receiver needs no reference to the
        // PageInfo.
        if(pageInfo != null)
        {
            data.putString(PAGEINFO_USERDOCSNAME, pageInfo.getUserDocsName());
            data.putInt(PAGEINFO_ACTIVE, pageInfo.getActive());
            data.putString(PAGEINFO_GROUPNAME, pageInfo.getGroupName());
            data.putString(PAGEINFO_PAGENAME, pageInfo.getPageName());
            data.putString(PAGEINFO_LOCALPATH, pageInfo.getLocalPath());
            data.putString(PAGEINFO_REMOTEPATH, pageInfo.getRemotePath());
            data.putInt(PAGEINFO_CONTENTSTYPE, pageInfo.getContentType());
        }
        Message msg = Message.obtain(pageInfo.getHandler(), msgType);
        msg.setData(data);
        pageInfo.getHandler().sendMessage(msg);
    }

    public void sendMessageCommandInfo(int msgType, CommandInfo commandInfo)
    {
        // Command results carry only the message type; the receiver must know which request it
        // sent.
        Message msg = Message.obtain(commandInfo.getHandler(), msgType);
        commandInfo.getHandler().sendMessage(msg);
    }

    public void getList(Handler handler, String sourPath)
    {
        // Commands queue at the tail and run one per worker pass.
        CommandInfo info = new CommandInfo(handler, CommandInfo.COMMAND_GET_LIST, sourPath);
        {
            try
            {
                mCommandSemaphore.acquire();
                mCommandList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mCommandSemaphore.release();
            }
         }
    }

    public List<FileInfo> getFileInfoList()
    {
        // Returns the live list, which the worker clears and refills on the next GET_LIST; read it
        // after the GET_LIST message and before queuing another listing.
        return mFileInfoList;
    }

    public void deleteFile(Handler handler, String sourPath)
    {
        CommandInfo info = new CommandInfo(handler, CommandInfo.COMMAND_DELETE_FILE, sourPath);
        {
            try
            {
                mCommandSemaphore.acquire();
                mCommandList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mCommandSemaphore.release();
            }
        }
    }

    public void deleteFolder(Handler handler, String sourPath)
    {
        CommandInfo info = new CommandInfo(handler, CommandInfo.COMMAND_DELETE_FOLDER, sourPath);
        {
            try
            {
                mCommandSemaphore.acquire();
                mCommandList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mCommandSemaphore.release();
            }
        }
    }

    public void createFolder(Handler handler, String sourPath)
    {
        CommandInfo info = new CommandInfo(handler, CommandInfo.COMMAND_CREATE_FOLDER, sourPath);
        {
            try
            {
                mCommandSemaphore.acquire();
                mCommandList.add(info);
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                mCommandSemaphore.release();
            }
        }
    }

    /**
     * Passes every read through unchanged and counts the bytes read toward the progress total.
     * Only an active (1) page sends message 1 per read.
     */
    class ProgressInputStream extends InputStream
    {
        private InputStream mInputStream;
        private Handler  mHandler;
        private int mProgress;
        private int mSize;
        private boolean mClosed;
        private int mActive;
        private PageInfo mPageInfo;

        public ProgressInputStream(PageInfo pageInfo, InputStream delegate, int size)
        {
            // Captured once, so demoting the page after the transfer starts doesn't stop its
            // progress messages.
            mActive = pageInfo.getActive();
            mInputStream = delegate;
            mHandler = pageInfo.getHandler();
            mSize = size;
            mProgress = 0;
            mClosed = false;
            mPageInfo = pageInfo;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int read() throws IOException
        {
            int data = mInputStream.read();
            incrementCounterAndUpdateDisplay(data < 0 ? -1 : 1);
            return data;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            // Passes the delegate's count, including -1 at the end of the stream, through the
            // counter and back to the caller.
            return incrementCounterAndUpdateDisplay(mInputStream.read(buffer, offset, length));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close() throws IOException
        {
            // A second close throws. super.close() itself does nothing; the file stream is
            // closed with this one.
            super.close();
            if (mClosed)
            {
                throw new IOException("already closed");
            }
            mClosed = true;
            mInputStream.close();
        }

        // Increments the counter and updates the notification.
        private int incrementCounterAndUpdateDisplay(int addition)
        {
            // -1 marks the end of the stream and adds nothing.
            if(addition > 0)
                mProgress += addition;

            if(mActive == PageInfo.PAGE_ACTION_ACTIVE)
            {
                // Each read posts one message and then sleeps 1 ms, which slows both the transfer
                // and the message rate.
                sendMessageProgress(mHandler, UPLOAD_PROGRESS, mPageInfo, mProgress, mSize);

                try
                {
                    Thread.sleep(1);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Returns the argument rather than the running total, so read() still reports how many
            // bytes it read.
            return addition;
        }
    }

    /**
     * Counts bytes written during a download and, for an active page, posts a DOWNLOAD_PROGRESS
     * message with the running and expected totals after each write.
     */
    class ProgressOutputStream extends OutputStream
    {
        private OutputStream mOutputStream;
        private Handler  mHandler;
        private int mProgress;
        private int mSize;
        private boolean mClosed;
        private int mActive;
        private PageInfo mPageInfo;

        public ProgressOutputStream(PageInfo pageInfo, OutputStream delegate, int size)
        {
            // Captured once, as in ProgressInputStream.
            mActive = pageInfo.getActive();
            mOutputStream = delegate;
            mHandler = pageInfo.getHandler();
            mProgress = 0;
            mClosed = false;
            mSize = size;
            mPageInfo = pageInfo;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void write(int oneByte) throws IOException
        {
            mOutputStream.write(oneByte);
            // Counts only after the delegate write returns, so a write that throws isn't counted.
            incrementCounterAndUpdateDisplay(1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            mOutputStream.write(buffer, offset, length);
            incrementCounterAndUpdateDisplay(length);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void write(byte[] buffer) throws IOException
        {
            mOutputStream.write(buffer);
            incrementCounterAndUpdateDisplay(buffer.length);
        }

        // Increments the counter and updates the notification.
        private int incrementCounterAndUpdateDisplay(int addition)
        {
            mProgress += addition;

            if(mActive == PageInfo.PAGE_ACTION_ACTIVE)
            {
                sendMessageProgress(mHandler, DOWNLOAD_PROGRESS, mPageInfo, mProgress, mSize);

                try
                {
                    Thread.sleep(1);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // The running total is returned, but the callers in this class ignore it.
            return mProgress;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close() throws IOException
        {
            super.close();
            // A second close throws, as in ProgressInputStream.
            if (mClosed)
            {
                throw new IOException("already closed");
            }
            mClosed = true;
            // Flushes and closes the file stream.
            mOutputStream.close();
        }
    }
}
