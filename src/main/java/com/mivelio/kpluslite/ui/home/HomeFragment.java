/*
 * Shows the home screen. It inflates the layout, shows a progress bar and fetches content with one
 * asynchronous GET through OkHttp. The URL is the string from PornApplication.getResourceName(10)
 * followed by the current time, and the Authorization header is built from that full URL. On
 * success the body is parsed by Gson into a ContentResponse and passed to HomeDataTask on the UI
 * thread. A network failure or a parse failure shows a retry/close dialog instead.
 */
package com.mivelio.kpluslite.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import internal.app.core.model.ContentResponse;
import internal.app.core.ui.RetryDialogOption;
import internal.app.core.ui.home.HomeCloseAction;
import internal.app.core.ui.home.HomeDataTask;
import internal.app.core.ui.home.HomeRetryAction;
import internal.app.core.ui.home.HomeViewModel;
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

public class HomeFragment extends Fragment {
    public static final int initialState = 0;
    public View rootView;
    public ScrollView scrollView;
    public LinearLayout layoutRoot;
    public ProgressBar progressBar;

    /**
     * The retry option wraps this fragment in HomeRetryAction, and close uses the shared
     * HomeCloseAction.INSTANCE. Both callers reach this through runOnUiThread, because a dialog
     * must be shown on the main thread.
     */
    public static void showErrorDialog(HomeFragment fragment) {
        CommonHelpers.getDialog(fragment.getContext(), 0, null, "Không thể tải dữ liệu, vui lòng thử lại sau.", new RetryDialogOption(2, "Thử lại", new HomeRetryAction(fragment)), new RetryDialogOption(1, "Đóng", HomeCloseAction.INSTANCE)).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeViewModel homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        progressBar = rootView.findViewById(R.id.progressBar);
        layoutRoot = rootView.findViewById(R.id.layoutRoot);
        // Must come after the findViewById calls, because loadData uses progressBar straight away
        // without a null check.
        loadData();

        return rootView;
    }

    public final void loadData() {
        // Made visible before the request is queued, so it shows while the call is in flight.
        progressBar.setVisibility(View.VISIBLE);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                // OkHttp runs this callback off the main thread, possibly after the fragment has
                // left its activity. If the activity is null or not alive, the failure is dropped
                // with no dialog.
                if (!AppUtils.isActivityAlive(activity)) return;
                activity.runOnUiThread(() -> showErrorDialog(HomeFragment.this));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Activity activity = getActivity();
                if (!AppUtils.isActivityAlive(activity)) return;

                // Stays null if reading the body or parsing the JSON throws, which sends control
                // to the error dialog below.
                ContentResponse data = null;
                try {
                    String json = response.body().string();
                    data = new Gson().fromJson(json, ContentResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a final local so the lambda and HomeDataTask can capture it.
                final ContentResponse finalData = data;
                activity.runOnUiThread(finalData == null ? () -> showErrorDialog(HomeFragment.this) : new HomeDataTask(HomeFragment.this, finalData));
            }
        };

        // Because the URL ends with the current time to the second, each call usually requests a
        // different URL.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();

        int resId = 10;
        // The builder adds no settings, so this client has OkHttp defaults, and a new client is
        // created on every loadData call.
        OkHttpClient okHttpClient = builder.build();
        String url = PornApplication.getResourceName(resId) + sdf.format(new Date());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        // The header is computed from the finished URL, timestamp included, so it has to follow
        // the URL construction.
        requestBuilder.addHeader("Authorization", CommonHelpers.buildAuthHeader(url));
        Request request = requestBuilder.build();

        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and the callback above later receives either onFailure or
        // onResponse.
        call.enqueue(callback);
    }
}
