/*
 * Central holder that wires the document screen's features together. setAttribut stores the
 * context, fragment, root view, tool box and UserDocsManage. preAction then creates the features,
 * each of which receives this box, and postAction creates FuncInitDoc. Features read the shared
 * references and one another through the public fields, so creation order matters:
 * FuncContentsList, for instance, copies the pager view and server when it is built. The three
 * permission flags are kept here and passed on to the features that react to them.
 */
package com.galredor.moafactory.ui.docs;

import android.content.Context;
import android.view.View;

import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;

/*
 *
 * Func 총괄 Class
 *
 *
 */
public class FuncBox {

    public Context             mContext           = null;
    public DocsFragment        mDocsFragment      = null; // Fragment
    public View 	           mView              = null;
    public ToolBox             mToolBox           = null;
    public UserDocsManage      mUserDocsManage    = null;
    public boolean             mAuthFileOpen      = false; // 파일열기 권한
    public boolean             mAuthWrite         = false; // 쓰기 권한
    public boolean             mAuthChangePage    = false; // 페이지변경 권한
    public FuncPagerView 	   mFuncPagerView	  = null;
    public FuncContentsList    mFuncContentsList  = null;
    public FuncFtp   		   mFuncFtp           = null;
    public FuncConvDoc         mFuncConvDoc       = null;
    public FuncToolBtn         mFuncToolBtn       = null;
    public FuncServer          mFuncServer        = null;
    public FuncInitDoc         mFuncInitDoc       = null;
    public FuncMedia 		   mFuncMedia		  = null;

    /**
     * Feature ids accepted by addFunc; any other number matches no case and is ignored.
     */
    public final static int    FUNC_PAGERVIEW     = 1;
    public final static int    FUNC_CONTENTSLIST  = 2;
    public final static int    FUNC_FTP 		  = 3;
    public final static int    FUNC_CONVDOC       = 4;
    public final static int    FUNC_TOOLBTN       = 5;
    public final static int    FUNC_SERVER        = 6;
    public final static int    FUNC_INITDOC       = 7;
    public final static int    FUNC_MEDIA         = 8;

    /**
     * Leaves every field null, so setAttribut must run before preAction, because features such as
     * FuncContentsList read mView from this box when they are built.
     */
    public FuncBox() {
    }

    public FuncBox( Context context,
                    DocsFragment docsFragment,
                    View view,
                    ToolBox tool,
                    UserDocsManage userdocsmanage) {
        setAttribut(context, docsFragment,view,tool,userdocsmanage);
    }

    public void setAttribut(Context context,
                            DocsFragment docsFragment,
                            View view,
                            ToolBox tool,
                            UserDocsManage userdocsmanage) {
        mContext = context;
        mDocsFragment = docsFragment;
        mView = view;
        mToolBox = tool;
        mUserDocsManage = userdocsmanage;
    }

    public void preAction() {
        // The server comes first and the pager view second, so both already exist when
        // FuncContentsList copies them in its constructor.
        addFunc(FUNC_SERVER);
        addFunc(FUNC_PAGERVIEW);
        addFunc(FUNC_CONTENTSLIST);
        addFunc(FUNC_FTP);
        addFunc(FUNC_CONVDOC);
        addFunc(FUNC_MEDIA);
        addFunc(FUNC_TOOLBTN);
    }

    public void postAction() {
        // Called separately, so FuncInitDoc is created after whatever preAction has already built.
        addFunc(FUNC_INITDOC);
    }

    // 기능 번호에 맞는 Func 객체를 생성한다.
    public void addFunc(int func) {
        // Calling this again for the same id replaces the earlier object in its field.
        switch (func) {
            case FUNC_PAGERVIEW:
                mFuncPagerView = new FuncPagerView(this);
                break;
            case FUNC_CONTENTSLIST:
                mFuncContentsList = new FuncContentsList(this);
                break;
            case FUNC_FTP:
                mFuncFtp = new FuncFtp(this);
                break;
            case FUNC_CONVDOC:
                mFuncConvDoc = new FuncConvDoc(this);
                break;
            case FUNC_TOOLBTN:
                mFuncToolBtn = new FuncToolBtn(this);
                break;
            case FUNC_SERVER:
                // Unlike the other features, the server is obtained from FuncServer.getInstance
                // and is not given this box.
                mFuncServer = FuncServer.getInstance();
                break;
            case FUNC_INITDOC:
                mFuncInitDoc = new FuncInitDoc(this);
                break;
            case FUNC_MEDIA:
                mFuncMedia = new FuncMedia(this);
                break;
        }
    }

    /**
     * Stores the flags before passing them on, so code that reads mAuthChangePage later, such as
     * the list's tap handler, sees the new value. Features that do not exist yet receive nothing.
     * For example, setAuthInfo(true, false, false) locks the drawer closed through
     * FuncContentsList and makes taps on pages in the list be ignored.
     */
    public void setAuthInfo(boolean fileopen,
                            boolean write,
                            boolean changepage) {
        mAuthFileOpen = fileopen;
        mAuthWrite = write;
        mAuthChangePage = changepage;

        if (mFuncToolBtn != null)
            mFuncToolBtn.setAuthInfo(fileopen, write, changepage);
        if (mFuncContentsList != null)
            mFuncContentsList.setAuthInfo(fileopen, write, changepage);
        if (mFuncPagerView != null)
            mFuncPagerView.setAuthInfo(fileopen, write, changepage);
    }
}
