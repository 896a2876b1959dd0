/*
 * Keeps the company (head-office) record that OWTMoaHandler fetches after a user lookup: id, code,
 * name, user limit and end date. setData reads only the first element of the JSON array reply. Its
 * boolean result decides whether OWTMoaHandler reports success or goes on to create the company.
 */
package com.galredor.moafactory.gate.moa;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OWT 본사 정보
 *
 */
public class OWTCompany {
    /**
     * These fields are package-private and are not read anywhere in these files. They are written
     * only by setData.
     */
    String mID;					// 교육회사 ID
    String mCID;				// 교육회사 코드
    String mName;				// 교육회사 이름
    int mMaxUser;				// 교육회사 최대 사용자수
    String mEndDate;			// 교육회사 만기일

    /**
     * The shared instance is created on first use. OWTMoaHandler writes to it through
     * instance().setData.
     */
    private static OWTCompany instance = null;
    public static OWTCompany instance() {
        if(instance == null) {
            instance = new OWTCompany();
        }
        return instance;
    }

    /**
     * 본사 정보를 파싱한다
     *
     * @param data 본사 정보
     *
     * @return 파싱 성공 여부
     */
    public boolean setData(String data) {
        boolean result = false;

        try {
            // The reply must be a JSON array. A single object throws, is logged, and yields false.
            JSONArray jsonArray = new JSONArray(data);
            // An empty array, such as when no company matches, returns false and leaves the
            // earlier values in place. OWTMoaHandler treats this as a reason to register the
            // company.
            if (jsonArray.length() > 0) {
                // Extra elements beyond index 0 are ignored.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {
                    mID = GlobalUtil.JsonGetString(jsonObject, "id");
                    mCID = GlobalUtil.JsonGetString(jsonObject, "code");
                    mName = GlobalUtil.JsonGetString(jsonObject, "name");
                    mMaxUser = GlobalUtil.JsonGetInt(jsonObject, "maxuser");
                    mEndDate = GlobalUtil.JsonGetString(jsonObject, "enddate");

                    Log.d("MOAFACTORY_LOG", "OWTCompany::setData() mID="+ mID);
                    Log.d("MOAFACTORY_LOG", "OWTCompany::setData() mCID="+ mCID);
                    Log.d("MOAFACTORY_LOG", "OWTCompany::setData() mName="+ mName);
                    Log.d("MOAFACTORY_LOG", "OWTCompany::setData() mMaxUser="+ mMaxUser);
                    Log.d("MOAFACTORY_LOG", "OWTCompany::setData() mEndDate="+ mEndDate);

                    result = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            Log.d("MOAFACTORY_LOG", "OWTCompany::setData()  JSONException error="+ e.toString());
        }

        Log.d("MOAFACTORY_LOG", "OWTCompany::setData()  result="+ result);

        return result;
    }

}
