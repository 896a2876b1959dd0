package com.galredor.moafactory.ui.docs.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.ui.docs.FuncBox;
import com.galredor.moafactory.ui.docs.common.DocsDefine;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.common.GlobalVar;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.data.DrawObjManage;
import com.galredor.moafactory.ui.docs.data.UserDocsManage;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.ftp.DocsFtp;
import com.galredor.moafactory.ui.docs.toolbar.ToolBtnBase;
import com.galredor.moafactory.ui.list.content.server.submit.SubmitContentHandler;
import com.galredor.moafactory.ui.list.content.server.submit.SubmitContentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class BoardView extends ViewTouchImage {

	protected Context mContext;
	public int mPaperColor = 0xFFFFFFFF; // 판서이미지에서 빈공간 채울 색상 ARGB
	/**
	 * Shared by every BoardView; it is read only when a view is built for the common whiteboard.
	 */
	public static int allPaperColor = 0xFFFFFFFF; // static 참조형이므로 변수 공유 
	
	protected Bitmap mDrawBitmap      = null;		// 판서전체 화면을 가진 비트맵 버퍼
	protected Bitmap mBkBitmap 	      = null;		// 화이트보드 또는 화이트보드에 불러온 이미지
	protected Paint mDrawBitmapPaint;		// 비트맵 버퍼의 페인트 객체
	/**
	 * 0 means not yet computed; see getImageSampleSize.
	 */
	protected int mImageSampleSize = 0;		// 디코딩할 비트맵의 크기를 줄이기 위한 Sample Size
	protected float mDensity = 0.0f;		// 디코딩할 비트맵의 실제 위치를 찾기 위한 이전/이후 density 비율
	
	protected String mUserDocsName;			// 교육일자
	protected String mGroupName;			// 그룹네임(차수), '1', 'ALL'
	protected String mPageName;				// 페이지 네임, 'page1', 'page2'
	protected String mBkFilePath;			// 화이트보드 또는 이미지파일 경로
	
	protected int mContentType = 0; 			// 현재 그리기 하는 판서의 컨텐츠 유형
	protected String mServerPath = null;		// 현재 송수신하는 판서의 상위(교수)폴더
	protected String mServerPath_OwnerID = null;// 현재 송수신하는 판서의 학습자 아이디 
	
	protected Handler mFtpHandler = null;		// 파일전송 핸들러 
	
	protected DocsFtp.IFTPAction mFtp = null;
	protected ProgressDialog mProgressDialog = null;
	
	protected UserDocsManage mUserDocsManage = null;
	protected ToolBtnBase.IToolBtn mToolBtn = null;

	public BoardView(Context context) {
		super(context);
	}

	public BoardView(Context context, ToolBox toolbox, String userDocsName, String groupName, String pageName, String bkFilePath) {
		super(context);
		mContext = context;
		mToolBox = toolbox;
		mUserDocsName = userDocsName; // 교육일자
		mGroupName = groupName; // 그룹네임(차수), '1', 'ALL'
		mPageName = pageName; // 페이지 네임, 'page1', 'page2'
		
		// The common whiteboard copies the shared static color once, at construction. Later
		// changes to allPaperColor do not affect views that already exist. mUserDocsName must be
		// non-null here.
		if (mUserDocsName.equalsIgnoreCase("EMEETPLUS4_COMMON_WB")) // 공용 화이트보드에서는 공통 종이 색상 사용
			mPaperColor = allPaperColor;		
		
		setBackgroundResource(R.color.board_view_bg);
		
		mDrawBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mDrawBitmapPaint.setAntiAlias(true);
		mDrawBitmapPaint.setDither(true);

		mBkFilePath = bkFilePath;
		
		mFtpHandler = new Handler(fileTransHandlerListener);	
		
		setFitMode(FIT_WIDTH); // 이미지를 화면높이에 맞춤
	}
	
	public void setFuncBox(FuncBox funcBox) {
		mFtp = funcBox.mFuncFtp.getFtpInstance();
		if (funcBox.mFuncToolBtn != null)
			mToolBtn = funcBox.mFuncToolBtn.getToolBtnInstance();
		mUserDocsManage = funcBox.mUserDocsManage;
	}
	
	/**
	 * 화이트보드에 텍스트 적용
	 */
	public void setBkText(String text, int x, int y, int color, int fontsize) {
		// Text is drawn into the background bitmap itself, so it becomes part of saved images.
		// Nothing happens once the bitmap is recycled.
		if (mBkBitmap != null && !mBkBitmap.isRecycled()) {
			Canvas canvas = new Canvas(mBkBitmap);
			Paint p = new Paint(Paint.DITHER_FLAG);
			p.setAntiAlias(true);
			p.setDither(true);
			p.setColor(color);
			p.setStyle(Paint.Style.FILL);
			p.setTextSize((float)fontsize);
			float fontWH = fontsize;
			float textY = 0.0f;

			String[] splitText = text.split("\n");
			for (int i = 0; i < splitText.length; i++) {
				canvas.drawText(splitText[i], x, y + textY, p);
		        Rect textBounds = new Rect();
		        p.getTextBounds(splitText[i], 0, splitText[i].length(), textBounds);
		        // 줄 높이에 30% 여백 추가
		        fontWH = (float) (textBounds.height() + textBounds.height() * 0.3);
		        textY += fontWH;
			}
			
			invalidate();
		}
	}
	
	/**
	 * 현재 그리기하는 판서의 컨텐츠 유형 설정
	 */
	public void setContentType(int type) {
		mContentType = type;
	}

	/**
	 * 서버통신시 필요한 값들 설정
	 */
	public void setServerPath(String serverPath) {
		mServerPath = serverPath;
	}
	
	public void setServerPath_OwnerID(String ownerID) {
		mServerPath_OwnerID = ownerID;
	}

	/**
	 * 배경 비트맵 리턴
	 */
	public Bitmap getBkBitmap() {
		if ((mBkBitmap == null) || (mBkBitmap.isRecycled()))
			return null;

		return mBkBitmap;
	}

	/**
	 * 판서 그림이 그려진 비트맵 리턴
	 */
	public Bitmap getDrawBitmap() {
		if ((mDrawBitmap == null) || (mDrawBitmap.isRecycled()))
			return null;

		return mDrawBitmap;
	}
	
	/**
	 * 그룹네임(차수) 리턴 
	 * 
	 * @return
	 */
	public String getGroupName() {
		return mGroupName;
	}
	
	/**
	 * 페이지 네임 리턴 
	 * 
	 * @return
	 */
	public String getPageName() {
		return mPageName;
	}
	
	/**
	 * 백그라운드 이미지 파일 풀경로 리턴
	 * 
	 * @return
	 */
	public String getBkFilePath() {
		if (DocsGlobal.isEmptyWhiteBoard(mGroupName, mBkFilePath) == false && mBkFilePath != null) {
			return mBkFilePath;
		}
		else {
			// Empty whiteboards, or a null path, use the key group_page, for example "1_page1",
			// instead of a file path.
			return mGroupName + "_" + mPageName;
		}
	}
	
	/**
	 * 백그라운드 이미지 파일 이름 리턴
	 * 
	 * @return
	 */
	public String getBkFileName() {
		if (DocsGlobal.isEmptyWhiteBoard(mGroupName, mBkFilePath) == false && mBkFilePath != null) {
			return DocsGlobal.fileNameExt(mBkFilePath);
		}
		else {
			return mGroupName + "_" + mPageName;
		}
	}
	
	public void calculateSampleSize(BitmapFactory.Options options) {
		int screenSize = this.getResources().getConfiguration().screenLayout; 

		float fx = 0.0f;
		float fy = 0.0f;
		float fCompare = 0.0f;
		
		fx = (float)options.outWidth / (float)DocsGlobal.mDisplayWidth;
		fy = (float)options.outHeight / (float)DocsGlobal.mDisplayHeight;
		
		// 가로/세로 비율 중 큰 값 기준
		fCompare = fx;
		// Uses the larger of the width and height ratios. A 4000x2000 image on a 1920x1080 display
		// gives 2.08 and 1.85, so inSampleSize is 2.
		if (!(fCompare > fy))
			fCompare = fy;
		
		if (fCompare >= 8.0f)
			options.inSampleSize = 8;
		else if (fCompare >= 6.0f) 
			options.inSampleSize = 6;
		else if (fCompare >= 4.0f) 
			options.inSampleSize = 4;
		else if (fCompare >= 2.0f) 
			options.inSampleSize = 2;
		else
			options.inSampleSize = 1;
		
	}
	
	public float getDensity() {
		// A density of 0 means not yet computed. Computing it also sets mImageSampleSize.
		if (mDensity == 0.0f)
			getImageDensityAndSamplesize();
		return mDensity;
	}
	
	public int getImageSampleSize() {
		if (mImageSampleSize == 0)
			getImageDensityAndSamplesize();
		return mImageSampleSize;
	}
	
	/**
	 * 외부에서 BoardView 객체를 생성하고, Bitmap을 디코딩하려할 때, 이전 버전에서 불러온 판서 캡쳐 이미지와의 화면 맞춤 비율 차이를 고려하기 위한 densitiy 계산
	 */
	public void getImageDensityAndSamplesize() {
		if (DocsGlobal.isEmptyWhiteBoard(mGroupName, mBkFilePath) == true) {
			// 디바이스의 densitiy를 얻기 위해, 로컬에 저장된 Bitmap 리소스를 기준으로함.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.whiteboard, options);
			
			calculateSampleSize(options);			//디코딩할 비트맵의 Size 계산
			mImageSampleSize = options.inSampleSize;// 비트맵을 디코딩하기 위해 재사용되는 변수 sample size 저장
			// When either density is 0, the ratio falls back to 1.
			if (options.inDensity != 0 && options.inTargetDensity != 0)
				 mDensity = (float) options.inTargetDensity / options.inDensity; // 푯댠 밀도가 0이 아닌 경우만, density 계산
			else mDensity = 1;
			
			options.inJustDecodeBounds = false;
		}
		else {
			// 디바이스의 densitiy를 얻기 위해, 로컬에 저장된 Bitmap 파일을 기준으로함.
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mBkFilePath, options);
            
            calculateSampleSize(options);			//디코딩할 비트맵의 Size 계산
            mImageSampleSize = options.inSampleSize;// 비트맵을 디코딩하기 위해 재사용되는 변수 sample size 저장
			if (options.inDensity != 0 && options.inTargetDensity != 0)
				 mDensity = (float) options.inTargetDensity / (float) options.inDensity; // 푯댠 밀도가 0이 아닌 경우만, density 계산
			else mDensity = 1;
            
			options.inJustDecodeBounds = false;
		}
	}
	
	/**
	 * 로컬에 이미지파일 비트맵을 디코딩하기 위해, sample size를 계산 및 설정하고 
	 * density 비율을 BoardView전역변수로 저장
	 * 
	 * @param filePath
	 * @return
	 */
    public Bitmap decodeFile(String filePath) {
    	// Bitmap을 디코딩하기위해 optipons객체를 생성하고 inJustDecodeBounds를 true로 하면 Bitmap객체에 Bitmap을 생성하지 않고 리턴한다.
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

    	calculateSampleSize(options); 			//디코딩할 비트맵의 Size 계산
    	mImageSampleSize = options.inSampleSize;// 비트맵을 디코딩하기 위해 재사용되는 변수 sample size 저장
    	
		if (options.inDensity != 0 && options.inTargetDensity != 0)
			 mDensity = (float) options.inTargetDensity / (float) options.inDensity; // 푯댠 밀도가 0이 아닌 경우만, density 계산
		else mDensity = 1;
		
		options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    
    public Bitmap decodeResource(Resources res, int id) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeResource(res, id, options);
    	
    	calculateSampleSize(options); 			//디코딩할 비트맵의 Size 계산
    	mImageSampleSize = options.inSampleSize;// 비트맵을 디코딩하기 위해 재사용되는 변수 sample size 저장
		if (options.inDensity != 0 && options.inTargetDensity != 0)
			 mDensity = (float) options.inTargetDensity / options.inDensity; // 푯댠 밀도가 0이 아닌 경우만, density 계산
		else mDensity = 1;
		
		options.inJustDecodeBounds = false;
    	return BitmapFactory.decodeResource(res, id, options);
    }
	
	/**
	 * 판서 캡쳐 이미지의 가로크기가 2000이하(FHD이하)인 경우, 새로운 스크렌 사이즈에 맞게 빈공간 채움(하단, 오른쪽)
	 */
	public Bitmap pad(Bitmap bitmap) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		// The padded canvas is 1.5 times the old width, and at least 2000/sampleSize wide and
		// 1142/sampleSize high. A 1280x720 image at sample size 1 becomes 2000x1142. The original
		// stays at the top left and the rest is filled with mPaperColor.
		int newWidth = oldWidth + (oldWidth / 2);
		
		// getImageSampleSize is at least 1 once computed, so the divisions below never divide by
		// zero.
		int sampleSize = getImageSampleSize();
		int minWidth = 2000 / sampleSize;
		int minHeight = 1142 / sampleSize;
		
		if (newWidth < minWidth)
			newWidth = minWidth;
		if (oldHeight < minHeight)
			oldHeight = minHeight;
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, oldHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(mPaperColor); // 빈공간 채울 색 지정
        canvas.drawBitmap(bitmap, 0, 0, null);

        return newBitmap;
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Returns early while a background is still loaded. onDetachedFromWindow recycles and
		// nulls both bitmaps, so re-attaching reloads them.
		if (mBkBitmap != null) return;
		if (DocsGlobal.isEmptyWhiteBoard(mGroupName, mBkFilePath) == true)
		{	
			// 로컬에  저장된  Bitmap 리소스 로딩
			mBkBitmap	= decodeResource(getContext().getResources(), R.mipmap.whiteboard);
		}
		else
		{
			// 디바이스의  SD카드에 저장된 파일 로딩
			Bitmap temp	= decodeFile(mBkFilePath);
			// Narrow images are padded, and temp is recycled only after pad has drawn it into the
			// new bitmap. Wider images are decoded a second time and temp is then discarded.
			if (temp != null && (temp.getWidth() < 2000)) { // For FHD
				mBkBitmap = pad(temp);		
			}
			else {
				mBkBitmap = decodeFile(mBkFilePath);
			}
			if (temp != null)
				temp.recycle();
		}
		if (mBkBitmap != null) {
			this.setImageBitmap(mBkBitmap);
		}
		
		// Runs after the background is set, because CreateBitmap sizes the stroke buffer from
		// getImageWidth/getImageHeight.
		CreateBitmap();			//판서 비트맵 생성
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mBkBitmap != null)
		{
			mBkBitmap.recycle();
			mBkBitmap	= null;
		}

		if (mDrawBitmap != null)
		{
			mDrawBitmap.recycle();
			mDrawBitmap	= null;
		}
		
		// Both buffers are recycled on detach; afterwards getBkBitmap and getDrawBitmap return
		// null.
		System.gc();
	}

	public void CreateBitmap() {
		int canvasWidth = DocsGlobal.mDisplayWidth;
		int canvasHeight = DocsGlobal.mDisplayHeight;
		int bitmapWidth = getImageWidth();
		int bitmapHeight = getImageHeight();

		if (mDrawBitmap != null) {
			mDrawBitmap.recycle();
			mDrawBitmap	= null;
		}
		
		// With no image size, project 4000 falls back to a 2000x1140 buffer. Otherwise mDrawBitmap
		// stays null, and drawing, saving and onDraw skip it.
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			if (DocsGlobal.mProjectID == DocsDefine.PROJECT_ID_MOAPLEX) {
				bitmapWidth = 2000;
				bitmapHeight = 1140;
			} else {
				return;
			}
		}
		
		mDrawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(mDrawBitmap);
	
		// 판서 비트맵 업데이트
		DrawObjManage drawObjManage = mUserDocsManage.getDrawObjManage();
		if (drawObjManage == null) return;
		List<DrawObj> drawObjList = drawObjManage.getDrawObjList(getBkFileName());
		
		if (drawObjList != null) {
			for (int i=0; i<drawObjList.size(); i++) {
				drawObjList.get(i).draw(this, drawCanvas);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		// ViewTuchImage 부분

		canvas.save();
		
		float[]  f = new float[9];
		mMatrix.getValues(f);
		// Scaling first and then translating by trans/scale gives the same mapping as mMatrix.
		// That way mDrawBitmap and the tool preview are drawn in bitmap coordinates, the same
		// space onTouch feeds to the tools.
		canvas.scale(f[Matrix.MSCALE_X], f[Matrix.MSCALE_Y]);
		canvas.translate(f[Matrix.MTRANS_X] / f[Matrix.MSCALE_X], f[Matrix.MTRANS_Y] / f[Matrix.MSCALE_Y]);

		if (mDrawBitmap != null)	canvas.drawBitmap(mDrawBitmap, 0, 0, mDrawBitmapPaint);
		int toolType = mToolBox.getTool();
		if (toolType != ToolBox.ERASERPEN && toolType != ToolBox.BRUSHPEN && mToolBox.getToolObj() != null)	mToolBox.getToolObj().draw(canvas);
		
		canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The orientation change is handled before the parent sees the new size.
		changedOrientation();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private boolean mDrawing = false; // 현재 터치로 그리기 중인지 여부
	private int mDrawCount = 0; // 터치 시작 버튼을 눌렀을 때, 터치이동이 발생한 수를 카운트한다. 이 카운트가 일정(10)이상인 경우, 현재 터치동작은 사용자의 의도로 판단한다.
	private float mStartTouchX = 0, mStartTouchY = 0; // 터치가 시작된 먼저 터치버튼을 누른 첫 좌표(x, y)
	private float mMaxDist = 0; // 터치 시작점과. 터치 이동중에 가장 먼 좌표와 이 좌표에 대한 거리
	private float mLastTouchX = 0, mLastTouchY = 0; // onTouch에서 계산한 MotionEvent를 통한 가장 마지막에 발생한 절대 좌표
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		if (DocsGlobal.mProjectID == DocsDefine.PROJECT_ID_MOAPLEX) {
			if (mToolBtn != null) {
				mToolBtn.showDocsToolbar(false); // 팔레트 도구창 닫기
			}
		}
		
		float curX = event.getX();
		float curY = event.getY();
		
		if (mToolBox.isNoneType()) {
			return true;
		}
		
		// 스크린 좌표상의 터치좌표를 이미지좌표상의 터치로 변경
		float f[] = new float[9];
		mMatrix.getValues(f);
		float x = 0f, y = 0f;
		// Converts the screen touch into bitmap coordinates by undoing mMatrix, as (screen -
		// translate) / scale. With scale 2 and translate 100, a touch at x=300 maps to 100. This
		// assumes the matrix has no rotation or skew.
		x = event.getX() / f[Matrix.MSCALE_X] - f[Matrix.MTRANS_X] / f[Matrix.MSCALE_X];
		y = event.getY() / f[Matrix.MSCALE_Y] - f[Matrix.MTRANS_Y] / f[Matrix.MSCALE_Y];

		mLastTouchX = x;
		mLastTouchY = y;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDrawing = true;
			mDrawCount = 0;
			mStartTouchX = x;
			mStartTouchY = y;
			mMaxDist = 0;
			
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger more than 10 apart ends the stroke. A real stroke is committed;
			// anything shorter is cancelled. After this, further moves are ignored until the next
			// ACTION_DOWN.
			if (spacing(event) > 10f) {
				if (mDrawing && mDrawCount > 10)  {
					touch_up(x, y);
					invalidate();
				}
				else {
					cancel_up(x, y);
					invalidate();
				}
				
				mDrawing = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing)
			{
				mDrawCount++;
				float touchDist = spacing(mStartTouchX, mStartTouchY, x, y); // 터치 시작점과 터치 이동 좌표간의 거리
				if (touchDist > mMaxDist) mMaxDist = touchDist;
				// A gesture counts as a stroke only after more than 10 moves, or once it has
				// reached more than 10 bitmap units from the start. Shorter taps are cancelled on
				// ACTION_UP.
				if ((mDrawCount > 10) || mMaxDist > 10) {
					// Replays each batched historical position of the first pointer, then the
					// current event's position, which x and y keep for mLastTouchX/Y.
					for (int i = 0; i < event.getHistorySize(); i++) {
						float px = event.getHistoricalX(0, i);
						float hx = px / f[Matrix.MSCALE_X] - f[Matrix.MTRANS_X] / f[Matrix.MSCALE_X];
						float py = event.getHistoricalY(0, i);
						float hy = py / f[Matrix.MSCALE_Y] - f[Matrix.MTRANS_Y] / f[Matrix.MSCALE_Y];

						touch_move(hx,hy);
					}
					touch_move(x,y);
					mLastTouchX = x;
					mLastTouchY = y;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDrawing && ((mDrawCount > 10) || (mMaxDist > 10))) {
				touch_up(x, y);
				invalidate();
			}
			else {
				cancel_up(x, y); // 일정좌표 이상 드래그 되지 않은 경우, 취소 처리
				invalidate();
			}
			mDrawing = false;
			break;
		}
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// Touch Start Draw Method
	//////////////////////////////////////////////////////////////////////
	private boolean mCanDraw = true;
	private void touch_start(float x, float y) {
		if (mCanDraw == false) return;
		
		if (mToolBox.getToolObj() != null)	mToolBox.getToolObj().beginDrawing(x, y, mToolBox);
	}

	//////////////////////////////////////////////////////////////////////
	// Touch Move Draw Method
	//////////////////////////////////////////////////////////////////////
	private void touch_move(float x, float y) {
		if (mCanDraw == false) return;
		
		if (mToolBox.getToolObj() != null)	mToolBox.getToolObj().moveDrawing(x, y);
	}
	
	//////////////////////////////////////////////////////////////////////
	// Touch Up Draw Method
	//////////////////////////////////////////////////////////////////////
	private void touch_up(float x, float y) {
		if (mCanDraw == false) return;
		
		if (mToolBox.getToolObj() != null)	{
			mToolBox.getToolObj().endDrawing(x, y);
			int toolType =	mToolBox.getTool();
			
			// The pen eraser and brush pen are not baked into the stroke buffer, which matches onDraw skipping
			// their preview. reset() then clears the tool for the next stroke.
			if (toolType != ToolBox.ERASERPEN && toolType != ToolBox.BRUSHPEN && mDrawBitmap != null) {
				Canvas c = new Canvas(mDrawBitmap);
				mToolBox.getToolObj().draw(c);	
			}
			mToolBox.getToolObj().reset();
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// Cancel Up Draw Method
	//////////////////////////////////////////////////////////////////////
	private void cancel_up(float x, float y) {
		if (mCanDraw == false) return;
		
		if (mToolBox.getToolObj() != null)	{
			// Whatever the tool holds after cancelDrawing is still drawn into the buffer before
			// reset.
			mToolBox.getToolObj().cancelDrawing(x, y);
			if (mDrawBitmap != null) {
				Canvas c = new Canvas(mDrawBitmap);
				mToolBox.getToolObj().draw(c);		
			}
			mToolBox.getToolObj().reset();
		}
	}
	
	public void refreshView() {
		CreateBitmap();
		invalidate();
	}
	
	public void canDraw(boolean canDraw) {		
		if (canDraw == true) {
			mCanDraw = true;
		}
		else {
			// 0. 일정좌표 이상 드래그 된 경우, 터치종료
			// 1. 일정좌표 이상 드래그 되지 않은 경우, 취소 처리
			if (mDrawing) {
				// Uses the same commit-or-cancel rule as ACTION_UP, with the last converted touch
				// position. Without this, a stroke in progress would be left open once drawing is
				// disabled.
				if (mDrawCount > 10 || (mMaxDist > 10)) {
					touch_up(mLastTouchX, mLastTouchY);
					invalidate();
				}
				else {
					cancel_up(mLastTouchX, mLastTouchY);
					invalidate();
				}
			}
			mDrawing = false;
			mCanDraw = false;
		}
	}
	
	public String save() {
		String finalSavePath = "";
		// From API 29, the composited bitmap goes to the listener and the method returns an empty
		// string. Below that, a timestamped JPEG is written and its path is returned, or "" if
		// writing fails.
		if (Build.VERSION.SDK_INT >= 29) {
			///// Android Q or more //////
			if (GlobalVar.mOnBoardViewListener != null) {
				if (mBkBitmap != null) {
					// Strokes are composited at 0,0 because mDrawBitmap and the background share
					// bitmap coordinates.
					Bitmap bitmap = mBkBitmap.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(mDrawBitmap, 0, 0, null);
					
					GlobalVar.mOnBoardViewListener.onSaveBoardView(bitmap);
				}
			}
			////////////////////////////////////////////////////////
		} else {
			// 저장폴더를 SD카드또는 내장메모리에 폴더를 생성후 지정
			String savePath = DocsGlobal.getStoragePath_Save() + DocsGlobal.getCurrentDateTime() + ".jpg";
			boolean result = save(savePath, true);
			if (result == true) {
				return savePath;
			}
		}
		
		return finalSavePath;
	}
	
	public boolean save(String savePath, boolean isForceExtend)
	{
		if (mBkBitmap == null) {
			Log.d("MOAFACTORY_LOG", "BoardView::save() mBkBitmap is null");
			return false;
		}
		
		Bitmap bitmap = mBkBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		OutputStream outStream = null;
		canvas.drawBitmap(mDrawBitmap, 0, 0, null);
		
		try {    
			File file = new File(savePath);
			// Creates missing parent folders before the file is opened.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				outStream = new FileOutputStream(savePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
				// isForceExtend only controls whether the user sees a result toast.
				if (isForceExtend) {
					Toast.makeText(mContext, mContext.getString(R.string.docs_saveimage_ok) + " : " + savePath, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (isForceExtend) {
					Toast.makeText(mContext, mContext.getString(R.string.docs_saveimage_fail), Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		} finally {
			if (outStream != null) {
	        	try {
        			outStream.flush();
					outStream.close();
					bitmap.recycle();
				} catch (IOException e) {
					return false;
				} 
	        }
		}
		
		return true;
	}
	
	public void saveSubmitContent() {
		// Uploads happen only in note mode with a server path set. A blank whiteboard is never
		// submitted.
		if (BoardData.serverContentMode != BoardData.SERVER_CONTENT_NOTE || mServerPath == null) {
			return ;
		}
		else if (DocsGlobal.isEmptyWhiteBoard(mGroupName, mBkFilePath) == true) {
			return ; // 배경이 공백인 경우 저장하지 않음
		}
		
		String saveFileName = "";
		// 저장 파일명 설정
		if (mServerPath_OwnerID != null && mServerPath_OwnerID.length() > 0)
			saveFileName = String.format("%s.jpg_%s", DocsGlobal.fileName(mBkFilePath), mServerPath_OwnerID);
		else
			saveFileName = DocsGlobal.fileName(mBkFilePath) + ".jpg";
		
		// 파일 저장
		String saveFilePath = DocsGlobal.getStoragePath_Save() + saveFileName;
		Log.d("MOAFACTORY_LOG", "BoardView::saveSubmitContent() savefile=" + saveFilePath);
		boolean result = save(saveFilePath, false);
		if (result == true) {
			// 객체 생성
			SubmitContentInfo object = new SubmitContentInfo();
			object.isWhiteBoard = false;
			object.localFilePath = saveFilePath;
			object.serverFilePath = String.format("%s/%s", mServerPath, saveFileName);
			Log.d("MOAFACTORY_LOG", "BoardView::saveSubmitContent() object.isWhiteBoard=" + object.isWhiteBoard);
			Log.d("MOAFACTORY_LOG", "BoardView::saveSubmitContent() object.localFilePath=" + object.localFilePath);
			Log.d("MOAFACTORY_LOG", "BoardView::saveSubmitContent() object.serverFilePath=" + object.serverFilePath);
			// The saved file is queued for upload under mServerPath/saveFileName.
			SubmitContentHandler.instance().append(object);
			Log.d("MOAFACTORY_LOG", "BoardView::saveSubmitContent() SubmitContentHandler.instance().getCount()=" + SubmitContentHandler.instance().getCount());
		}
	}
	
	/**
	 * 파일전송 핸들러 
	 */
	private Handler.Callback fileTransHandlerListener = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is created lazily on the first transfer message. Codes: 1 = progress
			// update, 2 = single success (no UI), 3 = all done, 4 = failure toast.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1 : // file transfering...!!
				int p_curr = data.getInt("progress_curr");
				int p_total = data.getInt("progress_total");
				mProgressDialog.setTitle(R.string.docs_file_upload);
				mProgressDialog.setMax(p_total);
				mProgressDialog.setProgress(p_curr);
				mProgressDialog.show();
				break;
			case 2 : // file transfer success..!!
				break;
			case 3 : // file transfer complete..!!
				mProgressDialog.dismiss();
				break;
			case 4 : // file upload fail..!!
				Toast.makeText(mContext, R.string.docs_file_upload_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			
			return true;
		}		
	};
	
}
