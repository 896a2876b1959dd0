/*
 * Mutable holder pairing a remote path and a local path with an integer content index.
 */
package com.galredor.moafactory.lib.ftp.common;

public class FTPTransFileInfo {

    public String remotePath;
    public String localPath;

    public int contentIndex;
}
