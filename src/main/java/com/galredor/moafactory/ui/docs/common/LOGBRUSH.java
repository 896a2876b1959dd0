/*
 * Reads a fixed 12-byte brush record as three ints in the buffer's current byte order; nothing
 * here writes it back.
 */
package com.galredor.moafactory.ui.docs.common;

import java.nio.ByteBuffer;

public class LOGBRUSH {
    public static final int LOGBRUSH_SIZE = 12;

    private int lbStyle;
    private int lbColor;
    private int lbHatch;

    public LOGBRUSH(){
        this.lbStyle = 0;
        this.lbColor = 0;
        this.lbHatch = 0;
    }

    public void putStream(ByteBuffer byteBuffer){
        lbStyle = byteBuffer.getInt();
        lbColor = byteBuffer.getInt();
        lbHatch = byteBuffer.getInt();
    }

}
