/*
 * Holds one conversion request: the Handler to notify, the names, the active flag, the paths and
 * the content type, plus a document type worked out once from the local path at construction.
 * ConvDoc changes the page name, path, group and active flag while splitting a PDF. setLocalPath
 * does not recompute the document type, so it stays PDF for every page.
 */
package com.galredor.moafactory.ui.docs.conv;

import android.os.Handler;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;

public class ConvDocInfo {

	public final static int CONVDOC_TYPE_NOTSUPPORT = 0;
	public final static int CONVDOC_TYPE_WHITEBOARD = 1;
	public final static int CONVDOC_TYPE_IMAGE = 2;
	public final static int CONVDOC_TYPE_PDF = 3;
	
	/**
	 * Marks the page to show first. ConvDoc sets ACTIVE only on the first page of a PDF.
	 */
	public final static int CONVDOC_ACTION_NONE = 0;
	public final static int CONVDOC_ACTION_ACTIVE = 1;
	
	private Handler mHandler;
	private String mUserDocsName;
	private int mActive;
	private String mGroupName;
	private String mPageName;
	private String mLocalPath;
	private String mRemotePath;
	private int mContentType;
	private int mDocType = CONVDOC_TYPE_NOTSUPPORT;
	
	public ConvDocInfo(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath) {
		mHandler = handler;
		mUserDocsName = userDocsName;
		mActive = active;
		mGroupName = groupName;
		mPageName = pageName;
		mLocalPath = localPath;
		// The short constructor has no remote copy, so the remote path is null and the content
		// type is 0.
		mRemotePath = null;
		mContentType = 0;
		mDocType = getDocType(mLocalPath);
	}
	
	public ConvDocInfo(Handler handler, String userDocsName, int active, String groupName, String pageName, String localPath, String remotePath, int contentType) {
		mHandler = handler;
		mUserDocsName = userDocsName;
		mActive = active;
		mGroupName = groupName;
		mPageName = pageName;
		mLocalPath = localPath;
		mRemotePath = remotePath;
		mContentType = contentType;
		mDocType = getDocType(mLocalPath);
	}
	
	/**
	 * Matches the extension from DocsGlobal.extension, ignoring case. A null path is a whiteboard,
	 * photo.JPG is an image, report.pdf is a PDF, and any other extension, such as notes.docx, is
	 * not supported.
	 */
	public static int getDocType(String filePath) {
		//초기값 WhiteBoard
		if(filePath == null) {
			return CONVDOC_TYPE_WHITEBOARD;
		}
		
		// png, jpg, jpeg, bmp, gif가 image
		String strFileExt = DocsGlobal.extension(filePath);
		// The empty then-branches mean no match, so the check falls through; only the else
		// branches return.
		if ((strFileExt.compareToIgnoreCase("png") != 0) && (strFileExt.compareToIgnoreCase("jpg") != 0)
			 && (strFileExt.compareToIgnoreCase("jpeg") != 0) && (strFileExt.compareToIgnoreCase("bmp") != 0)
			 && (strFileExt.compareToIgnoreCase("gif") != 0)) 
		{
		} else {
			return CONVDOC_TYPE_IMAGE;
		}
		
		// pdf가 pdf
		if ((strFileExt.compareToIgnoreCase("pdf") != 0)) 
		{
		} else {
			return CONVDOC_TYPE_PDF;
		} 
		
		return CONVDOC_TYPE_NOTSUPPORT;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public String getUserDocsName() {
		return mUserDocsName;
	}
	
	public int getActive() {
		return mActive;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public String getPageName() {
		return mPageName;
	}
	
	public String getLocalPath() {
		return mLocalPath;
	}
	
	public String getRemotePath() {
		return mRemotePath;
	}
	
	public int getContentsType() {
		return mContentType;
	}
	
	public int getDocType() {
		return mDocType;
	}
	
	public void setActive(int active) {
		mActive = active;
	}
	
	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}
	
	public void setPageName(String pageName) {
		mPageName = pageName;
	}
	
	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}
}
