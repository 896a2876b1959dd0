/*
 * Lets the user browse folders on an FTP server, pick one, and return its path to the calling
 * activity. The start folder depends on BoardData.serverFolderSelectMode and the local user.
 * rootFolder tracks the folder on screen as the user goes down through list rows, or up with the
 * up button or Back. Each move updates the title and button visibility and calls refresh, which
 * shows a progress alert and posts a folder-list request to CKFTPHandler. The answer comes back as
 * a Message on mFTPHandler, which either fills SVFolderAdapter with the folders or shows a toast;
 * creating a folder goes the same way and reloads the list on success.
 */
package com.galredor.moafactory.ui.list.folder.server.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileInfo;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileList;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPHandler;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.ui.base.ProgressAlert;

/**
 * @className - SVFolderActivity.java
 * @description - Folder 선택 UI
 */
public class SVFolderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extras key under which finishEx stores the chosen folder path in the result Intent, so the
     * caller must read it with this same key.
     */
    public static final String INTENT_KEY_FOLDER_PATH = "FOLDER_PATH";

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime; onClick ignores any click
     * that comes within 1500 ms of it.
     */
    private Long mLastClickTime = 0l;

    private Button mButtonCreate = null;
    private Button mButtonPrevious = null;
    private Button mButtonSelect = null;
    private TextView mTextViewTitle = null;

    /**
     * Start folder, set by setRootFolder; isRootFolderEx compares against it, and gotoPrevFolder
     * will not move the path above it.
     */
    private String default_rootFolder = "";
    /**
     * Folder currently listed. gotoNextFolder appends one segment and gotoPrevFolder removes one,
     * for example /docfiles/contents/u1 becomes /docfiles/contents/u1/a and then goes back again.
     */
    private String rootFolder = "";
    private String prevFolder = "";
    /**
     * Path returned to the caller by finishEx(true); it is set just before the confirmation dialog
     * is shown, either to the folder on screen or to a listed folder.
     */
    private String selectedFolder = "";

    private InputMethodManager mInputMethodManager = null;

    private SVFolderAdapter folderAdapter;

    /**
     * Handler created on the thread that builds the activity; it defers the list load and shows
     * toasts.
     */
    private final Handler mHandler = new Handler();

    /**
     * Posted by refresh, so the FTP list request is issued on a later pass of the message loop,
     * after the progress alert has been requested.
     */
    final Runnable refreshList = new Runnable() {
        @Override
        public void run() {
            getContentList();
        }
    };

    /**
     * Order matters: initControl must bind the views and compute rootFolder before refresh
     * requests that folder's list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svfolder);

        applyColors();

        initControl();

        refresh();
    }

    @Override
    public void onStart() {
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::onStop()");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::onDestroy()");
        super.onDestroy();
    }

    /**
     * Back is consumed on key down and tracked, so onKeyUp acts on it once; repeat events while
     * the key is held are passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tracked, uncancelled release of Back goes up one folder; at the start folder it asks
     * whether to cancel the selection instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {
            if( isRootFolderEx() ) {
                cancelSelect();
            }
            else {
                gotoPrevFolder();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Debounce: a click counts only if more than 1500 ms have passed since the last accepted one,
     * and only accepted clicks reset the timer.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime > 1500) {
            if( v.getId() == R.id.id_button_up_folder ) {
                gotoPrevFolder();
            } else if( v.getId() == R.id.id_button_create_folder ) {
                createFolder();
            } else if( v.getId() == R.id.id_button_select ) {
                onSelectedFolder();
            } else if( v.getId() == R.id.ic_imageview_back ){
                cancelSelect();
            }
            mLastClickTime = SystemClock.elapsedRealtime();
        }
    }

    private void applyColors(){
        //set statusBar Color (in activity)
        getWindow().setStatusBarColor(getColor(R.color.window));

        //set NavigationBar Color (in activity)
        getWindow().setNavigationBarColor(getColor(R.color.window));
    }

    /**
     * Binds the views, sends every button to onClick, and sets up the one-column folder list. It
     * computes the start folder last, because setRootFolder's setControl needs the buttons already
     * bound.
     */
    private void initControl() {
        // 입력키보드
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Text Title
        mTextViewTitle = findViewById(R.id.id_text_title);

        mButtonCreate = findViewById(R.id.id_button_create_folder);
        mButtonPrevious = findViewById(R.id.id_button_up_folder);
        mButtonSelect = findViewById(R.id.id_button_select);

        findViewById( R.id.id_button_create_folder ).setOnClickListener( this );
        findViewById( R.id.id_button_up_folder ).setOnClickListener( this );
        findViewById( R.id.id_button_select ).setOnClickListener( this );
        findViewById( R.id.ic_imageview_back ).setOnClickListener( this );

        // Set up the Contents Adapter
        GridView gridView = findViewById(R.id.id_grid_content);
        gridView.setDrawSelectorOnTop(true);
        gridView.setNumColumns(1);
        folderAdapter = new SVFolderAdapter(this);
        gridView.setAdapter(folderAdapter);
        // cmdType 0 opens the row's folder and cmdType 1 selects it. Rows that are not folders, or
        // null items, are ignored.
        folderAdapter.setListener(new SVFolderAdapter.ISVFolderAdapterListener() {
            @Override
            public void onSelectedItem(int itemIdx, int cmdType) {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onSelectedItem() itemIdx=" + itemIdx);
                SVFolderInfo object = folderAdapter.getItem(itemIdx);
                if( object != null ) {
                    Log.d("MOAFACTORY_LOG", "SVContentActivity::onSelectedItem() object.mIsFolder=" + object.mIsFolder);
                    if( object.mIsFolder ) {
                        if( cmdType == 0 ) {
                            gotoNextFolder(object.mName);
                        } else if( cmdType == 1 ) {
                            // For rootFolder /docfiles/contents/u1 and a row named a, this gives
                            // /docfiles/contents/u1/a.
                            selectedFolder = String.format("%s/%s", rootFolder, object.mName );
                            onSelectedFolder(object.mName);
                        }
                    }
                }
            }
        });

        setRootFolder();
    }

    /**
     * Start folder by mode: common content goes under /docfiles/contents plus the local UID. Notes
     * go under /docfiles/_note_ plus the owner's UID, or, for other users, a subfolder of the
     * teacher's note folder built from the teacher UID and the user's grade, class, name and UID.
     * Any other mode goes under /docfiles/_previous_ plus the teacher UID.
     */
    private void setRootFolder(){
        if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_COMMON ) {
            default_rootFolder = String.format("/docfiles/contents/%s", OWTMoaHandler.instance().getLocal().mUID);
        }
        else if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_NOTE ) {
            if( OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER ) {
                default_rootFolder = String.format("/docfiles/_note_/%s", OWTMoaHandler.instance().getLocal().mUID);
            }
            else {
                default_rootFolder = String.format("/docfiles/_note_/%s/[%d학년 %d반]%s(%s)_%s", BoardData.teacherUID, OWTMoaHandler.instance().getLocal().mGradeID, OWTMoaHandler.instance().getLocal().mClassID, OWTMoaHandler.instance().getLocal().mName, OWTMoaHandler.instance().getLocal().mUID, BoardData.teacherUID );
            }
        }
        else {
            default_rootFolder = String.format("/docfiles/_previous_/%s", BoardData.teacherUID);
        }
        Log.d("MOAFACTORY_LOG", "SVFolderActivity::setRootFolder() this.default_rootFolder=" + default_rootFolder);
        rootFolder = default_rootFolder;
        prevFolder = default_rootFolder;

        setTitle();
        setControl();
    }

    /**
     * The title is a mode label in brackets followed by the last folder of rootFolder, as returned
     * by GlobalUtil.getLastFolder.
     */
    private void setTitle(){
        String title = "";
        if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_COMMON ) {
            title = String.format("[%s] %s", getString(R.string.IDS_STRING_51), GlobalUtil.getLastFolder(rootFolder, true));
        }
        else if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_NOTE ) {
            title = String.format("[%s] %s", getString(R.string.IDS_STRING_52), GlobalUtil.getLastFolder(rootFolder, true));
        }
        else {
            title = String.format("[%s] %s", getString(R.string.IDS_STRING_53), GlobalUtil.getLastFolder(rootFolder, true));
        }
        if( mTextViewTitle != null ) mTextViewTitle.setText(title);
    }

    /**
     * Up is shown only below the start folder. Create and select are hidden in last-content mode,
     * and for an owner in note mode at the start folder when Config.userAcccountOn is set. Create
     * is also hidden for users other than the owner in note mode.
     */
    private void setControl(){
        boolean visible_up_folder = !isRootFolderEx();
        boolean visible_create_folder = true;
        boolean visible_select = true;

        if( Config.userAcccountOn ) {
            if( OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER && BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_NOTE ) {
                if( isRootFolderEx() ) {
                    visible_create_folder = false;
                    visible_select = false;
                }
            }
        }
        if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_LAST_CONTENT ) {
            visible_create_folder = false;
            visible_select = false;
        }
        else if( BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_NOTE ) {
            if( OWTMoaHandler.instance().getLocal().mUserType != OWTMoaLocal.MOA_USERTYPE_OWNER ) {
                visible_create_folder = false;
            }
        }
        mButtonCreate.setVisibility(visible_create_folder ? View.VISIBLE : View.GONE);
        mButtonPrevious.setVisibility(visible_up_folder ? View.VISIBLE : View.GONE);
        mButtonSelect.setVisibility(visible_select ? View.VISIBLE : View.GONE);
    }

    /**
     * The comparison ignores case, so a path that differs only in letter case counts as the start
     * folder.
     */
    private boolean isRootFolderEx(){
        return rootFolder.equalsIgnoreCase(default_rootFolder) ? true : false;
    }

    /**
     * Shows a progress alert the user cannot cancel, then posts the list request; the success or
     * failure branch of mFTPHandler dismisses the alert.
     */
    private void refresh(){
        ProgressAlert.show(SVFolderActivity.this, getString(R.string.app_name), getString(R.string.IDS_STRING_55), false );
        mHandler.post(refreshList);
    }

    /**
     * Empties the shared CKFTPFileList that onChangedContentList later reads, then requests the
     * folder list of rootFolder; the result arrives on mFTPHandler with what set to
     * MSG_CKFTP_GET_FOLDER_LIST.
     */
    private void getContentList(){
        CKFTPFileList.getInstance().clearAll();
        CKFTPHandler.getInstance().getFolderList( this, mFTPHandler, CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode, rootFolder );
    }

    private void gotoNextFolder( String name ){
        // Moving down one level updates the title and buttons first, then reloads the list for the
        // new path.
        rootFolder = String.format("%s/%s", rootFolder, name );
        setTitle();
        setControl();
        refresh();
    }

    /**
     * At the start folder this does nothing, so the path cannot go above default_rootFolder.
     */
    private void gotoPrevFolder(){
        if( !isRootFolderEx() ) {
            // GlobalUtil.removeLastFolder drops the last path segment, for example
            // /docfiles/contents/u1/a back to /docfiles/contents/u1.
            rootFolder = GlobalUtil.removeLastFolder(rootFolder);
            setTitle();
            setControl();
            refresh();
        }
    }

    /**
     * Asks for a folder name in a dialog that cannot be dismissed by touching outside it. OK hides
     * the soft keyboard and passes the text on, and Cancel just closes the dialog.
     */
    private void createFolder() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.IDS_STRING_65)
                .setMessage(R.string.IDS_STRING_66)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newFolder = String.valueOf(input.getText());
                        Log.d("MOAFACTORY_LOG", "SVFolderActivity::setRootFolder() this.default_rootFolder=" + newFolder);
                        mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        createFolder(newFolder);
                    }
                })
                .setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    /**
     * An empty name is ignored. A name matching a listed folder, ignoring case, shows a message
     * instead. Otherwise the folder is created under rootFolder, and MSG_CKFTP_CREATE_FOLDER
     * reports the result to mFTPHandler.
     */
    private void createFolder( String newFolder ){
        if( newFolder.length() <= 0 ){
            return;
        }
        if( folderAdapter.isExistFolder(newFolder, -1) ){
            GlobalUtil.MessageBox(this, getString(R.string.IDS_STRING_65), getString(R.string.IDS_STRING_68));
        }
        else {
            String newPathFolder = String.format("%s/%s", rootFolder, newFolder);
            ProgressAlert.show( SVFolderActivity.this, getString(R.string.app_name), getString(R.string.IDS_STRING_67), false );
            CKFTPHandler.getInstance().createDirectory( this, mFTPHandler, CKFTPHandler.MSG_CKFTP_CREATE_FOLDER, newPathFolder, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode );
        }
    }

    /**
     * Rebuilds the adapter from CKFTPFileList, keeping folder entries and skipping files and null
     * entries. Rows allow renaming only for an owner in note mode at the start folder with
     * Config.userAcccountOn set. It finishes by dismissing the alert that refresh showed.
     */
    private void onChangedContentList(){
        folderAdapter.clearAll();
        boolean canRename = false;
        if( Config.userAcccountOn ) {
            if( OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER && BoardData.serverFolderSelectMode == BoardData.SERVER_CONTENT_NOTE ) {
                if( isRootFolderEx() ) {
                    canRename = true;
                }
            }
        }
        for( int i=0; i<CKFTPFileList.getInstance().getCount(); i++ ){
            CKFTPFileInfo info = CKFTPFileList.getInstance().getAt(i);
            if( info != null ) {
                if( info.mIsFolder ) {
                    folderAdapter.append( new SVFolderInfo( info.mFolder, info.mName, info.mSize, info.mIsFolder, canRename ) );
                }
            }
        }
        folderAdapter.notifyDataSetChanged();

        ProgressAlert.dismiss();
    }

    /**
     * Each completion handler closes the progress alert and reloads the current folder so the list
     * reflects the change.
     */
    private void onDeleteCompleted( String fileName ){
        ProgressAlert.dismiss();

        refresh();
    }

    private void onEditCompleted( String fileName ){
        ProgressAlert.dismiss();

        refresh();
    }

    private void onCreateCompleted( String fileName ){
        ProgressAlert.dismiss();
        refresh();
    }

    private void onRenameCompleted( String fileName ){
        ProgressAlert.dismiss();

        refresh();
    }

    /**
     * Selects the folder on screen; the name shown in the dialog is the end of rootFolder as
     * returned by GlobalUtil.getFileNameEx.
     */
    private void onSelectedFolder(){
        selectedFolder = rootFolder;
        String folderName = GlobalUtil.getFileNameEx(rootFolder);
        onSelectedFolder( folderName );
    }

    private void onSelectedFolder( String folderName ){
        // folderName is used only in this message. The result returns selectedFolder, which the
        // caller set to the folder on screen or to the listed folder picked.
        String msg = String.format("'%s'%s", folderName, getString(R.string.IDS_STRING_94) );
        // Yes returns selectedFolder to the caller; No leaves the user browsing without changing
        // anything.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.IDS_STRING_95)
                .setMessage( msg )
                .setCancelable(false)
                .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishEx(true);
                    }
                })
                .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Yes finishes without setting a result, so the caller receives the default cancelled result;
     * No keeps the screen open.
     */
    private void cancelSelect(){
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.IDS_STRING_95)
                .setMessage( getString(R.string.IDS_STRING_96) )
                .setCancelable(false)
                .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishEx(false);
                    }
                })
                .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Only a confirmed selection sets RESULT_OK with selectedFolder under INTENT_KEY_FOLDER_PATH;
     * otherwise the activity just finishes.
     */
    private void finishEx( boolean isFolderSelect ){
        if( isFolderSelect ) {
            Intent loIntent = new Intent();
            Bundle loBundle = new Bundle();
            loBundle.putString(INTENT_KEY_FOLDER_PATH, selectedFolder);
            loIntent.putExtras(loBundle);
            setResult(RESULT_OK, loIntent);
        }
        finish();
    }

    // FTP Message Handler
    @SuppressLint("HandlerLeak")
    private Handler mFTPHandler = new Handler(Looper.getMainLooper()) {
        // An arg1 of 1 marks success. A list result fills the adapter, delete, edit, create and
        // rename results reload the list, and download, share and upload results are ignored. Any
        // other arg1 dismisses the progress alert and posts a toast chosen by msg.what.
        @Override
        public void handleMessage(Message msg) {
            Log.d("MOAFACTORY_LOG", "SVFolderActivity::handleMessage() msg.arg1=" + msg.arg1);
            // 이벤트 처리
            if( msg.arg1 == 1 ) {
                if( msg.what == CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST ){
                    onChangedContentList();
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_DOWNLOAD_FILE || msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE_LIST ||
                        msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE || msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST || msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE ) {
                    // no action for these results
                    ;
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_DELETE_FILE ) {
                    onDeleteCompleted( (String)msg.obj );
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_EDIT_FILE ) {
                    onEditCompleted( (String)msg.obj );
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_CREATE_FOLDER ) {
                    onCreateCompleted((String) msg.obj );
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_UPDATE_FILENAME ) {
                    onRenameCompleted((String) msg.obj );
                }
            }
            else {
                ProgressAlert.dismiss();
                if( msg.what == CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST ) {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_56)));
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_DELETE_FILE ) {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_63)));
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_EDIT_FILE ) {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_71)));
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_CREATE_FOLDER ) {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_70)));
                }
                else if( msg.what == CKFTPHandler.MSG_CKFTP_UPDATE_FILENAME ) {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_78)));
                }
            }
        }
    };

    /**
     * Shows its text as a short toast using the application context; it is posted on mHandler from
     * mFTPHandler's failure branch.
     */
    private class ToastRunnable implements Runnable {
        String mText;
        public ToastRunnable(String text) {
            mText = text;
        }
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }
}
