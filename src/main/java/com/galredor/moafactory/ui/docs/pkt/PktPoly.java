/*
 * Serializes polyline strokes as a line color, an 80-byte UTF-16LE label, a label index, a short
 * line width and a point count, followed by the x,y coordinates as shorts. receivedDraw decodes
 * the coordinates into a short array and passes them to its ToolPoly, dropping packets that have
 * no points. sendDraw builds the same layout for the inherited UDP send.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.tool.ToolPoly;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PktPoly extends PktObj {
    private static final String TAG = "PktPoly";
    private final int MAX_LABELNAME = 10 * 8;

    private ToolPoly mToolPoly = null;

    public PktPoly() {
        mToolPoly = new ToolPoly();
    }

    public PktPoly(int tool) {
        super(tool);
        mToolPoly = new ToolPoly();
    }

    @Override
    public void receivedDraw(ByteBuffer buffer, boolean ownData) {
        int lineColor = buffer.getInt(); // Line color

        byte[] bytes = null;
        String labelname = "";

        bytes = new byte[MAX_LABELNAME];
        buffer.get(bytes);

        try {
            labelname = new String(bytes, "UTF-16LE");
            labelname = labelname.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int labelIndex = buffer.getInt();
        short lineWidth = buffer.getShort();
        // count is a number of points, not of shorts; sendDraw writes points.size() / 2 here.
        short count = buffer.getShort();

        // A zero or negative count stops before any coordinate is read, so the tool is never
        // called for an empty stroke.
        if(count <= 0) {
            return;
        }

        // Each point is two shorts, x then y, so a count of 3 reads 6 values.
        int size = count * 2;
        short[] points = new short[size];

        for (int ii = 0; ii < size; ii++) {
            points[ii] = buffer.getShort();
        }

        mToolPoly.putData(mTool, mUserDocsName, mCurrentPageInfo, lineColor, lineWidth, points, labelname, labelIndex);
    }

    /**
     * points is a flat list of alternating x and y values. With an odd size every value is still
     * written, but the count covers only whole pairs; 7 values send count 3, and the receiver
     * reads 6.
     */
    public void sendDraw(ArrayList<Short> points, int lineColor, float lineWidth, String labelname, int labelIndex) {
        int count = points.size();
        // The fixed part is 4 + 80 + 4 + 2 + 2 = 92 bytes, plus two bytes per coordinate.
        int capacity = 4 + MAX_LABELNAME + 4 + 2 + 2 + 2 * count;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(lineColor); // Line color
        try {
            // Labels longer than 40 characters are cut to their 80-byte field.
            byte[] label = labelname.getBytes("UTF-16LE");
            buffer.put(label, 0, Math.min(label.length, MAX_LABELNAME));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buffer.position(4 + MAX_LABELNAME);
        buffer.putInt(labelIndex);
        // The float width is truncated toward zero, so 2.9 is sent as 2.
        buffer.putShort((short) lineWidth);
        buffer.putShort((short) (count / 2));
        for (int ii = 0; ii < count; ii++) {
            buffer.putShort(points.get(ii));
        }

        buffer.flip();

        super.sendUdpPacket(mTool, buffer);
    }
}
