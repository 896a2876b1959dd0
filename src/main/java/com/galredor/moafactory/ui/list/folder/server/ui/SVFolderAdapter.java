/*
 * Supplies the rows of the folder list from a synchronized list of SVFolderInfo items, each
 * showing its mAlais as the title. Clicking the title or the next button reports the row index
 * with command 0 to the listener set by setListener, and the select button reports command 1. All
 * three buttons share one 1500 ms debounce. The activity fills the list with clearAll and append
 * and then calls notifyDataSetChanged itself.
 */
package com.galredor.moafactory.ui.list.folder.server.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galredor.moafactory.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SVFolderAdapter extends BaseAdapter {
    public interface ISVFolderAdapterListener{
        void onSelectedItem( int itemIdx, int cmdType );
    }

    /**
     * Shared by all rows, so an accepted click on any row blocks clicks on every row for 1500 ms.
     */
    private Long mLastClickTime = 0l;

    private ISVFolderAdapterListener mListener = null;
    private Context mContext = null;
    /**
     * Each single call on this list is synchronized, but a loop over several calls, as in
     * isExistFolder, does not hold the lock between them.
     */
    public List<SVFolderInfo> mlist = Collections.synchronizedList(new ArrayList<SVFolderInfo>());

    public SVFolderAdapter(Context c) {
        mContext = c;
    }

    public void setListener(ISVFolderAdapterListener listener){
        mListener = listener;
    }

    public void clearAll(){
        mlist.clear();
    }

    /**
     * Compares the name, ignoring case, against mAlais of each folder row, skipping the row at
     * ignoreIdx; passing -1 checks every row.
     */
    public boolean isExistFolder( String newFolder, int ignoreIdx ){
        boolean bExist = false;
        for( int i=0; i<mlist.size(); i++) {
            if( i != ignoreIdx ) {
                SVFolderInfo info = mlist.get(i);
                if( info != null ){
                    if( info.mIsFolder && info.mAlais.equalsIgnoreCase(newFolder) ) {
                        bExist = true;
                    }
                }
            }
        }
        return bExist;
    }

    public void append( SVFolderInfo info ){
        mlist.add(info);
    }

    public int getCount() {
        return mlist.size();
    }

    public SVFolderInfo getItem(int position) {
        return mlist.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    // Builds the row view for a folder item
    public View getView(int position, View convertView, ViewGroup parent){
        View grid;

        // A recycled row keeps the old position's tags and listeners, so text, visibility, tags
        // and listeners are all set again below for this position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.folder_item, parent, false);
        } else {
            grid = convertView;
        }

        TextView title = grid.findViewById( R.id.id_text_title );
        Button btnSelect = grid.findViewById( R.id.id_button_select );
        Button btnFolder = grid.findViewById( R.id.id_button_next );

        SVFolderInfo info = getItem(position);
        if( info != null ) {
            title.setText(info.mAlais);
            btnSelect.setVisibility( View.GONE);

            // The position is stored as a tag so each click handler reads the row index from the
            // clicked view and parses it back with toString.
            title.setTag(position);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same shared 1500 ms debounce as the other two buttons; mLastClickTime resets
                    // only when the click is accepted.
                    if( SystemClock.elapsedRealtime() - mLastClickTime > 1500 ) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        Log.d("MOAFACTORY_LOG", "SVFolderAdapter::onClick(delete) position=" + pos);
                        if (mListener != null) {
                            SVFolderInfo item = getItem(pos);
                            if (item != null) {
                                mListener.onSelectedItem(pos, 0);
                            }
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            });

            btnFolder.setTag(position);
            btnFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( SystemClock.elapsedRealtime() - mLastClickTime > 1500 ) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        Log.d("MOAFACTORY_LOG", "SVFolderAdapter::onClick(folder) position=" + pos);
                        if (mListener != null) {
                            SVFolderInfo item = getItem(pos);
                            if (item != null) {
                                mListener.onSelectedItem(pos, 0);
                            }
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            });
            // Reports cmdType 1, which the activity treats as choosing this folder rather than
            // opening it.
            btnSelect.setTag(position);
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( SystemClock.elapsedRealtime() - mLastClickTime > 1500 ) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        Log.d("MOAFACTORY_LOG", "SVFolderAdapter::onClick(folder) position=" + pos);
                        if (mListener != null) {
                            SVFolderInfo item = getItem(pos);
                            if (item != null) {
                                mListener.onSelectedItem(pos, 1);
                            }
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            });
        }


        return grid;
    }
}
