/*
 * Routes incoming document traffic to the packet layer, as one lazily created shared instance. Raw
 * TCP bytes go straight to PktObj, and UDP buffers are first parsed by a reused DocsPacket to
 * learn the board owner. Command-10 JSON goes to JsonObj, and content JSON with msgid 2000 or 3001
 * goes to JsonPageinfo or JsonColor. The two Handler callbacks pull byte arrays out of Message
 * bundles and feed these receive methods. The send methods assemble their JSON envelopes and
 * return 0.
 */
package com.galredor.moafactory.ui.docs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.pkt.DocsPacket;
import com.galredor.moafactory.ui.docs.pkt.JsonColor;
import com.galredor.moafactory.ui.docs.pkt.JsonObj;
import com.galredor.moafactory.ui.docs.pkt.JsonPageinfo;
import com.galredor.moafactory.ui.docs.pkt.PktObj;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncServer {
    /**
     * Filled on the first getInstance call and returned unchanged afterwards.
     */
    private static FuncServer mMyInstance = null;

    /**
     * Bundle keys under which Message objects carry their byte arrays: the event key for TCP
     * messages (what 208), the relay key for UDP messages.
     */
    private static final String DOCS_EVENT_INPUTSTREAM = "docs_event_input_stream";
    private static final String DOCS_RELAY_INPUTSTREAM = "docs_relay_input_stream";


    //메인 커맨드
    private final int MAIN_COMMAND = 10;

    //handler
    private Handler mRelayHandler = null;
    private Handler mEventHandler = null;

    //패킷
    private DocsPacket mDocsPacket = new DocsPacket();

    //명령.
    public TcpCommand mTcpCommand = null;

    /**
     * 생성자
     */
    public FuncServer(){
        // Each instance owns its own TcpCommand, which getTcpCommand hands out.
        mTcpCommand = new TcpCommand();
    }

    //객체 생성
    public static FuncServer getInstance() {
        if(mMyInstance == null){
            mMyInstance = new FuncServer();
        }
        return mMyInstance;
    }

    public TcpCommand getTcpCommand(){
        return mTcpCommand;
    }

    /**
     * 클라이언트에서 이벤트를 받았을때 분석한다.
     * @param data 데이터
     */
    public void receivedTcpPacket(byte[] data){
        PktObj.getInstance().receivedTcpPacket(data);
    }

    /**
     *  udp로 받은 데이터를 처리한다.
     * @param data 수신 버퍼
     */
    public void receivedUdpPacket(ByteBuffer data){
        // mDocsPacket is shared across calls, so each call overwrites the previous buffer before
        // unPack parses it.
        mDocsPacket.setBuffer(data);
        // Only a buffer that unPack accepts is forwarded, together with the user docs name that
        // unPack extracted; the original ByteBuffer is passed on, not a copy.
        if(mDocsPacket.unPack() != null){
            PktObj.getInstance().receivedUdpPacket(mDocsPacket.getUserDocsName(), data, false);
        }
    }

    /**
     * udp로 데이터를 전송한다.
     * @param data -- 보낼내용.
     */
    public long sendUdpPacket(ByteBuffer data) {
        // Uses the main docs relay type and isTry false.
        return sendUdpPacket(RelayPacket.MAIN_DOCS_COMMAND, data, false);
    }

    /**
     * udp 데이터 전송 (현재는 전송하지 않고 0을 반환한다)
     * @param type 패킷 종류
     * @param data -- 보낼내용.
     * @param isTry 시도 플래그
     * @return 항상 0
     */
    public long sendUdpPacket(byte type, ByteBuffer data, boolean isTry){
        return 0;
    }

    /**
     * tcp 데이터 전송 (현재는 전송하지 않고 0을 반환한다)
     * @param cmd 명령 번호
     * @param data -- 보낼내용.
     * @param isTry 시도 플래그
     * @return 항상 0
     */
    public long sendTcpPacket(short cmd, String data, boolean isTry){
        return 0;
    }

    public void receivedMessageJson(String data)
    {
        try {
            // A malformed string becomes an unchecked RuntimeException, so the error propagates to
            // the caller instead of being dropped here.
            JSONObject json = new JSONObject(data);

            String boardname = GlobalUtil.JsonGetString(json, "boardname");
            int command	     = GlobalUtil.JsonGetInt(json, "command");
            int datasize	 = GlobalUtil.JsonGetInt(json, "datasize");
            JSONObject doc = GlobalUtil.JsonGetObject(json, "doc");
            // Any command other than MAIN_COMMAND (10) is ignored; only the nested "doc" object is
            // handed on.
            if (command == MAIN_COMMAND) {
                JsonObj.getInstance().receivedMessageJson(boardname, doc);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * json패킷 생성 (현재는 전송하지 않고 0을 반환한다)
     * @param doc json객체
     * @param datasize 객체크기
     * @return 0
     */
    public long sendMessageJson(JSONObject doc, int datasize)
    {
        // The envelope uses the same keys that receivedMessageJson reads, plus viewactive set to
        // 1.
        JSONObject json = new JSONObject();
        try {
            json.put("boardname", DocsGlobal.getClassName(DocsGlobal.mUserDocsName));
            json.put("command", MAIN_COMMAND);
            json.put("datasize", datasize);
            json.put("doc", doc);
            json.put("viewactive" , 1);
            return 0;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void receivedContentsJson(int msgid, String data){
        try {
            JSONObject json = new JSONObject(data);
            // Page list. For "A,,B," split gives ["A","","B"], because Java drops trailing empty
            // strings; the empty entry is skipped, as is any name without a DocsListManage.
            if(msgid == 2000){ //2000:페이지리스트
                String boardlist = GlobalUtil.JsonGetString(json, "boardlist");
                String roomName = GlobalUtil.JsonGetString(json, "title");
                JSONArray jarray = GlobalUtil.JsonGetArray(json, "page");

                String[] splits = boardlist.split(",");
                // Relies on DocsFragment.mThis already being set.
                UserDocsManage userDocsManage = DocsFragment.mThis.mUserDocsManage;
                JsonPageinfo jsonPageinfo = new JsonPageinfo();
                for (int ii = 0; ii<splits.length; ii++){
                    if(splits[ii].length() > 0) {
                        DocsListManage docsListManage = userDocsManage.getDocsListManage(splits[ii]);
                        if (docsListManage == null) continue;

                        // The page array is replayed once per listed board, each time after this
                        // setProperty, so two valid boards process every page twice.
                        jsonPageinfo.setProperty(19, splits[ii], "");

                        for (int ik = 0; ik < jarray.length(); ik++) {
                            JSONArray array = jarray.getJSONArray(ik);
                            String groupName = (String) array.get(0);
                            String pageName = (String) array.get(1);
                            // Each page entry is [group, page, position], and the position must
                            // arrive as a numeric string; otherwise the cast or parseInt throws.
                            int position = Integer.parseInt((String)array.get(2));
                            jsonPageinfo.receivedPageinfo(position, roomName, groupName, pageName);
                        }
                    }
                }
            }
            else
            if(msgid == 3001){
                //백그라운드 칼라변경
                final String boardName = GlobalUtil.JsonGetString(json, "boardname");//사용자이름
                // Background colour change. The all flag is passed through unchanged to JsonColor;
                // other msgid values fall through with no action.
                final String pageName = GlobalUtil.JsonGetString(json, "pageName");//페이지이름
                final String bkColor = GlobalUtil.JsonGetString(json, "bkcolor");//칼라
                final int all = GlobalUtil.JsonGetInt(json, "all");//전체여부

                JsonColor jsonColor = new JsonColor();
                jsonColor.receivedDraw(boardName, pageName, all, bkColor);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public long sendContentsJson(String roomName, JSONArray jarray){
        JSONObject json = new JSONObject();
        try {
            String boardList = "";
            String className = DocsGlobal.getClassName(DocsGlobal.mUserDocsName);
            // When the class name matches this constant, ignoring case, the list holds every
            // non-empty user. Users "A", "", "B" give "A,B,"; any other class name gives just
            // "name,".
            if(className.compareToIgnoreCase("EMEETPLUS4_COMMON_WB") == 0){
                List<String> userList = DocsFragment.mThis.mUserDocsManage.getUserList();
                for(int ii = 0; ii<userList.size(); ii++){
                    String userName = userList.get(ii);
                    if(userName.length() > 0){
                        boardList += (userName + ",");
                    }
                }
            }
            else{
                boardList = className + ",";
            }
            // The trailing comma suits the receive side, where split discards the final empty
            // entry.
            json.put("boardlist", boardList);
            json.put("page", jarray);
            json.put("title", roomName);

            return 0;


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //----------------------------------------------------------------------------------------------
    // RelayHandler는 udp로 메시지전달기능
    //----------------------------------------------------------------------------------------------
    private Handler.Callback mRelayHandlerListener = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages of any other type are left to other handlers.
            if(msg.what != RelayPacket.MAIN_DOCS_COMMAND) return false;
            Bundle bundle = msg.getData();
            byte[] buffer = bundle.getByteArray(DOCS_RELAY_INPUTSTREAM);
            ByteBuffer recvData = ByteBuffer.wrap(buffer);
            if(recvData != null){
                // Wrapped little-endian so that DocsPacket reads multi-byte fields in that order.
                recvData.order(ByteOrder.LITTLE_ENDIAN);
                receivedUdpPacket(recvData);
            }
            // Returning false lets the Handler's own handleMessage still run after this callback.
            return false;
        }
    };

    //----------------------------------------------------------------------------------------------
    // EventHandler는 tcp로 메시지전달기능
    //----------------------------------------------------------------------------------------------
    private Handler.Callback mEventHandlerListener = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 208 carries TCP data; its bytes are passed on without any parsing
            // here.
            if(msg.what != 208) return false;

            Bundle b = msg.getData();
            byte[] data = b.getByteArray(DOCS_EVENT_INPUTSTREAM);
            receivedTcpPacket(data);
            return false;
        }
    };
}
