/*
 * Holds the signed-in user's profile as returned by the OWT server: user id, email and name, plus
 * the company id and code taken from a nested "company" object. OWTLocalHandler calls setLocal
 * with the body of a successful login or registration reply, and its boolean decides whether the
 * caller hears success or failure.
 */
package com.galredor.moafactory.gate.local;

import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OWT 서버와 통신을 위한 사용자 정보
 *
 */
public class OWTLocal {

    public String UID;
    public String email;
    public String name;
    public String CID;
    public String COM_CODE;

    /**
     * 서버 정보를 파싱한다
     *
     * @param data 서버 정보 데이터
     *
     * @result 파싱 성공 여부
     */
    public boolean setLocal(String data) {

        boolean result = false;
        try {
            Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal()  data="+ data);

            // A body that is not a JSON object throws here. Every field then keeps its previous
            // value, and the method returns false.
            JSONObject jsonObject = new JSONObject(data);

            UID = GlobalUtil.JsonGetString(jsonObject, "id");
            email = GlobalUtil.JsonGetString(jsonObject, "email");
            name = GlobalUtil.JsonGetString(jsonObject, "name");

            Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal() UID="+ UID);
            Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal() email="+ email);
            Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal() name="+ name);

            // The user fields above are assigned even when this object turns out to be missing, so
            // they can change while the method still reports failure.
            JSONObject company = GlobalUtil.JsonGetObject(jsonObject, "company");
            if (company != null) {
                CID = GlobalUtil.JsonGetString(company, "id");
                COM_CODE = GlobalUtil.JsonGetString(company, "code");

                Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal() CID="+ CID);
                Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal() COM_CODE="+ COM_CODE);

                // Success requires only that "company" exists. The id and code inside it are not
                // checked.
                result = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("MOAFACTORY_LOG", "LocalInfo::SetLocal()  result="+ result);

        return result;
    }
}
