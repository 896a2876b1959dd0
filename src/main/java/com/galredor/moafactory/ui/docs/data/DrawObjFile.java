/*
 * Loads a saved drawing file into a page's board. The buffer holds a header of two length-prefixed
 * UTF-16LE strings, the user documents name and the page name, followed by records that each start
 * with an int tool ID. getDataInfo reads the header and resolves the DrawObjManage, the target
 * BoardView and its sample size and density through the UserDocsManage of DocsFragment.mThis.
 * loadObjData then builds the DrawObj subclass for each ID, lets it read its own fields, and adds
 * it under the view's background file name, after which the selected view is refreshed.
 */
package com.galredor.moafactory.ui.docs.data;

import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.common.ToolBox;
import com.galredor.moafactory.ui.docs.draw.DrawBitmap;
import com.galredor.moafactory.ui.docs.draw.DrawObj;
import com.galredor.moafactory.ui.docs.draw.DrawObjEraser;
import com.galredor.moafactory.ui.docs.draw.DrawObjMove;
import com.galredor.moafactory.ui.docs.draw.DrawPoly;
import com.galredor.moafactory.ui.docs.draw.DrawRect;
import com.galredor.moafactory.ui.docs.draw.DrawText;
import com.galredor.moafactory.ui.docs.view.BoardView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DrawObjFile {
    private String mDataFilePath = null;
    private BoardView mTargetView = null;
    private ByteBuffer mBuffer;
    public DrawObjManage mDrawObjManage = null;
    /**
     * Stay 1 until getDataInfo copies the target view's image sample size and density.
     */
    public float mSampleSize = 1;
    public float mDensity = 1;
    private UserDocsManage mUserDocsManage = null;
    public String mUserDocsName;
    public String mPageName;

    public DrawObjFile() {
        init();
    }

    /**
     * A loading value of 1 loads the file; any other value calls save.
     */
    public DrawObjFile(String file, int loading) {
        init();
        mDataFilePath = file;
        if (loading == 1)
            load();
        else
            save();
    }

    /**
     * DocsFragment.mThis must already exist when this object is built.
     */
    private void init() {
        mUserDocsManage = DocsFragment.mThis.mUserDocsManage;
    }

    public void load() {
        File fileData = new File(mDataFilePath);
        int instream_size = (int) fileData.length();
        byte[] readBuff = new byte[instream_size];
        try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileData))) {
            bin.read(readBuff, 0, instream_size);
            mBuffer = ByteBuffer.wrap(readBuff);
            mBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // The header has to be read first, since it selects mDrawObjManage and the target
            // view. Clearing and adding objects depend on both; only the target page is cleared.
            getDataInfo();
            if (mDrawObjManage != null && mTargetView != null)
                mDrawObjManage.RemoveAt(mTargetView.getBkFileName());
            // A bad header moves the position to the limit, which equals capacity for a wrapped
            // array, so no records are read. Each loadObjData call has to consume one whole record
            // so that the next int read is a tool ID.
            while (mBuffer.position() < mBuffer.capacity()) {
                loadObjData();
            }
            BoardView boardView = (BoardView) mUserDocsManage.getDocsListManage().getSelectedView();
            boardView.refreshView();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadObjData() {
        int nID;
        DrawObj drawObj = null;
        // Each record starts with a four-byte little-endian tool ID; the chosen object reads the
        // rest of its record from the same buffer.
        nID = mBuffer.getInt();
        switch (nID) {
            case ToolBox.LINE:
            case ToolBox.RECT:
            case ToolBox.FILLRECT:
            case ToolBox.ELLIPSE:
            case ToolBox.FILLELLIPSE:
            case ToolBox.ERASERRECT:
            case ToolBox.ERASERALL:
            case ToolBox.TRIANGLE:
            case ToolBox.FILLTRIANGLE:
            case ToolBox.RIGHTTRIANGLE:
            case ToolBox.FILLRIGHTTRIANGLE:
            case ToolBox.PENTAGON:
            case ToolBox.FILLPENTAGON:
            case ToolBox.HEXAGON:
            case ToolBox.FILLHEXAGON:
            case ToolBox.DIAMOND:
            case ToolBox.FILLDIAMOND:
            case ToolBox.ARROWLINE:
            case ToolBox.XYCOORDINATE:
            case ToolBox.DOTLINE:
                drawObj = new DrawRect(nID);
                drawObj.load(this, mBuffer);
                break;
            case ToolBox.PEN:
            case ToolBox.MASKPEN:
            case ToolBox.ERASERPEN:
                drawObj = new DrawPoly(nID);
                drawObj.load(this, mBuffer);
                break;
            case ToolBox.OBJERASE:
                drawObj = new DrawObjEraser(nID);
                drawObj.load(this, mBuffer);
                break;
            case ToolBox.OBJMOVE:
                drawObj = new DrawObjMove(nID);
                drawObj.load(this, mBuffer);
                break;
            case ToolBox.MARK:
                drawObj = new DrawBitmap(nID);
                drawObj.load(this, mBuffer);
                break;
            case ToolBox.TEXT:
                drawObj = new DrawText(nID);
                drawObj.load(this, mBuffer);
        }
        // Objects are still read when no target view or manager was found, which keeps the buffer
        // moving, but they are dropped. An unknown ID leaves drawObj null, so nothing is added.
        if (drawObj != null && mTargetView != null)
            if (mDrawObjManage != null)
                mDrawObjManage.AddDrawObj(mTargetView.getBkFileName(), drawObj);
    }

    public void getDataInfo() {
        int strLen;
        String name;

        byte[] nameBuffer;

        // A missing or out-of-range length ends loading by moving the position to the limit.
        strLen = readStringLength();
        if (strLen < 0) {
            mBuffer.position(mBuffer.limit());
            return;
        }
        nameBuffer = new byte[strLen];
        mBuffer.get(nameBuffer);
        try {
            // trim drops leading and trailing whitespace and control characters from the decoded
            // name.
            name = new String(nameBuffer, "UTF-16LE");
            mUserDocsName = name.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        strLen = readStringLength();
        if (strLen < 0) {
            mBuffer.position(mBuffer.limit());
            return;
        }
        nameBuffer = new byte[strLen];
        mBuffer.get(nameBuffer);
        try {
            name = new String(nameBuffer, "UTF-16LE");
            mPageName = name.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Both managers are looked up by the documents name from the header, and the page name is
        // matched against each page's image file name by findView. If either lookup fails,
        // mTargetView stays null and loadObjData adds nothing.
        DocsListManage listManage = mUserDocsManage.getDocsListManage(mUserDocsName);
        mDrawObjManage = mUserDocsManage.getDrawObjManage(mUserDocsName);
        if (listManage == null)
            return;
        mTargetView = (BoardView) listManage.findView(mPageName);
        if (mTargetView == null)
            return;
        mSampleSize = mTargetView.getImageSampleSize();
        mDensity = mTargetView.getDensity();
    }

    /**
     * The prefix is a signed little-endian short counting UTF-16 units, doubled into bytes.
     * Example: a prefix of 5 gives 10 bytes. Fewer than 2 bytes left, a negative value or a length
     * beyond the remaining bytes returns -1.
     */
    private int readStringLength() {
        if (mBuffer.remaining() < 2)
            return -1;
        int strLen = mBuffer.getShort() * 2;
        if (strLen < 0 || strLen > mBuffer.remaining())
            return -1;
        return strLen;
    }

    public void save() {

    }

}
