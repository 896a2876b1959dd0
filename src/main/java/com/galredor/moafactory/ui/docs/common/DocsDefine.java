/*
 * Holds constants shared by the docs code: content and class types, project and product ids,
 * shared board names, document group labels, packet and file-name separators, data-file
 * extensions, the event packet size limit and server paths.
 */
package com.galredor.moafactory.ui.docs.common;

public class DocsDefine {
	public static final int CONTENT_TYPE_SHARE   = 0;
	public static final int CONTENT_TYPE_SERVER  = 1;
	public static final int CONTENT_TYPE_WRITE   = 2;
	public static final int CONTENT_TYPE_NOTE	 = 3;
	// for Product ID
	public static final int PRODUCT_TYPE_ALL 	 = -1;
	public static final int PROJECT_ID_NEOTECH   = 1000;	
	public static final int PROJECT_SUBID_MOPLEFACTORY  = 4200;	
	public static final int PROJECT_ID_MOAPLEX   = 4000;	
	public static final int PROJECT_ID_EDUGLOBIZ = 5000;	
	public static final int PROJECT_SUBID_MOPLELIVE = 4100;
	
	public static final String DOCS_USERBOARD_COMMON_WB     = "EMEETPLUS4_COMMON_WB";
	public static final String DOCS_USERBOARD_DISCUSSION_WB     = "EMEETPLUS4_DISCUSSION_WB";
	
	public static final String DOCS_GROUP_WHITEBOARD = "Whiteboard";
	public static final String DOCS_GROUP_IMAGE      = "Image";
	public static final String DOCS_GROUP_WEBURL     = "WebURL";
	public static final String DOCS_GROUP_BKCOLOR    = "_BkColor_";
	/**
	 * FuncToolBtn prefixes new whiteboard board names with this to form their file names.
	 */
	public static final String WHITEBOARD_FILEPATH_PREFIX = "Whiteboard_";
	
	public static final int DOCS_CLASS_COMMON 	  = 0;
	public static final int DOCS_CLASS_PRIVATE 	  = 1;
	public static final int DOCS_CLASS_DISCUSSION = 2;
	public static final int DOCS_CLASS_GROUP 	  = 3;
	
	/**
	 * Single control characters delimit packets: 0x02 ends a segment and 0x01 ends a field.
	 */
	public static final char PACKET_SEGMENT_END = 0x02;
	public static final char PACKET_FIELD_END 	= 0x01;

	/**
	 * The 0x7F character separates parts within a file name field.
	 */
	public static final char FILENAME_FIELD_SEPERATE 	  = 0x7F;
	
	/**
	 * 32 * 48 * 25 = 38400.
	 */
	public static final int MAX_EVENT_PACKET_SIZE = 32*48*25;
	
	public static final String DOCDATAFILE_EXTENTION = "drw";
	public static final String OBJDATAFILE_EXTENTION = "eod";
	
	public static final String REG_URL = "/EMPWMS/ControlMobile.php?call=ajax";
	
	public static final String VERSION_URL= "/version/emeetplus.xml";
}
