/*
 * Keeps an in-memory list of ConvDocFileInfo records, reached through a lazily created shared
 * instance: callers fill it with append, read it by index through getCount and getAt, and empty it
 * with clearAll.
 */
package com.galredor.moafactory.ui.list.content.convert;

import java.util.ArrayList;

public class ConvDocFileList {

    private static ConvDocFileList instance = null;
    private final ArrayList< ConvDocFileInfo > mConvDocFileList;

    public static ConvDocFileList instance() {
        if (instance == null)
            instance = new ConvDocFileList();

        return instance;
    }

    public ConvDocFileList() {
        mConvDocFileList = new ArrayList< ConvDocFileInfo >();
    }

    public void clearAll() {
        mConvDocFileList.clear();
    }

    public void append( final ConvDocFileInfo info ) {
        mConvDocFileList.add( info );
    }

    public int getCount() {
        return mConvDocFileList.size();
    }

    /**
     * Out-of-range positions give null instead of an exception; with three entries, both 3 and -1
     * return null.
     */
    public ConvDocFileInfo getAt(final int position ) {
        if( position < 0 || position >= getCount()  ) {
            return null;
        }

        return mConvDocFileList.get(position);
    }

}
