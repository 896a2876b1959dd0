/*
 * Browses a remote FTP folder tree in one of three modes (common, note, last content), shows its
 * folders and then its files in a one-column grid, and runs upload, download, share, rename,
 * create-folder and recursive folder delete against the server. Each remote action shows a
 * ProgressAlert and calls CKFTPHandler with mFTPHandler and a message code. The result comes back
 * on the main looper, where handleMessage dispatches on msg.what and msg.arg1 to a completion
 * method that most often closes the dialog and calls refresh. rootFolder, default_rootFolder,
 * localServerContentMode and selectedContentItemIdx are shared by almost every method, and
 * initControl must set the mode and root before the first refresh lists anything. Share flows fill
 * SVCShareFileList, set RESULT_OK with a code extra and finish the activity.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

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
import com.galredor.moafactory.lib.ftp.common.FTPTransFileInfo;
import com.galredor.moafactory.ui.base.ProgressAlert;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalFunc;
import com.galredor.moafactory.ui.docs.common.GlobalVar;
import com.galredor.moafactory.ui.docs.conv.ConvPdf;
import com.galredor.moafactory.ui.docs.toolbar.QuickAction;
import com.galredor.moafactory.ui.docs.toolbar.ToolItem;
import com.galredor.moafactory.ui.list.content.server.share.SVCShareFileInfo;
import com.galredor.moafactory.ui.list.content.server.share.SVCShareFileList;
import com.galredor.moafactory.ui.player.VideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SVContentActivity extends AppCompatActivity implements  View.OnClickListener
{
    /**
     * Key for the int code put into the result Intent when a share finishes, in
     * onDownloadCompleted and onDownloadListCompleted.
     */
    static public final String INTENT_KEY_CODE = "CODE";
    static public final String INTENT_KEY_FILEPATH = "FILEPATH";
    static public final String INTENT_KEY_SERVER_PATH = "SERVER_PATH";
    static public final String INTENT_KEY_SERVER_PATH_FOLDER = "SERVER_PATH_FOLDER";
    static public final String INTENT_KEY_SERVER_PATH_OID = "SERVER_PATH_OID";

    /**
     * Request code passed to requestPermissions in downloadContent; onRequestPermissionsResult
     * acts only when the same value comes back.
     */
    private int PERMISSION_WRITE_EXTERNAL_STORAGE = 1000;

    /**
     * Uptime in milliseconds of the last click onClick accepted, which is the base for its 1500 ms
     * debounce.
     */
    private Long	    mLastClickTime = 0L;

    private ConstraintLayout mMainLayout = null;
    private TextView    mTextViewTitle = null;
    private Button      mButtonContentType = null;
    private Button      mButtonCreate = null;
    private Button      mButtonUpload = null;
    private Button      mButtonShareAll = null;
    private Button      mButtonPrevious = null;


    /**
     * Holds the ContentInfo rows on screen. Indexes kept in selectedContentItemIdx and
     * FTPTransFileInfo.contentIndex point into it, so they stay valid only until
     * onChangedContentList clears and refills it.
     */
    private ContentAdapter contentAdapter;
    /**
     * Top folder of the current mode, built by setRootFolder. isRootFolderEx compares rootFolder
     * against it, and that test decides back-key behaviour, the up button and several button
     * rules.
     */
    private String default_rootFolder = "";
    /**
     * Current remote folder. setRootFolder restores it from SVCContentData for the mode,
     * gotoNextFolder and gotoPrevFolder add or remove one segment, and every remote path here is
     * built as rootFolder plus "/" plus a name.
     */
    private String rootFolder = "";
    /**
     * Folder name under the note root: for a non-owner it is the last segment of the default root,
     * for an owner it is the child picked while at the root.
     */
    private String ownertFolderName = "";

    /**
     * Created on the thread that builds the activity, so it posts to the main thread; refresh, the
     * delayed upload and every ToastRunnable go through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Adapter index of the row last acted on, set by the share button and the row menu. Download,
     * delete, rename and share completion read it back later, so it must be set before any of them
     * starts; it is -1 until then.
     */
    private int selectedContentItemIdx = -1;

    /**
     * Queue for share-all. shareNextContentAll takes the head each time and removes it, and the
     * failure branch of mFTPHandler clears it so the chain stops.
     */
    private List<FTPTransFileInfo> listShareContent = new ArrayList<>();
    private InputMethodManager mInputMethodManager = null;
    /**
     * Upload source menu whose action ids 0, 1 and 2 are matched in onSelectedUploadContentMenu.
     */
    protected QuickAction quickUploadMenu = null;

    /**
     * Camera file name set by takePicture and read again by pictureResultLauncher to rebuild the
     * same path, so the two must see the same value.
     */
    private String captureFileName = "";
    /**
     * Carries the chosen file from uploadContent to uploadContentEx across the 100 ms post.
     */
    private String selectedUploadFilePath = "";
    /**
     * Full remote path of the folder whose recursive delete is running, built as its parent folder
     * plus "/" plus its name.
     */
    private String selectedDeleteRootFoler = "";

    /**
     * Mode menu whose action ids are the BoardData.SERVER_CONTENT_* values, so the id goes
     * straight into setContentMoe.
     */
    protected QuickAction quickModeMenu = null;

    /**
     * One of the BoardData.SERVER_CONTENT_* modes; -1 until initControl copies
     * BoardData.serverContentMode, then changed only through setContentMoe.
     */
    private int localServerContentMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_svcontent);

        applyColors();
        // initControl sets the mode, default root and rootFolder through setRootFolder; refresh
        // below lists rootFolder, so it has to come after this.
        initControl();
        initMenuControl();
        refresh();
    }

    @Override
    public void onStart()
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onStart()");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onStop()");
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onResume()");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onPause()");
    }

    @Override
    protected void onDestroy()
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press is consumed and tracked so onKeyUp gets the whole gesture;
        // auto-repeated presses fall through to the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(event.getRepeatCount() == 0 )
            {
                event.startTracking();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back walks up the folder tree one level at a time and closes the activity only once
            // the mode's root folder is reached; a canceled or untracked press is left to the base
            // class.
            if(event.isTracking() && !event.isCanceled() )
            {
                if (isRootFolderEx())
                {
                    finish();
                }
                else
                {
                    gotoPrevFolder();
                }

                return true;
            }

        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks within 1500 ms of the last accepted one are dropped. Example: accepted at 10000
        // ms, a click at 11000 is ignored, one at 11600 passes and becomes the new base; an
        // accepted click on an id not listed below still resets the timer.
        if (SystemClock.elapsedRealtime() - mLastClickTime > 1500)
        {
            if(v.getId() == R.id.id_button_content_type)
            {
                this.quickModeMenu.show(v);
            }
            else if(v.getId() == R.id.id_button_up_folder)
            {
                gotoPrevFolder();
            }
            else if(v.getId() == R.id.id_button_upload_file)
            {
                this.quickUploadMenu.show(v);
            }
            else if(v.getId() == R.id.id_button_create_folder)
            {
                createFolder();
            }
            else if(v.getId() == R.id.id_button_share_all)
            {
                shareContentAll();
            }
            else if(v.getId() == R.id.id_text_title)
            {
                finish();
            }

            else if(v.getId() == R.id.ic_imageview_back)
            {
                finish();
            }

            mLastClickTime = SystemClock.elapsedRealtime();
        }
    }

    private void initControl()
    {
        // Kept so the create and rename dialogs can hide the soft keyboard when OK is pressed.
        this.mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        mTextViewTitle = findViewById(R.id.id_text_title);
        mMainLayout = findViewById(R.id.id_main_layout);

        mButtonContentType = findViewById(R.id.id_button_content_type);
        mButtonCreate = findViewById(R.id.id_button_create_folder);
        mButtonUpload = findViewById(R.id.id_button_upload_file);
        mButtonShareAll = findViewById(R.id.id_button_share_all);
        mButtonPrevious = findViewById(R.id.id_button_up_folder);

        findViewById(R.id.id_button_content_type).setOnClickListener(this);
        findViewById(R.id.id_button_upload_file).setOnClickListener(this);
        findViewById(R.id.id_button_up_folder).setOnClickListener(this);
        findViewById(R.id.id_button_share_all).setOnClickListener(this);
        findViewById(R.id.id_button_create_folder).setOnClickListener(this);
        findViewById(R.id.id_text_title).setOnClickListener(this);
        findViewById(R.id.ic_imageview_back).setOnClickListener(this);



        // A GridView with one column serves as a plain list; the selector is drawn over the row
        // views so taps stay visible.
        final GridView gridview = findViewById(R.id.id_grid_content);
        gridview.setDrawSelectorOnTop(true);
        gridview.setNumColumns(1);

        contentAdapter = new ContentAdapter(this);
        gridview.setAdapter(contentAdapter);
        // The adapter reports row actions by index; each callback turns that index back into a
        // ContentInfo through getItem.
        contentAdapter.setListener(new ContentAdapter.IContentAdapterListener()
        {
            @Override
            public void onShareButtonClicked(int itemIdx, String folder, String name)
            {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onShareButtonClicked() filePath=" + folder);
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onShareButtonClicked() fileName=" + name);

                // Stored before the download starts, because onDownloadCompleted reads the owner
                // UID of this row when the share result returns.
                selectedContentItemIdx = itemIdx;
                shareContent(folder, name);
            }

            @Override
            public void onPlayButtonClicked(int itemIdx, View v)
            {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onPlayButtonClicked() itemIdx=" + itemIdx);
                playMovie(v, itemIdx);
            }

            @Override
            public void onMenuButtonClicked(int itemIdx, View v)
            {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onMenuButtonClicked() itemIdx=" + itemIdx);
                showEtcMenu(v, itemIdx);

            }

            @Override
            public void onSelectedItem(int itemIdx)
            {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::onSelectedItem() itemIdx=" + itemIdx);
                // Only folder rows react to a tap; a tapped file row does nothing here.
                ContentInfo object = contentAdapter.getItem(itemIdx);
                if (object != null)
                {
                    Log.d("MOAFACTORY_LOG", "SVContentActivity::onSelectedItem() object.mIsFolder=" + object.mIsFolder);

                    if (object.mIsFolder)
                    {
                        // A row flagged as the previous-folder entry moves up instead of opening a
                        // child named after it.
                        if(object.isPreviousFolder)
                        {
                            gotoPrevFolder();
                        }
                        else
                        {
                            gotoNextFolder(object.mName);
                        }
                    }
                }
            }
        });

        // apply attribute
        this.localServerContentMode = BoardData.serverContentMode;
        // Also updates the title and button visibility, which both depend on the mode copied just
        // above.
        setRootFolder();
    }

    private void applyColors()
    {
        getWindow().setStatusBarColor(getColor(R.color.window));
        getWindow().setNavigationBarColor(getColor(R.color.window));
    }

    private void initMenuControl()
    {
        // Action ids 0, 1 and 2 (gallery, camera, PDF) must stay in step with the checks in
        // onSelectedUploadContentMenu.
        this.quickUploadMenu = new QuickAction(this, QuickAction.VERTICAL);

        ToolItem toolitem = new ToolItem(0, this.getResources().getString(R.string.docs_toolname_gallery), R.drawable.docs_toolbtn_open_gallery);
        quickUploadMenu.addActionItem(toolitem);

        toolitem = new ToolItem(1, this.getResources().getString(R.string.docs_toolname_camera), R.drawable.docs_toolbtn_open_camera);
        quickUploadMenu.addActionItem(toolitem);

        toolitem = new ToolItem(2, this.getResources().getString(R.string.docs_toolname_pdf), R.drawable.docs_toolbtn_open_pdf);
        quickUploadMenu.addActionItem(toolitem);

        quickUploadMenu.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        quickUploadMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                SVContentActivity.this.onSelectedUploadContentMenu(actionId);
            }
        });

        // Uses the BoardData mode constants as action ids so the listener can pass actionId
        // directly to setContentMoe.
        this.quickModeMenu = new QuickAction(this, QuickAction.VERTICAL);

        toolitem = new ToolItem(BoardData.SERVER_CONTENT_COMMON, this.getResources().getString(R.string.IDS_STRING_51), R.drawable.ic_document_ex);
        quickModeMenu.addActionItem(toolitem);

        toolitem = new ToolItem(BoardData.SERVER_CONTENT_NOTE, this.getResources().getString(R.string.IDS_STRING_52), R.drawable.ic_document_ex);
        quickModeMenu.addActionItem(toolitem);

        toolitem = new ToolItem(BoardData.SERVER_CONTENT_LAST_CONTENT, this.getResources().getString(R.string.IDS_STRING_53), R.drawable.ic_document_ex);
        quickModeMenu.addActionItem(toolitem);

        quickModeMenu.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        quickModeMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                setContentMoe(actionId);
            }
        });
    }




    /**
     * Title is "[mode label] " followed by GlobalUtil.getLastFolder of rootFolder, and the mode
     * button shows the label alone. Any mode other than common or note gets the last-content
     * label.
     */
    private void setTitle()
    {
        String doc_title = "";
        String doc_sub_title = "";

        if(this.localServerContentMode == BoardData.SERVER_CONTENT_COMMON)
        {
            doc_title = String.format("[%s] %s", getString(R.string.IDS_STRING_51), GlobalUtil.getLastFolder(rootFolder, true));
            doc_sub_title =  getString(R.string.IDS_STRING_51);
        }
        else if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            doc_title = String.format("[%s] %s", getString(R.string.IDS_STRING_52), GlobalUtil.getLastFolder(rootFolder, true));
            doc_sub_title =  getString(R.string.IDS_STRING_52);
        }
        else
        {
            doc_title = String.format("[%s] %s", getString(R.string.IDS_STRING_53), GlobalUtil.getLastFolder(rootFolder, true));
            doc_sub_title =  getString(R.string.IDS_STRING_53);
        }

        if( mButtonContentType != null) mButtonContentType.setText(doc_sub_title);
        if( mTextViewTitle != null) mTextViewTitle.setText(doc_title);
    }

    /**
     * Works out button visibility from the account setting, user type, mode and whether rootFolder
     * is the mode's root. The up button is shown whenever the view is below root.
     */
    private void setControl()
    {
        boolean isUploadVisble = true;
        boolean isCreateVisible = true;
        boolean isPreviousVisible = isGotoPrevFolderOn();
        boolean isShareVisble = true;

        // Owner in note mode with accounts on: at the root, upload, create and share-all are
        // hidden; below the root everything stays visible.
        if(Config.userAcccountOn &&
                OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER &&
                this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            if(isRootFolderEx())
            {
                isUploadVisble = false;
                isCreateVisible = false;
                isShareVisble = false;
            }


        }
        else if(this.localServerContentMode == BoardData.SERVER_CONTENT_LAST_CONTENT)
        {
            // Last-content mode hides all three at the root; below it, share-all stays but upload
            // and create are hidden.
            if(isRootFolderEx())
            {
                isUploadVisble = false;
                isCreateVisible = false;
                isShareVisble = false;
            }
            else
            {
                // create folder off
                isUploadVisble = false;
                isCreateVisible = false;
            }
        }
        else if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            // Note mode reaching this branch: only a non-owner loses create and upload; share-all
            // stays.
            if (OWTMoaHandler.instance().getLocal().mUserType != OWTMoaLocal.MOA_USERTYPE_OWNER)
            {
                isCreateVisible = false;
                isUploadVisble = false;
            }
        }

        // check control
        this.mButtonCreate.setVisibility(isCreateVisible ? View.VISIBLE : View.GONE);
        // GONE rather than INVISIBLE, so hidden buttons free their space in the layout.
        this.mButtonUpload.setVisibility(isUploadVisble ? View.VISIBLE : View.GONE);
        this.mButtonShareAll.setVisibility(isShareVisble ? View.VISIBLE : View.GONE);
        this.mButtonPrevious.setVisibility(isPreviousVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the mode's fixed root (default_rootFolder) and the folder to resume in (rootFolder,
     * from SVCContentData). Common uses the local UID under contents, note splits on owner versus
     * other users, and every other mode uses the teacher UID under _previous_.
     */
    private void setRootFolder()
    {
        if(this.localServerContentMode == BoardData.SERVER_CONTENT_COMMON)
        {
            default_rootFolder = String.format("/docfiles/contents/%s", OWTMoaHandler.instance().getLocal().mUID);
            rootFolder = SVCContentData.instance().mCommonFolder;
        }
        else
        {
            if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
            {
                this.rootFolder = SVCContentData.instance().mNoteFolder;

                if (OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER)
                {
                    default_rootFolder = String.format("/docfiles/_note_/%s", OWTMoaHandler.instance().getLocal().mUID);
                }
                else
                {
                    // Six arguments fill the five placeholders of the bracketed part and the rest:
                    // teacher UID, grade ID, class ID, name, own UID and teacher UID again.
                    // Example: teacher t1, grade 3, class 2, name N, UID s9 gives
                    // "/docfiles/_note_/t1/[3학년 2반]N(s9)_t1".
                    default_rootFolder = String.format("/docfiles/_note_/%s/[%d학년 %d반]%s(%s)_%s",
                            BoardData.teacherUID,
                            OWTMoaHandler.instance().getLocal().mGradeID,
                            OWTMoaHandler.instance().getLocal().mClassID,
                            OWTMoaHandler.instance().getLocal().mName,
                            OWTMoaHandler.instance().getLocal().mUID,
                            BoardData.teacherUID
                    );

                    // Last segment of that root, for the example above "[3학년 2반]N(s9)_t1" as
                    // returned by GlobalUtil.getFileNameEx.
                    ownertFolderName = GlobalUtil.getFileNameEx(default_rootFolder);
                    Log.d("MOAFACTORY_LOG", "SVContentActivity::setRootFolder() this.ownertFolderName=" + this.ownertFolderName);
                }
            }
            else
            {
                rootFolder = SVCContentData.instance().mLstContentFolder;
                default_rootFolder = String.format("/docfiles/_previous_/%s", BoardData.teacherUID);
            }
        }

        Log.d("MOAFACTORY_LOG", "SVContentActivity::setRootFolder() this.default_rootFolder=" + this.default_rootFolder);

        // Title and buttons both read the fields set above, so they are refreshed only after both
        // paths are settled.
        this.setTitle();
        this.setControl();
    }

    private void gotoNextFolder(String name)
    {

        // For an owner in note mode, the child picked at the root is recorded as ownertFolderName
        // before rootFolder changes, while isRootFolderEx still reports true.
        if(OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER &&
                this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            if( isRootFolderEx())
            {
                this.ownertFolderName = name;
                Log.d("MOAFACTORY_LOG", "SVContentActivity::gotoNextFolder() this.ownertFolderName=" + this.ownertFolderName);
            }
        }

        // Appends one segment, e.g. "/docfiles/contents/u1" plus "A" gives
        // "/docfiles/contents/u1/A". The new folder is saved per mode so the next setRootFolder
        // for this mode resumes here, and then the title, buttons and listing are updated.
        rootFolder = String.format("%s/%s", rootFolder, name);
        SVCContentData.instance().setLastFolder(this.localServerContentMode, rootFolder);
        this.setTitle();
        this.setControl();
        this.refresh();
    }

    private void gotoPrevFolder()
    {
        // Does nothing at the root, so navigation cannot climb above default_rootFolder; otherwise
        // GlobalUtil.removeLastFolder drops one segment and the same save, title, buttons and
        // listing steps follow.
        if( !this.isRootFolderEx() )
        {
            rootFolder = GlobalUtil.removeLastFolder(rootFolder);
            SVCContentData.instance().setLastFolder(this.localServerContentMode, rootFolder);
            this.setTitle();
            this.setControl();
            this.refresh();
        }
    }

    /**
     * True whenever rootFolder is below the mode's root; it drives the up button's visibility.
     */
    private boolean isGotoPrevFolderOn()
    {
        if( !this.isRootFolderEx() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isRootFolderEx()
    {
        // Exact string match ignoring case, so "/docfiles/A" equals "/DOCFILES/a", but any
        // difference in slashes makes the two unequal.
        if(rootFolder.equalsIgnoreCase(this.default_rootFolder))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same root test applied to a given path instead of rootFolder.
     */
    private boolean isRootFolderEx(String path)
    {
        if(path.equalsIgnoreCase(this.default_rootFolder))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Switching mode rebuilds the root, title and buttons through setRootFolder and lists the
     * restored folder.
     */
    private void setContentMoe(int mode)
    {
        this.localServerContentMode = mode;
        setRootFolder();
        refresh();
    }

    private void refresh()
    {
        // Non-cancelable dialog; it closes in onChangedContentList on success or in the failure
        // branch of mFTPHandler. The listing is posted to mHandler so it starts after this call
        // returns.
        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_55), false);
        mHandler.post(refreshList);
    }

    /**
     * Posted by refresh; runs getContentList on the main thread.
     */
    final Runnable refreshList = new Runnable()
    {
        public void run()
        {
            getContentList();
        }
    };

    private void getContentList()
    {
        // CKFTPFileList is a shared singleton that onChangedContentList reads after the listing
        // returns, so it is emptied first; the recursive delete uses the same list, so a listing
        // and a delete must not overlap.
        CKFTPFileList.getInstance().clearAll();
        CKFTPHandler.getInstance().getFolderList(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode, rootFolder);
    }

    private void downloadContent()
    {
        // Downloads at once when storage write is granted or not needed; otherwise
        // onRequestPermissionsResult resumes the download after the user answers.
        if(isWriteStorgeOn())
        {
            downloadContentEx();
        }
        else
        {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void downloadContentEx()
    {
        // Works on the row stored in selectedContentItemIdx by showEtcMenu; nothing happens if
        // that index has no row.
        ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
        if(object != null)
        {
            this.downloadContentEx(object.mFolder, object.mName, object.mAlais);
        }
    }

    /**
     * Picks the local target folder by API level: on Q and later the app's capture storage path
     * from DocsGlobal, before Q the public Downloads folder. The remote path is built from
     * rootFolder and the stored name, and the local name has the owner ID removed.
     */
    private void downloadContentEx(String folder, String name, String doc_alias)
    {
        String localPath = "";
        String remotePath = "";

        String pathLocal = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            pathLocal = DocsGlobal.getStoragePath_Capture();
        }
        else
        {
            pathLocal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        remotePath = rootFolder + "/" + name;
        localPath = pathLocal + "/" + GlobalUtil.removeOwnerID(name);

        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_57), false);
        // Index -1 because this is a single download with no list position; success comes back as
        // MSG_CKFTP_DOWNLOAD_FILE and goes to onDownloadCompleted with isShareOn false.
        CKFTPHandler.getInstance().downloadFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_DOWNLOAD_FILE, -1, remotePath, localPath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
    }

    private boolean isWriteStorgeOn()
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::isWriteStorgeOn() Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Above API 28 the method returns true without asking for the permission; on 28 and below
        // it reflects the runtime grant of WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            return true;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code must match the one passed to requestPermissions in downloadContent.
        // After the grant, the item downloaded is whatever selectedContentItemIdx points to at
        // that moment. An interrupted request answers with no results and counts as denied.
        if (requestCode == this.PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onRequestPermissionsResult() Manifest.permission.WRITE_EXTERNAL_STORAGE granted");
            downloadContentEx();
        }
        else
        {
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onRequestPermissionsResult() Manifest.permission.WRITE_EXTERNAL_STORAGE denied");
        }
    }

    private void shareContent(String folder, String name)
    {
        // Clears SVCShareFileList so the only entry shared is the file downloaded here;
        // onDownloadCompleted appends it and finishes the activity.
        SVCShareFileList.instance().clearAll();

        String storgePath = "";
        String remotePath = "";
        String localPath = "";

        // The temp folder comes from GlobalUtil.getDocTempStoragePath for the current rootFolder,
        // and the file name is saved there with the owner ID removed.
        storgePath = GlobalUtil.getDocTempStoragePath(this, rootFolder);

        remotePath = rootFolder + "/" + name;
        localPath = storgePath + "/" + GlobalUtil.removeOwnerID(name);

        Log.d("MOAFACTORY_LOG", "SVContentActivity::shareContent() source=" + remotePath);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::shareContent() saveto=" + localPath);

        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_60), false);
        // Uses MSG_CKFTP_SHARE_FILE so the result takes the share branch of onDownloadCompleted
        // rather than the plain download branch.
        CKFTPHandler.getInstance().downloadFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_SHARE_FILE, -1, remotePath, localPath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
    }

    private void shareContentAll()
    {
        // Queues every file row whose alias GlobalUtil.isImageFile accepts; folders and other
        // files are skipped, and each entry keeps its adapter index so the owner UID can be read
        // when it arrives.
        SVCShareFileList.instance().clearAll();

        String storgePath = "";
        String remotePath = "";
        String localPath = "";

        ContentInfo object = null;

        storgePath = GlobalUtil.getDocTempStoragePath(this, rootFolder);

        for(int index = 0; index < contentAdapter.getCount(); index++)
        {
            object = contentAdapter.getItem(index);
            if(object != null)
            {
                if( !object.mIsFolder && GlobalUtil.isImageFile(object.mAlais))
                {
                    FTPTransFileInfo fileInfo = new FTPTransFileInfo();
                    fileInfo.contentIndex = index;
                    // Remote path uses the row's own mFolder, unlike shareContent, which uses
                    // rootFolder.
                    fileInfo.remotePath = String.format("%s/%s", object.mFolder, object.mName);
                    fileInfo.localPath = String.format("%s/%s", storgePath, GlobalUtil.removeOwnerID(object.mName));
                    listShareContent.add(fileInfo);

                    Log.d("MOAFACTORY_LOG", "SVContentActivity::shareAllFile() fileInfo.remotePath=" + fileInfo.remotePath);
                    Log.d("MOAFACTORY_LOG", "SVContentActivity::shareAllFile() fileInfo.localPath=" + fileInfo.localPath);
                }
            }
        }

        // With no image rows nothing is started, no dialog is shown and the activity stays open.
        if( listShareContent.size() > 0)
        {
            ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_60), false);
            shareNextContentAll();
        }
    }

    /**
     * Drives share-all one file at a time: download the head, drop it from the queue, and wait.
     * Success arrives as MSG_CKFTP_SHARE_FILE_LIST, and onDownloadListItemCompleted calls back in.
     * Example with 3 images: start #0 (2 left), then #1 (1 left), then #2 (0 left); the next call
     * finds the queue empty and calls onDownloadListCompleted(true).
     */
    private void shareNextContentAll()
    {
        boolean complete = false;
        FTPTransFileInfo object = null;

        if(this.listShareContent.size() <= 0)
        {
            complete = true;
        }
        else
        {
            object = listShareContent.get(0);
            if (object != null)
            {
                // contentIndex is passed as the transfer index and read back from msg.arg2 in
                // mFTPHandler.
                CKFTPHandler.getInstance().downloadFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_SHARE_FILE_LIST, object.contentIndex, object.remotePath, object.localPath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
            }
            else
            {
                complete = true;
            }

            // Removed right after the download starts, so the queue holds only files not yet
            // begun.
            listShareContent.remove(0);
        }

        Log.d("MOAFACTORY_LOG", "SVContentActivity::shareNextContentAll() this.listShareContent.size()=" + this.listShareContent.size());
        if (complete)
        {
            this.onDownloadListCompleted(true);
        }
    }

    /**
     * Asks for confirmation with a non-cancelable dialog; Yes goes to deleteContentEx, which reads
     * the selected row again instead of keeping this one.
     */
    private void deleteContent()
    {
        ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
        if(object != null)
        {
            String message = String.format("'%s'%s", object.mName, getString(R.string.IDS_STRING_64));

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setIcon(R.mipmap.ic_launcher)
              .setTitle(R.string.IDS_STRING_49)
              .setMessage(message).setCancelable(false)
              .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
              {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                      deleteContentEx();
                  }
              }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
              {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                  }
              }).create().show();
        }
    }

    private void deleteContentEx()
    {
        ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
        if(object != null)
        {
            // Permission is checked only at this point, after confirmation; a refused user sees an
            // error box and nothing is sent.
            if(this.isModifyContentOn(object))
            {
                if(object.mIsFolder)
                {
                    deleteContentFolder(object);
                }
                else
                {
                    deleteContentFile(object);
                }
            }
            else
            {
                GlobalUtil.MessageBox(this, getString(R.string.app_name), getString(R.string.IDS_STRING_ERR_9));
            }
        }
    }

    private void deleteContentFile(ContentInfo object)
    {
        // Built from rootFolder and the stored name, so the file must be in the folder on screen;
        // success reaches onDeleteCompleted, which refreshes.
        String remotePath = rootFolder + "/" + object.mName;
        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_62), false);
        CKFTPHandler.getInstance().deleteFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_DELETE_FILE, remotePath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
    }

    /**
     * Starts a breadth-first walk of the folder to delete. The list is seeded with the folder
     * itself already marked as queried, and its contents are requested with
     * MSG_CKFTP_GET_TEMP_FOLDER_LIST; the walk expects each listing to add its entries to
     * CKFTPFileList.
     */
    private void deleteContentFolder(ContentInfo object)
    {
        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_62), false);

        CKFTPFileList.getInstance().clearAll();

        // create current folder
        CKFTPFileInfo fileInfo = new CKFTPFileInfo(object.mFolder, object.mName, 0, true);
        // Marked as queried up front so the scan in getNextDeleteContentList does not list the
        // seed folder a second time.
        fileInfo.mIsQueryListOn = true;
        CKFTPFileList.getInstance().add(fileInfo);
        this.selectedDeleteRootFoler = object.mFolder + "/" + object.mName;

        this.getNextDeleteContentList(this.selectedDeleteRootFoler);
    }

    /**
     * Each call lists the first folder in CKFTPFileList not yet queried and marks it. Example: A
     * holds B and C, B holds D. A's listing adds B and C, B is picked and adds D, then C, then D;
     * with nothing left, onGetDeleteContentListComplited starts the delete.
     */
    private void getNextDeleteContentList()
    {
        boolean searchOn = false;
        String remotePath = null;
        CKFTPFileInfo fileInfo = null;

        for(int index = 0; index < CKFTPFileList.getInstance().getCount(); index++)
        {
            fileInfo = CKFTPFileList.getInstance().getAt(index);
            if(fileInfo != null)
            {
                if(fileInfo.mIsFolder && fileInfo.mIsQueryListOn == false)
                {
                    searchOn = true;
                    remotePath = fileInfo.mFolder + "/" + fileInfo.mName;
                    // Marked before the request is sent, so a folder is listed at most once even
                    // if its listing fails.
                    fileInfo.mIsQueryListOn = true;
                    break;
                }
            }
        }

        if(searchOn && remotePath != null)
        {
            getNextDeleteContentList(remotePath);
        }
        else
        {
            this.onGetDeleteContentListComplited();
        }
    }

    private void getNextDeleteContentList(String remotePath)
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::getNextDeleteContentList() folder=" + remotePath);
        // The result goes to getNextDeleteContentList() on success; on failure mFTPHandler jumps
        // straight to onGetDeleteContentListComplited with what has been gathered so far.
        CKFTPHandler.getInstance().getFolderList(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_GET_TEMP_FOLDER_LIST, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode, remotePath);
    }

    /**
     * The loop only logs what was gathered; the delete request passes no path or list, only the
     * message code and server settings.
     */
    private void onGetDeleteContentListComplited()
    {
        CKFTPFileInfo fileInfo = null;
        for(int index = 0; index < CKFTPFileList.getInstance().getCount(); index++)
        {
            fileInfo = CKFTPFileList.getInstance().getAt(index);

            Log.d("MOAFACTORY_LOG", "SVContentActivity::onGetDeleteContentListComplited() ===================================");
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onGetDeleteContentListComplited() object.mIsFolder="  + fileInfo.mIsFolder);
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onGetDeleteContentListComplited() object.mFolder="     + fileInfo.mFolder);
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onGetDeleteContentListComplited() object.mName="       + fileInfo.mName);
            Log.d("MOAFACTORY_LOG", "SVContentActivity::onGetDeleteContentListComplited() object.mIsQueryListOn="   + fileInfo.mIsQueryListOn);
        }

        // delete multi-files
        CKFTPHandler.getInstance().deleteDirectoryList(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_DELETE_TEMP_FOLDER_LIST, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
    }

    /**
     * Reached on both success and failure of the delete request; the listing is refreshed either
     * way.
     */
    private void onDeleteContentListComplited()
    {
        ProgressAlert.dismiss();
        refresh();
    }

    private void playMovie(View v, int itemIdx)
    {
        // Plays a row over HTTP on port 80 of the FTP host, with a URL formed from the row's
        // mFolder and mName.
        ContentInfo object = contentAdapter.getItem(itemIdx);
        if(object == null) return;

        Intent intent = new Intent(this.getApplicationContext(), VideoPlayerActivity.class );
        Bundle extras = new Bundle();
        String url = String.format("http://%s:%d/%s/%s", FTPConfig.ftpIP, 80, object.mFolder, object.mName);
        extras.putString(VideoPlayerActivity.INTENT_KEY_VIDEO_URL, url);
        intent.putExtras(extras);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::playMovie() url=" + url);
        this.mPlayMovieActivityForResult.launch(intent);
    }

    /**
     * Registered as a field initializer because launchers must exist before the activity reaches
     * STARTED; the player's result is not used.
     */
    ActivityResultLauncher<Intent> mPlayMovieActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });

    private void showEtcMenu(View v, int itemIdx)
    {
        // Stored before the menu appears because download, rename and delete read the row from
        // selectedContentItemIdx, not from itemIdx.
        this.selectedContentItemIdx = itemIdx;

        ContentInfo object = contentAdapter.getItem(itemIdx);
        if(object == null) return;

        PopupMenu popupMenu = new PopupMenu(this, v, Gravity.CENTER);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int actionId = item.getItemId();

                if (actionId == R.id.item_downlaod)
                {
                    SVContentActivity.this.downloadContent();
                }
                else if (actionId == R.id.item_edit)
                {
                    SVContentActivity.this.updateContentName();
                }
                else if (actionId == R.id.item_delete)
                {
                    SVContentActivity.this.deleteContent();
                }

                // Returns false for every item, after the chosen action has already been started.
                return false;
            }
        });

        // Folder rows and file rows get different menu resources, so what a menu offers depends on
        // the row type.
        popupMenu.inflate(object.mIsFolder ? R.menu.content_item_menu_folder : R.menu.content_item_menu_file);

        popupMenu.show();
    }

    private void createFolder()
    {
        // The dialog's EditText is read when OK is pressed; Cancel leaves everything unchanged.
        final EditText input = new EditText(this);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.mipmap.ic_launcher)
          .setTitle(R.string.IDS_STRING_65)
          .setMessage(R.string.IDS_STRING_66)
          .setView(input).setCancelable(false)
          .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener()
          {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                  String folderName = String.valueOf(input.getText());

                  Log.d("MOAFACTORY_LOG", "SVContentActivity::setRootFolder() this.default_rootFolder=" + folderName);
                  SVContentActivity.this.mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                  SVContentActivity.this.createFolder(folderName);
              }
          }).setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener()
          {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
              }
          }).create().show();
    }

    /**
     * An empty name is ignored. The duplicate check passes -1 so no row is left out of the
     * comparison. The new folder is created as rootFolder plus "/" plus the name, without the
     * owner prefix that uploaded files get.
     */
    private void createFolder(String folderName)
    {
        String remotePath = "";

        if(folderName.length() <= 0) return;

        if(this.contentAdapter.isExistFolder(folderName, -1))
        {
            GlobalUtil.MessageBox(this, getString(R.string.IDS_STRING_65), getString(R.string.IDS_STRING_68));
        }
        else
        {
            remotePath = String.format("%s/%s", rootFolder, folderName);

            ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_67), false);
            CKFTPHandler.getInstance().createDirectory(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_CREATE_FOLDER, remotePath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
        }
    }

    /**
     * Shows the upload dialog, then runs uploadContentEx 100 ms later on mHandler with the path
     * kept in selectedUploadFilePath.
     */
    private void uploadContent(String filePath)
    {
        this.selectedUploadFilePath = filePath;
        ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_73), false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SVContentActivity.this.uploadContentEx();
            }
        }, 100);
    }

    private void uploadContentEx()
    {
        // In note mode images are uploaded as they are, PDFs are split into page images, and any
        // other type just closes the dialog; the other modes upload whatever file was chosen.
        if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            if(GlobalUtil.isImageFile(this.selectedUploadFilePath))
            {
                uploadFile(this.selectedUploadFilePath);
            }
            else if(GlobalUtil.isPDFFile(this.selectedUploadFilePath))
            {
                uploadNoteFile(this.selectedUploadFilePath);
            }
            else
            {
                ProgressAlert.dismiss();
            }
        }
        else
        {
            uploadFile(this.selectedUploadFilePath);
        }
    }

    private void uploadNoteFile(String localFilePath)
    {
        GlobalUtil.getDocTempStoragePath(this, rootFolder);
        // The PDF's own file name from DocsGlobal.fileName becomes the middle part of every page
        // name.
        String localName = DocsGlobal.fileName(localFilePath);

        List<String> paths = new ArrayList<String>();

        ConvPdf conv = new ConvPdf();
        // One timestamp, to the second, is shared by every page of this PDF, so all its page files
        // carry the same stamp.
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());

        List<FTPTransFileInfo> listUpfiles = new ArrayList<FTPTransFileInfo>();

        // If conversion fails or gives no pages, no upload is started and the dialog is closed.
        if (conv.convertToImage(localFilePath, paths))
        {
            // Page numbers start at 1 and are zero-padded to three digits: page 7 gives "-007",
            // page 120 gives "-120", and page 1000 gives "-1000".
            int pageNo = 1;

            for (String p : paths)
            {
                Log.d("MOAFACTORY_LOG", "SVContentActivity::uploadPDFFile() localPath=" + p);

                // Page name is UID, the "$^_^$" separator, the PDF name, the timestamp in
                // parentheses, the page number and the page image's extension, e.g.
                // "u1$^_^$lesson(T)-001.png" for UID u1, name lesson, stamp T and a png page.
                String convFileName = String.format("%s%s%s(%s)-%03d.%s", OWTMoaHandler.instance().getLocal().mUID, "$^_^$", localName, timeStamp, pageNo, DocsGlobal.extension(p));
                pageNo++;

                Log.d("MOAFACTORY_LOG", "SVContentActivity::uploadPDFFile() newFileName=" + convFileName);

                FTPTransFileInfo fileInfo = new FTPTransFileInfo();
                fileInfo.localPath = p;
                // Every page goes into the current folder on the server.
                fileInfo.remotePath = String.format("%s/%s", rootFolder, convFileName);
                listUpfiles.add(fileInfo);
            }

            // Per-page results go to onUploadListItemCompleted; the end of the whole list arrives
            // with arg1 2 and reaches onUploadListCompleted, which refreshes.
            if (listUpfiles.size() > 0)
            {
                // upload multi-files
                CKFTPHandler.getInstance().uploadFileList(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST, listUpfiles, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
            }
        }

        if (listUpfiles.size() <= 0)
        {
            ProgressAlert.dismiss();
        }
    }

    private void uploadFile(String filePath)
    {
        String remotePath = "";
        // The name is checked without the owner prefix, but the remote name below has one.
        String fileName = GlobalUtil.getFileNameEx(filePath);

        Log.d("MOAFACTORY_LOG", "SVContentActivity::uploadFile() filePath=" + filePath);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::uploadFile() fileName=" + fileName);

        // Passing -1 means no row is excluded from the duplicate check.
        if(this.contentAdapter.isExistFile(fileName, -1))
        {
            // Nothing is sent, so the dialog uploadContent showed is closed here.
            ProgressAlert.dismiss();
            GlobalUtil.MessageBox(this, getString(R.string.IDS_STRING_72), getString(R.string.IDS_STRING_69));
        }
        else
        {
            // Remote name is the local UID, the "$^_^$" separator and the file name, e.g.
            // rootFolder "/docfiles/contents/u1/A" and "photo.jpg" give
            // "/docfiles/contents/u1/A/u1$^_^$photo.jpg".
            remotePath = String.format("%s/%s%s%s", rootFolder, OWTMoaHandler.instance().getLocal().mUID, "$^_^$", fileName);

            // Success arrives as MSG_CKFTP_UPLOAD_FILE and goes to onUploadCompleted, which closes
            // the dialog and refreshes.
            CKFTPHandler.getInstance().uploadFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_UPLOAD_FILE, filePath, remotePath, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
        }
    }

    /**
     * On RESULT_OK, the picked item is turned into a local path by loadAlbum and uploaded through
     * uploadFile directly, without isValidImage or the uploadContent dialog.
     */
    ActivityResultLauncher<Intent> getContentForResult  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if(result.getResultCode() == Activity.RESULT_OK)
        {
            String filePath = loadAlbum(result.getData());
            if(filePath == null)
            {
                GlobalUtil.MessageBox(this, R.string.docs_fileshare_add, R.string.docs_file_upload_fail_picasa);
            }
            else
            {
                this.uploadFile(filePath);
            }
        }
    });

    /**
     * Returns a local file path for a picked item, or null when the query returns no cursor. Media
     * store URIs give the DATA column path; any other URI is copied into upload storage by
     * getSourceDocPath.
     */
    public String loadAlbum(Intent data)
    {
        //이미지의 URI 얻기
        Uri fileUri = data.getData();

        //이미지 파일 이름과 회전정보를 얻기위해 Cursor사용
        ContentResolver resolver = getContentResolver();

        // The query asks for the file path and orientation columns of the picked image.
        String [] proj = {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = resolver.query(fileUri, proj, null, null, null);

        String filePath = null;

        if(cursor != null)
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int ori_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

            // Reads the first row only; a pick returns a single item.
            cursor.moveToFirst();

            // Checks the URI's text prefix, not its authority, to decide between reading DATA and
            // copying the stream.
            if( fileUri.toString().startsWith("content://media") )
            {
                filePath = cursor.getString(column_index);
            }
            else
            {
                filePath = this.getSourceDocPath(this, fileUri);
            }

            cursor.close();
        }

        return filePath;
    }

    /**
     * Copies any content URI into upload storage and returns the copy's path, or null on a "." or
     * ".." name or an IOException. The name comes from OpenableColumns.DISPLAY_NAME of the first
     * row.
     */
    private String getSourceDocPath(Context context, Uri uri)
    {
        InputStream in = null;
        String displayName = null;
        int size = -1;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor.moveToFirst())
        {
            displayName = cursor.getString( cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            size = cursor.getColumnIndex(OpenableColumns.SIZE);
        }

        cursor.close();

        if (displayName != null)
        {
            // File.getName keeps only the last path part, so a display name "../x.pdf" becomes
            // "x.pdf"; a bare "." or ".." is then refused.
            displayName = new File(displayName).getName();
            if (displayName.equals("..") || displayName.equals("."))
            {
                return null;
            }
        }

        // Commas anywhere in the resulting path become underscores, e.g. "a,b.pdf" is saved as
        // "a_b.pdf"; an existing file of that name is overwritten by FileOutputStream.
        String path = (GlobalUtil.getStoragePath_Upload(this) + displayName).replace(",", "_");

        // Copies in 1 KB chunks until read returns 0 or -1; any IOException turns the result into
        // null.
        try
        {
            in = resolver.openInputStream(uri);
            OutputStream out = new FileOutputStream(path);

            byte[] buf = new byte[1024];
            int len;

            while((len=in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            path = null;
        }

        return path;
    }

    /**
     * Opens a rename dialog prefilled with the row's alias for the row in selectedContentItemIdx.
     */
    private void updateContentName()
    {
        ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
        if(object == null) return;

        final EditText input = new EditText(this);
        input.setText(object.mAlais);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.IDS_STRING_76)
                .setMessage(R.string.IDS_STRING_77)
                .setView(input).setCancelable(false)
                .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String newName = String.valueOf(input.getText());
                        Log.d("MOAFACTORY_LOG", "SVContentActivity::setRootFolder() this.default_rootFolder=" + newName);
                        SVContentActivity.this.mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        SVContentActivity.this.updateContentName(newName);
                    }
                }).setNegativeButton(R.string.IDS_CANCEL, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create().show();
    }

    /**
     * The duplicate check leaves out the row being renamed by passing its own index, so keeping
     * the same name is not reported as a clash.
     */
    private void updateContentName(String newName)
    {
        ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
        if(object == null) return;

        boolean isExist = false;
        if(object.mIsFolder)
        {
            isExist = this.contentAdapter.isExistFolder(newName, this.selectedContentItemIdx);
        }
        else
        {
            isExist = this.contentAdapter.isExistFile(newName, this.selectedContentItemIdx);
        }

        if(isExist)
        {
            GlobalUtil.MessageBox(this, R.string.IDS_STRING_76, R.string.IDS_STRING_68);
        }
        else
        {
            // Old path is the full remote path; the new name is passed bare and gets the current
            // user's UID and the "$^_^$" separator in front, like an upload.
            String oldRemotePath = String.format("%s/%s", rootFolder, object.mName);
            String newRemoteName = String.format("%s%s%s", OWTMoaHandler.instance().getLocal().mUID, "$^_^$", newName);

            ProgressAlert.show(this, getString(R.string.app_name), getString(R.string.IDS_STRING_73), false);

            // Success arrives as MSG_CKFTP_UPDATE_FILENAME and goes to onRenameCompleted, which
            // refreshes.
            CKFTPHandler.getInstance().renameRemoteFile(this, mFTPHandler, CKFTPHandler.MSG_CKFTP_UPDATE_FILENAME, oldRemotePath, newRemoteName, FTPConfig.ftpIP, FTPConfig.ftpPort, FTPConfig.ftpUserId, FTPConfig.ftpUserPassword, FTPConfig.ftpMode);
        }
    }

    /**
     * Rebuilds the adapter from CKFTPFileList after a listing succeeds, then closes the progress
     * dialog that refresh opened.
     */
    private void onChangedContentList()
    {
        this.contentAdapter.clearAll();

        // check form folder
        boolean isMyContentOn = true;
        // With accounts off the flag is false; with accounts on it is true only for an owner at
        // the note root; last-content mode then forces it true whatever came before.
        if(!Config.userAcccountOn)
        {
            isMyContentOn = false;
        }
        else
        {
            if(OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER &&
                    this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE &&
                    this.isRootFolderEx())
            {
                isMyContentOn = true;
            }
            else
            {
                isMyContentOn = false;
            }
        }

        if(this.localServerContentMode == BoardData.SERVER_CONTENT_LAST_CONTENT)
        {
            isMyContentOn = true;
        }

        CKFTPFileInfo fileInfo = null;

        // append folder list item
        for(int index = 0; index < CKFTPFileList.getInstance().getCount(); index++)
        {
            // First pass adds folders only, so folders come before files while each group keeps
            // the server's order; e.g. [f1, D1, f2, D2] becomes D1, D2, f1, f2.
            fileInfo = CKFTPFileList.getInstance().getAt(index);
            if(fileInfo != null)
            {
                if(fileInfo.mIsFolder)
                {
                    contentAdapter.append(new ContentInfo(fileInfo.mFolder, fileInfo.mName, fileInfo.mSize, fileInfo.mIsFolder, isMyContentOn,false));
                }
            }
        }

        // append file list item
        for(int index = 0; index < CKFTPFileList.getInstance().getCount(); index++)
        {
            // Second pass adds the files; every row gets the same ownership flag and false for the
            // last argument.
            fileInfo = CKFTPFileList.getInstance().getAt(index);
            if(fileInfo != null)
            {
                if(!fileInfo.mIsFolder)
                {
                    contentAdapter.append(new ContentInfo(fileInfo.mFolder, fileInfo.mName, fileInfo.mSize, fileInfo.mIsFolder, isMyContentOn,false));
                }
            }
        }

        contentAdapter.notifyDataSetChanged();
        ProgressAlert.dismiss();
    }

    /**
     * Shows a short toast with the given text through the application context when run on
     * mHandler.
     */
    private class ToastRunnable implements Runnable
    {
        String mText;
        public ToastRunnable(String text)
        {
            mText = text;
        }

        @Override
        public void run()
        {
            Toast toast = Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Runs after a single download. For a share it adds the file to SVCShareFileList with the
     * selected row's owner UID, sets RESULT_OK with code 2005 and finishes; finish runs even when
     * the row is gone, but the result is set only when it exists.
     */
    private void onDownloadCompleted(String localPath, boolean isShareOn)
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDownloadCompleted() share="    + isShareOn);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDownloadCompleted() filename=" + localPath);

        ProgressAlert.dismiss();

        if (isShareOn)
        {
            ContentInfo object = contentAdapter.getItem(this.selectedContentItemIdx);
            if(object != null)
            {
                this.appendShareFileInfo(localPath, object.mOwnerUID);

                Bundle extras = new Bundle();
                extras.putInt(SVContentActivity.INTENT_KEY_CODE, 2005);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(extras);
                setResult(Activity.RESULT_OK, resultIntent);
            }

            finish();
        }
        else
        {
            // On Q and later, MOV files and images are copied into the media store; before Q, and
            // for other types, the file stays where it was saved and only a toast is shown.
            if (GlobalUtil.isMOVFile(localPath))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    saveVideoQ(Uri.fromFile(new File(localPath)));
                }
                else
                {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_59)));
                }
            }
            else if (GlobalUtil.isImageFile(localPath))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    saveImageQ(new File(localPath));
                }
                else
                {
                    mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_59)));
                }
            }
            else
            {
                mHandler.post(new ToastRunnable(getResources().getString(R.string.IDS_STRING_59)));
            }
        }
    }

    /**
     * Runs after each share-all download. The index is the adapter position sent with the request,
     * used to read the owner UID; calling shareNextContentAll again keeps the chain moving.
     */
    private void onDownloadListItemCompleted(String localPath, int index, boolean isShareOn)
    {
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDownloadListItemCompleted() share="    + isShareOn);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDownloadListItemCompleted() filename=" + localPath);
        Log.d("MOAFACTORY_LOG", "SVContentActivity::onDownloadListItemCompleted() contentIndex=" + index);

        if(isShareOn)
        {
            ContentInfo object = contentAdapter.getItem(index);
            if(object != null)
            {
                this.appendShareFileInfo(localPath, object.mOwnerUID);
            }

            this.shareNextContentAll();
        }
    }

    /**
     * Ends share-all by closing the dialog, setting RESULT_OK with code 2005 and finishing.
     */
    private void onDownloadListCompleted(boolean isShareOn)
    {
        ProgressAlert.dismiss();

        if (isShareOn)
        {
            Bundle extras = new Bundle();
            extras.putInt(SVContentActivity.INTENT_KEY_CODE, 2005);

            Intent resultIntent = new Intent();
            resultIntent.putExtras(extras);
            setResult(Activity.RESULT_OK, resultIntent);

            finish();
        }
    }

    /**
     * Adds one entry to the shared share list. Only the first entry added since the last clearAll
     * is active: three shares in a row get 1, 0, 0. In note mode the entry carries the current
     * folder; in the other modes the server path is left empty.
     */
    public void appendShareFileInfo(String localPath, String ownerID)
    {
        SVCShareFileInfo fileInfo = new SVCShareFileInfo();
        fileInfo.active = SVCShareFileList.instance().getCount() <= 0 ? 1 : 0;
        fileInfo.localFilePath = localPath;

        if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            fileInfo.serverFilePath = this.rootFolder;
        }
        else
        {
            fileInfo.serverFilePath = "";
        }

        fileInfo.ownerID  = ownerID;
        fileInfo.groupName = this.getShareFileTitle();
        fileInfo.contentMode = this.localServerContentMode;

        SVCShareFileList.instance().append(fileInfo);
    }


    /**
     * Builds a group name as "last(middle)". The last segment of rootFolder has its owner ID
     * removed. Each segment from index 4 up to the one before last has its owner ID removed and is
     * followed by "_".
     */
    private String getShareFileTitle()
    {
        String content_order = "";
        String doc_sub_title = "";
        StringBuilder stringBuilder = new StringBuilder();
        // A leading slash gives an empty first element. Example for segments removeOwnerID leaves
        // unchanged: "/docfiles/_note_/t1/A/B/C" splits into 7 parts, the loop takes indexes 4 and
        // 5, and the result is "C(A_B_)"; with 5 or fewer parts it is "C()".
        String[] temps = rootFolder.split("/");

        for(int i = 0; i < temps.length; i++)
        {
            Log.d("MOAFACTORY_LOG", "SVContentActivity::getShareFileTitle() temp=" + temps[i]);
        }

        if(temps.length > 0)
        {
            content_order = GlobalUtil.removeOwnerID(temps[temps.length - 1]);
        }

        if(this.localServerContentMode == BoardData.SERVER_CONTENT_COMMON)
        {
        }
        else if(this.localServerContentMode == BoardData.SERVER_CONTENT_NOTE)
        {
            if (OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER)
            {
            }
            else
            {
            }
        }
        else
        {
        }

        for(int i = 4; i < temps.length - 1; i++)
        {
            if(i == temps.length - 1)
                stringBuilder.append(String.format("%s", GlobalUtil.removeOwnerID(temps[i])));
            else
                stringBuilder.append(String.format("%s_", GlobalUtil.removeOwnerID(temps[i])));
        }

        Log.d("MOAFACTORY_LOG", "SVContentActivity::getShareFileTitle() doc_sub_title=" + stringBuilder);

        doc_sub_title = String.format("%s(%s)", content_order, stringBuilder);
        return doc_sub_title;
    }

    /**
     * Any upload success closes the dialog and relists the current folder.
     */
    private void onUploadCompleted(String filename)
    {
        ProgressAlert.dismiss();
        this.refresh();
    }

    private void onUploadListItemCompleted(String path, int index)
    {

    }

    /**
     * Reached when mFTPHandler sees arg1 2 for the upload list, after all page uploads.
     */
    private void onUploadListCompleted()
    {
        ProgressAlert.dismiss();
        this.refresh();
    }

    private void onDeleteCompleted(String filename)
    {
        ProgressAlert.dismiss();
        refresh();
    }

    private void onEditCompleted(String filename)
    {
        ProgressAlert.dismiss();
        refresh();
    }

    private void onCreateCompleted(String filename)
    {
        ProgressAlert.dismiss();
        refresh();
    }

    private void onRenameCompleted(String filename)
    {
        ProgressAlert.dismiss();
        refresh();
    }

    /**
     * Decides whether the user may delete a row: allowed with accounts off and for an owner;
     * otherwise allowed only for rows whose isMyContent flag is set.
     */
    private boolean isModifyContentOn(ContentInfo object)
    {
        boolean isModifyOn = true;
        if(!Config.userAcccountOn)
        {
            isModifyOn = true;
        }
        else
        {
            if (OWTMoaHandler.instance().getLocal().mUserType == OWTMoaLocal.MOA_USERTYPE_OWNER)
            {
                isModifyOn = true;
            }
            else
            {
                // my content?
                if (object.isMyContent)
                {
                    isModifyOn = true;
                }
                else
                {
                    isModifyOn = false;
                }
            }
        }

        return isModifyOn;
    }

    /**
     * Ids come from initMenuControl: 0 gallery, 1 camera, 2 PDF; any other id is ignored.
     */
    private void onSelectedUploadContentMenu(int actionId)
    {
        if(actionId == 0)
        {
            this.photoAlbum();
        }
        else if(actionId == 1)
        {
            this.takePicture();
        }
        else if(actionId == 2)
        {
            this.openPdf();
        }
    }

    public void photoAlbum()
    {
        // Picks one image from the external image collection; the result goes to
        // photoAlbumResultLauncher.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoAlbumResultLauncher.launch(intent);
    }

    public void openPdf()
    {
        // Asks for a PDF by MIME type; the result goes to pdfResultLauncher, which copies and
        // checks it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.setDataAndType(uri, "application/pdf");
        pdfResultLauncher.launch(intent);
    }

    public void takePicture()
    {
        // The name is kept in a field because the camera result carries no path;
        // pictureResultLauncher rebuilds the same file from it.
        this.captureFileName = "Camera_" + DocsGlobal.getCurrentDateTime() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(DocsGlobal.getStoragePath_Camera(), this.captureFileName);
        // The camera app writes through a FileProvider URI with the GlobalVar.fileProvider
        // authority rather than a plain file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, GlobalVar.fileProvider, file));
        pictureResultLauncher.launch(intent);
    }

    /**
     * Returns false when the path is null (with no message), when the file is missing, or when
     * BitmapFactory cannot decode it. A decoded bitmap is recycled at once, because decoding is
     * used only as a check.
     */
    private boolean isValidImage(String imagePath)
    {
        if(imagePath == null) return false;

        File imageFile = new File(imagePath);
        if(!imageFile.exists())
        {
            GlobalFunc.MessageBox(this, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_nofile);
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if(bitmap == null)
        {
            GlobalFunc.MessageBox(this, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_noimage);
            return false;
        }

        if(bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }

        return true;
    }

    ActivityResultLauncher<Intent> pictureResultLauncher = registerForActivityResult
    (
        new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if(result.getResultCode() == Activity.RESULT_OK)
            {
                // Rebuilt from DocsGlobal.getStoragePath_Camera and captureFileName, so it matches
                // the file passed to the camera in takePicture.
                String imagePath = new java.io.File(DocsGlobal.getStoragePath_Camera(), captureFileName).getAbsolutePath();
                if(!isValidImage(imagePath)) return;

                // The name is split out only for logging; the full path is what gets uploaded.
                String[] texts = imagePath.split("\\/");
                String imageFileName = texts[texts.length - 1];

                Log.d("MOAFACTORY_LOG", "SVContentActivity::pictureResultLauncher() path=" + imagePath);
                Log.d("MOAFACTORY_LOG", "SVContentActivity::pictureResultLauncher() fileName=" + imageFileName);
                uploadContent(imagePath);
            }
        }
    }
    );

    ActivityResultLauncher<Intent> photoAlbumResultLauncher = registerForActivityResult
    (
        new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                Intent data = result.getData();
                //이미지의 URI 얻기
                String imagePath = loadAlbum(data);
                // A null path means the picked item could not be resolved or copied, and an error
                // box is shown instead of uploading.
                if(imagePath == null)
                {
                    GlobalFunc.MessageBox(SVContentActivity.this, R.string.docs_fileshare_add, R.string.docs_file_upload_fail_picasa);
                }
                else
                {
                    if(!isValidImage(imagePath)) return;

                    String[] texts = imagePath.split("\\/");
                    String imageFileName = texts[texts.length - 1];

                    Log.d("MOAFACTORY_LOG", "SVContentActivity::photoAlbumResultLauncher() path=" + imagePath);
                    Log.d("MOAFACTORY_LOG", "SVContentActivity::photoAlbumResultLauncher() fileName=" + imageFileName);

                    uploadContent(imagePath);
                }
            }
        }
    }
    );

    ActivityResultLauncher<Intent> pdfResultLauncher = registerForActivityResult
            (
                    new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>()
                    {
                        @Override
                        public void onActivityResult(ActivityResult result)
                        {
                            if (result.getResultCode() == Activity.RESULT_OK)
                            {
                                // The PDF is always copied into upload storage first, so later
                                // steps work on a local file path.
                                Uri pdfUri = result.getData().getData();
                                String filePath = getSourceDocPath(SVContentActivity.this, pdfUri);
                                if(!TextUtils.isEmpty(filePath))
                                {
                                    // The extension is compared ignoring case, so "PDF" passes;
                                    // anything else gets an error box and no upload.
                                    if (DocsGlobal.extension(filePath).compareToIgnoreCase("pdf") != 0)
                                    {
                                        GlobalFunc.MessageBox(SVContentActivity.this, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_nopdf);
                                        return;
                                    }

                                    String[] texts = filePath.split("\\/");
                                    String filename = texts[texts.length - 1];

                                    Log.d("MOAFACTORY_LOG", "SVContentActivity::pdfResultLauncher() filePath=" + filePath);
                                    Log.d("MOAFACTORY_LOG", "SVContentActivity::pdfResultLauncher() fileName=" + filename);

                                    // Goes through uploadContent, so in note mode the PDF is split
                                    // into page images and in other modes it is uploaded whole.
                                    uploadContent(filePath);
                                }
                            }
                        }
                    }
            );



    /**
     * Bound to the main looper, so every completion method below runs on the UI thread. arg1 1 is
     * handled per message code, arg1 2 only ends the page upload list, and any other value closes
     * the dialog and shows a per-operation toast or continues the delete.
     */
    private Handler mFTPHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage (Message msg)
        {
            Log.d("MOAFACTORY_LOG", "SVContentActivity::handleMessage() msg.arg1=" + msg.arg1);

            if(msg.arg1 == 1)
            {
                if(msg.what == CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST)
                {
                    onChangedContentList();
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_DOWNLOAD_FILE)
                {
                    onDownloadCompleted((String)msg.obj, false);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE_LIST)
                {
                    // arg2 carries the content index sent with the share-all download.
                    onDownloadListItemCompleted((String)msg.obj, msg.arg2, true);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE)
                {
                    onUploadCompleted((String)msg.obj);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST)
                {
                    onUploadListItemCompleted((String)msg.obj, msg.arg2);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE)
                {
                    onDownloadCompleted((String)msg.obj, true);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_DELETE_FILE)
                {
                    onDeleteCompleted((String)msg.obj);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_EDIT_FILE)
                {
                    onEditCompleted((String)msg.obj);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_CREATE_FOLDER)
                {
                    onCreateCompleted((String)msg.obj);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPDATE_FILENAME)
                {
                    onRenameCompleted((String)msg.obj);
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_GET_TEMP_FOLDER_LIST)
                {
                    // Each finished temp listing moves the delete walk on to the next unqueried
                    // folder.
                    getNextDeleteContentList();
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_DELETE_TEMP_FOLDER_LIST)
                {
                    onDeleteContentListComplited();
                }
            }
            else if(msg.arg1 == 2)
            {
                if(msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST)
                {
                    onUploadListCompleted();
                }
            }
            else
            {
                // Closed first so no dialog stays open whichever operation did not succeed.
                ProgressAlert.dismiss();

                if( msg.what == CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_56)));
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_DOWNLOAD_FILE)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_58)));
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE_LIST)
                {
                    // The share-all chain ends here, so the rest of its queue is dropped.
                    listShareContent.clear();
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_58)));
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_74)));
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPLOAD_FILE_LIST)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_74)));
                }

                else if(msg.what == CKFTPHandler.MSG_CKFTP_SHARE_FILE)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_61)));
                }

                else if(msg.what == CKFTPHandler.MSG_CKFTP_DELETE_FILE)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_63)));
                }

                else if(msg.what == CKFTPHandler.MSG_CKFTP_EDIT_FILE)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_71)));
                }

                else if(msg.what == CKFTPHandler.MSG_CKFTP_CREATE_FOLDER)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_70)));
                }

                else if(msg.what == CKFTPHandler.MSG_CKFTP_UPDATE_FILENAME)
                {
                    mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_78)));
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_GET_TEMP_FOLDER_LIST)
                {
                    // A failed listing during the delete walk stops the walk and deletes what has
                    // been gathered so far.
                    onGetDeleteContentListComplited();
                }
                else if(msg.what == CKFTPHandler.MSG_CKFTP_DELETE_TEMP_FOLDER_LIST)
                {
                    // The folder list is refreshed even when the delete itself reports a
                    // non-success arg1.
                    onDeleteContentListComplited();
                }
            }
        }
    };


    /**
     * Copies a video into the Movies collection of the primary external volume as video_ plus the
     * current milliseconds ".mp4", whatever the source name. DATE_ADDED is in seconds and
     * DATE_TAKEN in milliseconds.
     */
    private void saveVideoQ(Uri srcFile) {
        String displayName = "video_" +System.currentTimeMillis()+ ".mp4";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES+"/");
        values.put(MediaStore.Video.VideoColumns.TITLE, displayName);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME,displayName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE,"video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        // The row is inserted as pending, so other apps do not see it until the copy has finished
        // and IS_PENDING is set back to 0.
        values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);

        final ContentResolver resolver = getContentResolver();
        Uri collection = MediaStore.Video.Media.getContentUri("external_primary");

        Uri item = resolver.insert(collection, values);

        try {

            ParcelFileDescriptor pdf =getContentResolver().openFileDescriptor(item, "w");

            FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());

            InputStream fis= getContentResolver().openInputStream(srcFile);
            // Copies in 8 KB chunks until read returns 0 or -1.
            byte[] buf = new byte[1024*8];
            int len;
            while ((len=fis.read(buf))>0){
                fos.write(buf,0,len);
            }

            fos.close();
            fis.close();
            pdf.close();

            // values is cleared so the update changes only the pending flag.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            values.put(MediaStore.Video.VideoColumns.IS_PENDING,0);
            resolver.update(item,values,null,null);

            mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_111)));
        }
        catch(Exception e)
        {
            Log.d("MOAFACTORY_LOG", "SVCContentActivity::saveVideoQ() + e.getMessage()=" + e.getMessage());
            Toast.makeText(this, "error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Saves an image into Pictures by decoding it and writing it again as JPEG at quality 100, not
     * by copying its bytes. The external collection is used when storage is mounted, the internal
     * one otherwise.
     */
    private void saveImageQ(File srcFile) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, srcFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        Uri collection;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else
        {
            collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        //get uri

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The entry stays pending until the JPEG is written and the update below sets IS_PENDING
        // to 0.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = getContentResolver().insert(collection, values);
        OutputStream outputStream = null;

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
            outputStream = getContentResolver().openOutputStream(uri);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);

            getContentResolver().update(uri, values, null, null);
            mHandler.post(new SVContentActivity.ToastRunnable(SVContentActivity.this.getResources().getString(R.string.IDS_STRING_109)));

        }
        catch (Exception e)
        {
            // On failure the inserted row is deleted, so no empty pending entry is left behind,
            // and the exception text is shown as a toast.
            getContentResolver().delete(uri, null, null);
            mHandler.post(new SVContentActivity.ToastRunnable(e.toString()));

        }
        finally
        {
            // The output stream is closed in finally on both success and failure.
            if (outputStream != null)
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        // A media scan broadcast for the collection URI is sent after every attempt, successful or
        // not.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(collection);
        this.sendBroadcast(intent);
    }

}
