package com.galredor.moafactory.lib.ftp.common;

/**
 * Process-wide mutable settings; a change affects every reader in the process.
 */
public class FTPConfig {

    /**
     * Both ftpType and ftpMode start at 0, which means plain FTP in active mode. Each value is taken
     * from the system property of the field's name when it is set.
     */
    public static int ftpType = Integer.getInteger("ftpType", 0);
    public static final int FTPTYPE_FTP = 0;
    public static final int FTPTYPE_SFTP = 2;

    public static int ftpMode = Integer.getInteger("ftpMode", 0);
    public static final int FTPMODE_ACTIVE = 0;
    public static final int FTPMODE_PASSIVE = 1;

    public static String ftpIP = System.getProperty("ftpIP", "203.0.113.10");
    public static int ftpPort = Integer.getInteger("ftpPort", 21);

    public static String ftpUserId = System.getProperty("ftpUserId", "exampleuser");
    public static String ftpUserPassword = System.getProperty("ftpUserPassword", "FTP_PASSWORD_PLACEHOLDER");

}
