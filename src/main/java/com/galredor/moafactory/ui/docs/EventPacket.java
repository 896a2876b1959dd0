/*
 * Collects the short command codes that tag document packets: server file copy, alarm, shared
 * database insert, page delete and group delete, active status, file share, board submit insert,
 * and list count and list. They are plain static constants with fixed values.
 */
package com.galredor.moafactory.ui.docs;

/*
 * 패킷 이벤트번호
 *
 */
public class EventPacket {

    public static final short MAIN_DOCS_COMMAND_SHARE_SVRFILE_COPY    = (short) 0x00ff;
    public static final short MAIN_DOCS_COMMAND_ALARM                 = (short) 0x00d0;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_INSERT       = (short) 0x00da;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_DELETEPAGE   = (short) 0x00dc;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_DELETEGROUP  = (short) 0x00dd;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_ACTIVESTATUS = (short) 0x00df;
    public static final short MAIN_DOCS_COMMAND_SHARE_FILE            = (short) 0x00e0;
    public static final short MAIN_DOCS_COMMAND_BOARD_SUBMIT_INSERT   = (short) 0x05dc;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_LISTCOUNT    = (short) 0x01e0;
    public static final short MAIN_DOCS_COMMAND_SHARE_DB_LIST         = (short) 0x01e1;
}
