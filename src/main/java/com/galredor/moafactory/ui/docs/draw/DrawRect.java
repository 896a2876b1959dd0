/*
 * Draws one shape that is defined by two corner points: a line, a dotted line, a rectangle, a
 * triangle, a right triangle, an ellipse, a pentagon, a hexagon, an arrow, XY axes, or an eraser
 * rectangle that repaints pixels from a background bitmap. beginDrawing anchors both corners at
 * the press point, and moveDrawing and endDrawing move only the far corner. endDrawing also builds
 * a sorted, padded focus rectangle. The BoardView overload of draw rescales the stored corners
 * once and then hands off to the canvas draw, which picks the shape by tool. load replays the same
 * begin/end sequence from the stored position.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.nio.ByteBuffer;

public class DrawRect extends DrawObj {
    /**
     * Start corner in left/top and far corner in right/bottom. It is kept unsorted, so right can
     * be less than left when the drag goes up or left.
     */
    private RectF mRectF;
    /**
     * Scratch copy that draw sorts or squares, so mRectF keeps its drag direction.
     */
    private RectF mRectFTemp;
    private Rect mRectTemp;
    /**
     * Set only for ERASERRECT. It is the view whose background bitmap the eraser copies from.
     */
    private BoardView mCurrentView = null;
    static final double M_PI = 3.1415926535897932384626433832795;

    private UserDocsManage mUserDocsManage = null;

    public DrawRect()
    {
    }
    /**
     * Uses the defaults: stroke width 3, and black for both the pen and the brush.
     */
    public DrawRect(int nTool) {
        super(nTool);
        init(nTool, 3, Color.BLACK, Color.BLACK);
    }
    public DrawRect(int nTool, float fStrokeWidth, int cColor, int cBrushColor) {
        super(nTool, fStrokeWidth, cColor);
        init(nTool, fStrokeWidth, cColor, cBrushColor);
    }
    public DrawRect(int nTool, Paint drawInfo) {
        super(nTool, drawInfo);
        init(nTool, drawInfo.getStrokeWidth(), drawInfo.getColor(), drawInfo.getColor());
    }

    public void init(int nTool, float fStrokeWidth, int cColor, int cBrush) {

        // Needs DocsFragment.mThis to exist before any shape is initialised, or this line throws.
        mUserDocsManage = DocsFragment.mThis.mUserDocsManage;

        if(nTool == ToolBox.FILLRECT || nTool == ToolBox.FILLELLIPSE) {
            mDrawPen.setStyle(Paint.Style.FILL);
        }
        else if(nTool == ToolBox.ERASERRECT) {
            // The selected view is captured once, at construction. A later change of selection
            // does not move an existing eraser to another view.
            mCurrentView = (BoardView)mUserDocsManage.getDocsListManage().getSelectedView();
        }
        else if(nTool == ToolBox.FILLTRIANGLE || nTool == ToolBox.FILLRIGHTTRIANGLE || nTool == ToolBox.FILLPENTAGON || nTool == ToolBox.FILLHEXAGON) {
            mDrawPen.setStyle(Paint.Style.FILL);
        }
        else if(nTool == ToolBox.ARROWLINE || nTool == ToolBox.XYCOORDINATE) {
            mDrawPen.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else if(nTool == ToolBox.DOTLINE) {
            mDrawPen.setStyle(Paint.Style.STROKE);
            mDrawPen.setStrokeJoin(Paint.Join.BEVEL);
            mDrawPen.setStrokeCap(Paint.Cap.SQUARE);
            // Dash pattern of 20 px drawn, then 22 px skipped.
            mDrawPen.setPathEffect(new DashPathEffect(new float[]{20, 22}, 0));
        }

        mRectF = new RectF();
        mRectFTemp = new RectF();
        mRectTemp = new Rect();
    }

    /**
     * Passing false makes the next draw(BoardView, Canvas) scale the coordinates again.
     */
    public void isApplyDensity(boolean isApply)
    {
        mIsApplyDensity = isApply;
    }
    @Override
    public void draw(Canvas canvas){
        if(mShow == false)
            return;
        if(mTool == ToolBox.LINE || mTool == ToolBox.DOTLINE){
            // Uses the raw corners, so the line runs from the press point to the release point.
            canvas.drawLine(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom, mDrawPen);
        }
        else if(mTool == ToolBox.RECT || mTool == ToolBox.FILLRECT){
            mRectFTemp.set(mRectF);
            // Sorting makes left <= right and top <= bottom whichever way the user dragged.
            mRectFTemp.sort();
            canvas.drawRect(mRectFTemp, mDrawPen);
        }
        else if(mTool == ToolBox.TRIANGLE || mTool == ToolBox.FILLTRIANGLE) {
            // Not sorted: the apex sits at the midpoint of the top edge, so dragging upward draws
            // the triangle upside down.
            mRectFTemp.set(mRectF);
            Path triangle = new Path();
            triangle.moveTo(mRectFTemp.left+(mRectFTemp.right-mRectFTemp.left)/2, mRectFTemp.top);
            triangle.lineTo(mRectFTemp.left, mRectFTemp.bottom);
            triangle.lineTo(mRectFTemp.right, mRectFTemp.bottom);
            triangle.lineTo(mRectFTemp.left+(mRectFTemp.right-mRectFTemp.left)/2, mRectFTemp.top);
            canvas.drawPath(triangle, mDrawPen);
        }
        else if(mTool == ToolBox.RIGHTTRIANGLE || mTool == ToolBox.FILLRIGHTTRIANGLE) {
            mRectFTemp.set(mRectF);
            Path triangle = new Path();
            // The right angle is at (left, bottom) of the unsorted rectangle.
            triangle.moveTo(mRectFTemp.left, mRectFTemp.top);
            triangle.lineTo(mRectFTemp.left, mRectFTemp.bottom);
            triangle.lineTo(mRectFTemp.right, mRectFTemp.bottom);
            triangle.lineTo(mRectFTemp.left, mRectFTemp.top);
            canvas.drawPath(triangle, mDrawPen);
        }
        else if(mTool == ToolBox.ELLIPSE || mTool == ToolBox.FILLELLIPSE) {
            mRectFTemp.set(mRectF);
            mRectFTemp.sort();
            canvas.drawOval(mRectFTemp, mDrawPen);
        }
        else if(mTool == ToolBox.ERASERRECT){
            mRectFTemp.set(mRectF);
            mRectFTemp.sort();
            if(mCurrentView == null) return;
            Bitmap bitmap = mCurrentView.getBkBitmap();
            if(bitmap == null) return;

            // Rounds the sorted rectangle to ints, then clamps it to the bitmap. For example,
            // (-5,10,120,40) on a 100-wide bitmap becomes (0,10,100,40). The source and
            // destination are the same rectangle, so pixels map 1:1.
            mRectFTemp.round(mRectTemp);

            if(mRectTemp.left < 0)
                mRectTemp.left = 0;
            if(mRectTemp.top <0) mRectTemp.top = 0;
            if(mRectTemp.right > bitmap.getWidth()) mRectTemp.right = bitmap.getWidth();
            if(mRectTemp.bottom >bitmap.getHeight()) mRectTemp.bottom = bitmap.getHeight();

            canvas.drawBitmap(bitmap, mRectTemp, mRectTemp, mDrawPen); //비트맵 그리기
        }

        else if(mTool == ToolBox.ARROWLINE) {
            // An arrow from the start corner to the end corner, so it is not sorted.
            arrowLine(canvas, mRectF.left, mRectF.top, mRectF.right, mRectF.bottom, mDrawPen);
        }
        else if(mTool == ToolBox.XYCOORDINATE) {
            mRectFTemp.set(mRectF);
            mRectFTemp.sort();
            // A horizontal arrow runs left to right across the vertical middle, and a vertical
            // arrow runs bottom to top through the horizontal middle.
            arrowLine(canvas, mRectFTemp.left, mRectFTemp.top+(mRectFTemp.bottom-mRectFTemp.top)/2, mRectFTemp.right, mRectFTemp.top+(mRectFTemp.bottom-mRectFTemp.top)/2, mDrawPen);
            arrowLine(canvas, mRectFTemp.left+(mRectFTemp.right-mRectFTemp.left)/2, mRectFTemp.bottom, mRectFTemp.left+(mRectFTemp.right-mRectFTemp.left)/2, mRectFTemp.top, mDrawPen);
        }
        else if(mTool == ToolBox.PENTAGON || mTool == ToolBox.FILLPENTAGON) {
            mRectFTemp.set(mRectF);
            // The drag direction is recorded before sorting, so squaring keeps the side where the
            // drag started.
            boolean xasc = mRectFTemp.left > mRectFTemp.right ? false:true ;
            boolean yasc =  mRectFTemp.top > mRectFTemp.bottom ? false: true;

            mRectFTemp.sort();
            // Squares the box to its shorter side. For example, a sorted 100x60 box gets nSize 60,
            // and a rightward drag sets right = left + 60. When width equals height, nSize stays
            // at the width.
            int nSize = (int)mRectFTemp.width();
            if(mRectFTemp.width() < mRectFTemp.height()) {
                nSize = (int)mRectFTemp.width();
                if(yasc)
                    mRectFTemp.bottom = mRectFTemp.top +nSize;
                else
                    mRectFTemp.top = mRectFTemp.bottom -nSize;

            }
            else if(mRectFTemp.width() > mRectFTemp.height()){
                nSize = (int)mRectFTemp.height();
                if(xasc)
                    mRectFTemp.right = mRectFTemp.left+nSize;
                else
                    mRectFTemp.left = mRectFTemp.right -nSize;
            }
            Point[] nArray = { new Point(),new Point() ,new Point() ,new Point() ,new Point() };
            int x = (int) mRectFTemp.left;int y = (int) mRectFTemp.top;
            int width = nSize;int height = nSize;
            // Fills the five vertices inside the nSize square that starts at its top-left corner.
            getPentagonPoint(x,y,width,height,nArray);

            Path pentagon = new Path();

            pentagon.moveTo(nArray[0].x, nArray[0].y);
            for(int i = 0; i < 5; i++) {
                pentagon.lineTo(nArray[i].x, nArray[i].y);
            }
            pentagon.lineTo(nArray[0].x, nArray[0].y);
            canvas.drawPath(pentagon, mDrawPen);
        }
        else if(mTool == ToolBox.HEXAGON || mTool == ToolBox.FILLHEXAGON) {
            mRectFTemp.set(mRectF);
            boolean xasc = mRectFTemp.left > mRectFTemp.right ? false:true ;
            boolean yasc =  mRectFTemp.top > mRectFTemp.bottom ? false: true;

            // Same squaring as the pentagon: the shorter side wins, anchored at the drag start.
            mRectFTemp.sort();
            int nSize = (int)mRectFTemp.width();
            if(mRectFTemp.width() < mRectFTemp.height()) {
                nSize = (int)mRectFTemp.width();
                if(yasc)
                    mRectFTemp.bottom = mRectFTemp.top +nSize;
                else
                    mRectFTemp.top = mRectFTemp.bottom -nSize;
            }
            else if(mRectFTemp.width() > mRectFTemp.height()){
                nSize = (int)mRectFTemp.height();
                if(xasc)
                    mRectFTemp.right = mRectFTemp.left+nSize;
                else
                    mRectFTemp.left = mRectFTemp.right -nSize;
            }
            Point[] nArray = { new Point(),new Point() ,new Point() ,new Point() ,new Point(),new Point() };
            int x = (int) mRectFTemp.left;int y = (int) mRectFTemp.top;
            int width = nSize;int height = nSize;
            // Fills the six vertices inside the squared box.
            getHexagonPoint(x,y,width,height,nArray);
            Path pentagon = new Path();

            pentagon.moveTo(nArray[0].x, nArray[0].y);
            for(int i = 0; i < 6; i++) {
                pentagon.lineTo(nArray[i].x, nArray[i].y);
            }
            pentagon.lineTo(nArray[0].x, nArray[0].y);
            canvas.drawPath(pentagon, mDrawPen);
        }
    }

    public void draw(BoardView rectView, Canvas canvas){
        // Converts the stored coordinates once, by density divided by sample size. For example,
        // density 2 and sample size 4 turn left 100 into 50. The flag then stops repeat scaling.
        // With a null view, the shape is drawn unscaled.
        if(!mIsApplyDensity && rectView != null) {
            float scale = rectView.getImageSampleSize();
            float density = rectView.getDensity();
            mRectF.left = mRectF.left*density/scale;
            mRectF.top = mRectF.top*density/scale;
            mRectF.right = mRectF.right*density/scale;
            mRectF.bottom = mRectF.bottom*density/scale;


            this.mFocusRect = new RectF(mRectF);
            mFocusRect.sort();
            // Pads thin shapes so they can still be picked. A vertical line of width 0 gets a
            // focus width of 20.
            if(mFocusRect.width() <15 ){
                mFocusRect.left -= 10;
                mFocusRect.right += 10;
            }
            if(mFocusRect.height() <15 ){
                mFocusRect.top -= 10;
                mFocusRect.bottom += 10;
            }
            mIsApplyDensity = true;
        }
        draw(canvas);
    }

    /**
     * Draws the shaft, then a filled triangular head at the end point. The head is built from a
     * point a fraction d along the line, offset sideways by s times the perpendicular (dy,-dx).
     */
    private void arrowLine(Canvas canvas, float sx, float sy, float ex, float ey, Paint paint) {
        canvas.drawLine(sx, sy, ex, ey, paint);
        float dx = ex - sx;
        float dy = ey - sy;
        // arrow head points, measured from the start point
        float s = 8.0f/ (Math.abs(dx) >Math.abs(dy) ? Math.abs(dx) : Math.abs(dy));
        float d = 1.0f - s;
        float mx = sx + (d * dx + s * dy);
        float my = sy + (d * dy - s * dx);
        float mx1 = sx + (d * dx - s * dy);
        float my1 = sy + (d * dy + s * dx);
        Path arrow = new Path();
        arrow.setFillType(Path.FillType.EVEN_ODD); //화살표 채우기
        arrow.moveTo(mx, my);
        arrow.lineTo(ex, ey);
        arrow.lineTo(mx1, my1);
        arrow.lineTo(mx, my);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }

    @Override
    public void beginDrawing(float dx, float dy) {
        // Both corners start at the press point, so a tap with no movement gives an empty
        // rectangle.
        mOnDrawing = true;

        mRectF.left 	= dx;
        mRectF.top 		= dy;
        mRectF.right 	= dx;
        mRectF.bottom 	= dy;
    }

    @Override
    public void moveDrawing(float dx, float dy) {
        // Only the far corner follows the pointer. The start corner stays as the anchor.
        mRectF.right 	= dx;
        mRectF.bottom 	= dy;
    }

    @Override
    public void endDrawing(float dx, float dy) {
        mOnDrawing = false;

        mRectF.right 	= dx;
        mRectF.bottom 	= dy;


        // The focus area is a sorted copy of the final rectangle, padded by 10 on each side where
        // it is under 15 wide or tall.
        this.mFocusRect = new RectF(mRectF);
        mFocusRect.sort();
        if(mFocusRect.width() <15 ){
            mFocusRect.left -= 10;
            mFocusRect.right += 10;
        }
        if(mFocusRect.height() <15 ){
            mFocusRect.top -= 10;
            mFocusRect.bottom += 10;
        }
    }

    @Override
    public void cancelDrawing(float dx, float dy) {

    }


    @Override
    public void undo() {
        // Undo, redo and erase only switch visibility. The geometry is kept, so redo restores the
        // shape exactly.
        mShow = false;
    }

    @Override
    public void redo() {
        mShow = true;
    }

    @Override
    public void erase() {
        mShow = false;
    }

    @Override
    public void move(PointF ptMove) {
        // Moves the shape and its focus area together. mFocusRect is null until endDrawing or the
        // scaling draw has run.
        mRectF.offset(ptMove.x, ptMove.y);

        if(mFocusRect != null)
            mFocusRect.offset(ptMove.x, ptMove.y);
    }

    public Point getLeftTop(){
        // The int cast truncates toward zero.
        return new Point((int)mRectF.left, (int)mRectF.top);
    }
    public Point getRightBottom(){
        return new Point((int)mRectF.right, (int)mRectF.bottom);
    }

    public float getLeft()
    {
        return mRectF.left;
    }
    public float getTop()
    {
        return mRectF.top;
    }
    public float getRight()
    {
        return mRectF.right;
    }
    public float getBottom()
    {
        return mRectF.bottom;
    }

    public boolean isInterSectObj() {
        // An eraser never counts for intersection. Other shapes count only while shown.
        if (mTool == ToolBox.ERASERRECT) {
            return false;
        }
        return mShow;
    }
    /**
     * Places the vertices on a circle of radius width/2, centred in the box, at 36, 108, 180, 252
     * and 324 degrees. x uses sin and y uses cos, so 180 degrees gives (cx, cy - a), a vertex at
     * the top.
     */
    public void getPentagonPoint(int x, int y, int width, int height, Point[] nArray) {
        double a = width / 2.0;
        int x0 = width / 2;
        int y0 = height / 2;

        int i = 0;
        for(int n = 36; n < 360; n+=72) {
            nArray[i].x = x + x0 + (int) (a * Math.sin(radians(n)));
            nArray[i].y = y + y0 + (int) (a * Math.cos(radians(n)));
            i++;
            if(i >= 5) break;
        }
    }
    /**
     * Places the vertices every 60 degrees from 0. x uses cos, so vertex 0 sits at (cx + a, cy)
     * and the top and bottom edges are flat.
     */
    public void getHexagonPoint(int x, int y, int width, int height, Point[] nArray) {
        double a = width / 2.0;
        int x0 = width / 2;
        int y0 = height / 2;

        int i = 0;
        for(int n = 0; n < 360; n+=60) {
            nArray[i].x = x + x0 + (int) (a * Math.cos(radians(n)));
            nArray[i].y = y + y0 + (int) (a * Math.sin(radians(n)));
            i++;
            if(i >= 6) break;
        }
    }
    double radians(double degree) {
        // Angles at or below zero return 0. The callers pass only 0 to 324.
        if(degree <= 0)
            return 0;
        return (degree*M_PI)/180;
    }

    public void load(DrawObjFile drawFile, ByteBuffer buff){
        super.load(drawFile, buff);
        // Skips one int in the record that follows the base fields.
        buff.getInt();
        // Replaying begin and end sets mRectF and the focus area as a live drag would. The density
        // flag is left unchanged.
        beginDrawing(mPosition.left, mPosition.top);
        endDrawing(mPosition.right, mPosition.bottom);
    }
}
