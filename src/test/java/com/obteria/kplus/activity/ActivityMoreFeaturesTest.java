/*
 * Robolectric tests for ActivityMoreFeatures. The activity is started with a "name" extra that
 * selects which support fragment fills container_child_fragment and a "title" extra shown in the
 * toolbar. The tests check that each fragment's web view loads its page from the StandInBackend
 * base URL. They also check that the loading and retry containers follow the WebViewClient
 * callbacks, which the tests invoke by hand. setUp starts the backend and keeps its base URL for
 * the expected addresses.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.fragment.FragmentSupportFAQ;
import com.obteria.kplus.fragment.contact.FragmentContact;
import com.obteria.kplus.fragment.support.FragmentSupportKPlusLegacy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMoreFeaturesTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        SignedIn.guest();
        // Every expected URL is this base followed by a relative page path.
        base = StandInBackend.start().getBaseUrl();
    }

    private static ActivityMoreFeatures open(String name, String title) {
        return Robolectric.buildActivity(ActivityMoreFeatures.class,
                new Intent().putExtra("name", name).putExtra("title", title)).setup().get();
    }

    @Test
    public void eachSupportPageLoadsItsConfigAddress() {
        // The arrays are parallel by index: for i = 2 the name "k_plus_legacy" expects
        // FragmentSupportKPlusLegacy loading base + "static/about.html", so page paths do not
        // follow the names.
        String[] names = {"faq", "contact", "k_plus_legacy"};
        int[] webViews = {R.id.fragment_support_faq_web_view, R.id.fragment_contact_web_view, R.id.fragment_support_k_plus_legacy_web_view};
        Class<?>[] fragments = {FragmentSupportFAQ.class, FragmentContact.class, FragmentSupportKPlusLegacy.class};
        String[] pages = {"static/faq.html", "static/contact.html", "static/about.html"};
        for (int i = 0; i < names.length; i++) {
            ActivityMoreFeatures screen = open(names[i], "Title " + i);

            assertTrue(fragments[i].isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.container_child_fragment)));
            assertEquals("Title " + i, ((TextView) screen.findViewById(R.id.text_view_toolbar_header_label)).getText().toString());
            WebView web = screen.findViewById(webViews[i]);
            assertEquals(base + pages[i], shadowOf(web).getLastLoadedUrl());
            // The loading container stays visible after loadUrl until the client reports the page
            // finished.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_container).getVisibility());

            // The shadow web view only records the URL, so onPageFinished is invoked directly;
            // that is what hides the loading container.
            shadowOf(web).getWebViewClient().onPageFinished(web, base + pages[i]);
            assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
        }
    }

    @Test
    public void aPageThatFailsOfflineOffersARetryThatLoadsItAgain() {
        ActivityMoreFeatures screen = open("contact", "Contact");
        WebView web = screen.findViewById(R.id.fragment_contact_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A host-lookup error reported through the four-argument callback hides the loading
        // container and shows the retry container.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", base + "static/contact.html");
        assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.retry_container).getVisibility());

        // Loading about:blank first changes the last loaded URL, so the later check proves the
        // retry loaded the contact page again rather than reading the old value.
        web.loadUrl("about:blank");
        // Retry hides the retry container, shows loading again and reloads the page that failed.
        screen.findViewById(R.id.retry_button).performClick();

        assertEquals(View.GONE, screen.findViewById(R.id.retry_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_container).getVisibility());
        assertEquals(base + "static/contact.html", shadowOf(web).getLastLoadedUrl());
    }
}
