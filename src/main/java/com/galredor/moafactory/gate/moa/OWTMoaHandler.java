/*
 * Authenticates a school user and makes sure their company exists, as one asynchronous chain in a
 * singleton. getUser stores the user id and password and requests an access token with fixed
 * credentials, not the user's. On success, an SQL query looks up the user by id and password, and
 * the row is parsed into mLocal. The user's school code is then used to fetch the company. If that
 * reply does not parse, the company is created. The caller's listener hears a single success or
 * failure at the end. Any step that cannot start reports failure at once.
 */
package com.galredor.moafactory.gate.moa;

import android.util.Log;

import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.restapi.AdminAPI;
import com.galredor.moafactory.lib.restapi.AuthAPI;
import com.galredor.moafactory.lib.restapi.QueryAPI;
import com.galredor.moafactory.lib.token.OWTAccessToken;

public class OWTMoaHandler {
    /**
     * Only one caller is tracked at a time. A new getUser call redirects any callbacks still
     * pending to the new listener.
     */
    private IOWTListener mIOWTListener = null;

    /**
     * It keeps the last parsed user. Its mCID feeds getCompany and registryCID.
     */
    private OWTMoaLocal mLocal = new OWTMoaLocal();					// 모아공장 인증을 위한 사용자 정보

    private String mUID;						// 사용자 id
    private String mPWD;						// 사용자 password

    private static OWTMoaHandler instance = null;		// 자기자신의 인스턴스
    public static OWTMoaHandler instance() {
        if(instance == null) {
            instance = new OWTMoaHandler();
        }

        return instance;
    }

    public OWTMoaLocal getLocal() {
        return mLocal;
    }

    // SQL 문자열 값의 역슬래시와 따옴표를 이스케이프한다
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes. For example, it\'s becomes it\\''s, so the id and
        // password stay inside their quoted literals.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * 모아공장 사용자 정보를 얻기 위한 과정을 시작한다
     *
     * @param uid 사용자 id
     * @param password 사용자 password
     * @param ioWTListener  모아공장의 응답을 받을 리스너
     *
     * @return 모아공장 테이터 요청 성공 여부
     */
    public boolean getUser(String uid, String password, IOWTListener ioWTListener) {

        mUID = uid;
        mPWD = password;
        mIOWTListener = ioWTListener;

        // The token request uses fixed credentials. mUID and mPWD are kept only for the SQL query
        // that runs after the token arrives.
        return AuthAPI.requestAccessToken("admin@company.example", "PASSWORD_PLACEHOLDER", "admin", accessTokenListener);
    }

    // 모아공장 AuthAPI 리스너
    public IOWTListener accessTokenListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::accessTokenListener() onFailure() msg="+ message);

            if (mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::accessTokenListener() onSuccess()");

            // The token is set before the query is made. If parsing fails, the chain stops with
            // failure code 0.
            if(OWTAccessToken.Instance().setToken(body)) {	// Auth 토큰을 파싱한다

                getUser();
            } else {
                if (mIOWTListener != null) {
                    mIOWTListener.onFailure(0, "");
                }
            }
        }
    };

    // 모아공장 사용자 정보 요청
    private void getUser() {
        // A row matches only when the id and password are equal to the stored values and forbidden
        // is 0. A wrong password therefore returns an empty array, which OWTMoaLocal.setData
        // rejects.
        String sql = String.format("SELECT userid, school, grade, class, istutor, name, identification, limitdate, CURRENT_TIMESTAMP() FROM user WHERE identification='%s' AND password='%s' AND forbidden=0", escapeSql(mUID), escapeSql(mPWD));

        // When the query cannot be issued, failure is reported right away, because no callback
        // will follow.
        if (!QueryAPI.query(1, sql, userInfoListener)) {
            if (mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }
    }

    // 사용자 정보 리스너
    public IOWTListener userInfoListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::userInfoListener() onFailure() msg="+ message);

            if (mIOWTListener != null) {
                // This listener, unlike the token and parse failures, passes the server's
                // errorCode through. The message is still dropped.
                mIOWTListener.onFailure(errorCode, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::userInfoListener() onSuccess() msg="+ body);

            // Only a parsed user row moves the chain on. An empty result, meaning no match, ends
            // in failure code 0.
            if (getLocal().setData(body)) {
                getCompany();
            } else {
                if(mIOWTListener != null) {
                    mIOWTListener.onFailure(0, "");
                }
            }
        }
    };

    //본사 정보 요청
    private void getCompany() {
        // The lookup key is mCID from OWTMoaLocal, which setData lowercases.
        if(!AdminAPI.getCompanyInfo(getLocal().mCID, getCompanyListener)) {
            if(mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }
    }

    public IOWTListener getCompanyListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::getCompanyListener() onFailure() msg="+ message);

            if(mIOWTListener != null) {
                mIOWTListener.onFailure(errorCode, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::getCompanyListener() onSuccess() msg="+ body);

            // On success, the caller gets the company body, and OWTCompany holds the parsed
            // fields.
            if(OWTCompany.instance().setData(body)) {

                if(mIOWTListener != null) {
                    mIOWTListener.onSuccess(body);
                }
            } else {
                // Any parse failure, including an empty array or a malformed body, leads to a
                // creation attempt.
                registryCID();
            }
        }
    };

    // 본사 정보 등록 요청
    private void registryCID() {
        // The school code is passed as both of the first two arguments.
        if (!AdminAPI.createCompany(getLocal().mCID, getLocal().mCID, 100, "2070-12-31 12:01:01", registryCompanyListener)) {

            if (mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }
    }

    public IOWTListener registryCompanyListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::registryCompanyListener() onFailure() msg="+ message);

            if(mIOWTListener != null) {
                mIOWTListener.onFailure(errorCode, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTMoaHandler::registryCompanyListener() onSuccess() msg="+ body);

            if(mIOWTListener != null) {
                // The caller receives the creation response, not company info. OWTCompany.setData
                // is not called on this path.
                mIOWTListener.onSuccess(body);
            }
        }
    };
}
