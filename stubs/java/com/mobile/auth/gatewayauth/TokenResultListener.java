package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the phone-number auth SDK's result listener; results arrive as JSON text.
 */
public interface TokenResultListener {
    void onTokenSuccess(String response);

    void onTokenFailed(String response);
}
