/*
 * Fetches the teachers of one school by running an SQL query through QueryAPI, then parses the
 * JSON array reply into TeacherInfo objects held in a shared singleton list. getList clears the
 * list and sends the query. The anonymous listener parses the reply into mTeacherList and only
 * then forwards the raw body to the caller's listener, so callers read results through getCount
 * and getAt after onSuccess fires. The caller's listener is kept in a field, so only the most
 * recent getList caller is notified.
 */
package com.galredor.moafactory.gate.list.teacher;

import android.util.Log;

import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.restapi.QueryAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 모아공장 교사 목록
 *
 */
public class TeacherListHandler {

    private IOWTListener mIOWTListener = null;

    // 모아공장 교사 리스트
    public ArrayList<TeacherInfo> mTeacherList = new ArrayList<>();

    /**
     * Created lazily on the first call and then shared, so every caller sees the same
     * mTeacherList.
     */
    private static TeacherListHandler instance = null;		// 자기자신의 인스턴스
    public static TeacherListHandler instance() {
        if(instance == null) {
            instance = new TeacherListHandler();
        }

        return instance;
    }

    // 모아공장 교사 리스트 카운트
    public int getCount() {
        return mTeacherList.size();
    }

    // n번째 교사 정보 객체
    public TeacherInfo getAt(int i) {
        // Valid indices run from 0 to getCount() minus 1; others throw IndexOutOfBoundsException.
        return mTeacherList.get(i);
    }

    // SQL 문자열 값의 역슬래시와 따옴표를 이스케이프한다
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then single quotes are doubled. For example, a\'b becomes
        // a\\''b, so the value stays inside the quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 모아공장 교사정보 목록을 가져 온다
     *
     * @param cid 교육회사코드
     * @param ioWTListener 모아공장 리스너
     *
     * @return 성공여부
     */
    public boolean getList(String cid, IOWTListener ioWTListener) {
        // Clearing happens before the request is sent, so a failed or unparseable query leaves the
        // list empty rather than stale.
        mTeacherList.clear();
        // A second getList before the first reply arrives replaces this listener, so both replies
        // are then reported to the newer caller.
        mIOWTListener = ioWTListener;

        String sql = String.format("SELECT identification, name FROM user WHERE school='%s' AND istutor != 0", escapeSql(cid));

        Log.d("MOAFACTORY_LOG", "TeacherListHandler::getList() sql="+ sql);

        // The boolean is whatever QueryAPI.query returns when the request is made. The list is
        // filled later, in onSuccess.
        return QueryAPI.query(1, sql, new IOWTListener() {
            @Override
            public void onFailure(int errorCode, String message) {

                Log.d("MOAFACTORY_LOG", "TeacherListHandler::getList() onFailure() msg="+ message);

                if(mIOWTListener != null) {
                    mIOWTListener.onFailure(errorCode, message);
                }
            }

            @Override
            public void onSuccess(String body) {
                Log.d("MOAFACTORY_LOG", "TeacherListHandler::getList() onSuccess() msg="+ body);

                // Parsing runs before the caller is notified, so the caller's onSuccess can
                // already read the filled list.
                setData(body);

                if(mIOWTListener != null) {

                    mIOWTListener.onSuccess(body);
                }
            }
        });
    }

    /**
     * 모아공장 교사정보 목록을 파싱한다
     *
     * @param data 교사정보 목록 데이터
     */
    private void setData(String data) {
        try {
            // If the body is not a JSON array, or an element is not an object, the exception is
            // logged. Entries added before the failure stay in the list.
            JSONArray jsonArray = new JSONArray(data);

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    TeacherInfo info = new TeacherInfo();
                    if (info.SetData(jsonObject)) {
                        mTeacherList.add(info);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            Log.d("MOAFACTORY_LOG", "TeacherListHandler::setData() JSONException error="+ e.toString());
        }
    }
}
