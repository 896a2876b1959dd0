/*
 * Erases one target drawing object as an undoable step: the target is hidden when the gesture
 * ends, shown again on undo and hidden again on redo. While a gesture is active, draw outlines a
 * dashed copy of the target's focus rect. When loaded from a file, the target is looked up by name
 * and index through the file's object manager and hidden at once.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.nio.ByteBuffer;

/*************************************************************************************************
 * Eraser tool
 *************************************************************************************************/

public class DrawObjEraser extends DrawObj {

	private DrawObj mTargetObj;
	private RectF mTargetFocusRect;
	private RectF mRectTemp;
	private boolean mDraw = false;

	public DrawObjEraser(int tool) {
		super(tool);
		init(tool, null);
	}

	public DrawObjEraser(int tool, DrawObj target) {
		super(tool);
		init(tool, target);
	}

	public void init(int tool, DrawObj target) {
		mTargetObj = target;
		if (mTargetObj != null) {
			// A copy, so the outline keeps the target's bounds as they were when the eraser was
			// set up.
			mTargetFocusRect = new RectF(mTargetObj.mFocusRect);
		}

		mRectTemp = new RectF();

		float intervals[] = {5,5};
        // Dashes of 5 on and 5 off, starting 2 units into the pattern.
        DashPathEffect effect = new DashPathEffect(intervals, 2);
		mDrawPen.setColor(0xffff7f27);
        mDrawPen.setPathEffect(effect);
	}

	@Override
	public void isApplyDensity(boolean flag) {
		mIsApplyDensity = flag;
	}

	@Override
	public void beginDrawing(float x, float y) {
		mDraw = true;
	}

	@Override
	public void moveDrawing(float x, float y) {
	}

	@Override
	public void endDrawing(float x, float y) {
		mDraw = false;
		if (mTargetObj != null) {
			// Without a target the gesture only ends and nothing is hidden.
			mTargetObj.erase();
		}
	}

	@Override
	public void cancelDrawing(float x, float y) {
		mDraw = false;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mDraw) {
			if (mTargetFocusRect != null) {
				mRectTemp.set(mTargetFocusRect);
				// sort swaps edges so a rect stored with left > right or top > bottom still draws
				// correctly.
				mRectTemp.sort();
				canvas.drawRect(mRectTemp, mDrawPen);
			}
		}
	}

	@Override
	public void draw(BoardView view, Canvas canvas) {
		draw(canvas);
	}

	@Override
	public void move(PointF p) {
	}
	

	@Override
	public void undo() {
		if (mTargetObj != null) {
			// Undoing an erase shows the target again through its redo, and the eraser itself is
			// hidden.
			mTargetObj.redo();
		}
		mShow = false;
	}
	
	@Override
	public void redo() {
		if (mTargetObj != null) {
			mTargetObj.erase();
		}
		mShow = true;
	}

	@Override
	public void erase() {
		mShow = false;
	}

	@Override
	public boolean isInterSectObj() {
		return false;
	}

	@Override
	public void load(DrawObjFile drawFile, ByteBuffer buffer) {
		super.load(drawFile, buffer);
		
		DrawObjManage drawObjManage = drawFile.mDrawObjManage;
		if (drawObjManage == null) {
			// Without a manager the target stays unresolved, so undo and redo later touch no other
			// object.
			return;
		}
		mTargetObj = drawObjManage.findObject(mTargetName, mTargetIndex);
		if (mTargetObj != null) {
			mTargetObj.erase();
			mTargetFocusRect = new RectF(mTargetObj.mFocusRect);
		}
	}
}
