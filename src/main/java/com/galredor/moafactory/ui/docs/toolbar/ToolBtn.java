/*
 * Builds the document toolbar and handles its input. The constructor finds the buttons under a
 * root view by tag, makes this object their click, check and touch listener, and gives each button
 * its own QuickAction popup. File, view and undo/redo choices are posted to the constructor's
 * Handler as Message ids. Drawing-tool choices are written into the shared ToolBox and reported to
 * the OnToolBtnChangedListener. A ToolBtnRadio group marks which of the view, move, pen, figure
 * and eraser buttons is current and holds the tool recorded for each, so a first tap restores that
 * tool and a later tap opens the button's menu. setAuthInfo enables or disables buttons and clears
 * or restores the tool, and changeToolbarPos moves the buttons between a top and a right layout.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;

public class ToolBtn extends ToolBtnBase implements ToolBtnBase.IToolBtn, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    /**
     * Goes to the same Handler as the quick-menu ids below. Its value of 1 lies under the lowest
     * menu id (101), so the handler can tell it apart from every menu choice by Message.what
     * alone.
     */
    public static final int MSG_OPEN_DRAWLAYOUT = 1; // 문서 목록 보기 활성화

    // QuickMenu ID (100 ~ 199 : Open / 200 ~ 299 : Save / 300 ~ 399 : Draw Object Control)
    public static final int ID_QUICKMENU_OPEN_WHITEBOARD = 101; // 문서 빈 화면 열기
    public static final int ID_QUICKMENU_OPEN_GALLERY = 102; // 갤러리 열기
    public static final int ID_QUICKMENU_OPEN_CAMERA = 103; // 카메라 열기
    public static final int ID_QUICKMENU_OPEN_SEVERFILE = 104; // 서버 파일 열기
    public static final int ID_QUICKMENU_OPEN_PDF = 105; // PDF 파일 열기
    public static final int ID_QUICKMENU_SAVE_IMAGE = 201; // 작업 그림 저장(갤러리)
    public static final int ID_QUICKMENU_SAVE_IMAGE_TOSERVER = 202; // 작업 그림 저장(서버, Background)
    public static final int ID_QUICKMENU_SUBMIT_IMAGE = 203; // 필기 내용 제출 (하나만 제출)
    public static final int ID_QUICKMENU_SUBMIT_ALL_IMAGE = 204; // 필기 내용 제출(전체 제출)
    public static final int ID_QUICKMENU_OBJ_UNDO = 301; // Undo
    public static final int ID_QUICKMENU_OBJ_REDO = 302; // Redo
    public static final int ID_QUICKMENU_OBJ_MOVE = 303; // 객체 이동
    public static final int ID_QUICKMENU_VIEW_FIT = 401; // 화면 맞춤
    public static final int ID_QUICKMENU_VIEW_100 = 402; // 실제 크기 화면 보기
    public static final int ID_QUICKMENU_FIGURE_MARK = 501; // 마킹펜
    public static final int ID_QUICKMENU_FIGURE_LINE = 502; // 선
    public static final int ID_QUICKMENU_FIGURE_RECT = 503; // 사각형
    public static final int ID_QUICKMENU_FIGURE_FILLRECT = 504; // 채워진 사각형
    public static final int ID_QUICKMENU_FIGURE_ELLIPSE = 505; // 타원
    public static final int ID_QUICKMENU_FIGURE_FILLELLIPSE = 506; // 채워진 타원
    public static final int ID_QUICKMENU_ERASER_PEN = 601; // 펜 지우기
    public static final int ID_QUICKMENU_ERASER_RECT = 602; // 사각형 영역 지우기
    public static final int ID_QUICKMENU_ERASER_OBJ = 603; // 객체 지우기
    public static final int ID_QUICKMENU_ERASER_ALL = 604; // 모두 지우기

    /**
     * The values changeToolbarPos and onCheckedChanged compare against. Any other position value
     * matches neither branch there, so no layout switch or animation happens for it.
     */
    private final int TOOLBAR_POS_TOP = 0;
    private final int TOOLBAR_POS_RIGHT = 1;
    /**
     * The current toolbar position. It chooses the hide/show animations in onCheckedChanged and,
     * together with the hide toggle, decides whether changeToolbarPos has work to do.
     */
    private int mToolbarPos = TOOLBAR_POS_TOP;

    // DOCS Toolbar Button
    private ImageButton mDocList = null; // 문서 목록
    private ImageButton mOpen = null; // Open
    private ImageButton mSave = null; // Save
    private ImageButton mObjTouch = null; // Object touch
    private ImageButton mObjMove = null; // Object move
    private ImageButton mView = null; // View(보기) (화면 맞춤, 실제 크기)
    private ButtonColor mPen = null; // Pen
    private ImageButton mFigure = null; // Figure
    private ImageButton mErase = null; // Erase
    /**
     * The layout that is currently active, either the top or the right one. Every show, hide and
     * animation call goes through this reference, so it has to be switched before those calls
     * after the position changes.
     */
    private View mLayoutToolbar = null; // Docs Toolbar
    private View mLayoutToolbarTop = null; // Docs Toolbar Top
    private View mLayoutToolbarRight = null; // Docs Toolbar Right
    /**
     * Checked means the toolbar is hidden. changeToolbarPos reads and resets this field, so it
     * must be non-null whenever that method is called.
     */
    public ToggleButton mActionBtnHide = null; // Docs Toolbar Button Hide
    /**
     * Keeps the mode buttons (move, view, pen, figure, eraser) mutually selected. select(button,
     * tool) also records a tool under that button, which getSelectedTool later returns. The code
     * below treats 0 as "no tool recorded yet".
     */
    private ToolBtnRadio mActionBtnRadio = null; // Top Action Bar Button Group


    // QuickMenu
    protected QuickAction mQuickMenuOpen = null;
    /**
     * Used instead of mQuickMenuOpen when Config.userAcccountOn is false. It holds the same item
     * objects minus the blank-whiteboard entry.
     */
    protected QuickAction mQuickMenuOpenOffline = null;
    protected QuickAction mQuickMenuSave = null;
    protected QuickAction mQuickMenuSubmit = null;
    protected QuickAction mQuickMenuView = null;
    protected QuickAction mQuickMenuObjTouch = null;
    protected QuickAction mQuickMenuObjMove = null;
    protected QuickAction mQuickMenuPen = null;
    protected QuickAction mQuickMenuFigure = null;
    protected QuickAction mQuickMenuEraser = null;
    /**
     * The pen settings panel that is placed inside mQuickMenuPen as its only item. Its colour is
     * kept in step with the pen button swatch by the pen listener and by setPenStyle.
     */
    private DocsPenStyle mPenStyle = null;
    private DocsFigureStyle mFigureStyle = null;

    // 파일 목록 Visible
    private boolean mShowDocToolbar = true;

    // 문서 관리
    private UserDocsManage mUserDocsManage = null;


    // 리스너
    private DocsApi.OnToolBtnChangedListener mToolBtnChangedListener = null;
    /**
     * The listener is dereferenced straight away, so it must not be null. It is handed the current
     * permissions and pen colour at once, which lets a listener attached after construction begin
     * in step with the toolbar.
     */
    public void setOnToolBtnChangedListener(DocsApi.OnToolBtnChangedListener listener) {
        mToolBtnChangedListener = listener;
        mToolBtnChangedListener.onAuthInfoChanged(mAuthFileOpen, mAuthWrite, mAuthChangePage);
        mToolBtnChangedListener.onPenColorChanged(mToolBox.getPenColor());
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 생성자
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public ToolBtn(Context context, View rootView, ToolBox toolbox, Handler messagehandler) {
        // The order of steps matters: buttons are looked up and added to the radio group before
        // any select call, and each menu's items are added before its click listener is set.
        // DocsFragment.mThis must already be assigned, because its document manager is read on the
        // next line.
        super(context, toolbox, messagehandler);

        // Kept so that onClick can ask the draw-object manager whether undo or redo steps exist
        // before the object menu is shown.
        mUserDocsManage = DocsFragment.mThis.mUserDocsManage;


        // Docs Toolbar
        mDocList = (ImageButton)rootView.findViewWithTag("bt_doclist");
        // Every lookup may return null when the layout has no view with that tag. For that reason
        // each wiring step below is guarded by its own null check.
        mActionBtnHide = (ToggleButton)rootView.findViewWithTag("bt_hide");
        mSave = (ImageButton)rootView.findViewWithTag("bt_save");
        mOpen = (ImageButton)rootView.findViewWithTag("bt_open");
        mObjTouch = (ImageButton)rootView.findViewWithTag("bt_obj");
        mObjMove = (ImageButton)rootView.findViewWithTag("bt_objmove");
        mView = (ImageButton)rootView.findViewWithTag("bt_view");
        mPen = (ButtonColor)rootView.findViewWithTag("bt_pen");
        mFigure = (ImageButton)rootView.findViewWithTag("bt_figure");
        mErase = (ImageButton)rootView.findViewWithTag("bt_erase");

        mLayoutToolbarTop = rootView.findViewWithTag("layout_toolbar_top");
        mLayoutToolbarRight = rootView.findViewWithTag("layout_toolbar_right");
        // Only the top layout starts visible. The right layout stays hidden until changeToolbarPos
        // moves the buttons into it.
        if(mLayoutToolbarRight != null)
            mLayoutToolbarRight.setVisibility(View.INVISIBLE);
        // Starts at the top position, which matches the initial value of mToolbarPos.
        mLayoutToolbar = mLayoutToolbarTop; // 디폴트로 Top



        // 문서 목록
        if(mDocList != null)
            mDocList.setOnClickListener(this);

        // Hide Toggle Button
        if(mActionBtnHide != null) {
            // The check listener runs the hide and show animation. The touch listener, onTouch,
            // returns false, so the toggle still handles its own taps.
            mActionBtnHide.setOnCheckedChangeListener(this);
            mActionBtnHide.setOnTouchListener(this);
        }

        // Created before the buttons are added, because each guarded block below registers its
        // button here.
        mActionBtnRadio = new ToolBtnRadio();

        // Save Button
        if(mSave != null)
            mSave.setOnClickListener(this);

        // Open Button
        if(mOpen != null)
            mOpen.setOnClickListener(this);

        // Object Select Button
        if(mObjTouch != null)
            mObjTouch.setOnClickListener(this);

        // Object Move Button
        if(mObjMove != null) {
            mObjMove.setOnClickListener(this);
            // The move, view, pen, figure and erase buttons join the group. Open, save,
            // object-touch and the document list stay outside it and never show as the selected
            // mode.
            mActionBtnRadio.add(mObjMove);
        }

        // View Button
        if(mView != null) {
            mView.setOnClickListener(this);
            mActionBtnRadio.add(mView);
        }

        // Pen Button
        if(mPen != null) {
            mPen.setOnClickListener(this);
            // The colour swatch rectangle comes from dimension resources. The swatch is then
            // filled with the ToolBox pen colour, so the button shows the colour that is active at
            // start.
            mPen.setColorRectDp(mContext.getResources().getDimension(R.dimen.docs_pencolor_pos_left), mContext.getResources().getDimension(R.dimen.docs_pencolor_pos_top), mContext.getResources().getDimension(R.dimen.docs_pencolor_pos_right), mContext.getResources().getDimension(R.dimen.docs_pencolor_pos_bottom));
            mPen.setColor(mToolBox.getPenColor());
            mActionBtnRadio.add(mPen);
        }

        // Figure Button
        if(mFigure != null) {
            mFigure.setOnClickListener(this);
            mActionBtnRadio.add(mFigure);
        }

        // Erase Button
        if(mErase != null) {
            mErase.setOnClickListener(this);
            mActionBtnRadio.add(mErase);
        }



        // The view button starts as the selected mode. No tool is recorded for it here, and
        // ToolBox's own tool is not changed.
        mActionBtnRadio.select(mView); // View 버튼 선택


        // QuickAction Menu
        mQuickMenuOpen = new QuickAction(mContext, QuickAction.VERTICAL);
        // One menu per button, all vertical. changeToolbarPos later replaces each menu's animation
        // style to match the toolbar side.
        mQuickMenuOpenOffline = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuSave = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuSubmit = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuView = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuObjTouch = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuObjMove = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuPen = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuFigure = new QuickAction(mContext, QuickAction.VERTICAL);
        mQuickMenuEraser = new QuickAction(mContext, QuickAction.VERTICAL);


        // Open
        // QuickMenuAction Open Item create
        ToolItem itemWhiteboardOpen = new ToolItem(ID_QUICKMENU_OPEN_WHITEBOARD, mContext.getResources().getString(R.string.IDS_STRING_112), R.drawable.ic_document);
        ToolItem itemGalleryOpen = new ToolItem(ID_QUICKMENU_OPEN_GALLERY, mContext.getResources().getString(R.string.docs_toolname_gallery), R.drawable.docs_toolbtn_open_gallery);
        ToolItem itemCameraOpen = new ToolItem(ID_QUICKMENU_OPEN_CAMERA, mContext.getResources().getString(R.string.docs_toolname_camera), R.drawable.docs_toolbtn_open_camera);
        ToolItem itemPdfOpen = new ToolItem(ID_QUICKMENU_OPEN_PDF, mContext.getResources().getString(R.string.docs_toolname_pdf), R.drawable.docs_toolbtn_open_pdf);

        // QuickMenuAction Open
        mQuickMenuOpen.addActionItem(itemWhiteboardOpen);
        mQuickMenuOpen.addActionItem(itemGalleryOpen);
        mQuickMenuOpen.addActionItem(itemCameraOpen);
        mQuickMenuOpen.addActionItem(itemPdfOpen);
        mQuickMenuOpen.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

        // Passes the picked item's id (for example 102 for gallery) on unchanged as Message.what.
        // If no handler was given, the pick is dropped silently.
        mQuickMenuOpen.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                });



        // OFFLINE MODE
        mQuickMenuOpenOffline.addActionItem(itemGalleryOpen); // OFFLINE MODE
        // The same ToolItem objects are added to a second menu. The ids and messages sent are
        // therefore identical to the online menu; only the whiteboard entry is missing.
        mQuickMenuOpenOffline.addActionItem(itemCameraOpen); // OFFLINE MODE
        mQuickMenuOpenOffline.addActionItem(itemPdfOpen); // OFFLINE MODE

        mQuickMenuOpenOffline.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        mQuickMenuOpenOffline.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                });






        // Save
        // QuickMenuAction Save Item create
        ToolItem itemSaveImage = new ToolItem(ID_QUICKMENU_SAVE_IMAGE, mContext.getResources().getString(R.string.IDS_STRING_79), R.drawable.docs_toolbtn_save);

        // QuickMenuAction Save
        mQuickMenuSave.addActionItem(itemSaveImage);
        // The save menu has a single entry, so a tap on it always sends ID_QUICKMENU_SAVE_IMAGE
        // (201).
        mQuickMenuSave.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        mQuickMenuSave.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                }
        );





        // Submit
        // QuickMenuAction Submit Item create
        ToolItem itemSubmitImage = new ToolItem(ID_QUICKMENU_SUBMIT_IMAGE, mContext.getResources().getString(R.string.IDS_STRING_79), R.drawable.docs_toolbtn_save);
        ToolItem itemSubmitAllImage = new ToolItem(ID_QUICKMENU_SUBMIT_ALL_IMAGE, mContext.getResources().getString(R.string.IDS_STRING_80), R.drawable.docs_toolbtn_save);

        // QuickMenuAction Submit
        mQuickMenuSubmit.addActionItem(itemSubmitImage);
        // Item order sets the positions: single submit is position 0 and submit-all is position 1.
        // The handler receives 203 or 204.
        mQuickMenuSubmit.addActionItem(itemSubmitAllImage);
        mQuickMenuSubmit.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        mQuickMenuSubmit.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                }
        );




        // Object Touch
        // QuickMenuAction Undo Item create
        ToolItem itemUndo = new ToolItem(ID_QUICKMENU_OBJ_UNDO, mContext.getResources().getString(R.string.docs_toolname_undo), R.drawable.docs_toolbtn_undo_sel);
        ToolItem itemRedo = new ToolItem(ID_QUICKMENU_OBJ_REDO, mContext.getResources().getString(R.string.docs_toolname_redo), R.drawable.docs_toolbtn_redo_sel);

        // Undo is added first and redo second. onClick relies on this order when it enables items
        // by index 0 and 1.
        mQuickMenuObjTouch.addActionItem(itemUndo);
        mQuickMenuObjTouch.addActionItem(itemRedo);
        mQuickMenuObjTouch.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        mQuickMenuObjTouch.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                }
        );




        // Object Move
        mQuickMenuObjMove.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        // No items are added to this menu, so its click listener can only fire for items added
        // elsewhere.
        mQuickMenuObjMove.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                }
        );


        // View
        // QuickMenuAction View Fit Item create
        ToolItem itemViewFit = new ToolItem(ID_QUICKMENU_VIEW_FIT, mContext.getResources().getString(R.string.docs_toolname_viewfit), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_view_fit));
        ToolItem itemView100 = new ToolItem(ID_QUICKMENU_VIEW_100, mContext.getResources().getString(R.string.docs_toolname_view100), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_view_100));

        mQuickMenuView.addActionItem(itemViewFit);
        mQuickMenuView.addActionItem(itemView100);
        mQuickMenuView.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        mQuickMenuView.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }
                    }
                }
        );


        // Figure
        // QuickMenuAction Figure Item create
        mFigureStyle = new DocsFigureStyle(mContext, mToolBox.getFigureColor());

        // The figure style panel is the menu's only item. Its picks arrive through the style
        // listener below rather than through an action-item click listener.
        mQuickMenuFigure.addActionItem(mFigureStyle);
        mQuickMenuFigure.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        // Colour and width go straight into ToolBox. A shape pick also records that shape under
        // the figure button, so a later tap on the button restores it.
        mFigureStyle.setOnFigureStyleChangedListener(new DocsFigureStyle.OnFigureStyleChangedListener() {
            @Override
            public void colorChanged(int color) {
                mToolBox.setFigureColor(color);
            }

            @Override
            public void widthChanged(int nWidth) {
                mToolBox.setFigureWidth(nWidth);
            }

            @Override
            public void figureChanged(int figureType) {
                // ToolBox is updated before the radio group and the listener, so anything the
                // listener reads from ToolBox already reflects the new shape.
                mToolBox.setTool(figureType);
                mActionBtnRadio.select(mFigure, figureType);

                if(mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, figureType);
                }
            }
        });




        // Eraser
        // QuickMenuAction Erase Item create
        ToolItem itemErasePen = new ToolItem(ID_QUICKMENU_ERASER_PEN, mContext.getResources().getString(R.string.docs_toolname_erasepen), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_eraser_pen));
        ToolItem itemEraseRect = new ToolItem(ID_QUICKMENU_ERASER_RECT, mContext.getResources().getString(R.string.docs_toolname_eraserect), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_eraser_rect));
        ToolItem itemEraseObj = new ToolItem(ID_QUICKMENU_ERASER_OBJ, mContext.getResources().getString(R.string.docs_toolname_eraseobj), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_eraser_obj));
        ToolItem itemEraseAll = new ToolItem(ID_QUICKMENU_ERASER_ALL, mContext.getResources().getString(R.string.docs_toolname_eraseall), mContext.getResources().getDrawable(R.drawable.docs_toolbtn_eraser_all));

        mQuickMenuEraser.addActionItem(itemErasePen);
        mQuickMenuEraser.addActionItem(itemEraseRect);
        mQuickMenuEraser.addActionItem(itemEraseObj);
        mQuickMenuEraser.addActionItem(itemEraseAll);
        mQuickMenuEraser.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        // This is the only quick menu whose clicks both post a message and change the tool
        // locally.
        mQuickMenuEraser.setOnActionItemClickListener(
                new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        // The message is sent for every eraser choice, including erase-all, before
                        // the tool switch below runs.
                        if(mMessageHandler != null) {
                            Message msg = Message.obtain(mMessageHandler, actionId);
                            mMessageHandler.sendMessage(msg);
                        }

                        switch(actionId) {
                            case ID_QUICKMENU_ERASER_PEN:
                                mToolBox.setTool(ToolBox.ERASERPEN);
                                mActionBtnRadio.select(mErase, ToolBox.ERASERPEN);

                                if(mToolBtnChangedListener != null) {
                                    mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.ERASERPEN);
                                }
                                break;

                            case ID_QUICKMENU_ERASER_RECT:
                                mToolBox.setTool(ToolBox.ERASERRECT);
                                mActionBtnRadio.select(mErase, ToolBox.ERASERRECT);

                                if(mToolBtnChangedListener != null) {
                                    mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.ERASERRECT);
                                }
                                break;

                            case ID_QUICKMENU_ERASER_OBJ:
                                mToolBox.setTool(ToolBox.OBJERASE);
                                mActionBtnRadio.select(mErase, ToolBox.OBJERASE);

                                if(mToolBtnChangedListener != null) {
                                    mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.OBJERASE);
                                }
                                break;

                            // Erase-all leaves the ToolBox tool and the radio record unchanged.
                            // The listener is still told ERASERALL, so a following tap on the
                            // eraser button restores the eraser tool that was active before.
                            case ID_QUICKMENU_ERASER_ALL:
                                // 모두 지우기는 Action 처리 않함.
                                if(mToolBtnChangedListener != null) {
                                    mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.ERASERALL);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
        );



        // Pen
        // QuickMenuAction Pen Item create
        mPenStyle = new DocsPenStyle(mContext, mToolBox.getPenColor());

        mQuickMenuPen.addActionItem(mPenStyle);
        mQuickMenuPen.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        // The pen panel does not tell pen and mask pen apart for colour or width. Both setters are
        // called each time, so the two tools always share these values when set from the panel.
        mPenStyle.setOnPenStyleChangedListener(new DocsPenStyle.OnPenStyleChangedListener() {
            @Override
            public void colorChanged(int color) {
                // The new colour is sent to ToolBox, to the button swatch and back into the panel,
                // and then to the listener, so all four show the same value.
                mToolBox.setPenColor(color);
                mToolBox.setMaskpenColor(color);

                if(mPen != null)
                    mPen.setColor(color);

                if(mPenStyle != null)
                    mPenStyle.setColor(color);

                if(mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onPenColorChanged(color);
                }
            }

            @Override
            public void widthChanged(int nWidth) {
                // Width is stored only in ToolBox, and the listener is not notified of it.
                mToolBox.setPenWidth(nWidth);
                mToolBox.setMaskpenWidth(nWidth);
            }

            @Override
            public void toolChanged(int toolType) {
                // The tool type chosen in the panel becomes the recorded pen tool. A later first
                // tap on the pen button then restores it instead of defaulting to PEN.
                mToolBox.setTool(toolType);
                mActionBtnRadio.select(mPen, toolType);

                if(mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, toolType);
                }
            }
        });



        if(mToolBtnChangedListener != null) {
            mToolBtnChangedListener.onAuthInfoChanged(mAuthFileOpen, mAuthWrite, mAuthChangePage);
            mToolBtnChangedListener.onPenColorChanged(mToolBox.getPenColor());
        }
    }



    // 도구 버튼 Layout Show/Hide
    @Override
    public void showDocsToolbar()
    {
        // Flips the state: it shows the toolbar when the flag says hidden and hides it when the
        // flag says shown.
        if(mShowDocToolbar == true)
            showDocsToolbar(false);
        else
            showDocsToolbar(true);
    }

    @Override
    public void showDocsToolbar(boolean show)
    {
        // With no active layout, neither the flag nor the view changes.
        if(mLayoutToolbar != null) {

            if(show) {

                if(mShowDocToolbar)
                    return;

                mShowDocToolbar = true;

                // Returns early when already in the requested state, so a repeated call does not
                // replay the animation. The animation starts before the visibility change so the
                // slide is visible. mShowDocToolbar is maintained only here, not by the hide
                // toggle.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
                mLayoutToolbar.startAnimation(anim);
                mLayoutToolbar.setVisibility(View.VISIBLE);
            } else {

                if(mShowDocToolbar == false)
                    return;

                mShowDocToolbar = false;

                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
                mLayoutToolbar.startAnimation(anim);
                mLayoutToolbar.setVisibility(View.INVISIBLE);
            }
        }

    }



    /**
     * Selects the pen tool and records it under the pen button, then stores colour and width.
     * Example: tool=MASKPEN, width=8, colour red sets the mask pen settings and leaves the plain
     * pen's width as it was. The swatch, panel and listener receive red whatever the tool.
     */
    @Override
    public void setPenStyle(int tool, int width, int color) {
        // 지정된 펜매체를 선택한다.
        mToolBox.setTool(tool);
        mActionBtnRadio.select(mPen, tool);

        if(mToolBtnChangedListener != null) {
            mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, tool);
        }

        // Only PEN and MASKPEN store colour and width. Any other tool id is still selected and
        // recorded, but nothing is stored for it.
        if(tool == ToolBox.PEN) {
            mToolBox.setPenColor(color);
            mToolBox.setPenWidth(width);
        }
        else if(tool == ToolBox.MASKPEN) {
            mToolBox.setMaskpenColor(color);
            mToolBox.setMaskpenWidth(width);
        }

        // Runs for every tool value, so the swatch can show a colour stored for neither pen when
        // tool is some other id.
        if(mPen != null)
            mPen.setColor(color);

        if(mPenStyle != null)
            mPenStyle.setColor(color);

        if(mToolBtnChangedListener != null) {
            mToolBtnChangedListener.onPenColorChanged(color);
        }
    }

    /**
     * The listener hears of the tool change before colour and width are stored in ToolBox.
     */
    @Override
    public void setFigureStyle(int tool, int width, int color) {
        mToolBox.setTool(tool);
        mActionBtnRadio.select(mFigure, tool);

        if(mToolBtnChangedListener != null) {
            mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, tool);
        }

        mToolBox.setFigureColor(color);
        mToolBox.setFigureWidth(width);
    }

    /**
     * Sets an eraser tool and width and records the tool under the eraser button. For ERASERALL it
     * posts ID_QUICKMENU_ERASER_ALL (604) instead, leaving the tool and width unchanged.
     */
    @Override
    public void setEraseStyle(int tool, int width) {

        // With the ERASERALL branch, the width argument is not used at all.
        if(tool == ToolBox.ERASERALL) { // 모두 지우기의 경우, Action 처리 않함.
            if(mMessageHandler != null) {
                Message msg = Message.obtain(mMessageHandler, ID_QUICKMENU_ERASER_ALL);
                mMessageHandler.sendMessage(msg);
            }
        } else {
            mToolBox.setTool(tool);
            mToolBox.setEraseWidth(width);
            mActionBtnRadio.select(mErase, tool);
        }

        // The listener is told about the tool in both branches, ERASERALL included, which matches
        // what the eraser menu does.
        if(mToolBtnChangedListener != null) {
            mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, tool);
        }
    }





    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // override
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // onClick 처리
    @Override
    public void onClick(View v) {

        // Buttons are matched by identity against the stored fields. A view that matches none of
        // them is ignored.
        if(v == mDocList) { // 문서 목록
            if(mMessageHandler != null) {
                Message msg = Message.obtain(mMessageHandler, MSG_OPEN_DRAWLAYOUT);
                mMessageHandler.sendMessage(msg);
            }

        } else if(v == mOpen) { // Open Button

            // The account flag is read on every tap, so switching between the online and offline
            // open menu needs no rebuild.
            if(Config.userAcccountOn) {
                mQuickMenuOpen.show(v);
            } else {
                mQuickMenuOpenOffline.show(v); // OFFLINE MODE
            }
        } else if(v == mSave){
            fileSave(v);
        } else if(v == mObjTouch) { // Object Touch Button

            // Undo and redo are enabled from the current draw-object state just before the menu
            // appears. If there is no manager, the items keep whatever state they last had.
            DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
            if (drawObjManage != null) {
                if (drawObjManage.isExistUndo()) {
                    // Index 0 is undo and index 1 is redo, matching the order the items were added
                    // to mQuickMenuObjTouch.
                    mQuickMenuObjTouch.enableActionItem(0, true);
                } else {
                    mQuickMenuObjTouch.enableActionItem(0, false);
                }

                if (drawObjManage.isExistRedo()) {
                    mQuickMenuObjTouch.enableActionItem(1, true);
                } else {
                    mQuickMenuObjTouch.enableActionItem(1, false);
                }
            }
            // The object menu is shown on every tap. Unlike the mode buttons, this one does not
            // change the current tool.
            mQuickMenuObjTouch.show(v);
        } else if(v == mObjMove) { // Object Move Button
            mActionBtnRadio.select(mObjMove);
            mToolBox.setTool(ToolBox.OBJMOVE);

            if(mToolBtnChangedListener != null) {
                mToolBtnChangedListener.onChangedTool(ToolBox.G_OBJECT, ToolBox.OBJMOVE);
            }



        } else if(v == mView) { // View Button(화면 맞춤, 실제 크기)
            // Two-step behaviour: the first tap switches to POINTER, and a tap while POINTER is
            // already active opens the fit/100% menu. Example: with PEN active, a tap sets POINTER
            // and notifies G_VIEW; the next tap shows the menu.
            mActionBtnRadio.select(mView);

            // The check uses the ToolBox tool, not the radio selection, so the menu opens only
            // when POINTER is really the active tool.
            if(mToolBox.getTool() == ToolBox.POINTER) { // 선택된 경우에는 Action Menu 보여준다.
                mQuickMenuView.show(v);

            } else { // 선택된 경우가 아닌 경우는 버튼을 눌러 Tool을 선택비 처리 한다.
                mToolBox.setTool(ToolBox.POINTER);

                if (mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.G_VIEW, ToolBox.POINTER);
                }
            }
        }
        else if(v == mPen) { // Pen Button
            mActionBtnRadio.select(mPen);

            // Only PEN and MASKPEN count as the pen button being active; any other tool makes this
            // tap a selection instead.
            if(mToolBox.getTool() == ToolBox.PEN || mToolBox.getTool() == ToolBox.MASKPEN) { // 선택된 경우에는 Action Menu 보여준다.
                mQuickMenuPen.show(v);

            } else { // 선택된 경우가 아닌 경우는 버튼을 눌러 Tool을 선택비 처리 한다.

                // Restores the pen tool recorded for this button. Example: after the panel picked
                // MASKPEN and the user moved to the eraser, this tap sets MASKPEN again; with
                // nothing recorded (0) it falls back to PEN.
                int id = mActionBtnRadio.getSelectedTool(mPen);
                if(id == 0) { // 아직은 선택된 펜매체가 없는 경우라면, 메인 펜매체로 디폴트 고정한다.
                    mToolBox.setTool(ToolBox.PEN);
                    mActionBtnRadio.select(mPen, ToolBox.PEN);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, ToolBox.PEN);
                    }
                }
                else { // 선택된 그리기 매체로 선택된 매체를 사용한다.
                    mToolBox.setTool(id);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, id);
                    }
                }
            }
        }
        else if(v == mFigure) { // Figure Button
            mActionBtnRadio.select(mFigure);

            // MARK is included here, so a MARK tool that is active opens the figure menu instead
            // of restoring the recorded shape. With nothing recorded, the default shape is LINE.
            if(mToolBox.getTool() == ToolBox.MARK || mToolBox.getTool() == ToolBox.LINE || mToolBox.getTool() == ToolBox.RECT ||
                    mToolBox.getTool() == ToolBox.FILLRECT || mToolBox.getTool() == ToolBox.ELLIPSE || mToolBox.getTool() == ToolBox.FILLELLIPSE ||
                    mToolBox.getTool() == ToolBox.TRIANGLE || mToolBox.getTool() == ToolBox.FILLTRIANGLE || mToolBox.getTool() == ToolBox.RIGHTTRIANGLE ||
                    mToolBox.getTool() == ToolBox.FILLRIGHTTRIANGLE || mToolBox.getTool() == ToolBox.PENTAGON || mToolBox.getTool() == ToolBox.FILLPENTAGON ||
                    mToolBox.getTool() == ToolBox.HEXAGON || mToolBox.getTool() == ToolBox.FILLHEXAGON || mToolBox.getTool() == ToolBox.DOTLINE ||
                    mToolBox.getTool() == ToolBox.XYCOORDINATE) { // 선택된 경우에는 Action Menu 보여준다.
                mQuickMenuFigure.show(v);

            } else { // 선택된 경우가 아닌 경우는 버튼을 눌러 Tool을 선택비 처리 한다.

                int id = mActionBtnRadio.getSelectedTool(mFigure);
                if(id == 0) { // 아직 선택된 도형 도구가 없는 경우라면, 기본 도형 도구로 디폴트 고정한다.
                    mToolBox.setTool(ToolBox.LINE);
                    mActionBtnRadio.select(mFigure, ToolBox.LINE);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, ToolBox.LINE);
                    }
                } else { // 선택된 그리기 매체로 선택된 매체를 사용한다.
                    mToolBox.setTool(id);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, id);
                    }
                }
            }
        }
        else if(v == mErase) { // Erase Button
            mActionBtnRadio.select(mErase);

            // Only the three tool-style erasers count as active here. After erase-all the tool is
            // unchanged, so the outcome depends on what was active before it.
            if(mToolBox.getTool() == ToolBox.ERASERPEN || mToolBox.getTool() == ToolBox.ERASERRECT || mToolBox.getTool() == ToolBox.OBJERASE) { // 선택된 경우에는 Action Menu 보여준다.
                mQuickMenuEraser.show(v);

            } else { // 선택된 경우가 아닌 경우는 버튼을 눌러 Tool을 선택비 처리 한다.

                int id = mActionBtnRadio.getSelectedTool(mErase);
                if(id == 0) { // 아직 선택된 지우개 도구가 없는 경우라면, 펜 지우개로 디폴트 고정한다.
                    mToolBox.setTool(ToolBox.ERASERPEN);
                    mActionBtnRadio.select(mErase, ToolBox.ERASERPEN);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.ERASERPEN);
                    }
                }
                else { // 선택된 그리기 매체로 선택된 매체를 사용한다.
                    mToolBox.setTool(id);

                    if(mToolBtnChangedListener != null) {
                        mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, id);
                    }
                }
            }
        }
    }


    /**
     * onCheckedChanged
     * @param view The compound button view whose state has changed.
     * @param bChecked  The new checked state of view.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean bChecked) {

        // Hides or shows the active layout with an animation whose direction depends on the
        // toolbar side. mShowDocToolbar is not touched here.
        if(view == mActionBtnHide) {
            if(mLayoutToolbar == null)
                return;


            // Checked means hide. The top toolbar slides out to the right and the right toolbar
            // slides out upward; visibility switches after the animation starts.
            if(bChecked) {

                if(mToolbarPos == TOOLBAR_POS_TOP) {
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
                    mLayoutToolbar.startAnimation(anim);
                    mLayoutToolbar.setVisibility(View.INVISIBLE);
                } else if(mToolbarPos == TOOLBAR_POS_RIGHT) {
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_top_out);
                    mLayoutToolbar.startAnimation(anim);
                    mLayoutToolbar.setVisibility(View.INVISIBLE);
                }
            } else {

                // Unchecked means show, with the opposite slides: the top toolbar slides in from
                // the left and the right toolbar rises from the bottom.
                if(mToolbarPos == TOOLBAR_POS_TOP) {
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
                    mLayoutToolbar.startAnimation(anim);
                    mLayoutToolbar.setVisibility(View.VISIBLE);
                } else if(mToolbarPos == TOOLBAR_POS_RIGHT) {
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
                    mLayoutToolbar.startAnimation(anim);
                    mLayoutToolbar.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * popup menu dismiss
     */
    @Override
    public void popupMenuDismiss() {
        // Dismisses each quick menu in turn, so whichever one is open is closed.
        mQuickMenuOpen.dismiss();
        mQuickMenuOpenOffline.dismiss();
        mQuickMenuSave.dismiss();
        mQuickMenuSubmit.dismiss();
        mQuickMenuView.dismiss();
        mQuickMenuObjTouch.dismiss();
        mQuickMenuPen.dismiss();
        mQuickMenuFigure.dismiss();
        mQuickMenuEraser.dismiss();
    }

    /**
     * The document list follows the change-page right, open and save follow the file-open right,
     * and the editing buttons follow the write right. Only a change in the write right changes the
     * tool.
     */
    @Override
    public void setAuthInfo(boolean fileopen, boolean write, boolean changepage) {

        // 쓰기 권한 변경 여부를 확인하기 위해 이전 값을 보관한다.
        boolean orgWrite = mAuthWrite;

        // The previous write value was kept above, so the comparison further down can tell a grant
        // from a revocation.
        mAuthFileOpen = fileopen;
        mAuthWrite = write;
        mAuthChangePage = changepage;


        // 문서 목록
        if(mDocList != null)
            mDocList.setEnabled(mAuthChangePage);

        // Open Button
        if(mOpen != null)
            mOpen.setEnabled(mAuthFileOpen);

        // Save Button
        if(mSave != null)
            mSave.setEnabled(mAuthFileOpen);

        // Object Select Button
        if(mObjTouch != null)
            mObjTouch.setEnabled(mAuthWrite);

        // Object Move Button
        if(mObjMove != null)
            mObjMove.setEnabled(mAuthWrite);

        // Pen Button
        if(mPen != null)
            mPen.setEnabled(mAuthWrite);

        // Figure Button
        if(mFigure != null)
            mFigure.setEnabled(mAuthWrite);

        // Erase Button
        if(mErase != null)
            mErase.setEnabled(mAuthWrite);

        // 쓰기 권한이 바뀐 경우 도구를 다시 설정한다.
        if(orgWrite==true && mAuthWrite == false) {
            // On losing write access the tool becomes NONE and the listener is told (NONE, NONE).
            // No menu opens, because the view argument is null.
            setDocToolEx(null, ToolBox.NONE);
        } else if(orgWrite==false && mAuthWrite == true) {
            // On gaining write access, ToolBox's previous tool is handed to setDocToolEx. Example:
            // if the tool before NONE was ERASERRECT, the eraser case runs and restores the
            // recorded eraser tool, or ERASERPEN if none is recorded. Ids that setDocToolEx does
            // not support leave the tool unchanged.
            if(mToolBox != null)
                setDocToolEx(null, mToolBox.getBeforeTool());
        }

        // 리스너
        if(mToolBtnChangedListener != null) {
            // Sent after the buttons and tool are updated, so the listener sees the final state.
            mToolBtnChangedListener.onAuthInfoChanged(mAuthFileOpen, mAuthWrite, mAuthChangePage);
        }


    }


    public boolean onClickActionBtnItem(int itemID) {
        boolean ret = true;

        return ret;
    }


    /**
     * Three cases. Same position and not hidden: nothing happens. Same position but hidden: the
     * toolbar is only shown again. New position: the buttons move into the other layout and it is
     * shown. In every case that does not return early, the final setChecked(false) fires
     * onCheckedChanged only if the toggle was checked, and that starts a second show animation.
     */
    public void changeToolbarPos(int nPos)
    {
        // The toggle is dereferenced without a null check, so the hide button must exist before
        // this is called.
        if(nPos == mToolbarPos && !mActionBtnHide.isChecked())
            return;

        // Both layouts are cast to LinearLayout, and the eight buttons are re-added without null
        // checks, so the layouts must be LinearLayouts and those buttons must exist.
        if(nPos != mToolbarPos) {

            mToolbarPos = nPos;
            // The old layout is hidden first only when it is showing. When already hidden it stays
            // hidden, and the new layout is shown further down.
            if(!mActionBtnHide.isChecked()) // 현재 Hide 상태가 아닌 경우에는 위치 변경때에만 Hide 하고 위치 조정한 다음 mActionBtnHide 체크해 Show 시킨다.
                {
                if(mLayoutToolbar != null)
                    mLayoutToolbar.setVisibility(View.INVISIBLE);
            }


            // Clear All Layout Item
            View layoutOld = mLayoutToolbar;
            // The old layout is emptied before the buttons are re-added, because a view cannot be
            // added to a second parent while it is still inside the first.
            if(layoutOld != null)
                ((LinearLayout)layoutOld).removeAllViews();


            // move Layout ressource
            if(nPos == TOOLBAR_POS_TOP) {
                // The menu animation is set to match the side the toolbar sits on: grow from
                // centre for the top toolbar.
                mLayoutToolbar = mLayoutToolbarTop;

                mQuickMenuOpen.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuOpenOffline.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuSave.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuSubmit.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuView.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuObjTouch.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuObjMove.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuPen.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuFigure.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                mQuickMenuEraser.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);

            } else if(nPos == TOOLBAR_POS_RIGHT) {
                mLayoutToolbar = mLayoutToolbarRight;

                // For the right toolbar, the menus grow vertically from the right so they open
                // away from the screen edge the buttons sit on.
                mQuickMenuOpen.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuOpenOffline.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuSave.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuSubmit.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuView.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuObjTouch.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuObjMove.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuPen.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuFigure.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);
                mQuickMenuEraser.setAnimStyle(QuickAction.ANIM_GROW_FROM_VERTICAL_RIGHT);

            }


            // 새로운 Layout으로 버튼 이동
            if(mLayoutToolbar != null) {
                ((LinearLayout)mLayoutToolbar).addView(mOpen);
                ((LinearLayout)mLayoutToolbar).addView(mSave);
                ((LinearLayout)mLayoutToolbar).addView(mObjTouch);
                ((LinearLayout)mLayoutToolbar).addView(mObjMove);
                ((LinearLayout)mLayoutToolbar).addView(mView);
                ((LinearLayout)mLayoutToolbar).addView(mPen);
                ((LinearLayout)mLayoutToolbar).addView(mFigure);
                ((LinearLayout)mLayoutToolbar).addView(mErase);
            }

        }

        // 새로운 위치 Layout를 화면에 표시한다.
        if(mLayoutToolbar != null) {

            // The new layout is animated in. An nPos other than the two known values reaches
            // neither branch, so no layout is shown here.
            if(nPos == TOOLBAR_POS_TOP) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
                mLayoutToolbar.startAnimation(anim);
                mLayoutToolbar.setVisibility(View.VISIBLE);
            } else if(nPos == TOOLBAR_POS_RIGHT) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
                mLayoutToolbar.startAnimation(anim);
                mLayoutToolbar.setVisibility(View.VISIBLE);
            }
        }


        // Hide 버튼 해제
        mActionBtnHide.setChecked(false);
    }


    /**
     * 전체 도구 버튼중 h/w 장치 작동 및 문서 모드 데이터에 따라 도구 버튼을 수동 변경주는 경우에 사용한다.
     * @param view 메뉴를 표시할 기준 View (null이면 메뉴를 표시하지 않는다)
     * @param idToolBtn 선택할 도구 id
     * @return 지원되는 도구이면 true
     */
    @Override
    public boolean setDocToolEx(View view, int idToolBtn)
    {

        // Supported ids return true and any other id returns false. Several cases treat the id
        // only as a group: a PEN or MASKPEN request selects the pen button and either opens its
        // menu or restores the pen tool recorded for it.
        boolean handled = true;

        switch(idToolBtn) {

            // Clears the tool and sends NONE as both group and tool. The radio selection is left
            // as it was.
            case ToolBox.NONE:
                mToolBox.setTool(ToolBox.NONE);
                if(mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.NONE, ToolBox.NONE);
                }
                break;

            // The exact id asked for is not applied. Example: requesting MASKPEN while ERASERPEN
            // is active and nothing is recorded for pen sets PEN. If a pen tool is already active,
            // the menu opens only when view is non-null; otherwise nothing changes.
            case ToolBox.PEN:
            case ToolBox.MASKPEN:
                mActionBtnRadio.select(mPen);

                if(mToolBox.getTool() == ToolBox.PEN || mToolBox.getTool() == ToolBox.MASKPEN) { // 선택된 경우에는 Action Menu 보여준다.
                    if(view!=null)
                        mQuickMenuPen.show(view);

                } else { // 선택된 경우가 아닌 경우는 버튼을 눌러 Tool을 선택비 처리 한다.

                    // Same restore rule as a tap on the pen button: the recorded tool, or PEN when
                    // getSelectedTool returns 0.
                    int id = mActionBtnRadio.getSelectedTool(mPen);
                    if(id == 0) { // 아직은 선택된 펜매체가 없는 경우라면, 메인 펜매체로 디폴트 고정한다.
                        mToolBox.setTool(ToolBox.PEN);
                        mActionBtnRadio.select(mPen, ToolBox.PEN);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, ToolBox.PEN);
                        }

                    } else { // 선택된 그리기 매체로 선택된 매체를 사용한다.
                        mToolBox.setTool(id);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_PEN, id);
                        }
                    }
                }
                break;


            // Toolbox의 편집 도구와 일치하는 id값에 대해서만 작동하도록 구성함.
            case ToolBox.POINTER:
                // Unlike the view button tap, this records POINTER under the view button and sets
                // it directly, without the two-step menu behaviour.
                mToolBox.setTool(ToolBox.POINTER);
                mActionBtnRadio.select(mView, ToolBox.POINTER);

                if (mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.G_VIEW, ToolBox.POINTER);
                }
                break;
            // Counted as supported so callers get true, though neither the tool nor the selection
            // changes.
            case ToolBox.OBJUNDO:
            case ToolBox.OBJREDO:
                // 처리할 동작 없이 지원 도구로 간주한다.
                break;
            case ToolBox.OBJMOVE:
                mActionBtnRadio.select(mObjMove);
                mToolBox.setTool(ToolBox.OBJMOVE);

                if(mToolBtnChangedListener != null) {
                    mToolBtnChangedListener.onChangedTool(ToolBox.G_OBJECT, ToolBox.OBJMOVE);
                }
                break;
            // Any of these shapes only signals the figure group; the specific shape is not
            // applied. Example: requesting RECT with nothing recorded for figures gives LINE. MARK
            // is not listed, so a request for MARK falls to default and returns false.
            case ToolBox.LINE:
            case ToolBox.RECT:
            case ToolBox.FILLRECT:
            case ToolBox.ELLIPSE:
            case ToolBox.FILLELLIPSE:
            case ToolBox.TRIANGLE:
            case ToolBox.FILLTRIANGLE:
            case ToolBox.RIGHTTRIANGLE:
            case ToolBox.FILLRIGHTTRIANGLE:
            case ToolBox.PENTAGON:
            case ToolBox.FILLPENTAGON:
            case ToolBox.HEXAGON:
            case ToolBox.FILLHEXAGON:
            case ToolBox.XYCOORDINATE:
            case ToolBox.DOTLINE:
                // When a figure tool is already active, only the menu may open (given a view), and
                // the current shape stays as it is.
                if (isFigureTool()) {
                    if(view!=null)
                        mQuickMenuFigure.show(view);
                } else {

                    int id = mActionBtnRadio.getSelectedTool(mFigure);
                    if (id == 0) { // 아직 선택된 도형 도구가 없는 경우라면, 기본 도형 도구로 디폴트 고정한다.
                        mToolBox.setTool(ToolBox.LINE);
                        mActionBtnRadio.select(mFigure, ToolBox.LINE);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, ToolBox.LINE);
                        }
                    } else { // 이전에 선택된 Figure 도구로 선택된 매체를 사용한다.
                        mToolBox.setTool(id);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_FIGURE, id);
                        }
                    }
                }


                break;
            // As with figures, the requested eraser id only chooses the group. The result is the
            // recorded eraser tool, or ERASERPEN when none is recorded.
            case ToolBox.ERASERPEN:
            case ToolBox.ERASERRECT:
            case ToolBox.OBJERASE:
                if(isEraserTool()) {
                    if(view!=null)
                        mQuickMenuEraser.show(view);
                }
                else
                {

                    int id = mActionBtnRadio.getSelectedTool(mErase);
                    if(id == 0) { // 아직 선택된 지우개 도구가 없는 경우라면, 펜 지우개로 디폴트 고정한다.
                        mToolBox.setTool(ToolBox.ERASERPEN);
                        mActionBtnRadio.select(mErase, ToolBox.ERASERPEN);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, ToolBox.ERASERPEN);
                        }

                    }
                    else { // 선택된 그리기 매체로 선택된 매체를 사용한다.
                        mToolBox.setTool(id);

                        if(mToolBtnChangedListener != null) {
                            mToolBtnChangedListener.onChangedTool(ToolBox.G_ERASER, id);
                        }
                    }
                }
                break;

            // 문서 목록 열기
            case ToolBox.SHOWDOCLIST:
                // Posts the same message as a tap on the document list button. No tool changes,
                // and no check is made of the change-page right here.
                if(mMessageHandler != null) {
                    Message msg = Message.obtain(mMessageHandler, MSG_OPEN_DRAWLAYOUT);
                    mMessageHandler.sendMessage(msg);
                }
                break;

            // 도구 메뉴에서 현재 지원되는 메뉴가 아닌 경우에는 false를 리턴한다.
            default:
                // Unsupported ids leave the tool, the radio selection and the listener untouched.
                handled = false;
        }

        return handled;
    }

    /**
     * True when the current ToolBox tool is any shape tool, MARK included. setDocToolEx uses it to
     * choose between opening the figure menu and restoring the recorded shape.
     */
    private boolean isFigureTool() {
        if (mToolBox.getTool() == ToolBox.MARK || mToolBox.getTool() == ToolBox.LINE || mToolBox.getTool() == ToolBox.RECT || mToolBox.getTool() == ToolBox.FILLRECT ||
                mToolBox.getTool() == ToolBox.ELLIPSE || mToolBox.getTool() == ToolBox.FILLELLIPSE ||
                mToolBox.getTool() == ToolBox.TRIANGLE || mToolBox.getTool() == ToolBox.FILLTRIANGLE || mToolBox.getTool() == ToolBox.RIGHTTRIANGLE ||
                mToolBox.getTool() == ToolBox.FILLRIGHTTRIANGLE || mToolBox.getTool() == ToolBox.PENTAGON || mToolBox.getTool() == ToolBox.FILLPENTAGON || mToolBox.getTool() == ToolBox.HEXAGON ||
                mToolBox.getTool() == ToolBox.FILLHEXAGON || mToolBox.getTool() == ToolBox.DOTLINE
                || mToolBox.getTool() == ToolBox.XYCOORDINATE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for the three tool-style erasers. ERASERALL is not one of them, because it never
     * becomes the current tool.
     */
    private boolean isEraserTool() {
        if (mToolBox.getTool() == ToolBox.ERASERPEN || mToolBox.getTool() == ToolBox.ERASERRECT || mToolBox.getTool() == ToolBox.OBJERASE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true once a menu is shown and false only when the chosen menu field is null. The
     * account flag picks between the full and offline menus just as the open button does.
     */
    @Override
    public boolean fileOpen(View anchor) {

        // Read on each call, so a change in account state takes effect on the next open.
        if(Config.userAcccountOn) {
            if (mQuickMenuOpen != null) {
                mQuickMenuOpen.show(anchor);
                return true;
            }
        } else {
            if(mQuickMenuOpenOffline != null) { // OFFLINE MODE
                mQuickMenuOpenOffline.show(anchor);
                return true;
            }
        }

        return false;
    }

    /**
     * In note content mode the submit menu (single or all) replaces the save menu. Returns false
     * only when the chosen menu field is null.
     */
    @Override
    public boolean fileSave(View anchor) {

        // The mode is read from static BoardData state on each call, so a later tap can open a
        // different menu than an earlier one.
        if(BoardData.serverContentMode == BoardData.SERVER_CONTENT_NOTE) {
            if (mQuickMenuSubmit != null) {
                mQuickMenuSubmit.show(anchor);
                return true;
            }
        } else {
            if (mQuickMenuSave != null) {
                mQuickMenuSave.show(anchor);
                return true;
            }
        }

        return false;
    }

    /**
     * Returning false leaves the touch unconsumed, so the hide toggle still processes its taps and
     * fires onCheckedChanged.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return false;
    }

}
