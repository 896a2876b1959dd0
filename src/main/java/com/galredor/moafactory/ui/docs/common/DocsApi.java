/*
 * Gathers the contracts between the docs module and its host. IDocsFragment is the control surface
 * a host uses to set user, room and permission info, toggle the document list, open or save files
 * and choose pen, figure and eraser styles. Listener interfaces report board saves, tool and
 * permission changes, photo capture, recording state and undo/redo availability. ToolBox holds the
 * numeric tool codes.
 */
package com.galredor.moafactory.ui.docs.common;

import android.graphics.Bitmap;
import android.view.View;

public interface DocsApi {
		
	// --------------------------------------------------------------------- 
	// Docs Fragment Interface
	// ---------------------------------------------------------------------
	public interface IDocsFragment {
		/**
		 * The setters for identity, product, room and permissions configure the fragment before it
		 * is used.
		 */
		public void setUserInfo(String userId, String userName);
		public void setProductID(int projectId, int subId); 
		
		public void setRoomInfo(long subRoomNo, long subRoomUserNo);
		public void setAuthInfo_FileOpen(boolean b);
		public void setAuthInfo(boolean bSubmit, boolean bEdit, boolean bNote);
		public void createClassType(int conveneType, boolean bSubmit, boolean bEdit);
		
		public void showDocList(boolean b);
		public void toggleShowDocList();
		
		/**
		 * Mirrors the toolbar's setDocToolEx and reports success as a boolean.
		 */
		public boolean setDocToolEx(View v, int mode);
		
		public void setOnToolBtnChangedListener(OnToolBtnChangedListener l);
		
		public void setUndoRedoListener(OnUndoRedoListener l);
		
		///////////////////////////////////////////////////////////
		// Docs File Operation
		public boolean fileOpen(String filePath);
		/**
		 * Takes ToolBox.OPEN_CAMERA or ToolBox.OPEN_GALLERY and dispatches it like a tool button
		 * press.
		 */
		public boolean fileOpen(int toolbtn);
		/**
		 * The View overloads of fileOpen and fileSave take a view in place of a path or code.
		 */
		public boolean fileOpen(View v);
		
		public boolean fileSave(String filePath);
		public boolean fileSave(View v);
		
		///////////////////////////////////////////////////////////
		// Docs Tool Set
		public boolean setPenStyle(int pen_type, int line_thick, int line_color);
		public boolean setFigureStyle(int figure_type, int line_thick, int line_color);
		public boolean setEraseStyle(int erase_type, int line_thick);
	}
	
	// Use BoardView Listener..
	public interface OnBoardViewListener {
		public void onSaveBoardView(Bitmap bitmap);
	}
	
	public interface OnToolBtnChangedListener {
		public void onChangedTool(int ID, int byID);
		public void onAuthInfoChanged(boolean canSubmit, boolean canEdit, boolean canNote);
		public void onPenColorChanged(int color);
		
	}
	
	// --------------------------------------------------------------------- 
	// Toolbox ID definition
	// ---------------------------------------------------------------------
	public interface ToolBox{
		int NONE  = 0;
		
		/**
		 * Group codes 101 to 105 share values with OPEN_GALLERY (102) and OPEN_CAMERA (103), so a
		 * code's meaning depends on which call receives it.
		 */
		int G_VIEW = 101, G_PEN = 102, G_FIGURE = 103, G_ERASER = 104, G_OBJECT = 105;
		
		/**
		 * Drawing-tool codes are not contiguous: 4, 5, 7, 8, 9, 11 and 12, with the pointer at 24.
		 */
		int RECT = 5, LINE = 4, FILLRECT = 7, ELLIPSE = 8, FILLELLIPSE = 9, PEN = 11,  MASKPEN = 12;
		int POINTER = 24;
		
		int ERASERPEN = 13, ERASERRECT = 14, ERASERALL = 15; 
		int OBJUNDO = 25, OBJREDO = 26, OBJERASE = 27, OBJMOVE = 28, SHOWDOCLIST = 29;
		
		/**
		 * The camera and gallery actions of FuncToolBtn (and the open menu's items), the two codes
		 * that fileOpen(int) takes.
		 */
		int OPEN_CAMERA = 103, OPEN_GALLERY = 102;
		
	}
	
	public interface OnMediaStatusListener {
		public void onTakePictureStatus(boolean bDone);
	}
	
	public interface OnRecordStateListener {
		public void started();
		public void finished();
	}
	
	public interface OnUndoRedoListener {
		/**
		 * Reports whether undo and redo are currently possible, so a host can enable or disable
		 * its buttons.
		 */
		public void onCanUndoRedo(boolean can_undo, boolean can_redo);
	}
}
