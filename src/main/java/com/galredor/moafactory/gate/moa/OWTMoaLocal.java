/*
 * Holds the school user found by OWTMoaHandler's SQL lookup: id, name, school code, grade, class
 * and a tutor flag, which is turned into a user type. setData reads the first row of the JSON
 * array reply. Until a successful parse, the constructor defaults apply: grade and class are -1
 * and the type is normal.
 */
package com.galredor.moafactory.gate.moa;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OWTMoaLocal {
    public String mUID;
    public String mName;

    public String mCID;
    public int mGradeID;
    public int mClassID;
    /**
     * It holds the raw istutor column. Only its zero or non-zero state is used, to set mUserType.
     */
    public int mIsTotur;

    /**
     * These two constants are the only values mUserType takes. They are static but not final, so
     * code elsewhere can reassign them.
     */
    public static int MOA_USERTYPE_NORMAL = 0;
    public static int MOA_USERTYPE_OWNER = 1;

    public int mUserType;

    /**
     * A grade or class of -1 means no user row has been parsed into this object yet.
     */
    public OWTMoaLocal() {
        mGradeID = -1;
        mClassID = -1;
        mIsTotur = 0;
        mUserType = MOA_USERTYPE_NORMAL;
    }

    /**
     * 모아공장 사용자 정보를 파싱한다
     *
     * @return 파싱 성공 여부
     */
    public boolean setData(String data) {
        boolean result = false;

        try {
            JSONArray jsonArray = new JSONArray(data);
            // An empty array, meaning no user matched the id and password, leaves the fields
            // unchanged and returns false.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {

                    mUID = GlobalUtil.JsonGetString(jsonObject, "identification");
                    mName = GlobalUtil.JsonGetString(jsonObject, "name");
                    // The school code is lowercased here, so the company lookup and creation in
                    // OWTMoaHandler always use the lowercase form.
                    mCID = GlobalUtil.JsonGetString(jsonObject, "school").toLowerCase();
                    mGradeID = GlobalUtil.JsonGetInt(jsonObject, "grade");
                    mClassID = GlobalUtil.JsonGetInt(jsonObject, "class");
                    mIsTotur = GlobalUtil.JsonGetInt(jsonObject, "istutor");
                    // Any non-zero value counts as owner. For example, istutor 2 gives
                    // MOA_USERTYPE_OWNER, and 0 gives MOA_USERTYPE_NORMAL.
                    if (mIsTotur == 0) {
                        mUserType = MOA_USERTYPE_NORMAL;
                    } else {
                        mUserType = MOA_USERTYPE_OWNER;
                    }

                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() UID="+ mUID);
                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() mName="+ mName);
                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() mCID="+ mCID);
                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() mGradeID="+ mGradeID);
                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() mClassID="+ mClassID);
                    Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData() mUsTotur="+ mIsTotur);

                    result = true;
                }
            }

        } catch (JSONException e) {
            // When the body or its first element cannot be read as JSON, setData returns false,
            // and the fields keep what they held before.
            e.printStackTrace();

            Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData()  JSONException error="+ e.toString());
        }

        Log.d("MOAFACTORY_LOG", "OWTMoaLocal::setData()  result="+ result);

        return result;
    }
}
