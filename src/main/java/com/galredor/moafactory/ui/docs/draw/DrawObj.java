/*
 * Abstract base for the drawing objects on a board. It holds the tool id, a pen Paint, a label
 * name and index, and a visibility flag. It also holds the mPreObj and mNextObj links that
 * DrawObjManage uses as its undo chain, and a focus rectangle used for hit-testing. load parses
 * the record header shared by all subclasses from a ByteBuffer, and subclasses read their own data
 * after it.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.LOGBRUSH;
import com.galredor.moafactory.ui.docs.common.LOGPEN;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public abstract class DrawObj {
    protected int mTool;
    protected boolean mOnDrawing = false;
    /**
     * Defaults to true, so draw-time density scaling only happens after a subclass is told false.
     */
    protected boolean mIsApplyDensity = true;
    public RectF mFocusRect = null;
    /**
     * Undo and erase clear this flag and redo sets it. Hidden objects remain in their list and in
     * the chain.
     */
    public boolean mShow = true; //show & hide(undo & redo)
    public DrawObj mPreObj = null;
    public DrawObj mNextObj = null;
    /**
     * Set only by load, already scaled by the file's density and sample size.
     */
    public RectF mPosition = null;



    protected Paint mDrawPen;
    protected String mLabelName;
    protected int mLabelIndex;
    protected String mTargetName;
    protected int mTargetIndex;

    public abstract void draw(Canvas canvas);
    public abstract void draw(BoardView view, Canvas canvas);

    public abstract void beginDrawing(float x, float y);
    public abstract void endDrawing(float x, float y);
    public abstract void moveDrawing(float x, float y);
    public abstract void cancelDrawing(float x, float y);

    public abstract void undo(); //hide
    public abstract void redo(); //show
    public abstract void erase(); //hide

    public abstract void move(PointF offset);
    public abstract boolean isInterSectObj();
    public abstract void isApplyDensity(boolean bApplyDensity);

    /**
     * Leaves mDrawPen unset, while load and the pen getters use it, so those calls need one of the
     * other constructors.
     */
    public DrawObj() {
    }
    /**
     * Uses a 3-pixel black stroke.
     */
    public DrawObj(int tool) {
        this(tool,3f, Color.BLACK); //default black
    }
    public DrawObj(int tool, float lineWidth, int lineColor) {

        mTool = tool;

        mDrawPen = new Paint(Paint.DITHER_FLAG);
        mDrawPen.setAntiAlias(true);
        mDrawPen.setDither(true);
        mDrawPen.setColor(lineColor);
        mDrawPen.setStyle(Paint.Style.STROKE);
        mDrawPen.setStrokeJoin(Paint.Join.ROUND);
        mDrawPen.setStrokeCap(Paint.Cap.ROUND);
        mDrawPen.setStrokeWidth(lineWidth);

    }
    public DrawObj(int tool, Paint paint) {

        mTool = tool;

        mDrawPen = new Paint(Paint.DITHER_FLAG);
        mDrawPen.setAntiAlias(true);
        mDrawPen.set(paint);
    }

    /**
     * The narrowing cast keeps the low 32 bits of the index; for example, 2^32 + 5 becomes 5.
     */
    public void setLabelNameIndex(String name, long index) {
        mLabelName = name;
        mLabelIndex =(int)index;
    }

    public String getLabelName(){
        return mLabelName;
    }
    public int getLabelIndex() {
        return mLabelIndex;
    }

    public int getDrawPenColor() {
        return mDrawPen.getColor();
    }
    /**
     * Brush and pen share one Paint, so this returns the pen colour.
     */
    public int getDrawBrushColor() {
        return mDrawPen.getColor();
    }
    public float getDrawPenWidth() {
        return mDrawPen.getStrokeWidth();
    }

    /**
     * Fields are positional, so the reads must keep this exact order, and the buffer's byte order
     * applies to every number read.
     */
    public void load(DrawObjFile drawFile, ByteBuffer buffer) {
        float left, right, top, bottom;
        boolean isDrawingPolyPoint;
        int picStyleIndex;

        // Stored integer coordinates become view units: 200 with density 2 and sample size 4 gives
        // 200*2/4 = 100.
        left 	= buffer.getInt()*drawFile.mDensity/drawFile.mSampleSize;
        top 	= buffer.getInt()*drawFile.mDensity/drawFile.mSampleSize;
        right 	= buffer.getInt()*drawFile.mDensity/drawFile.mSampleSize;
        bottom 	= buffer.getInt()*drawFile.mDensity/drawFile.mSampleSize;
        mPosition = new RectF(left,top,right,bottom);

        //DRAWINGOBJECT
        picStyleIndex = buffer.getInt();

        // PEN
        LOGPEN logpen = new LOGPEN();
        logpen.putStream(buffer);
        // BRUSH
        LOGBRUSH logbrush= new LOGBRUSH();

        // Read only to advance the buffer position, like the two indicator values below it.
        int lbStyle = buffer.getInt();
        logbrush.putStream(buffer);

        isDrawingPolyPoint = ((buffer.getInt()>0) ? true : false);
        mOnDrawing = isDrawingPolyPoint;

        mShow = ((buffer.getInt()>0) ? true : false);


        int bDrawIndicator 							= buffer.getInt();
        int bLockIndicator 							= buffer.getInt();

        // A count of UTF-16 characters, so twice that many bytes are read; a negative count makes
        // the array allocation throw NegativeArraySizeException.
        short labelLength = buffer.getShort();

        byte[] b_dataRead = new byte[labelLength*2];
        buffer.get(b_dataRead);
        // UTF-16LE is a charset every Java platform must support, so this catch is not expected to
        // run.
        try{
            String strName = new String(b_dataRead,"UTF-16LE");
            mLabelName = strName.trim();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        mLabelIndex = buffer.getInt();

        short targetLength = buffer.getShort();
        b_dataRead = new byte[targetLength*2];
        buffer.get(b_dataRead);
        try{
            String strName = new String(b_dataRead,"UTF-16LE");
            mTargetName = strName.trim();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        mTargetIndex = buffer.getInt();

        //DRAW PEN
        mDrawPen.setColor(DocsGlobal.rgbToArgb(logpen.lopnColor)); //convert to ARGB color
        mDrawPen.setStrokeWidth(logpen.lopnWidthX);



    }

}
