/*
 * Callback contract: onSuccess receives a response body, and onFailure receives an error code and
 * a message.
 */
package com.galredor.moafactory.lib.listener;

public interface IOWTListener {

    public void onSuccess(String body);
    public void onFailure(int errorCode, String message);
}
