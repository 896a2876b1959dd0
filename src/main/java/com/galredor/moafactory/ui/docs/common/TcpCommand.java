/*
 * Every method returns a fixed value without reading its arguments or the class's fields: the two
 * copy and submit calls return false, the remaining boolean calls return true, the list call
 * returns "" and the count call returns 0.
 */
package com.galredor.moafactory.ui.docs.common;

public class TcpCommand {
    private Object lock = new Object();
    private int count = 0;

    private String docList =  "";
    private boolean rtn = false;

    /**
     * Always false, so callers waiting for a copy to succeed never see one.
     */
    public boolean docShareFileServerFileCopy(String docName, String docPage) {
        return false;
    }

    public boolean boardSubmitDbInsert(String docName, long dirId, String docPage, int docPages) {
        return false;
    }

    public boolean docShareDbActiveStatus(String docName, long dirId, String docPage, int docPages) {
        return true;
    }

    public boolean docShareDbDeleteGroup(String docName, long dirId, String teacherID) {
        return true;
    }

    public boolean docShareDbDeletePage(String docName, long dirId, String docPage) {
        return true;
    }

    /**
     * Always the empty string, whatever page range is asked for.
     */
    public String docShareDbGetList(long dirId, int startPos, int Count){
        return "";
    }


    /**
     * Always 0, which agrees with the empty list from docShareDbGetList.
     */
    public int docShareDbGetListCount(long dirId) {
        return 0;
    }

    public boolean docShareDbInsert(String docName, long dirId, String docPage, String topicId, String fileName) {
        return true;
    }

    public boolean docShareDbInsertEx(String docName, long dirId, String docPage, String topicId, String activeStatus) {
        return true;
    }
}
