/*
 * Loads the contact support page, whose address is read from the app configuration in the session,
 * into a WebView with JavaScript on. A loading container is shown while the page loads, and a
 * retry container appears if the load fails. Tapping retry reloads the same URL through
 * loadWebUrl.
 */
package com.obteria.kplus.fragment.contact;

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

/**
 * This fragment is responsible to load the contact support page.
 * 
 */
public class FragmentContact extends FragmentBase {

	private WebView webView;

	private TextView subMenuTextView;

	/**
	 * Instantiates and returns a new object of FragmentContact and sets the
	 * title of the fragment.
	 * 
	 * @param title
	 *            Title shown in the submenu header.
	 * @return Object of {@link FragmentContact}
	 */
	public static FragmentContact newInstance(String title) {
		FragmentContact fragmentReportBugs = new FragmentContact();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		fragmentReportBugs.setArguments(bundle);
		return fragmentReportBugs;
	}

	@Override
	protected int getLayoutId() {
		// Tablets use their own layout, which may not contain the subMenuText view; hence the null
		// check on it later.
		return UtilityCommon.isTablet() ? R.layout.tablet_fragment_contact
				: R.layout.fragment_contact;
	}

	@Override
	protected void initializeViews(View view) {
		subMenuTextView = (TextView) view.findViewById(R.id.subMenuText);
		webView = (WebView) view.findViewById(R.id.fragment_contact_web_view);
		webView.getSettings().setJavaScriptEnabled(true);

		if (UtilityCommon.isTablet()) {
			// Tablet text is zoomed to 120 percent of the normal size.
			webView.getSettings().setTextZoom(120);
		}
	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsManager.trackScreenContact();
	}

	@Override
	protected void performOnActivityCreatedTask() {

		UtilityCommon.sendParentalControlSelectableEvent(true);

		if (subMenuTextView != null) {
			subMenuTextView.setText(getArguments().getString("title"));
		}

		// The load starts before the client is attached, and that client's callbacks are what hide
		// the loading container shown by loadWebUrl.
		loadWebUrl();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingContainer();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoadingContainer();
				// Retry hides the retry container and calls loadWebUrl, which shows the loading
				// container again before reloading.
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View amView) {
						hideRetryContainer();
						loadWebUrl();
					}
				};

				showRetryContainer(onClickListener);

			}

		});

	}

	/**
	 * Loads the url in webview.
	 */
	public void loadWebUrl() {
		showLoadingContainer();
		// Reads the URL at each call, so a retry picks up any configuration changed since the
		// first load.
		webView.loadUrl(SessionManager.getInstance().getAppConfigDirect()
				.getMain().getSupportConfig().getContactUrl());
	}

}
