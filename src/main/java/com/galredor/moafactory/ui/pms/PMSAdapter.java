/*
 * Backs the permission grid with an in-memory list of PMSInfo rows. appendItem adds rows without
 * refreshing the grid, so callers call notifyDataSetChanged afterwards. getView reuses a recycled
 * row view when it gets one and inflates pms_item otherwise, then fills in the icon, title and
 * description for the row at that position. A row's id is its position.
 */
package com.galredor.moafactory.ui.pms;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.moafactory.R;

import java.util.ArrayList;

public class PMSAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PMSInfo> mPermissionList = new ArrayList<PMSInfo>();

    public PMSAdapter(Context context) {
        mContext = context;
    }

    public void appendItem(String permission, String title, String desc) {
        PMSInfo permissionInfo = new PMSInfo(permission, title, desc);
        mPermissionList.add(permissionInfo);
    }

    @Override
    public int getCount() {
        return mPermissionList.size();
    }

    @Override
    public PMSInfo getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return mPermissionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Rows have no stable id of their own, so the position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // view is a recycled row when non-null; it is inflated only when none is available, and
        // with attachToRoot false because the GridView attaches it itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pms_item, viewGroup, false);
        }

        ImageView imageView = view.findViewById(R.id.id_image_icon);
        TextView textTitle = view.findViewById(R.id.id_text_title);
        TextView textDesc = view.findViewById(R.id.id_text_desc);

        PMSInfo permissionInfo = getItem(i);
        if (permissionInfo != null) {

            // Only camera and microphone rows set an icon; for any other permission the image view
            // is left as it was.
            if(permissionInfo.mPermission.equals(Manifest.permission.CAMERA)) {

                imageView.setImageResource(android.R.drawable.ic_menu_camera);

            }

            else if(permissionInfo.mPermission.equals(Manifest.permission.RECORD_AUDIO)) {

                imageView.setImageResource(android.R.drawable.ic_menu_call);

            }

            textTitle.setText(permissionInfo.mTitle);
            textDesc.setText(permissionInfo.mDesc);

        }

        else {

            // Blanking both texts keeps a recycled view from showing another row's text.
            textTitle.setText("");
            textDesc.setText("");

        }

        return view;
    }

}
