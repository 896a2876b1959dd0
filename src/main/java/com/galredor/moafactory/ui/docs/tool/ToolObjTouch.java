/*
 * Applies undo and redo events received from other participants to a drawn object on a named
 * image. The local gesture methods only log, so touching with this tool does nothing. putData
 * looks the object up by its label pair and asks the draw-object manager to undo or redo it, then
 * refreshes the view if that image is selected.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.view.BoardView;

public class ToolObjTouch extends ToolObj {

    protected static final String TAG = "ToolObjTouch";

    public ToolObjTouch() {
    }

    public ToolObjTouch(int tool) {
        super(tool);
    }

    public void beginDrawing(float tild_x, float tild_y, ToolBox toolBox) {

        if (D) {
            Log.d(TAG, "beginDrawing");
        }
    }

    public void moveDrawing(float tild_x, float tild_y) {
        if (D) {
            Log.d(TAG, "moveDrawing");
        }
    }

    public void endDrawing(float tild_x, float tild_y) {
        if (D) {
            Log.d(TAG, "endDrawing");
        }
    }

    public void cancelDrawing(float tild_x, float tild_y) {
        // No draw object is created here, so cancel and reset only clear the inherited field.
        mDrawObj = null;
    }

    public void draw(Canvas canvas) {
        if (mDrawObj == null || canvas == null) return;
        mDrawObj.draw(canvas);
    }

    public void reset() {
        mDrawObj = null;
    }

    public void putData(int tool, String docsId, String imageName, int tild_x, int tild_y, String objLabelName, int objLabelIndex, String label_name, int label_index) {

        DocsListManage dlm = mUserDocsManage.getDocsListManage(docsId);
        DrawObjManage dom = mUserDocsManage.getDrawObjManage(docsId);
        if (dlm == null) return;

        BoardView view = (BoardView) dlm.findView(imageName);
        BoardView curView = (BoardView) (mUserDocsManage.getDocsListManage().getSelectedView());

        // An unknown label pair ends the call without any refresh.
        DrawObj targetObj = dom.findObject(imageName, objLabelName, objLabelIndex);
        if (targetObj == null) return;

        // A tool code other than OBJUNDO or OBJREDO changes nothing, but still reaches the refresh
        // below.
        switch (tool) {
            // 실행 취소
            case ToolBox.OBJUNDO:
                dom.undo(targetObj);
                break;

            // 다시 실행
            case ToolBox.OBJREDO:
                dom.redo(targetObj);
                break;
        }

        if (curView != null && view != null && curView == view) {

            Bitmap bmp = curView.getDrawBitmap();
            if (bmp != null) {
                curView.refreshView();
            }
        }
    }
}
