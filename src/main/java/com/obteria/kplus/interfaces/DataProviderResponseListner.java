/*
 * Receives a parsed BaseResponse on success, or the OkHttp Request and the exception on failure.
 */
package com.obteria.kplus.interfaces;

import com.obteria.kplus.model.api.BaseResponse;

import okhttp3.Request;

public interface DataProviderResponseListner {
    void onResponse(BaseResponse baseResponse);

    void onFailure(Request request, Exception exception);
}
