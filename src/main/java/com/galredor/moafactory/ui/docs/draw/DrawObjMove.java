/*
 * Moves one target drawing object by the distance a gesture travels, as an undoable step. During
 * the gesture only a dashed copy of the target's focus rect is shifted and drawn. At the end, the
 * total displacement from the start point is stored in mPoint and passed to the target's move.
 * Undo applies the negated displacement and redo applies it again. A displacement loaded from a
 * file, or one not yet scaled, is multiplied by density over sample size before it is applied.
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
 * Move object
 *************************************************************************************************/

public class DrawObjMove extends DrawObj {

	/**
	 * Holds the start point until endDrawing, then the displacement. It is the same object the
	 * constructor was given, so that PointF changes too.
	 */
	public PointF mPoint;
	private DrawObj mTargetObj;
	private RectF mTargetFocusRect;
	private RectF mRectTemp;
	/**
	 * Last touch position, so each move shifts the outline by only the new step.
	 */
	private float mx = 0;
	private float my = 0;
	private boolean mDraw = false;

	public DrawObjMove(int tool) {
		super(tool);
		init(tool, null, null);
	}
	
	public DrawObjMove(int tool, PointF p, DrawObj target) {
		super(tool);
		init(tool, p, target);
	}

	public void init(int tool, PointF p, DrawObj target) {
		mPoint = p;
		if (mPoint != null) {
			mx = mPoint.x;
			my = mPoint.y;
		}
		
		mTargetObj = target;
		if (mTargetObj != null) {
			mTargetFocusRect = new RectF(mTargetObj.mFocusRect);
		}

		mRectTemp = new RectF();

		float intervals[] = {5,5};
        DashPathEffect effect = new DashPathEffect(intervals, 2);
		mDrawPen.setColor(0xff22b14c);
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
		// Example: mx 10 and x 25 shift the outline right by 15. The target itself is untouched
		// until endDrawing.
		mTargetFocusRect.offset(x-mx, y-my);
		mx = x;
		my = y;
	}

	@Override
	public void endDrawing(float x, float y) {
		mTargetFocusRect.offset(x-mx, y-my);
		mx = x;
		my = y;
		
		// Turns the start point into a displacement: a start of (10, 10) and an end of (40, 30)
		// give (30, 20). my was just set to y, so both axes use the end point.
		mPoint.x = x - mPoint.x;
		mPoint.y = my - mPoint.y;
		mTargetObj.move(mPoint);
		mDraw = false;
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
				mRectTemp.sort();
				canvas.drawRect(mRectTemp, mDrawPen);
			}
		}
	}

	@Override
	public void draw(BoardView view, Canvas canvas) {
		if (!mIsApplyDensity && view != null) {
			float sampleSize = view.getImageSampleSize();
			float density = view.getDensity();
			
			// Example: density 2 and sample size 4 turn (40, 20) into (20, 10). The flag set below
			// makes this scale-and-move run once.
			mPoint.x = mPoint.x * density / sampleSize;
			mPoint.y = mPoint.y * density / sampleSize;
			if (mTargetObj != null) {
				mTargetObj.move(mPoint);
			}	
			
			mIsApplyDensity = true;
		}  
		draw(canvas);
	}

	@Override
	public void move(PointF p) {
	}
	

	@Override
	public void undo() {
		if (mTargetObj != null) {
			// A new point, so the stored displacement keeps its sign for a later redo.
			PointF p = new PointF(mPoint.x*(-1f), mPoint.y*(-1f));
			mTargetObj.move(p);
		}
		mShow = false;
	}
	
	@Override
	public void redo() {
		if (mTargetObj != null) {
			mTargetObj.move(mPoint);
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
		
		int x, y;
		x = buffer.getInt();
		y = buffer.getInt();
		// File values are scaled by density over sample size, e.g. 30 with density 3 and sample
		// size 2 becomes 45.
		mPoint = new PointF((float)x*drawFile.mDensity/drawFile.mSampleSize, (float)y*drawFile.mDensity/drawFile.mSampleSize);
		
		DrawObjManage drawObjManage = drawFile.mDrawObjManage;
		if (drawObjManage == null) {
			return;
		}

		// The displacement is already in view units, so the target is moved here once, as a
		// loaded erase is re-applied at once; mIsApplyDensity stays true, so draw does not scale
		// it again.
		mTargetObj = drawObjManage.findObject(mTargetName, mTargetIndex);
		if (mTargetObj != null) {
			mTargetObj.move(mPoint);
		}

	}
}
