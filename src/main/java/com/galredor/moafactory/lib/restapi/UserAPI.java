/*
 * Creates accounts and fetches a single user record through asynchronous OkHttp calls, and reports
 * results to an IOWTListener. Both methods take the OWTAccessToken lock and release it in each
 * callback or in the catch block. Only getUser reads the stored token and sends it as
 * Authorization. As in the other API classes, a true return means the request was queued, not that
 * it succeeded.
 */
package com.galredor.moafactory.lib.restapi;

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

import org.json.JSONObject;

public class UserAPI {

    /**
     * Registers a user by posting code, email, name and the hashed password to /api/auth/register.
     * No Authorization header is sent, yet the token lock is still held until the callback runs.
     */
    public static boolean registryUser(String code, String id, String name, String pwd, IOWTListener listener) {

        Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser()  CID="+code);
        Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser()  email="+id);
        Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser()  name="+name);

        try {
            // The lock is taken here although no token is read. It is released by either callback
            // or by the catch, so it spans the network round trip.
            OWTAccessToken.Instance().lock();

            String url = String.format("%s/api/auth/register", Config.serverUrl);
            Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser()  url" + url);

            JSONObject params = new JSONObject();
            params.put("code", code);
            params.put("email", id);
            params.put("name", name);
            // The password is hashed with GlobalUtil.toMD5, the same form that sign-in sends, so
            // an account created here can sign in with the same password.
            params.put("password", GlobalUtil.toMD5(pwd));

            String postBody = params.toString();
            OkHttpClient client = new HTTPClient().getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postBody);
            // Nothing is checked before the request is built. Null or empty fields go into the
            // JSON as given, and the server decides whether they are valid.
            client.newCall(new Request.Builder()
                    .url(url)
                    .post(body)  //post(), delete(), get(), head(), patch(), put()
                    .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            OWTAccessToken.Instance().unlock();
                            Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser() onFailure()");
                            if( listener != null) listener.onFailure(0, "");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Unlocking first means listener code runs with the lock free.
                            OWTAccessToken.Instance().unlock();
                            ResponseBody body = response.body();
                            if (response.isSuccessful()) {
                                if (body != null) {
                                    String bodyString = body.string();
                                    Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser() onResponse() SUCCESS bodyString=" + bodyString);
                                    if (listener != null) {
                                        // A 2xx status hands the full body text to onSuccess. When
                                        // body is null neither listener method is invoked.
                                        listener.onSuccess(bodyString);
                                    }
                                }
                            } else {
                                if (body != null) {
                                    String bodyString = body.string();
                                    Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser() onResponse() FAILED bodyString=" + bodyString);
                                    if (listener != null) {
                                        // A non-2xx status passes the server's body text as the
                                        // failure message with code 0.
                                        listener.onFailure(0, bodyString);
                                    }
                                }
                            }
                        }
                    });
            Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser() SUCCESS" );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "UserRestAPI::registryUser() JSONException error=" + e.toString());
            // Setup failed before enqueue, so no callback will run and the lock is released here.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }

    /**
     * Fetches one user with GET /api/users/{userId}, authorized by the stored token. The result
     * reaches the listener from the OkHttp callback.
     */
    public static boolean getUser(String userId, IOWTListener listener) {

        try {
            OWTAccessToken.Instance().lock();

            // userId is placed into the path without encoding. For example, "42" gives
            // serverUrl/api/users/42, and a null id gives /api/users/null, because String.format
            // prints null as "null".
            String url = String.format("%s/api/users/%s", Config.serverUrl, userId);
            Log.d("MOAFACTORY_LOG", "RestAPI::getUser()  url" + url);

            String authorization = OWTAccessToken.Instance().getAccessToken();
            // An empty token unlocks, reports onFailure(0, "") synchronously and returns false
            // without any network call.
            if (authorization.isEmpty()){
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() authorization.isEmpty()");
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
                    Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() onFailure() IOException=" + e.toString());
                    if( listener != null) listener.onFailure(0, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The lock is released in both callbacks before the listener is called, which
                    // keeps each lock matched by exactly one unlock.
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    // This logs the ResponseBody object reference; the body text is read once, in
                    // the branch below.
                    Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() onResponse() body=" + body);
                    if (response.isSuccessful()) {

                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() response.isSuccessful() body="+bodyString);
                            if( listener != null) listener.onSuccess(bodyString);
                        }

                    }else{
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() response.isSuccessful() false body=" + bodyString);
                            // On a non-2xx status the listener receives code 0 and the server's
                            // body text.
                            if( listener != null) listener.onFailure(0, bodyString);
                        }
                    }
                }
            });
            Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() SUCCESS");
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "UserRestAPI::getUser() error=" + e.toString());
            // Any exception before enqueue lands here, and the lock is released because no
            // callback will run.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }
}
