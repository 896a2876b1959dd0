/*
 * Passes a string body to PktObj.sendTcpPacket, which prefixes it with DocsGlobal.getClassName's
 * result and mTool; receivedHtmlurl ignores its input.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.common.ToolBox;

public class PktHtmlurl extends PktObj {

    public PktHtmlurl() {
        super(ToolBox.HTMLURL);
    }

    public PktHtmlurl(int tool) {
        super(tool);
    }

    public void receivedHtmlurl( String packet )
    {
    }

    public void sendHtmlurl( String packet )
    {
        super.sendTcpPacket( packet );
    }
}
