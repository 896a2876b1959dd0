/*
 * Bundles one queued FTP request: one of the four command codes, the remote path it acts on, and
 * the Handler that receives the result message, all fixed at construction and read back through
 * the getters.
 */
package com.galredor.moafactory.ui.docs.ftp;

import android.os.Handler;

public class CommandInfo
{
	public static final int COMMAND_GET_LIST = 0;
	public static final int COMMAND_DELETE_FILE = 1;
	public static final int COMMAND_DELETE_FOLDER = 2;
	public static final int COMMAND_CREATE_FOLDER = 3;

	private Handler mHandler;
	private int mCommand;

	private String mSourPath; // for getList, delete, create folder
	private String mDestPath = null;

	public CommandInfo(Handler handlerCommand, int command, String sourPath)
	{
		mHandler = handlerCommand;
		mCommand = command;
		mSourPath = sourPath;
	}

	public int getCommand()
	{
		return mCommand;
	}

	public String getSourPath()
	{
		return mSourPath;
	}

	public Handler getHandler()
	{
		return mHandler;
	}
}
