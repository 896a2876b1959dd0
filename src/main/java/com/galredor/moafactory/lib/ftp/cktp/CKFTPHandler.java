/*
 * Runs remote file operations (folder listing, download, upload, directory creation, deletion,
 * rename) on background threads and reports each outcome to a caller-supplied Handler as a
 * Message. Each public method builds one inner Thread and starts it, then returns at once. The
 * thread's run calls a private helper, which invokes its own CKFTPClientEx and posts the result
 * through sendResultAlarm; run then calls disconnectEx. In arg1, 1 means success and 0 means
 * failure, and the two list threads send one extra message with arg1 2 after their loop ends. No
 * client is shared, because each thread builds its own from host, port, user, password and
 * transfer mode.
 */
package com.galredor.moafactory.lib.ftp.cktp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.lib.ftp.common.FTPTransFileInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CKFTPHandler {
	
	
	/**
	 * Nothing in this class reads these codes. Each operation echoes back whatever what its caller
	 * passed, so these are values callers can use to tell their replies apart.
	 */
	public static final int MSG_CKFTP_RCVD_FILE_EX = 2000;
	public static final int MSG_CKFTP_SEND_FILE_EX = 2001;
	public static final int MSG_CKFTP_GET_FOLDER_LIST = 2002;
	public static final int MSG_CKFTP_DOWNLOAD_FILE = 2003;
	public static final int MSG_CKFTP_UPLOAD_FILE = 2004;
	public static final int MSG_CKFTP_SHARE_FILE = 2005;
	public static final int MSG_CKFTP_DELETE_FILE = 2006;
	public static final int MSG_CKFTP_EDIT_FILE = 2007;
	public static final int MSG_CKFTP_CREATE_FOLDER = 2008;
	public static final int MSG_CKFTP_UPDATE_FILENAME = 2009;

	public static final int MSG_CKFTP_SHARE_FILE_LIST = 2500;
	public static final int MSG_CKFTP_UPLOAD_FILE_LIST = 2501;

	public static final int MSG_CKFTP_GET_TEMP_FOLDER_LIST = 3000;
	public static final int MSG_CKFTP_DELETE_TEMP_FOLDER_LIST = 3001;
	
	/**
	 * Shared instance, created lazily by getInstance; the class keeps no other state, so every
	 * operation's data lives in its thread object.
	 */
	private static CKFTPHandler mCKFTPHandler;

    /**
     * Creates the instance on the first call behind a plain null check with no locking, then
     * returns the same object on later calls.
     */
    public static CKFTPHandler getInstance() {
        if (mCKFTPHandler == null) {
        	mCKFTPHandler = new CKFTPHandler();
        }
        return mCKFTPHandler;
    }
	
	/**
	 * The client is built in the constructor, so on the caller's thread; the listing and the
	 * disconnect run later on the new thread.
	 */
	public class ThreadGetFolderList extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPFolderList;
		private final String mFolder;
		private final int mWhat;		
		
		public ThreadGetFolderList(Context context, Handler handler, int what,  String szHost, int nPort, String szUser, String szPW, int nTransMode, String folder) {
			this.mContext = context;
			this.mHandler = handler;
			this.mFolder = folder;
			this.mWhat = what;
			mFTPFolderList = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			getFolderListEx(mFTPFolderList, mContext, mHandler, mWhat, mFolder);

			// Runs after the helper has already posted its message, so the caller may receive the
			// result before the connection is closed.
			mFTPFolderList.disconnectEx();
		}
	}
	
	/**
	 * Returns before any network work is done; the result arrives later on the handler. Each call
	 * opens a separate client, and concurrent calls are not serialized.
	 */
	public void getFolderList(Context context, Handler handler, int what,  String szHost, int nPort, String szUser, String szPW, int nTransMode, String folder) {
		ThreadGetFolderList thread = new ThreadGetFolderList(context, handler, what, szHost, nPort, szUser, szPW, nTransMode, folder);
		thread.start();
	}
	
	private void getFolderListEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String folder) {
		// Only the boolean outcome is reported; the message carries an empty path and arg1 1 or 0.
		boolean bResult = client.getFolderList(folder); 
		
		sendResultAlarm(outhandler, what, "", bResult ? 1 : 0);
	}

	
	
	/**
	 * Transfers the files in list order over one client and stops at the first failure.
	 */
	public class ThreadDownloadFileList extends Thread {
		private final Handler mHandler;
		private final CKFTPClientEx mFTPDownloader;
		private final int mWhat;
		private List<FTPTransFileInfo> mListDownload;
		
		public ThreadDownloadFileList(Context context, Handler handler, int what, List<FTPTransFileInfo> list, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			mListDownload = Collections.synchronizedList(new LinkedList<FTPTransFileInfo>());
			mListDownload.clear();
			
			this.mHandler = handler;
			this.mWhat = what;
			// The caller's own list object is kept and run removes entries from it, so after the
			// thread runs the caller's list has lost every entry it processed.
			this.mListDownload = list;
			
			mFTPDownloader = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			boolean bResult = true;
			String filename = "";
			String localname = "";
			int sequence = -1;
			// Takes the head entry and removes it before transferring, so a failed entry is
			// already gone from the list when the loop breaks. Example with three entries where
			// the second fails: the handler gets (first, index, arg1 1), then (second, index, arg1
			// 0), then ("", arg1 2), and the third entry is left in the list untransferred.
			while(mListDownload.size() > 0) {
				FTPTransFileInfo file = mListDownload.get(0);
				filename = file.remotePath;
				localname = file.localPath;
				sequence = file.contentIndex;
				mListDownload.remove(0);
				
				bResult = downloadFileListEx(mFTPDownloader, filename, localname);
				if(!bResult) {
					// arg2 carries the entry's contentIndex so the caller can match the reply to
					// its item.
					sendResultAlarm(mHandler, mWhat, filename, sequence, 0);
					break;
				}
				else {
					sendResultAlarm(mHandler, mWhat, filename, sequence, 1);
				}
			}

			mFTPDownloader.disconnectEx();
			// Sent on every exit from the loop, including an empty list, which yields only this
			// message. Its path is empty and arg2 is left unset.
			sendResultAlarm(mHandler, mWhat, "", 2);
		}
	}
	
	/**
	 * Thin pass-through to the client; the remote path comes first here and the local path second.
	 */
	private boolean downloadFileListEx(CKFTPClientEx client, String strRemote, String strLocal)  {
		return client.downloadFile(strRemote, strLocal);
	}
	
	public void downloadFileList(Context context, Handler handler, int what, List<FTPTransFileInfo> list, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadDownloadFileList thread = new ThreadDownloadFileList(context, handler, what, list, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}

	
	/**
	 * Single-file download that reports contentIndex in arg2 and the local path, not the remote
	 * one, as the message path.
	 */
	public class ThreadDownloadFile extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPDownloader;
		private final int mWhat;
		private final int mContentIndex;
		private final String mRemoteFilePath;
		private final String mLocalFilePath;
		
	
		
		public ThreadDownloadFile(Context context, Handler handler, int what, int contentIndex, String remotefile, String localfile, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			this.mContentIndex = contentIndex;
			this.mRemoteFilePath = remotefile;
			this.mLocalFilePath = localfile;
		
			mFTPDownloader = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			downloadFileEx(mFTPDownloader, mContext, mHandler, mWhat, mContentIndex, mRemoteFilePath, mLocalFilePath);

			mFTPDownloader.disconnectEx();
		}
	}
	
	private void downloadFileEx(CKFTPClientEx client, Context context, Handler outhandler, int what, int contentIndex, String remotefile, String localfile)  {
		boolean bResult =  client.downloadFile(remotefile, localfile); 
		
		// The local file path goes into obj, and arg1 is 1 or 0.
		sendResultAlarm(outhandler, what, localfile, contentIndex, bResult ? 1 : 0);
	}
	
	public void downloadFile(Context context, Handler handler, int what, int contentIndex, String remotefile, String localfile, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadDownloadFile thread = new ThreadDownloadFile(context, handler, what, contentIndex, remotefile, localfile, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	/**
	 * Mirrors the download list loop, but each message carries the remote path and no content
	 * index.
	 */
	public class ThreadUploadFileList extends Thread {
		private final Handler mHandler;
		private final CKFTPClientEx mFTPUploader;
		private final int mWhat;
		private List<FTPTransFileInfo> mListUpload;

		public ThreadUploadFileList(Context context, Handler handler, int what, List<FTPTransFileInfo> list, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			mListUpload = Collections.synchronizedList(new LinkedList<FTPTransFileInfo>());
			mListUpload.clear();
			
			this.mHandler = handler;
			this.mWhat = what;
			this.mListUpload = list;
			
			mFTPUploader = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			boolean bResult = true;
			String filename = "";
			String remotename = "";
			while(mListUpload.size() > 0) {
				FTPTransFileInfo file = mListUpload.get(0);
				filename = file.localPath;
				remotename = file.remotePath;
				// The entry is removed before upload, so after a failure the remaining entries
				// stay in the caller's list and the failed one does not.
				mListUpload.remove(0);
				
				bResult = uploadFileListEx(mFTPUploader, filename, remotename);
				if(!bResult) {
					// Uses the four-argument overload, so arg2 is not set by this class.
					sendResultAlarm(mHandler, mWhat, remotename, 0);
					break;
				}
				else {
					sendResultAlarm(mHandler, mWhat, remotename, 1);
				}
			}

			mFTPUploader.disconnectEx();
			sendResultAlarm(mHandler, mWhat, "", 2);
		}
	}
	
	private boolean uploadFileListEx(CKFTPClientEx client, String nLocalFilePath, String nRemoteFilePath)  {
		return client.uploadFile(nLocalFilePath, nRemoteFilePath);
	}
	
	public void uploadFileList(Context context, Handler handler, int what, List<FTPTransFileInfo> list, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadUploadFileList thread = new ThreadUploadFileList(context, handler, what, list, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	/**
	 * Single-file upload, whose result message reports the local path, unlike the list upload,
	 * which reports remote paths.
	 */
	public class ThreadUploadFile extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPUploader;
		private final int mWhat;
		private final String mLocalFilePath;
		private final String mRemoteFilePath;
		
		public ThreadUploadFile(Context context, Handler handler, int what, String nLocalFilePath, String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			this.mLocalFilePath = nLocalFilePath;
			this.mRemoteFilePath = nRemoteFilePath;
		
			mFTPUploader = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			uploadFileEx(mFTPUploader, mContext, mHandler, mWhat, mLocalFilePath, mRemoteFilePath);

			mFTPUploader.disconnectEx();
		}
	}
	
	private void uploadFileEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String nLocalFilePath, String nRemoteFilePath)  {
		boolean bResult =  client.uploadFile(nLocalFilePath, nRemoteFilePath); 
		
		sendResultAlarm(outhandler, what, nLocalFilePath, bResult ? 1 : 0);
	}
	
	public void uploadFile(Context context, Handler handler, int what,  String nLocalFilePath, String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadUploadFile thread = new ThreadUploadFile(context, handler, what, nLocalFilePath, nRemoteFilePath, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	/**
	 * Creates one remote directory and reports the remote path it was given, with arg1 1 or 0.
	 */
	public class ThreadCreateDirectory extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPCreator;
		private final int mWhat;
		private final String mRemoteFilePath;
		
		public ThreadCreateDirectory(Context context, Handler handler, int what,  String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			this.mRemoteFilePath = nRemoteFilePath;
		
			mFTPCreator = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			createDirectoryEx(mFTPCreator, mContext, mHandler, mWhat, mRemoteFilePath);

			mFTPCreator.disconnectEx();
		}
	}
	
	private void createDirectoryEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String nRemoteFilePath)  {
		boolean bResult =  client.createDirectory(nRemoteFilePath); 
		
		sendResultAlarm(outhandler, what, nRemoteFilePath, bResult ? 1 : 0);
	}
	
	public void createDirectory(Context context, Handler handler, int what,  String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadCreateDirectory thread = new ThreadCreateDirectory(context, handler, what, nRemoteFilePath, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	
	/**
	 * Deletes one remote file on its own connection and reports the remote path with arg1 1 or 0.
	 */
	public class ThreadDeleteFile extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private CKFTPClientEx mFTPDeletor;
		private final int mWhat;
	
		private final String mRemoteFilePath;
		
		public ThreadDeleteFile(Context context, Handler handler, int what,  String remotefile, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
		
			this.mRemoteFilePath = remotefile;
			
			mFTPDeletor = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			deleteFileEx(mFTPDeletor, mContext, mHandler, mWhat, mRemoteFilePath);

			mFTPDeletor.disconnectEx();
		}
	}
	
	private void deleteFileEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String remotefile)  {
			boolean bResult =  client.deleteFile(remotefile); 
			
			sendResultAlarm(outhandler, what, remotefile, bResult ? 1 : 0);
	}
	
	public void deleteFile(Context context, Handler handler, int what,  String remotefile, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadDeleteFile thread = new ThreadDeleteFile(context, handler, what, remotefile, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	/**
	 * Deletes one remote directory given by path. Whether contents must be empty is decided by the
	 * client's deleteDirectory.
	 */
	public class ThreadDeleteDirectory extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPDeletor;
		private final int mWhat;
		
		private final String mRemoteFilePath;
		
		public ThreadDeleteDirectory(Context context, Handler handler, int what,  String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			this.mRemoteFilePath = nRemoteFilePath;
			mFTPDeletor = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			deleteDirectoryEx(mFTPDeletor, mContext, mHandler, mWhat, mRemoteFilePath);

			mFTPDeletor.disconnectEx();
		}
	}
	
	private void deleteDirectoryEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String nRemoteFilePath)  {
			boolean bResult =  client.deleteDirectory(nRemoteFilePath); 
			
			sendResultAlarm(outhandler, what, nRemoteFilePath, bResult ? 1 : 0);
	}
	
	public void deleteDirectory(Context context, Handler handler, int what,  String nRemoteFilePath, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadDeleteDirectory thread = new ThreadDeleteDirectory(context, handler, what, nRemoteFilePath, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
	
	/**
	 * Takes no path; which directories are removed is decided entirely inside the client's
	 * deleteDirectoryList.
	 */
	public class ThreadDeleteDirectoryList extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPDeletor;
		private final int mWhat;
			
		public ThreadDeleteDirectoryList(Context context, Handler handler, int what,  String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			
			mFTPDeletor = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			deleteDirectoryListEx(mFTPDeletor, mContext, mHandler, mWhat);

			mFTPDeletor.disconnectEx();
		}
	}
	
	private void deleteDirectoryListEx(CKFTPClientEx client, Context context, Handler outhandler, int what)  {
			boolean bResult =  client.deleteDirectoryList(); 
			
			// Reports with an empty path, so the caller can tell success from failure only by
			// arg1.
			sendResultAlarm(outhandler, what, "", bResult ? 1 : 0);
	}
	
	public void deleteDirectoryList(Context context, Handler handler, int what,  String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadDeleteDirectoryList thread = new ThreadDeleteDirectoryList(context, handler, what, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	

	
	/**
	 * Renames one remote file; the old path, not the new name, is sent back in the message.
	 */
	public class ThreadRenameRemoteFile extends Thread {
		private final Context mContext;
		private final Handler mHandler;
		private final CKFTPClientEx mFTPDRename;
		private final int mWhat;
		
		private final String mNewRemoteName;
		private final String mRemoteFilePath;
		
		public ThreadRenameRemoteFile(Context context, Handler handler, int what,  String nRemoteFilePath, String newRemoteName, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
			this.mContext = context;
			this.mHandler = handler;
			this.mWhat = what;
			this.mNewRemoteName = newRemoteName;
			this.mRemoteFilePath = nRemoteFilePath;
			mFTPDRename = new CKFTPClientEx(szHost, nPort, szUser, szPW,  nTransMode);
		}

		@Override
		public void run() {
			renameRemoteFileEx(mFTPDRename, mContext, mHandler, mWhat, mRemoteFilePath, mNewRemoteName);

			mFTPDRename.disconnectEx();
		}
	}
	
	private void renameRemoteFileEx(CKFTPClientEx client, Context context, Handler outhandler, int what, String nRemoteFilePath, String newRemoteName)  {
		boolean bResult =  client.renameRemoteFile(nRemoteFilePath, newRemoteName); 
		
		sendResultAlarm(outhandler, what, nRemoteFilePath,bResult ? 1 : 0);
	}
	
	public void renameRemoteFile(Context context, Handler handler, int what,  String nRemoteFilePath, String newRemoteName, String szHost, int nPort, String szUser, String szPW, int nTransMode) {
		ThreadRenameRemoteFile thread = new ThreadRenameRemoteFile(context, handler, what, nRemoteFilePath, newRemoteName, szHost, nPort, szUser, szPW, nTransMode);
		thread.start();
	}
	
		
		
	/**
	 * Message.obtain takes a message from Android's shared pool. sendMessage queues it to the
	 * looper thread the handler was created on, so the caller's result code runs there rather than
	 * on the worker thread. With a null handler nothing is delivered, and the operation still
	 * runs.
	 */
	public void sendResultAlarm(Handler handler, int what, String path, int result) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = path;
		message.arg1 = result;
		if(handler != null)
			handler.sendMessage(message);	
	}
	
	/**
	 * Same as the four-argument form but also puts contentIndex into arg2. Download paths use this
	 * form so their replies can be matched to list positions.
	 */
	public void sendResultAlarm(Handler handler, int what, String path, int contentIndex, int result) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = path;
		message.arg1 = result;
		message.arg2 = contentIndex;
		if(handler != null)
			handler.sendMessage(message);
	}
	
	static {
		// Runs when the class is first initialized, before getInstance or any thread can run. If
		// the native library is absent, System.loadLibrary throws UnsatisfiedLinkError at that
		// point.
		System.loadLibrary("chilkat");
	}	
}
