/*
 * Keeps one DocsListManage for each user document name, together with a list of those names in the
 * order they were first added. The getters without arguments look up the name held in
 * DocsGlobal.mUserDocsName. Discussion-class documents are named DISCUSSION_WB, optionally
 * followed by ":" and a user id taken from a packet. removeAtDiscussionClass drops only the names
 * that carry a suffix.
 */
package com.galredor.moafactory.ui.docs.data;

import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.pkt.PktFieldParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDocsManage {
    private static final String DISCUSSION_WB = "EMEETPLUS4_DISCUSSION_WB";

    private Map<String, DocsListManage> mDocsListManageMap; //key: userDocsName
    private List<String> mUserList;
    private String mUserDocsName_DiscussionClass = DISCUSSION_WB;


    public UserDocsManage() {
        mDocsListManageMap = new HashMap<String, DocsListManage>();
        mUserList = new ArrayList<String>();
    }

    /**
     * A name that already exists is left as it is, so the map and the list never hold duplicates.
     */
    public void addUserDocs(String userDocsName) {
        DocsListManage docsListManage = getDocsListManage(userDocsName);
        if (docsListManage == null) {
            DocsListManage manage = new DocsListManage(userDocsName);
            mDocsListManageMap.put(userDocsName, manage);
            mUserList.add(userDocsName);
        }
    }

    public DocsListManage getDocsListManage() {
        return getDocsListManage(DocsGlobal.mUserDocsName);
    }

    public DocsListManage getDocsListManage(String userDocsName) {
        return mDocsListManageMap.get(userDocsName);
    }

    public DrawObjManage getDrawObjManage() {
        return getDrawObjManage(DocsGlobal.mUserDocsName);
    }

    public DrawObjManage getDrawObjManage(String userDocsName) {
        DocsListManage manage = getDocsListManage(userDocsName);
        if (manage != null) {
            return manage.getDrawObjManage();
        }
        return null;
    }

    public void removeAll() {
        mDocsListManageMap.clear();
        mUserList.clear();
    }
    /**
     * mUserList.remove takes an Object here, so it removes the first equal name in the list.
     */
    public void removeAt(String userDocsName) {
        mDocsListManageMap.remove(userDocsName);
        mUserList.remove(userDocsName);
    }

    public void removeAtDiscussionClass() {
        mUserDocsName_DiscussionClass = DISCUSSION_WB;
        List<String> tempList = new ArrayList<String>();

        // Collects names that are longer than the prefix and start with it, compared ignoring
        // case. The bare DISCUSSION_WB entry is therefore kept.
        for(String key : mUserList) {
            //key: EMEETPLUS4_DISCUSSION_WB:userId
            if (key.length() > DISCUSSION_WB.length()) {
                String strSub = key.substring(0, DISCUSSION_WB.length());
                if (strSub.compareToIgnoreCase(DISCUSSION_WB) == 0) {
                    tempList.add(key);
                }
            }
        }

        // Removal happens after the scan because removing from mUserList while a for-each loop
        // iterates it would throw ConcurrentModificationException.
        for(String tempKey : tempList) {
            mDocsListManageMap.remove(tempKey);
            mUserList.remove(tempKey);
        }
    }

    /**
     * Returns the live list, so changes made by callers affect this manager.
     */
    public List<String> getUserList() {
        return mUserList;
    }

    /**
     * Reads field 1 of the packet, using the same character for both parser delimiters. For a user
     * id "u7" the name becomes DISCUSSION_WB + ":u7"; a null field gives the bare prefix. The
     * document is registered, remembered as the discussion-class name, and becomes the global
     * selection when bSelect is true.
     */
    public String makeUserDocsName_DiscussionClass(String pktData, boolean bSelect) {
        PktFieldParser pktFieldParser = new PktFieldParser('\u007f', '\u007f');
        pktFieldParser.setPacket(pktData);

        String userId = pktFieldParser.getItem(1);
        String userDocsName = DISCUSSION_WB;
        if (userId != null) {
            userDocsName += ":"+userId;
        }
        addUserDocs(userDocsName);
        mUserDocsName_DiscussionClass = userDocsName;
        if (bSelect) {
            DocsGlobal.mUserDocsName = userDocsName;
        }
        return userDocsName;
    }
    public String getUserDocsName_DiscussionClass() {
        return mUserDocsName_DiscussionClass;
    }
}
