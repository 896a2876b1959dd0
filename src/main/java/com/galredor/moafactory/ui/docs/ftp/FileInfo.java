/*
 * Plain holder for one remote listing entry. Every field starts at its default (null name, zero
 * length and time, not a folder) and is filled through the setters.
 */
package com.galredor.moafactory.ui.docs.ftp;

/**
 * One entry of a remote folder listing: name, size in bytes, modification time in milliseconds
 * and whether it is a folder.
 */
public class FileInfo
{
    private String mFile;
    private long mLength;
    private long mTime;
    private boolean mDirectory;

    public FileInfo()
    {
    }

    public String getFile() {return mFile;}
    public void setFile(String file) {mFile = file;}
    public long getLength() {return mLength;}
    public void setLength(long length) {mLength = length;}
    public long getTime() {return mTime;}
    public void setTime(long time) {mTime = time;}
    public boolean isDirectory() {return mDirectory;}
    public void setDirectory(boolean directory) {mDirectory = directory;}
}
