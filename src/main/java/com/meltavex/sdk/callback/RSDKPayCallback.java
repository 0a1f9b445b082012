/*
 * Tells the host a payment succeeded, or that it failed with a code and message.
 */
package com.meltavex.sdk.callback;

public interface RSDKPayCallback {

    void onPaySuccess();

    void onFail(int code, String message);
}
