/*
 * Reads and writes the binary body for image-placement objects, which PktObj.receivedUdpPacket
 * routes here for the screen-capture and mark tools. The layout is int x and int y, an 80-byte
 * UTF-16LE label, an int object index, an int byte count, then that many bytes of UTF-16LE file
 * id. receivedDraw decodes this into ToolBitmap.putData. sendDraw builds the same layout
 * little-endian and passes it to PktObj.sendUdpPacket tagged with mTool.
 */
package com.galredor.moafactory.ui.docs.pkt;

import android.graphics.Point;

import com.galredor.moafactory.ui.docs.tool.ToolBitmap;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PktBitmap extends PktObj {

    /**
     * Byte length of the label field, which holds 40 UTF-16 code units.
     */
    private final int MAX_LABELNAME = 80;
    private ToolBitmap mToolBitmap;

    public PktBitmap() {
        mToolBitmap = new ToolBitmap();
    }

    public PktBitmap(int tool) {
        super(tool);
        mToolBitmap = new ToolBitmap();
    }

    public void receivedDraw( ByteBuffer buffer, boolean ownData ) {
        int x = buffer.getInt();  //4[0]
        int y = buffer.getInt();  //4[4]

        byte[] byteLabelName = new byte[MAX_LABELNAME];
        buffer.get(byteLabelName);  //80[8]
        String uniLabelName = "";

        try {
            uniLabelName = new String(byteLabelName, "UTF-16LE");
            // trim also strips the trailing NUL characters left by zero padding, because they fall
            // below U+0020.
            uniLabelName = uniLabelName.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int objIndex = buffer.getInt();  //4[88]
        int dataSize = buffer.getInt();  //4[92]
        // A negative or overlong byte count drops the whole object instead of reading past the
        // buffer.
        if (dataSize < 0 || dataSize > buffer.remaining()) return;
        byte[] byteData = new byte[dataSize];
        buffer.get(byteData);

        String uniFileId = "";
        try {
            uniFileId = new String(byteData, "UTF-16LE");
            uniFileId = uniFileId.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mToolBitmap.putData(mTool, mUserDocsName, mCurrentPageInfo, x, y, uniFileId, uniLabelName, objIndex);
    }


    public void sendDraw(Point point, String fileId, String szLabelName, int nObjectIndex) {
        // UTF-16LE takes two bytes per char, so a 10-char id gives 20 payload bytes and a 116-byte
        // buffer.
        int payloadSize = fileId.length() * 2;
        ByteBuffer writeBuffer = ByteBuffer.allocate(96 + payloadSize);
        writeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        writeBuffer.putInt(point.x);  //4[0]
        writeBuffer.putInt(point.y);  //4[4]

        try {
            // A shorter label leaves the rest of its field zero, since allocate zero-fills and the
            // position then moves to 88; a longer one is cut to its 80 bytes.
            byte[] label = szLabelName.getBytes("UTF-16LE");
            writeBuffer.put(label, 0, Math.min(label.length, MAX_LABELNAME)); //80[8]
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ((Buffer) writeBuffer).position(88);
        writeBuffer.putInt(nObjectIndex);  //4[88]
        writeBuffer.putInt(payloadSize);  //4[92]

        try {
            writeBuffer.put(fileId.getBytes("UTF-16LE")); //NN[96]
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ((Buffer) writeBuffer).flip();
        super.sendUdpPacket( mTool, writeBuffer );
    }
}
