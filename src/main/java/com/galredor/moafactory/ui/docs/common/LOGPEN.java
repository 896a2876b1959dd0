/*
 * Reads a fixed 16-byte pen record as four public ints (style, two widths, color) in the buffer's
 * byte order, advancing the position by exactly 16 bytes.
 */
package com.galredor.moafactory.ui.docs.common;

import java.nio.ByteBuffer;

public class LOGPEN {
    public static final int LOGPEN_SIZE = 16;

    public int lopnStyle;
    public int lopnWidthX;
    public int lopnWidthY;
    public int lopnColor;

    public LOGPEN() {
        this.lopnStyle = 0;
        this.lopnWidthX = 0;
        this.lopnWidthY = 0;
        this.lopnColor = 0;
    }

    public void putStream(ByteBuffer byteBuffer){
        lopnStyle = byteBuffer.getInt();
        lopnWidthX = byteBuffer.getInt();
        lopnWidthY = byteBuffer.getInt();
        lopnColor = byteBuffer.getInt();
    }
}
