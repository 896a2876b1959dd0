/*
 * A DrawerLayout that slides the document list in and out and will not stay open when that list
 * has nothing to show. bind() must supply the DocsListView before open() does anything.
 * setAuthInfo uses only the page-change permission to lock or unlock the drawer. The drag listener
 * rebuilds the list each time the user starts dragging the drawer.
 */
package com.galredor.moafactory.ui.docs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DocsDrawerLayout extends DrawerLayout {
    private DocsListView mDocsListView = null;

    public DocsDrawerLayout(Context context) {
        super(context);
        init();
    }

    public DocsDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocsDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Installed in every constructor, so a drag refreshes the list however the layout was
        // created, whether in code or from XML.
        setDrawerListener(mDocsListDrawerListener);
    }

    public void setAuthInfo(boolean fileopen,
                            boolean write,
                            boolean changepage) {
        // Without page-change permission the drawer is locked closed, so the user cannot swipe it
        // open; the fileopen and write flags play no part here.
        if (changepage) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void open() {
        if (mDocsListView != null) {
            this.openDrawer(mDocsListView);
        }
    }

    public void close() {
        this.closeDrawers();
    }

    public boolean isOpen() {
        return this.isDrawerOpen(mDocsListView);
    }

    public void bind(DocsListView docslistview) {
        mDocsListView = docslistview;
    }

    /*
     * Listener
     *
     */
    DrawerLayout.DrawerListener mDocsListDrawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int newState) {

            // 드래그 시작시 목록을 갱신하고, 목록이 없으면 닫는다.
            if (newState == DrawerLayout.STATE_DRAGGING) {

                // A list view that was never bound counts the same as an empty list.
                if (mDocsListView == null || !mDocsListView.refreshList()) {
                    DocsDrawerLayout.this.closeDrawers();
                }
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }
    };
}
