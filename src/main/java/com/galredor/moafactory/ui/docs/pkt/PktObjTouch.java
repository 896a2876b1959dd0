/*
 * Encodes and decodes the fixed 180-byte little-endian body for object touch, move and erase
 * actions. In this body, a source object and a target object are each identified by a UTF-16LE
 * label and an integer index. receivedDraw reads the fields in wire order and hands them to one of
 * three tool objects, chosen by mTool. sendDraw writes the same layout and passes it to the
 * inherited UDP send along with mTool. Both sides must agree on the 80-byte label fields, which
 * hold up to 40 UTF-16 code units padded with zero bytes.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.tool.ToolObjEraser;
import com.galredor.moafactory.ui.docs.tool.ToolObjMove;
import com.galredor.moafactory.ui.docs.tool.ToolObjTouch;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PktObjTouch extends PktObj {
    public static final int OBJTOUCH_UNDO = 1;
    public static final int OBJTOUCH_REDO = 2;
    public static final int OBJTOUCH_ERASE = 3;
    public static final int OBJTOUCH_MOVE = 4;
    /**
     * Label fields are 80 bytes, which is 40 UTF-16LE code units. The zero padding decodes to NUL
     * characters, and trim() removes them because they are not above space.
     */
    private final int MAX_LABELNAME = 10 * 8;

    private ToolObjTouch mToolObjTouch = null;
    private ToolObjMove mToolObjMove = null;
    private ToolObjEraser mToolObjEraser = null;

    public PktObjTouch() {
        mToolObjTouch = new ToolObjTouch();
        mToolObjMove = new ToolObjMove();
        mToolObjEraser = new ToolObjEraser();
    }

    public PktObjTouch(int tool) {
        super(tool);
        mToolObjTouch = new ToolObjTouch();
        mToolObjMove = new ToolObjMove();
        mToolObjEraser = new ToolObjEraser();
    }

    @Override
    public void receivedDraw(ByteBuffer buffer, boolean ownData) {
        // The page number is read only to advance the buffer. The page passed on to the tools is
        // the inherited mCurrentPageInfo.
        buffer.getInt(); // Page No

        byte[] bytes = null;
        String labelname = "", targetLabelName = "";

        bytes = new byte[MAX_LABELNAME];
        buffer.get(bytes);

        try {
            labelname = new String(bytes, "UTF-16LE");
            labelname = labelname.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // After the first label the order is index, then start coordinates sx and sy, then the
        // target label and target index, matching sendDraw.
        int labelIndex = buffer.getInt();
        int sx = buffer.getInt();
        int sy = buffer.getInt();

        bytes = new byte[MAX_LABELNAME];
        buffer.get(bytes);

        try {
            targetLabelName = new String(bytes, "UTF-16LE");
            targetLabelName = targetLabelName.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int targetLabelIndex = buffer.getInt();

        // OBJMOVE and OBJERASE get their own tools, and every other tool code falls through to
        // mToolObjTouch. Note that the argument order puts the target label and index before the
        // source label and index.
        if (mTool == ToolBox.OBJMOVE) { // move objects
            mToolObjMove.putData(mTool, mUserDocsName, mCurrentPageInfo, sx, sy, targetLabelName, targetLabelIndex, labelname, labelIndex);
        } else if (mTool == ToolBox.OBJERASE) { // erase object
            mToolObjEraser.putData(mTool, mUserDocsName, mCurrentPageInfo, sx, sy, targetLabelName, targetLabelIndex, labelname, labelIndex);
        } else {
            mToolObjTouch.putData(mTool, mUserDocsName, mCurrentPageInfo, sx, sy, targetLabelName, targetLabelIndex, labelname, labelIndex);
        }
    }

    public void sendDraw(int pageno, String labelname, int labelIndex, String targetLabelName, int targetLabelIndex, int sx, int sy) {
        // Layout: page 4 + label 80 + index 4 + sx 4 + sy 4 + target label 80 + target index 4 = 180 bytes.
        int capacity = 2 * MAX_LABELNAME + 4 + 4 + 4 + 4 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(pageno);
        try {
            // Labels longer than 40 characters are cut to their 80-byte field.
            byte[] label = labelname.getBytes("UTF-16LE");
            buffer.put(label, 0, Math.min(label.length, MAX_LABELNAME));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Jumping to offset 84 skips the zero padding left by a shorter label. For example, a
        // 3-character label writes 6 bytes and the other 74 stay zero from allocation.
        buffer.position(4 + MAX_LABELNAME);
        buffer.putInt(labelIndex);
        buffer.putInt(sx);
        buffer.putInt(sy);
        try {
            buffer.put(targetLabelName.getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The target index always sits in the last 4 bytes, at offset 176, after the padded target label.
        buffer.position(capacity - 4);
        buffer.putInt(targetLabelIndex);

        // flip sets the limit to the current position, 180, and rewinds to 0 so the sender reads
        // the whole body.
        buffer.flip();

        super.sendUdpPacket(mTool, buffer);
    }
}
