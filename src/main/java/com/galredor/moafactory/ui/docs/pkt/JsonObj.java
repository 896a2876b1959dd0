/*
 * Routes JSON whiteboard messages between the server and the per-tool handlers. A lazily created
 * singleton holds one handler of each kind. receivedMessageJson sends page-info messages to
 * receivedPageinfoJson and all other draw modes to receivedDrawJson. These pick a handler by
 * drawmode, set its tool, document and content with setProperty, and pass it the matching
 * sub-object. Handlers send through sendDrawJson or sendPageinfoJson, which add the outer fields
 * and pass the result to FuncServer. Handlers are subclasses of this class, and their own handler
 * fields stay null, so only the singleton dispatches.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.FuncServer;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObj {
	// Singleton
	private static JsonObj mInstance;
	/**
	 * Filled only on the singleton by getInstance; on other instances they stay null and the
	 * matching switch cases do nothing.
	 */
	private JsonPoly 		mJsonPoly 			= null;
	private JsonRect 		mJsonRect 			= null;
	private JsonObjTouch 	mJsonObjTouch 		= null;
	private JsonText 		mJsonText 			= null;
	private JsonPageinfo 	mJsonPageinfo 		= null;
	private JsonBitmap 		mJsonBitmap 		= null;
	private JsonMark 		mJsonMark 			= null;
	
	/**
	 * Copied from DocsFragment when the object is built; the discussion renaming and sendDrawJson
	 * use it without a null check.
	 */
	public UserDocsManage 	mUserDocsManage 	= null;
	protected int			mTool;
	protected String		mUserDocsName;
	protected String		mCurrentPageInfo;
	
	public JsonObj() {
		init();
	}
	
	public JsonObj(int tool) {
		init();
		
		mTool = tool;
	}
	
	// Singleton Use
	public static JsonObj getInstance() {
		if ( mInstance == null ) {
			mInstance = new JsonObj();
			mInstance.mJsonPoly 	= new JsonPoly();
			mInstance.mJsonRect 	= new JsonRect();
			mInstance.mJsonObjTouch = new JsonObjTouch();
			mInstance.mJsonText		= new JsonText();
			mInstance.mJsonPageinfo	= new JsonPageinfo();
			mInstance.mJsonBitmap	= new JsonBitmap();
			mInstance.mJsonMark		= new JsonMark();
		}
		
		return mInstance;
	}

	/**
	 * The next getInstance builds new handlers, which pick up the DocsFragment's manager at that
	 * time.
	 */
	public static void release() {
		mInstance = null;
	}
	
	/**
	 * If DocsFragment.mThis is not set yet, mUserDocsManage stays null for the whole life of this
	 * object.
	 */
	private void init() {
		if ( DocsFragment.mThis != null )
			mUserDocsManage = DocsFragment.mThis.mUserDocsManage;
	}

	public void setProperty(int tool, String userDocsName, String currentPageInfo) {
		mTool = tool;
		mUserDocsName = userDocsName;
		mCurrentPageInfo = currentPageInfo;
	}
	
	/**
	 * Each "#" becomes "ff", which adds a fully opaque alpha byte. For example, "#336699" becomes
	 * "ff336699", and intValue keeps the low 32 bits, giving -13408615.
	 */
	public int hexColorStringToInt(String color) {
		String str = color.replace("#", "ff");
		BigInteger bigint = new BigInteger(str, 16);
		return bigint.intValue();
	}
	
	/**
	 * Drops the first two hex digits as the alpha byte, so 0xff336699 gives "#336699". This
	 * expects the alpha byte to print as two digits.
	 */
	public String intToHexColorString(int color) {
		String intToHex = Integer.toHexString(color).substring(2);
		return String.format("#%s", intToHex);
	}

	public void receivedMessageJson(String userDocsName, JSONObject msg) {
		if ( msg == null )
			return;
		
		int drawmode = GlobalUtil.JsonGetInt(msg, "drawmode");

		// Only ToolBox.CONTENT counts as page info; every other drawmode, including unknown ones,
		// goes to the draw path.
		if ( drawmode != ToolBox.CONTENT ) {
			receivedDrawJson(userDocsName, msg);
		} else {
			receivedPageinfoJson(userDocsName, msg);
		}
	}
	
	public void receivedDrawJson(String userDocsName, JSONObject group) {
		if ( group == null )
			return;
		
		// "authmode":3,
		GlobalUtil.JsonGetInt(group, "authmode");
		
		// "content":"EMEETPLUS4_DISCUSSION"
		String content = GlobalUtil.JsonGetString(group, "content");
	
		// "drawmode":22
		int drawmode = GlobalUtil.JsonGetInt(group, "drawmode");
        
		// Whiteboard messages in a discussion are renamed to a per-class document name built from
		// the content field.
		if ( userDocsName.equalsIgnoreCase("EMEETPLUS4_DISCUSSION_WB") ) {
			userDocsName = mUserDocsManage.makeUserDocsName_DiscussionClass(content, false);
		}
		
        // Poly
        switch(drawmode) {
        case ToolBox.PEN:
       	case ToolBox.MASKPEN:
        case ToolBox.ERASERPEN:
        case ToolBox.CRAYONPEN:
        case ToolBox.CRAYONPEN2:
        case ToolBox.BRUSHPEN:
        	if ( mJsonPoly == null )
        		break;
        	mJsonPoly.setProperty(drawmode, userDocsName, content);
        	
			JSONObject poly = GlobalUtil.JsonGetObject(group, "pen");
			mJsonPoly.receivedDraw(poly);
			break;

        // Rect
        case ToolBox.LINE:
        case ToolBox.RECT:
        case ToolBox.FILLRECT:
        case ToolBox.ELLIPSE:
        case ToolBox.FILLELLIPSE:
        case ToolBox.ERASERRECT:
        case ToolBox.ERASERALL:
        case ToolBox.TRIANGLE:
        case ToolBox.FILLTRIANGLE:
        case ToolBox.RIGHTTRIANGLE:
        case ToolBox.FILLRIGHTTRIANGLE:
        case ToolBox.PENTAGON:
        case ToolBox.FILLPENTAGON:
        case ToolBox.HEXAGON:
        case ToolBox.FILLHEXAGON:
        case ToolBox.DIAMOND:
        case ToolBox.FILLDIAMOND:
        case ToolBox.ARROWLINE:
        case ToolBox.XYCOORDINATE:
        case ToolBox.DOTLINE:
				if ( mJsonRect == null )
            		break;
            	mJsonRect.setProperty(drawmode, userDocsName, content);

            	JSONObject rect = GlobalUtil.JsonGetObject(group, "rect");
                mJsonRect.receivedDraw(rect);
				break;
            
        // Bitmap
        case ToolBox.SCRCAPRECT:
        case ToolBox.SCRCAPWINDOW:
        	if ( mJsonBitmap == null )
        		break;
        	mJsonBitmap.setProperty(drawmode, userDocsName, content);
        	
			JSONObject bitmap = GlobalUtil.JsonGetObject(group, "capture");
			mJsonBitmap.receivedDraw(bitmap);
			break;

        // Mark
        case ToolBox.MARK:
        	if ( mJsonMark == null )
        		break;
        	mJsonMark.setProperty(drawmode, userDocsName, content);
        	
			JSONObject mark = GlobalUtil.JsonGetObject(group, "mark");
			mJsonMark.receivedDraw(mark);
			break;
        	
		// OBJ Touch
		case ToolBox.OBJUNDO:
		case ToolBox.OBJREDO:
		case ToolBox.OBJERASE:
		case ToolBox.OBJMOVE:
			if ( mJsonObjTouch == null )
				break;
			mJsonObjTouch.setProperty(drawmode, userDocsName, content);
				
			JSONObject objTouch = GlobalUtil.JsonGetObject(group, "touch");
			mJsonObjTouch.receivedDraw(objTouch);
			break;

        // Text
        case ToolBox.TEXT:
        	if ( mJsonText == null )
        		break;
            mJsonText.setProperty(drawmode, userDocsName, content);
			
 			JSONObject text = GlobalUtil.JsonGetObject(group, "text");
            mJsonText.receivedDraw(text);
			break;
        }
	}

	
	public void receivedPageinfoJson(String userDocsName, JSONObject group) {
		if ( group == null )
			return;

		int action = GlobalUtil.JsonGetInt(group, "action");

		// "authmode":3,
		GlobalUtil.JsonGetInt(group, "authmode");

		// "content":"EMEETPLUS4_DISCUSSION"
		String content = GlobalUtil.JsonGetString(group, "content");

		// "drawmode":22
		int drawmode = GlobalUtil.JsonGetInt(group, "drawmode");
	
		PktFieldParser pkt = new PktFieldParser();
		pkt.setPacket(content);
		
		if ( userDocsName.equalsIgnoreCase("EMEETPLUS4_DISCUSSION_WB") ) {
			// In a discussion, the third item is the document name, and it is passed with true
			// where the draw path passes false.
			String activeStr = pkt.getItem(2);
			userDocsName = mUserDocsManage.makeUserDocsName_DiscussionClass(activeStr, true);
		}

		switch(drawmode) {
		case ToolBox.CONTENT:
        	if ( mJsonPageinfo == null )
        		break;
        	// Page info has no per-page content, so an empty string is stored as the current page.
        	mJsonPageinfo.setProperty(drawmode, userDocsName, "");

        	mJsonPageinfo.receivedPageinfo(action, pkt.getItem(0), pkt.getItem(1), pkt.getItem(2));
		}
	}

	/**
	 * Builds the outer draw message: it picks the wrapper key from drawmode, using the same
	 * families as receivedDrawJson, and records the background file of the selected BoardView as
	 * content.
	 */
	public void sendDrawJson(int drawmode, JSONObject child, int pktsize) {
		String objName = "";
		String filename = "";
		
		switch(drawmode) {
        case ToolBox.PEN:
       	case ToolBox.MASKPEN:
        case ToolBox.ERASERPEN:
        case ToolBox.CRAYONPEN:
        case ToolBox.CRAYONPEN2:
        case ToolBox.BRUSHPEN:
        	objName = "pen";
			break;

        case ToolBox.LINE:
        case ToolBox.RECT:
        case ToolBox.FILLRECT:
        case ToolBox.ELLIPSE:
        case ToolBox.FILLELLIPSE:
        case ToolBox.ERASERRECT:
        case ToolBox.ERASERALL:
        case ToolBox.TRIANGLE:
        case ToolBox.FILLTRIANGLE:
        case ToolBox.RIGHTTRIANGLE:
        case ToolBox.FILLRIGHTTRIANGLE:
        case ToolBox.PENTAGON:
        case ToolBox.FILLPENTAGON:
        case ToolBox.HEXAGON:
        case ToolBox.FILLHEXAGON:
        case ToolBox.DIAMOND:
        case ToolBox.FILLDIAMOND:
        case ToolBox.ARROWLINE:
        case ToolBox.XYCOORDINATE:
        case ToolBox.DOTLINE:
			objName = "rect";
			break;

        // Mark
        case ToolBox.MARK:
        	objName = "mark";
			break;
        	
		case ToolBox.OBJUNDO:
		case ToolBox.OBJREDO:
		case ToolBox.OBJERASE:
		case ToolBox.OBJMOVE:
			objName = "touch";
			break;
        }
		
		JSONObject draw = new JSONObject();
		try {
			// "content":"EMEETPLUS4_DISCUSSION"
			BoardView bv = null;
			DocsListManage dlm = mUserDocsManage.getDocsListManage();
			if ( dlm != null )
				bv = (BoardView)dlm.getSelectedView();
			// With no document list or no selected view, content is sent as an empty string.
			if ( bv != null )
				filename = bv.getBkFileName();

			int authmode = 3;
			
			draw.put("authmode", authmode);
			draw.put("content", filename);
			draw.put("drawmode", drawmode);
			draw.put(objName, child);
			draw.put("pktsize", pktsize);

			// A fixed 264 bytes is added to the handler's estimate; a touch message of 180 is sent
			// with size 444.
			FuncServer.getInstance().sendMessageJson(draw, pktsize + 72 + 128 + 64);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * drawmode comes from mTool, which JsonPageinfo's default constructor sets to ToolBox.CONTENT
	 * so the receiver takes the page-info path.
	 */
	public void sendPageinfoJson(int action, String docsNameAttr, int pktsize) {
		JSONObject webpageinfo = new JSONObject();
		try {
			webpageinfo.put("action", action);
			webpageinfo.put("authmode", 3);
			webpageinfo.put("content", docsNameAttr);
			webpageinfo.put("drawmode", mTool);
			webpageinfo.put("pktsize", pktsize);

			FuncServer.getInstance().sendMessageJson(webpageinfo, pktsize + 72 + 128 + 64);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
