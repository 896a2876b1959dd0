/*
 * Carries a background color as one little-endian int. sendDraw writes it and passes it to
 * PktObj.sendUdpPacket, while receivedDraw only consumes those four bytes.
 */
package com.galredor.moafactory.ui.docs.pkt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PktColor extends PktObj
{

    public PktColor() {
    }

    public PktColor(int tool) {
        super(tool);
    }

    public void receivedDraw( ByteBuffer buffer, boolean ownData ) {
        buffer.getInt(); // current color, not used
    }

    public void sendDraw( int currentColor ) {
        ByteBuffer writeBuffer = ByteBuffer.allocate(4);
        writeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        writeBuffer.putInt(currentColor); //[0]4
        ((Buffer) writeBuffer).flip();
        super.sendUdpPacket( mTool, writeBuffer );
    }
}
