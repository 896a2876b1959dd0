/*
 * Turns a received screen-capture JSON object into a bitmap placement. It reads the object index,
 * user id, file name and point, and passes them with the tool, document name and page set by
 * setProperty to its own ToolBitmap.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.tool.ToolBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBitmap extends JsonObj {
	
	private ToolBitmap		mToolBitmap			= new ToolBitmap();

	public JsonBitmap() {
		super();
	}
	
	public JsonBitmap(int tool) {
		super(tool);
	}
	
	public void receivedDraw(JSONObject bitmap) {
		if ( bitmap == null )
			return;
		
		try {
			// The file-name size is read but not used.
			GlobalUtil.JsonGetInt(bitmap, "nFileNameSize");
			int objidx = GlobalUtil.JsonGetInt(bitmap, "nObjIdx");
			String uid = GlobalUtil.JsonGetString(bitmap, "szUserID");
			String filename = GlobalUtil.JsonGetString(bitmap, "szFileName");
			
			JSONArray pointAry = GlobalUtil.JsonGetArray(bitmap, "point");
			// An empty point array skips the draw; a non-empty one must hold at least x and y.
			if ( pointAry.length() > 0 ) {
				// The unboxing cast needs an Integer element; any other number type throws
				// ClassCastException, which is wrapped below.
				int px = (int)pointAry.get(0);
				int py = (int)pointAry.get(1);

				mToolBitmap.putData(mTool, mUserDocsName, mCurrentPageInfo, px, py, filename, uid, objidx);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
