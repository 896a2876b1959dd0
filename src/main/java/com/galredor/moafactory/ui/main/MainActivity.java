package com.galredor.moafactory.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.ui.docs.DocEventHandler;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalVar;

/**
 * Hosts the board (DocsFragment). LoginActivity starts it for a result and closes the app when it
 * returns, so finishing this activity ends the app.
 */
public class MainActivity extends AppCompatActivity implements DocEventHandler.IDocEventListener {

    private DocsFragment mDocsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ToolBox and the storage helpers read this context.
        DocsGlobal.mContext = getApplicationContext();

        setContentView(R.layout.activity_main);

        // From API 29 BoardView.save hands its picture only to this listener.
        GlobalVar.mOnBoardViewListener = new DocsApi.OnBoardViewListener() {
            @Override
            public void onSaveBoardView(Bitmap bitmap) {
                DocsGlobal.addImageToGallery(bitmap, getApplicationContext());
            }
        };

        DocEventHandler.instance().setDocEventListener(this);

        // A login without an account leaves the local user empty and teacherUID "", so that user
        // is the teacher of the board.
        OWTMoaLocal local = OWTMoaHandler.instance().getLocal();
        String teacherUID = TextUtils.isEmpty(BoardData.teacherUID) ? null : BoardData.teacherUID;

        mDocsFragment = new DocsFragment();
        mDocsFragment.setUserInfo(teacherUID, local.mUID, local.mName);
        mDocsFragment.setFileServerInfo(FTPConfig.ftpType, FTPConfig.ftpMode,
                FTPConfig.ftpIP, FTPConfig.ftpPort,
                FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, null);
        mDocsFragment.setRoomInfo(0, 0);
        mDocsFragment.setAuthInfo(true, true, true);

        // replace also drops a fragment the system restored into the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_fragment_container, mDocsFragment)
                .commit();
    }

    /**
     * FuncMedia starts its pickers from this activity; their results go back to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mDocsFragment != null && mDocsFragment.mFuncMedia != null) {
            mDocsFragment.mFuncMedia.onActivityResult(requestCode, resultCode, data);
        }
    }

    private DocsApi.OnUndoRedoListener mUndoRedoListener = new DocsApi.OnUndoRedoListener() {
        @Override
        public void onCanUndoRedo(boolean can_undo, boolean can_redo) {
        }
    };

    /**
     * Runs at the end of DocsFragment.onCreateView, once the boards exist: the undo/redo listener
     * is kept only by an existing DrawObjManage.
     */
    @Override
    public void onDocFragmentCreated() {
        mDocsFragment.setUndoRedoListener(mUndoRedoListener);
    }

    @Override
    public void onDocSubmitServerContent() {
    }

    @Override
    public void onDocSubmitAllServerContent() {
    }

    @Override
    public void onDocSelectServerContent() {
    }

    @Override
    public void onDocConvetCompleted() {
    }
}
