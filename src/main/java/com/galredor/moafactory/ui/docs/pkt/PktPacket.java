/*
 * Wraps a drawing body in a header on send and strips that header on receipt. The header is 256
 * bytes of UTF-16LE document name, a short auth mode, a short draw mode and an int body size, all
 * little-endian. pack builds the outgoing packet around mBuffer using the background file name of
 * the currently selected board view. unPack reads the header fields into this object and returns
 * mBuffer positioned at the start of the body. Call unPack before getCurrentPageInfo or
 * getAuthMode; until then they return null or zero.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PktPacket {

    private final int MAX_CURRENT_PAGEINFO = 1 * 8 * 32; // 1 Byte * 8 * 32 => 256 Byte

    private ByteBuffer mBuffer = null;
    private String mCurrentPageInfo = null;
    private short mAuthMode;
    private short mDrawMode;

    private UserDocsManage mUserDocsManage = null;

    public PktPacket(ByteBuffer buffer) {
        // The document manager comes from the fragment's static instance, so that instance must
        // exist before any packet is created.
        mUserDocsManage = DocsFragment.mThis.mUserDocsManage;
        mBuffer = buffer;
        if(mBuffer != null) {
            mBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public short getDrawMode() {
        return mDrawMode;
    }

    public void setDrawMode(short drawMode) {
        mDrawMode = drawMode;
    }

    public String getCurrentPageInfo() {
        return mCurrentPageInfo;
    }

    public short getAuthMode() {
        return mAuthMode;
    }

    public ByteBuffer pack() {
        // The size field takes mBuffer's capacity. It matches the bytes copied only when mBuffer's
        // remaining bytes span its full capacity, as with the flipped, exactly sized buffers the
        // sendDraw methods build.
        int body_size = mBuffer.capacity();
        // The header is 256 + 2 + 2 + 4 = 264 bytes, so a 180-byte touch body gives a capacity of
        // 444.
        int capacity = 4 + 4 + MAX_CURRENT_PAGEINFO + body_size;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        String currentDoc = null;

        try {
            // An empty name is used when there is no list manager or no selected view, which
            // leaves the name field all zero.
            currentDoc = "";
            DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
            if(docsListManage != null) {
                BoardView boardView = (BoardView) docsListManage.getSelectedView();
                if(boardView != null) {
                    currentDoc = boardView.getBkFileName();
                }
            }
            buffer.put(currentDoc.getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Skipping to 256 keeps the shorts at a fixed offset whatever the name length.
        buffer.position(MAX_CURRENT_PAGEINFO);
        buffer.putShort((short) 3); // auth mode
        buffer.putShort(mDrawMode);
        buffer.putInt(body_size);
        // put copies mBuffer's remaining bytes and advances its position.
        buffer.put(mBuffer);
        buffer.flip();

        return buffer;
    }

    public ByteBuffer unPack() {
        if(mBuffer == null) {
            return null;
        }

        byte[] bytes = new byte[MAX_CURRENT_PAGEINFO];
        mBuffer.get(bytes);
        try {
            mCurrentPageInfo = new String(bytes, "UTF-16LE");
            mCurrentPageInfo = mCurrentPageInfo.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mAuthMode = mBuffer.getShort();
        mDrawMode = mBuffer.getShort();

        // The size is read only to step past it; the body is taken as everything left in mBuffer.
        mBuffer.getInt(); // body size

        return mBuffer;
    }
}
