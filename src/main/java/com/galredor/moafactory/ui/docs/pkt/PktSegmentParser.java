package com.galredor.moafactory.ui.docs.pkt;

// 구분자를 해석하는 코드
public class PktSegmentParser {
    private PktFieldParser mFieldParser = null;
    private String[] mSegment = null;
    private String mFieldEnd = String.format("%c", '\u0001'), mSegmnEnd = String.format("%c", '\u0002');

    public PktSegmentParser() {
        mFieldParser = new PktFieldParser('\u0001', '\u0002');
    }

    public PktSegmentParser(char fieldEnd, char segmnEnd) {
        mFieldEnd = String.format("%c", fieldEnd);
        mSegmnEnd = String.format("%c", segmnEnd);
        mFieldParser = new PktFieldParser(fieldEnd, segmnEnd);
    }

    public void setPacket(String packet) { // 패킷을 삽입하면서 처리할 준비를 한다.
        mSegment = packet.split(mSegmnEnd);
    }

    public int getFieldCount() {
        return mSegment.length;
    } // 파스된 전체 FIELD 의 개수를 얻는다.

    public void setFieldIndex(int nFieldNumber) { // FIELD NUMBER 를 설정한다.
        mFieldParser.setPacket(mSegment[nFieldNumber]);
    }

    public String getItem(int nColumnIndex) { // 선택된 FIELD 에서 부분 데이터를 얻는다.
        return mFieldParser.getItem(nColumnIndex);
    }
}
