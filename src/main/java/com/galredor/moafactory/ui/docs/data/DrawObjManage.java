/*
 * Stores the drawing objects of each image, keyed by file name, and runs undo and redo over them.
 * Visible objects are joined in a chain through mPreObj and mNextObj, and each key has a "current"
 * object at the head of that chain. Undo hides the current object and moves current back one link.
 * Redo shows the next linked object and makes it current. Changes that affect undo or redo
 * availability are reported to the optional listener. The overloads without a key, and
 * undo(DrawObj), redo(DrawObj) and the isExist checks, use the selected image name from the
 * DocsListManage given to the second constructor.
 */
package com.galredor.moafactory.ui.docs.data;

import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.draw.DrawObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawObjManage {

    /**
     * Objects stay in their key's list while hidden by undo; only DeleteDrawObj, RemoveAt and
     * RemoveAll take them out.
     */
    private Map<String, List<DrawObj>> mDrawObjMap; //key: filename
    /**
     * Normally holds the newest visible object for the key. After the first object in a chain is
     * undone, it holds that hidden object, which lets redo show it again.
     */
    private Map<String, DrawObj> mCurrObjMap; //key: filename

    private DocsApi.OnUndoRedoListener mUndoRedoListener=null;
    private DocsListManage mDocsListManage;
    private String mUserDocsName;

    public DrawObjManage() {
        mDrawObjMap = new HashMap<String, List<DrawObj>>();
        mCurrObjMap = new HashMap<String, DrawObj>();
    }
    public DrawObjManage(DocsListManage docsListManage) {
        mDrawObjMap = new HashMap<String, List<DrawObj>>();
        mCurrObjMap = new HashMap<String, DrawObj>();
        mDocsListManage = docsListManage;
    }
    public DrawObjManage(String userDocsName) {
        mDrawObjMap = new HashMap<String, List<DrawObj>>();
        mCurrObjMap = new HashMap<String, DrawObj>();
        mUserDocsName = userDocsName;
    }

    public void setUndoRedoListener(DocsApi.OnUndoRedoListener undoRedoListener) {
        this.mUndoRedoListener = undoRedoListener;
    }

    /**
     * Appends o to the key's list, creating the list on first use, and then links o after the
     * current object.
     */
    public void AddDrawObj(String key, DrawObj o) {
        if (o == null) return;

        List<DrawObj> list = getDrawObjList(key);
        if (list == null) {
            list = new ArrayList<DrawObj>();
            mDrawObjMap.put(key, list);
        }

        list.add(o);

        DrawObj currO = getCurrObj(key);
        // A new object is linked only behind a visible current object, and this overwrites that
        // object's mNextObj. Example: after A then B, undoing B leaves A current with A.mNextObj =
        // B; adding C sets A.mNextObj = C, so B can no longer be redone. If the current object is
        // hidden, o starts a new chain with no predecessor.
        if (currO != null && currO.mShow == true) {
            currO.mNextObj = o;
            o.mPreObj = currO;
        }

        // An object added already hidden is stored but never becomes current.
        if (o.mShow == true) {
            setCurrObj(key, o);
        }
        if (mUndoRedoListener != null)
            mUndoRedoListener.onCanUndoRedo(isExistUndo(), isExistRedo());
    }


    /**
     * Takes o out of the key's list and joins its neighbours in the chain directly to each other.
     * If the list becomes empty, the whole key is dropped through RemoveAt, which is the only path
     * here that notifies the listener.
     */
    public void DeleteDrawObj(String key, DrawObj o) {
        if (o == null) return;
        List<DrawObj> list = getDrawObjList(key);
        if (list == null) return;

        list.remove(o);
        if (list.size() <= 0) {
            RemoveAt(key);
        } else {
            if (o.mPreObj != null) {
                o.mPreObj.mNextObj = o.mNextObj;
            }
            if (o.mNextObj != null){
                o.mNextObj.mPreObj = o.mPreObj;
            }

            DrawObj currO = getCurrObj(key);
            if (currO == o) {
                // The new current object is the last one in the list. This is not necessarily
                // o.mPreObj, and it may be a hidden object.
                setCurrObj(key, list.get(list.size()-1));
            }
        }
    }

    public List<DrawObj> getDrawObjList(String key) {
        List<DrawObj> list =mDrawObjMap.get(key);
        if (list != null)
            return list;
        else
            return null;
    }

    public List<DrawObj> getDrawObjList() {
        String selImgName = mDocsListManage.getSelectedImageName();
        List<DrawObj> list =mDrawObjMap.get(selImgName);
        if (list != null)
            return list;
        else
            return null;
    }

    private DrawObj getCurrObj(String key) {
        DrawObj currO =mCurrObjMap.get(key);
        if (currO != null)
            return currO;
        else
            return null;
    }
    private DrawObj getCurrObj() {
        String selImgName = mDocsListManage.getSelectedImageName();
        DrawObj currO =mCurrObjMap.get(selImgName);
        if (currO != null)
            return currO;
        else
            return null;
    }

    private void setCurrObj(String key, DrawObj o) {
        mCurrObjMap.put(key, o);
    }


    public void RemoveAll() {
        mDrawObjMap.clear();
        mCurrObjMap.clear();
        if (mUndoRedoListener != null)
            mUndoRedoListener.onCanUndoRedo(isExistUndo(), isExistRedo());
    }

    public void RemoveAt(String key) {
        mDrawObjMap.remove(key);
        mCurrObjMap.remove(key);
        if (mUndoRedoListener != null)
            mUndoRedoListener.onCanUndoRedo(isExistUndo(), isExistRedo());
    }

    /**
     * Searches the selected image's list in insertion order and returns the first object whose
     * label name matches ignoring case and whose label index is equal. Returns null when nothing
     * matches or the image has no list.
     */
    public DrawObj findObject(String labelName, int labelIndex) {


        List<DrawObj> list = getDrawObjList();

        if (list != null)
        {
            for (int i=0; i<list.size();i++) {

                DrawObj o = list.get(i);
                if (o == null) continue;
                if (o.getLabelName().equalsIgnoreCase(labelName) &&
                        o.getLabelIndex() == labelIndex)
                {
                    return o;
                }
            }
        }

        return null;
    }

    public DrawObj findObject(String key, String labelName, int labelIndex) {


        List<DrawObj> list = getDrawObjList(key);

        if (list != null)
        {
            for (int i=0; i<list.size();i++) {

                DrawObj o = list.get(i);
                if (o == null) continue;
                if (o.getLabelName().equalsIgnoreCase(labelName) &&
                        o.getLabelIndex() == labelIndex)
                {
                    return o;
                }
            }
        }

        return null;
    }

    /**
     * On success, writes the undone object's label into labelName[0] and labelIndex[0], so both
     * arrays need at least one element. Returns false only when the selected image has no current
     * object, because undo(DrawObj) returns true for any non-null object.
     */
    public boolean undo(String[] labelName, int[] labelIndex) {

        DrawObj o = null;

        o = getCurrObj();
        if (o == null) return false;

        if (undo(o) == true){
            labelName[0] = o.getLabelName();
            labelIndex[0] = o.getLabelIndex();
            if (mUndoRedoListener != null)
                mUndoRedoListener.onCanUndoRedo(isExistUndo(), isExistRedo());
            return true;
        } else {
            return false;
        }

    }

    /**
     * The out-parameters work as in undo: index 0 receives the label of the object that was shown
     * again.
     */
    public boolean redo(String[] labelName, int[] labelIndex) {
        DrawObj o = null;

        o = getCurrObj();
        if (o == null) return false;

        boolean isRedo = false;
        // A visible current object means the redo target is the next link, and with no next link
        // there is nothing to redo. A hidden current object means the first object was undone, so
        // that same object is redone. Example: with the chain A→B and A current, B is redone; if A
        // itself is hidden, A is redone.
        if (o.mShow == true) {
            if (o.mNextObj !=null) {
                o = o.mNextObj;
                isRedo = true;
            }
        } else {
            isRedo = true;
        }

        if (isRedo) {
            if (redo(o) == true) {
                labelName[0] = o.getLabelName();
                labelIndex[0] = o.getLabelIndex();
                if (mUndoRedoListener != null)
                    mUndoRedoListener.onCanUndoRedo(isExistUndo(), isExistRedo());
                return true;
            } else {
                return false;
            }
        }

        return false;
    }


    /**
     * Hides o and moves current, under the selected image name, to o's predecessor.
     */
    public boolean undo(DrawObj o) {
        boolean ret = false;
        String selImgName = mDocsListManage.getSelectedImageName();

        if (o == null) return ret;

        o.undo();
        // With no predecessor, current stays on o, now hidden, so isExistRedo reports true and
        // isExistUndo reports false.
        if (o.mPreObj !=null)
            setCurrObj(selImgName, o.mPreObj);
        ret=true;

        return ret;
    }

    public boolean redo(DrawObj o) {
        boolean ret = false;
        String selImgName = mDocsListManage.getSelectedImageName();

        if (o == null) return ret;

        o.redo();
        setCurrObj(selImgName, o);
        ret=true;

        return ret;
    }
    /**
     * True when the current object can be hidden, or when it is hidden but still has a predecessor
     * in the chain.
     */
    public boolean isExistUndo() {
        DrawObj o = null;
        o = getCurrObj();
        if (o == null) return false;

        if (o.mShow == true) return true;
        else if (o.mPreObj != null) return true;
        else return false;
    }

    /**
     * True when the current object is hidden, or when it is visible and has a successor to show.
     */
    public boolean isExistRedo() {
        DrawObj o = null;
        o = getCurrObj();
        if (o == null) return false;
        if (o.mShow == false) return true;
        else if (o.mNextObj != null) return true;
        else return false;
    }

    /**
     * Walks back from the current object through mPreObj, newest first, and returns the first
     * object that allows hit-testing and whose focus rectangle touches the point. Objects after
     * the current object, on the redo side, are not checked.
     */
    public DrawObj getInterSectObj(float x, float y) {
        DrawObj o = getCurrObj();
        if (o == null) return null;

        DrawObj oInterSect = o;
        while (oInterSect != null) {
            if (oInterSect.isInterSectObj() == true) {
                if (oInterSect.mFocusRect != null) {
                    // The point is tested as a 1×1 rectangle starting at (x, y).
                    if (oInterSect.mFocusRect.intersects(x, y, x+1f, y+1f)) {
                        return oInterSect;
                    }
                }
            }
            oInterSect =oInterSect.mPreObj;
        }
        return null;
    }
}
