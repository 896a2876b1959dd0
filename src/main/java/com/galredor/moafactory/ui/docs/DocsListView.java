/*
 * Shows the shared documents as an expandable list of groups holding pages, with a thumbnail for
 * each page and the selected page drawn in green. setFuncBox must run before the list is
 * refreshed, because refreshList takes the current DocsListManage from the UserDocsManage supplied
 * there. The adapter is rebuilt only when that manager object has changed. Tapping a page, or
 * deleting one through the context menu, updates the manager's selection, informs the server
 * through TcpCommand and JsonPageinfo, then refreshes the pager and redraws the list.
 */
package com.galredor.moafactory.ui.docs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.pkt.JsonPageinfo;
import com.galredor.moafactory.ui.docs.view.BoardView;

/*
 * 파일목록
 *
 */
public class DocsListView extends ExpandableListView {

    /**
     * Manager the current adapter reads from; refreshList replaces it from UserDocsManage on each
     * call.
     */
    private DocsListManage mDocsListManager = null;
    /**
     * Manager seen by the previous refreshList, compared by identity to choose between redrawing
     * the existing adapter and building a new one.
     */
    private DocsListManage mDocsListManagerLast = null;
    private DocsDrawerLayout mDocsDrawerLayout = null;

    private FuncBox mFuncBox = null;
    private UserDocsManage mUserDocsManage = null;
    private TcpCommand mTcpCommand = null;
    private FuncPagerView mFuncPagerView = null;

    private Context mContext;
    /**
     * Null until createAdapter succeeds, which refreshList uses to tell that a first build is
     * needed.
     */
    public ExpandableListAdapter mAdapter;

    public DocsListView(Context context) {
        super(context);
    }

    public DocsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used to build the adapter and to inflate context menus, which cast it to Activity, so
        // this view has to sit in an Activity context.
        mContext = context;

        /*
         * Listener
         *
         */
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so the list falls through to
                // its context menu, which createContextMenu fills.
                return false; // 우선 전체를 막아둔다.
            }
        });
    }

    public void bind(DocsDrawerLayout docsdrawerlayout) {
        mDocsDrawerLayout = docsdrawerlayout;
    }

    public void setFuncBox(FuncBox funcbox) {
        mFuncBox = funcbox;

        // In FuncBox.preAction the server and the pager view are created before FuncContentsList
        // calls this, so both references are already set when they are copied here.
        mUserDocsManage = mFuncBox.mUserDocsManage;
        mFuncPagerView = mFuncBox.mFuncPagerView;
        // mTcpCommand stays null when there is no server, and every server send below checks it
        // first.
        if (mFuncBox.mFuncServer != null)
            mTcpCommand = mFuncBox.mFuncServer.mTcpCommand;
    }

    /**
     * Returns whether there is a manager to show. For example, the first call builds the adapter;
     * a later call with the same manager object only notifies the adapter; a call after
     * UserDocsManage hands out a different manager builds a new adapter. With no manager
     * createAdapter returns false, and DocsDrawerLayout then closes the drawer.
     */
    public boolean refreshList() {
        // If setFuncBox was never called, the previous manager is kept.
        if (mUserDocsManage != null)
            mDocsListManager = mUserDocsManage.getDocsListManage();

        boolean result;

        if (mAdapter == null) {
            result = createAdapter();

        } else if (mDocsListManager == mDocsListManagerLast) {
            ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
            result = true;

        } else {
            result = createAdapter();
        }

        mDocsListManagerLast = mDocsListManager;
        return result;
    }

    /**
     * Builds a SimpleExpandableListAdapter over the manager's group and page lists, expands the
     * selected group and scrolls to the selected page, then installs the tap handler. Returns
     * false only when there is no manager.
     */
    public boolean createAdapter() {
        if (mDocsListManager == null)
            return false;

        // Groups map their NAME and TYPE values into the two system text rows; pages map NAME and
        // OBJE into docs_list_item, and getChildView then sets the image and title itself.
        mAdapter = new SimpleExpandableListAdapter(mContext,
                // Groups
                mDocsListManager.getGroupList(),
                android.R.layout.simple_expandable_list_item_1,
                new String[]{"NAME", "TYPE"},
                new int[]{android.R.id.text1, android.R.id.text2},
                // Childs
                mDocsListManager.getPageList(),
                R.layout.docs_list_item,
                new String[]{"NAME", "OBJE"},
                new int[]{android.R.id.text1, android.R.id.text2}) {

            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

                // super binds the map values first, so the thumbnail and name set next, which come
                // straight from the manager by position, are what the row finally shows.
                convertView = super.getChildView(groupPosition, childPosition, isLastChild,
                        convertView, parent);
                ImageView im = convertView.findViewById(R.id.list_image);
                TextView tx = convertView.findViewById(R.id.title);

                // 페이지 썸네일과 이름을 표시한다.
                im.setImageBitmap(mDocsListManager.findThumbBitmap(groupPosition, childPosition));
                tx.setText(mDocsListManager.findPageName(groupPosition, childPosition));

                // Both branches are needed because rows are recycled and would otherwise keep the
                // colour of the row they last showed.
                if ((groupPosition == mDocsListManager.getSelectedGroup())
                        && (childPosition == mDocsListManager.getSelectedPage())) {
                    tx.setTextColor(Color.GREEN);
                } else {
                    tx.setTextColor(Color.BLACK);
                }
                return convertView;
            }
        };

        setAdapter(mAdapter);

        int nGroup = mDocsListManager.getSelectedGroup();
        int nChild = mDocsListManager.getSelectedPage();

        // A negative index means nothing is selected, so nothing is expanded. For example, group 1
        // and page 2 expand group 1 and scroll to its third page.
        if ((nGroup >= 0) && (nChild >= 0)) {
            expandGroup(mDocsListManager.getSelectedGroup());
            setSelectedChild(mDocsListManager.getSelectedGroup(),
                    mDocsListManager.getSelectedPage(),
                    true);
        }

        /*
         * Listener
         *
         */
        setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Without page-change permission the tap is not consumed and the selection stays
                // as it is.
                if (!mFuncBox.mAuthChangePage)
                    return false;

                // 같은 페이지 선택시 drawer만 닫는다.
                if ((mDocsListManager.getSelectedGroup() != groupPosition)
                        || (mDocsListManager.getSelectedPage() != childPosition)) {
                    mDocsListManager.selectedGroupPage(groupPosition, childPosition);

                    // 첫 페이지 선택시 활성 상태를 알린다.
                    if ((groupPosition == 0) && (childPosition == 0)) {
                        // Read after selectedGroupPage, so the file name belongs to the newly
                        // selected page.
                        String filename = ((BoardView) mDocsListManager.getSelectedView()).getBkFileName();
                        if (mTcpCommand != null)
                            mTcpCommand.docShareDbActiveStatus(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo,
                                    DocsGlobal.fileNameExt(filename),
                                    1);
                        // Type 1 page info carries the group name, page name and file name of the
                        // new selection.
                        new JsonPageinfo().sendPageinfo(1,
                                mDocsListManager.getSelectedGroupName(),
                                mDocsListManager.getSelectedPageName(), filename);
                    }
                }
                // Runs even when the same page is tapped again, so the pager, the drawer and the
                // list colours stay in step with the selection.
                if (mFuncPagerView != null) {
                    mFuncPagerView.refreshPager();
                }

                if (mDocsDrawerLayout != null) {
                    mDocsDrawerLayout.close();
                }
                ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
                return true;
            }
        });

        return true;
    }

    /**
     * Handles the delete items of the menu built by createContextMenu. It records the selected
     * group and page names and then deletes. If the manager's selection moved as a result, it
     * sends an active status and type 1 page info for the new selection, then the type 2 notice
     * and the server delete command. Any other item only refreshes the pager.
     */
    public void menuItemSelected(MenuItem item) {
        String filename;

        ExpandableListContextMenuInfo info =
                (ExpandableListContextMenuInfo) item.getMenuInfo();

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

            if (item.getItemId() == R.id.docs_list_page_delete) {
                // The names are captured before DeleteDoc so the check below can tell whether the
                // deletion moved the selection.
                String sel_group = mDocsListManager.getSelectedGroupName();
                String sel_page = mDocsListManager.getSelectedPageName();
                // The deleted page's file name is read before deletion, because the position no
                // longer points to that page afterwards.
                filename = ((BoardView) mDocsListManager.findView(group, child)).getBkFileName();

                mDocsListManager.DeleteDoc(group, child);

                JsonPageinfo pageinfo = new JsonPageinfo();
                String selectedFileName = ((BoardView) mDocsListManager.getSelectedView()).getBkFileName();
                // The names are compared case-insensitively, so a move to a page whose names
                // differ only in letter case counts as no change and sends nothing.
                if (!mDocsListManager.getSelectedGroupName().equalsIgnoreCase(sel_group)
                        || !mDocsListManager.getSelectedPageName().equalsIgnoreCase(sel_page)) {
                    if (mTcpCommand != null)
                        mTcpCommand.docShareDbActiveStatus(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo,
                                DocsGlobal.fileNameExt(selectedFileName), 1);
                    pageinfo.sendPageinfo(1,
                            mDocsListManager.getSelectedGroupName(),
                            mDocsListManager.getSelectedPageName(), selectedFileName);
                }

                // 다음 패킷 전송 전에 잠시(0.1초) 대기
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Type 2 page info repeats the deleted file name in all three fields.
                pageinfo.sendPageinfo(2, filename, filename, filename);
                if (mTcpCommand != null)
                    mTcpCommand.docShareDbDeletePage(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo, filename);

                ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
                // The selected group is expanded again because the deletion may have changed which
                // group is selected.
                expandGroup(mDocsListManager.getSelectedGroup());
            }
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            if (item.getItemId() == R.id.docs_list_group_delete) {
                String sel_group = mDocsListManager.getSelectedGroupName();
                String sel_page = mDocsListManager.getSelectedPageName();
                // For a group, the group name itself is what the type 2 notice and the server
                // delete command carry.
                filename = mDocsListManager.findGroupName(group);

                mDocsListManager.DeleteDoc(group);

                JsonPageinfo pageinfo = new JsonPageinfo();
                String selectedFileName = ((BoardView) mDocsListManager.getSelectedView()).getBkFileName();
                if (!mDocsListManager.getSelectedGroupName().equalsIgnoreCase(sel_group)
                        || !mDocsListManager.getSelectedPageName().equalsIgnoreCase(sel_page)) {
                    if (mTcpCommand != null)
                        mTcpCommand.docShareDbActiveStatus(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo,
                                DocsGlobal.fileNameExt(selectedFileName), 1);
                    pageinfo.sendPageinfo(1,
                            mDocsListManager.getSelectedGroupName(),
                            mDocsListManager.getSelectedPageName(), selectedFileName);
                }

                // 다음 패킷 전송 전에 잠시(0.1초) 대기
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                pageinfo.sendPageinfo(2, filename, filename, filename);
                if (mTcpCommand != null)
                    mTcpCommand.docShareDbDeleteGroup(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo, filename);

                ((BaseExpandableListAdapter) mAdapter).notifyDataSetChanged();
                expandGroup(mDocsListManager.getSelectedGroup());
            }
        }
        mFuncBox.mFuncPagerView.refreshPager();  // 참고 null 처리가 없다.
    }

    /**
     * Builds the long-press menu. Without page-change permission nothing is inflated, so the menu
     * stays empty and no delete can reach menuItemSelected.
     */
    public void createContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {

        if (!mFuncBox.mAuthChangePage)
            return;

        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
        String title;
        String filename;

        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

            title = mDocsListManager.findPageName(group, child);
            filename = ((BoardView) mDocsListManager.findView(group, child)).getBkFileName();

            ((Activity) mContext).getMenuInflater().inflate(
                    R.menu.docs_list_page, menu);
            menu.setHeaderTitle(title);

            // For the page whose background file is named Whiteboard_Page 001, the first item of
            // docs_list_page is disabled.
            if (filename.equalsIgnoreCase("Whiteboard_Page 001")) {
                menu.getItem(0).setEnabled(false);
            }
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);

            title = mDocsListManager.findGroupName(group);

            ((Activity) mContext).getMenuInflater().inflate(
                    R.menu.docs_list_group, menu);
            menu.setHeaderTitle(title);
        }
    }
}
