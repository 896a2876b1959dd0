package com.galredor.moafactory.ui.docs;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.pkt.JsonPageinfo;
import com.galredor.moafactory.ui.docs.view.BoardView;
import com.galredor.moafactory.ui.docs.view.CustomViewPager;

/**
 * Shows one BoardView per page in a CustomViewPager, keeps the pager in step with the selection in
 * DocsListManage, and reports page changes to the server when mAuthChangePage is set.
 */
public class FuncPagerView {
    protected FuncBox mFuncBox = null;
    /**
     * Overwritten by every createBoardView / createBoardView2 call, so it holds the most recently
     * created view, not the selected one.
     */
    protected BoardView mNewBoardView;
    /**
     * 문서뷰
     * 페이지단위 문서의 보드뷰(boardview)를 pager(page)로 보여주는 구조
     * pager(page)는 좌우 page 스크롤하듯이 변경할 수 있다.
     */
    protected CustomViewPager mPager = null;
    public UserDocsManage mUserDocsManage = null;
    public boolean mIsSendChangedPage = true;
    public boolean mAuthFileOpen = false;       //권한 - 파일오픈
    public boolean mAuthWrite = false;          //권한 - 필기
    public boolean mAuthChangePage = false;     //권한 - 페이지변경

    public FuncPagerView(FuncBox parent) {
        mFuncBox = parent;
        mPager = mFuncBox.mView.findViewById( R.id.pager );
        mPager.init();
        // Registered once here; every page selection, including ones triggered by setCurrentItem
        // in refreshPager, goes through onPageSelected.
        mPager.setOnPageChangeListener( pageChangeListener );
        mUserDocsManage = mFuncBox.mUserDocsManage;
    }

    /**
     * 페이지변경 처리 후 페이지정보 송신여부
     * 주의:
     *  서버로 부터 받은 정보일때는 페이지 변경을 할때 다시 정보를 보낼경우 무한재귀루프 현상발생으로 처리되지 않도록 함.
     * @param value false - 페이지정보 송신하지 않음
     */
    public void setSendChangedPage(boolean value){
        // onPageSelected sets this back to true after every selection, so false suppresses sending
        // for the next page change only.
        mIsSendChangedPage = value;
    }

    /**
     * 권한정보 설정
     * @param authFileOpen 파일오픈권한
     * @param authWrite 쓰기권한
     * @param authChangePage 페이지넘김 권한
     */
    public void setAuthInfo(boolean authFileOpen, boolean authWrite, boolean authChangePage){
        mAuthFileOpen = authFileOpen;
        mAuthWrite = authWrite;
        mAuthChangePage = authChangePage;
    }

    /**
     * 보드뷰 생성
     * 컨텐츠타입과 서버파일 위치를 함께 설정한다.
     * @param userDocsName : 사용자이름
     * @param select : 생성시 화면에 표시할것인지 여부 0:화면 안보임, 1:화면에 보여줌, [디폴트:1 보여줌]
     * @param groupName : 그룹이름
     * @param pageName : 페이지이름
     * @param filePath : 파일경로
     * @param contentsType : 컨텐츠타입
     * @param serverPath : 서버파일 위치
     * @param serverPathOwnerId : 서버파일 위치 소유자
     * @return BoardView 생성된 보드뷰
     */
    public View createBoardView(String userDocsName, int select, String groupName, String pageName, String filePath, int contentsType, String serverPath, String serverPathOwnerId){
        // The view is already added, selected and shown in the pager before these three properties
        // are set on it.
        View view = createBoardView2(userDocsName, select, groupName, pageName, filePath);
        if (view != null){
            BoardView boardView = (BoardView) view;
            boardView.setContentType(contentsType);  //컨탠츠타입
            boardView.setServerPath(serverPath);  //파일위치
            boardView.setServerPath_OwnerID(serverPathOwnerId);  //파일위치 소유자
            Log.d("MOAFACTORY_LOG", "FuncPagerView::createBoardView() serverPath=" + serverPath);
        }
        return view;
    }

    /**
     * 보드뷰 생성
     * @param userDocsName : 사용자이름
     * @param select : 생성시 화면에 표시할것인지 여부 0:화면 안보임, 1:화면에 보여줌, [디폴트:1 보여줌]
     * @param groupName : 그룹이름
     * @param pageName : 페이지이름
     * @param filePath : 파일경로
     * @return BoardView 생성된 보드뷰
     */
    public View createBoardView(String userDocsName, int select, String groupName, String pageName, String filePath) {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage(userDocsName);
        if(docsListManage == null) return null;
        // A new BoardView is built even when addDoc then rejects it; in that case null is returned
        // and the view is dropped.
        mNewBoardView = new BoardView(mFuncBox.mContext, mFuncBox.mToolBox, userDocsName, groupName, pageName, filePath);
        mNewBoardView.setFuncBox(mFuncBox);
        boolean isSuccess = docsListManage.addDoc(groupName, pageName, filePath, mNewBoardView);
        if (isSuccess) {

            BoardView selectView = (BoardView)docsListManage.getSelectedView();
            // With nothing selected yet, the new view is always selected, whatever select was
            // passed.
            if(selectView == null) select = 1;
            if(select==1){
                if(selectView != null){
                    // The old selection stops accepting drawing before the selection moves to the
                    // new view.
                    selectView.canDraw(false);
                }
                docsListManage.selectPosition(docsListManage.findPosition(mNewBoardView));
            }

            // The pager is redrawn only for the active user's documents; views added to another
            // user's list wait until that list is shown.
            if (DocsGlobal.isActiveUserDocsName(userDocsName)) {
                refreshPager();
            }

            if (mFuncBox.mFuncContentsList != null)
                mFuncBox.mFuncContentsList.refreshList();

            return mNewBoardView;
        }
        return null;
    }

    /**
     * 보드뷰 생성2
     * @param userDocsName : 사용자이름
     * @param select : 생성시 화면에 표시할것인지 여부 0:화면 안보임, 1:화면에 보여줌, [디폴트:1 보여줌]
     * @param groupName : 그룹이름
     * @param pageName : 페이지이름
     * @param filePath : 파일경로
     * @return BoardView 생성된 보드뷰
     */
    public View createBoardView2(String userDocsName, int select, String groupName, String pageName, String filePath) {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage(userDocsName);
        if(docsListManage == null) return null;
        mNewBoardView = new BoardView(mFuncBox.mContext, mFuncBox.mToolBox, userDocsName, groupName, pageName, filePath);
        mNewBoardView.setFuncBox(mFuncBox);
        boolean isSuccess = docsListManage.addDoc(groupName, pageName, filePath, mNewBoardView);
        if (isSuccess) {
            BoardView selectView = (BoardView)docsListManage.getSelectedView();
            if(selectView == null) select = 1;
            if(select==1){
                if(selectView != null){
                    selectView.canDraw(false);
                }
                docsListManage.selectPosition(docsListManage.findPosition(mNewBoardView));
            }

            // Both branches call refreshPager, so here the pager is refreshed after every
            // successful addDoc, whatever select or the active user is.
            if (DocsGlobal.isActiveUserDocsName(userDocsName) &&  select == 1) {
                refreshPager();
            }
            else {
                refreshPager();
            }

            if (mFuncBox.mFuncContentsList != null)
                mFuncBox.mFuncContentsList.refreshList();

            return mNewBoardView;
        }
        return null;
    }

    /**
     * pager(page)갱신
     * pager를 갱신하고 선택된 위치로 이동한다.
     */
    public void refreshPager() {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) return;
        if(mPager == null) return;

        // The pager must be refreshed before setCurrentItem so the selected position already
        // exists in it.
        mPager.refresh();

        BoardView selectView = (BoardView)docsListManage.getSelectedView();
        // Drawing is off while the pager moves and is switched back on afterwards, so the selected
        // view ends up drawable either way.
        if(selectView != null){
            selectView.canDraw(false);
        }
        // When the position differs from the current item, ViewPager fires onPageSelected, which
        // can send page info unless setSendChangedPage(false) was called first.
        mPager.setCurrentItem(docsListManage.getSelectedPosition());
        if(selectView != null){
            selectView.canDraw(true);
        }
        mPager.invalidate();
    }

    /**
     * 페이지 길이
     * @return 페이지 길이
     */
    public int getPageCount() {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) return 0;
        return docsListManage.getPageCount();
    }

    /**
     * 현재 페이지 인덱스
     * @return 인덱스 / -1:오류
     */
    public int getCurrentPageIndex() {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        // -1 here keeps it apart from valid indexes, which start at 0.
        if(docsListManage == null) return -1;
        return docsListManage.getSelectedPosition();
    }

    /**
     * 선택한 페이지 이전으로 이동
     * @return true:성공, false:실패
     */
    public boolean selectPrevPage() {
        return selectPage(-1, true);
    }

    /**
     * 선택한 페이지 다음으로 이동
     * @return true:성공, false:실패
     */
    public boolean selectNextPage() {
        return selectPage(1, true);
    }

    /**
     * 선택한 위치로 이동
     * @param position 이동위치
     * @return true:성공, false:실패
     */
    public boolean gotoPage(int position) {
        return selectPage(position, false);
    }

    /**
     * 페이지 이동
     * @param value isStep이 true이면 이동할 간격(이전:-1, 다음:1), false이면 이동할 위치
     * @param isStep true:현재 위치 기준으로 이동, false:지정 위치로 이동
     * @return true:성공적으로 이동함, false:이동을 하지 못함
     */
    private boolean selectPage(int value, boolean isStep) {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if(docsListManage == null) return false;
        // With isStep, selected 3 and value -1 give position 2; without isStep, this sum is
        // ignored and value is the target index.
        int position = docsListManage.getSelectedPosition() + value;
        // When selectPosition refuses the index, nothing is redrawn and false is returned.
        if (docsListManage.selectPosition(isStep?position:value)) {
            BoardView selectView = (BoardView) docsListManage.getSelectedView();
            if (selectView != null) {
                selectView.canDraw(true);
            }
            if (mFuncBox.mFuncContentsList != null)
                mFuncBox.mFuncContentsList.refreshList();

            refreshPager();
            return true;
        }
        return false;
    }

    /**
     * 전체페이지 저장하기
     */
    public void saveSubmitContentAll(){
        // Without a board getPageCount is 0. Each page is shown before it is saved: the pager
        // detaches the others, and a detached page has no picture to save.
        for (int ii=0; ii<getPageCount(); ii++){
            savePage(ii, false);
        }
    }

    /**
     * 페이지를 이동한 뒤 선택된 페이지의 필기 내용을 저장한다.
     * @param value isStep이 true이면 이동할 간격, false이면 이동할 위치
     * @param isStep true:현재 위치 기준으로 이동, false:지정 위치로 이동
     * @return 성공 true, 실패 false
     */
    private boolean savePage(int value, boolean isStep) {
        DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
        if (docsListManage == null) return false;
        int position = docsListManage.getSelectedPosition() + value;
        // The selection moves first, so the page saved below is the newly selected one, not the
        // page that was left.
        if (docsListManage.selectPosition(isStep?position:value)) {
            BoardView selectView = (BoardView) docsListManage.getSelectedView();
            if (selectView != null) {
                selectView.canDraw(true);
            }

            // The pager is rebuilt and laid out before saving, so the save runs on the view that is
            // now showing: after the first rebuild, setAdapter puts the pages back only at a layout.
            refreshPager();
            mPager.measure(View.MeasureSpec.makeMeasureSpec(mPager.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mPager.getHeight(), View.MeasureSpec.EXACTLY));
            mPager.layout(mPager.getLeft(), mPager.getTop(), mPager.getRight(), mPager.getBottom());

            if (selectView != null) {
                selectView.saveSubmitContent();
            }
            return true;
        }
        return false;
    }

    //페이지가 바뀌었을때 선택된 페이지로 갱신한다.
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
            if(docsListManage == null) return;

            // Keeps DocsListManage in step with pages chosen by swiping as well as by code.
            docsListManage.selectPosition(position);
            BoardView selectView = (BoardView)docsListManage.getSelectedView();

            if (selectView != null) {
                selectView.canDraw(true);
            }

            // Page info goes out only with page-change permission and when the change did not come
            // from the server; resending a server-driven change would loop.
            if(mAuthChangePage && mIsSendChangedPage) {
                //페이지 변경정보 서버에 전달
                TcpCommand tcpCommand = mFuncBox.mDocsFragment.mTcpCommand;
                String fileName = selectView.getBkFileName();
                if(tcpCommand != null){
                    tcpCommand.docShareDbActiveStatus(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo, DocsGlobal.fileNameExt(fileName),1);
                }

                // Sent even when tcpCommand is null; only the TCP status call depends on it.
                new JsonPageinfo().sendPageinfo(1, docsListManage.getSelectedGroupName(), docsListManage.getSelectedPageName(), fileName);
            }

            if(mFuncBox.mFuncContentsList != null){
                mFuncBox.mFuncContentsList.refreshList();
            }
            // Resets the one-time suppression from setSendChangedPage(false).
            mIsSendChangedPage = true;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
