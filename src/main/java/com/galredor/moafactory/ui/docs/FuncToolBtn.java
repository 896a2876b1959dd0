/*
 * Turns toolbar button presses and file requests into actions on the currently selected document
 * board. The constructor builds a Handler whose callback receives message codes from ToolBtn. The
 * open-drawer code shows the document list, and every other code goes to toolBtnAction.
 * toolBtnAction looks up the selected BoardView through the DocsListManage of the shared
 * UserDocsManage. It then saves, undoes or redoes, erases, zooms, submits, adds a whiteboard or
 * starts a media action. Undo, redo, erase-all and whiteboard creation also build a JSON packet
 * object and call its send method. fileOpen and fileSave fall back to toolBtnAction when given an
 * empty path.
 */
package com.galredor.moafactory.ui.docs;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galredor.moafactory.ui.docs.common.DocsDefine;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.TcpCommand;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.conv.ConvDocInfo;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.pkt.JsonObjTouch;
import com.galredor.moafactory.ui.docs.pkt.JsonPageinfo;
import com.galredor.moafactory.ui.docs.pkt.JsonRect;
import com.galredor.moafactory.ui.docs.toolbar.ToolBtn;
import com.galredor.moafactory.ui.docs.toolbar.ToolBtnBase;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.File;

public class FuncToolBtn {
	protected FuncBox mFuncBox = null;
	
	public ToolBtnBase.IToolBtn mToolBtn = null;
	public Handler mToolBtnHandler = null;
	
	public UserDocsManage mUserDocsManage = null;
	
	private TcpCommand mTcpCommand = null;
	
	/**
	 * FuncBox must already have mContext, mView, mToolBox, mUserDocsManage and a non-null
	 * mFuncServer, because all of them are read here. The UserDocsManage reference is copied once,
	 * so if FuncBox later assigns a different one, this object does not see it.
	 */
	public FuncToolBtn(FuncBox funcBox){
		mFuncBox = funcBox;
		
		// mToolBtnHandlerListener is a field initializer, so it is already set when the constructor
		// body builds this Handler. Handler(Callback) binds to the calling thread's Looper, so
		// construct this on such a thread.
		mToolBtnHandler = new Handler(mToolBtnHandlerListener);
		
		mToolBtn = new ToolBtn(mFuncBox.mContext, mFuncBox.mView, mFuncBox.mToolBox, mToolBtnHandler);
		
		mUserDocsManage = mFuncBox.mUserDocsManage;
		
		mTcpCommand = mFuncBox.mFuncServer.getTcpCommand();
	}
	
	public void setAuthInfo(boolean canSubmit, boolean canEdit, boolean canNote){
		if(mToolBtn != null){
			mToolBtn.setAuthInfo(canSubmit, canEdit, canNote);
		}
	}
	
	public ToolBtnBase.IToolBtn getToolBtnInstance(){
		return mToolBtn;
	}
	
	public void showDocsToolbar(){
		if(mToolBtn != null){
			mToolBtn.showDocsToolbar();
		}
	}
	
	public void showDocsToolbar(boolean isShow){
		if(mToolBtn != null){
			mToolBtn.showDocsToolbar(isShow);
		}
	}
	
	public void setDocToolEx(View v, int mode){
		mToolBtn.setDocToolEx(v, mode);
	}
	
	public void popupMenuDismiss(){
		if(mToolBtn != null){
			mToolBtn.popupMenuDismiss();
		}
	}
	
	private Handler.Callback mToolBtnHandlerListener = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 shows the document list; everything else is a tool button action.
			if(msg.what == ToolBtn.MSG_OPEN_DRAWLAYOUT){
				if(mFuncBox.mDocsFragment != null){
					mFuncBox.mDocsFragment.showDocList(true);
				}
				// Returning true marks the message as handled. When toolBtnAction returns false,
				// Android's Handler falls back to its own handleMessage.
				return true;
			}else return toolBtnAction(msg.what);
		}
	};
	
	/**
	 * Every action, including submit and the media actions that never touch the board, needs both
	 * a DocsListManage and a selected BoardView; otherwise this returns false. It also returns
	 * false for an unknown ID, or for undo and redo when there is no DrawObjManage. In all other
	 * cases it returns true, even if there was nothing to undo.
	 */
	protected boolean toolBtnAction(int ID){ // Handle Toolbox.
		DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
		if(docsListManage == null) return false;
		
		BoardView boardView = (BoardView)docsListManage.getSelectedView();
		if(boardView == null) return false;
		
		switch(ID){
		case ToolBtn.ID_QUICKMENU_SAVE_IMAGE: // save
			boardView.save();
			break;
		case ToolBtn.ID_QUICKMENU_OBJ_UNDO:{ // undo
				DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
				if(drawObjManage == null) return false;
				
				// These one-element arrays act as out-parameters. undo fills them with the
				// affected file name and object id, which then go into the packet. The packet is
				// sent only when undo reports success, and only after the view has redrawn.
				String[] fileName = new String[1]; fileName[0] = null;
				int[] newID = new int[1]; newID[0] = 0;
				if(drawObjManage.undo(fileName, newID)){
					boardView.refreshView();
					
					JsonObjTouch jsonObjTouch = new JsonObjTouch(ToolBox.OBJUNDO);
					jsonObjTouch.sendDraw(1, "", 0, 
							fileName[0], newID[0],
							0, 0);
				}
			}
			break;
		case ToolBtn.ID_QUICKMENU_OBJ_REDO:{ // redo
				DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
				if(drawObjManage == null) return false;
				
				String[] fileName = new String[1]; fileName[0] = null;
				int[] newID = new int[1]; newID[0] = 0;
				if(drawObjManage.redo(fileName, newID)){
					boardView.refreshView();
					
					JsonObjTouch jsonObjTouch = new JsonObjTouch(ToolBox.OBJREDO);
					jsonObjTouch.sendDraw(2, "", 0, 
							fileName[0], newID[0],
							0, 0);
				}
			}
			break;
		case ToolBtn.ID_QUICKMENU_ERASER_ALL:{ // erase all objects of the current page
				DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
				// Objects are removed by the board's background file name, which means the current
				// page. The refresh and the ERASERALL packet still happen when there is no
				// DrawObjManage.
				if(drawObjManage != null)
					drawObjManage.RemoveAt(boardView.getBkFileName());
				
				boardView.refreshView();
				
				JsonRect jsonRect = new JsonRect(ToolBox.ERASERALL);
				jsonRect.sendDraw();
			}
			break;
		case ToolBtn.ID_QUICKMENU_VIEW_100: // original size
			boardView.setImageOrgSize();
			break;
		case ToolBtn.ID_QUICKMENU_VIEW_FIT: // init
			boardView.init();
			break;
		case ToolBtn.ID_QUICKMENU_SUBMIT_IMAGE: // submit to server
			// The submit and open-server cases only forward to the listener registered on the
			// DocEventHandler singleton. With no listener registered, nothing happens, but the
			// method still returns true.
			if(DocEventHandler.instance().mEventListener != null){
				DocEventHandler.instance().mEventListener.onDocSubmitServerContent();
			}
			break;
		case ToolBtn.ID_QUICKMENU_SUBMIT_ALL_IMAGE: // submit all to server
			if(DocEventHandler.instance().mEventListener != null){
				DocEventHandler.instance().mEventListener.onDocSubmitAllServerContent();
			}
			break;
		case ToolBtn.ID_QUICKMENU_OPEN_SEVERFILE: // open server content
			if(DocEventHandler.instance().mEventListener != null){
				DocEventHandler.instance().mEventListener.onDocSelectServerContent();
			}
			break;
		case ToolBtn.ID_QUICKMENU_OPEN_WHITEBOARD: { // add whiteboard
				String boardName = docsListManage.getNewWhiteboardPageName();
				// For example, a board name of "A" gives the file name "Whiteboard_A".
				String fileName = DocsDefine.WHITEBOARD_FILEPATH_PREFIX + boardName;
				
				// The steps run in this order: register the page in the shared document table,
				// mark it active with status 1, broadcast the page info, and then create the local
				// view if a pager exists.
				mTcpCommand.docShareDbInsert(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo, 
						DocsDefine.DOCS_GROUP_WHITEBOARD, boardName, fileName);
				
				mTcpCommand.docShareDbActiveStatus(DocsGlobal.mUserDocsName, DocsGlobal.mSubRoomNo, 
						fileName, 1);
				
				JsonPageinfo jsonPageInfo = new JsonPageinfo();
				jsonPageInfo.sendPageinfo(1, 
						DocsDefine.DOCS_GROUP_WHITEBOARD, boardName, fileName);
				
				if(mFuncBox.mFuncPagerView != null){
					mFuncBox.mFuncPagerView.createBoardView(DocsGlobal.mUserDocsName, 
							1, DocsDefine.DOCS_GROUP_WHITEBOARD, 
							boardName, null);
				}
			}
			break;
		case ToolBtn.ID_QUICKMENU_OPEN_GALLERY: // gallery
			// When mFuncMedia is null, the media cases silently do nothing and still report true.
			if(mFuncBox.mFuncMedia != null) mFuncBox.mFuncMedia.photoAlbum();
			break;
		case ToolBtn.ID_QUICKMENU_OPEN_PDF: // pdf
			if(mFuncBox.mFuncMedia != null) mFuncBox.mFuncMedia.openPdf();
			break;
		case ToolBtn.ID_QUICKMENU_OPEN_CAMERA: // camera
			if(mFuncBox.mFuncMedia != null) mFuncBox.mFuncMedia.takePicture();
			break;
		default:
			return false;
		
		}
		return true;
	}
	
	/**
	 * A null or empty path adds a new whiteboard instead of opening a file. A missing file returns
	 * false. An image is queued for upload, a PDF is queued for conversion, and any other type
	 * returns false. Once a file is queued the method returns true, even if the FTP or conversion
	 * helper is null.
	 */
	public boolean fileOpen(String filePath){
		if((filePath == null) || (filePath.isEmpty())){
			return toolBtnAction(ToolBtn.ID_QUICKMENU_OPEN_WHITEBOARD);
		}
		
		File file = new File(filePath);
		if(file.exists()) {
			// The file name is the last '/'-separated segment, so "/sdcard/x/pic.jpg" gives
			// "pic.jpg".
			String[] token = filePath.split("\\/");
			String filename = token[token.length-1];
			
			int fileType = ConvDocInfo.getDocType(filename);
			if(fileType == ConvDocInfo.CONVDOC_TYPE_IMAGE) { // image
				// The remote path comes from formatting the storage pattern with the sub-room
				// number as a string and the bare file name.
				String remoteImagePath = String.format(DocsGlobal.mRemoteFileStorage, 
						Long.toString(DocsGlobal.mSubRoomNo), filename);
				
				if(mFuncBox.mFuncFtp != null){
					mFuncBox.mFuncFtp.uploadListAdd(DocsGlobal.mUserDocsName, 1, DocsDefine.DOCS_GROUP_IMAGE, 
							filename, filePath, remoteImagePath);
				}
			}else {
				if(fileType == ConvDocInfo.CONVDOC_TYPE_PDF){ // document to convert
					if(mFuncBox.mFuncConvDoc != null){
						mFuncBox.mFuncConvDoc.convDocListAdd(DocsGlobal.mUserDocsName, 1, "", "",
								filePath, filename, fileType);
					}
				}else{
					return false;
				}
			}
			return true;
		}
				
		return false;
	}
	
	public boolean fileOpen(int ID){
		return toolBtnAction(ID);
	}
	
	/**
	 * A null or empty path performs the toolbar save action. Otherwise the selected board is saved
	 * to the given path. With no selected board the method returns false.
	 */
	public boolean fileSave(String filePath){
		if((filePath == null) || (filePath.isEmpty())){
			return toolBtnAction(ToolBtn.ID_QUICKMENU_SAVE_IMAGE);
		}

		DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
		if(docsListManage == null) return false;
		
		BoardView boardView = (BoardView)docsListManage.getSelectedView();
		if(boardView != null)
			return boardView.save(filePath, true);
		return false;
	}
	
	/**
	 * This silently does nothing when there is no document list or no selected board.
	 */
	public void saveSubmitContent(){
		DocsListManage docsListManage = mUserDocsManage.getDocsListManage();
		if(docsListManage == null) return;
		
		BoardView boardView = (BoardView)docsListManage.getSelectedView();
		if(boardView == null) return;
			
		boardView.saveSubmitContent();
	}
}
