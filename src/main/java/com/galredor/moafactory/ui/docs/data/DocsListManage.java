/*
 * Keeps the user's document list as groups of pages: mGroupData holds one NAME/TYPE map per group,
 * and mPageData holds at the same index that group's page maps, each with a NAME and a
 * DocsListPage under OBJE. Pages within a group stay sorted by name ignoring case, and a flat
 * position counts pages across groups in list order. Selection is held as group index, page index,
 * flat position and page object together, and after inserts and deletes it is found again by its
 * view. Deleting pages also drops their drawing objects from DrawObjManage and recycles their
 * thumbnails.
 */
package com.galredor.moafactory.ui.docs.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//리스트 데이터를 관리한다.
public class DocsListManage {

    //유저가 임의로 추가한 문서 리스트
    private List<Map<String, String>> mGroupData;           // 그룹 정보
    /**
     * Parallel to mGroupData: entry i is the page list of group i, so both lists must be added to
     * and removed from together.
     */
    private List<List<Map<String, Object>>> mPageData;      // 그룹 하위 페이지의 정보
    private DrawObjManage mDrawObjManage;                   // 생성된 드로잉 객체를 관리하는 객체
    public final static String NAME = "NAME";               // 이름을 가지고 있는 Key값
    public final static String TYPE = "TYPE";               // 그룹 타입을 가지고 있는 Key값
    public final static String OBJE = "OBJE";               // 객체를 가지고 있는 Key 값

    /**
     * Running total kept by addDoc and the single-page DeleteDoc, and recomputed from the lists
     * after a group delete.
     */
    private int mPageCount = 0;
    /**
     * Start at -1 for no selection; getSelectedGroupName and getSelectedPageName index the lists
     * with these, so they need a selection first.
     */
    private int mSelectedGroup = -1, mSelectedPage = -1;
    /**
     * Flat index of the selected page, counted across all groups in order.
     */
    private int mSelectedPosition = 0;
    private DocsListPage mSelectedPageObj = null;
    private String mUserDocsName;

    //생성자
    public DocsListManage() {
        mGroupData = new ArrayList<Map<String, String>>();
        mPageData = new ArrayList<List<Map<String, Object>>>();
        mDrawObjManage = new DrawObjManage(this);
    }

    public DocsListManage(String userDocsName) {
        this();
        mUserDocsName = userDocsName;
    }

    public DrawObjManage getDrawObjManage() {
        return mDrawObjManage;
    }

    /**
     * Returns the first index whose name is not less than pageName ignoring case, so inserting
     * there keeps the list sorted; an equal name lands before its match. Example: with "Page 001"
     * and "Page 003", "Page 002" compares greater than the first and less than the second, so it
     * goes to index 1.
     */
    private int getAddIndex(List<Map<String, Object>> pageList, String pageName) {
        for (int i = 0; i < pageList.size(); i++) {
            int ret = pageName.compareToIgnoreCase((String) pageList.get(i).get(NAME));
            if (ret <= 0)
                return i;
        }
        return pageList.size();
    }

    public boolean addDoc(String groupName, String pageName, String imagePath, View view) {
        // A page with the same name in the same group, ignoring case, is rejected and nothing
        // changes.
        Map<String, Object> map = getMap(groupName, pageName);
        if (map != null)
            return false;

        int group = getGroupIndex(groupName);
        List<Map<String, Object>> curList;

        // A new group is appended to the end of both parallel lists at once, keeping their indices
        // aligned.
        if (group < 0) {
            createGroup(groupName);
            curList = new ArrayList<Map<String, Object>>();
            mPageData.add(curList);
        } else
            curList = mPageData.get(group);

        map = new HashMap<String, Object>();
        curList.add(getAddIndex(curList, pageName), map);
        map.put(NAME, pageName);
        map.put(OBJE, new DocsListPage(groupName, pageName, view, imagePath));
        // Inserting can shift the selected page's group, page and flat indices, so the selection
        // is looked up again by its view.
        if (mSelectedPageObj != null)
            selectedView(mSelectedPageObj.getView());
        mPageCount++;

        return true;
    }

    /**
     * Returns null when either the group or the page is missing; the page name match ignores case.
     */
    public Map<String, Object> getMap(String groupName, String pageName) {
        int group = getGroupIndex(groupName);
        if (group < 0)
            return null;

        int index = 0;
        for (List<Map<String, Object>> curList : mPageData) {
            if (index == group) {
                for (Map<String, Object> map : curList) {
                    if (((String) map.get(NAME)).equalsIgnoreCase(pageName))
                        return map;
                }
            }
            index++;
        }
        return null;
    }

    /**
     * The name is first matched against group names, and a match deletes that whole group;
     * otherwise it is matched against each page's image file name with extension. Only the first
     * match is deleted.
     */
    public void DeleteDoc(String fileName) {
        int nGroup = 0;
        for (Map<String, String> item : mGroupData) {
            if (item.get(NAME).equalsIgnoreCase(fileName)) {
                DeleteDoc(nGroup);
                return;
            }
            nGroup++;
        }

        nGroup = 0;
        for (List<Map<String, Object>> item : mPageData) {
            int nPage = 0;
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                if (DocsGlobal.fileNameExt(docsListPage.getImagepath()).equalsIgnoreCase(fileName)) {
                    DeleteDoc(nGroup, nPage);
                    return;
                }
                nPage++;
            }
            nGroup++;
        }
    }

    public void DeleteDoc(int nGroup, int nPage) {
        // The selection moves on to the following page before the removal, so it is not left on
        // the deleted entry.
        if (mSelectedGroup == nGroup && mSelectedPage == nPage)
            selectedNextPage();

        List<Map<String, Object>> curList = mPageData.get(nGroup);

        DocsListPage docsListPage = findPageObj(nGroup, nPage);
        // Drawing objects are keyed by the page's image file name.
        mDrawObjManage.RemoveAt(docsListPage.getImageFileNameExt());
        Bitmap bitmap = docsListPage.getThumb();
        if (bitmap != null) {
            bitmap.recycle();
        }
        curList.remove(nPage);

        // A group left empty is removed from both lists together, which shifts later group indices
        // down by one.
        if (curList.size() <= 0) {
            mPageData.remove(nGroup);
            mGroupData.remove(nGroup);
        }

        // Re-finds the selection by view because the removal shifted indices.
        if (mSelectedPageObj != null)
            selectedView(mSelectedPageObj.getView());
        mPageCount--;
    }

    public void DeleteDoc(int nGroup) {
        List<Map<String, Object>> curList;
        // Group 0 is not removed here: its pages are deleted from the last down to index 1, so the
        // first page stays, and going downward keeps the remaining indices valid during removal.
        // Selection moves to the next group only when it sits on a page of group 0 other than the
        // first.
        if (nGroup == 0) {
            if (mSelectedGroup == nGroup && mSelectedPage != 0)
                selectedNextGroup();
            curList = mPageData.get(nGroup);
            for (int i = curList.size() - 1; i > 0; i--) {
                DocsListPage docsListPage = findPageObj(nGroup, i);
                mDrawObjManage.RemoveAt(docsListPage.getImageFileNameExt());
                Bitmap bitmap = docsListPage.getThumb();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                curList.remove(i);
            }
        } else {
            // Any other group has the drawing objects and thumbnails of all its pages released,
            // then the group is removed from both lists.
            if (mSelectedGroup == nGroup)
                selectedNextGroup();

            curList = mPageData.get(nGroup);
            for (int i = 0; i < curList.size(); i++) {
                DocsListPage docsListPage = findPageObj(nGroup, i);
                mDrawObjManage.RemoveAt(docsListPage.getImageFileNameExt());
                Bitmap bitmap = docsListPage.getThumb();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            mPageData.remove(nGroup);
            mGroupData.remove(nGroup);
        }

        if (mSelectedPageObj != null)
            selectedView(mSelectedPageObj.getView());
        // The count is rebuilt from the lists, since the number of removed pages depends on the
        // branch taken.
        recalPageCountAll();
    }

    public List<Map<String, String>> getGroupList() {
        return mGroupData;
    }

    public List<List<Map<String, Object>>> getPageList() {
        return mPageData;
    }

    /**
     * The page name comes from the path via GlobalUtil.getFileNameEx and is compared, ignoring
     * case, with every page whose group name also matches. The scan covers all pages even after a
     * hit and returns true if any matched; entries with no DocsListPage are skipped.
     */
    public boolean isDuplicateFile(String filePath, String groupName) {
        Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() filePath=" + filePath);
        Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() groupName=" + groupName);
        String pageName = GlobalUtil.getFileNameEx(filePath);
        Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() pageName=" + pageName);

        boolean result = false;
        for (List<Map<String, Object>> item : mPageData) {
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                if (docsListPage != null) {
                    Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() page.mGroupName=" + docsListPage.mGroupName);
                    Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() page.mPageName=" + docsListPage.mPageName);

                    if (groupName.equalsIgnoreCase(docsListPage.getGroupName())) {
                        if (pageName.equalsIgnoreCase(docsListPage.getPageName())) {
                            result = true;
                        }
                    }
                }
            }
        }
        Log.d("MOAFACTORY_LOG", "DocListManager::isDuplicateFile() result=" + result);
        return result;
    }

    /**
     * Thumbnails are recycled before the lists are cleared, while their page objects can still be
     * reached. The selection indices end at 0 here, not -1.
     */
    public void removeAll() {
        for (List<Map<String, Object>> item : mPageData) {
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);

                Bitmap bitmap = docsListPage.getThumb();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        mDrawObjManage.RemoveAll();
        mGroupData.clear();
        mPageData.clear();
        mPageCount = 0;
        mSelectedGroup = 0;
        mSelectedPage = 0;
        mSelectedPosition = 0;
        mSelectedPageObj = null;
    }

    public int getPageCount() {
        return mPageCount;
    }

    private int recalPageCountAll() {
        int result = 0;
        for (List<Map<String, Object>> item : mPageData) {
            result += item.size();
        }
        mPageCount = result;
        return result;
    }

    /**
     * Skips whole groups that end before pageIndex, then steps page by page. Example: groups of 3
     * and 2 pages with pageIndex 4: group 0 gives 3 < 5, so i becomes 3; in group 1 the second
     * page has i equal to 4 and its view is returned. An index past the end gives null.
     */
    public View findView(int pageIndex) {
        int i = 0;

        for (List<Map<String, Object>> item : mPageData) {
            if (item.size() + i < pageIndex + 1) {
                i += item.size();
                continue;
            }

            for (Map<String, Object> map : item) {
                if (i == pageIndex) {
                    DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                    return docsListPage.getView();
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Matches the page's image file name with extension, ignoring case; pages added without an
     * image path use group name, underscore and page name as that file name.
     */
    public View findView(String imageName) {
        for (List<Map<String, Object>> item : mPageData) {
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                if (docsListPage.getImageFileNameExt().equalsIgnoreCase(imageName))
                    return docsListPage.getView();
            }
        }
        return null;
    }


    /**
     * Compares with equals; when no page holds the view, the result is the total page count rather
     * than -1.
     */
    public int findPosition(View view) {
        int nPoint = 0;
        for (List<Map<String, Object>> item : mPageData) {
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                View curView = docsListPage.getView();
                if (curView != null)
                    if (curView.equals(view))
                        return nPoint;
                nPoint++;
            }
        }
        return nPoint;
    }

    /**
     * This and the following indexed lookups use group and page indices directly, and indices out
     * of range throw from List.get.
     */
    public View findView(int nGroup, int nPage) {
        List<Map<String, Object>> item = mPageData.get(nGroup);
        Map<String, Object> map = item.get(nPage);
        DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
        return docsListPage.getView();
    }

    public DocsListPage findPageObj(int nGroup, int nPage) {
        List<Map<String, Object>> item = mPageData.get(nGroup);
        Map<String, Object> map = item.get(nPage);
        return (DocsListPage) map.get(OBJE);
    }

    public String findGroupName(int nGroup) {
        Map<String, String> groupMap = mGroupData.get(nGroup);
        return groupMap.get(NAME);
    }

    public String findPageName(int nGroup, int nPage) {
        List<Map<String, Object>> item = mPageData.get(nGroup);
        Map<String, Object> map = item.get(nPage);
        return (String) map.get(NAME);
    }

    public Bitmap findThumbBitmap(int nGroup, int nPage) {
        List<Map<String, Object>> item = mPageData.get(nGroup);
        Map<String, Object> map = item.get(nPage);
        DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
        return docsListPage.getThumb();
    }

    /**
     * Walks pages in flat order and, at the matching position, sets all four selection fields
     * together; an out-of-range position returns false and keeps the old selection.
     */
    public boolean selectPosition(int position) {
        int nPosition = 0, nGroup = 0;

        for (List<Map<String, Object>> item : mPageData) {
            int nPage = 0;
            for (Map<String, Object> map : item) {
                if (nPosition == position) {
                    Log.d("DocListManager", "selectPosition : " + position);
                    mSelectedGroup = nGroup;
                    mSelectedPage = nPage;
                    mSelectedPageObj = (DocsListPage) map.get(OBJE);
                    mSelectedPosition = position;
                    return true;
                }
                nPosition++;
                nPage++;
            }
            nGroup++;
        }
        return false;
    }

    /**
     * Turns a group and page into a flat position by summing the sizes of earlier groups. Example:
     * sizes 3 and 2 with group 1, page 1 give 3 + 1 = 4. If that position does not exist, the
     * previous mSelectedPosition is returned.
     */
    public int selectedGroupPage(int nGroup, int nPage) {
        int position = 0;
        for (int i = 0; i < nGroup; i++)
            position += mPageData.get(i).size();
        selectPosition(position + nPage);
        return mSelectedPosition;
    }

    /**
     * Matches by reference, unlike findPosition, and returns -1 without changing the selection
     * when no page holds the view.
     */
    public int selectedView(View view) {
        int nGroup = 0, nPosition = 0;

        for (List<Map<String, Object>> item : mPageData) {
            int nPage = 0;
            for (Map<String, Object> map : item) {
                DocsListPage docsListPage = (DocsListPage) map.get(OBJE);
                View curView = docsListPage.getView();
                if (curView == view) {
                    mSelectedGroup = nGroup;
                    mSelectedPage = nPage;
                    mSelectedPageObj = (DocsListPage) map.get(OBJE);
                    mSelectedPosition = nPosition;
                    return nPosition;
                }
                nPage++;
                nPosition++;
            }
            nGroup++;
        }
        return -1;
    }

    /**
     * Chooses the next page in the selected group, else the first page of the next group, else
     * wraps to the first page of group 0. It reads mPageData at mSelectedGroup, so a selection
     * must already be set.
     */
    private void selectedNextPage() {
        if (mPageData.get(mSelectedGroup).size() > (mSelectedPage + 1))
            selectedGroupPage(mSelectedGroup, mSelectedPage + 1);
        else if (mPageData.size() > (mSelectedGroup + 1))
            selectedGroupPage(mSelectedGroup + 1, 0);
        else
            selectedGroupPage(0, 0);
    }

    /**
     * Chooses the first page of the next group, or wraps to group 0, page 0.
     */
    private void selectedNextGroup() {
        if (mPageData.size() > (mSelectedGroup + 1))
            selectedGroupPage(mSelectedGroup + 1, 0);
        else
            selectedGroupPage(0, 0);
    }

    /**
     * The flat position adds the sizes of the groups before the target, then counts pages inside
     * it; -1 means the group or page was not found.
     */
    public int getPosition(String groupName, String pageName) {
        int group = getGroupIndex(groupName);
        if (group < 0)
            return -1;
        int nCount = 0, nPosition = 0;

        for (List<Map<String, Object>> curList : mPageData) {
            if (nCount == group) {
                for (Map<String, Object> map : curList) {
                    if (((String) map.get(NAME)).equalsIgnoreCase(pageName))
                        return nPosition;
                    nPosition++;
                }
            }

            nCount++;
            nPosition += curList.size();
        }
        return -1;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public int getSelectedGroup() {
        return mSelectedGroup;
    }

    public String getSelectedGroupName() {
        return findGroupName(mSelectedGroup);
    }

    public int getSelectedPage() {
        return mSelectedPage;
    }

    public String getSelectedPageName() {
        return findPageName(mSelectedGroup, mSelectedPage);
    }

    public View getSelectedView() {
        if (mSelectedPageObj == null)
            return null;
        return mSelectedPageObj.getView();
    }

    public String getSelectedImagepath() {
        if (mSelectedPageObj == null)
            return null;
        return mSelectedPageObj.getImagepath();
    }

    public String getSelectedImageName() {
        if (mSelectedPageObj == null)
            return null;
        return mSelectedPageObj.getImageFileNameExt();
    }

    /**
     * Adds only the group entry with an empty TYPE; the caller adds the matching page list.
     * Returns the new group count, one more than the new group's index.
     */
    private int createGroup(String groupName) {
        Map<String, String> groupMap;
        groupMap = new HashMap<String, String>();
        mGroupData.add(groupMap);
        groupMap.put(NAME, groupName);
        groupMap.put(TYPE, "");
        return mGroupData.size();
    }

    /**
     * Linear search ignoring case; returns the first matching index, or -1.
     */
    public int getGroupIndex(String groupName) {
        int i = 0;
        for (Map<String, String> item : mGroupData) {
            String name = item.get(NAME);
            if (name.equalsIgnoreCase(groupName))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Takes the last page of the "Whiteboard" group, which the sorted insert makes the highest
     * zero-padded name, parses the text after the fifth character and adds one. Example: "Page
     * 007" gives "007", then 7, then "Page 008". Names must keep that form or parseInt throws;
     * with no such group the result is "Page 001".
     */
    public String getNewWhiteboardPageName() {
        int index = getGroupIndex("Whiteboard");
        if (index < 0)
            return "Page 001";

        List<Map<String, Object>> curList = mPageData.get(index);
        index = curList.size() - 1;
        Map<String, Object> map = curList.get(index);
        String name = (String) map.get(NAME);
        index = Integer.parseInt(name.substring(5));

        return String.format("Page %03d", index + 1);
    }

    /**
     * One page entry: group and page names, image path, the file name used as the drawing-object
     * key, a thumbnail and the view that shows the page.
     */
    public class DocsListPage {
        private String mGroupName;
        private String mPageName;
        private String mImagepath;
        private String mImageFileNameExt;
        private Bitmap mThumb;
        private View mView;

        /**
         * The thumbnail is decoded from the raw imagePath before the null case is handled. Without
         * an image path, both the path and the key become group name, underscore and page name.
         */
        public DocsListPage(String groupName, String pageName, View view, String imagePath) {
            this.mGroupName = groupName;
            this.mPageName = pageName;
            this.mView = view;
            mThumb = getThumbBitmap(groupName, imagePath);
            if (imagePath == null) {
                mImagepath = mGroupName + "_" + mPageName;
                mImageFileNameExt = mImagepath;
            } else {
                mImagepath = imagePath;
                mImageFileNameExt = DocsGlobal.fileNameExt(imagePath);
            }
        }

        public String getGroupName() {
            return mGroupName;
        }

        public String getPageName() {
            return mPageName;
        }

        public String getImagepath() {
            return mImagepath;
        }

        public String getImageFileNameExt() {
            return mImageFileNameExt;
        }

        public Bitmap getThumb() {
            return mThumb;
        }

        public View getView() {
            return mView;
        }

        public void setView(View view) {
            this.mView = view;
        }

        /**
         * For an empty whiteboard it loads the whiteboard icon, but only when DocsFragment.mThis
         * is set, otherwise null. For an image it first reads just the dimensions without
         * allocating pixels, then picks a subsample from the larger of the width and height ratios
         * to the display.
         */
        private Bitmap getThumbBitmap(String group, String imagepath) {
            Bitmap src = null;
            if (DocsGlobal.isEmptyWhiteBoard(group, imagepath)) {
                if (DocsFragment.mThis != null)
                    src = BitmapFactory.decodeResource(DocsGlobal.mContext.getResources(), R.drawable.whiteboard_icon);
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagepath, bounds);
                float sampleSize = 0;

                float sampleSize1 = (float) bounds.outWidth / DocsGlobal.mDisplayWidth;
                float sampleSize2 = (float) bounds.outHeight / DocsGlobal.mDisplayHeight;

                if (sampleSize1 > sampleSize2)
                    sampleSize = sampleSize1;
                else
                    sampleSize = sampleSize2;

                // Larger ratios get a larger power-of-two step, and the smallest step is 4.
                // Example: a 4000x3000 image on a 1920x1080 display gives ratios 2.08 and 2.78, so
                // 2.78 selects 16 and the thumbnail decodes at about 250x187.
                if (sampleSize >= 4)
                    bounds.inSampleSize = 32;
                else if (sampleSize >= 2)
                    bounds.inSampleSize = 16;
                else if (sampleSize >= 1)
                    bounds.inSampleSize = 8;
                else
                    bounds.inSampleSize = 4;
                bounds.inJustDecodeBounds = false;
                src = BitmapFactory.decodeFile(imagepath, bounds);
            }
            return src;
        }

    }
}
