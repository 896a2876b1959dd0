package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.FuncServer;

public class PktBoardControl extends PktObj {

    final public static int CONTROL_BOARDSUBMIT = 1;	//보조칠판 제출의뢰(교사용 요청 -> 학생에게 전달)
    final public static int CONTROL_BOARDSUBMIT_REQUEST = 2;	//보조칠판 제출(학생 -> 교사에게 응답)

    public PktBoardControl() {
        super(ToolBox.BOARDCONTROL);
    }

    public PktBoardControl(int tool) {
        super(tool);
    }


    public void receivedBoardControl( int usrc, String pkt ) {

        DocsFragment.mThis.receivedBoardControl(usrc, pkt);
    }

    public void sendBoardSubmit( String targetID, int nWhiteboardCount ) {

        String body = String.format("%d%c%s%c%d",
                CONTROL_BOARDSUBMIT, '\u0001',
                targetID, '\u0001',
                nWhiteboardCount );

        String pkt = String.format("%s%c%d%c%s",
                "EMEETPLUS4_COMMON_WB", '\u0001',
                mTool, '\u0001',
                body );

        FuncServer.getInstance().sendTcpPacket( (short) 224, pkt, false );
    }
}
