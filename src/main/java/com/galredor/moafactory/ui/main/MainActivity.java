/*
 * Wires the board fragment to the rest of the app. onCreate configures DocsFragment from the login
 * state and the FTP settings, then binds the page, content, save and record buttons. Results come
 * back by two routes: registered launchers handle the server content picker, the folder picker and
 * the screen capture consent. The activity's onActivityResult forwards the requests started by
 * FuncMedia. As the fragment's event listener, the activity saves submitted pages and uploads them
 * through CKFTPHandler; failures show up as a toast through mFTPHandler.
 */
package com.galredor.moafactory.ui.main;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPHandler;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.lib.ftp.common.FTPTransFileInfo;
import com.galredor.moafactory.ui.docs.DocEventHandler;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.ServerContentListActivity;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalVar;
import com.galredor.moafactory.ui.list.content.server.share.SVCShareFileInfo;
import com.galredor.moafactory.ui.list.content.server.share.SVCShareFileList;
import com.galredor.moafactory.ui.list.content.server.submit.SubmitContentHandler;
import com.galredor.moafactory.ui.list.content.server.ui.SVContentActivity;
import com.galredor.moafactory.ui.list.folder.server.ui.SVFolderActivity;
import com.galredor.moafactory.ui.record.ViewRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the board (DocsFragment). LoginActivity starts it for a result and closes the app when it
 * returns, so finishing this activity ends the app.
 */
public class MainActivity extends AppCompatActivity implements DocEventHandler.IDocEventListener {

    /**
     * Created once in onCreate; the launchers and the listener callbacks rely on it being set.
     */
    private DocsFragment mDocsFragment = null;

    /**
     * Created on the first record press and released in onDestroy.
     */
    private ViewRecord mViewRecord = null;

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

        // Routes the fragment's submit and select events to the listener methods below.
        DocEventHandler.instance().setDocEventListener(this);

        // A login without an account leaves the local user empty and teacherUID "", so that user
        // is the teacher of the board, with the board's default empty user id.
        OWTMoaLocal local = OWTMoaHandler.instance().getLocal();
        String teacherUID = TextUtils.isEmpty(BoardData.teacherUID) ? null : BoardData.teacherUID;

        mDocsFragment = new DocsFragment();
        // A null local UID becomes an empty string, while the name is passed as it is, null
        // included.
        mDocsFragment.setUserInfo(teacherUID, local.mUID == null ? "" : local.mUID, local.mName);
        // The connection values are read from FTPConfig at this moment.
        mDocsFragment.setFileServerInfo(FTPConfig.ftpType, FTPConfig.ftpMode,
                FTPConfig.ftpIP, FTPConfig.ftpPort,
                FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, null);
        mDocsFragment.setRoomInfo(0, 0);
        mDocsFragment.setAuthInfo(true, true, true);

        // replace also drops a fragment the system restored into the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_fragment_container, mDocsFragment)
                .commit();

        // Swiping between pages is off (CustomViewPager), so these buttons turn them.
        findViewById(R.id.id_button_prev_page).setOnClickListener(v -> mDocsFragment.selectPrevPage());
        findViewById(R.id.id_button_next_page).setOnClickListener(v -> mDocsFragment.selectNextPage());

        // The file server's content folder (type 1); it reads DocsFragment.mThis.mFtp.
        findViewById(R.id.id_button_content).setOnClickListener(v ->
                startActivity(new Intent(this, ServerContentListActivity.class).putExtra("type", 1)));

        // Runs the same handler that the fragment's select event uses, so both open
        // SVContentActivity.
        findViewById(R.id.id_button_server_content).setOnClickListener(v -> onDocSelectServerContent());

        // The page goes to a server folder chosen in SVFolderActivity (ToolBtn's
        // ID_QUICKMENU_SAVE_IMAGE_TOSERVER), listed in the board's content mode.
        findViewById(R.id.id_button_save).setOnClickListener(v -> {
            // serverFolderSelectMode is global state, so it has to be set before the folder
            // activity is launched.
            BoardData.serverFolderSelectMode = BoardData.serverContentMode;
            mFolderActivityForResult.launch(new Intent(getApplicationContext(), SVFolderActivity.class));
        });

        // The first press asks for the screen capture consent and records, the second stops.
        findViewById(R.id.id_button_record).setOnClickListener(v -> {
            if (mViewRecord == null) {
                // ScreenRecordService is bound while the consent screen is up.
                mViewRecord = new ViewRecord();
                mViewRecord.initial(this);
                mViewRecord.setOnRecordStateListener(mRecordStateListener);
            }
            // Toggles on isRecording. The button's selected state is changed only by the listener
            // callbacks, not here.
            if (mViewRecord.isRecording()) {
                mViewRecord.stopRecording();
            } else {
                // Recording starts only after the consent result reaches mRecordActivityForResult.
                mRecordActivityForResult.launch(((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Still null if the record button was never pressed.
        if (mViewRecord != null) {
            mViewRecord.release();
        }
        super.onDestroy();
    }

    /**
     * Keeps the record button's selected state in step with the recorder; createNotification does
     * nothing.
     */
    private ViewRecord.OnRecordStateListener mRecordStateListener = new ViewRecord.OnRecordStateListener() {
        @Override
        public void createNotification(Service service) {
        }

        @Override
        public void started() {
            findViewById(R.id.id_button_record).setSelected(true);
        }

        @Override
        public void finished() {
            findViewById(R.id.id_button_record).setSelected(false);
        }
    };

    /**
     * Results of the uploads started here (CKFTPHandler: arg1 0 is a failure).
     */
    private final Handler mFTPHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only failures are shown; a successful upload gives no feedback.
            if (msg.arg1 == 0) {
                Toast.makeText(getApplicationContext(), R.string.IDS_STRING_74, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * SVContentActivity leaves the files it got in SVCShareFileList and returns "CODE" 2005. Each
     * opens as a page that keeps its server folder and owner; BoardView's submit reads the mode.
     */
    ActivityResultLauncher<Intent> mServerContentActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only a result code of 2005 opens files; a cancel or any other code leaves
                // SVCShareFileList unread.
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData().getIntExtra(SVContentActivity.INTENT_KEY_CODE, 0) == 2005) {
                    for (int i = 0; i < SVCShareFileList.instance().getCount(); i++) {
                        SVCShareFileInfo info = SVCShareFileList.instance().getAt(i);
                        // Overwritten for each file, so after the loop it holds the last file's
                        // mode.
                        BoardData.serverContentMode = info.contentMode;
                        // Example: two shared files open as two pages, each with its own server
                        // path, owner and group.
                        mDocsFragment.openDocFile(info.localFilePath, info.serverFilePath, info.ownerID, info.groupName, 1);
                    }
                }
            });

    /**
     * SVFolderActivity returns the chosen folder; the current page is saved and uploaded there
     * under the uploader's UID, as SVContentActivity names its uploads.
     */
    ActivityResultLauncher<Intent> mFolderActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // e.g. <date-time>.jpg in the save folder.
                    String fileName = DocsGlobal.getCurrentDateTime() + ".jpg";
                    String localPath = DocsGlobal.getStoragePath_Save() + fileName;
                    // Nothing is uploaded if saving the page fails.
                    if (mDocsFragment.fileSave(localPath)) {
                        // Example: folder /class/a, UID u1 and file t.jpg give /class/a/u1
                        // followed by Config.FILENAME_PREFIX_STRING and t.jpg.
                        String remotePath = String.format("%s/%s%s%s", result.getData().getStringExtra(SVFolderActivity.INTENT_KEY_FOLDER_PATH),
                                OWTMoaHandler.instance().getLocal().mUID, Config.FILENAME_PREFIX_STRING, fileName);
                        CKFTPHandler.getInstance().uploadFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_UPLOAD_FILE, localPath, remotePath,
                                FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
                    }
                }
            });

    ActivityResultLauncher<Intent> mRecordActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled consent or a failed initRecorder skips the start; the next press
                // asks for consent again.
                if (result.getResultCode() == Activity.RESULT_OK && mViewRecord.initRecorder(result.getResultCode(), result.getData())) {
                    // The recording is stored as <date-time>.mp4 in the record folder.
                    mViewRecord.startRecording(DocsGlobal.getStoragePath_Record() + DocsGlobal.getCurrentDateTime() + ".mp4");
                }
            });

    /**
     * FuncMedia starts its pickers from this activity; their results go back to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded; FuncMedia ignores the codes it did not start.
        super.onActivityResult(requestCode, resultCode, data);

        if (mDocsFragment != null && mDocsFragment.mFuncMedia != null) {
            mDocsFragment.mFuncMedia.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDocFragmentCreated() {
    }

    @Override
    public void onDocSubmitServerContent() {
        // The list is cleared first, so only pages saved by this submit are uploaded.
        SubmitContentHandler.instance().clearAll();
        mDocsFragment.saveSubmitContent();
        uploadSubmitContent();
    }

    @Override
    public void onDocSubmitAllServerContent() {
        SubmitContentHandler.instance().clearAll();
        mDocsFragment.saveSubmitAllContent();
        uploadSubmitContent();
    }

    /**
     * Uploads each page the submit saved to its server path.
     */
    private void uploadSubmitContent() {
        // Builds one transfer entry per saved page, in list order, and hands them all over in a
        // single upload call.
        List<FTPTransFileInfo> list = new ArrayList<FTPTransFileInfo>();
        for (int i = 0; i < SubmitContentHandler.instance().getCount(); i++) {
            FTPTransFileInfo fileInfo = new FTPTransFileInfo();
            fileInfo.localPath = SubmitContentHandler.instance().getAt(i).localFilePath;
            fileInfo.remotePath = SubmitContentHandler.instance().getAt(i).serverFilePath;
            list.add(fileInfo);
        }
        CKFTPHandler.getInstance().uploadFileList(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST, list,
                FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
    }

    @Override
    public void onDocSelectServerContent() {
        mServerContentActivityForResult.launch(new Intent(getApplicationContext(), SVContentActivity.class));
    }

    @Override
    public void onDocConvetCompleted() {
    }
}
