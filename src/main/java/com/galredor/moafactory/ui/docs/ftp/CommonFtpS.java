/*
 * Runs queued FTP-over-implicit-TLS work on one background thread: callers enqueue listing and
 * folder commands, downloads and uploads into three lists, each guarded by its own one-permit
 * semaphore. The worker thread started by the constructor takes at most one item from each list
 * per pass, in the order command, download, upload, and runs it over one shared FTPSClient. That
 * client is connected lazily and reused. If an operation fails, the worker disconnects, reconnects
 * once and retries. Results and progress go back as Messages posted to the Handler carried by each
 * PageInfo or CommandInfo, and listing results wait in a shared list read through getFileInfoList.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class CommonFtpS extends DocsFtp implements DocsFtp.IFTPAction{
	private static final String TAG = "File Transfer";
	
	/**
	 * Each semaphore has one permit, so it acts as a mutex for its matching list; the enqueue
	 * methods and the worker both take it before touching that list.
	 */
	private final Semaphore mUploadSemaphore = new Semaphore(1);
	private final Semaphore mDownloadSemaphore = new Semaphore(1);
	private final Semaphore mCommandSemaphore = new Semaphore(1);
	
	/**
	 * getInstance fills this in on its first call; stop clears it, so the next getInstance builds
	 * a new client with a new worker thread.
	 */
	private static IFTPAction mMyInstance = null;

	// FTPSClient(“TLS” implicit mode) : new FTPSClient(“TLS”, true);
	private FTPSClient mFtpClient = new FTPSClient("TLS", true);
	private ArrayList<PageInfo> mUploadList = new ArrayList<PageInfo>();
	private ArrayList<PageInfo> mDownloadList = new ArrayList<PageInfo>();
	private ArrayList<CommandInfo> mCommandList = new ArrayList<CommandInfo>();
	private FileTransferThread mFileTransferThread = null;
	/**
	 * Written only by a GET_LIST command on the worker thread: it is cleared at the start of each
	 * listing and then refilled, and getFileInfoList hands out this same list.
	 */
	private List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();

	/**
	 * Every instance starts its own worker thread, so creating one through getInstance also starts
	 * queue processing.
	 */
	public CommonFtpS() {
		mFileTransferThread = new FileTransferThread();
		mFileTransferThread.start();
	}

	/**
	 * Creates the instance on the first call and returns that same one until stop sets it back to
	 * null.
	 */
	public static IFTPAction getInstance(){
		if(mMyInstance == null){
			mMyInstance = new CommonFtpS();
		}
		return mMyInstance;
	}
	
	@Override
	public void stop(){
		mIsInterrupted = true;
		mFileTransferThread.interrupt();
		mMyInstance = null;
	}
	
	/**
	 * Pops at most one command from the head of its list while holding the semaphore, and releases
	 * the semaphore before any network work, so enqueue calls are not held up during slow server
	 * replies. It returns true when the list is empty or the command ran. It returns false when
	 * interrupted, when reconnecting fails (after posting CONNECTION_FAIL), or when the retry also
	 * fails.
	 */
	private boolean command(){
		int size;
		boolean res;
		try {
			mCommandSemaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return false;
		}
		
		size = mCommandList.size();
		CommandInfo commandInfo = null;
		if(size > 0){
			commandInfo = mCommandList.get(0);
			mCommandList.remove(0);
		}
		mCommandSemaphore.release();
		
		if(size > 0){
			// The result of connect is ignored here: if the client is still not connected,
			// ctrlCommand returns false, and that leads into the disconnect, reconnect and retry
			// path below.
			connect();
			res = ctrlCommand(commandInfo);
			if(res == false){
				disconnect();
				if(connect() == false){
					sendMessageCommandInfo(CONNECTION_FAIL, commandInfo);
					return false;
				}
				res = ctrlCommand(commandInfo);
				if(res == false){
					return false;
				}
			}
		}else{
			return true;
		}
		return true;
	}
	
	/**
	 * Follows the same pop-then-work pattern as command, but reports every outcome to the item's
	 * Handler: DOWNLOAD_FINISH on success, CONNECTION_FAIL if reconnecting fails, or DOWNLOAD_FAIL
	 * after one failed retry.
	 */
	private boolean download(){
		int size;
		boolean res;
		
		try {
			mDownloadSemaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return false;
		}
		
		size = mDownloadList.size();
		PageInfo pageInfo = null;
		if(size > 0){
			pageInfo = mDownloadList.get(0);
			mDownloadList.remove(0);
		}
		mDownloadSemaphore.release();
		
		if(size > 0){
			try {
				connect();
				Thread.sleep(1000);
				res = retrieveFile(pageInfo);
				if(res == true){
					sendMessagePageInfo(DOWNLOAD_FINISH, pageInfo);
					// Once the file is on disk, other queued entries with the same local path are
					// removed and reported finished, so the same file is not fetched again.
					checkDownloadDuplicationFile(pageInfo);
				}else{
					disconnect();
					if(connect() == false){
						sendMessagePageInfo(CONNECTION_FAIL, pageInfo);
						return false;
					}
					res = retrieveFile(pageInfo);
					if(res == true){
						sendMessagePageInfo(DOWNLOAD_FINISH, pageInfo);
						checkDownloadDuplicationFile(pageInfo);
					}else{
						sendMessagePageInfo(DOWNLOAD_FAIL, pageInfo);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Mirrors download: one item per call, one reconnect and retry on failure, then UPLOAD_FINISH
	 * or UPLOAD_FAIL. There is no delay and no duplicate check.
	 */
	private boolean upload(){
		int size;
		boolean res;
		
		try {
			mUploadSemaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return false;
		}
		
		size = mUploadList.size();
		PageInfo pageInfo = null;
		if(size > 0){
			pageInfo = mUploadList.get(0);
			mUploadList.remove(0);
		}
		mUploadSemaphore.release();
		
		if(size > 0){
			try {
				connect();
				res = storeFile(pageInfo);
				if(res == true){
					sendMessagePageInfo(UPLOAD_FINISH, pageInfo);
				}else{
					disconnect();
					if(connect() == false){
						sendMessagePageInfo(CONNECTION_FAIL, pageInfo);
						return false;
					}
					res = storeFile(pageInfo);
					if(res == true){
						sendMessagePageInfo(UPLOAD_FINISH, pageInfo);
					}else{
						sendMessagePageInfo(UPLOAD_FAIL, pageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return true;
	}
	/**
	 * Each pass handles at most one item from each list, so commands, downloads and uploads take
	 * turns instead of one list being drained first.
	 */
	class FileTransferThread extends Thread{
		@Override
		public void run(){
			try{
				while (!Thread.currentThread().isInterrupted()){
					if(mIsInterrupted == true){
						break;
					}
					command();
					download();
					upload();
					// The thread sleeps 100 ms only when all three lists are empty, so busy lists
					// are served back to back.
					if((mCommandList.size() <= 0) 
						&& (mDownloadList.size() <= 0)
						&& (mUploadList.size() <= 0)){
						sleep(100);
					}
				}
			}catch (InterruptedException e){
				System.out.println("InterruptedException");
			}catch (Exception e){
				System.out.println("Exception");
			}finally{
				System.out.println("finally");
			}
			// This is reached after a normal loop exit and after either catch, so the control
			// connection is closed however the loop ends.
			disconnect();
			System.out.println("Thread exit");
			super.run();
		}
	}

	/**
	 * Walks the list from the end so that remove(i) does not shift entries not yet visited. For
	 * example, with [a, b, a] and path a, i=2 is removed, i=1 is kept and i=0 is removed. Each
	 * removed entry still gets its own DOWNLOAD_FINISH. Paths are compared ignoring case.
	 */
	private void checkDownloadDuplicationFile(PageInfo pageInfo){
		String localPath = pageInfo.getLocalPath();
		try {
			mDownloadSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		for(int i=mDownloadList.size()-1; i >= 0 ; i--){
			PageInfo item = mDownloadList.get(i);
			if(item.getLocalPath().equalsIgnoreCase(localPath)){
				mDownloadList.remove(i);
				sendMessagePageInfo(DOWNLOAD_FINISH, item);
			}
		}
		mDownloadSemaphore.release();
	}

	/**
	 * Returns true at once if already connected, and false without trying if the IP is empty or
	 * the port is not positive. The trust manager, key manager, encoding and connect timeout are
	 * set before connect(). setSoTimeout comes after it, so it applies to the open socket. PBSZ
	 * and PROT follow login, so that later data connections are also encrypted.
	 */
	private boolean connect(){
		if(mFtpClient.isConnected() == true){
			return true;
		}
		if(mFtpIP != null && !mFtpIP.isEmpty() && mFtpPort > 0 ){
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trusted
				// certificates.
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				mFtpClient.setTrustManager(trustManagers[0]);
				// The certificate must also name the host connected to.
				mFtpClient.setEndpointCheckingEnabled(true);

				mFtpClient.setControlEncoding("utf-8");
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The factory is given no key store, so no client certificate is loaded.
				keyManagerFactory.init(null,null);
				KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
				mFtpClient.setKeyManager(keyManagers[0]);
				mFtpClient.setBufferSize(1024*1024);
				//FTP 접속 timeout 설정
				mFtpClient.setConnectTimeout(20000);
				mFtpClient.connect(mFtpIP, mFtpPort);
				//FTP 데이터 전송 timeout 설정
				mFtpClient.setSoTimeout(20000);
				
				// After connect this is the server's greeting reply, and only a 2xx code lets the
				// login go ahead.
				int replyCode = mFtpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(replyCode)) {
					// disconnect the connection if the operation failed
					mFtpClient.disconnect();
					return false;
				}
				boolean res = mFtpClient.login(mFtpUserId, mFtpUserPassword);
				if (!res) {
					// disconnect the connection if the operation failed
					mFtpClient.disconnect();
					return false;
				}
				// The FTPS standard requires PBSZ 0 before PROT, and PROT P encrypts the data
				// channel as well as the control channel.
				mFtpClient.execPBSZ(0);
				// Set data channel protection to private
				mFtpClient.execPROT("P");
				mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// In any other mode the client stays in its default active mode.
				if (mFtpMode == FTPMODE_PASSIVE){//passive
					mFtpClient.enterLocalPassiveMode();
				}
				return true;
			} catch (SocketException se) {
				se.printStackTrace();
				disconnect();
				return false;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				disconnect();
				return false;
			} catch (Exception e){
				e.printStackTrace();
				disconnect();
				return false;
			}
		}
		return false;
	}
	/**
	 * Does nothing when not connected; an IOException while closing is only printed.
	 */
	private void disconnect()
	{
		if(mFtpClient.isConnected() == false){
			return;
		}
        try {
        	mFtpClient.disconnect();
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        }
	}
	
	/**
	 * Splits on "/" and creates every prefix in turn, starting at index 1 to skip the empty piece
	 * before a leading slash. For example, "/a/b" becomes ["", "a", "b"], so it makes "/a" and
	 * then "/a/b". Only the last makeDirectory result is returned, which is false when that folder
	 * already exists; callers ignore it and rely on changeWorkingDirectory instead.
	 */
	private boolean makeRemoteDirectory(String remoteDirectory) throws IOException{
		String[] folders = remoteDirectory.split( "\\/" );
		String dir = "";
		boolean exists = false;
		for ( int i = 1; i < folders.length; i++ ) {
			dir += "/" + folders[i];
		    exists = mFtpClient.makeDirectory(dir);
		}
		return exists;
	}

	// commands: 0 = list, 1 = delete file, 2 = delete folder, 3 = create folder
	private boolean ctrlCommand(CommandInfo commandInfo){
		// A false result from this method makes command() reconnect and retry. That happens only
		// when there is no connection, an IOException, a failed directory change or an unknown
		// command. A server refusal to delete is reported by message instead, and still returns
		// true.
		if(mFtpClient.isConnected() == false){
			return false;
		}
		if(commandInfo.getCommand() == CommandInfo.COMMAND_GET_LIST){
			mFileInfoList.clear();
			FTPFile[] files = null;
			try {
				// If the directory cannot be entered, GET_LIST is still posted while the list is
				// empty, and false is returned, so command() reconnects and retries; the Handler
				// can then receive GET_LIST twice.
				if(mFtpClient.changeWorkingDirectory(commandInfo.getSourPath()) == false) {
					sendMessageCommandInfo(GET_LIST, commandInfo);
					return false;
				}

				files = mFtpClient.listFiles();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			for (int i = 0; i < files.length; i++) {
				FTPFile ftpFile = files[i];
				FileInfo tmpFileInfo = new FileInfo();
				tmpFileInfo.setFile(ftpFile.getName());
				tmpFileInfo.setLength(ftpFile.getSize());
				tmpFileInfo.setTime(ftpFile.getTimestamp().getTimeInMillis());
				tmpFileInfo.setDirectory(ftpFile.isDirectory());
				mFileInfoList.add(tmpFileInfo);
			}
			// The message carries no data; the receiver reads the entries through getFileInfoList.
			sendMessageCommandInfo(GET_LIST, commandInfo);
			return true;
		}else if(commandInfo.getCommand() == CommandInfo.COMMAND_DELETE_FILE){
			boolean res = false;
			try {
				res = mFtpClient.deleteFile(commandInfo.getSourPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if(res){
				sendMessageCommandInfo(DELETE_FILE, commandInfo);
			}else{
				sendMessageCommandInfo(DELETE_FILE_FAIL, commandInfo);
			}
		}else if(commandInfo.getCommand() == CommandInfo.COMMAND_DELETE_FOLDER){
			boolean res = false;
			try {
				res = mFtpClient.removeDirectory(commandInfo.getSourPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if(res){
				sendMessageCommandInfo(DELETE_FOLDER, commandInfo);
			}else{
				sendMessageCommandInfo(DELETE_FOLDER_FAIL, commandInfo);
			}
		}else if(commandInfo.getCommand() == CommandInfo.COMMAND_CREATE_FOLDER){
			boolean res = false;
			try {
				res = mFtpClient.makeDirectory(commandInfo.getSourPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// A failed folder creation posts no message at all.
			if(res){
				sendMessageCommandInfo(CREATE_FOLDER, commandInfo);
			}
		}else{
			return false;
		}
		return true;
	}
	/**
	 * Creates the remote directory chain and changes into it, so the file is stored by bare name
	 * relative to that directory. input.available() is taken as the progress total. Any
	 * IOException, including a missing local file, ends with false.
	 */
	private boolean storeFile(PageInfo pageInfo){
		InputStream input;
		boolean res = false;
		String remoteDirectory = DocsGlobal.path(pageInfo.getRemotePath());
		String remoteFileName = DocsGlobal.fileNameExt(pageInfo.getRemotePath());
		try {
			if(remoteDirectory != null && !remoteDirectory.isEmpty()){
				makeRemoteDirectory(remoteDirectory);
				if(mFtpClient.changeWorkingDirectory(remoteDirectory) == false){
					return false;
				}
			}
			input = new BufferedInputStream(new FileInputStream(pageInfo.getLocalPath()));
			ProgressInputStream pin = new ProgressInputStream(pageInfo, input, input.available());
			mFtpClient.setBufferSize(1024*1024);
			// 파일 전송
			try{
				res = mFtpClient.storeFile(remoteFileName,pin);
			}finally{
				// Closing the wrapper also closes the file stream, even when storeFile throws.
				pin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}
	/**
	 * Finds the remote size by matching the name in a listing of the working directory, ignoring
	 * case. A missing or empty remote file returns false before any local file is created. The
	 * size is cast to int as the progress total.
	 */
	private boolean retrieveFile(PageInfo pageInfo)  throws InterruptedException{
		OutputStream output;
		long size = 0;
		boolean res = false;
		String remoteDirectory = DocsGlobal.path(pageInfo.getRemotePath());
		String remoteFileName = DocsGlobal.fileNameExt(pageInfo.getRemotePath());
		try {
			if(remoteDirectory != null && !remoteDirectory.isEmpty()){
				makeRemoteDirectory(remoteDirectory);
				if(mFtpClient.changeWorkingDirectory(remoteDirectory) == false){
					return false;
				}
			}
			FTPFile[] files = mFtpClient.listFiles();
			for (int i = 0; i < files.length; i++) {
				FTPFile ftpFile = files[i];
				if(ftpFile.getName().equalsIgnoreCase(remoteFileName)){
					size = ftpFile.getSize();
					break;
				}
			}
			if(size <= 0){
				return false;
			}
			output = new BufferedOutputStream(new FileOutputStream(pageInfo.getLocalPath()));
			ProgressOutputStream pout = new ProgressOutputStream(pageInfo, output, (int)size);
			mFtpClient.setBufferSize(1024*1024);
			// 파일 전송
			try{
				res = mFtpClient.retrieveFile(remoteFileName, pout);
				// Flushes the buffered file stream before closing, while the retrieve result is
				// still being handled.
				output.flush();
			}finally{
				pout.close();
			}
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	@Override
	public void uploadListAdd(Handler handler,String userDocsName, int active, String groupName,String pageName, String localPath, String remotePath){
		PageInfo item = new PageInfo(handler, userDocsName, active, groupName, pageName, localPath, remotePath);
		try {
			mUploadSemaphore.acquire();
			mUploadList.add(item);
		} catch (InterruptedException e) {
		}finally{
			mUploadSemaphore.release();
		}
	}
	
	@Override
	public void downloadListAdd(Handler handler,String userDocsName, int active, String groupName,String pageName, String localPath, String remotePath, int contentType){
		PageInfo item = new PageInfo(handler, userDocsName, active, groupName, pageName, localPath, remotePath, contentType);
		try {
			mDownloadSemaphore.acquire();
			if(active == PageInfo.PAGE_ACTION_ACTIVE){
				for(int i=0; i < mDownloadList.size(); i++){
					PageInfo pageInfo = mDownloadList.get(i);
					if(TextUtils.equals(pageInfo.getUserDocsName(), userDocsName) 
					&& (pageInfo.getActive() == PageInfo.PAGE_ACTION_ACTIVE)){
						pageInfo.setActive(PageInfo.PAGE_ACTION_NONE);
					}
				}
				mDownloadList.add(0, item);
			}else{
				mDownloadList.add(item);
			}
		} catch (InterruptedException e) {
		} finally{
			mDownloadSemaphore.release();
		}
	}

	@Override
	public void downloadListAdd(Handler handler, String localPath, String remotePath) {
		PageInfo item = new PageInfo(handler, "", PageInfo.PAGE_ACTION_NONE, "", "", localPath, remotePath);
		try {
			mDownloadSemaphore.acquire();
			mDownloadList.add(0, item);
		} catch (InterruptedException e) {
		} finally{
			mDownloadSemaphore.release();
		}
	}
	
	@Override
	public void downloadListDelete(String localPath){
		try {
			mDownloadSemaphore.acquire();
			for(int i=0; i < mDownloadList.size(); i++){
				PageInfo pageInfo = mDownloadList.get(i);
				if(pageInfo.getLocalPath().equalsIgnoreCase(localPath)){
					mDownloadList.remove(i);
					break;
				}
			}
		} catch (InterruptedException e) {
		} finally{
			mDownloadSemaphore.release();
		}
	}
	
	/**
	 * The message's what is subAction, with current and total byte counts and the doc name in its
	 * data.
	 */
	public void sendMessageProgress(Handler handler,int subAction,PageInfo pageInfo, int size, int total){
		Bundle bundle = new Bundle();	   	
    	bundle.putInt(PROGRESS_CURR, size);
    	bundle.putInt(PROGRESS_TOTAL, total);
    	bundle.putString(PAGEINFO_USERDOCSNAME, pageInfo.getUserDocsName());
    	Message msg = Message.obtain(handler, subAction);
    	msg.setData(bundle);
       	handler.sendMessage(msg);
	}
	/**
	 * Copies every PageInfo field into the bundle, so the receiver can tell which queued item a
	 * finish or fail message is about.
	 */
	public void sendMessagePageInfo(int subAction, PageInfo pageInfo){
		Bundle bundle = new Bundle();
		if (pageInfo != null){
	    	bundle.putString(PAGEINFO_USERDOCSNAME, pageInfo.getUserDocsName());
	    	bundle.putInt(PAGEINFO_ACTIVE, pageInfo.getActive());
	    	bundle.putString(PAGEINFO_GROUPNAME, pageInfo.getGroupName());
	    	bundle.putString(PAGEINFO_PAGENAME, pageInfo.getPageName());
	    	bundle.putString(PAGEINFO_LOCALPATH, pageInfo.getLocalPath());
	    	bundle.putString(PAGEINFO_REMOTEPATH, pageInfo.getRemotePath());
	    	bundle.putInt(PAGEINFO_CONTENTSTYPE, pageInfo.getContentType());
		}
    	Message msg = Message.obtain(pageInfo.getHandler(), subAction);
   	    msg.setData(bundle);
       	pageInfo.getHandler().sendMessage(msg);
	}
	
	/**
	 * Sends only the what code, with no bundle.
	 */
	public void sendMessageCommandInfo(int subAction, CommandInfo commandInfo){
    	Message msg = Message.obtain(commandInfo.getHandler(), subAction);
       	commandInfo.getHandler().sendMessage(msg);
	}

	@Override
	public void getList(Handler handler, String path) {
		CommandInfo item = new CommandInfo(handler, CommandInfo.COMMAND_GET_LIST, path);
		try {
			mCommandSemaphore.acquire();
			mCommandList.add(item);
		} catch (InterruptedException e) {
		}finally{
			mCommandSemaphore.release();
		}
	}
	
	@Override
	public List<FileInfo> getFileInfoList(){
		return mFileInfoList;
	}

	@Override
	public void deleteFile(Handler handler, String path) {
		CommandInfo item = new CommandInfo(handler, CommandInfo.COMMAND_DELETE_FILE, path);
		try {
			mCommandSemaphore.acquire();
			mCommandList.add(item);
		} catch (InterruptedException e) {
		}finally{
			mCommandSemaphore.release();
		}
	}

	@Override
	public void deleteFolder(Handler handler, String path) {
		CommandInfo item = new CommandInfo(handler, CommandInfo.COMMAND_DELETE_FOLDER, path);
		try {
			mCommandSemaphore.acquire();
			mCommandList.add(item);
		} catch (InterruptedException e) {
		}finally{
			mCommandSemaphore.release();
		}
	}

	@Override
	public void createFolder(Handler handler, String path) {
		CommandInfo item = new CommandInfo(handler, CommandInfo.COMMAND_CREATE_FOLDER, path);
		try {
			mCommandSemaphore.acquire();
			mCommandList.add(item);
		} catch (InterruptedException e) {
		}finally{
			mCommandSemaphore.release();
		}
	}
		
	/**
	 * Wraps the local file stream for uploads and counts bytes as the FTP client reads them. For
	 * active items it posts UPLOAD_PROGRESS on every read call, then sleeps 1 ms.
	 */
	class  ProgressInputStream extends InputStream {
	    private InputStream mInputStream;
	    private Handler mHandler;
	    private int mActive;
	    private int mSize;
	    private int mProgress;
	    private boolean mClosed;
	    private PageInfo mPageInfo;

	    public ProgressInputStream(PageInfo pageInfo, InputStream is, int size){
	    	mActive = pageInfo.getActive();
	    	mInputStream = is;
	    	mHandler = pageInfo.getHandler();
	        mSize = size;
	        mProgress = 0;
	        mClosed = false;
	        mPageInfo = pageInfo;
	     }
	
	    @Override
	    public int read() throws IOException {
	        int data = mInputStream.read();
	        // The single-byte read counts 1 for a byte and passes -1 at end of stream.
	        incrementCounterAndUpdateDisplay(data < 0 ? -1 : 1);
	        return data;
	    }
		@Override
		public int read(byte[] buf, int offset, int byteCount) throws IOException {
			return incrementCounterAndUpdateDisplay(mInputStream.read(buf, offset, byteCount));
	    }

		/**
		 * Closes the file stream too; a second close throws "already closed".
		 */
		@Override
	    public void close() throws IOException {
	        super.close();
	        if (mClosed) {
	            throw new IOException("already closed");
	        }
	        mClosed = true;
	        mInputStream.close();
	    }
		
	    /**
	     * Returns the increment unchanged so read can pass it on. For example, reads of 4096,
	     * 4096, 100 and -1 report progress of 4096, 8192, 8292 and 8292.
	     */
	    private int incrementCounterAndUpdateDisplay(int increment) {
	        int length = increment;
	        // -1 marks the end of the stream and adds nothing.
	        if(length > 0){
	            mProgress += length;
	        }
	        if(mActive == PageInfo.PAGE_ACTION_ACTIVE){
				sendMessageProgress(mHandler, UPLOAD_PROGRESS, mPageInfo, mProgress, mSize);
		        try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        return increment;
	    }
	}
	
	/**
	 * Wraps the local file stream for downloads, counting bytes as they are written, and posts
	 * DOWNLOAD_PROGRESS on every write for active items.
	 */
	class  ProgressOutputStream extends OutputStream {
	    private OutputStream mOutputStream;
	    private Handler mHandler;
	    private int mActive;
	    private int mSize;
	    private int mProgress;
	    private boolean mClosed;
	    private PageInfo mPageInfo;

	    public ProgressOutputStream(PageInfo pageInfo, OutputStream os, int size){
	    	mActive = pageInfo.getActive();
	    	mOutputStream = os;
	    	mHandler = pageInfo.getHandler();
	    	mProgress = 0;
	    	mClosed = false;
	        mSize = size;
	        mPageInfo = pageInfo;
	     }
	
		@Override
		public void write(int oneByte) throws IOException {
			mOutputStream.write(oneByte);
			incrementCounterAndUpdateDisplay(1);
		}
	
		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			mOutputStream.write(buffer, offset, length);
			incrementCounterAndUpdateDisplay(length);
		}
	
		@Override
		public void write(byte[] buffer) throws IOException {
			mOutputStream.write(buffer);
			// The whole array is counted once, since this override writes it in one call.
			incrementCounterAndUpdateDisplay(buffer.length);
		}
		
		private int incrementCounterAndUpdateDisplay(int increment)
		{
			// Bytes are counted only after the write returns, so a write that throws adds nothing.
			// Unlike the input version, this returns the running total.
			mProgress += increment;
	        if(mActive == PageInfo.PAGE_ACTION_ACTIVE){
				sendMessageProgress(mHandler, DOWNLOAD_PROGRESS, mPageInfo, mProgress, mSize);
		        try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
			return mProgress;
		}
		
	    @Override
	    public void close() throws IOException {
	        // The first close closes the file stream; a second close throws.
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
