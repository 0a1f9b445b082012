package com.meltavex.sdk.net;

import org.json.JSONObject;

/**
 * tag is the caller's request tag, -1 if unset. status -1 marks errors without a server status.
 */
public interface RequestListener {
    /**
     * 网络操作成功后，通过该接口返回操作结果
     *
     * @param tag
     * @param response
     */
    void onResult(int tag, JSONObject response);

    /**
     * 操作失败
     *
     * @param tag
     * @param status
     * @param msg
     */
    void onFail(int tag, int status, String msg);
}
