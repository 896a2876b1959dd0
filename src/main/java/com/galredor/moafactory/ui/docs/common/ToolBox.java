/*
 * Keeps the selected drawing tool, the tool that was active before the last switch to NONE, a tool
 * object built for the selected tool, and one preconfigured Paint for each drawing mode. setTool
 * is the only method that changes the selection, and it builds the matching ToolObj subclass,
 * which callers then fetch with getToolObj. Each Paint starts from the shared BoardPaint defaults,
 * and the constructor then tunes the highlighter, eraser and crayon paints. The constructor reads
 * a drawable through DocsGlobal.mContext, so that context must be set before a ToolBox is created.
 */
package com.galredor.moafactory.ui.docs.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.tool.ToolBitmap;
import com.galredor.moafactory.ui.docs.tool.ToolObj;
import com.galredor.moafactory.ui.docs.tool.ToolObjEraser;
import com.galredor.moafactory.ui.docs.tool.ToolObjMove;
import com.galredor.moafactory.ui.docs.tool.ToolPoly;
import com.galredor.moafactory.ui.docs.tool.ToolRect;

public class ToolBox {

    /**
     * setTool and getTool exchange tool ids from 0 to 51. NONE means no tool is chosen, and mTool
     * holds it until setTool is first called.
     */
    public static final int NONE = 0;

    public static final int SCRCAPRECT = 1; // 화면 영역 캡쳐
    public static final int SCRCAPWINDOW = 2; // 현재 창 캡쳐
    public static final int MARK = 3; // 마크

    public static final int LINE = 4; // 직선
    public static final int RECT = 5; // 사각형
    public static final int ROUNDRECT = 6; // 둥근사각형
    public static final int FILLRECT = 7; // 채운 사각형
    public static final int ELLIPSE = 8; // 원
    public static final int FILLELLIPSE = 9; // 채운 원
    public static final int POLY = 10; // Polygon

    public static final int PEN = 11; // 펜
    public static final int MASKPEN = 12; // 형광펜
    public static final int ERASERPEN = 13; // Erase 펜
    public static final int ERASERRECT = 14; // Erase 사각형
    public static final int ERASERALL = 15; // ALL Erase

    public static final int SCROLL = 16; // Scroll
    public static final int ZOOM = 17; // Zoom

    public static final int TEXT = 18; // Text
    public static final int CONTENT = 19; // Content

    public static final int PTMODE = 20; // 포인터 모드
    public static final int CHANGEVIEW = 21; // view 변경

    public static final int HTMLURL = 22; // HTML에 URL적용
    public static final int HTMLSCROLL = 23; // HTML scroll

    public static final int POINTER = 24; // 포인터 모드
    public static final int OBJUNDO = 25; // Objcet Undo
    public static final int OBJREDO = 26; // Objcet Redo
    public static final int OBJERASE = 27; // Objcet Erase
    public static final int OBJMOVE = 28; // Objcet Move

    public static final int TRIANGLE = 29; // 삼각형
    public static final int FILLTRIANGLE = 30; // 채운삼각형
    public static final int RIGHTTRIANGLE = 31; // 직각삼각형
    public static final int FILLRIGHTTRIANGLE = 32; // 채운 직각삼각형

    public static final int PENTAGON = 33; // 오각형
    public static final int FILLPENTAGON = 34; // 채운 오각형
    public static final int HEXAGON = 35; // 육각형
    public static final int FILLHEXAGON = 36; // 채운 육각형
    public static final int SCRCAPPROCESS = 37; // 화면 캡쳐중
    public static final int DIAMOND = 38; // 다이아몬드
    public static final int FILLDIAMOND = 39; // 채운 다이아몬드

    public static final int ARROWLINE = 40; // 화살표 선
    public static final int MOVEOBJGROUP = 41; // 객체 그룹 이동
    public static final int XYCOORDINATE = 42; // 좌표
    public static final int BKCOLOR = 43; // 배경색

    public static final int DOTLINE = 44; // 점선
    public static final int OBJDATA = 45; // Objcet DATA

    public static final int SCRCAPGGB = 46;
    public static final int CRAYONPEN = 47; // 크레용
    public static final int CRAYONPEN2 = 48; // 크레용2
    public static final int BRUSHPEN = 49; // 붓

    public static final int BOARDCONTROL = 50;
    public static final int SHOWDOCLIST = 51;


    /**
     * Group states start at 101, above every tool id, so a value from either set can be told
     * apart.
     */
    public static final int G_VIEW = 101; // view 상태
    public static final int G_PEN = 102; // Pen 상태
    public static final int G_FIGURE = 103; // Figure 상태
    public static final int G_ERASER = 104; // Eraser 상태
    public static final int G_OBJECT = 105; // 객체 상태

    private int mTool;// Current Tool 선태되어진 Tool
    /**
     * Written only on a switch to NONE, so it holds the last real tool to return to. Switching
     * between two other tools leaves it unchanged.
     */
    private int mBeforTool;// before Tool - mTool이 None일 때 사용

    /**
     * setTool replaces this only for ids that have a case in its switch. Other ids, such as NONE
     * or POINTER, keep the previous tool's object.
     */
    private ToolObj mToolObj;
    /**
     * The crayon texture, loaded once in the constructor from a drawable resource.
     */
    public Bitmap mCrayonBitmap = null;
    public Bitmap mBrushBitmap = null;

    Bitmap bmp;

    /**
     * A Paint with the options every board paint shares: smooth, round-jointed black strokes 2 px
     * wide. The setters and the constructor override only what differs per mode.
     */
    public class BoardPaint extends Paint {
        public BoardPaint() {
            // 기본적으로 자주 사용하는 옵션은 미리 수행해 둡니다
            setAntiAlias(true);
            setDither(true);
            setColor(Color.BLACK); // 초기화시 기본적으로 검은색
            setStyle(Paint.Style.STROKE); // 선 그리기 옵션
            setStrokeJoin(Paint.Join.ROUND); // 패스를 그릴때 주로 사용되는 조인 속성.
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeWidth(2);
        }
    }
    private BoardPaint mPenPaint = new BoardPaint();
    private BoardPaint mFigurePaint = new BoardPaint();
    private BoardPaint mErasePaint = new BoardPaint();
    private BoardPaint mMaskpenPaint = new BoardPaint();
    private BoardPaint mCrayonPaint = new BoardPaint();
    private BoardPaint mCrayon2Paint = new BoardPaint();
    private BoardPaint mBrushPaint = new BoardPaint();


    public BoardPaint getPenPaint() {
        return mPenPaint;
    }
    public int getPenColor() {
        return mPenPaint.getColor();
    }
    public void setPenColor(int color) {
        mPenPaint.setColor(color);
    }

    public void setPenWidth(int width) {
        mPenPaint.setStrokeWidth(width);
    }

    public BoardPaint getMaskpenPaint() {
        return mMaskpenPaint;
    }
    public int getMaskpenColor() {
        return mMaskpenPaint.getColor();
    }
    public void setMaskpenColor(int color) {
        // 형광펜은 딤드효과(Xfermode.Mode.DARKEN)를 주기위해 alpha값을 줘야 함
        mMaskpenPaint.setColor(color);
        // Paint.setColor also replaces alpha with the color's own alpha, so setAlpha must come
        // after it. In the reverse order, the highlighter would take the full alpha of the passed
        // color.
        mMaskpenPaint.setAlpha(128);
    }
    public void setMaskpenWidth(int width) {
        mMaskpenPaint.setStrokeWidth(width);
    }

    public BoardPaint getFigurePaint() {
        return mFigurePaint;
    }
    public int getFigureColor() {
        return mFigurePaint.getColor();
    }
    public void setFigureColor(int color) {
        mFigurePaint.setColor(color);
    }
    public void setFigureWidth(int width) {
        mFigurePaint.setStrokeWidth(width);
    }

    public BoardPaint getErasePaint() {
        return mErasePaint;
    }
    public void setEraseWidth(int width) {
        mErasePaint.setStrokeWidth(width);
    }

    public BoardPaint getCrayonPaint() {
        return mCrayonPaint;
    }
    public void setCrayonWidth(int width) {
        mCrayonPaint.setStrokeWidth(width);
    }

    public BoardPaint getCrayon2Paint() {
        return mCrayon2Paint;
    }
    public void setCrayon2Width(int width) {
        mCrayon2Paint.setStrokeWidth(width);
    }

    public BoardPaint getBrushPaint() {
        return mBrushPaint;
    }
    public void setBrushWidth(int width) {
        mBrushPaint.setStrokeWidth(width);
    }

    // ToolBox 생성자
    public ToolBox() {
        super();

        // 펜 초기화
        mPenPaint.setColor(Color.BLACK); //검은색
        // Fully opaque, unlike the highlighter below, which is drawn at alpha 128 of 255, about
        // half.
        mPenPaint.setAlpha(255);

        // 형광펜 초기화
        mMaskpenPaint.setColor(Color.BLACK); //초기 색상
        // DARKEN keeps the darker of the stroke pixel and the pixel beneath it, so highlighter
        // strokes tint light areas but do not cover darker ones.
        mMaskpenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        mMaskpenPaint.setAlpha(128);

        // 지우개 초기화
        mErasePaint.setStrokeWidth(19);
        // CLEAR turns the pixels under the stroke transparent instead of painting a color. 19 px
        // is the eraser width until setEraseWidth changes it.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 크레용 비트멥 초기화
        mCrayonBitmap = ((BitmapDrawable) DocsGlobal.mContext.getResources().getDrawable(R.drawable.docs_crayon_background)).getBitmap();
        // A multiply of 0 plus an add with zero red, green and blue turns every source color into
        // black, while alpha is left as it is. Both crayon paints share this one filter object.
        ColorFilter filter = new LightingColorFilter(0,0xFF000000);
        mCrayonPaint.setColorFilter(filter);

        // 크레용 색상 초기화
        mCrayonPaint.setColor(Color.RED); // basic : Color.RED

        // 크레용2 초기화
        mCrayon2Paint.setColorFilter(filter);

        // 크레용2 색상 초기화
        mCrayon2Paint.setColor(Color.RED);
    }

    /**
     * POINTER counts as no tool here as well as NONE.
     */
    public boolean isNoneType() {
        if (mTool == NONE) {
            return true;
        } else if (mTool == POINTER) {
            return true;
        }
        return false;
    }

    public void setTool(int tool) {
        // 동일한 툴을 다시 클릭하면 아무런 작업도 하지 않습니다
        if (mTool == tool) {
            // Returning early also skips building a fresh ToolObj, so reselecting a tool keeps its
            // current object.
            return;
        }

        // None 타입일 때만 update시켜 줌
        if (tool == NONE) {
            // Example: after PEN, setTool(NONE) stores PEN here and keeps the ToolPoly. A later
            // setTool(PEN) then builds a new ToolPoly.
            mBeforTool = mTool;
        }

        // 현재 선택된 툴을 변경합니다
        mTool = tool;

        // Both rectangle-type groups build a ToolRect and both pen groups build a ToolPoly, each
        // given the tool id so one class can serve several tools.
        switch (mTool) {
            case LINE:
            case RECT:
            case FILLRECT:
            case ELLIPSE:
            case FILLELLIPSE:
            case XYCOORDINATE:
            case DOTLINE:
                mToolObj = new ToolRect(mTool);
                break;

            case TRIANGLE:
            case FILLTRIANGLE:
            case RIGHTTRIANGLE:
            case FILLRIGHTTRIANGLE:
            case PENTAGON:
            case FILLPENTAGON:
            case HEXAGON:
            case FILLHEXAGON:
            case ERASERRECT:
                mToolObj = new ToolRect(mTool);
                break;

            case PEN:
            case MASKPEN:
            case ERASERPEN:
                mToolObj = new ToolPoly(mTool);
                break;

            case CRAYONPEN:
            case CRAYONPEN2:
            case BRUSHPEN:
                mToolObj = new ToolPoly(mTool);
                break;

            case MARK:
                mToolObj = new ToolBitmap(mTool);
                break;

            case OBJERASE: {
                mToolObj = new ToolObjEraser(mTool);
                break;
            }

            case OBJMOVE: {
                mToolObj = new ToolObjMove(mTool);
                break;
            }

            // NONE, POINTER, ZOOM and every other id without a case end here and leave mToolObj
            // untouched.
            default:
                break;
        }

        // 가비지 콜렉션을 독촉합니다
        System.gc();
    }

    /**
     * @return : mBeforTool
     */
    public int getBeforeTool() {
        // Meaningful only after a switch to NONE; it is 0 until then.
        return mBeforTool;
    }

    public int getTool() {
        return mTool;
    }

    public ToolObj getToolObj() {
        return mToolObj;
    }
}
