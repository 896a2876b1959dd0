/*
 * Collects SubmitContentInfo entries in insertion order in one shared, lazily created list; append
 * adds entries, getCount and getAt read them back, and clearAll drops them all. The public
 * constructor still allows separate lists apart from instance().
 */
package com.galredor.moafactory.ui.list.content.server.submit;

import java.util.ArrayList;

public class SubmitContentHandler {

    private static SubmitContentHandler instance = null;
    private final ArrayList< SubmitContentInfo > mSubmitContentList;

    public static SubmitContentHandler instance() {
        if (instance == null)
            instance = new SubmitContentHandler();

        return instance;
    }

    public SubmitContentHandler() {
        mSubmitContentList = new ArrayList< SubmitContentInfo >();
    }

    public void clearAll() {
        mSubmitContentList.clear();
    }

    public void append( final SubmitContentInfo info ) {
        mSubmitContentList.add( info );
    }

    public int getCount() {
        return mSubmitContentList.size();
    }

    /**
     * Null, not an exception, for positions outside 0 to getCount()-1.
     */
    public SubmitContentInfo getAt(final int position ) {
        if( position < 0 || position >= getCount()  ) {
            return null;
        }

        return mSubmitContentList.get(position);
    }
}
