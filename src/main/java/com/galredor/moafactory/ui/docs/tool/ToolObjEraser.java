/*
 * Erases an existing drawn object by touch and applies erase events received from other
 * participants. While the finger is down, mTargetObj tracks the object under the touch point and
 * mDrawObj holds a DrawObjEraser for it. Moving off every object cancels that eraser, and moving
 * onto a different object cancels it and starts a new one. On release the eraser is committed to
 * the draw-object manager, and an erase message naming both the eraser and target labels is sent.
 * putData erases a remote target found by its labels and records a matching eraser.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.draw.DrawObjEraser;
import com.galredor.moafactory.ui.docs.pkt.JsonObjTouch;
import com.galredor.moafactory.ui.docs.view.BoardView;

public class ToolObjEraser extends ToolObj {

    protected static final String TAG = "ToolObjEraser";

    /**
     * The object the current eraser was built for; moveDrawing compares it by reference to detect
     * a change of target.
     */
    private DrawObj mTargetObj = null;

    public ToolObjEraser() {
    }

    public ToolObjEraser(int tool) {
        super(tool);
    }

    public void beginDrawing(float tild_x, float tild_y, ToolBox toolBox) {

        if (D) {
            Log.d(TAG, "beginDrawing");
        }

        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dom == null) return;

        // Touching empty space clears mDrawObj, so later move and end calls have nothing to
        // commit.
        mTargetObj = dom.getInterSectObj(tild_x, tild_y);
        if (mTargetObj == null) {
            mDrawObj = null;
            return;
        }

        // An eraser already in progress is kept rather than replaced.
        if (mDrawObj == null) {
            mDrawObj = new DrawObjEraser(mTool, mTargetObj);
            mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
            mDrawObj.beginDrawing(tild_x, tild_y);
        }
    }

    public void moveDrawing(float tild_x, float tild_y) {

        if (D) {
            Log.d(TAG, "moveDrawing");
        }

        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dom == null) return;

        // Each move tests the hit again; e.g. sliding from object A onto empty space cancels the
        // eraser for A, and sliding on to object B then begins a fresh eraser for B with a new
        // time-based label index.
        DrawObj targetObj = dom.getInterSectObj(tild_x, tild_y);
        if (targetObj == null) {
            if (mDrawObj != null) {
                mDrawObj.cancelDrawing(tild_x, tild_y);
                mDrawObj = null;
            }
            return;
        }

        // 대상 객체가 바뀌면 기존 지우기를 취소하고 새로 시작
        if (mTargetObj != targetObj) {
            if (mDrawObj != null) {
                mDrawObj.cancelDrawing(tild_x, tild_y);
                mDrawObj = null;
            }
            mTargetObj = targetObj;
        }

        if (mDrawObj == null) {
            mDrawObj = new DrawObjEraser(mTool, mTargetObj);
            mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
            mDrawObj.beginDrawing(tild_x, tild_y);
        }
    }

    public void endDrawing(float tild_x, float tild_y) {

        if (D) {
            Log.d(TAG, "endDrawing");
        }

        if (mDrawObj == null) return;

        DocsListManage dlm = mUserDocsManage.getDocsListManage();
        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dlm == null || dom == null) return;

        // The target is checked again at the release point, so lifting the finger off any object
        // cancels the erase and sends nothing.
        DrawObj targetObj = dom.getInterSectObj(tild_x, tild_y);
        if (targetObj == null) {
            if (mDrawObj != null) {
                mDrawObj.cancelDrawing(tild_x, tild_y);
                mDrawObj = null;
            }
            return;
        }

        // The eraser is added to the manager under the currently selected image name before
        // endDrawing finalizes it.
        dom.AddDrawObj(dlm.getSelectedImageName(), mDrawObj);
        mDrawObj.endDrawing(tild_x, tild_y);
        BoardView selectedView = (BoardView) mUserDocsManage.getDocsListManage().getSelectedView();
        selectedView.refreshView();

        JsonObjTouch jsonObjTouch = new JsonObjTouch(mTool);
        // Erasing needs no position, so both coordinate arguments are zero.
        jsonObjTouch.sendDraw(JsonObjTouch.OBJTOUCH_ERASE,
                mDrawObj.getLabelName(), mDrawObj.getLabelIndex(),
                targetObj.getLabelName(), targetObj.getLabelIndex(),
                0, 0);
    }

    public void cancelDrawing(float tild_x, float tild_y) {

        if (D) {
            Log.d(TAG, "cancelDrawing");
        }

        if (mDrawObj == null) return;

        mDrawObj.cancelDrawing(tild_x, tild_y);
        BoardView selectedView = (BoardView) mUserDocsManage.getDocsListManage().getSelectedView();
        selectedView.refreshView();

        mDrawObj = null;
    }

    public void draw(Canvas canvas) {
        if (mDrawObj == null || canvas == null) return;
        mDrawObj.draw(canvas);
    }

    public void reset() {
        mDrawObj = null;
    }

    public void putData(int tool, String docsId, String imageName, int tild_x, int tild_y, String targetLabelName, int targetLabelIndex, String label_name, int label_index) {

        DocsListManage dlm = mUserDocsManage.getDocsListManage(docsId);
        DrawObjManage dom = mUserDocsManage.getDrawObjManage(docsId);
        if (dlm == null) return;

        BoardView view = (BoardView) dlm.findView(imageName);
        BoardView curView = (BoardView) (mUserDocsManage.getDocsListManage().getSelectedView());

        float sampleSize = 1.0f;
        float density = 1.0f;
        boolean isApplyDensity = false;
        if (view != null) {
            sampleSize = view.getImageSampleSize();
            density = view.getDensity();
            isApplyDensity = true;
        }

        // Looks up the target by its label name and index on the named image; if it is not found,
        // the event is dropped without a refresh.
        DrawObj targetObj = dom.findObject(imageName, targetLabelName, targetLabelIndex);
        if (targetObj == null) return;

        // 지우기 이벤트
        if (tool == ToolBox.OBJERASE) {
            targetObj.erase();
            mDrawObj = new DrawObjEraser(tool, targetObj);
            mDrawObj.setLabelNameIndex(label_name, label_index);
            mDrawObj.isApplyDensity(isApplyDensity);

            if (dom != null) dom.AddDrawObj(imageName, mDrawObj);
        }

        // The view is refreshed only when the affected image is the one currently selected.
        if (curView != null && view != null && curView == view) {

            Bitmap bmp = curView.getDrawBitmap();
            if (bmp != null) {
                curView.refreshView();
            }
        }
    }
}
