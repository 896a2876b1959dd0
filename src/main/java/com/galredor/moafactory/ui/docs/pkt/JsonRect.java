/*
 * Converts rectangle-style shape objects between JSON and the ToolRect drawing tool. receivedDraw
 * reads the line and brush colors, object index, user id, width and a four-element "rect" array
 * into a Rect for ToolRect.putData. sendDraw writes the same keys and hands them to
 * JsonObj.sendDrawJson with a fixed size of 112. The no-argument sendDraw emits that same message
 * shape filled with empty strings and zeros. Received calls use the base class's mTool,
 * mUserDocsName and mCurrentPageInfo as they stand when called.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Point;
import android.graphics.Rect;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.tool.ToolRect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRect extends JsonObj {

    private static final String TAG = "PktPoly";
    private ToolRect mToolRect;

    public JsonRect() {
        mToolRect = new ToolRect();
    }

    public JsonRect(int tool) {
        super(tool);
        mToolRect = new ToolRect();
    }

    public void receivedDraw(JSONObject response) {
        if (response == null) return;

        try {
            String string_lineColor = GlobalUtil.JsonGetString(response, "linecolor");
            String string_brushColor = GlobalUtil.JsonGetString(response, "brushcolor");
            int nObjIdx = GlobalUtil.JsonGetInt(response, "objidx");
            String szUserID = GlobalUtil.JsonGetString(response, "uid");
            int nPenWidth = GlobalUtil.JsonGetInt(response, "width");
            JSONArray rectArray = GlobalUtil.JsonGetArray(response, "rect");

            // The brush color becomes the fill color and the line color the outline, each parsed
            // by the base class's hex converter.
            int bgColor = hexColorStringToInt(string_brushColor);
            int lineColor = hexColorStringToInt(string_lineColor);
            // The array is read as left, top, right, bottom. Each (int) cast needs the element to
            // be an Integer; a value decoded as Long or Double throws ClassCastException, which
            // the catch rethrows.
            Rect rect = new Rect( (int)rectArray.get(0), (int)rectArray.get(1), (int)rectArray.get(2), (int)rectArray.get(3) );
            mToolRect.putData(mTool, mUserDocsName, mCurrentPageInfo, lineColor, bgColor, nPenWidth, rect, szUserID, nObjIdx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public void sendDraw(int lineColor, int bgColor, float penWidth, Point start, Point end, String szUserId, int nObjIdx) {
        JSONObject data_json = new JSONObject();

        try {
            String lineColor_text = intToHexColorString(lineColor);
            String bgColor_text = intToHexColorString(bgColor);

            data_json.put("linecolor", lineColor_text);
            data_json.put("brushcolor", bgColor_text);
            data_json.put("objidx", nObjIdx);
            data_json.put("uid", szUserId);
            data_json.put("width", (int) penWidth);

            JSONArray rectArray = new JSONArray();
            // Start and end fill the array in the order receivedDraw reads it, so a round trip
            // gives Rect(start.x, start.y, end.x, end.y). Nothing is sorted, so a drag up or left
            // yields left > right or top > bottom.
            rectArray.put(start.x);
            rectArray.put(start.y);
            rectArray.put(end.x);
            rectArray.put(end.y);
            data_json.put("rect", rectArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        int totalSize = 112;

        super.sendDrawJson(mTool, data_json, totalSize);
    }

    /**
     * Sends the full key set under the current mTool, with both colors and the uid empty and the
     * index, width and all four rect values zero.
     */
    public void sendDraw() {
        JSONObject data_json = new JSONObject();

        try {
            String lineColor_text = "";
            String bgColor_text = "";

            data_json.put("linecolor", lineColor_text);
            data_json.put("brushcolor", bgColor_text);
            data_json.put("objidx", 0);
            data_json.put("uid", "");
            data_json.put("width", 0);

            JSONArray rectArray = new JSONArray();
            rectArray.put(0);
            rectArray.put(0);
            rectArray.put(0);
            rectArray.put(0);
            data_json.put("rect", rectArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        int totalSize = 112;

        super.sendDrawJson(mTool, data_json, totalSize);
    }

}
