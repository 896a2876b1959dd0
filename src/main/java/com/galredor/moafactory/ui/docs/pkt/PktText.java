/*
 * Decodes text objects and passes them to its ToolText. The body holds four rectangle ints, a
 * LOGFONT structure, text size and color, an 80-byte label with its index, and a length-prefixed
 * UTF-16LE string.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Rect;

import com.galredor.moafactory.ui.docs.common.LOGFONT;
import com.galredor.moafactory.ui.docs.tool.ToolText;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PktText extends PktObj {
    private final int MAX_LABELNAME = 10 * 8;

    private ToolText mToolText = null;

    public PktText() {
        mToolText = new ToolText();
    }

    public PktText(int tool) {
        super(tool);
        mToolText = new ToolText();
    }

    @Override
    public void receivedDraw(ByteBuffer buffer, boolean ownData) {
        String text = "";

        int left = buffer.getInt();
        int top = buffer.getInt();
        int right = buffer.getInt();
        int bottom = buffer.getInt();

        Rect rect = new Rect(left, top, right, bottom);

        LOGFONT logFont = new LOGFONT();
        // LOGFONT consumes its own bytes from the buffer, so every field after it is found only if
        // it reads exactly its stored size.
        logFont.putStream(buffer);

        logFont.getLfHeight();
        // Only weight 700 counts as bold; any other weight, such as 400, gives 0.
        int bold = logFont.getLfWeight() == 700 ? 1 : 0; // 700 : BOLD, 400 : SOLID
        byte italic = logFont.getLfItalic();
        byte underline = logFont.getLfUnderline();

        int textSize = buffer.getInt();
        int textColor = buffer.getInt();

        byte[] bytes = new byte[MAX_LABELNAME];
        buffer.get(bytes);
        String labelname = "";
        try {
            labelname = new String(bytes, "UTF-16LE");
            labelname = labelname.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int labelIndex = buffer.getInt();

        // length counts bytes, not characters, so a two-character string has length 4.
        int length = buffer.getInt();

        // A negative length, or one larger than what remains, drops the whole object before
        // allocation, and the tool is not called.
        if (length < 0 || length > buffer.remaining()) {
            return;
        }

        bytes = new byte[length];
        buffer.get(bytes);

        try {
            text = new String(bytes, "UTF-16LE");
            // trim removes trailing NULs, and also any leading or trailing spaces and newlines
            // that belong to the text itself.
            text = text.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mToolText.putData(mTool, mUserDocsName, mCurrentPageInfo, text, textSize, bold, italic, underline, textColor, rect, labelname, labelIndex);
    }
}
