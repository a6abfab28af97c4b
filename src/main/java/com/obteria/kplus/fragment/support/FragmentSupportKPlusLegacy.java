/*
 * Shows a support web page whose URL comes from the app config. A loading overlay stays up until
 * the page finishes, and a retry view appears on a load error. On tablets the text is zoomed and
 * the app version is shown.
 */
package com.obteria.kplus.fragment.support;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

public class FragmentSupportKPlusLegacy extends FragmentBase {
    private WebView webView;
    private TextView subMenuTextView;

    public FragmentSupportKPlusLegacy() {

    }

    public static FragmentSupportKPlusLegacy newInstance(String title) {
        FragmentSupportKPlusLegacy fragment = new FragmentSupportKPlusLegacy();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UtilityCommon.isTablet() ? R.layout.tablet_fragment_support_k_plus_legacy : R.layout.fragment_support_k_plus_legacy;
    }

    @Override
    protected void initializeViews(View view) {
        subMenuTextView = (TextView) view.findViewById(R.id.subMenuText);
        webView = (WebView) view.findViewById(R.id.fragment_support_k_plus_legacy_web_view);
        // Pages that need JavaScript would not work without it enabled.
        webView.getSettings().setJavaScriptEnabled(true);

        if (UtilityCommon.isTablet()) {
            // A text zoom of 120 renders page text at 120% of the default size.
            webView.getSettings().setTextZoom(120);

            // shows the app version name
            try {
                TextView tvVersion = (TextView) view.findViewById(R.id.fragment_legacy_version_text_view);
                tvVersion.setText(UtilityCommon.getAppVersionName());
            } catch (PackageManager.NameNotFoundException e) {
                UtilityCommon.printStackTrace(e);
            }
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenSupportLegacy();
    }

    @Override
    protected void performOnActivityCreatedTask() {
        UtilityCommon.sendParentalControlSelectableEvent(true);

        if (subMenuTextView != null)
            subMenuTextView.setText(FragmentSupportKPlusLegacy.this.getArguments().getString("title"));

        loadWebUrl();
        // onPageFinished and onReceivedError are the two places that hide the overlay shown by
        // loadWebUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingContainer();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideLoadingContainer();
                // Retry hides the retry view and calls loadWebUrl again, which shows the overlay
                // and reloads the same configured URL.
                showRetryContainer(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideRetryContainer();

                        loadWebUrl();
                    }
                });
            }
        });
    }

    public void loadWebUrl() {
        showLoadingContainer();
        // The URL is read from the config on each call, so a retry uses the current config value;
        // a null anywhere in this chain throws.
        webView.loadUrl(SessionManager.getInstance().getAppConfigDirect().getMain().getSupportConfig().getkPlusLegacyUrl());
    }
}
