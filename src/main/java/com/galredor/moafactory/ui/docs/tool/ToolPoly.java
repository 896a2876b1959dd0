/*
 * Records freehand strokes for the pen, crayon, brush, mask and eraser tools, and replays strokes
 * received from others. For one stroke, beginDrawing, moveDrawing and endDrawing run in that
 * order. They feed the touch points to a DrawPoly registered with the selected image. They also
 * collect the points, scaled to image coordinates and narrowed to short, in mListData, which goes
 * out in JsonPoly packets during the stroke and once more, closed by a marker pair, at its end.
 * putData does the reverse, keeping each unfinished remote stroke in mTempMap by label until its
 * marker arrives.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.draw.DrawPoly;
import com.galredor.moafactory.ui.docs.pkt.JsonPoly;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ToolPoly extends ToolObj {
	protected static final String TAG="ToolPoly";
	// for poly
	private ArrayList<Short> mListData = new ArrayList<Short>();
	private String mDocName;
	/**
	 * Density and sample size from the last beginDrawing that found a view; they stay 1 until one
	 * is found.
	 */
	private float mDensity = 1.0f;
	private float mSampleSize = 1.0f;
	/**
	 * Canvas over the view's draw bitmap, set only for the eraser and brush tools.
	 */
	private Canvas mCanvas = null;
	
	/**
	 * Remote strokes still being received, keyed by label name, so a stroke split over several
	 * packets keeps adding to one DrawPoly.
	 */
	private Map <String, DrawObj> mTempMap = new HashMap<String, DrawObj>();
	
	public ToolPoly() {
		super();
	}
	
	public ToolPoly(int tool) {
		super(tool);
	}
	
	@Override
	public void beginDrawing(float x, float y, ToolBox toolBox) {
		// Cleared before the early return, so a stroke that cannot start leaves no points from an
		// earlier stroke.
		mListData.clear();
		DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
		DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
		if (docsListManage == null || drawObjManage == null)
			return;
		mDocName = docsListManage.getSelectedImageName();
				
		// Create draw object
		if (mTool == ToolBox.ERASERPEN) {
			mDrawObj = new DrawPoly(mTool, toolBox.getErasePaint());
		} else {
			if (mTool == ToolBox.MASKPEN) {
				mDrawObj = new DrawPoly(mTool, toolBox.getMaskpenPaint());
			} else {
	 	        if (mTool == ToolBox.CRAYONPEN 
	 	        		|| mTool == ToolBox.CRAYONPEN2) {
	 	            Paint paint = null;
	 	            if (mTool == ToolBox.CRAYONPEN)
	 	            	paint = toolBox.getCrayonPaint();
	 	            else
	 	            	paint = toolBox.getCrayon2Paint();
	 	    
	 	            // Crops the crayon texture at a random offset within its top-left quarter and
	 	            // tiles it, so each stroke's grain starts at a different place. Random.nextInt
	 	            // needs a positive bound, so the texture must be at least 2 pixels wide and
	 	            // high.
	 	            Bitmap baseBitmap = toolBox.mCrayonBitmap;
	 	            Random rand = new Random();
	 	            int x0 = rand.nextInt(baseBitmap.getWidth() / 2);
	 				int y0 = rand.nextInt(baseBitmap.getHeight() / 2);
	 				Bitmap bitmap = Bitmap.createBitmap(baseBitmap,
	 						x0,
	 						y0,
	 						baseBitmap.getWidth() - x0,
	 						baseBitmap.getHeight() - y0);
	 				BitmapShader shader = new BitmapShader(bitmap,
	 						Shader.TileMode.REPEAT,
	 						Shader.TileMode.REPEAT);
	 				paint.setShader(shader);
	 				mDrawObj = new DrawPoly(mTool, paint);
	 	        } else {
					if (mTool == ToolBox.BRUSHPEN) {
						ToolBox.BoardPaint brushPaint = toolBox.getBrushPaint();
						mDrawObj = new DrawPoly(mTool, brushPaint);
					} else 
						mDrawObj = new DrawPoly(mTool, toolBox.getPenPaint());
				}
			}
		}
		// User id plus the current time in milliseconds label the stroke; receivers use this label
		// to match later packets to the same stroke.
		mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
		// The object is registered with the selected image before it receives its first point.
		drawObjManage.AddDrawObj(mDocName, mDrawObj);		
	    mDrawObj.beginDrawing(x, y);

		BoardView boardView = (BoardView)docsListManage.getSelectedView();
		if (boardView != null) {
			mSampleSize = boardView.getImageSampleSize();
			mDensity = boardView.getDensity();
		}
	    // Converts view coordinates to image coordinates: with density 3 and sample size 2, x =
	    // 300 becomes 300 / 3 * 2 = 200; the short cast drops the fraction and wraps above 32767.
	    short data_x = (short) (x / mDensity * mSampleSize);
	    short data_y = (short) (y / mDensity * mSampleSize);
		mListData.add(data_x);
		mListData.add(data_y);
		
		// Eraser and brush are painted straight into the view bitmap segment by segment, not only
		// through draw().
		if (boardView != null && (mTool == ToolBox.ERASERPEN
				|| mTool == ToolBox.BRUSHPEN)) {
			Bitmap bitmap = boardView.getDrawBitmap();
			if (bitmap != null)
				mCanvas = new Canvas(bitmap);
		}
		Log.d(TAG, "Poly Data down : " + x + "," + y);
	}

	@Override
	public void moveDrawing(float x, float y) {
	    if (mDrawObj == null)
	        return;
	    
	    mDrawObj.moveDrawing(x, y);

	    short data_x = (short) (x / mDensity * mSampleSize);
	    short data_y = (short) (y / mDensity * mSampleSize);
		mListData.add(data_x);
		mListData.add(data_y);
		
		// The first packet goes out at 19 points; after it, the list restarts with one point, so
		// each later packet also holds 19 points after 18 more moves.
		int count = mListData.size() / 2;
		if (count >= 19) {
			if ((count % 3) == 1) {
				JsonPoly jsonPoly = new JsonPoly(mTool);
				jsonPoly.sendDraw(mListData, 
		    			mDrawObj.getDrawPenColor(), 	/* color */
		    			mDrawObj.getDrawPenWidth(),		/* penWidth */
		    			mDrawObj.getLabelName(),
		    			mDrawObj.getLabelIndex());
				// The last point is kept so that the next packet starts where this one ended.
				mListData.clear();
				mListData.add(data_x);
				mListData.add(data_y);
			}
		}
		
		if (mTool == ToolBox.ERASERPEN 
				|| mTool == ToolBox.BRUSHPEN) {
	        if (mCanvas != null) {
	        	DrawPoly poly = (DrawPoly) mDrawObj;
	        	poly.drawLast(mCanvas);
	        }
	    }
	}
	
	@Override
	public void endDrawing(float x, float y) {
		if (mDrawObj == null) 
			return;
		
		int count = mListData.size();
		// Nothing is sent when no point was recorded, for example when beginDrawing returned
		// early.
		if (count < 2)
			return;
		
		// The object ends at the last recorded point converted back to view coordinates, not at
		// the given x and y.
		int index = count - 2;
	    short data_x = mListData.get(index);
	    short data_y = mListData.get(index + 1);
		mDrawObj.endDrawing((data_x * mDensity / mSampleSize), (data_y * mDensity / mSampleSize));
	    
		// Pad with the last point until the point count fits the packet grouping
		while (((mListData.size() / 2) % 3) != 1) {
			mListData.add(data_x);
			mListData.add(data_y);
			Log.d(TAG, "Poly Data up2: " + x + "," + y);
		} 

		// End-of-stroke marker
		mListData.add((short) -11111);
		mListData.add((short) -11111);
		Log.d(TAG, "Poly Data up: -11111, -11111");
	    // mDrawObj stays set after sending; only reset or cancelDrawing clears it.
	    JsonPoly jsonPoly = new JsonPoly(mTool);
	    jsonPoly.sendDraw(mListData, 
	    		mDrawObj.getDrawPenColor(), 	/* color */
	    		mDrawObj.getDrawPenWidth(),		/* penWidth */
	    		mDrawObj.getLabelName(),
	    		mDrawObj.getLabelIndex());
	    Log.d(TAG, "Poly Data up send=============");
	}
	
	@Override
	public void cancelDrawing(float x, float y) {
	    if (mDrawObj == null)
	        return;
	    
	    mDrawObj.cancelDrawing(x, y);
	    
	    DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
	    // Removes the object from the image it was added to in beginDrawing.
	    drawObjManage.DeleteDrawObj(mDocName, mDrawObj);
	    
	    mDrawObj = null;
	}

	@Override
	public void draw(Canvas canvas) {
	    if (mDrawObj != null) {
	        if (canvas != null) {
	            mDrawObj.draw(canvas);
	        }
	    }
	}
	
	@Override
	public void reset() {
		mDrawObj = null;
	}

	/**
	 * Replays one received packet; dataPoint is read as x,y pairs, so its length must be even.
	 */
	public void putData(int tool, String docsName, String imageName,
			int lineColor, short lineWidth, short[] dataPoint, String labelName, int labelIndex) {
		DrawObj drawObj = null;
		BoardView findView = null;
		BoardView selectedView = null;
		float imageSampleSize = 1.0f;
		float density = 0.0f;
		boolean isApplyDensity = false;
		
	    DocsListManage docsListManage = mUserDocsManage.getDocsListManage(docsName);
	    DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage(docsName);
	    if (docsListManage == null)
	    	return;
	    
	    findView = (BoardView)docsListManage.findView(imageName);
	    // The selected view comes from the current document list, whatever docsName is.
	    selectedView = (BoardView)mUserDocsManage.getDocsListManage().getSelectedView();

	    // Without a view for imageName, points are used as received and isApplyDensity is passed
	    // on as false; density then stays 0 but is unused.
	    if (findView != null) {
	    	imageSampleSize = findView.getImageSampleSize();
	    	density = findView.getDensity();
	    	isApplyDensity = true;
	    }
	    
	    float last_x = 0;
	    float last_y = 0;
	    
	    float beginX = 0;
	    float beginY = 0;
		int tempX = 0;
		int tempY = 0;
		
	    for (int i = 0; i < dataPoint.length; i = i + 2) {
			tempX = dataPoint[i];
			tempY = dataPoint[i + 1];
			
			if (isApplyDensity) {
				// Inverse of the sender's scaling: 200 * 3 / 2 = 300.
				beginX = tempX * density / imageSampleSize;
				beginY = tempY * density / imageSampleSize;
			} else {
				beginX = tempX;
				beginY = tempY;
			}

			// The first pair for a new label creates and begins the stroke. A later packet's first
			// pair repeats the previous packet's last point and becomes a move to the same place.
			drawObj = mTempMap.get(labelName);
	    	if (drawObj == null) {
	    		// First
				drawObj = new DrawPoly(tool, lineWidth, lineColor);
				drawObj.setLabelNameIndex(labelName, labelIndex);
				drawObj.isApplyDensity(isApplyDensity);
				mTempMap.put(labelName, drawObj);
				if (drawObjManage != null) 
					drawObjManage.AddDrawObj(imageName, drawObj);
				drawObj.beginDrawing(beginX, beginY);
	    	} else {
	    		// Last
	    		if (tempX == -11111 
	    				&& tempY == -11111) {
	    			if (drawObj != null)
	    				drawObj.endDrawing(last_x, last_y);
	    			
    				// Only the on-screen image is painted now; other images hold the object
    				// through the manager.
    				if (selectedView != null
    						&& findView != null 
    						&& selectedView == findView) {	// Current Selected View
		    			Bitmap bitmap = selectedView.getDrawBitmap();
						if (bitmap != null) {
							Canvas canvas = new Canvas(bitmap);
			    			if (drawObj != null) 
			    				drawObj.draw(canvas);
	    	                selectedView.invalidate();
						}
					}
	    			// Dropping the label lets a later stroke with the same label start a new
	    			// object.
	    			mTempMap.remove(labelName);
	    			return;
	    		}
	    		
	    		// Middle
	    		if (drawObj != null) 
	    			drawObj.moveDrawing(beginX, beginY);
	    	}
		    
	    	last_x = beginX;
		    last_y = beginY;
	    }
	}
}
