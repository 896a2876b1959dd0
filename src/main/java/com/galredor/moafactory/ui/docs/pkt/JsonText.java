/*
 * Turns a received JSON text object into a ToolText.putData call. It reads the object index, user
 * id, text, font size, a four-element rect and a hex text color. A nested "font" object supplies
 * the weight, italic and underline values that become the style flags. Only a receiving path
 * exists here.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Rect;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.tool.ToolText;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonText extends JsonObj {

    private ToolText mToolText;

    public JsonText() {
        mToolText = new ToolText();
    }

    public JsonText(int tool) {
        super(tool);
        mToolText = new ToolText();
    }

    public void receivedDraw(JSONObject response) {
        if( response == null)  return;

        try {
            int nObjIdx	= GlobalUtil.JsonGetInt(response, "nObjIdx");
            String szUserID	= GlobalUtil.JsonGetString(response, "szUserID");
            String szText	= GlobalUtil.JsonGetString(response, "szText");
            int nFontSize = GlobalUtil.JsonGetInt(response, "nFontSize");
            JSONArray txtRectArray = GlobalUtil.JsonGetArray( response, "rect");
            // Each element must decode as an Integer for its (int) cast; any other numeric type
            // throws and is rethrown below.
            Rect rcText = new Rect((int) txtRectArray.get(0), (int) txtRectArray.get(1), (int) txtRectArray.get(2), (int) txtRectArray.get(3) );

            String szTextColor = GlobalUtil.JsonGetString(response, "stColor");
            int clrText = hexColorStringToInt(szTextColor);
            JSONObject nLogFont = GlobalUtil.JsonGetObject( response, "font");
            boolean bold;
            int weight = GlobalUtil.JsonGetInt( nLogFont, "lfWeight" );
            // Only a weight of exactly 700 counts as bold, so 600 or 800 are passed as not bold.
            bold = (weight == 700); // 700 means FW_BOLD
            byte italic			= (byte) GlobalUtil.JsonGetInt(nLogFont, "lfItalic");
            byte underlined	    = (byte) GlobalUtil.JsonGetInt(nLogFont, "lfUnderline");

            // Bold goes in as 1 or 0, while italic and underline go in as their raw byte values.
            mToolText.putData(mTool, mUserDocsName, mCurrentPageInfo, szText, nFontSize, bold?1:0, italic, underlined, clrText, rcText, szUserID, nObjIdx);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
