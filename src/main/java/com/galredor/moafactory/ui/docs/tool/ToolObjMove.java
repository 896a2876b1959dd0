/*
 * Drags an existing drawn object to a new place and applies move events received from other
 * participants. beginDrawing picks the object under the touch point into targetObj and wraps it in
 * a DrawObjMove, and moveDrawing passes each point to that object. endDrawing commits the move to
 * the draw-object manager, refreshes the view and sends the final position in original image
 * coordinates, together with the mover and target labels. putData converts a received position
 * back to screen coordinates, moves the target and records the move.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.draw.DrawObjMove;
import com.galredor.moafactory.ui.docs.pkt.JsonObjTouch;
import com.galredor.moafactory.ui.docs.view.BoardView;

public class ToolObjMove extends ToolObj {

    protected static final String TAG = "ToolObjMove";

    /**
     * Set at touch down and read again in endDrawing to put the target's labels in the outgoing
     * message.
     */
    private DrawObj targetObj = null;

    public ToolObjMove() {
    }

    public ToolObjMove(int tool) {
        super(tool);
    }

    public void beginDrawing(float tild_x, float tild_y, ToolBox toolBox) {

        if (D) {
            Log.d(TAG, "beginDrawing");
        }

        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dom == null) return;

        targetObj = dom.getInterSectObj(tild_x, tild_y);

        // Touching empty space returns before any DrawObjMove is created.
        if (targetObj == null) return;

        PointF startPoint = new PointF(tild_x, tild_y);
        // DrawObjMove keeps the start point alongside the target.
        mDrawObj = new DrawObjMove(mTool, startPoint, targetObj);
        mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
        mDrawObj.beginDrawing(tild_x, tild_y);
    }

    public void moveDrawing(float tild_x, float tild_y) {

        if (D) {
            Log.d(TAG, "moveDrawing");
        }

        if (mDrawObj == null) return;

        mDrawObj.moveDrawing(tild_x, tild_y);
    }

    public void endDrawing(float tild_x, float tild_y) {

        if (D) {
            Log.d(TAG, "endDrawing");
        }

        if (mDrawObj == null) return;

        DocsListManage dlm = mUserDocsManage.getDocsListManage();
        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dlm == null || dom == null) return;

        // The move is committed under the selected image name before endDrawing finalizes it.
        dom.AddDrawObj(dlm.getSelectedImageName(), mDrawObj);
        mDrawObj.endDrawing(tild_x, tild_y);
        BoardView selectedView = (BoardView) mUserDocsManage.getDocsListManage().getSelectedView();
        selectedView.refreshView();

        // 화면 좌표를 원본 이미지 좌표로 변환하여 전송
        float sampleSize = 1.0f;
        float density = 1.0f;
        if (selectedView != null) {
            sampleSize = selectedView.getImageSampleSize();
            density = selectedView.getDensity();
        }

        // mPoint is converted from screen to original image coordinates; e.g. x 300 with density 2
        // and sample size 4 becomes 300 / 2 * 4 = 600, and the cast to int drops any fraction.
        int iPointX = (int) (((DrawObjMove) mDrawObj).mPoint.x / density * sampleSize);
        int iPointY = (int) (((DrawObjMove) mDrawObj).mPoint.y / density * sampleSize);

        JsonObjTouch jsonObjTouch = new JsonObjTouch(mTool);
        jsonObjTouch.sendDraw(JsonObjTouch.OBJTOUCH_MOVE,
                mDrawObj.getLabelName(), mDrawObj.getLabelIndex(),
                targetObj.getLabelName(), targetObj.getLabelIndex(),
                iPointX, iPointY);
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

        PointF point = null;
        boolean isApplyDensity = false;
        if (view != null) {
            // 수신한 원본 이미지 좌표를 화면 좌표로 변환
            float sampleSize = view.getImageSampleSize();
            float density = view.getDensity();
            // Inverse conversion: a received 600 with density 2 and sample size 4 gives 600 * 2 /
            // 4 = 300 on screen.
            point = new PointF((tild_x * density) / sampleSize, (tild_y * density) / sampleSize);
            isApplyDensity = true;
        } else {
            point = new PointF(tild_x, tild_y);
        }

        DrawObj targetObj = dom.findObject(imageName, targetLabelName, targetLabelIndex);
        if (targetObj == null) return;

        // 이동 이벤트
        if (tool == ToolBox.OBJMOVE) {

            // The target is moved only when its image view was found; otherwise only the record is
            // added, holding the unconverted point.
            if (isApplyDensity) targetObj.move(point);
            mDrawObj = new DrawObjMove(tool, point, targetObj);
            mDrawObj.setLabelNameIndex(label_name, label_index);
            mDrawObj.isApplyDensity(isApplyDensity);

            if (dom != null) dom.AddDrawObj(imageName, mDrawObj);
        }

        // The view is refreshed only if the moved object's image is the one on screen.
        if (curView != null && view != null && curView == view) {

            Bitmap bmp = curView.getDrawBitmap();
            if (bmp != null) {
                curView.refreshView();
            }
        }
    }
}
