/*
 * Carries one queued page transfer: the Handler that receives its messages, the document, group
 * and page names, the local and remote paths, the content type and an action flag. Only the flag
 * can change. It decides whether progress messages are sent, and it can be cleared while the page
 * waits in the queue.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Handler;

public class PageInfo
{
	/**
	 * PAGE_ACTION_ACTIVE marks the page whose transfer reports progress and goes to the front of
	 * the download queue.
	 */
	public final static int PAGE_ACTION_NONE    = 0;
	public final static int PAGE_ACTION_ACTIVE  = 1;
	public final static int PAGE_ACTION_DELETE  = 2;

	private Handler mHandler;

	private String mUserDocsName;
	private int mActive;
	private String mGroupName;
	private String mPageName;
	private String mLocalPath;
	private String mRemotePath;
	/**
	 * Stays 0 when the seven-argument constructor is used.
	 */
	private int mContentType = 0;

	public PageInfo(Handler caller, String userDocsName, int active, String group, String page, String localPath, String remotePath)
	{
		mHandler = caller;
		mUserDocsName = userDocsName;
		mActive = active;
		mGroupName = group;
		mPageName = page;
		mLocalPath = localPath;
		mRemotePath = remotePath;
	}

	public PageInfo(Handler caller, String userDocsName, int active, String group, String page, String localPath, String remotePath, int contentType)
	{
		mHandler = caller;
		mUserDocsName = userDocsName;
		mActive = active;
		mGroupName = group;
		mPageName = page;
		mLocalPath = localPath;
		mRemotePath = remotePath;
		mContentType = contentType;
	}

	public Handler getHandler() {return mHandler;}

	public String getUserDocsName() {return mUserDocsName;}
	public int getActive() {return mActive;}
	public void setActive(int active) {mActive = active;}
	public String getGroupName() {return mGroupName;}
	public String getPageName() {return mPageName;}
	public String getLocalPath() {return mLocalPath;}
	public String getRemotePath() {return mRemotePath;}
	public int getContentType() {return mContentType;}
}
