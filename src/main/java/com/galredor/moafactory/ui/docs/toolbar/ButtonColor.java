/*
 * Holds a fill paint for an ImageButton and remembers the last color set, so that enabling the
 * button restores that color after disabling has switched the paint to a fixed grey. setColor
 * updates both the paint and mLastColor and requests a redraw, while the drawing itself is left to
 * ImageButton.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonColor extends ImageButton{
	private Paint mPaint;
	private RectF mColorRect;
	/**
	 * Color that setEnabled(true) restores; it starts black to match the paint color set in init.
	 */
	private int mLastColor = Color.BLACK;
	
	public ButtonColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ButtonColor(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Each of the three constructors calls this, so mPaint is set before any other method can use
	 * it.
	 */
	private void init()
	{
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setColorRectDp(float left, float top, float right, float bottom)
	{
		mColorRect = new RectF(left, top, right, bottom);
	}
	
	public void setColor(int color)
	{
		mPaint.setColor(color);
		mLastColor = color;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled)
		{
			mPaint.setColor(mLastColor);
			invalidate();
		}
		else
		{
			// grey while disabled
			mPaint.setColor(0xFFCBCBCB);
			invalidate();
		}
	}
}
