/*
 * Draws rectangles from a local drag and sends them, and adds rectangles received from others. A
 * local rectangle is created with the figure paint in beginDrawing and follows moveDrawing. In
 * endDrawing it is painted into the selected view's bitmap and sent as JsonRect corners in image
 * coordinates. putData converts received corners back to view coordinates or, for ERASERALL,
 * clears the drawing objects of the named image.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawRect;
import com.galredor.moafactory.ui.docs.pkt.JsonRect;
import com.galredor.moafactory.ui.docs.view.BoardView;

public class ToolRect extends ToolObj {
	/**
	 * Image name the current rectangle was added under, reused by cancelDrawing to remove it.
	 */
	private String mDocName;
	
	public ToolRect() {
		super();
	}
	
	public ToolRect(int tool) {
		super(tool);
	}

	@Override
	public void beginDrawing(float x, float y, ToolBox toolBox) {
		DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
		DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
		if (docsListManage == null || drawObjManage == null)
			return;
		mDocName = docsListManage.getSelectedImageName();
		
		mDrawObj = new DrawRect(mTool, toolBox.getFigurePaint());
		// User id plus the current time in milliseconds label the rectangle in the sent packet.
		mDrawObj.setLabelNameIndex(DocsGlobal.mUserId, System.currentTimeMillis());
		
		drawObjManage.AddDrawObj(mDocName, mDrawObj);
	    mDrawObj.beginDrawing(x, y);
	}

	@Override
	public void moveDrawing(float x, float y) {
	    if (mDrawObj == null)
	        return;
	    
	    mDrawObj.moveDrawing(x, y);
	}

	@Override
	public void endDrawing(float x, float y) {
	    if (mDrawObj == null)
	        return;
	    
	    mDrawObj.endDrawing(x, y);
	    
		// Commits the finished rectangle into the view bitmap so it stays visible after mDrawObj
		// is reset.
		BoardView boardView = (BoardView)mUserDocsManage.getDocsListManage().getSelectedView();
		if (boardView != null) {
			Bitmap bitmap = boardView.getDrawBitmap();
			if (bitmap != null) {
				Canvas canvas = new Canvas(bitmap);
			    if (mDrawObj != null)
			        mDrawObj.draw(canvas);
			    
	    		boardView.invalidate();
			}
		}
	    
	    // With no selected view, density and sample size stay 1 and the corners are sent unscaled.
	    int sx, sy = 0;
	    float sampleSize = 1.0f;
	    float density = 1.0f;
	    if (boardView != null) {	
		    sampleSize = boardView.getImageSampleSize();
		    density = boardView.getDensity();
	    }
	    // Corners are read back from the DrawRect after endDrawing; with density 1.5 and sample
	    // size 2, a left of 90 is sent as 90 / 1.5 * 2 = 120.
	    sx = (int) ((((DrawRect) mDrawObj).getLeft()) / density * sampleSize);
	    sy = (int) ((((DrawRect) mDrawObj).getTop()) / density * sampleSize);
		Point beginPoint = new Point(sx, sy);
	    sx = (int) ((((DrawRect) mDrawObj).getRight()) / density * sampleSize);
	    sy = (int) ((((DrawRect) mDrawObj).getBottom()) / density * sampleSize);
		Point endPoint = new Point(sx, sy);

	    JsonRect jsonRect = new JsonRect(mTool);
	    // Both the pen color and the brush color are sent, so the receiver can rebuild the outline
	    // and fill.
	    jsonRect.sendDraw(mDrawObj.getDrawPenColor(), 
	    		mDrawObj.getDrawBrushColor(),
	    		mDrawObj.getDrawPenWidth(),
	    		beginPoint,
	    		endPoint,
	    		mDrawObj.getLabelName(),
	    		mDrawObj.getLabelIndex());
	}
	
	@Override
	public void cancelDrawing(float x, float y) {
	    if (mDrawObj == null)
	        return;
	    
	    mDrawObj.cancelDrawing(x, y);
	    
	    DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
	    // Removes the rectangle from the image it was added to in beginDrawing.
	    drawObjManage.DeleteDrawObj(mDocName, mDrawObj);
	    
	    mDrawObj = null;
	}

	@Override
	public void draw(Canvas canvas) {
	    if (mDrawObj != null)
	        mDrawObj.draw(canvas);
	}
	
	@Override
	public void reset() {
		mDrawObj = null;
	}
	
	/**
	 * Adds one received rectangle, or clears an image when tool is ERASERALL.
	 */
	public void putData(int tool, String docsName, String imageName, int lineColor, int brushColor, 
			int lineWidth, Rect rect, String labelName, int labelIndex) {
	    DocsListManage docsListManage = mUserDocsManage.getDocsListManage(docsName);
	    DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage(docsName);
	    if (docsListManage == null)
	    	return;
	    
	    BoardView findView = (BoardView)docsListManage.findView(imageName);
	    BoardView selectedView = (BoardView)mUserDocsManage.getDocsListManage().getSelectedView();

	    float imageSampleSize = 1.0f;
	    float density = 1.0f;
	    boolean isApplyDensity = false;
	    // Without a view for imageName, the corners are used as received.
	    if (findView != null) {
	    	imageSampleSize = findView.getImageSampleSize();
	    	density = findView.getDensity();
	    	isApplyDensity = true;
	    }
	    
		// ERASERALL uses only imageName; rect, colors and label are ignored.
		if (tool == ToolBox.ERASERALL) {
			drawObjManage.RemoveAt(imageName);
			if (selectedView != null
					&& findView != null 
					&& selectedView == findView) {	// Current Selected View
		    	// The on-screen view is refreshed so the cleared drawing disappears.
		    	selectedView.refreshView();
			}
		} else {
			// The received rectangle takes the mDrawObj field, so draw() renders it afterwards.
			mDrawObj = new DrawRect(tool, lineWidth, lineColor, brushColor);
			mDrawObj.setLabelNameIndex(labelName, labelIndex);
			mDrawObj.isApplyDensity(isApplyDensity);
        	if (drawObjManage != null)
        		drawObjManage.AddDrawObj(imageName, mDrawObj);
        	
        	if (isApplyDensity) {
	    		// Inverse of the sender's scaling: a left of 120 with density 1.5 and sample size
	    		// 2 becomes 120 * 1.5 / 2 = 90.
	    		mDrawObj.beginDrawing(rect.left * density / imageSampleSize, 
	    				rect.top * density / imageSampleSize);
	    		mDrawObj.endDrawing(rect.right * density / imageSampleSize, 
	    				rect.bottom * density / imageSampleSize);
        	} else {
	    		mDrawObj.beginDrawing(rect.left, rect.top);
	    		mDrawObj.endDrawing(rect.right, rect.bottom);
        	}
			
			// Only the image on screen is painted now; others keep the rectangle through the
			// manager.
			if (selectedView != null 
					&& findView != null
					&& selectedView == findView) {	// Current Selected View
				Bitmap bitmap = selectedView.getDrawBitmap();
				if (bitmap != null) {
					Canvas canvas = new Canvas(bitmap);
					if (mDrawObj != null)
						mDrawObj.draw(canvas);
			        
	    	        selectedView.invalidate();
				}
			}
		}
	}
}
