/*
 * Records a freehand stroke as a smoothed Path, or, for BRUSHPEN, as a list of points each drawn
 * as a soft-edged circle, and keeps a focus rect around it. Touch input flows through
 * beginDrawing, moveDrawing and endDrawing, and load replays saved points through the same three
 * calls. When isApplyDensity(false) is called first, raw points are only collected; the first draw
 * with a BoardView then scales them by density over sample size and builds the path and rect once.
 * MASKPEN, ERASERPEN and the crayon tools change the pen's blend mode, alpha or shader in init.
 * Undo, redo and erase only toggle visibility.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * PEN tool
 */
public class DrawPoly extends DrawObj {
	/**
	 * At 0, the absolute deltas pass the check for any non-NaN input, so every move point is kept.
	 */
	private static final float TOUCH_TOLERANCE = 0f;

	private Path mPath;
	private Path mPathLast;

	private float mX;
	private float mY;

	/**
	 * Raw points gathered while mIsApplyDensity is false. It is null when not collecting and after
	 * the points have been scaled into the path.
	 */
	private List<PointF> mPointFNoDensity;

	private List<PointF> mPointFList;
	/**
	 * Only the points added by the latest BRUSHPEN move, for drawLast.
	 */
	private List<PointF> mPointFListLast;
	/**
	 * Counts BRUSHPEN moves since the last repeated point; see moveDrawing.
	 */
	private int mPointCount;
	
	public DrawPoly() {
		mPath = null;
		mPathLast = null;
		mPointFList = new ArrayList<PointF>();
		mPointFListLast = new ArrayList<PointF>();
		mPointCount = 0;
		mPointFNoDensity = null;
	}

	public DrawPoly(int tool) {
		super(tool);
		mPath = null;
		mPathLast = null;
		mPointFList = new ArrayList<PointF>();
		mPointFListLast = new ArrayList<PointF>();
		mPointCount = 0;
		mPointFNoDensity = null;
		init(tool, 3f, Color.BLACK);
	}

	public DrawPoly(int tool, float lineWidth, int color) {
		super(tool, lineWidth, color);
		mPath = null;
		mPathLast = null;
		mPointFList = new ArrayList<PointF>();
		mPointFListLast = new ArrayList<PointF>();
		mPointCount = 0;
		mPointFNoDensity = null;
		init(tool, lineWidth, color);
	}

	public DrawPoly(int tool, Paint pen) {
		// init is not called here, so this class adds no per-tool blend mode or shader to the
		// given pen.
		super(tool, pen);

		mPath = new Path();
		mPathLast = new Path();

		mPointFList = new ArrayList<PointF>();
		mPointFListLast = new ArrayList<PointF>();
		mPointFNoDensity = null;
	}

	public void init(int tool, float lineWidth, int color) {
		switch (tool) {
		case ToolBox.MASKPEN:
			mDrawPen.setStrokeWidth(lineWidth);
			// DARKEN keeps the darker of the stroke and canvas colors, and alpha 128 makes the
			// stroke half transparent.
			mDrawPen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			mDrawPen.setAlpha(128);
			break;

		case ToolBox.ERASERPEN:
			mDrawPen.setStrokeWidth(lineWidth);
			// CLEAR wipes the pixels under the stroke to transparent instead of painting them.
			mDrawPen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
			case ToolBox.CRAYONPEN:
			case ToolBox.CRAYONPEN2:
				//fill the crayon color gradient bitmap
				Bitmap bitmap =  DocsFragment.mThis.mToolBox.mCrayonBitmap;
				Random rand = new Random();
				// A random crop offset of up to half the texture in each direction, so strokes do
				// not all start on the same part of the texture.
				int left = rand.nextInt(bitmap.getWidth()/2);
				int top = rand.nextInt(bitmap.getHeight()/2);

				bitmap = Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth()-left, bitmap.getHeight()-top);
				BitmapShader tempShader =
						new BitmapShader(
								bitmap,
								Shader.TileMode.REPEAT,
								Shader.TileMode.REPEAT);
				mDrawPen.setShader(tempShader);
				// With a multiplier of 0, every texture pixel's RGB becomes the pen color while
				// the texture's alpha is kept.
				LightingColorFilter colorFilter = new LightingColorFilter(0, mDrawPen.getColor());
				mDrawPen.setColorFilter(colorFilter);
				break;
		}

		mPath = new Path();
		mPathLast = new Path();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mShow) {
			if (mTool == ToolBox.BRUSHPEN){
				float RaduisC = mDrawPen.getStrokeWidth()/2;
				// Masking off the alpha byte gives the same RGB fully transparent, so each circle
				// fades from the pen color at its center to nothing at its rim. Example: a stroke
				// width of 20 gives circles of radius 10.
				int middleColor = mDrawPen.getColor()& 0x00FFFFFF;
				for (int i = 0; i < mPointFList.size(); i++) {
					RadialGradient gradient =
							new RadialGradient(mPointFList.get(i).x, mPointFList.get(i).y, RaduisC,
									mDrawPen.getColor(),
									middleColor,
									Shader.TileMode.CLAMP);
					// The shader is replaced for every point, so after this loop the pen holds the
					// last point's gradient.
					mDrawPen.setShader(gradient);
					canvas.drawCircle(mPointFList.get(i).x, mPointFList.get(i).y, RaduisC, mDrawPen);
				}
			}else {
				canvas.drawPath(mPath, mDrawPen);
			}
		}
	}

	@Override
	public void draw(BoardView view, Canvas canvas) {
		// Runs only when raw points are waiting and a view supplies the density and sample size.
		if (!mIsApplyDensity && (mPointFNoDensity != null && view != null)) {
			float myX, myY, myX2 = 0f, myY2 = 0f;
			float sampleSize = view.getImageSampleSize();
			float density = view.getDensity();
			
			if (mTool == ToolBox.BRUSHPEN){
				mPointFList.clear();
				final int k = mPointFNoDensity.size();
				for (int i = 0; i < k; i++) {
					myX = mPointFNoDensity.get(i).x * density / sampleSize;
					myY = mPointFNoDensity.get(i).y * density / sampleSize;
					mPointFList.add(new PointF(myX, myY));
				}
			} else{

				final int k = mPointFNoDensity.size();
				for (int i = 0; i < k; i++) {
					myX = mPointFNoDensity.get(i).x * density / sampleSize;
					myY = mPointFNoDensity.get(i).y * density / sampleSize;

					// The first point starts the path and middle points add curves. As in
					// endDrawing, the path ends with a line to the point before the last, and the last
					// point only grows the rect.
					if (i == 0) {
						mPath.moveTo(myX, myY);
						mFocusRect = new RectF(myX, myY, myX, myY);
						myX2 = myX;
						myY2 = myY;
					} else if (i == (k - 1)) {
						mPath.lineTo(myX2, myY2);
						recalFocusRect(myX, myY);

						/*
                         * create marginal space.
                         */
						if (mFocusRect.width() < 15f) {
							mFocusRect.left -= 10f;
							mFocusRect.right += 10f;
						}
						if (mFocusRect.height() < 15f) {
							mFocusRect.top -= 10f;
							mFocusRect.bottom += 10f;
						}
					} else {
						mPath.quadTo(myX2, myY2, (myX + myX2) / 2f, (myY + myY2) / 2f);
						recalFocusRect(myX, myY);
						myX2 = myX;
						myY2 = myY;
					}
				}
			}

			// Dropping the raw list, together with the flag set below, makes this conversion run
			// at most once.
			mPointFNoDensity.clear();
			mPointFNoDensity = null;

			mIsApplyDensity = true;
		}

		draw(canvas);
	}

	public void drawLast(Canvas canvas) {
		if (mShow) {
			if (mTool == ToolBox.BRUSHPEN){
				float RaduisCL = mDrawPen.getStrokeWidth()/2;
				int middleColor = mDrawPen.getColor()& 0x00FFFFFF;
				for (int i = 0; i < mPointFListLast.size(); i++) {
					RadialGradient gradient =
							new RadialGradient(mPointFListLast.get(i).x, mPointFListLast.get(i).y, RaduisCL,
									mDrawPen.getColor(),
									middleColor,
									Shader.TileMode.CLAMP);
					mDrawPen.setShader(gradient);
					canvas.drawCircle(mPointFListLast.get(i).x, mPointFListLast.get(i).y, RaduisCL, mDrawPen);
				}
			} else {
				// mPathLast is filled only by the ERASERPEN branch of moveDrawing, so it holds at
				// most the latest segment.
				canvas.drawPath(mPathLast, mDrawPen);
			}
		}
	}

	@Override
	public void isApplyDensity(boolean flag) {
		mIsApplyDensity = flag;

		if (!mIsApplyDensity) {
			// A new empty list switches begin, move and end drawing to collecting raw points. If
			// this call does not come first, those methods find null and do nothing in that mode.
			mPointFNoDensity = new ArrayList<PointF>();
		}
	}

	@Override
	public void beginDrawing(float x, float y) {
		mOnDrawing = true;

		mPath.reset();
		if (mIsApplyDensity) {
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			// The rect starts as the single touch point, and recalFocusRect grows it.
			mFocusRect = new RectF(x, y, x, y);
		}
		else {
			if (mPointFNoDensity == null) {
				return;
			}

			mPointFNoDensity.clear();
			mPointFNoDensity.add(new PointF(x, y));
			mX = x;
			mY = y;
		}
	}

	@Override
	public void moveDrawing(float x, float y) {
		if (mIsApplyDensity) {
			// draw the difference between last-graph and current graph and recalculate FocusRect.
			if (mTool == ToolBox.ERASERPEN) {
				// Each ERASERPEN step is a straight segment from the last point. It is kept alone
				// in mPathLast for drawLast and also appended to mPath.
				mPathLast.reset();
				mPathLast.moveTo(mX, mY);

				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mX = x;
					mY = y;
					mPathLast.lineTo(mX, mY);
					mPath.addPath(mPathLast);
				}
			}
			else if (mTool == ToolBox.BRUSHPEN) {
				mPointFListLast.clear();
				// Trace: moves 1 to 4 add p1 to p4 and bring the count to 4. Move 5 adds p4 again,
				// resets the count to 1, then 2, and adds p5. So p4 is stored twice, and after
				// that p7, p10 and so on.
				if(mPointCount>=4){
					mPointFList.add(new PointF(mX, mY));
					mPointFListLast.add(new PointF(mX, mY));
					mPointCount=1;
				}
				mPointCount++;

				mPointFList.add(new PointF(x, y));
				mPointFListLast.add(new PointF(x, y));
				mX = x;
				mY = y;
			} else {
				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// The previous point becomes the control point and the midpoint becomes the
					// end, which rounds corners: from (0, 0) to (10, 4) the curve ends at (5, 2).
					mPath.quadTo(mX, mY, (x + mX) / 2f, (y + mY) / 2f);
					mX = x;
					mY = y;
				}
			}
			recalFocusRect(x, y);
		}
		else {
			if (mPointFNoDensity == null) {
				return;
			}
			mPointFNoDensity.add(new PointF(x, y));
			mX = x;
			mY = y;
		}
	}

	@Override
	public void endDrawing(float x, float y) {
		mOnDrawing = false;
		if (mIsApplyDensity) {
			// The last curve ended at a midpoint, so this line closes the gap up to the last moved
			// point; (x, y) only widens the rect.
			mPath.lineTo(mX, mY);
			recalFocusRect(x, y);

			/*
			 * create marginal space.
			 */
			if (mFocusRect.width() < 15f) {
				// A stroke narrower than 15 gets 10 added on each side, e.g. a width of 4 becomes
				// 24, so a dot or a straight stroke still has room around it.
				mFocusRect.left -= 10f;
				mFocusRect.right += 10f;
			}
			if (mFocusRect.height() < 15f) {
				mFocusRect.top -= 10f;
				mFocusRect.bottom += 10f;
			}
		}
		else {
			if (mPointFNoDensity == null) {
				return;
			}
			mPointFNoDensity.add(new PointF(x, y));
		}
	}
	
	@Override
	public void cancelDrawing(float x, float y) {

	}

	private void recalFocusRect(float x, float y) {
		// The else-if relies on the rect being kept sorted. mFocusRect must already exist, which
		// beginDrawing or the scaling in draw ensures.
		if (x < mFocusRect.left) {
			mFocusRect.left = x;
		} else if (x > mFocusRect.right) {
			mFocusRect.right = x;
		}
		if (y < mFocusRect.top) {
			mFocusRect.top = y;
		} else if (y > mFocusRect.bottom) {
			mFocusRect.bottom = y;
		}
		mFocusRect.sort();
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
	public void move(PointF p) {
		// The path, the points tool 49 draws from, and the rect shift by a delta. Undo callers
		// pass it negated.
		mPath.offset(p.x, p.y);
		for (PointF point : mPointFList) {
			point.offset(p.x, p.y);
		}
		if (mFocusRect != null) {
			mFocusRect.offset(p.x, p.y);
		}
	}

	@Override
	public boolean isInterSectObj() {
		// Eraser strokes never count as intersecting; other strokes count only while shown.
		if (mTool == ToolBox.ERASERPEN) {
			return false;
		}

		return mShow;
	}

	@Override
	public void load(DrawObjFile drawFile, ByteBuffer buffer) {
		super.load(drawFile, buffer);

		// The two ints around the dot count are read and ignored so the buffer stays in step.
		buffer.getInt();
		int dotCount = buffer.getInt();
		buffer.getInt();
		float x, y;
		for (int i=0; i < dotCount; i++) {
			// Coordinates are stored as shorts and scaled by density over sample size, e.g. 100
			// with density 2 and sample size 4 gives 50. The first point begins the stroke, the
			// last ends it and the rest move it, so a single point runs only beginDrawing.
			x = buffer.getShort()*drawFile.mDensity/drawFile.mSampleSize;
			y = buffer.getShort()*drawFile.mDensity/drawFile.mSampleSize;
			if (i==0) {
				beginDrawing(x, y);
			}
			else if (i == (dotCount-1)) {
				endDrawing(x, y);
			}
			else {
				moveDrawing(x, y);
			}
		}
	}
}
