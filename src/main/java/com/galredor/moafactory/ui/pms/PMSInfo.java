/*
 * Plain holder for one grid row, with public fields for the permission name, title and
 * description.
 */
package com.galredor.moafactory.ui.pms;

public class PMSInfo {

    public String mPermission = null;
    public String mTitle = null;
    public String mDesc = null;

    public PMSInfo(String permission, String title, String desc) {

        mPermission = permission;
        mTitle = title;
        mDesc = desc;
    }

}
