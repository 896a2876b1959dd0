/*
 * Handles mark objects in both directions. receivedDraw unpacks objidx, uid, filename and a point,
 * then places the bitmap through its ToolBitmap. sendDraw builds the same fields into JSON and
 * hands them to sendDrawJson with an estimated packet size.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Point;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.tool.ToolBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMark extends JsonObj {
	
	private ToolBitmap 		mToolBitmap 		= new ToolBitmap();

	public JsonMark() {
		super();
	}
	
	public JsonMark(int tool) {
		super(tool);
	}
	
	public void receivedDraw(JSONObject mark) {
		if ( mark == null )
			return;
		
		try {
			GlobalUtil.JsonGetInt(mark, "filesize");
			// These keys differ from the capture object's, which uses nObjIdx, szUserID and
			// szFileName.
			int objidx = GlobalUtil.JsonGetInt(mark, "objidx");
			String uid = GlobalUtil.JsonGetString(mark, "uid");
			String filename = GlobalUtil.JsonGetString(mark, "filename");
			
			JSONArray pointAry = GlobalUtil.JsonGetArray(mark, "point");
			if ( pointAry.length() > 0 ) {
				int px = (int)pointAry.get(0);
				int py = (int)pointAry.get(1);

				mToolBitmap.putData(mTool, mUserDocsName, mCurrentPageInfo, px, py, filename, uid, objidx);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * mTool must be ToolBox.MARK so that sendDrawJson wraps the object under the "mark" key.
	 */
	public void sendDraw(Point p, String filename, String uid, int objidx) {
		JSONObject markJSON = new JSONObject();
		try {
			markJSON.put("objidx", objidx);
			markJSON.put("uid", uid);
			markJSON.put("filename", filename);
			// A fixed value is sent whatever the file name's length.
			markJSON.put("filesize", 44);

			JSONArray pointAry = new JSONArray();
			pointAry.put(p.x);
			pointAry.put(p.y);
			markJSON.put("point", pointAry);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		// Two bytes per file-name character plus a fixed 96; "a.png" gives 5*2 + 32 + 64 = 106.
		int size = (filename.length() * 2) + 32 + 64;
		super.sendDrawJson(mTool, markJSON, size);
	}
}
