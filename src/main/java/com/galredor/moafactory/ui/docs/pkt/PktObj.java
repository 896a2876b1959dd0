package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.FuncServer;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;

import java.nio.ByteBuffer;

public class PktObj
{
    private static PktObj mMyInstance = null;
    public static PktObj getInstance( ) {
        if( mMyInstance == null ) {
            mMyInstance = new PktObj();
            mMyInstance.mPktPoly = new PktPoly();
            mMyInstance.mPktPageinfo = new PktPageinfo();
            mMyInstance.mPktBitmap = new PktBitmap();
            mMyInstance.mPktRect = new PktRect();
            mMyInstance.mPktText = new PktText();
            mMyInstance.mPktObjTouch = new PktObjTouch();
            mMyInstance.mPktHtmlurl = new PktHtmlurl();
            mMyInstance.mPktColor = new PktColor();
            mMyInstance.mPktObjData = new PktObjData();
            mMyInstance.mPktBoardControl = new PktBoardControl();
        }
        return mMyInstance;
    }

    public static void release( ) {
        mMyInstance = null;
    }

    private PktPoly mPktPoly = null;
    private PktRect mPktRect = null;
    private PktText mPktText = null;
    private PktBitmap mPktBitmap = null;
    private PktObjTouch mPktObjTouch = null;
    private PktPageinfo mPktPageinfo = null;
    private PktHtmlurl mPktHtmlurl = null;
    private PktColor mPktColor = null;
    private PktObjData mPktObjData = null;
    private PktBoardControl mPktBoardControl = null;

    public UserDocsManage mUserDocsManage = null;
    protected int mTool;
    protected String mUserDocsName;
    protected String mCurrentPageInfo;

    public PktObj() {
        init();
    }

    public PktObj(int tool) {
        init();
        mTool = tool;
    }

    private void init() {
        if( DocsFragment.mThis != null ) mUserDocsManage = DocsFragment.mThis.mUserDocsManage;
    }

    public void setProperty(int tool, String userDocsName, String currentPageInfo) {
        mTool = tool;
        mUserDocsName = userDocsName;
        mCurrentPageInfo = currentPageInfo;
    }

    /**
     * Overridden by the drawing packets; the base does nothing.
     */
    public void receivedDraw(ByteBuffer buffer, boolean ownData) {
    }

    /**
     * Overridden by PktPageinfo; the base does nothing.
     */
    public void receivedPageinfo(int action, String pageGroup, String pageTitle, String fileName) {
    }

    public void receivedUdpPacket(String userDocsName, ByteBuffer buffer, boolean ownData)
    {
        PktPacket packet = new PktPacket(buffer);
        ByteBuffer dataBuffer = packet.unPack();
        if (dataBuffer == null) return;

        short eDrawMode = packet.getDrawMode();

        if (userDocsName.equalsIgnoreCase("EMEETPLUS4_DISCUSSION_WB")) {
            userDocsName = mUserDocsManage.makeUserDocsName_DiscussionClass(packet.getCurrentPageInfo(), false);
        }
        switch (eDrawMode) {
            case ToolBox.SCRCAPRECT:
            case ToolBox.SCRCAPWINDOW:
            case ToolBox.MARK:
                if( mPktBitmap == null ) break;
                mPktBitmap.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktBitmap.receivedDraw(dataBuffer, ownData);
                break;

            case ToolBox.LINE:
            case ToolBox.RECT:
            case ToolBox.FILLRECT:
            case ToolBox.ELLIPSE:
            case ToolBox.FILLELLIPSE:
            case ToolBox.ERASERRECT:
            case ToolBox.ERASERALL:
            case ToolBox.TRIANGLE:
            case ToolBox.FILLTRIANGLE:
            case ToolBox.RIGHTTRIANGLE:
            case ToolBox.FILLRIGHTTRIANGLE:
            case ToolBox.PENTAGON:
            case ToolBox.FILLPENTAGON:
            case ToolBox.HEXAGON:
            case ToolBox.FILLHEXAGON:
            case ToolBox.DIAMOND:
            case ToolBox.FILLDIAMOND:
            case ToolBox.ARROWLINE:
            case ToolBox.XYCOORDINATE:
            case ToolBox.DOTLINE:
                if( mPktRect == null ) break;
                mPktRect.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktRect.receivedDraw(dataBuffer, ownData);
                break;

            case ToolBox.PEN:
            case ToolBox.MASKPEN:
            case ToolBox.ERASERPEN:
            case ToolBox.CRAYONPEN:
            case ToolBox.CRAYONPEN2:
            case ToolBox.BRUSHPEN:
                if( mPktPoly == null ) break;
                mPktPoly.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktPoly.receivedDraw( dataBuffer, ownData );
                break;

            case ToolBox.TEXT:
                if( mPktText == null ) break;
                mPktText.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktText.receivedDraw(dataBuffer, ownData);
                break;

            case ToolBox.OBJUNDO:
            case ToolBox.OBJREDO:
            case ToolBox.OBJERASE:
            case ToolBox.OBJMOVE:
                if( mPktObjTouch == null ) break;
                mPktObjTouch.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktObjTouch.receivedDraw(dataBuffer, ownData);
                break;

            case ToolBox.BKCOLOR:
                if( mPktColor == null ) break;
                mPktColor.setProperty(eDrawMode, userDocsName, packet.getCurrentPageInfo());
                mPktColor.receivedDraw( dataBuffer, ownData );

                break;

            default:
                break;
        }
    }

    public void receivedTcpPacket(byte[] packet) {
        String txt = new String(packet).trim();
        PktFieldParser parser = new PktFieldParser();
        parser.setPacket(txt);
        int item = 0;

        String userDocsName = parser.getItem(item++);
        if( userDocsName.equalsIgnoreCase( "EMEETPLUS4_DISCUSSION_WB"))
        {
            userDocsName = mUserDocsManage.makeUserDocsName_DiscussionClass(parser.getItem(5), true);
        }

        int eCommand = Integer.parseInt(parser.getItem(item++));
        switch (eCommand)
        {
            case ToolBox.CONTENT:
                if( mPktPageinfo == null ) return;
                mPktPageinfo.setProperty(eCommand, userDocsName, "");
                mPktPageinfo.receivedPageinfo(
                        Integer.parseInt(parser.getItem(item++)),
                        parser.getItem(item++),
                        parser.getItem(item++),
                        parser.getItem(item++)
                );
                break;

            case ToolBox.HTMLURL:
                if( mPktHtmlurl == null ) return;
                mPktHtmlurl.setProperty( eCommand, userDocsName, "" );
                mPktHtmlurl.receivedHtmlurl( parser.getItem( item++ ));
                break;

            case ToolBox.BOARDCONTROL:
                if( mPktBoardControl == null ) return;
                mPktBoardControl.setProperty(eCommand, userDocsName, "");
                mPktBoardControl.receivedBoardControl(
                        Integer.parseInt(parser.getItem(item++)),
                        txt
                );
                break;

            case ToolBox.OBJDATA:
                if( mPktObjData == null ) return;
                mPktObjData.setProperty(eCommand, userDocsName, "");
                mPktObjData.receivedObjData(
                        Integer.parseInt(parser.getItem(item++)),
                        parser.getItem(item++),
                        parser.getItem(item++),
                        parser.getItem(item++),
                        parser.getItem(item++),
                        parser.getItem(item++),
                        Integer.parseInt(parser.getItem(item++))
                );
                break;

        }
    }

    public void sendUdpPacket(int eDrawMode, ByteBuffer writeBuffer) {
        PktPacket packet = new PktPacket(writeBuffer);
        packet.setDrawMode((short) eDrawMode);
        FuncServer.getInstance().sendUdpPacket( packet.pack() );
    }

    public void sendTcpPacket( String stream_body ) {
        String packet = String.format("%s%c%d%c%s", DocsGlobal.getClassName(DocsGlobal.mUserDocsName), '\u0001', mTool, '\u0001', stream_body);

        FuncServer.getInstance().sendTcpPacket( (short) 224, packet, false );
    }
}
