/*
 * Holds one entry of a server folder listing: its parent folder, raw name, display alias, size and
 * whether it is a folder or a fixed folder. The constructor fills every public field once and logs
 * them, and callers then read and write the fields directly.
 */
package com.galredor.moafactory.ui.list.folder.server.ui;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;

public class SVFolderInfo {
    public String mFolder;
    public String mName;
    public String mAlais;
    public long mSize;
    public boolean mIsFolder;
    public boolean isFixedFolder;

    public SVFolderInfo(String folder, String name, long size, boolean isFolder, boolean isFixedFolder) {
        mFolder = folder;
        mName = name;
        mAlais = name;
        mSize = size;
        mIsFolder = isFolder;

        this.isFixedFolder = isFixedFolder;

        // This replaces the plain-name alias set above, so mAlais always ends up as
        // GlobalUtil.removeOwnerID applied to name, never to folder.
        mAlais = GlobalUtil.removeOwnerID(name);

        Log.d("MOAFACTORY_LOG", "ContentInfo::ContentInfo() this.mFolder=" + mFolder);
        Log.d("MOAFACTORY_LOG", "ContentInfo::ContentInfo() this.mName=" + mName);
        Log.d("MOAFACTORY_LOG", "ContentInfo::ContentInfo() this.mAlais=" + mAlais);
        Log.d("MOAFACTORY_LOG", "ContentInfo::ContentInfo() this.mSize=" + mSize);
        Log.d("MOAFACTORY_LOG", "ContentInfo::ContentInfo() this.mIsFolder=" + mIsFolder);
    }
}
