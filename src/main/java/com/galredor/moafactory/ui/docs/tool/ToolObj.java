/*
 * Abstract base for the board tools. Each tool holds a tool code, the draw object it is currently
 * building and the shared document manager, and subclasses implement the begin, move, end, cancel,
 * draw and reset steps of a gesture.
 */
package com.galredor.moafactory.ui.docs.tool;

import android.graphics.Canvas;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;

public abstract class ToolObj {

    /**
     * Switches on the debug logging in subclasses.
     */
    protected static final boolean D = true;
    public int mTool;

    public DrawObj mDrawObj;

    public UserDocsManage mUserDocsManage = null;

    public ToolObj() {
        init();
    }

    public ToolObj(int tool) {
        init();
        mTool = tool;
    }

    /**
     * Reads the manager from the static DocsFragment.mThis, so that fragment must exist before any
     * tool is constructed; both constructors call this.
     */
    public void init() {
        mUserDocsManage = DocsFragment.mThis.mUserDocsManage;
    }

    public abstract void beginDrawing(float tild_x, float tild_y, ToolBox toolBox);

    public abstract void moveDrawing(float tild_x, float tild_y);

    public abstract void endDrawing(float tild_x, float tild_y);

    public abstract void cancelDrawing(float tild_x, float tild_y);

    public abstract void draw(Canvas canvas);

    public abstract void reset();
}
