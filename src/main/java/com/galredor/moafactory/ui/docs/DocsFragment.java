/*
 * Hosts the shared document and whiteboard board as an Android Fragment and acts as the entry
 * point for the host's DocsApi calls. Session settings (user, teacher role, room, project, file
 * server, storage path) go into static DocsGlobal fields or into this object's fields. Most calls
 * are then forwarded to the helper objects that FuncBox builds in onCreateView. Settings,
 * listeners and board-creation flags given before the view exists are stored and applied once
 * onCreateView has built the helpers; later calls reach the helpers directly. Boards are kept per
 * user docs name in mUserDocsManage, and DocsGlobal.mUserDocsName decides which board the pager
 * shows.
 */
package com.galredor.moafactory.ui.docs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.DocsDefine;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalVar;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.conv.ConvDocInfo;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.ftp.DocsFtp;
import com.galredor.moafactory.ui.docs.pkt.JsonObj;
import com.galredor.moafactory.ui.docs.toolbar.ToolBtn;
import com.galredor.moafactory.ui.docs.toolbar.ToolBtnBase;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.util.List;
import java.util.Map;

/**
 * Each public call checks the permission flags where it applies and then delegates to a Func*
 * helper. While a helper is still null, before onCreateView, most calls silently do nothing or
 * return false.
 */
public class DocsFragment extends Fragment implements
        DocsApi.IDocsFragment
{
    private final static String TAG = "DocsFragment";

    /**
     * Both are assigned in onCreateView, to the hosting activity and to the most recently created
     * instance, so they stay null until a view has been built.
     */
    public static Context  mContext = null;
    public static DocsFragment mThis = null;

    /**
     * Replaced by a new ToolBox on every onCreateView and handed to FuncBox; isPagingEnabled reads
     * its tool state.
     */
    public ToolBox mToolBox = null;
    /**
     * Holds one docs list per board name (user login id or fixed board name); it is cleared at the
     * start of onCreateView and again in release.
     */
    public UserDocsManage mUserDocsManage = new UserDocsManage();

    /**
     * The file-server settings are kept here so setFileServerInfo can be called before the view
     * exists; onCreateView passes them to FuncFtp.
     */
    private String mFtpIp = null;                         // FTP 서버 ip address
    private int mFtpPort = 0;                           // FTP 서버 포트번호
    private String mFtpUserId = null;                     // 접속 User ID
    private String mFtpUserPassword = null;               // 접속 User Password

    private int mFtpType = 0;
    private int mFtpMode = 0;

    /**
     * These are copied from the FuncBox helpers in onCreateView and stay null until then.
     */
    public DocsFtp.IFTPAction mFtp = null;
    public Handler mFtpHandler = null;
    public TcpCommand mTcpCommand = null;
    public ToolBtnBase.IToolBtn mToolBtn = null;

    /**
     * All three flags start false, so writing, opening files and changing pages are refused until
     * setAuthInfo or the single-flag setters enable them.
     */
    protected boolean mAuthFileOpen = false;
    protected boolean mAuthWrite = false;
    protected boolean mAuthChangePage = false;

    public Handler mMainMessageHandler = null;
    /**
     * The FuncBox itself is reused when the view is recreated, but each onCreateView copies the
     * helper references below from it again.
     */
    public FuncBox mFuncBox = null;
    public FuncPagerView mFuncPagerView = null;
    public FuncContentsList mFuncContentsList = null;
    public FuncFtp mFuncFtp = null;
    public FuncConvDoc mFuncConvDoc = null;
    public FuncToolBtn mFuncToolBtn = null;
    public FuncServer mFuncServer = null;
    public FuncMedia mFuncMedia = null;

    /**
     * By default only the common board is created, together with its first whiteboard page.
     * createClassType changes these flags, and onCreateView is the only place that reads them, so
     * they take effect only if set before the view is created.
     */
    private boolean mCreateClassCommon = true;
    private boolean mCreateClassCommon_whiteboardpage1 = true;
    private boolean mCreateClassPrivate = false;
    private boolean mCreateClassPrivate_whiteboardpage1 = false;
    private boolean mCreateClassDiscussion = false;
    private boolean mCreateClassDiscussion_whiteboardpage1 = false;

    /**
     * These listeners are held only when they are set before the tool button or media helper
     * exists; onCreateView attaches them once those helpers are built.
     */
    private DocsApi.OnToolBtnChangedListener mToolBtnChangedlistener = null;
    private DocsApi.OnMediaStatusListener mMediaStatusListener = null;

    /**
     * Sets only the user id and alias and leaves the teacher id and role untouched.
     */
    @Override
    public void setUserInfo(String userId, String userAlias)
    {
        DocsGlobal.mUserId = userId;
        DocsGlobal.mUserAlias = userAlias;
    }

    /**
     * teacherId 가 null 이면 userId 를 Teacher 로 설정한다.
     * 그 외에는 teacherId 와 userId 가 같을 때(대소문자 무시)만 Teacher 권한이고,
     * 나머지는 Student 권한이다.
     * */
    public void setUserInfo(String teacherId, String userId, String userAlias)
    {
        if(teacherId == null) {
            DocsGlobal.mTeacherId = userId;
            DocsGlobal.mIsTeacher = true;
        } else {
            DocsGlobal.mTeacherId = teacherId;
            if(teacherId.equalsIgnoreCase(userId)) {
                DocsGlobal.mIsTeacher = true;
            } else {
                DocsGlobal.mIsTeacher = false;
            }
        }

        // These are written after either branch, so a null teacherId records the caller as both
        // the teacher and the current user.
        DocsGlobal.mUserId = userId;
        DocsGlobal.mUserAlias = userAlias;
    }

    @Override
    public void setAuthInfo(boolean isEnableFileOpen, boolean isEnableWrite, boolean isEnableChangePage)
    {
        // Permissions are pushed only when at least one flag differs. Calling (true, false, true)
        // twice in a row updates FuncBox once, while the single-flag setters below push on every
        // call.
        if((mAuthFileOpen != isEnableFileOpen) || (mAuthWrite != isEnableWrite) || (mAuthChangePage != isEnableChangePage)) {

            mAuthFileOpen = isEnableFileOpen;
            mAuthWrite = isEnableWrite;
            mAuthChangePage = isEnableChangePage;

            setControlAuthInfo();
        }
    }

    @Override
    public void setAuthInfo_FileOpen(boolean isEnable)
    {
        mAuthFileOpen = isEnable;
        setControlAuthInfo();
    }

    public void setAuthInfo_Write(boolean isEnable)
    {
        mAuthWrite = isEnable;
        setControlAuthInfo();
    }

    public void setAuthInfo_ChangePage(boolean isEnable)
    {
        mAuthChangePage = isEnable;
        setControlAuthInfo();
    }

    /**
     * Before FuncBox exists this does nothing; the stored flags are pushed later, at the end of
     * onCreateView and after each class or board switch.
     */
    protected void setControlAuthInfo()
    {
        if(mFuncBox != null) {
            mFuncBox.setAuthInfo(mAuthFileOpen, mAuthWrite, mAuthChangePage);
        }
    }

    /**
     * The server settings are stored and also forwarded at once if FuncFtp already exists. The
     * local storage path goes straight to DocsGlobal in either case.
     */
    public void setFileServerInfo(
            int ftpType, int ftpMode,
            String ftpIp, int ftpPort,
            String ftpUserId, String ftpUserPassword,
            String localFileStorage)
    {
        mFtpType = ftpType;
        mFtpMode = ftpMode;

        mFtpIp = ftpIp;                               // FTP 서버 ip address
        mFtpPort = ftpPort;                           // FTP 서버 포트번호
        mFtpUserId = ftpUserId;                       // 접속 User ID
        mFtpUserPassword = ftpUserPassword;           // 접속 User Password

        if(mFuncFtp != null) {
            mFuncFtp.setFileServerInfo(
                    ftpType,
                    ftpMode,
                    ftpIp,
                    ftpPort,
                    ftpUserId,
                    ftpUserPassword);
        }

        DocsGlobal.mLocalFileStorage = localFileStorage;
    }

    /**
     * mSubRoomNo is formatted into the remote FTP paths built in downloadDoc and downloadObjData.
     */
    @Override
    public void setRoomInfo(long topRoomNo, long subRoomNo)
    {
        DocsGlobal.mTopRoomNo = topRoomNo;
        DocsGlobal.mSubRoomNo = subRoomNo;
    }

    /**
     * Unknown class types are ignored, and DOCS_CLASS_GROUP has no creation flag here.
     */
    @Override
    public void createClassType(int docsClassType, boolean isCreate, boolean createPage1)
    {
        switch(docsClassType) {
            case DocsDefine.DOCS_CLASS_COMMON    :
                mCreateClassCommon = isCreate;
                mCreateClassCommon_whiteboardpage1 = createPage1;
                break;
            case DocsDefine.DOCS_CLASS_PRIVATE    :
                mCreateClassPrivate = isCreate;
                mCreateClassPrivate_whiteboardpage1 = createPage1;
                break;
            case DocsDefine.DOCS_CLASS_DISCUSSION    :
                mCreateClassDiscussion = isCreate;
                mCreateClassDiscussion_whiteboardpage1 = createPage1;
                break;
            default                                 :
                break;
        }
    }

    /**
     * Closes the document drawer, records the class type, then picks the board to show. The common
     * class uses userLoginId, or the fixed common board name when it is empty. Private and group
     * classes fall back to the current user id. The discussion class clears its documents and
     * ignores userLoginId. An unknown type leaves the class type as it was but still re-pushes
     * permissions and refreshes the list.
     */
    public void changeClassType(int docsClassType, String userLoginId)
    {
        showDocList(false);

        switch(docsClassType) {
            case DocsDefine.DOCS_CLASS_COMMON    :
            {
                DocsGlobal.mDocsClassType = docsClassType;
                if(!TextUtils.isEmpty(userLoginId)) {
                    activeBoard(userLoginId);
                } else {
                    activeBoard("EMEETPLUS4_COMMON_WB");
                }
            }
            break;
            case DocsDefine.DOCS_CLASS_PRIVATE    :
            {
                DocsGlobal.mDocsClassType = docsClassType;
                if(!TextUtils.isEmpty(userLoginId)) {
                    activeBoard(userLoginId);
                } else {
                    activeBoard(DocsGlobal.mUserId);
                }
            }
            break;
            case DocsDefine.DOCS_CLASS_DISCUSSION    :
            {
                DocsGlobal.mDocsClassType = docsClassType;
                // The discussion documents are removed before the board is activated, so the
                // discussion board is shown again from an emptied state.
                mUserDocsManage.removeAtDiscussionClass();
                activeBoard(mUserDocsManage.getUserDocsName_DiscussionClass());
            }
            break;
            case DocsDefine.DOCS_CLASS_GROUP    :
            {
                DocsGlobal.mDocsClassType = docsClassType;
                if(!TextUtils.isEmpty(userLoginId)) {
                    activeBoard(userLoginId);
                } else {
                    activeBoard(DocsGlobal.mUserId);
                }
            }
            break;
            default                                 :
                break;
        }

        // The permissions and the list are refreshed after the switch so the drawer reflects the
        // newly active board.
        setControlAuthInfo();

        if(mFuncContentsList != null) {
            mFuncContentsList.refreshList();
        }
    }

    /**
     * This one-argument form always resets the sub id to 0.
     */
    public void setProductID(int projectId)
    {
        DocsGlobal.mProjectID = projectId;
        DocsGlobal.mProjectSubID = 0;
    }

    @Override
    public void setProductID(int projectId, int prjtSubId)
    {
        DocsGlobal.mProjectID = projectId;
        DocsGlobal.mProjectSubID = prjtSubId;
    }

    public View getBoardView()
    {
        View v = null;
        getView();

        return v;
    }

    public void showDocsToolbar()
    {
        if(mFuncToolBtn != null) {
            mFuncToolBtn.showDocsToolbar();
        }
    }

    public void showDocsToolbar(boolean isShow)
    {
        if(mFuncToolBtn != null) {
            mFuncToolBtn.showDocsToolbar(isShow);
        }
    }

    public void setMessageHandler(Handler messageHandler)
    {
        mMainMessageHandler = messageHandler;
    }

    /**
     * PDFs are handed to the media helper. Any other file is added as an image page to the active
     * board under the group "Image", with page sending turned off first. The quality argument is
     * not read.
     */
    public void openDocFile(String filePath, int quality)
    {
        if(GlobalUtil.isPDFFile(filePath)){
            mFuncMedia.openPDFFile(filePath);
        } else {
            setSendChangedPage(false);

            // The page name is the text after the last '/', so "/sdcard/pics/a.png" gives "a.png".
            // A path with no slash keeps the whole string.
            String[] fileNameExt = filePath.split("\\/");
            String fileName = fileNameExt[fileNameExt.length -1];
            if(mFuncPagerView != null) {
                mFuncPagerView.createBoardView(DocsGlobal.mUserDocsName, 1, "Image", fileName, filePath);
            }
        }
    }

    /**
     * Same as the version above, except that the caller chooses the group and the select value,
     * and the server path and its owner id are stored with the page.
     */
    public void openDocFile(String filePath, String serverPath, String serverPathOwnerId, String groupName, int select)
    {
        if(GlobalUtil.isPDFFile(filePath)){
            mFuncMedia.openPDFFile(filePath);
        } else {
            setSendChangedPage(false);

            String[] fileNameExt = filePath.split("\\/");
            String fileName = fileNameExt[fileNameExt.length -1];
            if(mFuncPagerView != null) {
                mFuncPagerView.createBoardView(DocsGlobal.mUserDocsName, select, groupName, fileName, filePath, 0, serverPath, serverPathOwnerId);
            }
        }
    }

    public void saveSubmitContent()
    {
        if(mFuncToolBtn != null) {
            mFuncToolBtn.saveSubmitContent();
        }
    }

    public void saveSubmitAllContent()
    {
        mFuncPagerView.saveSubmitContentAll();
    }

    public int getPageCount()
    {
        return mFuncPagerView.getPageCount();
    }

    public int getCurrentPageIndex()
    {
        return mFuncPagerView.getCurrentPageIndex();
    }

    /**
     * Integer.MIN_VALUE is returned when there is no docs list or no selected page, so callers can
     * tell that case apart from a real zoom value. The scroll methods below use the same rule.
     */
    public int getZoomDocView()
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage != null) {
            BoardView docsView = (BoardView)docsListManage.getSelectedView();
            if(docsView != null) {
                return docsView.getZoom();
            }
        }

        return Integer.MIN_VALUE;
    }

    public int changeZoomDocView(int percent)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage != null) {
            BoardView docsView = (BoardView)docsListManage.getSelectedView();
            if(docsView != null) {
                return docsView.changeZoom(percent);
            }
        }

        return Integer.MIN_VALUE;
    }

    public int scrollXDocView(int percent)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage != null) {
            BoardView docsView = (BoardView)docsListManage.getSelectedView();
            if(docsView != null) {
                return docsView.scrollX(percent);
            }
        }

        return Integer.MIN_VALUE;
    }

    public int scrollYDocView(int percent)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage != null) {
            BoardView docsView = (BoardView)docsListManage.getSelectedView();
            if(docsView != null) {
                return docsView.scrollY(percent);
            }
        }

        return Integer.MIN_VALUE;
    }

    public void receivedBoardControl(int type, String value)
    {

    }

    /**
     * The order of steps matters. The display size and boards are reset, the layout is inflated,
     * and FuncBox is built or rebound and its preAction run. The helper references are then
     * copied, pending FTP settings and listeners are applied, the boards named by the creation
     * flags are added, permissions are pushed, and finally the event listener is told the fragment
     * exists.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        mThis = this;
        mContext = getActivity();

        // The FileProvider authority is the package name plus ".provider", so a package "a.b"
        // gives "a.b.provider".
        GlobalVar.fileProvider = mContext.getPackageName() + ".provider";

        // 화면 크기 정보 설정
        {
            // This first size is the whole screen. onActivityCreated replaces it with the fragment
            // view's measured size after the first layout pass.
            Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            DocsGlobal.mDisplayWidth = size.x;
            DocsGlobal.mDisplayHeight = size.y;
        }

        // Any boards left from an earlier view are dropped, so boards are not added twice when the
        // view is recreated.
        mUserDocsManage.removeAll();
        View view = inflater.inflate(R.layout.docs_main_activity, null);

        mToolBox = new ToolBox();
        if(mFuncBox == null) {
            mFuncBox = new FuncBox(getActivity(), this, view, mToolBox, mUserDocsManage);
        } else {
            mFuncBox.setAttribut(getActivity(), this, view, mToolBox, mUserDocsManage);
        }

        mFuncBox.preAction();

        mFuncServer = mFuncBox.mFuncServer;
        if(mFuncServer != null) {
            mTcpCommand = mFuncServer.getTcpCommand();
        }

        mFuncPagerView = mFuncBox.mFuncPagerView;
        mFuncContentsList = mFuncBox.mFuncContentsList;

        mFuncFtp = mFuncBox.mFuncFtp;
        // FTP settings stored by an earlier setFileServerInfo are applied here, since that call
        // could only save them while FuncFtp was null.
        if(mFuncFtp != null) {
            mFuncFtp.setFileServerInfo(
                    mFtpType,
                    mFtpMode,
                    mFtpIp,
                    mFtpPort,
                    mFtpUserId,
                    mFtpUserPassword);

            mFtp = mFuncFtp.getFtpInstance();
            mFtpHandler = mFuncFtp.getFtpHandler();
        }

        mFuncConvDoc = mFuncBox.mFuncConvDoc;

        mFuncMedia = mFuncBox.mFuncMedia;

        mFuncToolBtn = mFuncBox.mFuncToolBtn;
        if(mFuncToolBtn != null) {
            mToolBtn = mFuncToolBtn.getToolBtnInstance();
            if(mToolBtn != null) {
                // A listener registered before the tool button existed is attached now.
                if(mToolBtnChangedlistener != null) {
                    ((ToolBtn)mToolBtn).setOnToolBtnChangedListener(mToolBtnChangedlistener);
                }
            }
        }

        if(mFuncMedia != null) {
            if(mMediaStatusListener != null) {
                mFuncMedia.setOnMediaStatusListener(mMediaStatusListener);
            }
        }

        // The private board is keyed by DocsGlobal.mUserId, so setUserInfo must have run before
        // this point for it to get the right name.
        if(mCreateClassCommon) {
            addBoard("EMEETPLUS4_COMMON_WB", mCreateClassCommon_whiteboardpage1);
        }
        if(mCreateClassPrivate) {
            addBoard(DocsGlobal.mUserId, mCreateClassPrivate_whiteboardpage1);
        }
        if (mCreateClassDiscussion) {
            addBoard("EMEETPLUS4_DISCUSSION_WB", mCreateClassDiscussion_whiteboardpage1);
        }

        setControlAuthInfo();
        // mFuncContentsList is dereferenced here without a null check, so FuncBox must have
        // created it by this point.
        registerForContextMenu(mFuncContentsList.getDocsListView());

        if(DocEventHandler.instance().mEventListener != null) {
            DocEventHandler.instance().mEventListener.onDocFragmentCreated();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener waits for a layout pass that gives the view a nonzero width. It then
        // removes itself so it runs only once, stores the real view size and redraws the pager.
        // Passes that report width 0 leave it registered.
        final ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int displayWidth = getView().getWidth();
                int displayHeight = getView().getHeight();

                if (displayWidth > 0) {
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    DocsGlobal.mDisplayWidth = displayWidth;
                    DocsGlobal.mDisplayHeight = displayHeight;
                    if(mFuncPagerView != null) {
                        mFuncPagerView.refreshPager();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        release();
        super.onDestroy();
    }

    /**
     * The conversion and FTP workers are stopped before the boards are cleared and the local
     * document and upload storage is deleted, then JsonObj is released. onDestroy calls this.
     */
    public void release()
    {
        if(mFuncConvDoc != null) {
            mFuncConvDoc.stop();
        }

        if(mFuncFtp != null) {
            mFuncFtp.stop();
        }

        mUserDocsManage.removeAll();
        DocsGlobal.DeleteStoragePath_Docs();
        DocsGlobal.DeleteStoragePath_Upload();

        JsonObj.release();
        System.gc();
    }

    /**
     * Paging is allowed only when a page is selected, page changing is permitted, the view reports
     * isFitView, and the ToolBox has no tool selected. If any of these fails, or there is no docs
     * list, it returns false.
     */
    public boolean isPagingEnabled()
    {
        boolean pagingEnabled = false;

        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) {
            return pagingEnabled;
        }

        BoardView docsView = (BoardView)docsListManage.getSelectedView();
        if(docsView != null && mAuthChangePage && docsView.isFitView()) {
            if(mToolBox.isNoneType()) {
                pagingEnabled = true;
            }
        }

        return pagingEnabled;
    }

    /**
     * Image files count as duplicates when a page with that name already exists in the "Image"
     * group. Other document types count as duplicates when a group named after the file already
     * exists. With no docs list nothing is a duplicate.
     */
    public boolean isDuplicateFile(String filePath)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) {
            return false;
        }

        String fileName = DocsGlobal.fileNameExt(filePath);
        if(ConvDocInfo.getDocType(fileName) == ConvDocInfo.CONVDOC_TYPE_IMAGE) {
            if(docsListManage.getPosition("Image", fileName) >= 0) {
                return true;
            }
        } else {
            if(docsListManage.getGroupIndex(fileName) >= 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isDuplicateFile(String pageGroup, String pageTitle)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) {
            return false;
        }

        return docsListManage.isDuplicateFile(pageGroup, pageTitle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any open tool popup menu is dismissed when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(mFuncToolBtn != null) {
            mFuncToolBtn.popupMenuDismiss();
        }
    }

    /**
     * downloadType 2 deletes the file's pages. For an existing page, type 1 selects it and type 0
     * does nothing. For a missing page, types 0 and 1 create it: an empty whiteboard is created
     * without a file, a .drw file is always fetched over FTP, and any other file is taken from
     * local storage if present and otherwise queued for FTP download. An unknown board name
     * returns at once.
     */
    public void downloadDoc(
            String userDocsName,
            int downloadType,
            String pageGroup,
            String pageTitle,
            String fileName)
    {
        setSendChangedPage(false);

        DocsListManage docsListManage = mUserDocsManage.getDocsListManage(userDocsName);
        if(docsListManage == null) {
            return;
        }

        // The pending download is removed before the document itself is deleted. The pager is
        // redrawn only if the affected board is the one on screen.
        if(downloadType == 2) {
            // 파일 삭제
            if(mFuncFtp != null) {
                mFuncFtp.downloadListDelete(DocsGlobal.getStoragePath_Docs() + fileName);
            }

            docsListManage.DeleteDoc(fileName);
            if(DocsGlobal.isActiveUserDocsName(userDocsName)) {
                if(mFuncPagerView != null) {
                    mFuncPagerView.refreshPager();
                }
            }
        } else {
            int pos = docsListManage.getPosition(pageGroup, pageTitle);
            if(pos >= 0) {
                switch(downloadType) {
                    case 1    :
                    {
                        BoardView docsView = (BoardView)docsListManage.getSelectedView();
                        if(docsView != null) {
                            // 기존 화면에서 다른 화면으로 이동함으로 그리기를 중지한다.
                            docsView.canDraw(false);
                        }

                        // The list is refreshed even when the board is not active, but the pager
                        // only for the active board.
                        docsListManage.selectPosition(pos);
                        if(DocsGlobal.isActiveUserDocsName(userDocsName)) {
                            if(mFuncPagerView != null) {
                                mFuncPagerView.refreshPager();
                            }
                        }

                        if(mFuncContentsList != null) {
                            mFuncContentsList.refreshList();
                        }
                    }
                    break;
                }
            } else {
                // Download types other than 0 and 1 do nothing for a page that does not exist yet.
                if(downloadType == 0 || downloadType == 1) {
                    String localFile = DocsGlobal.getStoragePath_Docs() + fileName;

                    if(DocsGlobal.isEmptyWhiteBoard(pageGroup, fileName)) {
                        if(mFuncPagerView != null) {
                            mFuncPagerView.createBoardView(userDocsName, downloadType, pageGroup, pageTitle, null);
                        }
                    } else {
                        // The extension is compared without case, so "page.DRW" also takes this
                        // path. These files come from the remote document data path, not the
                        // general file storage path, and the local copy is not checked first.
                        if(DocsGlobal.extension(fileName).equalsIgnoreCase("drw")) {
                            // The remote pattern is filled with the sub room number as text and
                            // the file name. With mSubRoomNo 12, the first argument is "12".
                            String ftpFile = String.format(DocsGlobal.mRemoteDocDataFilePath, Long.toString(DocsGlobal.mSubRoomNo), fileName);
                            if(mFuncFtp != null) {
                                int priorityTop = 0;
                                mFuncFtp.downloadListAdd(userDocsName, downloadType, pageGroup, pageTitle, localFile, ftpFile, priorityTop);
                            }
                        } else {
                            if(DocsGlobal.isFileExist(localFile)) {
                                if(mFuncPagerView != null) {
                                    mFuncPagerView.createBoardView(userDocsName, downloadType, pageGroup, pageTitle, localFile);
                                }
                            } else {
                                String ftpFile = String.format(DocsGlobal.mRemoteFileStorage, Long.toString(DocsGlobal.mSubRoomNo), fileName);
                                if(mFuncFtp != null) {
                                    int priorityTop = 0;
                                    mFuncFtp.downloadListAdd(userDocsName, downloadType, pageGroup, pageTitle, localFile, ftpFile, priorityTop);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The object data is applied only when the named board is active and the page group, page
     * title and image file name all match the selected page, compared without case. Otherwise the
     * call is dropped. A cached local file is loaded directly; otherwise the file is queued for
     * FTP download as type 0.
     */
    public void downloadObjData(
            String userDocsName,
            String pageGroup,
            String pageTitle,
            String fileName,
            String objFileName)
    {
        if(!userDocsName.equalsIgnoreCase(DocsGlobal.mUserDocsName)) {
            return;
        }

        DocsListManage docsListManage = mUserDocsManage.getDocsListManage(userDocsName);
        if(docsListManage == null) {
            return;
        }

        if(!pageGroup.equalsIgnoreCase(docsListManage.getSelectedGroupName())) {
            return;
        }

        if(!pageTitle.equalsIgnoreCase(docsListManage.getSelectedPageName())) {
            return;
        }

        if(!fileName.equalsIgnoreCase(DocsGlobal.fileNameExt(docsListManage.getSelectedImagepath()))) {
            return;
        }

        String localFile = DocsGlobal.getStoragePath_Docs() + objFileName;
        if(DocsGlobal.isFileExist(localFile)) {
            // The constructed DrawObjFile is not kept; only its constructor runs with the local
            // file.
            new DrawObjFile(localFile, 1);
        } else {
            String ftpFile = String.format(DocsGlobal.mRemoteFileStorage, Long.toString(DocsGlobal.mSubRoomNo), objFileName);
            if(mFuncFtp != null) {
                int priorityTop = 0;
                mFuncFtp.downloadListAdd(userDocsName, 0, pageGroup, pageTitle, localFile, ftpFile, priorityTop);
            }
        }
    }

    /**
     * Registers a board under this name and, if asked, creates its first whiteboard page "Page
     * 001" in the "Whiteboard" group.
     */
    public void addBoard(String userLoginId, boolean isCreateWhiteboardPage1)
    {
        mUserDocsManage.addUserDocs(userLoginId);

        if(isCreateWhiteboardPage1 == true) {
            if(mFuncPagerView != null) {
                mFuncPagerView.createBoardView(userLoginId, 1, "Whiteboard", "Page 001", null);
            }
        }
    }

    /**
     * An empty id keeps the current board, but the drawer is still closed, permissions re-pushed
     * and the list refreshed.
     */
    public void setActiveBoard(String userLoginId)
    {
        showDocList(false);
        if(!TextUtils.isEmpty(userLoginId)) {
            activeBoard(userLoginId);
        }

        setControlAuthInfo();

        if(mFuncContentsList != null) {
            mFuncContentsList.refreshList();
        }
    }

    public void activeBoard(String userLoginId)
    {
        // Returns without redrawing when the active name is the very same String object as the
        // argument.
        if(DocsGlobal.mUserDocsName == userLoginId) {
            return;
        }

        DocsGlobal.mUserDocsName = userLoginId;
        if(mFuncPagerView != null) {
            mFuncPagerView.refreshPager();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if(mFuncFtp != null) {
            // Download progress appears only while the board is shown.
            mFuncFtp.showProgress(!hidden);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void showDocList(boolean isShow)
    {
        if(mFuncContentsList != null) {
            if(isShow) {
                mFuncContentsList.openDrawerLayout();
            } else {
                mFuncContentsList.closeDrawerLayout();
            }
        }
    }

    @Override
    public void toggleShowDocList()
    {
        if(mFuncContentsList != null) {
            mFuncContentsList.toggleDrawerLayout();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if(mFuncContentsList != null) {
            mFuncContentsList.menuItemSelected(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if(mFuncContentsList != null) {
            mFuncContentsList.createContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Scope 0 recolours the page whose tag matches in the named board. Scope 1 sets the BoardView
     * default and recolours every page of that board, redrawing the pager after each page. Other
     * scope values change nothing.
     */
    public void changeBkColor(String userLoginId, String tag, int scope, int color)
    {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage(userLoginId);
        if(docsListManage != null) {
            if(scope == 0) {
                BoardView docsView = (BoardView)docsListManage.findView(tag);
                docsView.mPaperColor = color;
                if(mFuncPagerView != null) {
                    mFuncPagerView.refreshPager();
                }
            } else if(scope == 1) {
                // allPaperColor is static, so the stored value is shared by every BoardView rather
                // than just this board's pages.
                BoardView.allPaperColor = color;
                for(List<Map<String, Object>> list : docsListManage.getPageList()) {
                    for(Map<String, Object> map : list) {
                        // Each page entry is a map that keeps its DocsListPage under the key
                        // "OBJE".
                        DocsListManage.DocsListPage obj = (DocsListManage.DocsListPage)map.get("OBJE");
                        BoardView docsView = (BoardView)obj.getView();
                        docsView.mPaperColor = color;
                        if(mFuncPagerView != null) {
                            mFuncPagerView.refreshPager();
                        }
                    }
                }
            }
        }
    }

    public void setSendChangedPage(boolean isToSend)
    {
        if(mFuncPagerView != null) {
            mFuncPagerView.setSendChangedPage(isToSend);
        }
    }

    /**
     * Requires write permission. Object undo and redo are run as quick-menu actions on
     * FuncToolBtn; every other key code goes to the tool button, and false is returned when it is
     * missing.
     */
    @Override
    public boolean setDocToolEx(View view,
                                int keyCode)
    {
        if(mAuthWrite == true && mFuncToolBtn != null) {
            if(keyCode == DocsApi.ToolBox.OBJUNDO) {
                return mFuncToolBtn.toolBtnAction(ToolBtn.ID_QUICKMENU_OBJ_UNDO);
            } else if(keyCode == DocsApi.ToolBox.OBJREDO) {
                return mFuncToolBtn.toolBtnAction(ToolBtn.ID_QUICKMENU_OBJ_REDO);
            }

            if(mToolBtn != null){
                return mToolBtn.setDocToolEx(view, keyCode);
            }
        }

        return false;
    }

    @Override
    public boolean fileOpen(View view)
    {
        // Opening from a view needs file-open permission, a non-null view and the tool button.
        if(mAuthFileOpen == true && view != null && mToolBtn != null) {
            return mToolBtn.fileOpen(view);
        }

        return false;
    }

    @Override
    public boolean fileOpen(String filePath)
    {
        if(mAuthFileOpen == true && mFuncToolBtn != null) {
            return mFuncToolBtn.fileOpen(filePath);
        }

        return false;
    }

    @Override
    public boolean fileOpen(int keyCode)
    {
        // Only the camera and gallery key codes are accepted; any other code returns false without
        // reaching the helper.
        if(mAuthFileOpen == true && (keyCode == DocsApi.ToolBox.OPEN_CAMERA || keyCode == DocsApi.ToolBox.OPEN_GALLERY)) {
            if(mFuncToolBtn != null) {
                return mFuncToolBtn.fileOpen(keyCode);
            }
        }

        return false;
    }

    @Override
    public boolean fileSave(View view)
    {
        if(view != null && mToolBtn != null){
            return mToolBtn.fileSave(view);
        }

        return false;
    }

    @Override
    public boolean fileSave(String filePath)
    {
        if(mFuncToolBtn != null) {
            return mFuncToolBtn.fileSave(filePath);
        }

        return false;
    }

    @Override
    public boolean setPenStyle(int penType, int width, int color)
    {
        // Returns true once the style is forwarded. It returns false without write permission, for
        // any type other than PEN or MASKPEN, or before the tool button exists.
        if(mAuthWrite == true &&
                (penType == DocsApi.ToolBox.PEN || penType == DocsApi.ToolBox.MASKPEN) &&
                mToolBtn != null) {
            mToolBtn.setPenStyle(penType, width, color);
            return true;
        }

        return false;
    }

    @Override
    public boolean setFigureStyle(int figureType, int width, int color)
    {
        // Only the line, rectangle and ellipse types, filled or not, are accepted as figures.
        if(mAuthWrite == true &&
                (figureType == DocsApi.ToolBox.LINE ||
                        figureType == DocsApi.ToolBox.RECT ||
                        figureType == DocsApi.ToolBox.FILLRECT ||
                        figureType == DocsApi.ToolBox.ELLIPSE ||
                        figureType == DocsApi.ToolBox.FILLELLIPSE) &&
                mToolBtn != null) {
            mToolBtn.setFigureStyle(figureType, width, color);
            return true;
        }

        return false;
    }

    @Override
    public boolean setEraseStyle(int eraseType, int width)
    {
        // Only the four eraser types listed are accepted.
        if(mAuthWrite == true &&
                (eraseType == DocsApi.ToolBox.ERASERALL ||
                        eraseType == DocsApi.ToolBox.ERASERPEN ||
                        eraseType == DocsApi.ToolBox.ERASERRECT ||
                        eraseType == DocsApi.ToolBox.OBJERASE)&&
                mToolBtn != null) {
            mToolBtn.setEraseStyle(eraseType, width);
            return true;
        }

        return false;
    }

    /**
     * The listener is attached at once if the tool button exists; otherwise it is stored for
     * onCreateView to attach. A later call before the view exists replaces the stored one.
     */
    @Override
    public void setOnToolBtnChangedListener(DocsApi.OnToolBtnChangedListener listener)
    {
        if(mToolBtn != null) {
            ((ToolBtn)mToolBtn).setOnToolBtnChangedListener(listener);
        } else {
            mToolBtnChangedlistener = listener;
        }
    }

    public void setOnMediaStatusListener(DocsApi.OnMediaStatusListener listener)
    {
        if(mFuncMedia != null) {
            mFuncMedia.setOnMediaStatusListener(listener);
        } else {
            mMediaStatusListener = listener;
        }
    }

    /**
     * The listener goes to the current DrawObjManage. If there is none, it is not kept for later,
     * unlike the tool and media listeners.
     */
    @Override
    public void setUndoRedoListener(DocsApi.OnUndoRedoListener listener)
    {
        DrawObjManage objManage = mUserDocsManage.getDrawObjManage();
        if(objManage != null) {
            objManage.setUndoRedoListener(listener);
        }
    }

    /**
     * Runs FuncBox.postAction and returns nothing; before FuncBox exists it does nothing.
     */
    public void getBoardContentsList()
    {
        if(mFuncBox != null) {
            mFuncBox.postAction();
        }
    }

    /**
     * The page navigation methods return false until the pager helper exists.
     */
    public boolean selectPrevPage()
    {
        if(mFuncPagerView != null) {
            return mFuncPagerView.selectPrevPage();
        }

        return false;
    }

    public boolean selectNextPage()
    {
        if(mFuncPagerView != null) {
            return mFuncPagerView.selectNextPage();
        }

        return false;
    }

    public boolean gotoPage(int pageNo)
    {
        if(mFuncPagerView != null) {
            return mFuncPagerView.gotoPage(pageNo);
        }

        return false;
    }
}
