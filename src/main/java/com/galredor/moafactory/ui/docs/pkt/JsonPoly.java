/*
 * Converts freehand stroke objects between JSON and the ToolPoly drawing tool. receivedDraw reads
 * the color, object index, user id, width and a "point" array of [x, y] pairs, then hands them to
 * ToolPoly.putData. sendDraw builds the same keys from a flat list of shorts and passes them to
 * JsonObj.sendDrawJson. Both pass on mTool, mUserDocsName and mCurrentPageInfo from the base class
 * as those fields stand at call time.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.tool.ToolPoly;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPoly extends JsonObj {

    private static final String TAG = "JsonPoly";
    private ToolPoly mToolPoly;

    public JsonPoly() {
        mToolPoly = new ToolPoly();
    }

    public JsonPoly(int tool) {
        super(tool);
        mToolPoly = new ToolPoly();
    }

    public void receivedDraw(JSONObject response) {
        if( response == null) return;

        try {
            String  color = GlobalUtil.JsonGetString( response, "color");
            int nObjIdx   = GlobalUtil.JsonGetInt(response, "objidx");
            String szUserID  = GlobalUtil.JsonGetString( response, "uid");
            int  nPenWidth    = GlobalUtil.JsonGetInt(response, "width");
            JSONArray polyPtArray =  GlobalUtil.JsonGetArray(response, "point");

            int arrayCount = polyPtArray.length();
            if (arrayCount > 0) {
                // Points are flattened as x0, y0, x1, y1, so [[3,4],[5,6]] gives data {3,4,5,6},
                // twice arrayCount long. An empty point array reaches no tool call at all.
                short[] data = new short[arrayCount*2];
                int index = 0;

                for(int i=0; i<arrayCount; i++) {
                    JSONArray objArray = polyPtArray.getJSONArray(i);
                    // The short cast keeps only the low 16 bits, so coordinates outside
                    // -32768..32767 wrap around.
                    data[index++] = (short) objArray.getInt(0);
                    data[index++] = (short) objArray.getInt(1);
                }

                int lineColor = hexColorStringToInt( color);

                mToolPoly.putData(mTool, mUserDocsName, mCurrentPageInfo, lineColor, (short)nPenWidth, data, szUserID, nObjIdx);
            }

        } catch (Exception e) {
            // Any parse failure, including a malformed point pair, is rethrown unchecked before
            // putData runs, so no partial stroke reaches the tool.
            throw new RuntimeException(e);
        }


    }

    public void sendDraw(ArrayList<Short> data, int lineColor, float penWidth, String szUserId, int nObjIdx ) {
        JSONObject data_json = new JSONObject();

        try {
            // data holds interleaved x, y values, so the point count is half its size; 6 entries
            // give count 3.
            int numberOfPoint = data.size() / 2;
            String color_text = intToHexColorString(lineColor);

            data_json.put("color", color_text );
            data_json.put( "count", numberOfPoint );
            data_json.put( "objidx", nObjIdx );
            data_json.put( "uid", szUserId );
            // Width is truncated toward zero, so 2.9 is sent as 2.
            data_json.put( "width", (int)penWidth );

            JSONArray polyPtArray =  new JSONArray( );

            int index = 0;
            // Each pass reads two entries, so data must have an even size; an odd size makes the
            // second get run past the end and throw IndexOutOfBoundsException.
            while( index < data.size()) {
                JSONArray objArray = new JSONArray();
                objArray.put(data.get(index++));
                objArray.put(data.get(index++));
                polyPtArray.put( objArray );
            }
            data_json.put( "point", polyPtArray );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        int preObjLength = 92;
        // The size passed on grows by two per short, so 10 shorts give 92 + 20 = 112.
        int totalSize = preObjLength + 2*data.size();

        super.sendDrawJson( mTool, data_json, totalSize );
    }

}
