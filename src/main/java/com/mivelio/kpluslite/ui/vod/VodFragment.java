/*
 * Shows the VOD screen. It inflates the layout, dims the scroll view, shows a progress bar and
 * fetches content with one asynchronous GET through OkHttp. The URL is
 * PornApplication.getResourceName(9) followed by the current time, and the Authorization header is
 * built from that full URL. A body that Gson parses into a ContentResponse goes to VodDataTask on
 * the UI thread. A network or parse failure shows a retry/close dialog instead.
 */
package com.mivelio.kpluslite.ui.vod;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import internal.app.core.model.ContentResponse;
import internal.app.core.ui.RetryDialogOption;
import internal.app.core.ui.vod.VodCloseAction;
import internal.app.core.ui.vod.VodDataTask;
import internal.app.core.ui.vod.VodRetryAction;
import internal.app.core.ui.vod.VodViewModel;
import internal.shared.base.util.CommonHelpers;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.PornApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VodFragment extends Fragment {
    public static final int initialState = 0;
    public ProgressBar progressBar;
    public View rootView;
    public ScrollView scrollView;

    public static void showErrorDialog(VodFragment fragment) {
        // Both options receive this fragment: retry through VodRetryAction and close through a new
        // VodCloseAction. Callers reach this through runOnUiThread.
        CommonHelpers.getDialog(fragment.getContext(), 0, null, "Không thể tải dữ liệu, vui lòng thử lại sau.", new RetryDialogOption(2, "Thử lại", new VodRetryAction(fragment)), new RetryDialogOption(1, "Đóng", new VodCloseAction(fragment))).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VodViewModel vodViewModel = new ViewModelProvider(this).get(VodViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_vod, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        // Dimmed to 30% opacity before content arrives.
        scrollView.setAlpha(0.3f);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Runs after progressBar is looked up, so the progress bar is shown for the first load.
        loadData();
        return rootView;
    }

    public final void loadData() {
        // With the null check, a call before progressBar is assigned still queues the request
        // instead of throwing.
        if (null != progressBar) progressBar.setVisibility(View.VISIBLE);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                // Runs on an OkHttp thread. If the activity is null or not alive, the failure is
                // dropped.
                if (!AppUtils.isActivityAlive(activity)) return;
                activity.runOnUiThread(() -> showErrorDialog(VodFragment.this));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Activity activity = getActivity();
                if (!AppUtils.isActivityAlive(activity)) return;

                // Left null when reading the body or parsing throws, which selects the error
                // dialog below.
                ContentResponse data = null;
                try {
                    String string = response.body().string();
                    data = new Gson().fromJson(string, ContentResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final ContentResponse finalData = data;
                // A non-null result goes to VodDataTask and null goes to the error dialog, both
                // posted to the main thread.
                activity.runOnUiThread(finalData != null ? new VodDataTask(VodFragment.this, finalData) : () -> showErrorDialog(VodFragment.this));
            }
        };
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        int resId = 9;
        // A fresh client with default settings is built on every call.
        OkHttpClient okHttpClient = builder.build();
        // The current time appended to the URL makes it differ from second to second.
        String url = PornApplication.getResourceName(resId) + sdf.format(new Date());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        // Derived from the complete URL, so it must come after the URL is built.
        requestBuilder.addHeader("Authorization", CommonHelpers.buildAuthHeader(url));
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        // Returns immediately, and exactly one of the two callback methods handles the outcome.
        call.enqueue(callback);
    }
}
