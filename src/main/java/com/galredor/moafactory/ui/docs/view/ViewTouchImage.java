/*
 * Shows one image through a matrix that finger drags, pinches, double taps and the changeZoom,
 * scrollX and scrollY calls rewrite; gestures and those calls pass the result through
 * matrixTurning before it is drawn. init runs on the first layout and on each image change, resets
 * the matrix and applies the fit chosen by setFitMode: fit view, fit width, stretch or original
 * size. Each fit method stores its scale, so matrixTurning can later tell by exact float equality
 * which fit the current scale still matches and keep the isFit flags in step. Touch handling
 * snapshots the matrix when a gesture starts and rebuilds from that snapshot on every move. Zoom
 * and scroll changes are reported in a reused toast.
 */
package com.galredor.moafactory.ui.docs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.galredor.moafactory.ui.docs.common.ToolBox;

public class ViewTouchImage extends AppCompatImageView implements View.OnTouchListener {
    private static final String TAG = "ViewTouchImage";

    /**
     * Gesture state for onTouch: DRAG pans the saved matrix by the finger offset, ZOOM scales it
     * about mMid, and NONE leaves the matrix alone and skips clamping.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Index into mFitStretchZoom, also used as the axis pick in the fit-view sizing.
     */
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;

    /**
     * Values for setFitMode, read by init to choose the starting fit; any other value leaves only
     * the clamped identity matrix.
     */
    public final static int FIT_VIEW        = 0;
    public final static int FIT_ORIGINAL    = 1;
    public final static int FIT_WIDTH       = 2;
    public final static int FIT_STRETCH     = 3;

    /**
     * changeZoom lowers any larger request to this before scaling, so 1500 becomes 1000.
     */
    private final int MAX_ZOOM_PERCENT = 1000;

    private Context mContext;
    protected Matrix mMatrix = new Matrix();
    /**
     * Copy of mMatrix taken when a drag or pinch starts; each move rebuilds from it with the total
     * offset or ratio, so movement never accumulates rounding.
     */
    private Matrix mSavedMatrix = new Matrix();
    /**
     * Result of the last matrixTurning pass; when the scale cap is hit, its translation replaces
     * the one computed for the over-large scale.
     */
    private Matrix mLastAcceptedMatrix = new Matrix();

    private int mMode = NONE;

    private PointF mStart = new PointF();

    protected PointF mMid = new PointF();

    /**
     * Finger distance when the second finger went down; pinch ratios are measured against it.
     */
    private float mOldDist = 1f;

    /**
     * Ratio applied by the latest pinch or changeZoom step, not the total scale; init resets it to
     * 1.
     */
    protected float mScale = 1f;

    /**
     * Latest drag or pan offset from mStart, in view pixels.
     */
    protected PointF mPos = new PointF();

    /**
     * False until init runs after a layout or image change; onLayout checks it so init runs once
     * per change with the laid-out size.
     */
    private boolean mIsInit = false;

    private GestureDetector mGestureDetector;
    private Toast mToast;
    /**
     * Last scale shown in the toast, so a toast appears only when the scale actually changes.
     */
    private float mLastZoom = 0.f;

    /**
     * Must be set before the first touch while finger zoom is on, since onTouch asks it whether
     * dragging is allowed.
     */
    protected ToolBox mToolBox;

    /**
     * Set true by the fit methods and recomputed by matrixTurning and setImageOrgSize; a true
     * mIsFitView also blocks dragging in onTouch.
     */
    private boolean mIsFitView      = true;
    private boolean mIsFitWidth     = false;
    private boolean mIsFitStretch   = false;
    /**
     * Scales recorded by the last fit-view, fit-width and stretch calls; they stay 0 until then,
     * so no real scale matches them.
     */
    private float mFitViewZoom      = 0.f;
    private float mFitWidthZoom     = 0.f;
    private float[] mFitStretchZoom = new float[2];

    /**
     * Size from the last layout; only setImageFitStretch reads it, while the other methods use
     * getWidth and getHeight.
     */
    private int mViewWidth  = 0;
    private int mViewHeight = 0;

    private int mFitMode = FIT_VIEW;

    private boolean mUseDoubleTap  = true;
    private boolean mUseFingerZoom = true;

    public ViewTouchImage(Context context) {
        this(context, null);
    }

    public ViewTouchImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTouchImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        setOnTouchListener(this);

        // MATRIX makes the view draw through setImageMatrix, which every sizing path here relies
        // on.
        setScaleType(ScaleType.MATRIX);

        // Used only for double taps; onTouch feeds it every event.
        mGestureDetector = new GestureDetector(context, new GestureListener());

        mToast = new Toast(context);
        mToast = Toast.makeText(context, "zoom", Toast.LENGTH_SHORT);
        // This one toast is reused for every zoom and scroll readout, shown at the top of the
        // screen.
        mToast.setGravity(Gravity.TOP, 0, 0);
    }

    public void setFitMode(int fitMode) { mFitMode = fitMode; }

    public void useDoubleTap(boolean useDoubleTap) { mUseDoubleTap = useDoubleTap; }
    public void useFingerZoom(boolean useFingerZoom) { mUseFingerZoom = useFingerZoom; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mViewWidth  = right - left;
        mViewHeight = bottom - top;
        // init needs a laid-out size, so running it here rather than in the constructor gives the
        // fit methods real view dimensions.
        if (!mIsInit) {
            init();
            Log.d("board", "Init==============================================");
            mIsInit = true;
        }
    }
    public boolean isFitView()      { return mIsFitView; }
    public boolean isFitWidth()     { return mIsFitWidth; }
    public boolean isFitScreen()    { return mIsFitStretch; }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Clearing mIsInit makes the next layout pass run init again, so an image set before
        // layout is fitted once more after the view has a size.
        mIsInit = false;
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A layout's image source is set by the base constructor, before this class's fields
        // exist; the first layout runs init then.
        if (mMatrix == null) return;
        mIsInit = false;
        init();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mIsInit = false;
        init();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mIsInit = false;
        init();
    }

    /**
     * Resets to the identity, clamps it, then applies the fit chosen by mFitMode; the fit methods
     * start from the clamped values but replace both scales and translations.
     */
    public void init() {
        mScale = 1.0f;

        mMatrix.reset();

        matrixTurning(mMatrix, this);
        setImageMatrix(mMatrix);

        if(mFitMode == FIT_WIDTH)
            setImageFitWidth();
        else if(mFitMode == FIT_STRETCH)
            setImageFitStretch();
        else if(mFitMode == FIT_VIEW)
            setImageFitView();
        else if(mFitMode == FIT_ORIGINAL)
            setImageOrgSize();
    }

    /**
     * Returns 0 without a drawable; Drawable.getIntrinsicWidth returns -1 when the drawable has no
     * intrinsic size.
     */
    public int getImageWidth() {
        Drawable drawable = getDrawable();

        if(drawable == null)
            return 0;

        int nImgWidth = drawable.getIntrinsicWidth();
        return nImgWidth;
    }

    public int getImageHeight() {
        Drawable drawable = getDrawable();

        if(drawable == null)
            return 0;

        int nImgHeight = drawable.getIntrinsicHeight();
        return nImgHeight;
    }

    public void setImageOrgSize() {
        mScale = 1.0f;

        mMatrix.reset();

        matrixTurning(mMatrix, this);

        // This reset drops what matrixTurning set, so the image is drawn at scale 1. matrixTurning
        // still leaves its result in mLastAcceptedMatrix and the fit flags.
        mMatrix.reset();

        float[] values = new float[9];
        mMatrix.getValues(values);

        int nImgWidth   = getImageWidth();
        int nImgHeight  = getImageHeight();

        // An odd size loses one pixel, so 801 becomes 800 and the halves used for centering are
        // whole; every sizing method does the same.
        if(nImgWidth % 2 == 1)
            --nImgWidth;
        if(nImgHeight % 2 == 1)
            --nImgHeight;

        int nViewWidth  = getWidth();
        int nViewHeight = getHeight();

        // Centers at scale 1 on each axis that differs from the view; a larger image gets a
        // negative offset, e.g. view 1080 and image 2000 give -460, so the image's middle shows.
        if(nImgWidth != nViewWidth)
            values[Matrix.MTRANS_X] = nViewWidth / 2.0f - (nImgWidth / 2.0f);

        if(nImgHeight != nViewHeight)
            values[Matrix.MTRANS_Y] = nViewHeight / 2.0f - (nImgHeight / 2.0f);

        mMatrix.setValues(values);
        setImageMatrix(mMatrix);

        // The scale is 1 here, so a flag is set only when a fit scale was exactly 1; a match sets
        // just its own flag, and all three are cleared only when none matches.
        if(mFitViewZoom == values[Matrix.MSCALE_X])
            mIsFitView = true;
        else if(mFitWidthZoom == values[Matrix.MSCALE_X])
            mIsFitWidth = true;
        else if(mFitStretchZoom[WIDTH] == values[Matrix.MSCALE_X] && mFitStretchZoom[HEIGHT] == values[Matrix.MSCALE_Y])
            mIsFitStretch = true;
        else {
            mIsFitView    = false;
            mIsFitWidth   = false;
            mIsFitStretch = false;
        }
    }

    public void setImageFitView() {
        float[] values = new float[9];
        mMatrix.getValues(values);

        int nViewWidth  = getWidth();
        int nViewHeight = getHeight();
        int nImgWidth   = getImageWidth();
        int nImgHeight  = getImageHeight();

        if(nImgWidth % 2 == 1)
            --nImgWidth;
        if(nImgHeight % 2 == 1)
            --nImgHeight;

        // Starts from the longer image side: wide or square images fit the width, tall ones the
        // height.
        int nAxis = (nImgWidth < nImgHeight) ? HEIGHT : WIDTH;

        if(nAxis == WIDTH) {
            values[Matrix.MSCALE_X] = (float) nViewWidth / (float) nImgWidth;
            values[Matrix.MSCALE_Y] = (float) nViewWidth / (float) nImgWidth;
        }

        if(nAxis == HEIGHT) {
            values[Matrix.MSCALE_Y] = (float)nViewHeight / (float)nImgHeight;
            values[Matrix.MSCALE_X] = (float)nViewHeight / (float)nImgHeight;
        }

        int nScaleWidth   = (int) (values[Matrix.MSCALE_X] * nImgWidth);
        int nScaleHeight  = (int) (values[Matrix.MSCALE_Y] * nImgHeight);

        // If the first pick overflows the other side, refit by that side; e.g. view 1000x400 and
        // image 2000x1000: width gives 0.5 and a height of 500, so the scale becomes 0.4 and the
        // size 800x400.
        if(nScaleWidth > nViewWidth) {
            values[Matrix.MSCALE_X] = (float)nViewWidth / (float)nImgWidth;
            values[Matrix.MSCALE_Y] = (float)nViewWidth / (float)nImgWidth;
        }

        if(nScaleHeight > nViewHeight) {
            values[Matrix.MSCALE_X] = (float)nViewHeight / (float)nImgHeight;
            values[Matrix.MSCALE_Y] = (float)nViewHeight / (float)nImgHeight;
        }

        float fFitViewZoom = values[Matrix.MSCALE_X];

        nScaleWidth   = (int)(values[Matrix.MSCALE_X] * nImgWidth);
        nScaleHeight  = (int)(values[Matrix.MSCALE_Y] * nImgHeight);

        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;

        // Centers a side smaller than the view; in the example above x becomes 500 - 400 = 100.
        if(nScaleWidth < nViewWidth)
            values[Matrix.MTRANS_X] = nViewWidth / 2.0f - (nScaleWidth / 2.0f);

        if(nScaleHeight < nViewHeight)
            values[Matrix.MTRANS_Y] = nViewHeight / 2.0f - (nScaleHeight / 2.0f);

        mFitViewZoom = fFitViewZoom;

        mMatrix.setValues(values);
        setImageMatrix(mMatrix);

        mIsFitView = true;
    }

    public void setImageFitWidth() {
        float[] values = new float[9];
        mMatrix.getValues(values);

        int nViewWidth  = getWidth();
        int nViewHeight = getHeight();
        int nImgWidth   = getImageWidth();
        int nImgHeight  = getImageHeight();

        if(nImgWidth % 2 == 1 )
            --nImgWidth;
        if(nImgHeight % 2 == 1 )
            --nImgHeight;

        float nFitViewWidth     = (float)nViewWidth;
        float nFitViewHeight    = (float)nViewHeight;
        float nOrgImgWidth      = (float) nImgWidth;
        float nOrgImgHeight     = (float) nImgHeight;

        float nScaleX   = values[Matrix.MSCALE_X];
        float nScaleY   = values[Matrix.MSCALE_Y];

        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        // Both scales follow the width, so the height may overflow; a tall image then keeps y at 0
        // and starts at its top, e.g. view 1080x1920 and image 540x2000 give scale 2 and a height
        // of 4000.
        values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = nFitViewWidth/nOrgImgWidth;

        int nScaleWidth     = (int)(values[Matrix.MSCALE_X] * nOrgImgWidth);
        int nScaleHeight    = (int)(values[Matrix.MSCALE_Y] * nOrgImgHeight);

        if(nScaleWidth < nViewWidth)
            values[Matrix.MTRANS_X] = nFitViewWidth/2.0f - (nScaleWidth / 2.0f);

        if(nScaleHeight < nViewHeight)
            values[Matrix.MTRANS_Y] = nFitViewHeight/2.0f - (nScaleHeight / 2.0f);

        mFitWidthZoom = values[Matrix.MSCALE_X];

        mMatrix.setValues(values);
        setImageMatrix(mMatrix);

        mIsFitWidth = true;
    }

    public void setImageFitStretch() {
        float[] values = new float[9];
        mMatrix.getValues(values);

        // Uses the size saved by onLayout, which is 0 before the first layout.
        int nViewWidth  = mViewWidth;
        int nViewHeight = mViewHeight;
        int nImgWidth   = getImageWidth();
        int nImgHeight  = getImageHeight();

        if(nImgWidth % 2 == 1 )
            --nImgWidth;
        if(nImgHeight % 2 == 1 )
            --nImgHeight;

        float nFitViewWidth     = (float)nViewWidth;
        float nFitViewHeight    = (float)nViewHeight;
        float nOrgImgWidth      = (float) nImgWidth;
        float nOrgImgHeight     = (float) nImgHeight;

        float nScaleX   = values[Matrix.MSCALE_X];
        float nScaleY   = values[Matrix.MSCALE_Y];

        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        // Independent scales fill the view exactly and ignore the aspect ratio, e.g. view 1000x500
        // and image 500x500 give 2 and 1.
        values[Matrix.MSCALE_X] = nFitViewWidth/nOrgImgWidth;
        values[Matrix.MSCALE_Y] = nFitViewHeight/nOrgImgHeight;

        int nScaleWidth     = (int)(values[Matrix.MSCALE_X] * nOrgImgWidth);
        int nScaleHeight    = (int)(values[Matrix.MSCALE_Y] * nOrgImgHeight);

        if(nScaleWidth < nViewWidth)
            values[Matrix.MTRANS_X] = nFitViewWidth/2.0f - (nScaleWidth / 2.0f);

        if(nScaleHeight < nViewHeight)
            values[Matrix.MTRANS_Y] = nFitViewHeight/2.0f - (nScaleHeight / 2.0f);

        mFitStretchZoom[WIDTH]  = values[Matrix.MSCALE_X];
        mFitStretchZoom[HEIGHT] = values[Matrix.MSCALE_Y];

        mMatrix.setValues(values);
        setImageMatrix(mMatrix);

        mIsFitStretch = true;
    }

    /*
     * 줌(Zoom) 처리
     * */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With finger zoom off, every event is consumed unhandled and the gesture detector is not
        // fed, so double tap is off too.
        if(!mUseFingerZoom)
            return true;

        mGestureDetector.onTouchEvent(event);

        ImageView view  = (ImageView)v;
        // Dragging needs the toolbox in its none type and a scale other than fit view; pinching
        // does not check this.
        boolean bMove	= (mToolBox.isNoneType() && !isFitView());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (bMove) {
                    // Snapshots the matrix and finger, so moves rebuild from the gesture start.
                    mSavedMatrix.set(mMatrix);
                    mStart.set(event.getX(), event.getY());
                    mMode = DRAG;
                } else
                    mMode = NONE;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist    = spacing(event);

                // A second finger starts a pinch only when it is over 10 px from the first,
                // pivoting on their midpoint; mStart holds the first finger for pans during the
                // pinch.
                if (mOldDist > 10f) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mMid, event);
                    mStart.set(event.getX(), event.getY());
                    mMode = ZOOM;
                    Log.d(TAG, "ACTION_POINTER_DOWN" + mOldDist);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TAG, "ACTION_POINTER_UP");
                // Lifting any extra finger ends both pinch and drag; motion resumes only after a
                // new ACTION_DOWN or another second finger.
                mMode = NONE;
                mToast.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    Log.d(TAG, "ACTION_MOVE : DRAG");
                    mMode = DRAG;
                    // The total offset from the start is applied to the snapshot, not step by
                    // step.
                    mMatrix.set(mSavedMatrix);
                    mPos.set(event.getX() - mStart.x, event.getY() - mStart.y);
                    mMatrix.postTranslate(mPos.x, mPos.y);

                } else if (mMode == ZOOM) {
                    float 	newDist = spacing(event);

                    Log.d(TAG, "ACTION_MOVE" + mOldDist + "," + newDist + ","  + Math.abs(mOldDist - newDist));
                    // Distance changes of 30 px or less pan instead of zooming, so small jitter
                    // does not rescale; a change from 200 px to 300 px gives a ratio of 1.5 about
                    // mMid.
                    if (Math.abs(mOldDist - newDist) > 30f) {
                        if (newDist > 10f) {
                            mMode = ZOOM;
                            mMatrix.set(mSavedMatrix);

                            mScale = newDist / mOldDist;

                            mMatrix.postScale(mScale, mScale, mMid.x, mMid.y);
                        } else {
                            mMatrix.set(mSavedMatrix);
                            mPos.set(event.getX() - mStart.x, event.getY() - mStart.y);
                            mMatrix.postTranslate(mPos.x, mPos.y);
                        }
                    } else {
                        mMatrix.set(mSavedMatrix);
                        mPos.set(event.getX() - mStart.x, event.getY() - mStart.y);
                        mMatrix.postTranslate(mPos.x, mPos.y);
                    }
                }

                break;

            case MotionEvent.ACTION_UP: {
                Log.d(TAG, "ACTION_UP");
                mMode = NONE;
            }
            break;
        }

        // Only active gestures are clamped and drawn; up events leave the last clamped matrix in
        // place.
        if (mMode != NONE) {
            //limit translation
            matrixTurning(mMatrix, view);

            view.setImageMatrix(mMatrix);

            float[] values = new float[9];
            mMatrix.getValues(values);

            if(mLastZoom != values[Matrix.MSCALE_X]) {
                mLastZoom = values[Matrix.MSCALE_X];

                // The percent is truncated, so scale 1.075 shows 107 %.
                mToast.setText((int) (mLastZoom *100) + " %");
                mToast.show();
            }
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
    /*
     * 두 손가락의 거리를 구한다.
     * */
    protected float spacing(MotionEvent event) {
        // Reads pointers 0 and 1; onTouch leaves ZOOM on any POINTER_UP, so index 1 exists
        // whenever onTouch calls this.
        float 	x	= event.getX(0) - event.getX(1);
        float 	y	= event.getY(0) - event.getY(1);

        return (float)Math.sqrt(x * x + y * y);

    }

    protected float spacing(float mapX1, float mapY1, float mapX2, float mapY2) {
        float 	x	= mapX1 - mapX2;
        float 	y	= mapY1 - mapY2;

        return (float)Math.sqrt(x * x + y * y);

    }

    /*
     * 핀치 더블 줌을 위해서 줌 가운데 좌표를 구한다.( 사진 가운데 )
     * */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * Clamps in this order: keep the image edges outside the view, cap the scale at 10 (matching
     * MAX_ZOOM_PERCENT 1000), enforce a minimum scale, then center any side smaller than the view.
     * The result is kept in mLastAcceptedMatrix and sets the fit flags.
     */
    private void matrixTurning(Matrix matrix, ImageView view) {
        float[] values = new float[9];
        matrix.getValues(values);

        float[] lastValues = new float[9];
        mLastAcceptedMatrix.getValues(lastValues);

        int nViewWidth  = view.getWidth();
        int nViewHeight = view.getHeight();
        int nImgWidth   = getImageWidth();
        int nImgHeight  = getImageHeight();

        if(nImgWidth % 2 == 1 )
            nImgWidth -= 1;
        if(nImgHeight % 2 == 1)
            nImgHeight -= 1;

        float fImgWidth     = (float) nImgWidth;
        float fImgHeight    = (float) nImgHeight;

        int nScaleWidth     = (int) (fImgWidth * values[Matrix.MSCALE_X]);
        int nScaleHeight    = (int) (fImgHeight * values[Matrix.MSCALE_Y]);

        // Keeps the translation within [view - scaled size, 0], e.g. view 1000 and scaled 1500
        // allow -500 to 0; when the image is smaller, the range is empty and the offset ends at 0
        // until the centering below.
        if (values[Matrix.MTRANS_X] < nViewWidth - nScaleWidth) {
            values[Matrix.MTRANS_X] = nViewWidth - nScaleWidth;
        }

        if (values[Matrix.MTRANS_Y] < nViewHeight - nScaleHeight) {
            values[Matrix.MTRANS_Y] = nViewHeight - nScaleHeight;
        }

        if (values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
        }

        if (values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0;
        }

        if (values[Matrix.MSCALE_X] > 10 || values[Matrix.MSCALE_Y] > 10) {
            values[Matrix.MSCALE_X] = (float)10;
            values[Matrix.MSCALE_Y] = (float)10;

            // At the cap, the computed translation belongs to the rejected scale, so the last
            // accepted one is kept.
            values[Matrix.MTRANS_X] = lastValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = lastValues[Matrix.MTRANS_Y];
        }

        // An image larger than the view on either side may shrink only to its fit-view scale,
        // computed as in setImageFitView; e.g. view 1000x1000 and image 2000x1500 at 0.4 is
        // 800x600, so the scale snaps to 0.5. A smaller image is kept at scale 1 or more.
        if (nImgWidth > nViewWidth || nImgHeight > nViewHeight) {
            if (nScaleWidth < nViewWidth && nScaleHeight < nViewHeight) {
                int nAxis    = (nImgWidth < nImgHeight) ? HEIGHT : WIDTH;

                if(nAxis == WIDTH) {
                    values[Matrix.MSCALE_X] = (float)nViewWidth / fImgWidth;
                    values[Matrix.MSCALE_Y] = (float)nViewWidth / fImgWidth;
                }

                if(nAxis == HEIGHT) {
                    values[Matrix.MSCALE_X] = (float)nViewHeight / fImgHeight;
                    values[Matrix.MSCALE_Y] = (float)nViewHeight / fImgHeight;
                }

                nScaleWidth   = (int) (values[Matrix.MSCALE_X] * fImgWidth);
                nScaleHeight  = (int) (values[Matrix.MSCALE_Y] * fImgHeight);

                if(nScaleWidth > nViewWidth) {
                    values[Matrix.MSCALE_X] = (float)nViewWidth / fImgWidth;
                    values[Matrix.MSCALE_Y] = (float)nViewWidth / fImgWidth;
                }

                if(nScaleHeight > nViewHeight) {
                    values[Matrix.MSCALE_X] = (float)nViewHeight / fImgHeight;
                    values[Matrix.MSCALE_Y] = (float)nViewHeight / fImgHeight;
                }
            }
        } else {
            if (values[Matrix.MSCALE_X] < 1) {
                values[Matrix.MSCALE_X] = 1;
            }

            if (values[Matrix.MSCALE_Y] < 1) {
                values[Matrix.MSCALE_Y] = 1;
            }
        }

        // Sizes are recomputed from the final scales and each side smaller than the view is
        // centered, e.g. a height of 750 in 1000 gets y 125.
        nScaleWidth     = (int) (fImgWidth * values[Matrix.MSCALE_X]);
        nScaleHeight    = (int) (fImgHeight * values[Matrix.MSCALE_Y]);

        if(nScaleWidth < nViewWidth)
            values[Matrix.MTRANS_X] = nViewWidth/2.0f - (nScaleWidth / 2.0f);

        if(nScaleHeight < nViewHeight)
            values[Matrix.MTRANS_Y] = nViewHeight/2.0f - (nScaleHeight / 2.0f);

        matrix.setValues(values);
        // Becomes the fallback translation for the next time the scale cap is hit.
        mLastAcceptedMatrix.set(matrix);

        // Compared by exact float equality, so a pinch that ends near a fit scale but not on it
        // counts as no fit.
        if(mFitViewZoom == values[Matrix.MSCALE_X])
            mIsFitView = true;
        else if(mFitWidthZoom == values[Matrix.MSCALE_X])
            mIsFitWidth = true;
        else if(mFitStretchZoom[WIDTH] == values[Matrix.MSCALE_X] && mFitStretchZoom[HEIGHT] == values[Matrix.MSCALE_Y])
            mIsFitStretch = true;
        else {
            mIsFitView    = false;
            mIsFitWidth   = false;
            mIsFitStretch = false;
        }
    }

    public void changedOrientation() {
        // Clamps the current matrix to the new size now and clears mIsInit, so the next layout
        // runs init and returns to the fit mode.
        mSavedMatrix.set(mMatrix);
        matrixTurning(mMatrix, this);
        setImageMatrix(mMatrix);
        mIsInit = false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if(!mUseDoubleTap)
                return true;

            init();

            float[] values = new float[9];
            mMatrix.getValues(values);

            if(mLastZoom != values[Matrix.MSCALE_X]) {
                mLastZoom = values[Matrix.MSCALE_X];
                mToast.setText((int)(mLastZoom*100) + " % (fit)");
                mToast.show();
            }

            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }
    }

    /**
     * Rounded percent of the x scale, e.g. 1.075 gives 108, unlike the truncated toast value.
     */
    public int getZoom() {
        int nZoom = 100;

        float[] values = new float[9];
        mMatrix.getValues(values);

        nZoom = (int)Math.round(values[Matrix.MSCALE_X] * 100);

        return nZoom;
    }

    public int changeZoom(int zoom) {
        float[] values = new float[9];
        mMatrix.getValues(values);

        // Compared truncated, so a request of 107 at scale 1.075 counts as unchanged and only the
        // toast is shown.
        int oldzoom = (int)(values[Matrix.MSCALE_X]*100);
        if(zoom != oldzoom) {
            if(zoom > MAX_ZOOM_PERCENT)
                zoom = MAX_ZOOM_PERCENT;

            // Ratio from the current to the target scale, applied about the view center, e.g. 50 %
            // to 150 % scales by 3.
            mScale = (float)zoom / 100.0f / values[Matrix.MSCALE_X];

            if (!mMatrix.postScale(mScale, mScale, (getWidth() / 2), (getHeight() / 2))) {
                // Integer.MIN_VALUE tells the caller that the matrix refused the scale.
                return Integer.MIN_VALUE;
            }

            matrixTurning(mMatrix, this);
            setImageMatrix(mMatrix);

            mMatrix.getValues(values);
            // The clamped result is returned, so it can differ from the request, e.g. for a value
            // below a large image's fit-view minimum.
            zoom = (int)Math.round(values[Matrix.MSCALE_X] * 100);
        }

        mToast.setText(zoom + " %");
        mToast.show();

        return zoom;
    }

    public int scrollX(int x) {
        int nXPos = 0;

        float[] values = new float[9];

        // A positive x moves the image left to show more of its right side; the result is the
        // scrolled distance from the image's left edge, e.g. an offset of -300 returns 300.
        if(mMatrix.postTranslate(-x,0)) {
            matrixTurning(mMatrix, this);  // move내에서만 적용이 되도록
            setImageMatrix(mMatrix);

            mMatrix.getValues(values);
            nXPos = (int)(values[Matrix.MTRANS_X] * -1);

            mToast.setText("XPos : " + nXPos);
            mToast.show();
        }
        else
            return Integer.MIN_VALUE;

        return nXPos;
    }

    public int scrollY(int y) {
        int nYPos = 0;

        float[] values = new float[9];

        // Same as scrollX on the vertical axis: a positive y shows more of the bottom.
        if(mMatrix.postTranslate(0,-y)) {
            matrixTurning(mMatrix, this);  // move내에서만 적용이 되도록
            setImageMatrix(mMatrix);

            mMatrix.getValues(values);
            nYPos = (int)(values[Matrix.MTRANS_Y] * -1);

            mToast.setText("YPos : " + nYPos);
            mToast.show();
        }
        else
            return Integer.MIN_VALUE;

        return nYPos;
    }

}
