/*
 * Plain mutable record of one shared file: owner ID, local and server paths, group name and two
 * integer settings.
 */
package com.galredor.moafactory.ui.list.content.server.share;

public class SVCShareFileInfo {
	public String ownerID;
	public String localFilePath;
	public String serverFilePath;
	public String groupName;
	public int active;
	public int contentMode;

	public SVCShareFileInfo() {

	}

}
