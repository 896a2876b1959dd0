/*
 * Places a bitmap marker on the selected board image with a single touch, and shows markers
 * received from other participants. beginDrawing creates a DrawBitmap and registers it with the
 * draw-object manager under the selected image name. It then paints the marker straight onto the
 * view's drawing bitmap and sends its position in original image coordinates. putData does the
 * reverse for an incoming marker, turning image coordinates back into screen coordinates. Both
 * paths share the inherited mDrawObj, which holds the last marker created.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawBitmap;
import com.galredor.moafactory.ui.docs.pkt.JsonMark;
import com.galredor.moafactory.ui.docs.view.BoardView;

/**
 * 비트맵 그리는 기능
 */
public class ToolBitmap extends ToolObj {

    public ToolBitmap() {
    }

    public ToolBitmap(int tool) {
        super(tool);
    }

    public void beginDrawing(float tild_x, float tild_y, ToolBox toolBox) {

        DocsListManage dlm = mUserDocsManage.getDocsListManage();
        DrawObjManage dom = mUserDocsManage.getDrawObjManage();
        if (dlm == null || dom == null) return;
        // A locally placed marker gets an empty file name; putData passes the received file name
        // instead.
        mDrawObj = new DrawBitmap(mTool, "");
        // The label pair that identifies the marker across clients is the local user id plus the
        // current time in milliseconds.
        mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
        if (dom != null) dom.AddDrawObj(dlm.getSelectedImageName(), mDrawObj);
        mDrawObj.beginDrawing(tild_x, tild_y);

        BoardView curView = (BoardView) (mUserDocsManage.getDocsListManage().getSelectedView());
        if (curView != null) {
            Bitmap bmp = curView.getDrawBitmap();
            if (bmp != null) {
                // Drawing through a Canvas wrapped around the view's bitmap makes the marker part
                // of that bitmap, and invalidate then asks the view to redraw.
                Canvas canvas = new Canvas(bmp);

                if (mDrawObj != null) {
                    draw(canvas);
                }
                curView.invalidate();
            }
        }

        // 화면 좌표를 원본 이미지 좌표로 변환하여 전송
        float sampleSize = 1.0f;
        float density = 1.0f;
        if (curView != null) {
            sampleSize = curView.getImageSampleSize();
            density = curView.getDensity();
        }

        // Converts screen to original image coordinates by dividing by density and multiplying by
        // sample size; e.g. left 300 with density 2 and sample size 4 gives 300 / 2 * 4 = 600.
        // With no selected view both factors stay 1, so the value passes through unchanged.
        int iPointX = (int) (((DrawBitmap) mDrawObj).getLeft() / density * sampleSize);
        int iPointY = (int) (((DrawBitmap) mDrawObj).getTop() / density * sampleSize);
        Point point = new Point(iPointX, iPointY);

        JsonMark jsonMark = new JsonMark(mTool);
        jsonMark.sendDraw(point, "skins\\icon\\marking.bmp",
                mDrawObj.getLabelName(), mDrawObj.getLabelIndex());
    }

    /**
     * Dragging and release need no work, since the marker is fully placed and sent at touch down.
     */
    public void moveDrawing(float tild_x, float tild_y) {
    }

    public void endDrawing(float tild_x, float tild_y) {
    }

    public void cancelDrawing(float tild_x, float tild_y) {
        mDrawObj = null;
    }

    public void draw(Canvas canvas) {
        if (mDrawObj == null || canvas == null) return;
        mDrawObj.draw(canvas);
    }

    public void reset() {
        mDrawObj = null;
    }

    public void putData(int tool, String docsId, String imageName, int tild_x, int tild_y, String fileName, String label_name, int label_index) {

        DocsListManage dlm = mUserDocsManage.getDocsListManage(docsId);
        DrawObjManage dom = mUserDocsManage.getDrawObjManage(docsId);
        if (dlm == null) return;

        BoardView view = (BoardView) dlm.findView(imageName);
        BoardView curView = (BoardView) (mUserDocsManage.getDocsListManage().getSelectedView());

        float sampleSize = 1.0f;
        float density = 1.0f;
        // isApplyDensity records whether the target image's view was found, so the DrawBitmap
        // knows its coordinates were scaled to screen space.
        boolean isApplyDensity = false;
        if (view != null) {
            sampleSize = view.getImageSampleSize();
            density = view.getDensity();
            isApplyDensity = true;
        }

        mDrawObj = new DrawBitmap(tool, fileName);
        mDrawObj.setLabelNameIndex(label_name, label_index);
        mDrawObj.isApplyDensity(isApplyDensity);
        if (dom != null) dom.AddDrawObj(imageName, mDrawObj);
        if (isApplyDensity) {
            // 수신한 원본 이미지 좌표를 화면 좌표로 변환
            float remake_x = (tild_x * density) / sampleSize;
            float remake_y = (tild_y * density) / sampleSize;
            mDrawObj.beginDrawing(remake_x, remake_y);
        }
        else {
            mDrawObj.beginDrawing(tild_x, tild_y);
        }

        // The marker is stored for its image in every case, but is painted at once only when that
        // image is the one on screen.
        if (curView != null && view != null && curView == view) {

            Bitmap bmp = curView.getDrawBitmap();
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);

                if (mDrawObj != null) {
                    draw(canvas);
                }

                curView.invalidate();
            }
        }
    }
}
