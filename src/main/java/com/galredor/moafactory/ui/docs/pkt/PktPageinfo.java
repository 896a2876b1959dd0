package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;

// TCP Send & Received
public class PktPageinfo extends PktObj {
    public PktPageinfo() { super(19); }

    public PktPageinfo(int tool) {
        super(tool);
    }

    @Override
    public void receivedPageinfo(int pageno, String srcName, String tagetName, String tagetTime) {
        DocsFragment.mThis.downloadDoc(mUserDocsName, pageno, srcName, tagetName, tagetTime);
    }

    public void sendPageinfo(int pageno, String srcName, String tagetName, String tagetTime) {
        super.sendTcpPacket(String.format("%d%c%s%c%s%c%s", pageno, '\u0001',
                srcName, '\u0001', tagetName, '\u0001', tagetTime));
    }
}
