/*
 * Places text received from others onto a board image; the touch methods do nothing, so no text is
 * created here by gestures. putData builds a DrawText from the given font attributes and registers
 * it under the image name. It spans the text across the rect corners scaled to view coordinates
 * and paints it into the view bitmap when that image is on screen.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.draw.DrawText;
import com.galredor.moafactory.ui.docs.view.BoardView;

public class ToolText extends ToolObj {
	public ToolText() {
		super();
	}
	
	public ToolText(int tool) {
		super(tool);
	}

	/**
	 * Text is not entered by touch, so begin, move and end are left empty.
	 */
	@Override
	public void beginDrawing(float x, float y, ToolBox toolBox) {
	}

	@Override
	public void moveDrawing(float x, float y) {
	}

	@Override
	public void endDrawing(float x, float y) {
	}
	
	@Override
	public void cancelDrawing(float x, float y) {
	    // Only drops the reference, since the gesture methods register nothing.
	    mDrawObj = null;
	}

	@Override
	public void draw(Canvas canvas) {
	    if (mDrawObj != null) 
	        if (canvas != null) 
	            mDrawObj.draw(canvas);
	}
	
	@Override
	public void reset() {
		mDrawObj = null;
	}

	/**
	 * Adds one received text object; rect gives its corners in image coordinates.
	 */
	public void putData(int tool, String docsName, String imageName,
			String text, int fontSize, int bold,
			byte italic, byte underline, int textColor, Rect rect, String labelName, int labelIndex) {
	    DocsListManage docsListManage = mUserDocsManage.getDocsListManage(docsName);
	    DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage(docsName);
	    if (docsListManage == null)
	    	return;
	    
	    BoardView findView = (BoardView)docsListManage.findView(imageName);
	    BoardView selectedView = (BoardView)mUserDocsManage.getDocsListManage().getSelectedView();
	    
	    float imageSampleSize = 1.0f;
	    float density = 1.0f;
	    boolean isApplyDensity = false;
	    // Without a view for imageName, the corners are used as received and isApplyDensity is
	    // passed on as false.
	    if (findView != null) {
	    	imageSampleSize = findView.getImageSampleSize();
	    	density = findView.getDensity();
	    	isApplyDensity = true;
	    }

	    // The text takes the mDrawObj field, so draw() can paint it below and on later calls.
	    mDrawObj = new DrawText(tool, text, fontSize,
        		bold,
        		italic,
        		underline,
        		textColor);
	    mDrawObj.setLabelNameIndex(labelName, labelIndex);
	    mDrawObj.isApplyDensity(isApplyDensity);
    	if (drawObjManage != null)
    		drawObjManage.AddDrawObj(imageName, mDrawObj);
    	
    	if (isApplyDensity) {
    		// Inverse of the sender's scaling: a top of 200 with density 3 and sample size 2
    		// becomes 200 * 3 / 2 = 300.
    		mDrawObj.beginDrawing(rect.left * density / imageSampleSize, 
    				rect.top * density / imageSampleSize);
    		mDrawObj.endDrawing(rect.right * density / imageSampleSize, 
    				rect.bottom * density / imageSampleSize);
    	} else {
    		mDrawObj.beginDrawing(rect.left, rect.top);
    		mDrawObj.endDrawing(rect.right, rect.bottom);
    	}
		
		// Only the image on screen is painted now; others keep the text through the manager.
		if (selectedView != null 
				&& findView != null
				&& selectedView == findView) {	// Current Selected View
			Bitmap bitmap = selectedView.getDrawBitmap();
			if (bitmap != null) {
				Canvas canvas = new Canvas(bitmap);
				if (mDrawObj != null)
					draw(canvas);
		        
	            selectedView.invalidate();
			}
		}
	}
}
