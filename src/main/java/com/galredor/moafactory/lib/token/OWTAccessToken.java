/*
 * Keeps one shared set of access-token fields, filled from a JSON token response, and keeps it
 * current with a background thread. The first successful setToken records the time and starts
 * RefreshTokenThread. That thread wakes every 60 seconds and, once 70% of expiresIn has passed
 * since the last set, calls DoRefreshToken. DoRefreshToken sends the refresh token through AuthAPI
 * and, on success, overwrites the same static fields and resets the timestamp. lock/unlock give
 * callers a single-permit semaphore, and release/stopRefreshTokenThread end the thread.
 */
package com.galredor.moafactory.lib.token;

import android.text.TextUtils;
import android.util.Log;

import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.restapi.AuthAPI;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class OWTAccessToken {
    private static OWTAccessToken instance = null;

    public static String companyCode;
    /**
     * Static and volatile, so a value written by the refresh callback is seen by the polling
     * thread and by readers on other threads.
     */
    public static volatile String accessToken;
    public static volatile String refreshToken;
    public static volatile String tokenType;
    public static volatile long expiresIn = 0;

    private final Semaphore mLock = new Semaphore(1);
    private RefreshTokenThread mRefreshTokenThread = null;
    /**
     * Millisecond time of the last successful token parse; the refresh thread measures token age
     * from this.
     */
    private volatile long mSetAccessTokenTime = 0;

    public static OWTAccessToken Instance() {
        if (instance == null) instance = new OWTAccessToken();
        return instance;
    }

    /**
     * The semaphore has one permit, so only one holder at a time. If the wait is interrupted, this
     * still waits for the permit and then sets the thread's interrupt flag again.
     */
    public void lock() {
        try {
            mLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            mLock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        mLock.release();
    }

    public void release() {
        stopRefreshTokenThread();
    }

    public void startRefreshTokenThread() {
        mRefreshTokenThread = new RefreshTokenThread();
        mRefreshTokenThread.start();
    }

    public void stopRefreshTokenThread() {
        if (mRefreshTokenThread != null) {
            mRefreshTokenThread.mIsInterrupted = true;
            mRefreshTokenThread.interrupt();
            mRefreshTokenThread = null;
        }
    }

    /**
     * Joins tokenType and accessToken with a single space, and returns an empty string when either
     * one is empty.
     */
    public String getAccessToken() {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tokenType)) return "";
        else return tokenType + " " + accessToken;
    }

    public String getOriginAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            return "";
        }
        return accessToken;
    }

    /**
     * 액세스 토큰을 설정함
     */
    public boolean setToken(String result) {
        // A JSONException returns false without starting the refresh thread.
        try {
            JSONObject jsoAccessToken = new JSONObject(result);
            accessToken = GlobalUtil.JsonGetString(jsoAccessToken, "access_token");
            refreshToken = GlobalUtil.JsonGetString(jsoAccessToken, "refresh_token");
            tokenType = GlobalUtil.JsonGetString(jsoAccessToken, "token_type");
            expiresIn = GlobalUtil.JsonGetLong(jsoAccessToken, "expires_in");

            Log.d("MOAFACTORY_LOG", "AccessToken::SetToken() expiresIn=" + expiresIn);

            mSetAccessTokenTime = System.currentTimeMillis();

            // refresh token을 획득하면 토큰 시간 갱신 기능 시작
            if(mRefreshTokenThread == null) {
                startRefreshTokenThread();
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 액세스 토큰 갱신을 위한 refresh token 사용 (토큰 갱신 기능)
     * RefreshTokenThread 에서 호출됨
     */
    public void DoRefreshToken() {
        // The timestamp changes only in onSuccess after a clean parse; after a failure or a parse
        // error the token stays "old", so the thread retries on its next 60-second wake-up.
        AuthAPI.requestRefreshToken(refreshToken, new IOWTListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Log.d("MOAFACTORY_LOG", "DoRefreshToken::AuthAPI.requestRefreshToken onSuccess()");

                    JSONObject jsoAccessToken = new JSONObject(msg);
                    accessToken       = GlobalUtil.JsonGetString(jsoAccessToken, "access_token");
                    refreshToken      = GlobalUtil.JsonGetString(jsoAccessToken, "refresh_token");
                    tokenType         = GlobalUtil.JsonGetString(jsoAccessToken, "token_type");
                    expiresIn         = GlobalUtil.JsonGetLong(jsoAccessToken, "expires_in");

                    Log.d("MOAFACTORY_LOG", "OWTAccessToken::DoRefreshToken() expiresIn=" + expiresIn);

                    mSetAccessTokenTime = System.currentTimeMillis();
                } catch (JSONException e) {
                    Log.d("MOAFACTORY_LOG", "DoRefreshToken::AuthAPI.requestRefreshToken onSuccess() JSONException=" + e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("MOAFACTORY_LOG", "DoRefreshToken::AuthAPI.requestRefreshToken onFailure() msg=" + msg);

            }
        });
    }


    /**
     *    Refresh Token 갱신 thread
     */
    class RefreshTokenThread extends Thread {
        public boolean mIsInterrupted = false;

        @Override
        public void run() {
            Log.d("MOAFACTORY_LOG", "RefreshTokenThread START");

            try {
                while (true) {
                    // Either flag ends the loop: the interrupt from stopRefreshTokenThread, or
                    // mIsInterrupted, which is set just before that interrupt.
                    if (Thread.currentThread().isInterrupted() || mIsInterrupted == true) {
                        break;
                    }

                    long now = System.currentTimeMillis();
                    // The product is cut to whole seconds before being scaled to milliseconds:
                    // expiresIn 3600 gives 2520 s, or 2,520,000 ms (42 minutes). With expiresIn 0
                    // the timeout is 0, so any later wake-up triggers a refresh.
                    long timeout = (long)(expiresIn * 0.7) * 1000l;

                    if (now - mSetAccessTokenTime > timeout) {
                        DoRefreshToken();
                    }

                    // check refresh token time every 60 seconds
                    Thread.sleep(60000);
                }
            }
            catch(InterruptedException e) {
                Log.d("MOAFACTORY_LOG", "RefreshTokenThread InterruptedException=" + e.toString());
                System.out.println("InterruptedException");
            }
            catch (Exception e) {
                Log.d("MOAFACTORY_LOG", "RefreshTokenThread Exception=" + e.toString());
            }
            finally {
                System.out.println("finally");
            }

            Log.d("MOAFACTORY_LOG", "RefreshTokenThread STOP");

            super.run();
        }
    }

}
