/*
 * Describes one server content entry for ContentAdapter. It keeps the raw folder and name, derives
 * the owner UID and the display alias from the name through GlobalUtil, and marks the entry as the
 * local user's when that owner UID matches the UID in OWTMoaHandler's local record.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;

public class ContentInfo {
	
	public String mOwnerUID;
	public String mFolder;
	public String mName;
	public String mAlais;
	public long mSize;
	public boolean isMyContent;
	public boolean isFixedFolder;
	public boolean isPreviousFolder;
	
	public boolean mIsFolder;
	
	public ContentInfo(final String folder, final String name, final long size, final boolean isFolder, final boolean isSpecialFolder, final boolean isPreviousFolder) {
		// These defaults are replaced below by the derived owner, alias and flag values.
		mOwnerUID = "";
		isMyContent = false;
		this.isFixedFolder = false;
		this.isPreviousFolder = false;
		
	    mFolder = folder;
		mName = name;
		mAlais = name;
		mSize = size;
		
		mIsFolder = isFolder;
		mOwnerUID = GlobalUtil.getDocOwnerID(mName);
		// The alias is the name with its owner ID taken out; the adapter shows it and compares it
		// case-insensitively.
		mAlais = GlobalUtil.removeOwnerID(mName);
		
		isMyContent = false;
		// Case-insensitive, so owner IDs that differ only in letter case still count as the local
		// user's.
		if( mOwnerUID.equalsIgnoreCase(OWTMoaHandler.instance().getLocal().mUID) == true ) {
			isMyContent = true;
		}
		this.isFixedFolder = isSpecialFolder;
		this.isPreviousFolder = isPreviousFolder;
		
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mFolder=" + mFolder);
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mName=" + mName);
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mAlais=" + mAlais);
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mSize=" + mSize);
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mIsFolder=" + mIsFolder);
		Log.d("MOAFACTORY_LOG","ContentInfo::ContentInfo() this.mOwnerUID=" + mOwnerUID);
	
	}
}
