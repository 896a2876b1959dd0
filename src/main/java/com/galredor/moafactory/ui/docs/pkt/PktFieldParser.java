package com.galredor.moafactory.ui.docs.pkt;

public class PktFieldParser {

    private String[] mItem;
    private String mFieldEnd = String.format("%c", '\u0001');
    private String mSegmnEnd = String.format("%c", '\u0002');

    public PktFieldParser() {
    }

    public PktFieldParser(char fieldEnd, char segmnEnd ) {
        mFieldEnd = String.format("%c", fieldEnd);
        mSegmnEnd = String.format("%c", segmnEnd);
    }

    public void setPacket(String pkt) {
        mItem = pkt.split(mFieldEnd);
    }


    public String getItem(int index) {
        String item;

        if (index >= mItem.length) {
            item = null;
        } else {
            item = mItem[index];
            item = item.replaceAll(mSegmnEnd, "");
        }
        return item;
    }

    public int getItemCount() {
        return mItem.length;
    }
}
