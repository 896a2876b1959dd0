/*
 * Carries undo, redo, erase and move actions on existing whiteboard objects. receivedDraw reads
 * the acting object, the target object and a point, then picks a tool by the mode set through
 * setProperty. sendDraw builds the same fields and sends them under the "touch" key.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.tool.ToolObjEraser;
import com.galredor.moafactory.ui.docs.tool.ToolObjMove;
import com.galredor.moafactory.ui.docs.tool.ToolObjTouch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjTouch extends JsonObj {
	/**
	 * Action codes for the "action" field; receivedDraw routes by mTool, not by this field.
	 */
	public static final int 	OBJTOUCH_UNDO 		= 1;
	public static final int 	OBJTOUCH_REDO 		= 2;
	public static final int 	OBJTOUCH_ERASE 		= 3;
	public static final int 	OBJTOUCH_MOVE 		= 4;
	
	/**
	 * Undo and redo share this tool; move and erase each have their own.
	 */
	private ToolObjTouch 		mToolObjTouch 		= new ToolObjTouch();
	private ToolObjMove 		mToolObjMove 		= new ToolObjMove();
	private ToolObjEraser		mToolObjEraser 		= new ToolObjEraser();
	
	public JsonObjTouch() {
		super();
	}
	
	public JsonObjTouch(int tool) {
		super(tool);
	}

	public void receivedDraw(JSONObject touch) {
		if ( touch == null )
			return;
		
		try {
			// "action":4,
			GlobalUtil.JsonGetInt(touch, "action");
			
			// "uid"
			String uid = GlobalUtil.JsonGetString(touch, "uid");
		
			// "objidx":2
			int objidx = GlobalUtil.JsonGetInt(touch, "objidx");

			// "targetuid"
			String targetuid = GlobalUtil.JsonGetString(touch, "targetuid");
			
			// "targetobjidx":0
			int targetobjidx = GlobalUtil.JsonGetInt(touch, "targetobjidx");

			// "point":[2,4]
			JSONArray pointAry = GlobalUtil.JsonGetArray(touch, "point");
			// Unlike the bitmap handler there is no length check, so a point with fewer than two
			// elements throws and is rethrown as RuntimeException.
			int px = (int)pointAry.get(0);
			int py = (int)pointAry.get(1);
			
			// A mode outside the four touch modes reads the fields but applies nothing.
			if ( mTool == ToolBox.OBJMOVE ) {
				mToolObjMove.putData(mTool, mUserDocsName, mCurrentPageInfo, px, py, targetuid, targetobjidx, uid, objidx);
			} else if ( mTool == ToolBox.OBJERASE ) {
				mToolObjEraser.putData(mTool, mUserDocsName, mCurrentPageInfo, px, py, targetuid, targetobjidx, uid, objidx);
			} else if ( mTool == ToolBox.OBJUNDO || mTool == ToolBox.OBJREDO ) {
				mToolObjTouch.putData(mTool, mUserDocsName, mCurrentPageInfo, px, py, targetuid, targetobjidx, uid, objidx);
			}
					
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * mTool must be one of the touch modes, or sendDrawJson will not use the "touch" key.
	 */
	public void sendDraw(int action, String uid, int objidx, String target_uid, int target_objidx, int x, int y ) {
		JSONObject objTouchJSON = new JSONObject();
		try {
			objTouchJSON.put("action", action);
			objTouchJSON.put("uid", uid);
			objTouchJSON.put("objidx", objidx);
			objTouchJSON.put("targetuid", target_uid);
			objTouchJSON.put("targetobjidx", target_objidx);
			
			JSONArray pointAry = new JSONArray();
			pointAry.put(x);
			pointAry.put(y);
			
			objTouchJSON.put("point", pointAry);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		// A fixed size of 180 is used whatever the lengths of the uid strings.
		super.sendDrawJson(mTool, objTouchJSON, 180);
	}

}
