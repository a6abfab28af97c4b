/*
 * Shows the FAQ page whose URL comes from the app config, in a JavaScript-enabled WebView, using a
 * tablet or phone layout and 120 percent text zoom on tablets. Once the activity is created, it
 * sets the header from the title argument and starts loading behind the loading overlay. It also
 * installs a WebViewClient that hides the overlay when the page finishes, or on error swaps it for
 * the retry container, whose button reloads the page.
 */
package com.obteria.kplus.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

public class FragmentSupportFAQ extends FragmentBase {

	private WebView webView;
	private  TextView subMenuTextView ;
	/**
	 * The header title is kept in the arguments Bundle under "title", so it survives the fragment
	 * being recreated.
	 */
	public static FragmentSupportFAQ newInstance(String headerTitle) {
        FragmentSupportFAQ fragmentSupportFAQ = new FragmentSupportFAQ();
        Bundle bundle = new Bundle();
        bundle.putString("title", headerTitle);
        fragmentSupportFAQ.setArguments(bundle);
        return fragmentSupportFAQ;
    }

    @Override
    protected int getLayoutId() {
        if (UtilityCommon.isTablet())
			return R.layout.tablet_fragment_support_faq;
		else return R.layout.fragment_support_faq;
    }

    @Override
    protected void initializeViews(View view) {
    	subMenuTextView = (TextView)view.findViewById(R.id.subMenuText);
		webView=(WebView)view.findViewById(R.id.fragment_support_faq_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		if (UtilityCommon.isTablet())
			webView.getSettings().setTextZoom(120);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenSupportFAQ();
    }


    @Override
    protected void performOnActivityCreatedTask() {
		UtilityCommon.sendParentalControlSelectableEvent(true);
        if (subMenuTextView != null)
            subMenuTextView.setText(getArguments().getString("title"));
		loadWebUrl();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingContainer();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideLoadingContainer();
				// Each error installs a new retry listener; a retry hides the container and calls
				// loadWebUrl, which shows the loading overlay again.
				showRetryContainer(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideRetryContainer();
						loadWebUrl();
					}
				});
			}
		});

    }

	public void loadWebUrl(){
		showLoadingContainer();
		webView.loadUrl(SessionManager.getInstance().getAppConfigDirect().getMain().getSupportConfig().getFaqUrl());
	}
}
