/*
 * Byte codes naming the main command groups for document and chat relay packets.
 */
package com.galredor.moafactory.ui.docs;

public class RelayPacket {
    //////////////////////////////////////////////////////////////////
    ///								Main							 /
    //////////////////////////////////////////////////////////////////
    public static final byte MAIN_DOCS_COMMAND 	 = 14;
	
	public static final byte MAIN_CHAT_COMMAND	 = 15;	
}
