/*
 * Shared base for docs toolbar buttons, holding the context, ToolBox and message Handler given to
 * the constructor and three permission flags that start false. IToolBtn lists the calls a toolbar
 * button offers: setting permissions, showing the toolbar, choosing tools and styles, opening and
 * saving files, and dismissing its popup.
 */
package com.galredor.moafactory.ui.docs.toolbar;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galredor.moafactory.ui.docs.common.ToolBox;

public class ToolBtnBase {

	protected Context mContext;
	protected Handler mMessageHandler;
	protected ToolBox mToolBox;

    /**
     * All false until set, so every permission starts denied.
     */
    protected boolean mAuthFileOpen = false;
    protected boolean mAuthWrite = false;
    protected boolean mAuthChangePage = false;
    
	public ToolBtnBase(Context context, ToolBox toolBox, Handler handler) {
		mContext = context;
		mToolBox = toolBox;
		mMessageHandler = handler;
	}

	public interface IToolBtn {
		void setAuthInfo(boolean authfopen, boolean authwrite, boolean authpage);
		void showDocsToolbar();
		void showDocsToolbar(boolean show);
		boolean setDocToolEx(View anchor, int nTool);
		void setPenStyle(int tool, int width, int color);
		void setEraseStyle(int tool, int width);
		void setFigureStyle(int tool, int width, int color);
		boolean fileSave(View anchor);
		boolean fileOpen(View anchor);

		void popupMenuDismiss();
	}

}
