/*
 * Sends asynchronous company REST calls to Config.serverUrl: a GET that looks a company up by code
 * and a POST that creates one. Each call takes the OWTAccessToken lock before reading the token.
 * It releases the lock when the token is empty, when a caught exception ends the call, or inside
 * the OkHttp callback once the request fails or answers. The boolean result only says whether the
 * request was queued; the outcome reaches the IOWTListener later on an OkHttp worker thread,
 * always with 0 as the error code. Each call builds a fresh HTTPClient.
 */
package com.galredor.moafactory.lib.restapi;

import android.util.Log;

import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.lib.http.HTTPClient;
import com.galredor.moafactory.lib.listener.IOWTListener;
import com.galredor.moafactory.lib.token.OWTAccessToken;

import java.io.IOException;
import java.net.URLEncoder;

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

public class AdminAPI {

    /**
     * Looks up a company by code. It returns false without sending a request when the token is
     * empty or when setup throws a caught exception.
     */
    static public boolean getCompanyInfo(String companyCode, final IOWTListener listener) {

        try {
            OWTAccessToken.Instance().lock();

            // the code is encoded so it cannot alter the query string
            String encodedCode = companyCode != null ? URLEncoder.encode(companyCode, "UTF-8") : null;
            // With the code encoded as UTF-8, "A&B" becomes "A%26B" and the URL ends in
            // "/api/companies?code=A%26B"; a null code is formatted as the text null.
            String url = String.format("%s/api/companies?code=%s", Config.serverUrl, encodedCode);

            // The token is read while the lock is held, and the lock stays held until a callback
            // below or one of the exit paths releases it.
            String authorization = OWTAccessToken.Instance().getAccessToken();
            // An empty token ends the call at once: the lock is released first, then the listener
            // gets onFailure(0, "") on the caller's thread, and no request is sent.
            if (authorization.isEmpty()) {
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() authorization.isEmpty()");
                if (listener != null) listener.onFailure(0, "");
                return false;
            }

            HTTPClient http = new HTTPClient();
            OkHttpClient client = http.getClient();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", authorization)
                    .get()
                    .build();
            // enqueue returns at once; the callbacks run later on an OkHttp thread, and for a
            // queued request they are where the lock is released.
            client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    OWTAccessToken.Instance().unlock();
                    Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() onFailure() IOException="+e.toString());
                    // Network errors such as a refused connection reach the listener as code 0
                    // with an empty message.
                    if (listener != null) listener.onFailure(0, "");
                }
                @Override public void onResponse(Call call, Response response) throws  IOException {
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() onResponse() body="+body);
                    // OkHttp counts statuses 200 to 299 as successful; a response with no body
                    // gets no listener call on either branch.
                    if (response.isSuccessful()) {
                        if (body != null) {
                            String bodyStr = body.string();
                            Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() response.isSuccessful() body=" + bodyStr);
                            if (listener != null) listener.onSuccess(bodyStr);
                        }
                    }
                    else {
                        if (body != null) {
                            String bodyStr = body.string();
                            Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() response.isSuccessful() false body=" + bodyStr);
                            // The HTTP status is not passed on, so the failure carries code 0 and
                            // the raw error body.
                            if (listener != null) listener.onFailure(0, bodyStr);
                        }
                    }
                }
            });

            Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() SUCCESS");
            // true means only that the request was queued, not that it succeeded.
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "AdminRestAPI::getCompany() getCompany error="+e.toString());
            // Any exception before enqueue, such as a URL that OkHttp rejects, releases the lock
            // and returns false without telling the listener.
            OWTAccessToken.Instance().unlock();
        }

        return false;
    }

    /**
     * Creates a company by POSTing a JSON body built from the arguments; the token handling and
     * response handling match getCompanyInfo.
     */
    static public boolean createCompany(String code, String name, int maxuser, String endDate, final IOWTListener listener) {

        try {
            OWTAccessToken.Instance().lock();

            String url = String.format("%s/api/companies", Config.serverUrl);
            String authorization = OWTAccessToken.Instance().getAccessToken();
            if (authorization.isEmpty()) {
                OWTAccessToken.Instance().unlock();
                Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() authorization.isEmpty()");
                if (listener != null) listener.onFailure(0, "");
                return false;
            }

            // For code "C1", name "N", maxuser 10 and endDate "E", the body holds code "C1", name
            // "N", maxuser as the number 10 and enddate "E".
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("name", name);
            json.put("maxuser", maxuser);
            json.put("enddate", endDate);
            String jsonString = json.toString();

            HTTPClient http = new HTTPClient();
            OkHttpClient client = http.getClient();
            // The body is sent with the JSON media type and UTF-8 charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", authorization)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    OWTAccessToken.Instance().unlock();
                    Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() onFailure() IOException="+e.toString());
                    if (listener != null) listener.onFailure(0, "");
                }
                @Override public void onResponse(Call call, Response response) throws  IOException {
                    OWTAccessToken.Instance().unlock();
                    ResponseBody body = response.body();
                    Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() onResponse() body="+body);
                    if (response.isSuccessful()) {
                        if (body != null) {
                            String bodyStr = body.string();
                            Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() response.isSuccessful() body=" + bodyStr);
                            if (listener != null) listener.onSuccess(bodyStr);
                        }
                    }
                    else {
                        if (body != null) {
                            String bodyStr = body.string();
                            Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() response.isSuccessful() false body=" + bodyStr);
                            if (listener != null) listener.onFailure(0, bodyStr);
                        }
                    }
                }
            });

            Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() SUCCESS");
            return true;
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d("MOAFACTORY_LOG", "AdminRestAPI::createCompany() JSONException error="+e.toString());
            OWTAccessToken.Instance().unlock();
        }

        return false;
    }


}
