package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;

// TCP Send & Received
public class PktPageinfo extends PktObj {
    public PktPageinfo() { super(ToolBox.CONTENT); }

    public PktPageinfo(int tool) {
        super(tool);
    }

    @Override
    public void receivedPageinfo(int action, String pageGroup, String pageTitle, String fileName) {
        DocsFragment.mThis.downloadDoc(mUserDocsName, action, pageGroup, pageTitle, fileName);
    }

    public void sendPageinfo(int action, String pageGroup, String pageTitle, String fileName) {
        super.sendTcpPacket(String.format("%d%c%s%c%s%c%s", action, '\u0001',
                pageGroup, '\u0001', pageTitle, '\u0001', fileName));
    }
}
