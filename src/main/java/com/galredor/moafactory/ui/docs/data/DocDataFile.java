/*
 * Reads one whole data file into a little-endian buffer and replays it by handing the buffer again
 * and again to the shared PktObj instance's receivedUdpPacket, tagged with the user documents
 * name, until the buffer is used up. The two-argument constructor loads at once, while the
 * no-argument one leaves both fields null.
 */
package com.galredor.moafactory.ui.docs.data;

import com.galredor.moafactory.ui.docs.pkt.PktObj;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DocDataFile {
    private ByteBuffer mBuffer;
    private String mDataFilePath;
    private String mUserDocsName;

    public DocDataFile() {
        mUserDocsName = null;
        mDataFilePath = null;
    }

    public DocDataFile(String userDocsName, String filePath) {
        mUserDocsName = userDocsName;
        mDataFilePath = filePath;
        load();
    }

    public void load() {
        File fileData = new File(mDataFilePath);
        int instream_size = (int) fileData.length();
        byte[] readBuff = new byte[instream_size];
        try {
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileData));
            bin.read(readBuff, 0, instream_size);
            mBuffer = ByteBuffer.wrap(readBuff);
            mBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // The loop ends only when receivedUdpPacket has moved the buffer position to the end,
            // so each call must consume some bytes; the true flag is passed on every call.
            while (mBuffer.position() < mBuffer.capacity()) {
                PktObj.getInstance().receivedUdpPacket(mUserDocsName, mBuffer, true);
            }
            bin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}   // End of class DocDataFile
