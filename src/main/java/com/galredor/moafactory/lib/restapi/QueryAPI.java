/*
 * Sends SQL text to the server as an authorized POST and returns the server's reply to an
 * IOWTListener. Both methods pick an endpoint from the from argument, hold the OWTAccessToken lock
 * from reading the token until the callback runs, and return true once the call is queued. execute
 * and query have the same flow and differ only in the endpoint path.
 */
package com.galredor.moafactory.lib.restapi;

import android.util.Log;

import com.galredor.moafactory.common.Config;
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

public class QueryAPI {

    /**
     * Posts sql to an execute endpoint chosen by from. The outcome reaches the listener later from
     * the OkHttp callback; the return value only reports whether the request was queued.
     */
    public static boolean execute(int from, String sql, IOWTListener listener) {
        Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute()  sql="+sql);

        try {
            OWTAccessToken.Instance().lock();

            String url = "";
            // from 0 selects /api/sql/execute and from 1 selects /api/sql/external/execute. Any
            // other value leaves url as "", and Request.Builder.url then throws
            // IllegalArgumentException, which the catch below handles by unlocking and returning
            // false with no listener call.
            if (from == 0 ) url = String.format("%s/api/sql/execute", Config.serverUrl);
            else if( from == 1 ) url = String.format("%s/api/sql/external/execute", Config.serverUrl);
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute()  url="+url);

            String authorization = OWTAccessToken.Instance().getAccessToken();
            // An empty stored token unlocks, reports onFailure(0, "") on the caller's thread and
            // returns false before any request is built.
            if (authorization.isEmpty()){
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute authorization.isEmpty()");
                if( listener != null) listener.onFailure(0, "");
                return false;
            }

            JSONObject params = new JSONObject();
            // The SQL is sent unchanged as the "sql" field, and JSONObject escapes it. For
            // example, SELECT "a" is posted as {"sql":"SELECT \"a\""}.
            params.put("sql", sql);
            String postBody = params.toString();

            OkHttpClient client = new HTTPClient().getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postBody);
            // The request carries the stored token as its Authorization header and the JSON as its
            // POST body.
            client.newCall(new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", authorization)
                            .post(body)
                            .build()
            ).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    OWTAccessToken.Instance().unlock();
                    Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute() onFailure()");
                    if( listener != null) listener.onFailure(0, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unlocking before touching the body keeps the lock balanced even if reading
                    // the body throws.
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    if (response.isSuccessful()) {
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute() onResponse() SUCCESS bodyString="+bodyString);
                            // A 2xx status passes the full body text to onSuccess. The code does
                            // not interpret the text; the caller parses it.
                            if( listener != null) listener.onSuccess(bodyString);
                        }
                    } else {
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute() onResponse() FAILED bodyString=" + bodyString);
                            if( listener != null) {
                                // A non-2xx status passes the server's body text as the message
                                // with code 0.
                                listener.onFailure(0, bodyString);
                            }
                        }
                    }
                }
            });
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute() SUCCESS" );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::execute() JSONException error=" + e.toString());
            // The catch covers JSON errors, bad URLs and any other setup failure; nothing was
            // queued, so the lock is released here.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }

    /**
     * Posts sql to a query endpoint chosen by from. It is otherwise identical to execute,
     * including the lock handling and the listener contract.
     */
    public static boolean query(int from, String sql, IOWTListener listener) {
        Log.d("MOAFACTORY_LOG", "QueryRestAPI::query()  sql="+sql);

        try {
            OWTAccessToken.Instance().lock();

            String url = "";
            // from 0 maps to /api/sql/query and from 1 to /api/sql/external/query. Any other value
            // leaves url empty, so building the request throws and the catch returns false.
            if( from == 0 ) url = String.format("%s/api/sql/query", Config.serverUrl);
            else if( from == 1 ) url = String.format("%s/api/sql/external/query", Config.serverUrl);
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::query()  url="+url);

            String authorization = OWTAccessToken.Instance().getAccessToken();
            // With no token the method fails fast: it unlocks, reports onFailure(0, "") and
            // returns false.
            if (authorization.isEmpty()){
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "QueryRestAPI::query authorization.isEmpty()");
                if( listener != null) listener.onFailure(0, "");
                return false;
            }

            JSONObject params = new JSONObject();
            params.put("sql", sql);
            String postBody = params.toString();

            OkHttpClient client = new HTTPClient().getClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, postBody);
            client.newCall(new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", authorization)
                            .post(body)
                            .build()
            ).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    OWTAccessToken.Instance().unlock();
                    Log.d("MOAFACTORY_LOG", "QueryRestAPI::query() onFailure()");
                    if( listener != null) listener.onFailure(0, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The lock is released before the body is read, so a read error cannot leave
                    // it held.
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    if (response.isSuccessful()) {
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "QueryRestAPI::query() onResponse() SUCCESS bodyString="+bodyString);
                            if( listener != null) listener.onSuccess(bodyString);
                        }
                    } else {
                        if (body != null) {
                            String bodyString = body.string();
                            Log.d("MOAFACTORY_LOG", "QueryRestAPI::query() onResponse() FAILED bodyString=" + bodyString);
                            // On failure the listener gets code 0 and the server's body text.
                            if( listener != null) listener.onFailure(0, bodyString);
                        }
                    }
                }
            });
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::query() SUCCESS" );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "QueryRestAPI::query()  JSONException error=" + e.toString());
            // Nothing was queued on this path, so no callback would release the lock; it is
            // released here instead.
            OWTAccessToken.Instance().unlock();
        }
        return false;
    }

}
