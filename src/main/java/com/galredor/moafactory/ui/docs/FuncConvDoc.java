/*
 * Wraps a ConvDoc converter: callers queue documents with convDocListAdd, and the converter
 * reports back through a handler created in the constructor. The handler shows a spinner dialog
 * when conversion starts and dismisses it when conversion finishes. For each converted page it
 * creates a board view in the pager from the page info carried in the message bundle. The
 * constructor reads the document manager and TCP command from the FuncBox, so the box's server
 * part must exist first. stop() passes the stop on to the converter.
 */
package com.galredor.moafactory.ui.docs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.conv.ConvDoc;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;

// 문서 데이터를 UI에 동적으로 변경하는 클래스
public class FuncConvDoc {
    /**
     * Owning box that supplies the context, the pager view, the document manager and the server
     * used here.
     */
    private FuncBox mFuncBox = null;

    public ConvDoc mConvDoc = null;
    public Handler mConvDocHandler = null;

    private ProgressDialog mProgressConvDoc = null;
    public UserDocsManage mUserDocsManage = null;

    private TcpCommand mTcpCommand = null;

    public FuncConvDoc(FuncBox funcBox) {
        mFuncBox = funcBox;
        mConvDoc = new ConvDoc();
        // A Handler built from only a callback binds to the Looper of the constructing thread, so
        // the constructor must run on a thread with a Looper, and dialogs and views are then
        // handled on that thread.
        mConvDocHandler = new Handler(convDocHandlerListener);
        mUserDocsManage = mFuncBox.mUserDocsManage;
        // Throws if the box's mFuncServer has not been set before this object is built.
        mTcpCommand = mFuncBox.mFuncServer.getTcpCommand();
    }

    public ConvDoc getConvDoc() {
        return mConvDoc;
    }

    public void stop() {
        if(mConvDoc != null)
            mConvDoc.stop();
    }

    private Handler.Callback convDocHandlerListener = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch(msg.what) {
                case ConvDoc.CONVDOC_START: // conversion started
                    // The null check keeps a single dialog on screen even if several start
                    // messages arrive before a finish.
                    if(mProgressConvDoc == null) {
                        mProgressConvDoc = new ProgressDialog(mFuncBox.mContext);
                        mProgressConvDoc.setTitle(R.string.docs_convdoc_title_convert);
                        mProgressConvDoc.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressConvDoc.setMessage(mFuncBox.mContext.getString(R.string.docs_convdoc_wait_convert));
                        mProgressConvDoc.show();
                    }
                    break;
                case ConvDoc.CONVDOC_FINISH: // conversion finished
                    if(mProgressConvDoc != null) {
                        mProgressConvDoc.dismiss();
                        // Clearing the field lets the next start message build a fresh dialog.
                        mProgressConvDoc = null;
                    }
                    break;
                case ConvDoc.CONVDOC_OK: // conversion result
                    int active    = bundle.getInt(ConvDoc.CONVDOC_ACTIVE);
                    String userDocsName = bundle.getString(ConvDoc.CONVDOC_USERDOCSNAME);
                    String groupName = bundle.getString(ConvDoc.CONVDOC_GROUPNAME);
                    String pageName = bundle.getString(ConvDoc.CONVDOC_PAGENAME);
                    String localPath = bundle.getString(ConvDoc.CONVDOC_LOCALPATH);
                    String remotePath = bundle.getString(ConvDoc.CONVDOC_REMOTEPATH);
                    int docType = bundle.getInt(ConvDoc.CONVDOC_DOCTYPE);
                    int contentsType = bundle.getInt(ConvDoc.CONVDOC_CONTENTSTYPE);

                    // A null or empty remote path selects the overload that takes only the local
                    // path; otherwise the content type, the remote path and an empty string are
                    // passed as well.
                    if(remotePath == null || remotePath.isEmpty()) {
                        if(mFuncBox.mFuncPagerView != null) {
                            mFuncBox.mFuncPagerView.createBoardView(userDocsName, active, groupName, pageName, localPath);
                        }
                    } else {
                        if (mFuncBox.mFuncPagerView != null) {
                            mFuncBox.mFuncPagerView.createBoardView(userDocsName, active, groupName, pageName, localPath, contentsType, remotePath, "");
                        }
                    }
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }

    };

    /**
     * Queues the conversion with this object's handler, so its start, finish and result messages
     * return to the callback above.
     */
    public void convDocListAdd(String userDocsName, int active, String groupName, String pageName, String srcPath, String destPath, int contentsType) {
        mConvDoc.convDocListAdd(mConvDocHandler, userDocsName, active, groupName, pageName, srcPath, destPath, contentsType);
    }

}
