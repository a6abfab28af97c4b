/*
 * Base for OkHttp callbacks whose subclasses still implement onResponse and onFailure. apiName
 * stays null until setApiName is called.
 */
package com.obteria.kplus.rest;

import okhttp3.Callback;

/**
 * OkHttp callback of a REST call that knows the name of its API (for errors and analytics).
 */
public abstract class RestCallback implements Callback {

    private String apiName;

    public RestCallback() {
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
}
