/*
 * Loads the current sub room's shared-document list and asks the docs fragment to download each
 * entry. The constructor starts a worker thread that reads the entry count, then fetches the list
 * through TcpCommand in pages of 20. Each parsed entry is packed into a bundle and posted to a
 * handler on the constructing thread. The callback skips entries whose group name is "_BkColor_"
 * or "WebURL", and renames entries on the fixed discussion board through UserDocsManage,
 * activating that board when the discussion board is the active one. The box's server part must
 * exist before construction.
 */
package com.galredor.moafactory.ui.docs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.pkt.PktSegmentParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncInitDoc {

    private FuncBox mFuncBox = null;
    private Handler mGetDocListHandler = null;

    public UserDocsManage mUserDocsManage = null;

    private TcpCommand mTcpCommand = null;

    public FuncInitDoc(FuncBox funcBox) {
        mFuncBox = funcBox;
        // Bound to the constructing thread's Looper, so the fragment calls in the callback run
        // there and not on the worker thread.
        mGetDocListHandler = new Handler(getDocListHandlerListener);
        mTcpCommand = mFuncBox.mFuncServer.getTcpCommand();
        mUserDocsManage = mFuncBox.mUserDocsManage;

        // Network calls run off the constructing thread; only bundles cross back through the
        // handler.
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    PktSegmentParser parser = new PktSegmentParser();

                    int totalCount = mTcpCommand.docShareDbGetListCount(DocsGlobal.mSubRoomNo);
                    // When the count is zero the thread ends without posting any message.
                    if(totalCount == 0)
                        return;

                    // the document list is fetched in pages of 20 entries
                    int offset = 0;
                    // Rounded up: 45 entries give 45 / 20 = 2 pages, and the remainder of 5 adds a
                    // third, fetched at offsets 0, 20 and 40.
                    int pageCount = totalCount / 20;
                    if(totalCount % 20 != 0)
                        pageCount++;

                    for(int i=0; i<pageCount; i++) {
                        offset = i * 20;
                        String data = mTcpCommand.docShareDbGetList(DocsGlobal.mSubRoomNo, offset, 20);
                        // An empty reply skips only that page; later offsets are still fetched.
                        if(data.isEmpty())
                            continue;

                        JSONArray jsonArray = new JSONArray(data);
                        for(int j=0; j<jsonArray.length(); j++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(j);

                            // Server field names are mapped onto the bundle keys that the callback
                            // reads back.
                            int ownerid = GlobalUtil.JsonGetInt(jsonObj, "OwnerID");
                            String boardname = GlobalUtil.JsonGetString(jsonObj, "BoardName");
                            String groupName = GlobalUtil.JsonGetString(jsonObj, "Title");
                            String pageName = GlobalUtil.JsonGetString(jsonObj, "FileNameOriginal");
                            String uniqname = GlobalUtil.JsonGetString(jsonObj, "FileNameTemp");
                            int active = GlobalUtil.JsonGetInt(jsonObj, "ActiveStatus");

                            Bundle bundle = new Bundle();
                            bundle.putString("userdocsname", boardname);
                            bundle.putString("groupname", groupName);
                            bundle.putString("pagename", pageName);
                            bundle.putString("uniqname", uniqname);
                            bundle.putInt("active", active);

                            // Message.obtain sets the handler as the target; the callback does not
                            // check the what value of 1.
                            Message msg = Message.obtain(mGetDocListHandler, 1);
                            msg.setData(bundle);
                            mGetDocListHandler.sendMessage(msg);
                        }
                    }
                }catch (JSONException e){
                    // A malformed reply is rethrown unchecked and ends the worker thread, so
                    // entries on later pages are not posted.
                    throw new RuntimeException(e);
                }
            }
            }).start();
    }

    private Handler.Callback getDocListHandlerListener = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String userDocsName = bundle.getString("userdocsname");
            String groupName = bundle.getString("groupname");
            String pageName = bundle.getString("pagename");
            String uniqName = bundle.getString("uniqname");
            int active = bundle.getInt("active");

            // Background-color and web-URL entries are consumed without a download; returning true
            // stops the Handler's own handleMessage.
            if(groupName.equalsIgnoreCase("_BkColor_") || groupName.equalsIgnoreCase("WebURL"))
                return true;

            if(userDocsName.equalsIgnoreCase("EMEETPLUS4_DISCUSSION_WB")) {
                // The name to download comes from the entry's unique file name, replacing the
                // shared discussion board name.
                userDocsName = mUserDocsManage.makeUserDocsName_DiscussionClass(uniqName, false);

                if(DocsGlobal.isActiveUserDocsName("EMEETPLUS4_DISCUSSION_WB")) {
                    // The renamed board is activated only while the discussion board name is the
                    // active one.
                    mFuncBox.mDocsFragment.activeBoard(userDocsName);
                }
            }

            // Every entry that reaches this point is downloaded, under the renamed board name
            // where one was made.
            mFuncBox.mDocsFragment.downloadDoc(userDocsName, active, groupName, pageName, uniqName);
            return true;
        }
    };
}
