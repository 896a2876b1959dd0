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
    private FuncBox mFuncBox = null;

    public ConvDoc mConvDoc = null;
    public Handler mConvDocHandler = null;

    private ProgressDialog mProgressConvDoc = null;
    public UserDocsManage mUserDocsManage = null;

    private TcpCommand mTcpCommand = null;

    public FuncConvDoc(FuncBox funcBox) {
        mFuncBox = funcBox;
        mConvDoc = new ConvDoc();
        mConvDocHandler = new Handler(convDocHandlerListener);
        mUserDocsManage = mFuncBox.mUserDocsManage;
        mTcpCommand = mFuncBox.mFuncServer.getTcpCommand();
    }

    public ConvDoc getConvDoc() {
        return mConvDoc;
    }

    public void stop() {
        if(mConvDoc != null)
            mConvDoc.stop();
    }

    /**
     * Runs on the looper of the thread that built this object, so dialogs are created and
     * dismissed on that thread. Codes 1 and 2 bracket a conversion, and code 3 carries one
     * converted page.
     */
    private Handler.Callback convDocHandlerListener = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch(msg.what) {
                case 1: // conversion started
                    // Only one spinner exists at a time, so a repeated start message does not
                    // stack dialogs.
                    if(mProgressConvDoc == null) {
                        mProgressConvDoc = new ProgressDialog(mFuncBox.mContext);
                        mProgressConvDoc.setTitle(R.string.docs_convdoc_title_convert);
                        mProgressConvDoc.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressConvDoc.setMessage(mFuncBox.mContext.getString(R.string.docs_convdoc_wait_convert));
                        mProgressConvDoc.show();
                    }
                    break;
                case 2: // conversion finished
                    if(mProgressConvDoc != null) {
                        mProgressConvDoc.dismiss();
                        // Clearing the field lets the next start message build a new dialog.
                        mProgressConvDoc = null;
                    }
                    break;
                case 3: // conversion result
                    int active    = bundle.getInt("convinf_active");
                    String userDocsName = bundle.getString("convinf_userdocsname");
                    String groupName = bundle.getString("convinf_groupname");
                    String pageName = bundle.getString("convinf_pagename");
                    String localPath = bundle.getString("convinf_localpath");
                    String remotePath = bundle.getString("convinf_remotepath");
                    int docType = bundle.getInt("convinf_doctype");
                    int contentsType = bundle.getInt("convinf_contentstype");

                    // With no remote path, the short createBoardView overload is used. Otherwise
                    // the contents type and remote path are passed, with an empty last argument.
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
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }

    };

    /**
     * The converter is handed this class's handler, the one that reacts to codes 1 to 3 above.
     */
    public void convDocListAdd(String userDocsName, int type, String groupName, String pageName, String srcPath, String destPath, int contentsType) {
        mConvDoc.convDocListAdd(mConvDocHandler, userDocsName, type, groupName, pageName, srcPath, destPath, contentsType);
    }

}
