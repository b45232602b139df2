/*
 * Callback for JSON requests. The callers shown here read response only when isSuccess is true, or
 * null-check it on failure.
 */
package com.app.chonglangbao.inter;

import org.json.JSONObject;

/**
 * 网络请求的回调
 */
public interface JsonCallBack {
    void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error);
}
