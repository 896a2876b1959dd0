/*
 * Sends the account sign-in, token refresh, sign-out and current-user requests to the server at
 * Config.serverUrl, each as one asynchronous OkHttp call. Every method builds its request, queues
 * it and returns at once. The boolean result only says whether the request was queued, and the
 * server's answer reaches the IOWTListener later from the OkHttp callback. All methods except
 * sign-in send the stored access token as the Authorization header. They hold the shared
 * OWTAccessToken lock from before that token is read until the callback runs, so the lock spans
 * the whole network round trip.
 */
package com.galredor.moafactory.lib.restapi;

import android.text.TextUtils;
import android.util.Log;

import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.lib.http.HTTPClient;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.token.OWTAccessToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPI {

    /**
     * Signs in with the company code, email and password. Returns false at once for empty input or
     * a JSON build error, and true once the POST is queued; the outcome arrives through the
     * listener on OkHttp's callback thread. No token lock is taken here because no stored token is
     * read.
     */
    public static boolean requestAccessToken(String id, String pwd, String CID, IOWTListener listener){

        Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  uid="+id);
        Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  CID="+CID);

        // TextUtils.isEmpty treats null and "" alike, so either kind of missing value returns
        // false without calling the listener.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(CID)) {
            return false;
        }

        String url = String.format("%s/api/auth/signin", Config.serverUrl);
        Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  url" + url);

        try {
            JSONObject params = new JSONObject();
            params.put("code", CID);
            params.put("email", id);
            // The password goes out as GlobalUtil.toMD5(pwd), never as the raw string, so the
            // server must compare against the same digest form that registration sends.
            params.put("password", GlobalUtil.toMD5(pwd));

            String postBody = params.toString();

            // A new HTTPClient wrapper is created for each request; the methods share no client
            // state with each other.
            OkHttpClient client = new HTTPClient().getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postBody);

            // enqueue does not block. The code after this chain runs before any response, and the
            // two callbacks below run later on an OkHttp worker thread, not on the caller's
            // thread.
            client.newCall(new Request.Builder()
                            .url(url)
                            .post(body)  //post(), delete(), get(), head(), patch(), put()
                            .build())
            .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken() client.newCall(request).enqueue FAILED");
                    // A transport error such as no connection or a timeout reaches the listener as
                    // code 0 with an empty message; the IOException is only logged.
                    if( listener != null) listener.onFailure(0, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    // For a 2xx status the whole body is read once with string(), which consumes
                    // the stream, and the text goes to onSuccess. When body is null neither
                    // listener method is invoked.
                    if (response.isSuccessful()) {
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  client.newCall(request).enqueue SUCCESS");
                            if( listener != null) listener.onSuccess(bodyString);

                        }
                    }
                    else {
                        // For a non-2xx status the server's body text becomes the failure message,
                        // still with code 0, so callers tell errors apart by that text rather than
                        // by the code.
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  client.newCall(request).enqueue FAILED body=" + bodyString);
                            if( listener != null) listener.onFailure(0, bodyString);

                        }
                    }
                }
            });
            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken() SUCCESS" );
            // true here means queued, not signed in; the listener reports the real result.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestAccessToken()  JSONException error=" + e.toString());
        }
        return false;
    }

    /**
     * Posts the refresh token to /api/auth/refresh and authorizes the call with the currently
     * stored access token. The token lock taken below is released in one of four places: the
     * empty-token return, either callback, or the JSONException catch.
     */
    public static boolean requestRefreshToken(String refreshToken, IOWTListener listener){

        try {
            OWTAccessToken.Instance().lock();

            String url = Config.serverUrl + "/api/auth/refresh";
            String authorization = OWTAccessToken.Instance().getAccessToken();
            // With no stored access token the request cannot be authorized. The lock is released
            // first so later callers are not held up, and the listener gets onFailure(0, "")
            // synchronously on the caller's thread before false is returned.
            if (authorization.isEmpty()) {
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken authorization.isEmpty()");
                if (listener != null) listener.onFailure(0, "");
                return false;
            }

            JSONObject params = new JSONObject();
            params.put("refresh_token", refreshToken);
            String postBody = params.toString();

            OkHttpClient client = new HTTPClient().getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postBody);
            client.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", authorization)
                    .post(body)  //post(), delete(), get(), head(), patch(), put()
                    .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Each callback unlocks before calling the listener, so listener code
                            // runs with the lock already free and can start another call that
                            // locks the token.
                            OWTAccessToken.Instance().unlock();
                            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken onFailure IOException=" + e.toString());
                            if (listener != null) listener.onFailure(0, "");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            OWTAccessToken.Instance().unlock();
                            ResponseBody body = response.body();
                            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken onResponse body=" + body);
                            if (response.isSuccessful()) {
                                if (body != null) {
                                    String bodyString = body.string();
                                    Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken response.isSuccessful()");
                                    if (listener != null) listener.onSuccess(bodyString);
                                }
                            } else {
                                if (body != null) {
                                    String bodyString = body.string();
                                    Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken response.isSuccessful() false body=" + bodyString);
                                    if (listener != null) listener.onFailure(0, bodyString);
                                }
                            }
                        }
                    });
            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken() SUCCESS" );
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestRefreshToken() JSONException error=" + e.toString());
            // Reaching this catch means nothing was queued and no callback will unlock, so the
            // lock is released here.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }

    /**
     * Signs out by sending DELETE /api/auth/signout with the stored token. An empty token unlocks
     * and returns false without calling the listener, unlike the other methods, which report
     * onFailure first.
     */
    public static boolean requestDeleteToken(IOWTListener listener) {
        try {
            OWTAccessToken.Instance().lock();

            String url = String.format("%s/api/auth/signout", Config.serverUrl);
            String authorization = OWTAccessToken.Instance().getAccessToken();
            if (authorization.isEmpty()){
                OWTAccessToken.Instance().unlock();
                return false;
            }

            OkHttpClient client = new HTTPClient().getClient();
            // delete() with no argument sends the DELETE without a request body.
            Request.Builder builder = new Request.Builder().url(url).delete();
            builder.addHeader("Authorization", authorization);

            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    OWTAccessToken.Instance().unlock();
                    Log.d("MOAFACTORY_LOG", "AppRestAPI::requestDeleteToken() onFailure()");
                    if( listener != null) listener.onFailure(0, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unlocking first keeps the lock balanced whatever the status turns out to be.
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    if (response.isSuccessful()){
                        if (body != null){
                            String data = body.string();
                            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestDeleteToken() onResponse() SUCCESS data="+data);
                            if( listener != null)
                                listener.onSuccess(data);
                        }
                    }
                    else{
                        if (body != null) {
                            // A non-2xx body goes straight to onFailure without being logged.
                            if (listener != null) listener.onFailure(0, body.string());
                        }
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "AppRestAPI::requestDeleteToken() JSONException error=" + e.toString());
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }

    /**
     * Sends GET /api/auth/me with the stored token to fetch the signed-in account. It follows the
     * same lock, empty-token and callback pattern as the refresh call, but has no request body.
     */
    public static boolean login(IOWTListener listener) {
        try {
            OWTAccessToken.Instance().lock();

            String url = String.format("%s/api/auth/me", Config.serverUrl);
            Log.d("MOAFACTORY_LOG", "RestAPI::login()  url" + url);

            String authorization = OWTAccessToken.Instance().getAccessToken();
            if (authorization.isEmpty()){
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "RestAPI::login() authorization.isEmpty()");
                if( listener != null) listener.onFailure(0, "");
                return false;
            }

            HTTPClient httpClient = new HTTPClient();

            httpClient.getClient().newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", authorization)
                    .get()
                    .build()
            ).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        OWTAccessToken.Instance().unlock();
                        Log.d("MOAFACTORY_LOG", "RestAPI::login() onFailure() IOException=" + e.toString());
                        if( listener != null) listener.onFailure(0, "");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        OWTAccessToken.Instance().unlock();
                        ResponseBody body = response.body();
                        // This logs the ResponseBody object itself, not its text; the text is read
                        // once below.
                        Log.d("MOAFACTORY_LOG", "RestAPI::login() onResponse() body=" + body);
                        if (response.isSuccessful()) {

                            if (body != null) {
                                String bodyString = body.string();
                                Log.d("MOAFACTORY_LOG", "RestAPI::login() response.isSuccessful() body="+bodyString);
                                if( listener != null) listener.onSuccess(bodyString);
                            }

                        }else{
                            if (body != null) {
                                String bodyString = body.string();
                                Log.d("MOAFACTORY_LOG", "RestAPI::login() response.isSuccessful() false body=" + bodyString);
                                if( listener != null) listener.onFailure(0, bodyString);
                            }
                        }
                    }
                });
            Log.d("MOAFACTORY_LOG", "RestAPI::login() SUCCESS");
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "RestAPI::createCompany() login error=" + e.toString());
            // This catch releases the lock when setup throws before the call is queued.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }
}
