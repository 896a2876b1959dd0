/*
 * Keeps one process-wide, synchronized list of listed FTP entries, which the FTP clients add to
 * and read back by index. The shared instance is created on first use under the class lock.
 */
package com.galredor.moafactory.lib.ftp.cktp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CKFTPFileList {

    private static CKFTPFileList mCKFTPFileList = null;

    public static synchronized CKFTPFileList getInstance() {
        if (mCKFTPFileList == null) {
            mCKFTPFileList = new CKFTPFileList();
        }

        return mCKFTPFileList;
    }

    /**
     * Wrapped as a synchronized list so that single add, clear and size calls from different
     * threads don't interleave.
     */
    public List<CKFTPFileInfo> mlist = null;

    /**
     * Public, so an instance separate from the one getInstance shares can still be made.
     */
    public CKFTPFileList() {
        mlist = Collections.synchronizedList(new ArrayList<CKFTPFileInfo>());
    }

    public void add(CKFTPFileInfo object) {
        mlist.add(object);
    }

    public void clearAll() {
        mlist.clear();
    }

    public int getCount() {
        return mlist.size();
    }

    public CKFTPFileInfo getAt(int i) {
        // Negative and past-the-end indexes both return null instead of throwing.
        if (i < 0) {
            return null;
        }

        // The check and the get hold the list's lock together, so a clearAll can't come between.
        synchronized (mlist) {
            if (i >= getCount()) {
                return null;
            }

            return mlist.get(i);
        }
    }
}
