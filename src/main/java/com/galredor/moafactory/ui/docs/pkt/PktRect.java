/*
 * Carries rectangle strokes as a fixed 112-byte little-endian body: two corner points, line color,
 * brush color, line width, an 80-byte UTF-16LE label and a label index. receivedDraw rebuilds an
 * android Rect from the corners and hands everything to its ToolRect. The two sendDraw overloads
 * write the same layout before the inherited UDP send. One sends every field as zero, and the
 * other fills the fields from the caller's points and styles.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Point;
import android.graphics.Rect;

import com.galredor.moafactory.ui.docs.tool.ToolRect;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PktRect extends PktObj {
    private final int MAX_LABELNAME = 10 * 8;

    private ToolRect mToolRect = null;

    public PktRect() {
        mToolRect = new ToolRect();
    }

    public PktRect(int tool) {
        super(tool);
        mToolRect = new ToolRect();
    }

    @Override
    public void receivedDraw(ByteBuffer buffer, boolean ownData) {
        // This layout starts with the corners and puts the label index last.
        int startX = buffer.getInt();
        int startY = buffer.getInt();
        int endX = buffer.getInt();
        int endY = buffer.getInt();

        // Rect takes left, top, right, bottom as given, so corners dragged up or left give right <
        // left or bottom < top. No sorting is done here.
        Rect rect = new Rect(startX, startY, endX, endY);

        int lineColor = buffer.getInt();
        int brushColor = buffer.getInt();
        int lineWidth = buffer.getInt();

        byte[] bytes = new byte[MAX_LABELNAME];
        buffer.get(bytes);

        String labelname = "";
        try {
            labelname = new String(bytes, "UTF-16LE");
            // trim strips the NUL padding of a short label as well as spaces at either end.
            labelname = labelname.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int labelIndex = buffer.getInt();

        mToolRect.putData(mTool, mUserDocsName, mCurrentPageInfo, lineColor, brushColor, lineWidth, rect, labelname, labelIndex);
    }

    /**
     * Every numeric field is 0 and the label is empty, so the receiver gets a zero-sized Rect at
     * the origin, colors 0 and an empty label at index 0.
     */
    public void sendDraw() {
        // Layout: 4 corner ints + 2 colors + line width (28) + label 80 + label index 4 = 112 bytes.
        int capacity = 4 + 4 + 4 + 4 + 4 + 4 + 4 + MAX_LABELNAME + 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        try {
            // An empty string encodes to zero bytes, so this put leaves the position unchanged and
            // the label field stays zero from allocation.
            buffer.put("".getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The label index goes at offset 108 regardless of the label length.
        buffer.position(4 + 4 + 4 + 4 + 4 + 4 + 4 + MAX_LABELNAME);
        buffer.putInt(0);

        buffer.flip();

        super.sendUdpPacket(mTool, buffer);
    }

    /**
     * last_point becomes the start corner and cur_point the end corner, so the order in which the
     * caller passes them decides which corner the receiver treats as left and top.
     */
    public void sendDraw(int lineColor, int brushColor, float linewidth, Point last_point, Point cur_point, String labelName, int labelIndex) {

        int capacity = 4 + 4 + 4 + 4 + 4 + 4 + 4 + MAX_LABELNAME + 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(last_point.x);
        buffer.putInt(last_point.y);
        buffer.putInt(cur_point.x);
        buffer.putInt(cur_point.y);
        buffer.putInt(lineColor);
        buffer.putInt(brushColor);
        // The float width is truncated toward zero, so 1.5 is sent as 1.
        buffer.putInt((int) linewidth);
        try {
            // Labels longer than 40 characters are cut to their 80-byte field.
            byte[] label = labelName.getBytes("UTF-16LE");
            buffer.put(label, 0, Math.min(label.length, MAX_LABELNAME));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This uses the same fixed offset 108 as the zero variant, so the receiver finds the index
        // however long the label was.
        buffer.position(4 + 4 + 4 + 4 + 4 + 4 + 4 + MAX_LABELNAME);
        buffer.putInt(labelIndex);

        buffer.flip();

        super.sendUdpPacket(mTool, buffer);
    }
}
