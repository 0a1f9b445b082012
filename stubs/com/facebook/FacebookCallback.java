package com.facebook;

/** Stand-in for Facebook's FacebookCallback: success, cancel or error of a request. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
