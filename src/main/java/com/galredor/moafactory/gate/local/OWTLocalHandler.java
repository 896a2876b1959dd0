/*
 * Signs a user in to the OWT server, creating the account if needed, through a chain of
 * asynchronous callbacks that share state in this singleton. login stores the credentials and the
 * caller's listener, then asks AuthAPI for a token. If the token request fails, the stored
 * credentials are used to register the user. If it succeeds, the token is stored in OWTAccessToken
 * and AuthAPI.login is called. Either final reply is parsed into mLocal before the caller is told
 * the outcome. Error codes and messages are always replaced with 0 and an empty string.
 */
package com.galredor.moafactory.gate.local;

import android.util.Log;

import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.restapi.AuthAPI;
import com.galredor.moafactory.lib.restapi.UserAPI;
import com.galredor.moafactory.lib.token.OWTAccessToken;

/**
 * OWT 서버와 사용자 정보 관련 통신을 하는 클래스
 *
 */
public class OWTLocalHandler {

    private IOWTListener mIOWTListener = null;

    /**
     * Public and shared. Each successful login or registration reply overwrites it in place.
     */
    public OWTLocal mLocal = new OWTLocal();	// 서버와 통신을 위한 사용자 정보

    private String mCID;						// 교육회사 코드
    private String mEmail;						// 사용자 이메일
    private String mName;						// 사용자 이름
    private String mPWD;						// 사용자 비밀번호

    private static OWTLocalHandler instance = null;		// 자기자신의 인스턴스
    public static OWTLocalHandler instance() {
        if(instance == null) {
            instance = new OWTLocalHandler();
        }

        return instance;
    }

    // 사용자 정보 객체 리턴
    public OWTLocal getLocal() {
        return mLocal;
    }


    /**
     * OWT 서버 로그인을 요청한다
     *
     * @param cid 교육회사 코드
     * @param email 이메일
     * @param name 이름
     * @param pwd 비밀번호
     * @param iowtListener OWT 서버의 리스너
     *
     * @return 성공 여부
     */
    public boolean login(String cid, String email, String name, String pwd, IOWTListener iowtListener) {

        mCID = cid;
        mEmail = email;
        mName = name;
        mPWD = pwd;
        mIOWTListener = iowtListener;

        // The returned boolean covers only the token request. The real outcome arrives later,
        // through accessTokenListener and the listeners that follow it.
        return AuthAPI.requestAccessToken(mEmail, mPWD, mCID, accessTokenListener);
    }

    // OWT 서버 AuthAPI 리스너
    private IOWTListener accessTokenListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::accessTokenListener() onFailure() msg="+ message);

            // Every token failure, whatever its errorCode, is treated as an unknown user and leads
            // to registration with the credentials stored by login.
            registryMe();
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::accessTokenListener() onSuccess()");

            // The token is stored before the login call is made, so the login request is issued
            // after the token has been set.
            if(OWTAccessToken.Instance().setToken(body)) {			// Auth 토큰을 파싱한다

                login();
            } else {
                if(mIOWTListener != null) {
                    // The caller gets a bare failure with code 0, so it cannot tell a token parse
                    // error from a server error.
                    mIOWTListener.onFailure(0, "");
                }
            }
        }
    };

    // OWT 서버 로그인 요청
    private void login() {
        // This private no-argument overload is separate from the public login. It only starts the
        // second step of the chain.
        AuthAPI.login(loginListener);
    }

    // 서버 로그인 리스너
    private IOWTListener loginListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::loginListener() onFailure() msg="+ message);

            if(mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::loginListener() onSuccess() msg="+ body);

            // The caller receives the raw body. The parsed profile is read through getLocal().
            if (getLocal().setLocal(body)) {
                if(mIOWTListener != null) {
                    mIOWTListener.onSuccess(body);
                }
            } else {
                if(mIOWTListener != null) {
                    mIOWTListener.onFailure(0, "");
                }
            }
        }
    };

    // OWT 서버 회원가입 요청
    private void registryMe() {
        // It relies on the fields set by the public login, so it is reached only through that
        // chain.
        UserAPI.registryUser(mCID, mEmail, mName, mPWD, registryListener);
    }

    // 서버 회원가입 리스너
    private IOWTListener registryListener = new IOWTListener() {
        @Override
        public void onFailure(int errorCode, String message) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::registryListener() onFailure() msg="+ message);

            if(mIOWTListener != null) {
                mIOWTListener.onFailure(0, "");
            }
        }

        @Override
        public void onSuccess(String body) {
            Log.d("MOAFACTORY_LOG", "OWTLocalHandler::registryListener() onSuccess() msg="+ body);

            // A registration reply must parse the same way as a login reply, including the
            // "company" object, or the caller gets a failure.
            if (getLocal().setLocal(body)) {
                if(mIOWTListener != null) {
                    mIOWTListener.onSuccess(body);
                }
            } else {
                if(mIOWTListener != null) {
                    mIOWTListener.onFailure(0, "");
                }
            }
        }
    };

}
