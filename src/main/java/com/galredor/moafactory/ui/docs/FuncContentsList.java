/*
 * Connects the drawer layout and the document list, both found by tag in the box's root view, by
 * binding each to the other and giving the list the box. Its methods pass calls on to those views
 * and do nothing when a view was not found. Opening the drawer first refreshes the list and leaves
 * the drawer closed when there is nothing to show.
 */
package com.galredor.moafactory.ui.docs;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/*
 * 문서 목록
 *
 *
 */
public class FuncContentsList {

    private DocsDrawerLayout mDrawerLayout	 = null;
    private DocsListView     mDocsListView	 = null;
    private FuncBox          mFuncBox        = null;

    public FuncContentsList(FuncBox funcbox) {

        mFuncBox = funcbox;
        // Found by tag, so the layout must tag its views drawer_layout and docs_list_view; a
        // missing tag leaves the field null.
        mDrawerLayout = mFuncBox.mView.findViewWithTag("drawer_layout");		// 파일 목록 영역
        mDocsListView = mFuncBox.mView.findViewWithTag("docs_list_view");		// 파일 목록

        if (mDrawerLayout != null) {
            mDrawerLayout.bind(mDocsListView);
        }

        if (mDocsListView != null) {
            mDocsListView.bind(mDrawerLayout);
            mDocsListView.setFuncBox(mFuncBox);
        }
    }

    public void setAuthInfo(boolean fileopen,
                            boolean write,
                            boolean changepage) {
        if(mDrawerLayout != null)
            mDrawerLayout.setAuthInfo(fileopen,write,changepage);
    }

    public void refreshList() {
        if (mDocsListView != null)
            mDocsListView.refreshList();
    }

    public void openDrawerLayout() {
        // A false result means there are no documents, so the drawer is not opened.
        if (mDocsListView == null || !mDocsListView.refreshList())
            return;

        if(mDrawerLayout != null) {
            mDrawerLayout.open();
        }
    }

    public void closeDrawerLayout() {
        if(mDrawerLayout != null)
            mDrawerLayout.close();
    }

    public void toggleDrawerLayout() {
        if(mDrawerLayout != null) {
            // Opening goes through openDrawerLayout, so a toggle runs the refresh again before
            // showing the list.
            if(mDrawerLayout.isOpen()) {
                closeDrawerLayout();
            } else {
                openDrawerLayout();
            }
        }
    }

    public DocsListView getDocsListView() {
        return mDocsListView;
    }

    public void menuItemSelected(MenuItem item) {
        if(mDocsListView != null)
            mDocsListView.menuItemSelected(item);
    }

    public void createContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
        if(mDocsListView != null)
            mDocsListView.createContextMenu(menu, v, menuInfo);
    }
}
