/*
 * Holds SVCShareFileInfo records in insertion order behind a lazily created shared instance;
 * append adds, getCount and getAt read back, and clearAll empties the list.
 */
package com.galredor.moafactory.ui.list.content.server.share;

import java.util.ArrayList;

public class SVCShareFileList {

	private static SVCShareFileList instance = null;
	private final ArrayList< SVCShareFileInfo > mSVCShareFileList;

	public static SVCShareFileList instance() {
		if (instance == null)
			instance = new SVCShareFileList();

		return instance;
	}

	public SVCShareFileList() {
		mSVCShareFileList = new ArrayList< SVCShareFileInfo >();
	}

	public void clearAll() {
		mSVCShareFileList.clear();
	}

	public void append( final SVCShareFileInfo info ) {
		mSVCShareFileList.add( info );
	}

	public int getCount() {
		return mSVCShareFileList.size();
	}

	/**
	 * Returns null for any index below zero or not less than getCount(), so callers test for null
	 * rather than catch exceptions.
	 */
	public SVCShareFileInfo getAt(final int position ) {
		if( position < 0 || position >= getCount()  ) {
			return null;
		}

		return mSVCShareFileList.get(position);
	}

}
