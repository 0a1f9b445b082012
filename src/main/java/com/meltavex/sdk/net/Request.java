/*
 * Sends a form-encoded request through Volley and turns the JSON reply into listener callbacks. A
 * reply whose status is 0 goes to onResult with its data object; any other reply, and any
 * transport error, goes to onFail. Transport errors also show a toast.
 */
package com.meltavex.sdk.net;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meltavex.sdk.R;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Request extends JsonObjectRequest {
    private final static String TAG = "com_meltavex_sdk_request";
    /**
     * getBody builds the wire body from this map, so the JSON object passed to the superclass is
     * never what gets sent.
     */
    private Map<String, String> params;

    public Request(final Context ctx, final int requestTag, int method, final String url, @Nullable Map<String, String> params, final @Nullable RequestListener listener) {
        super(method, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "onResponse: " + response.toString());
                // A missing status becomes -1, which the listener cannot tell apart from the -1
                // sent for transport errors.
                int status = response.optInt("status", -1);
                if (status == 0) {
                    if (listener != null)
                        listener.onResult(requestTag, response.optJSONObject("data"));
                } else {
                    if (listener != null)
                        listener.onFail(requestTag, status, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onResponse: " + error.toString());
                if (listener != null)
                    listener.onFail(requestTag, -1, error.toString());

                // When present, networkResponse carries the HTTP status code, which fills the
                // server_error format string; otherwise the generic network tip is shown.
                if (error.networkResponse != null) {
                    Toast.makeText(ctx, String.format(Locale.CHINESE, ctx.getResources().getString(R.string.server_error), error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, "url = " + url + "onErrorResponse: " + error.getMessage());
                    Toast.makeText(ctx, R.string.network_error_tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.params = params;
    }

    /**
     * Returns the raw POST or PUT body to be sent.
     */
    @Override
    public byte[] getBody() {
        // Uri.Builder percent-encodes each key and value, so {a=1, b=x y} builds ?a=1&b=x%20y.
        Uri.Builder builder = Uri.EMPTY.buildUpon();
        for (String k : params.keySet()) {
            builder.appendQueryParameter(k, params.get(k));
        }
        // Encoded values hold no literal question mark, so replace strips only the leading one,
        // giving a=1&b=x%20y.
        return builder.build().toString().replace("?", "").getBytes();
    }

    /**
     * Returns the content type of the POST or PUT body.
     */
    @Override
    public String getBodyContentType() {
        // Declares the form encoding that getBody builds, replacing the JSON type of the
        // superclass.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
}
