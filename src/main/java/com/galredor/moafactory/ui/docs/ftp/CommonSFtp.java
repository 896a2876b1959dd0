/*
 * Queues SFTP work (remote commands, file downloads and file uploads) and runs it on one
 * background thread that holds a single JSch session and sftp channel. Callers on any thread add
 * items through the IFTPAction methods. Each queue is guarded by its own one-permit semaphore. On
 * every pass the worker takes at most one item from each queue, in the order command, download,
 * upload. Each step connects on demand; on failure it drops the connection, reconnects once and
 * retries before reporting. Results and progress go back as Android Messages to the Handler
 * carried in each queued item.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;

public class CommonSFtp extends DocsFtp implements DocsFtp.IFTPAction {
    private static final String TAG = "File Transfer";

    /**
     * Created on the first getInstance() call. stop() sets it back to null, so the next call
     * builds a new instance with its own worker thread.
     */
    private static IFTPAction mMyInstance = null;

    /**
     * Each one-permit semaphore works as a lock for the matching list below. Adders and the worker
     * add, take and remove items only while holding it.
     */
    private final Semaphore mUploadSemaphore = new Semaphore(1);
    private final Semaphore mDownloadSemaphore = new Semaphore(1);
    private final Semaphore mCommandSemaphore = new Semaphore(1);

    /**
     * connect() opens these and disconnect() sets them back to null. A non-null mChannelSftp is
     * what connect() takes as already connected.
     */
    private Session mSession = null;
    private ChannelSftp mChannelSftp = null;
    /**
     * Starting directory from pwd() at connect time; storeFile and retrieveFile put it in front of
     * every remote folder.
     */
    private String mRootDir = "";

    /**
     * Work queues are always served from index 0, so the front of each list goes next.
     */
    private ArrayList<PageInfo> mUploadList = new ArrayList<>();
    private ArrayList<PageInfo> mDownloadList = new ArrayList<>();
    private ArrayList<CommandInfo> mCommandList = new ArrayList<>();

    private FileTransferThread mFileTransferThread = null;

    /**
     * Cleared and refilled by every COMMAND_GET_LIST on the worker thread; the caller reads it
     * after its GET_LIST message arrives.
     */
    private List<FileInfo> mFileInfoList = new ArrayList<>();

    public static IFTPAction getInstance() {
        if (mMyInstance == null) {
            mMyInstance = new CommonSFtp();
        }
        return mMyInstance;
    }

    /**
     * The worker starts polling at once, before setFileServerInfo. Until an address and a positive
     * port are set, connect() returns false.
     */
    public CommonSFtp() {
        mFileTransferThread = new FileTransferThread();
        mFileTransferThread.start();
    }

    /**
     * The worker leaves its loop through the flag or the interrupt and disconnects on its way out.
     * Items still queued are never processed.
     */
    public void stop() {
        mIsInterrupted = true;
        mFileTransferThread.interrupt();
        mMyInstance = null;
    }

    /**
     * Takes the oldest command under the lock, then runs it outside the lock so callers can keep
     * queuing during network I/O. A false from ctrlCommand leads to one disconnect, reconnect and
     * retry. If the reconnect fails, the caller gets CONNECTION_FAIL. With an empty queue it
     * returns true and does nothing.
     */
    private boolean command() {
        boolean result = true;
        /** 대기 중인 명령 하나를 처리 */

        CommandInfo info = null;
        int count = 0;

        try {
            mCommandSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        // count is kept after release, so the steps below know whether an item was taken without
        // touching the list again.
        count = mCommandList.size();
        if (count > 0) {
            info = mCommandList.get(0);
            mCommandList.remove(0);
        }

        mCommandSemaphore.release();

        if (count > 0) {

            // connect() returns at once when a channel already exists, so only the first item
            // after a disconnect opens a new session.
            result = connect();

            result = ctrlCommand(info);

            if (result == false) {
                disconnect();

                result = connect();

                if (result == false) {
                    sendMessageCommandInfo(CONNECTION_FAIL, info);
                    result = false;
                } else {
                    result = ctrlCommand(info);
                }
            }
        }

        return result;
    }

    /**
     * Runs one command on the open channel; false only when there is no connected channel, so
     * command() reconnects. A refused command is answered like a negative FTP reply: an empty list,
     * a delete failure, and no message for a failed folder creation.
     */
    private boolean ctrlCommand(CommandInfo info) {
        if (mChannelSftp == null || mChannelSftp.isConnected() == false)
            return false;

        String path = info.getSourPath();
        // Folder paths end in "/", which SFTP servers may refuse for mkdir and rmdir.
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        if (info.getCommand() == CommandInfo.COMMAND_GET_LIST) {
            // Clearing first means a failed ls leaves the list empty, while the caller still gets
            // GET_LIST.
            mFileInfoList.clear();
            try {
                for (ChannelSftp.LsEntry entry : mChannelSftp.ls(path)) {
                    // ls includes the entries for the directory itself and its parent; they are
                    // left out.
                    if (entry.getFilename().equals(".") || entry.getFilename().equals(".."))
                        continue;

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(entry.getFilename());
                    fileInfo.setLength(entry.getAttrs().getSize());
                    // getMTime is in seconds; multiplying by 1000L in long arithmetic gives
                    // milliseconds, so 1,700,000,000 becomes 1,700,000,000,000, which would not
                    // fit in an int.
                    fileInfo.setTime(entry.getAttrs().getMTime() * 1000L);
                    fileInfo.setDirectory(entry.getAttrs().isDir());
                    mFileInfoList.add(fileInfo);
                }
            } catch (SftpException e) {
                e.printStackTrace();
            }
            sendMessageCommandInfo(GET_LIST, info);
        } else if (info.getCommand() == CommandInfo.COMMAND_DELETE_FILE) {
            try {
                mChannelSftp.rm(path);
                sendMessageCommandInfo(DELETE_FILE, info);
            } catch (SftpException e) {
                sendMessageCommandInfo(DELETE_FILE_FAIL, info);
            }
        } else if (info.getCommand() == CommandInfo.COMMAND_DELETE_FOLDER) {
            try {
                mChannelSftp.rmdir(path);
                sendMessageCommandInfo(DELETE_FOLDER, info);
            } catch (SftpException e) {
                sendMessageCommandInfo(DELETE_FOLDER_FAIL, info);
            }
        } else if (info.getCommand() == CommandInfo.COMMAND_CREATE_FOLDER) {
            try {
                // mkdir makes only the last element of the path, so the parent folder must already
                // exist.
                mChannelSftp.mkdir(path);
                sendMessageCommandInfo(CREATE_FOLDER, info);
            } catch (SftpException e) {
            }
        } else {
            // An unknown command code returns false, which command() handles like a lost
            // connection and retries once.
            return false;
        }
        return true;
    }

    /**
     * Uses the same take-one-under-lock pattern as command(). After a successful retrieve it also
     * settles every other queued download for the same local file. It returns false only when the
     * lock wait is interrupted or the reconnect fails; run() ignores the result.
     */
    private boolean download() {
        boolean result = true;
        /** 한 장의 파일을 다운받기 */

        PageInfo info = null;
        int count = 0;

        try {
            mDownloadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        count = mDownloadList.size();
        if (count > 0) {
            info = mDownloadList.get(0);
            mDownloadList.remove(0);
        }

        mDownloadSemaphore.release();

        if (count > 0) {
            try {
                result = connect();

                result = retrieveFile(info);

                if (result == true) {
                    sendMessagePageInfo(DOWNLOAD_FINISH, info);
                    // Later queue entries for the same local path would fetch the same file again.
                    // They are removed and reported finished with their own PageInfo.
                    checkDownloadDuplicationFile(info);
                } else {
                    // The connection is dropped first because connect() opens a new one only after
                    // mChannelSftp is null.
                    disconnect();

                    result = connect();

                    if (result == false) {
                        sendMessagePageInfo(CONNECTION_FAIL, info);
                        return false;
                    } else {
                        result = retrieveFile(info);

                        if (result == true) {
                            sendMessagePageInfo(DOWNLOAD_FINISH, info);
                            checkDownloadDuplicationFile(info);
                        } else {
                            sendMessagePageInfo(DOWNLOAD_FAIL, info);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Mirrors download() without duplicate handling: one queued upload per call, one
     * disconnect-reconnect-retry on failure, and UPLOAD_FINISH, UPLOAD_FAIL or CONNECTION_FAIL
     * sent to the item's handler.
     */
    private boolean upload() {
        boolean result = true;
        /**
         * 한 장의 파일을 업로드하기
         */

        PageInfo info = null;
        int count = 0;

        try {
            mUploadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        count = mUploadList.size();

        if (count > 0) {
            info = mUploadList.get(0);
            mUploadList.remove(0);
        }

        mUploadSemaphore.release();

        if (count > 0) {
            result = connect();

            result = storeFile(info);

            if (result == true) {
                sendMessagePageInfo(UPLOAD_FINISH, info);
            } else {
                disconnect();

                result = connect();

                if (result == false) {
                    sendMessagePageInfo(CONNECTION_FAIL, info);
                    return false;
                } else {
                    result = storeFile(info);

                    if (result == true) {
                        sendMessagePageInfo(UPLOAD_FINISH, info);
                    } else {
                        sendMessagePageInfo(UPLOAD_FAIL, info);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 중복된 다운로드 리스트를 삭제하고 상태를 전송
     *
     * @param downloadinfo 조사 다운로드 정보
     */
    private void checkDownloadDuplicationFile(PageInfo downloadinfo) {
        PageInfo info = null;

        try {
            mDownloadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        for (int i = mDownloadList.size() - 1; i >= 0; i--) {
            info = mDownloadList.get(i);

            if (info.getLocalPath().equalsIgnoreCase(downloadinfo.getLocalPath())) {
                mDownloadList.remove(i);
                sendMessagePageInfo(DOWNLOAD_FINISH, info);
            }
        }

        mDownloadSemaphore.release();
    }

    /**
     * Reuses the channel if one exists. Otherwise it needs a non-empty address and a positive
     * port, then opens a password session and an sftp channel and records the starting directory.
     * A JSchException leaves the channel null and the method returns false.
     */
    private boolean connect() {
        if (mChannelSftp != null)
            return true;

        if (mFtpIP == null || mFtpIP.isEmpty() == true || mFtpPort <= 0) {
            return false;
        }

        JSch jsch = new JSch();
        Channel channel = null;

        try {
            mSession = jsch.getSession(mFtpUserId, mFtpIP, mFtpPort);
            mSession.setPassword(mFtpUserPassword);

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            mSession.setConfig(config);

            mSession.connect();
            channel = mSession.openChannel("sftp");
            channel.connect();
        } catch (JSchException e) {
            e.printStackTrace();
        }

        // After a JSchException, channel is still null, so the cast yields null and the check
        // below falls through to false.
        mChannelSftp = (ChannelSftp) channel;

        if (mChannelSftp != null) {
            try {
                // pwd() also shows that the channel answers; if it throws, both the channel and
                // the session are torn down.
                mRootDir = mChannelSftp.pwd();
                return true;
            } catch (SftpException e) {
                e.printStackTrace();
                disconnect();
            }

        }

        return false;
    }

    /**
     * Each part is closed only if present and then set to null, so repeated calls do nothing more
     * and the next connect() starts from scratch.
     */
    private void disconnect() {
        if (mChannelSftp != null) {
            mChannelSftp.quit();
            mChannelSftp = null;
        }

        if (mSession != null) {
            mSession.disconnect();
            mSession = null;
        }
    }

    /**
     * Creates each level of the path in turn, since mkdir makes only one level. For "docs/a/b" it
     * tries "docs", then "docs/a", then "docs/a/b". Levels that already exist throw, and the
     * exception is only printed, so the loop goes on.
     */
    private void makeRemoteDirectory(String remotePath) {
        String[] subfolderNames = remotePath.split("/");
        int subfolderNum = subfolderNames.length;
        String curDir = "";

        for (int i = 0; i < subfolderNum; i++) {
            curDir += subfolderNames[i];
            try {
                mChannelSftp.mkdir(curDir);
            } catch (SftpException e) {
                e.printStackTrace();
            }
            curDir += '/';
        }
    }

    /**
     * Builds the remote folder from the starting directory plus the folder part of the remote
     * path, creates and enters it, then puts the file under its name while streaming through
     * ProgressInputStream. Every exception becomes false so upload() can reconnect and retry.
     */
    private boolean storeFile(PageInfo info) {
        if (mChannelSftp == null)
            return false;

        String path = DocsGlobal.path(info.getRemotePath());
        String extFileName = DocsGlobal.fileNameExt(info.getRemotePath());

        try {
            // With root "/home/u" and folder "/docs", dir becomes "/home/u/docs" and then
            // "home/u/docs". With root "/", the join gives "//docs", which these two steps turn
            // into "/docs".
            String dir = mRootDir + path;
            dir = dir.replaceFirst("/", "");
            dir = dir.replace("//", "/");

            makeRemoteDirectory(dir);
            mChannelSftp.cd(dir);

            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(info.getLocalPath()));
            // available() on the freshly opened local file is the total size sent with each
            // progress message.
            ProgressInputStream progressInputStream = new ProgressInputStream(info, inputStream, inputStream.available());

            try {
                mChannelSftp.put(progressInputStream, extFileName);
            } finally {
                progressInputStream.close();
            }

            return true;

        } catch (SftpException e) {
            e.printStackTrace();
            return false;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the directory the same way as storeFile but creates no folders. stat supplies the
     * size for progress, then the remote file is copied into the local path in 10 KB blocks
     * through ProgressOutputStream. Any exception returns false so download() can retry.
     */
    private boolean retrieveFile(PageInfo info) throws InterruptedException {
        if (mChannelSftp == null)
            return false;

        String path = DocsGlobal.path(info.getRemotePath());
        String extFileName = DocsGlobal.fileNameExt(info.getRemotePath());

        try {
            String dir = mRootDir + path;
            dir = dir.replaceFirst("/", "");
            dir = dir.replace("//", "/");

            mChannelSftp.cd(dir);
            SftpATTRS sftpATTRS = mChannelSftp.stat(extFileName);
            long size = sftpATTRS.getSize();

            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(info.getLocalPath()));
            ProgressOutputStream progressOutputStream = new ProgressOutputStream(info, outputStream, (int) size);

            Log.d("ftp", "==========================   DocDataFile : " + extFileName + "");
            BufferedInputStream fileInputStream = new BufferedInputStream(mChannelSftp.get(extFileName));

            int read = 0;
            int total = 0;
            int chunk = 1024 * 10;  // 10k
            byte data[] = new byte[chunk];

            try {
                // read returns -1 at the end of the stream; the > 0 test ends the loop there.
                while ((read = fileInputStream.read(data)) > 0) {
                    progressOutputStream.write(data, 0, read);
                    total += read;
                    Log.d("ftp", "==========================2   read : " + read + ", total : " + total);
                }

                // Pushes buffered bytes to the file before the finally block closes the streams.
                outputStream.flush();
            } finally {
                progressOutputStream.close();
                fileInputStream.close();
            }

            return true;

        } catch (SftpException e) {
            e.printStackTrace();
            return false;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appended to the back; the worker sends uploads in arrival order, after the command and
     * download of each pass.
     */
    @Override
    public void uploadListAdd(Handler caller, String userDocsName, int active, String groupName, String pageName,
                              String localPath, String remotePath) {

        PageInfo info = new PageInfo(caller, userDocsName, active, groupName, pageName, localPath, remotePath);

        try {
            mUploadSemaphore.acquire();

            mUploadList.add(info);

        } catch (InterruptedException e) {
        } finally {
            mUploadSemaphore.release();
        }
    }

    /**
     * 리스트에 다운로드 항목을 추가
     *
     *  @param caller 호출자
     *  @param userDocsName 다큐멘트 명
     *  @param active 활성화된 문서인지 여부
     *  @param groupName 그룹 이름
     *  @param pageName 페이지 이름
     *  @param localPath 로컬 경로(다운로드할 경로)
     *  @param remotePath 원격지 경로
     *  @param contentType 컨텐츠 형태
     *
     */
    @Override
    public void downloadListAdd(Handler caller, String userDocsName, int active, String groupName, String pageName,
                                String localPath, String remotePath, int contentType) {

        PageInfo info = new PageInfo(caller, userDocsName, active, groupName, pageName, localPath, remotePath,
                                    contentType);

        try {
            mDownloadSemaphore.acquire();

            // An active download goes to the front, and earlier queued pages of the same document
            // lose their active flag, so only the newest page sends progress. For example, doc "A"
            // with queue [p1 active, p2] becomes [p3 active, p1 none, p2] when p3 is added as
            // active.
            if (active == PageInfo.PAGE_ACTION_ACTIVE) {
                /** 이전 active 했던 파일을 non-active로 전환 */
                for (int i = 0; i < mDownloadList.size(); i++) {
                    PageInfo q = mDownloadList.get(i);

                    if (TextUtils.equals(q.getUserDocsName(), userDocsName)) {
                        if (q.getActive() == PageInfo.PAGE_ACTION_ACTIVE) {
                            q.setActive(PageInfo.PAGE_ACTION_NONE);
                        }
                    }
                }

                mDownloadList.add(0, info);

            } else {
                // Pages that are not active join the back and keep arrival order.
                mDownloadList.add(info);
            }

        } catch (InterruptedException e) {

        } finally {
            mDownloadSemaphore.release();
        }
    }

    /**
     * 리스트에 다운로드 항목을 추가
     *
     * @param caller 호출자
     * @param localPath 로컬 경로(다운로드할 경로)
     * @param remotePath 원격지 경로
     *
     */
    @Override
    public void downloadListAdd(Handler caller, String localPath, String remotePath) {

        // Empty names and PAGE_ACTION_NONE mean this download sends no progress messages, but it
        // still goes to the front of the queue.
        PageInfo info = new PageInfo(caller, "", PageInfo.PAGE_ACTION_NONE, "", "", localPath, remotePath);

        try {
            mDownloadSemaphore.acquire();

            mDownloadList.add(0, info);

        } catch (InterruptedException e) {

        } finally {
            mDownloadSemaphore.release();
        }
    }

    @Override
    public void downloadListDelete(String localPath) {
        PageInfo info;

        try {
            mDownloadSemaphore.acquire();

            // Removes only the first entry whose path matches, ignoring case; later duplicates
            // stay queued.
            for (int i = 0; i < mDownloadList.size(); i++) {
                info = mDownloadList.get(i);

                if (info.getLocalPath().equalsIgnoreCase(localPath)) {
                    mDownloadList.remove(i);
                    break;
                }
            }

        } catch (InterruptedException e) {

        } finally {
            mDownloadSemaphore.release();
        }
    }

    /**
     * Called from the progress streams on the worker thread; the Handler delivers the message on
     * its own looper's thread.
     */
    public void sendMessageProgress(Handler target, int msg_id, PageInfo info, int progress, int total) {
        Bundle data = new Bundle();

        data.putInt(PROGRESS_CURR, progress);
        data.putInt(PROGRESS_TOTAL, total);

        data.putString(PAGEINFO_USERDOCSNAME, info.getUserDocsName());

        Message msg = Message.obtain(target, msg_id);
        msg.setData(data);
        target.sendMessage(msg);
    }

    /**
     * The Bundle holds every PageInfo field, so the receiver can tell which page finished or
     * failed.
     */
    public void sendMessagePageInfo(int msg_id, PageInfo info) {
        Bundle data = new Bundle();

        if (info != null) {
            data.putString(PAGEINFO_USERDOCSNAME, info.getUserDocsName());

            data.putInt(PAGEINFO_ACTIVE, info.getActive());
            data.putString(PAGEINFO_GROUPNAME, info.getGroupName());
            data.putString(PAGEINFO_PAGENAME, info.getPageName());
            data.putString(PAGEINFO_LOCALPATH, info.getLocalPath());
            data.putString(PAGEINFO_REMOTEPATH, info.getRemotePath());
            data.putInt(PAGEINFO_CONTENTSTYPE, info.getContentType());
        }

        Message msg = Message.obtain(info.getHandler(), msg_id);
        msg.setData(data);
        info.getHandler().sendMessage(msg);
    }

    /**
     * Command results carry no Bundle data; list results are read through getFileInfoList().
     */
    public void sendMessageCommandInfo(int msg_id, CommandInfo info) {
        Message msg = Message.obtain(info.getHandler(), msg_id);
        info.getHandler().sendMessage(msg);
    }

    /**
     * The four command methods differ only in the command code. All of them append to
     * mCommandList, which the worker serves first in each pass.
     */
    public void getList(Handler caller, String ftpPath) {
        CommandInfo info = new CommandInfo(caller, CommandInfo.COMMAND_GET_LIST, ftpPath);

        try {
            mCommandSemaphore.acquire();
            mCommandList.add(info);
        } catch (InterruptedException e) {
        } finally {
            mCommandSemaphore.release();
        }
    }

    /**
     * Returns the worker's own list, not a copy, and every later list command refills it.
     */
    public List<FileInfo> getFileInfoList() {
        return this.mFileInfoList;
    }

    public void deleteFile(Handler caller, String ftpPath) {
        CommandInfo info = new CommandInfo(caller, CommandInfo.COMMAND_DELETE_FILE, ftpPath);

        try {
            mCommandSemaphore.acquire();
            mCommandList.add(info);
        } catch (InterruptedException e) {
        } finally {
            mCommandSemaphore.release();
        }
    }

    public void deleteFolder(Handler caller, String ftpPath) {
        CommandInfo info = new CommandInfo(caller, CommandInfo.COMMAND_DELETE_FOLDER, ftpPath);

        try {
            mCommandSemaphore.acquire();
            mCommandList.add(info);
        } catch (InterruptedException e) {
        } finally {
            mCommandSemaphore.release();
        }
    }

    public void createFolder(Handler caller, String ftpPath) {
        CommandInfo info = new CommandInfo(caller, CommandInfo.COMMAND_CREATE_FOLDER, ftpPath);

        try {
            mCommandSemaphore.acquire();
            mCommandList.add(info);
        } catch (InterruptedException e) {
        } finally {
            mCommandSemaphore.release();
        }
    }

    /**
     * Each pass handles at most one command, one download and one upload, so no queue can hold up
     * the others. It sleeps 100 ms only when all three queues are empty. It ends on interrupt or
     * when mIsInterrupted is set, then closes the connection.
     */
    class FileTransferThread extends Thread {

        @Override
        public void run() {
            try {
                while ((Thread.currentThread().isInterrupted() == false) && (mIsInterrupted == false)) {
                    command();
                    download();
                    upload();
                    // The sizes are read without the semaphores; they only decide whether to
                    // sleep, and an item added meanwhile is taken on the next pass.
                    if (mCommandList.size() <= 0 && mDownloadList.size() <= 0 && mUploadList.size() <= 0) {
                        Thread.sleep(100L);
                    }
                }
            } catch (InterruptedException e) {
                System.out.println("InterruptedException");
            } catch (Exception e) {
                System.out.println("Exception");
            } finally {
                System.out.println("finally");
            }

            disconnect();

            System.out.println("Thread exit");

            super.run();
        }
    }

    /**
     * Wraps the local file stream handed to put and counts bytes as the SFTP library reads them.
     * For active pages each read sends UPLOAD_PROGRESS and then pauses 1 ms.
     */
    class ProgressInputStream extends InputStream {
        private Handler mHandler;
        private InputStream mInputStream;
        private int mProgress;
        private boolean mClosed;
        private int mSize;
        private int mActive;
        private PageInfo mPageInfo;

        public ProgressInputStream(PageInfo info, InputStream inputStream, int size) {
            mActive = info.getActive();
            mInputStream = inputStream;
            mHandler = info.getHandler();
            mSize = size;
            mProgress = 0;
            mClosed = false;

            mPageInfo = info;
        }

        public int read() throws IOException {
            int data = mInputStream.read();
            if (data >= 0) {
                incrementCounterAndUpdateDisplay(1);
            }
            return data;
        }

        public int read(byte[] bytes, int startOffset, int maxLength) throws IOException {
            return incrementCounterAndUpdateDisplay(mInputStream.read(bytes, startOffset, maxLength));
        }

        /**
         * A second close throws, so storeFile's finally block must be the only place that closes
         * it.
         */
        public void close() throws IOException {
            super.close();
            if (mClosed) {
                throw new IOException("already closed");
            }

            mClosed = true;
            mInputStream.close();
        }

        private int incrementCounterAndUpdateDisplay(int read) {
            // -1 marks the end of the stream and adds nothing.
            if (read > 0) {
                mProgress += read;
            }

            // Only the active page reports, so queued background uploads send no progress
            // messages.
            if (mActive == PageInfo.PAGE_ACTION_ACTIVE) {
                sendMessageProgress(mHandler, UPLOAD_PROGRESS, mPageInfo, mProgress, mSize);

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Returns the count unchanged so read(byte[], int, int) passes it through, including
            // -1 at the end.
            return read;
        }
    }

    /**
     * Mirrors ProgressInputStream for downloads, counting bytes as they are written to the local
     * file and sending DOWNLOAD_PROGRESS for active pages.
     */
    class ProgressOutputStream extends OutputStream {
        private Handler mHandler;
        private OutputStream mOutputStream;
        private int mProgress;
        private boolean mClosed;
        private int mSize;
        private int mActive;
        private PageInfo mPageInfo;

        public ProgressOutputStream(PageInfo info, OutputStream outputStream, int size) {
            mActive = info.getActive();
            mOutputStream = outputStream;
            mHandler = info.getHandler();
            mProgress = 0;
            mClosed = false;
            mSize = size;

            mPageInfo = info;
        }

        public void write(int oneByte) throws IOException {
            mOutputStream.write(oneByte);
            incrementCounterAndUpdateDisplay(1);
        }

        public void write(byte[] bytes, int startIndex, int numberOfBytes) throws IOException {
            mOutputStream.write(bytes, startIndex, numberOfBytes);
            incrementCounterAndUpdateDisplay(numberOfBytes);
        }

        public void write(byte[] bytes) throws IOException {
            mOutputStream.write(bytes);
            incrementCounterAndUpdateDisplay(bytes.length);
        }

        /**
         * Unlike the input side, this returns the running total rather than the size of the write;
         * the writers here ignore it.
         */
        private int incrementCounterAndUpdateDisplay(int write) {
            mProgress += write;

            if (mActive == PageInfo.PAGE_ACTION_ACTIVE) {
                sendMessageProgress(mHandler, DOWNLOAD_PROGRESS, mPageInfo, mProgress, mSize);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return mProgress;
        }

        public void close() throws IOException {
            super.close();
            if (mClosed) {
                throw new IOException("already closed");
            }

            mClosed = true;
            // Flushes and closes the file stream.
            mOutputStream.close();
        }
    }
}
