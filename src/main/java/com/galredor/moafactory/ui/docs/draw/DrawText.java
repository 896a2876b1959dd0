/*
 * Draws a text string, split on newlines, at an anchor point, with the paint styled from a font
 * size and bold, italic and underline flags. It follows the same gesture cycle as other draw
 * objects: beginDrawing sets the anchor, endDrawing sets right/bottom and builds a focus
 * rectangle. The text hangs above its baseline, so that rectangle is shifted up by its own height.
 * The BoardView overload of draw scales the coordinates once before drawing. load reads a UTF-16LE
 * string, a LOGFONT and a font size, then re-runs init and the begin/end pair.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.galredor.moafactory.ui.docs.common.LOGFONT;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class DrawText extends DrawObj {
    /**
     * The stored font size. The paint uses this value plus 5.
     */
    private float mTextSize;
    private String mTextString;

    private RectF mRectF;
    /**
     * Scratch bounds, reused for each line when measuring.
     */
    Rect bounds = new Rect();

    public DrawText()
    {}
    public DrawText(int nTool) {
        super(nTool);
    }
    public DrawText(int nTool, String text, int nFontSize, int bBold, byte italic, byte underline, int cColor) {
        super(nTool,1, cColor);

        init(nTool, text, nFontSize, bBold, italic, underline, cColor);
    }

    public void init(int nTool, String text, int nFontSize, int bBold, byte italic, byte underline, int cColor)
    {
        mTextSize = nFontSize;
        mTextString = text;
        // Text is filled with a width-1 stroke, whatever value the superclass constructor set.
        mDrawPen.setStrokeWidth(1);
        mDrawPen.setStyle(Paint.Style.FILL);
        // A stored size of 20 gives a paint size of 25.
        mDrawPen.setTextSize(mTextSize + 5);
        if(underline == 1)
            mDrawPen.setUnderlineText(true);

        if(bBold == 1)
            mDrawPen.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        if(italic == 1)
            mDrawPen.setTextSkewX(-0.25f);

        mRectF = new RectF();
    }

    public void isApplyDensity(boolean isApply)
    {
        mIsApplyDensity = isApply;
    }

    @Override
    public void draw(Canvas canvas){
        if(mShow == false)
            return;

        // left/top is the baseline of the first line, not its top edge.
        drawMultiLineString(canvas, mDrawPen, mTextString, mRectF.left, mRectF.top);
    }

    public void draw(BoardView rectView, Canvas canvas){
        if(!mIsApplyDensity && rectView != null) {
            float scale = rectView.getImageSampleSize();
            float density = rectView.getDensity();
            mRectF.left = mRectF.left*density/scale;
            mRectF.top = mRectF.top*density/scale;
            mRectF.right = mRectF.right*density/scale;
            mRectF.bottom = mRectF.bottom*density/scale;

            this.mFocusRect = new RectF(mRectF);
            mFocusRect.sort();
            // Shifts the focus area up by its height, because glyphs sit above the baseline point.
            this.mFocusRect.offset(0, mRectF.height()*-1);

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

    void drawMultiLineString(Canvas canvas, Paint paint, String str, float x, float y) {
        // A trailing newline adds no line, because split drops trailing empty strings.
        String lines[] = str.split("\n");
        float position = 0;
        for(int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y+position, paint);
            paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
            // Each line advances by its own glyph bounds height. Spacing therefore varies, and an
            // empty line in the middle adds no space.
            position +=bounds.height();
        }
    }

    @Override
    public void beginDrawing(float dx, float dy) {
        mOnDrawing = true;

        // Once density has been applied, the baseline is pushed down by the font size, so a tap
        // marks the top of the text.
        if(mIsApplyDensity) {
            mRectF.left = dx;
            mRectF.top = dy + (mTextSize);
        }
        else {
            mRectF.left = dx;
            mRectF.top = dy;
        }
    }

    @Override
    public void moveDrawing(float dx, float dy) {

    }

    @Override
    public void endDrawing(float dx, float dy) {
        // moveDrawing is a no-op, so only the start and end points set the text's rectangle.
        mOnDrawing = false;

        // The end point gives right and bottom; the focus area is built from the whole mRectF.
        mRectF.right = dx;
        mRectF.bottom = dy;
        this.mFocusRect = new RectF(mRectF);
        mFocusRect.sort();
        this.mFocusRect.offset(0, mRectF.height()*-1);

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
        mRectF.offset(ptMove.x, ptMove.y);

        if(mFocusRect != null)
            mFocusRect.offset(ptMove.x, ptMove.y);
    }
    @Override
    public boolean isInterSectObj() {
        return mShow;
    }

    public void load(DrawObjFile drawFile, ByteBuffer buff){
        super.load(drawFile, buff);
        // The short counts UTF-16 code units, so twice that many bytes are read.
        int nLen = buff.getShort();
        byte[] utf16Data = new byte[nLen*2];
        buff.get(utf16Data);

        try {
            mTextString = new String(utf16Data, "UTF-16LE");
            // Trimming removes padding and whitespace around the decoded text.
            mTextString = mTextString.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LOGFONT logFont = new LOGFONT();
        logFont.putStream(buff);
        int nFontSize = buff.getInt();
        // Only a LOGFONT weight of exactly 700 counts as bold.
        int nBold = (logFont.getLfWeight() == 700 ? 1:0);
        byte bItalic = logFont.getLfItalic();
        byte bUnderLine = logFont.getLfUnderline();
        // Re-applies the styling from the loaded font. init here does not change the pen colour.
        init(mTool, mTextString, nFontSize, nBold, bItalic, bUnderLine, 0);
        beginDrawing(mPosition.left, mPosition.top);
        endDrawing(mPosition.right, mPosition.bottom);
    }
}
