package com.obteria.kplus.model.vod;

import androidx.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.otto.vod.VODBaseResponse;
import com.obteria.kplus.rest.NoConnectivityException;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Retrofit callback for VOD calls; turns every outcome into exactly one onSuccess or onFail
 * call, and reports failures to analytics when an API name is set.
 */
public abstract class VODRestCallback<T extends VODBaseResponse> implements Callback<T>{

	private String apiName = null;

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public abstract void onSuccess(@NonNull T response);

	public abstract void onFail(@NonNull ModelError error);

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		// The server Date header is read before anything else so the session clock is updated even
		// for error responses.
		String dateStr = response.raw().header("Date");
		
		updateServerTime(dateStr);
		
		boolean isTimeSync = SessionManager.getInstance().isTimeSync();

		ModelError error = null;
		String analyticReason = null;
		// A failed time sync overrides everything: even a successful body is reported as error 104
		// and onSuccess is never called.
		if(!isTimeSync) {
			error  = new ModelError("APP", "104", R.string.error_time_sync);
			analyticReason = "-999 : Time is not sync.";
		} else {
			// A 2xx with an empty body counts as failure 102, so onSuccess always gets a non-null
			// body.
			if (response.isSuccessful() && response.body() != null) {
                onSuccess(response.body());
            }
			else {
                error = new ModelError("APP", "102", R.string.general_error_msg);
                analyticReason = response.code() + " : " + response.message();
            }
		}

		if (error != null) {
            error.addExtra("errorCode", response.code());
            error.setApiName(apiName);
            onFail(error);
            // Analytics is skipped when no API name was set, but onFail still runs.
            if (apiName !=null)
                GoogleAnalyticsManager.trackRestAPIError(apiName, analyticReason);
        }

	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		ModelError error = new ModelError("APP");

		String analyticReason;
		// Timeouts map to 103, parse failures to 102, and any other throwable to 101.
		if (t instanceof SocketTimeoutException) {
			error.setCode("103").setDescription(R.string.no_internet_connectivity);
			analyticReason = "Request Time out";
		} else if (t instanceof MalformedJsonException || t instanceof JsonSyntaxException || t instanceof EOFException) {
			error.setCode("102").setDescription(R.string.general_error_msg);
			analyticReason = "Response Parse: " + call.request().url().uri().getPath();
		} else {
			error.setCode("101").setDescription(R.string.no_internet_connectivity);
			analyticReason = t.getMessage();
		}
        error.setApiName(apiName);
        onFail(error);
        // Connection failures still reach onFail but are kept out of analytics.
        boolean isNetWorkError = t instanceof ConnectException || t instanceof NoConnectivityException;
        if(!isNetWorkError && apiName!=null)
            GoogleAnalyticsManager.trackRestAPIError(apiName, analyticReason);
	}

	/**
	 * A null or unparseable header leaves the stored server time unchanged; parse errors are only
	 * logged.
	 */
	private static void updateServerTime(String dateStr) {
		try {
			if(dateStr !=null) {
				long dateTimeStamp = Date.parse(dateStr);
				SessionManager.getInstance().setServerTimeMillis(dateTimeStamp);
			}
		} catch (Exception e) {
			UtilityCommon.printStackTrace(e);
		}
	}

}
