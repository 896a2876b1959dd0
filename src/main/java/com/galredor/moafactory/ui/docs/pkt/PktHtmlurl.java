package com.galredor.moafactory.ui.docs.pkt;

public class PktHtmlurl extends PktObj {

    public PktHtmlurl() {
        super(22);
    }

    public PktHtmlurl(int tool) {
        super(tool);
    }

    /**
     * Incoming URL packets are ignored.
     */
    public void receivedHtmlurl( String packet )
    {
    }

    public void sendHtmlurl( String packet )
    {
        super.sendTcpPacket( packet );
    }
}
