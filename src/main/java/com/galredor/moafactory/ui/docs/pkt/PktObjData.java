package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;

public class PktObjData extends PktObj {

    final public static int OBJDATA_REQUEST 	= 1;	//패킷제출의뢰(교사용 요청 -> 학생에게 전달)
    final public static int OBJDATA_REQUEST_OK 	= 2;	//패킷제출(학생 -> 교사에게 응답)
    final public static int CONTENT_REQUEST_FAIL	   = 3;		//설문 거절(학생 -> 교사에게 응답)

    public PktObjData() {
        super(ToolBox.OBJDATA);
    }

    public PktObjData(int tool) {
        super(tool);
    }


    public void receivedObjData(int cmd, String sender, String packet1, String packet2, String packet3, String packet4, int err ) {

        if( cmd == OBJDATA_REQUEST_OK && err == 0 && sender.equalsIgnoreCase( DocsGlobal.mUserId )) {

            DocsFragment.mThis.downloadObjData(mUserDocsName, packet1, packet2, packet3, packet4);
        }
    }

    public void sendObjData( int cmd, String sender, String receiver, String data, String oldFileName, String newFileName ) {

        String pkt = String.format("%d%c%s%c%s%c%s%c%s%c%s%c%d",
                cmd, '\u0001',
                sender, '\u0001',
                receiver, '\u0001',
                data, '\u0001',
                oldFileName, '\u0001',
                newFileName, '\u0001',
                0 );

        super.sendTcpPacket( pkt );
    }
}
