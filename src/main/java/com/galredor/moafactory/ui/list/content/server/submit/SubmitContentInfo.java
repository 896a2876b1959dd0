/*
 * Plain record pairing a local and a server file path with a whiteboard flag.
 */
package com.galredor.moafactory.ui.list.content.server.submit;

public class SubmitContentInfo {
    public String localFilePath;
    public String serverFilePath;
    public boolean isWhiteBoard;
}
