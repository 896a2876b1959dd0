/*
 * Reads and writes a fixed 92-byte font record through a ByteBuffer: five ints, eight single-byte
 * flags, then a 64-byte face name in UTF-16LE. putStream fills the fields from the buffer and
 * getStream writes them into it, and both leave the buffer positioned exactly 92 bytes after where
 * they began so records can be read back to back. Ints use the buffer's own byte order, while the
 * face name is always UTF-16LE.
 */
package com.galredor.moafactory.ui.docs.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class LOGFONT {
    /**
     * 5 ints (20 bytes) + 8 flag bytes + 64 face-name bytes = 92.
     */
    public static final int LOGFONT_SIZE = 92;
    /**
     * 64 bytes of UTF-16LE hold up to 32 characters.
     */
    private final int LF_FACESIZE = 64;

    private int lfHeight;
    private int lfWidth;
    private int lfEscapement;
    private int lfOrientation;
    private int lfWeight;
    private byte lfItalic;
    private byte lfUnderline;
    private byte lfStrikeOut;
    private byte lfCharSet;
    private byte lfOutPrecision;
    private byte lfClipPrecision;
    private byte lfQuality;
    private byte lfPitchAndFamily;
    private String lfFaceName;

    public LOGFONT() {
        lfHeight = 0;
        lfWidth = 0;
        this.lfEscapement = 0;
        this.lfOrientation = 0;
        this.lfWeight = 0;
        this.lfItalic = 0;
        this.lfUnderline = 0;
        this.lfStrikeOut = 0;
        this.lfCharSet = 0;
        lfOutPrecision = 0;
        this.lfClipPrecision = 0;
        this.lfQuality = 0;
        this.lfPitchAndFamily = 0;
        this.lfFaceName = "";
    }

    public int getLfHeight() {
        return lfHeight;
    }

    public void setLfHeight(int lfHeight) {
        this.lfHeight = lfHeight;
    }

    public int getLfWidth() {
        return lfWidth;
    }

    public void setLfWidth(int lfWidth) {
        this.lfWidth = lfWidth;
    }

    public int getLfWeight() {
        return lfWeight;
    }

    public void setLfWeight(int lfWeight) {
        this.lfWeight = lfWeight;
    }

    public byte getLfItalic() {
        return lfItalic;
    }

    public void setLfItalic(byte lfItalic) {
        this.lfItalic = lfItalic;
    }

    public byte getLfUnderline() {
        return lfUnderline;
    }

    public void setLfUnderline(byte lfUnderline) {
        this.lfUnderline = lfUnderline;
    }

    public byte getLfStrikeOut() {
        return lfStrikeOut;
    }

    public void setLfStrikeOut(byte lfStrikeOut) {
        this.lfStrikeOut = lfStrikeOut;
    }

    public byte getLfCharSet() {
        return lfCharSet;
    }

    public void setLfCharSet(byte lfCharSet) {
        this.lfCharSet = lfCharSet;
    }

    public String getLfFaceName() {
        return lfFaceName;
    }

    public void setLfFaceName(String lfFaceName) {
        this.lfFaceName = lfFaceName;
    }

    /**
     * Despite its name, this reads from the buffer into the fields; at least 92 bytes must remain
     * or get throws BufferUnderflowException.
     */
    public void putStream(ByteBuffer byteBuffer){
        int startPosition = byteBuffer.position();

        lfHeight = byteBuffer.getInt();
        lfWidth = byteBuffer.getInt();

        this.lfEscapement = byteBuffer.getInt();
        this.lfOrientation = byteBuffer.getInt();
        this.lfWeight = byteBuffer.getInt();
        this.lfItalic = byteBuffer.get();
        this.lfUnderline = byteBuffer.get();
        this.lfStrikeOut = byteBuffer.get();

        this.lfCharSet = byteBuffer.get();
        lfOutPrecision = byteBuffer.get();
        this.lfClipPrecision = byteBuffer.get();
        this.lfQuality = byteBuffer.get();
        this.lfPitchAndFamily = byteBuffer.get();

        byte[] byteData = new byte[LF_FACESIZE];
        byteBuffer.get(byteData);
        try {
            // trim removes the NUL characters padding a name shorter than 32 characters, since
            // they are below U+0020.
            lfFaceName = new String(byteData,"UTF-16LE");
            lfFaceName = lfFaceName.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Sets the position from the recorded start rather than relying on the reads, so the next
        // record always begins 92 bytes on.
        startPosition = startPosition + LOGFONT_SIZE;
        byteBuffer.position(startPosition);
    }

    /**
     * Despite its name, this writes the fields into the buffer in the same order putStream reads
     * them.
     */
    public void getStream(ByteBuffer byteBuffer){
        int startPosition = byteBuffer.position();

        byteBuffer.putInt(lfHeight);
        byteBuffer.putInt(lfWidth);

        byteBuffer.putInt(lfEscapement);
        byteBuffer.putInt(lfOrientation);
        byteBuffer.putInt(lfWeight);
        byteBuffer.put(lfItalic);
        byteBuffer.put(lfUnderline);
        byteBuffer.put(lfStrikeOut);

        byteBuffer.put(lfCharSet);
        byteBuffer.put(lfOutPrecision);
        byteBuffer.put(lfClipPrecision);
        byteBuffer.put(lfQuality);
        byteBuffer.put(lfPitchAndFamily);

        try {
            // Writes only the name's own bytes: a 10-character name takes 20 bytes, and the
            // remaining 44 bytes of the slot are skipped, not zeroed.
            byteBuffer.put(lfFaceName.getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Moving to start + 92 keeps the record size fixed whatever the face name's length.
        startPosition = startPosition + LOGFONT_SIZE;
        byteBuffer.position(startPosition);
    }
}
