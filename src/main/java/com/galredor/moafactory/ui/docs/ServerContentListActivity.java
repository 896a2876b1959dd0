/*
 * Browses a folder tree on the file server through the shared DocsFtp connection. From it the user
 * can open files into the local docs folder, delete their own entries, upload a gallery image and
 * create folders. The intent's type extra (1, 2 or 3) chooses the title, the button rules, and the
 * root folder, which setRootPath creates level by level. Each navigation calls mFtp.getList with
 * mFtpHandler, and the GET_LIST message then rebuilds itemList from mFtp.getFileInfoList and
 * refreshes the adapter. mPathList with mPathIndex serves as the back stack, and mState switches
 * the bottom bar and row checkboxes between browsing, open selection and delete selection. Server
 * names carry an owner suffix after the last underscore, which ServerContentItem splits off and
 * getTitleWithOwner restores whenever a server path is built.
 */
package com.galredor.moafactory.ui.docs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalFunc;
import com.galredor.moafactory.ui.docs.ftp.DocsFtp;
import com.galredor.moafactory.ui.docs.ftp.FileInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ServerContentListActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	final static int REQUEST_PHOTO_ALBUM = 2;

	TextView mTitle;
	TextView mEmptyView;
	View mLayoutSelect;
	View mLayoutOpenChk;
	View mLayoutDeleteChk;

	Button mBack;
	Button mOpen;
	Button mDelete;
	Button mUpload;
	Button mCreateFolder;
	Button mOpenOk;
	Button mOpenCancel;
	Button mOpenSelectall;
	Button mDeleteOk;
	Button mDeleteCancel;
	Button mDeleteSelectall;

	ServerContentAdapter serverContentAdapter = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Holds one of the STATE_ constants; onListItemClick and getView read it to decide whether
	 * taps navigate and which checkboxes show.
	 */
	int mState = 0;
	final private int STATE_SELECT = 0;
	final private int STATE_OPEN_CHKBOX = 1;
	final private int STATE_DELETE_CHKBOX = 2;

	/**
	 * 1, 2 or 3 from the intent extra "type", which defaults to 1; type 1 gets no button rules in
	 * enableButton.
	 */
	int mType;
	private String mRootPath;
	private String mCurPath;

	/**
	 * Relative folder segments, each ending in "/", built in onCreate before setRootPath needs
	 * them; mEPath and mHPath are the estimate and homework names with "_" and the teacher id
	 * appended, and mMyPath is the student's own folder.
	 */
	private String mEPath;
	private String mHPath;
	private String mMyPath;

	private Handler mFtpHandler = null;
	/**
	 * Taken from DocsFragment.mThis when this object is constructed, so the fragment's connection
	 * is shared; downloads report to the fragment's handler, while list, upload, create and delete
	 * results come to mFtpHandler.
	 */
	private DocsFtp.IFTPAction mFtp = DocsFragment.mThis.mFtp;

	/**
	 * Rows of the current folder, folders first; rebuilt on every GET_LIST and read directly by
	 * the adapter.
	 */
	List<ServerContentItem> itemList = new ArrayList<ServerContentItem>();
	/**
	 * Back stack of visited paths; mPathIndex is the current entry, -1 before the root is pushed
	 * and 0 at the root.
	 */
	private List<String> mPathList = new ArrayList<String>();
	private int mPathIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.docs_servercontent_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.docs_servercontent_title);

		mEmptyView = findViewById(R.id.empty);

		mLayoutSelect = findViewById(R.id.layout_selete);
		mLayoutOpenChk = findViewById(R.id.layout_open_chk);
		mLayoutDeleteChk = findViewById(R.id.layout_delete_chk);

		mTitle = findViewById(R.id.title);
		mBack = findViewById(R.id.back);
		mOpen = findViewById(R.id.open);
		mDelete = findViewById(R.id.delete);
		mUpload = findViewById(R.id.upload);
		mCreateFolder = findViewById(R.id.createfolder);

		mOpenOk = findViewById(R.id.open_ok);
		mOpenCancel = findViewById(R.id.open_cancel);
		mOpenSelectall = findViewById(R.id.open_selectall);

		mDeleteOk = findViewById(R.id.delete_ok);
		mDeleteCancel = findViewById(R.id.delete_cancel);
		mDeleteSelectall = findViewById(R.id.delete_selectall);

		mBack.setOnClickListener(this);
		mOpen.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mUpload.setOnClickListener(this);
		mCreateFolder.setOnClickListener(this);

		mOpenOk.setOnClickListener(this);
		mOpenCancel.setOnClickListener(this);
		mOpenSelectall.setOnClickListener(this);

		mDeleteOk.setOnClickListener(this);
		mDeleteCancel.setOnClickListener(this);
		mDeleteSelectall.setOnClickListener(this);

		// Tag 0 means the next press selects all; tag 1 means it clears all.
		mOpenSelectall.setTag(0);
		mDeleteSelectall.setTag(0);

		mEPath = getResources().getString(R.string.docs_servercontent_note_estimate) + "_" + DocsGlobal.mTeacherId + "/";
		mHPath = getResources().getString(R.string.docs_servercontent_note_homework) + "_" + DocsGlobal.mTeacherId + "/";

		String id = DocsGlobal.mUserId;
		// Example: user id "u1@mail" and alias "U" give mMyPath "U(u1)_u1@mail/"; without "@" the
		// whole id goes inside the brackets.
		int n = DocsGlobal.mUserId.indexOf("@");
		if (n >= 0) {
			id = DocsGlobal.mUserId.substring(0, n);
		}
		mMyPath = DocsGlobal.mUserAlias + "(" + id + ")" + "_" + DocsGlobal.mUserId + "/";

		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 1);

		if (mType == 1) {
			mTitle.setText(R.string.docs_servercontent_content);
		} else if (mType == 2) {
			mTitle.setText(R.string.docs_servercontent_writing);
			// mPathIndex is still -1 here, so in type 3 open, delete, upload and create folder
			// start disabled, and in type 2 a teacher's create folder does too.
			enableButton();
		} else if (mType == 3) {
			mTitle.setText(R.string.docs_servercontent_note);
			enableButton();
		}

		// Created before setRootPath because its createFolder calls pass this handler; built on
		// the UI thread, so handleMessage runs there and may touch views.
		mFtpHandler = new Handler(fileTransHandlerListener);

		// After this the root becomes entry 0 of the back stack.
		mPathList.clear();
		mPathIndex = -1;
		setRootPath(mType);
		setCurPath(mRootPath);

		// The listing comes back as a GET_LIST message; that case checks for a null adapter before
		// refreshing it.
		mFtp.getList(mFtpHandler, mRootPath);

		serverContentAdapter = new ServerContentAdapter();
		setListAdapter(serverContentAdapter);

		changeState(STATE_SELECT);
	}

	/**
	 * add(index, path) inserts rather than replaces. After going back and entering another folder,
	 * older deeper entries shift right but stay in the list; getPrevPath only reads below the
	 * index, so they are never returned.
	 */
	private void setCurPath(String path) {
		mCurPath = path;
		mPathList.add(++mPathIndex, path);
	}

	/**
	 * Returns "" at the root without changing anything; otherwise steps down one entry and makes
	 * it current. Example: [root, root/A/, root/A/B/] at index 2 moves to index 1 and returns
	 * root/A/.
	 */
	private String getPrevPath() {
		if (mPathIndex <= 0) {
			return "";
		} else {
			mPathIndex--;
			mCurPath = mPathList.get(mPathIndex);
		}

		return mCurPath;
	}

	/**
	 * Depth rules. In type 3, index 0 is the teacher root holding the estimate and homework
	 * folders, so open, delete and upload need index 1 or more. A teacher's create folder needs
	 * index 2, below a student folder; a student's needs index 1. In type 2 only a teacher's
	 * create folder is managed, enabled below the root.
	 */
	private void enableButton() {
		if (mType == 2) {
			if (DocsGlobal.mIsTeacher == true) {
				if (mPathIndex <= 0) {
					mCreateFolder.setEnabled(false);
				} else {
					mCreateFolder.setEnabled(true);
				}
			}
		} else if (mType == 3) {
			if (mPathIndex <= 0) {
				mOpen.setEnabled(false);
				mDelete.setEnabled(false);
				mUpload.setEnabled(false);
			} else {
				mOpen.setEnabled(true);
				mDelete.setEnabled(true);
				mUpload.setEnabled(true);
			}

			if (DocsGlobal.mIsTeacher == true) {
				if (mPathIndex <= 1) {
					mCreateFolder.setEnabled(false);
				} else {
					mCreateFolder.setEnabled(true);
				}
			} else {
				if (mPathIndex <= 0) {
					mCreateFolder.setEnabled(false);
				} else {
					mCreateFolder.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Each level is created on the server before the path descends into it, and mRootPath ends as
	 * the deepest level. Example: type 2 for a student is the writing storage, then teacherId/,
	 * then mMyPath.
	 */
	private void setRootPath(int type) {
		String path = "";

		if (type == 1) {
			// When mProjectSubID is 4200 the base is mMyContentStorage instead of
			// mServerContentStorage; either base then gets a user id folder.
			if (DocsGlobal.mProjectSubID == 4200) {
				mRootPath = DocsGlobal.mMyContentStorage;
				mFtp.createFolder(mFtpHandler, mRootPath);
				mRootPath = mRootPath + DocsGlobal.mUserId + "/";
				mFtp.createFolder(mFtpHandler, mRootPath);
			} else {
				mRootPath = DocsGlobal.mServerContentStorage;
				mFtp.createFolder(mFtpHandler, mRootPath);
				mRootPath = mRootPath + DocsGlobal.mUserId + "/";
				mFtp.createFolder(mFtpHandler, mRootPath);
			}
		} else if (type == 2) {
			mRootPath = DocsGlobal.mWritingContentStorage;
			mFtp.createFolder(mFtpHandler, mRootPath);
			mRootPath = mRootPath + DocsGlobal.mTeacherId + "/";
			mFtp.createFolder(mFtpHandler, mRootPath);

			if (DocsGlobal.mIsTeacher == false) {
				mRootPath = mRootPath + mMyPath;
				mFtp.createFolder(mFtpHandler, mRootPath);
			}
		} else if (type == 3) {
			mRootPath = DocsGlobal.mNoteContentStorage;
			mFtp.createFolder(mFtpHandler, mRootPath);
			mRootPath = mRootPath + DocsGlobal.mTeacherId + "/";
			mFtp.createFolder(mFtpHandler, mRootPath);

			// Type 3 also creates the estimate and homework folders under the teacher root. For a
			// student it adds a personal folder inside each, which is the target of the shortcut
			// in onListItemClick.
			path = mRootPath + mEPath;
			mFtp.createFolder(mFtpHandler, path);

			path = mRootPath + mHPath;
			mFtp.createFolder(mFtpHandler, path);

			if (DocsGlobal.mIsTeacher == false) {
				path = mRootPath + mEPath;
				path = path + mMyPath;
				mFtp.createFolder(mFtpHandler, path);

				path = mRootPath + mHPath;
				path = path + mMyPath;
				mFtp.createFolder(mFtpHandler, path);
			}
		}
	}

	/**
	 * Shows exactly one of the three bottom bars; callers follow it with notifyDataSetInvalidated
	 * so rows redraw their checkboxes for the new state.
	 */
	private void changeState(int state) {
		switch (state) {
		case STATE_SELECT:
			mState = STATE_SELECT;
			mLayoutSelect.setVisibility(View.VISIBLE);
			mLayoutOpenChk.setVisibility(View.INVISIBLE);
			mLayoutDeleteChk.setVisibility(View.INVISIBLE);
			// Leaving a checkbox mode, the select-all buttons start again at "select all".
			mOpenSelectall.setText(R.string.docs_servercontent_selectall);
			mOpenSelectall.setTag(0);
			mDeleteSelectall.setText(R.string.docs_servercontent_selectall);
			mDeleteSelectall.setTag(0);
			break;
		case STATE_OPEN_CHKBOX:
			mState = STATE_OPEN_CHKBOX;
			mLayoutSelect.setVisibility(View.INVISIBLE);
			mLayoutOpenChk.setVisibility(View.VISIBLE);
			mLayoutDeleteChk.setVisibility(View.INVISIBLE);
			break;
		case STATE_DELETE_CHKBOX:
			mState = STATE_DELETE_CHKBOX;
			mLayoutSelect.setVisibility(View.INVISIBLE);
			mLayoutOpenChk.setVisibility(View.INVISIBLE);
			mLayoutDeleteChk.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Folder taps navigate only in STATE_SELECT. In the checkbox modes the tap does nothing
		// and the row's checkbox records the choice.
		ServerContentItem item = serverContentAdapter.getContentItem(position);

		if (item.isDir == true) {
			if (mState == STATE_SELECT) {
				String newPath = null;

				// A student tapping the estimate or homework folder in type 3 jumps straight into
				// their own subfolder, two segments deeper, yet pushes only one stack entry. The
				// title is compared without its owner suffix, so "estimate_teacherId" shows and
				// compares as the bare estimate string.
				if (mType == 3 && DocsGlobal.mIsTeacher == false && item.title.equalsIgnoreCase(getResources().getString(R.string.docs_servercontent_note_estimate))) {
					newPath = mCurPath + mEPath + mMyPath;
				} else if (mType == 3 && DocsGlobal.mIsTeacher == false && item.title.equalsIgnoreCase(getResources().getString(R.string.docs_servercontent_note_homework))) {
					newPath = mCurPath + mHPath + mMyPath;
				} else {
					// Appending the owner suffix back restores the real server folder name.
					newPath = mCurPath + item.getTitleWithOwner() + "/";
				}

				mFtp.getList(mFtpHandler, newPath);
				setCurPath(newPath);

				// Refreshes the depth-dependent buttons for the new mPathIndex.
				if (mType == 2 || mType == 3) {
					enableButton();
				}
			}
		} else if (mState == STATE_SELECT) {
			// In the checkbox modes a file tap is ignored, as a folder tap is; the checkbox chooses.
			if (item.isAvailableOpen() == true && isInsideDocsFolder(DocsGlobal.getStoragePath_Docs() + item.title)) {
				// If a file of this name already exists locally, the user is told so, nothing is
				// queued and the activity stays open.
				if (DocsFragment.mThis.isDuplicateFile(item.title, "Image")) {
					GlobalFunc.MessageBox(this, R.string.docs_fileshare_add, R.string.docs_fileshare_fail_duplicatefile);

					return;
				}

				// The local copy drops the owner suffix while the server path keeps it. Example:
				// "a.png_u1" is read from mCurPath + "a.png_u1" and saved as Docs/a.png.
				String toPath = DocsGlobal.getStoragePath_Docs() + item.title;
				String fromPath = mCurPath + item.getTitleWithOwner();

				if (mFtp != null) {
					// Progress goes to DocsFragment's handler, not this activity's, and the
					// activity finishes right after queueing.
					mFtp.downloadListAdd(DocsFragment.mThis.mFtpHandler, DocsGlobal.mUserDocsName, 1, "Image", item.title, toPath, fromPath, mType);
				}

				finish();
			} else {
				String message = getResources().getString(R.string.docs_servercontent_open_fail_notsupport);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			// At the root getPrevPath returns "" and only a toast is shown; enableButton still
			// runs so the buttons match the depth.
			String prevPath = getPrevPath();
			if (prevPath.isEmpty() == false) {
				mFtp.getList(mFtpHandler, prevPath);
			} else {
				String message = getResources().getString(R.string.docs_servercontent_rootfolder);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
			if (mType == 2 || mType == 3) {
				enableButton();
			}
		} else if (v == mOpen) {
			// Open and delete modes are entered only when the folder has rows; invalidating makes
			// getView redraw the checkboxes for the new mState.
			if (itemList.size() > 0) {
				changeState(STATE_OPEN_CHKBOX);
				serverContentAdapter.notifyDataSetInvalidated();
			} else {
				String message = getResources().getString(R.string.docs_servercontent_emptyfolder);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v == mDelete) {
			if (itemList.size() > 0) {
				changeState(STATE_DELETE_CHKBOX);
				serverContentAdapter.notifyDataSetInvalidated();
			} else {
				String message = getResources().getString(R.string.docs_servercontent_emptyfolder);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v == mOpenOk) {
			// Queues every checked file that is openable and resolves inside the docs folder. The
			// activity finishes only if at least one was queued; otherwise it shows a toast and
			// stays in open mode.
			boolean is_selected = false;

			for (ServerContentItem item : itemList) {
				if (item.check && item.isAvailableOpen() && isInsideDocsFolder(DocsGlobal.getStoragePath_Docs() + item.title)) {
					String toPath = DocsGlobal.getStoragePath_Docs() + item.title;
					String fromPath = mCurPath + item.getTitleWithOwner();

					if (mFtp != null) {
						mFtp.downloadListAdd(DocsFragment.mThis.mFtpHandler, DocsGlobal.mUserDocsName, 1, "Image", item.title, toPath, fromPath, mType);
					}

					is_selected = true;
				}
			}

			if (is_selected == true) {
				finish();
			} else {
				String message = getResources().getString(R.string.docs_servercontent_noselectfile);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v == mUpload) {
			// Opens the image gallery; the picked image is handled in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
		} else if (v == mCreateFolder) {
			createFolder();
		} else if (v == mOpenCancel) {
			// Clears every check so a later selection mode starts empty.
			for (ServerContentItem item : itemList) {
				item.check = false;
			}

			changeState(STATE_SELECT);
			serverContentAdapter.notifyDataSetInvalidated();
		} else if (v == mOpenSelectall) {
			// Example: with tag 0, openable files are checked and folders and other files are
			// cleared, then the tag becomes 1; the next press clears everything and sets it back
			// to 0.
			int selectall = (int) mOpenSelectall.getTag();

			for (ServerContentItem item : itemList) {
				if (selectall == 0 && item.isAvailableOpen() == true) {
					item.check = true;
				} else {
					item.check = false;
				}
			}

			if (selectall == 1) {
				mOpenSelectall.setText(R.string.docs_servercontent_selectall);
				mOpenSelectall.setTag(0);
			} else {
				mOpenSelectall.setText(R.string.docs_servercontent_unselectall);
				mOpenSelectall.setTag(1);
			}

			serverContentAdapter.notifyDataSetInvalidated();
		} else if (v == mDeleteOk) {
			boolean is_selected = false;

			for (ServerContentItem item : itemList) {
				if (item.check) {
					// Folder paths get a trailing "/" and go to deleteFolder, files go to
					// deleteFile; failures return as DELETE_FOLDER_FAIL or DELETE_FILE_FAIL
					// toasts.
					if (item.isDir) {
						String path = mCurPath + item.getTitleWithOwner() + "/";
						if (mFtp != null) {
							mFtp.deleteFolder(mFtpHandler, path);
						}
					} else {
						String path = mCurPath + item.getTitleWithOwner();
						if (mFtp != null) {
							mFtp.deleteFile(mFtpHandler, path);
						}
					}
					is_selected = true;
				}
			}

			// The relist replaces itemList, so the old checks disappear with it.
			if (is_selected == true) {
				changeState(STATE_SELECT);
				mFtp.getList(mFtpHandler, mCurPath);
			} else {
				String message = getResources().getString(R.string.docs_servercontent_noselectfile);
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v == mDeleteCancel) {
			for (ServerContentItem item : itemList) {
				item.check = false;
			}

			changeState(STATE_SELECT);
			serverContentAdapter.notifyDataSetInvalidated();
		} else if (v == mDeleteSelectall) {
			// Delete select-all checks only the user's own entries, folders included, as
			// isAvailableDelete decides.
			int selectall = (int) mDeleteSelectall.getTag();

			for (ServerContentItem item : itemList) {
				if (selectall == 0 && item.isAvailableDelete() == true) {
					item.check = true;
				} else {
					item.check = false;
				}
			}

			if (selectall == 1) {
				mDeleteSelectall.setText(R.string.docs_servercontent_selectall);
				mDeleteSelectall.setTag(0);
			} else {
				mDeleteSelectall.setText(R.string.docs_servercontent_unselectall);
				mDeleteSelectall.setTag(1);
			}

			serverContentAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Receives every DocsFtp result for this screen on the UI thread, refreshing the list, driving
	 * the upload progress dialog or showing a failure toast.
	 */
	private Handler.Callback fileTransHandlerListener = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is created lazily on the first message, so the progress and
			// upload-finished cases can always use it.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(ServerContentListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}

			Bundle bundle = msg.getData();

			switch (msg.what) {
			case DocsFtp.GET_LIST: // file list received
				// Rebuilds itemList first, so the adapter already sees the new rows when it is
				// notified.
				getServerContentItem();

				if (serverContentAdapter != null) {
					serverContentAdapter.notifyDataSetChanged();
				}
				break;

			// A finished upload reloads mCurPath, so the uploaded file shows in the list.
			case DocsFtp.UPLOAD_FINISH: // upload finished, reload the current folder
				mProgressDialog.dismiss();
				mFtp.getList(mFtpHandler, mCurPath);
				break;
			case DocsFtp.CREATE_FOLDER_FAIL: // folder creation failed
				Toast.makeText(ServerContentListActivity.this, R.string.docs_servercontent_createfolder_fail, Toast.LENGTH_LONG).show();
				break;

			case DocsFtp.DELETE_FILE_FAIL: // file deletion failed
				Toast.makeText(ServerContentListActivity.this, R.string.docs_servercontent_deletefile_fail, Toast.LENGTH_LONG).show();
				break;

			case DocsFtp.DELETE_FOLDER_FAIL: // folder deletion failed
				Toast.makeText(ServerContentListActivity.this, R.string.docs_servercontent_deletefolder_fail, Toast.LENGTH_LONG).show();
				break;

			case DocsFtp.UPLOAD_FAIL: // upload failed
				mProgressDialog.dismiss();
				Toast.makeText(ServerContentListActivity.this, R.string.docs_file_upload_fail, Toast.LENGTH_SHORT).show();
				break;

			case DocsFtp.UPLOAD_PROGRESS: // upload progress
				// Each progress message resets the max and the current value before show, so the
				// first progress message also opens the dialog.
				int curr = bundle.getInt(DocsFtp.PROGRESS_CURR);
				int total = bundle.getInt(DocsFtp.PROGRESS_TOTAL);
				mProgressDialog.setTitle(R.string.docs_file_upload);
				mProgressDialog.setMax(total);
				mProgressDialog.setProgress(curr);
				mProgressDialog.show();
				break;

			case DocsFtp.CONNECTION_FAIL: // server connection failed, also when an upload cannot reconnect
				mProgressDialog.dismiss();
				String message = getResources().getString(R.string.docs_fileserver_connect_fail);
				Toast toast = Toast.makeText(ServerContentListActivity.this, message, Toast.LENGTH_SHORT);
				toast.show();
				break;

			default:
				break;
			}

			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	};

	/**
	 * Clears itemList, toggles the empty view on the raw count, then lets each new item insert
	 * itself.
	 */
	private void getServerContentItem() {
		List<FileInfo> fileInfoList = mFtp.getFileInfoList();
		itemList.clear();

		if (fileInfoList.size() > 0) {
			mEmptyView.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}

		for (FileInfo file : fileInfoList) {
			// set adds the item to itemList itself, so the constructed object needs no variable
			// here.
			new ServerContentItem().set(file);
		}
	}

	/**
	 * Works on itemList live; getItem and getContentItem return the same row.
	 */
	public class ServerContentAdapter extends BaseAdapter {
		public int getCount() {
			return itemList.size();
		}

		public ServerContentItem getItem(int position) {
			return itemList.get(position);
		}

		/**
		 * The position doubles as the id, because rows have no stable key.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.docs_servercontent_list_item, parent, false);

				holder = new ViewHolder();
				holder.ctlIcon = convertView.findViewById(R.id.icon);
				holder.ctlTitle = convertView.findViewById(R.id.title);
				holder.ctlSize = convertView.findViewById(R.id.size);
				holder.ctlOwner = convertView.findViewById(R.id.owner);
				holder.ctlCheck = convertView.findViewById(R.id.itemCheck);

				convertView.setTag(holder);

				// The listener is attached once per inflated row and reads its item from the
				// checkbox tag. That tag is reset on every bind, so a recycled row writes to the
				// item it currently shows.
				holder.ctlCheck.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox chkSelected = (CheckBox) v;
						ServerContentItem item = (ServerContentItem) chkSelected.getTag();
						item.check = chkSelected.isChecked();
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ServerContentItem item = itemList.get(position);

			// In open mode folders have no checkbox and files that cannot be opened show a
			// disabled one. In delete mode every row shows one, enabled only for the user's own
			// entries.
			if (mState == STATE_OPEN_CHKBOX) {
				if (item.isDir == true) {
					holder.ctlCheck.setVisibility(View.INVISIBLE);
				} else {
					holder.ctlCheck.setVisibility(View.VISIBLE);

					if (item.isAvailableOpen() == true) {
						holder.ctlCheck.setEnabled(true);
					} else {
						holder.ctlCheck.setEnabled(false);
					}
				}
			} else if (mState == STATE_DELETE_CHKBOX) {
				holder.ctlCheck.setVisibility(View.VISIBLE);

				if (item.isAvailableDelete() == true) {
					holder.ctlCheck.setEnabled(true);
				} else {
					holder.ctlCheck.setEnabled(false);
				}
			} else {
				holder.ctlCheck.setVisibility(View.INVISIBLE);
			}

			holder.ctlIcon.setImageResource(item.iconResId);
			holder.ctlTitle.setText(item.title);
			holder.ctlSize.setText(item.size);
			holder.ctlOwner.setText(item.owner);
			// setChecked does not fire the click listener, so rebinding a row never writes back
			// into an item.
			holder.ctlCheck.setChecked(item.check);
			holder.ctlCheck.setTag(item);

			return convertView;
		}

		public ServerContentItem getContentItem(int position) {
			return itemList.get(position);
		}
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView ctlIcon;
		TextView ctlTitle;
		TextView ctlSize;
		TextView ctlOwner;
		CheckBox ctlCheck;
	}

	/**
	 * One server entry, split into display fields, with the check state used by both selection
	 * modes.
	 */
	public class ServerContentItem {
		String name = null;
		String ext = null;
		String title = null;
		String size = null;
		String owner = null;
		boolean check = false;
		boolean isDir = false;
		int iconResId;

		public ServerContentItem() {
		}

		public void set(FileInfo file) {
			// Example: "report.png_u1@mail" gives title "report.png", owner "u1@mail", name
			// "report" and ext "png". Everything after the last underscore is taken as the owner,
			// and a name with no underscore leaves owner null.
			String temp = file.getFile();
			int n = temp.lastIndexOf("_");

			if (n < 0) {
				title = temp;
			} else {
				title = temp.substring(0, n);
				owner = temp.substring(n + 1);
			}

			n = title.lastIndexOf(".");

			if (n < 0) {
				name = title;
				ext = "";
			} else {
				name = title.substring(0, n);
				ext = title.substring(n + 1);
			}

			isDir = file.isDirectory();
			if (isDir == true) {
				size = "";
				iconResId = R.drawable.docs_fileicon_folder;
			} else {
				size = FileSize(file.getLength());
				iconResId = R.drawable.docs_fileicon_image;
			}

			check = false;

			// A folder is inserted before the first file, so folders stay ahead of files in
			// arrival order. Example: [D1, F1] plus D2 gives [D1, D2, F1].
			if (isDir == true) {
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).isDir == false) {
						itemList.add(i, this);
						return;
					}
				}

				itemList.add(this);
			} else {
				itemList.add(this);
			}
		}

		/**
		 * Reverses the split in set: title "a.png" with owner "u1" gives "a.png_u1", and with no
		 * owner the bare title.
		 */
		public String getTitleWithOwner() {
			if (owner != null) {
				return title + "_" + owner;
			}

			return title;
		}

		/**
		 * Folders never qualify; the extension must be one of the six listed, ignoring case, and a
		 * name with no dot has ext "" and fails.
		 */
		public boolean isAvailableOpen() {
			if (isDir == true) {
				return false;
			}

			if (ext.compareToIgnoreCase("png") == 0 || ext.compareToIgnoreCase("jpg") == 0 || ext.compareToIgnoreCase("jpeg") == 0 || ext.compareToIgnoreCase("bmp") == 0 || ext.compareToIgnoreCase("gif") == 0 || ext.compareToIgnoreCase("pdf") == 0) {
				return true;
			}

			return false;
		}

		/**
		 * Only entries whose owner suffix equals the user id, ignoring case, are deletable;
		 * entries without a suffix never are.
		 */
		public boolean isAvailableDelete() {
			if (owner != null && owner.compareToIgnoreCase(DocsGlobal.mUserId) == 0) {
				return true;
			}

			return false;
		}

		/**
		 * The unit index comes from floor(log1024(size)). Example: 1536 gives index 1 and
		 * 1536/1024 = 1.5, shown as "1.5 kB"; 500 gives index 0 and "500 B".
		 */
		private String FileSize(long size) {
			if (size <= 0)
				return "0";

			final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

			return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case REQUEST_PHOTO_ALBUM: {
			if (resultCode != RESULT_OK) {
				return;
			}

			// A null path shows the gallery failure message; a path whose file does not exist gets
			// its own message from isValidImage.
			String strPickImagePath = loadAlbum(intent);
			if (strPickImagePath == null) {
				GlobalFunc.MessageBox(this, R.string.docs_file_upload, R.string.docs_file_upload_fail_picasa);

				break;
			} else if (isValidImage(strPickImagePath) == false) {
				break;
			}

			// The last "/" segment is the file name. Example: "/storage/DCIM/p.jpg" uploads to
			// mCurPath + "p.jpg_" + user id, so the listing shows the uploader as owner and allows
			// them to delete it.
			String tokens[] = strPickImagePath.split("\\/");
			String fileName = tokens[tokens.length - 1];

			String toPath = mCurPath + fileName + "_" + DocsGlobal.mUserId;

			if (mFtp != null) {
				// Progress and the finish or failure message come to mFtpHandler, which drives the
				// progress dialog and reloads mCurPath when the upload finishes.
				mFtp.uploadListAdd(mFtpHandler, DocsGlobal.mUserDocsName, 1, "Image", fileName, strPickImagePath, toPath);
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 갤러리(사진앨범) 다루기
	 */
	public String loadAlbum(Intent intent) {
		// Reads the DATA column of the picked image from the first cursor row and closes the
		// cursor before returning.
		Uri data = intent.getData();
		String[] proj = { MediaStore.Images.Media.DATA }; // 지정한 URI에서 정렬되지 않은 모든 행을 가져온다.
		Cursor cursor = getContentResolver().query(data, proj, null, null, null);

		cursor.moveToFirst();
		int column_index = cursor.getColumnIndex(proj[0]);
		String path_picasa = cursor.getString(column_index);

		cursor.close();
		return path_picasa;
	}

	/**
	 * Both paths are made canonical, then the target must start with the base plus a separator.
	 * Example: base /sdcard/Docs with title "../x.png" resolves to /sdcard/x.png and fails; the
	 * base folder itself fails too. Any IOException also returns false.
	 */
	private boolean isInsideDocsFolder(String path) {
		try {
			File base = new File(DocsGlobal.getStoragePath_Docs()).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isValidImage(String strImagePath) {
		if (strImagePath == null) {
			return false;
		}

		File file = new File(strImagePath);
		if (file.exists() == false) {
			GlobalFunc.MessageBox(this, R.string.docs_file_upload, R.string.docs_file_upload_fail_nofile);

			return false;
		}

		return true;
	}

	/**
	 * Asks for a folder name in a dialog that only its buttons can close. An empty name does
	 * nothing; otherwise "_" and the user id are appended, so the creator can later delete the
	 * folder, and the current folder is listed again.
	 */
	private void createFolder() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.docs_servercontent_create_folder, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = promptsView.findViewById(R.id.edit_foldername);
		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String folderName = userInput.getText().toString();

				if (folderName.isEmpty() == false) {
					String path = mCurPath + folderName + "_" + DocsGlobal.mUserId + "/";
					mFtp.createFolder(mFtpHandler, path);
					mFtp.getList(mFtpHandler, mCurPath);
				}
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
