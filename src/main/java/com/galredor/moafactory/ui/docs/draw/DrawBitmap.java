/*
 * Draws a bitmap with its top-left corner at mRectF. For the two screen-capture tools,
 * construction queues an FTP download. The handler callback then records the local path, sizes the
 * rectangle and focus rectangle to the image, draws it onto the last canvas seen, and invalidates
 * the selected BoardView. For the MARK tool, a drawable resource is drawn and sized in
 * beginDrawing. Undo, redo and erase only switch the visibility flag. Every draw call decodes the
 * image again and recycles it afterwards.
 */
package com.galredor.moafactory.ui.docs.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.data.DrawObjFile;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.ftp.DocsFtp;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class DrawBitmap extends DrawObj  {

    private RectF mRectF;
    private String mFileName;
    /**
     * The most recent canvas passed to draw. The download callback draws into it, so an image that
     * finishes before any draw call is only shown by later draw calls.
     */
    private Canvas mCanvas=null;
    /**
     * Stays null until a download finishes, and until then draw skips capture images.
     */
    private String mDownloadImagePath=null;


    //handler
    private Handler mFtpHandler = null;
    /**
     * Runs on the thread that created mFtpHandler in init. Returning false lets the Handler's own
     * handleMessage also run.
     */
    private Handler.Callback fileTransHandlerListener = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case DocsFtp.DOWNLOAD_FINISH: //download ok
                    mDownloadImagePath = bundle.getString(DocsFtp.PAGEINFO_LOCALPATH);
                    Bitmap bmp = BitmapFactory.decodeFile(mDownloadImagePath);

                    //set width, height
                    if (bmp != null) {
                        // The rectangle takes the image's pixel size. If decoding fails, the
                        // rectangle keeps its old right and bottom edges.
                        mRectF.right = mRectF.left + bmp.getWidth();
                        mRectF.bottom = mRectF.top + bmp.getHeight();
                    }
                    mFocusRect = new RectF(mRectF);
                    mFocusRect.sort();

                    if (mShow==true && mCanvas!=null && bmp !=null ) {
                        //draw
                        mCanvas.drawBitmap(bmp, mRectF.left, mRectF.top, mDrawPen);

                        DocsListManage boardViewManage = mUserDocsManage.getDocsListManage();
                        if (boardViewManage != null) {
                            // The selected view is cast to BoardView, so it has to be one.
                            BoardView boardView = (BoardView) boardViewManage.getSelectedView();
                            boardView.invalidate();
                        }

                        bmp.recycle();
                    }
                    break;
                case DocsFtp.DOWNLOAD_FAIL: //download fail
                    Toast.makeText(DocsFragment.mContext, R.string.docs_file_download_fail, Toast.LENGTH_SHORT).show();
                    break;
                case DocsFtp.CONNECTION_FAIL: //file server connect fail
                    Toast.makeText(DocsFragment.mContext, R.string.docs_fileserver_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    };

    /**
     * These initializers read DocsFragment.mThis while the object is being built, so a
     * DocsFragment instance must already exist before any constructor runs, including the
     * no-argument one.
     */
    private DocsFtp.IFTPAction mFtp = DocsFragment.mThis.mFtp;
    private UserDocsManage mUserDocsManage = DocsFragment.mThis.mUserDocsManage;



    /**
     * Does not call init, which leaves mRectF and mFtpHandler null until init is called.
     */
    public DrawBitmap() {
        super();
    }

    public DrawBitmap(int tool) {
        super(tool);
        init(tool,"");
    }
    public DrawBitmap(int tool, String fileFullPath) {
        super(tool);
        init(tool, fileFullPath);
    }

    /**
     * Queues the download only for a capture tool with a non-empty file name. The remote path is
     * built from DocsGlobal.mRemoteFileStorage using the sub-room number and the file name, and
     * the local path is the docs storage path followed by the file name.
     */
    public void init(int tool, String fileFullPath) {
        this.mFileName = fileFullPath;
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one.
        mFtpHandler = new Handler(fileTransHandlerListener);
        if (tool == ToolBox.SCRCAPRECT || tool == ToolBox.SCRCAPWINDOW) {
            if (this.mFileName.isEmpty() == false) {
                String remoteFile = String.format(DocsGlobal.mRemoteFileStorage,Long.toString(DocsGlobal.mSubRoomNo),this.mFileName);
                mFtp.downloadListAdd(mFtpHandler, (DocsGlobal.getStoragePath_Docs())+mFileName, remoteFile);
            }
        }
        // Creating mRectF after queuing the download is safe, because the callback is delivered
        // through this thread's Looper and so cannot run before init returns.
        mRectF = new RectF();
    }

    public void isApplyDensity(boolean applyDensity) {
        mIsApplyDensity = applyDensity;
    }

    /**
     * The canvas is stored before the visibility check, so the download callback still has a
     * target while the object is hidden.
     */
    public void draw(Canvas canvas) {
        mCanvas = canvas; //for msgHandler

        if (mShow == false || mCanvas ==null)
            return;

        if (mTool == ToolBox.SCRCAPRECT || mTool == ToolBox.SCRCAPWINDOW) {
            if (mDownloadImagePath != null) {
                Bitmap bitmap =  BitmapFactory.decodeFile(mDownloadImagePath);
                if (bitmap != null) {
                    //draw
                    mCanvas.drawBitmap(bitmap, mRectF.left, mRectF.top, mDrawPen);
                    bitmap.recycle();
                }
            }
        }
        else if (mTool == ToolBox.MARK) {
            //draw img
            Bitmap bmp = BitmapFactory.decodeResource(DocsFragment.mThis.getResources(), R.drawable.docs_toolbtn_marking);
            mCanvas.drawBitmap(bmp, mRectF.left, mRectF.top, mDrawPen);
            bmp.recycle();
        }
    }

    /**
     * Scales the position once, the first time it is drawn after isApplyDensity(false). Example:
     * left 100 with density 2 and sample size 4 becomes 100*2/4 = 50. The flag is then set so the
     * scaling is not repeated.
     */
    public void draw(BoardView view, Canvas canvas) {

        //set Density
        if (mIsApplyDensity == false && view != null) {
            float sampleSize = view.getImageSampleSize();
            float density = view.getDensity();
            mRectF.left = mRectF.left*density / sampleSize;
            mRectF.top= mRectF.top*density / sampleSize;
            mFocusRect = new RectF(mRectF);
            mFocusRect.sort();

            mIsApplyDensity = true;
        }
        draw(canvas);
    }

    public void beginDrawing(float x, float y) {
        mOnDrawing = true;
        mRectF.left  = x;
        mRectF.top = y;

        // A MARK gets the drawable's size right away. For other tools, right and bottom stay as
        // they were until endDrawing.
        if (mTool == ToolBox.MARK) {
            //get img height and width
            Bitmap bmp = BitmapFactory.decodeResource(DocsFragment.mThis.getResources(), R.drawable.docs_toolbtn_marking);
            mRectF.right = mRectF.left+bmp.getWidth();
            mRectF.bottom = mRectF.top+bmp.getHeight();
            bmp.recycle();
        }
        mFocusRect = new RectF(mRectF);
        mFocusRect.sort();


    }

    public void endDrawing(float x, float y) {
        mOnDrawing = false;
        mRectF.right  = x;
        mRectF.bottom = y;

    }
    public void moveDrawing(float x, float y) {

    }
    public void cancelDrawing(float x, float y) {
    }

    @Override
    public void undo() {
        this.mShow = false;
    }

    @Override
    public void redo() {
        this.mShow = true;
    }

    public void erase() {
        this.mShow = false;
    }


    public void move(PointF offset) {
        mRectF.offset(offset.x,offset.y);
        if (mFocusRect != null) {
            mFocusRect.offset(offset.x,offset.y);
        }
    }

    public Point getLeftTop() {
        return new Point((int)mRectF.left, (int)mRectF.top);
    }
    public Point getRightBottom() {
        return new Point((int)mRectF.right, (int)mRectF.bottom);
    }
    public float getLeft() {
        return mRectF.left;
    }
    public float getTop() {
        return mRectF.top;
    }
    public float getRight() {
        return mRectF.right;
    }
    public float getBottom() {
        return mRectF.bottom;
    }

    /**
     * Only a visible bitmap can be hit by getInterSectObj.
     */
    @Override
    public boolean isInterSectObj() {
        if (mShow == true)
            return true;
        else
            return false;
    }

    /**
     * Only MARK records are read; for other tools the buffer is returned without being read. After
     * the shared header, a fixed 256-byte UTF-16LE name (128 characters) follows. The loaded
     * position is then replayed through beginDrawing and endDrawing, so the stored right and
     * bottom edges replace the drawable's size.
     */
    public void load(DrawObjFile drawFile, ByteBuffer buffer) {
        if(mTool != ToolBox.MARK) return; //mark bitmap
        super.load(drawFile,buffer);
        //DRAWINGBITMAP
        byte[] b_dataRead = new byte[256];

        buffer.get(b_dataRead);
        try{
            String strName = new String(b_dataRead,"UTF-16LE");
            mFileName= strName.trim();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        this.beginDrawing(mPosition.left, mPosition.top);
        this.endDrawing(mPosition.right, mPosition.bottom);
    }

}
