/*
 * Builds and parses the binary frame that carries document data. The frame has an 80-byte UTF-16LE
 * board name, then fixed reserved, command and count fields, then the payload, all little-endian.
 * pack wraps mBuffer behind an 88-byte header. unPack checks the header of a received buffer,
 * records the board name and view action, and returns the buffer positioned at the payload.
 */
package com.galredor.moafactory.ui.docs.pkt;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DocsPacket {

	/**
	 * Written by pack and required by unPack; a frame with any other command byte is rejected.
	 */
	private final byte			MAIN_COMMAND	= 10;		// el_docs_cmd_type
	private final short			RESERVE1		= 0;		// Do not use
	private final byte			RESERVE2		= 0;		// Do not use
	/**
	 * Byte length of the name field: 80 bytes hold 40 UTF-16LE characters.
	 */
	private final int			MAX_BOARDNAME	= 80;
	
	private String				mBoardName;					// 문서명
	private ByteBuffer			mBuffer			= null;		// Data Conetents
	/**
	 * Stays -1 until unPack gets past all header checks.
	 */
	private int					mViewActive		= -1;		// el_boardmanager_action


	public DocsPacket() {
		
	}

	
	/**
	 * Forces little-endian order so the multi-byte fields match the wire layout.
	 */
	public DocsPacket(ByteBuffer buffer) {
		mBuffer = buffer;
		
		if ( mBuffer != null )
			mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void setBuffer(ByteBuffer buffer) {
		mBuffer = buffer;
		
		if ( mBuffer != null )
			mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	public String getUserDocsName() {
		return mBoardName;
	}
	
	public byte[] pack() {
		// The whole capacity is taken as the payload size. For a 100-byte payload the frame is 88
		// + 100 = 188 bytes.
		int size = mBuffer.capacity();
		ByteBuffer buffer = ByteBuffer.allocate(88 + size);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		/*
		 * Board Name(80)
		 */
		try {
			// The name comes from DocsGlobal, not from mBoardName, and is followed by
			// position(80), so shorter names leave the rest of the field zero.
			buffer.put(DocsGlobal.getClassName(DocsGlobal.mUserDocsName).getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		((Buffer) buffer).position(MAX_BOARDNAME);	
		
		/*
		 * NoUse(2)
		 */
		buffer.putShort(RESERVE1);
		/*
		 * Main Command(1)
		 */
		buffer.put(MAIN_COMMAND);
		/*
		 * SubCommandType(1)
		 */
		buffer.put(RESERVE2);
		/*
		 * DataCount(2)
		 */
		buffer.putShort((short)1);		// el_docs_cmd_designation
		/*
		 * DataSize(2)
		 */
		buffer.putShort((short)size);
		/*
		 * Data
		 */
		buffer.put(mBuffer);
		
		((Buffer) buffer).flip();
		
		// Returns the entire backing array, which is exactly 88 + size bytes long; the flip does
		// not change what is returned.
		return buffer.array();
	}
	
	/**
	 * Reads the header in the same order pack writes it. However, the slots pack fills with
	 * DataCount and DataSize are read here as the view action and a skipped short.
	 */
	public ByteBuffer unPack() {
		if ( mBuffer == null )
			return null;

		/*
		 * Board Name(80|40)
		 */
		byte[] file = new byte[MAX_BOARDNAME];
		// Always consumes 80 bytes, so a buffer with fewer remaining bytes throws
		// BufferUnderflowException.
		mBuffer.get(file);
		
		try {
			mBoardName = new String(file, "UTF-16LE");
			// trim strips the trailing U+0000 padding left in the fixed-width field.
			mBoardName = mBoardName.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/*
		 * NoUse(2)
		 */
		int keep = mBuffer.getShort();
		// On any header mismatch null is returned, but the board name is already set and the
		// buffer's position has already moved.
		if ( keep != RESERVE1 ) {
			return null;
		}

		/*
		 * Main Command(1)
		 */
		keep = mBuffer.get();
		if ( keep != MAIN_COMMAND ) {
			return null;
		}

		/*
		 * SubCommandType(1)
		 */
		keep = mBuffer.get();
		if ( keep != RESERVE2 ) {
			return null;
		}

		/*
		 * el_boardmanager_action(2)
		 */
		mViewActive = mBuffer.getShort();

		/*
		 * Skipped(2)
		 */
		mBuffer.getShort();

		/*
		 * Data
		 */
		return mBuffer;
	}

}
