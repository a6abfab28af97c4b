/*
 * Runs the tablet search screen. It inflates its layout into the tablet base content area and adds
 * a FragmentSearchTablet. Queries submitted from the keyboard reach that fragment through
 * performSearch and are logged as a MoEngage SEARCH_EVENT. After a search, a language change makes
 * onResume store the typed text in a SessionManager bundle; performOnCreateTask later reads that
 * text back, refills the field and searches again after 500 ms. Otto events show BSS
 * notifications, force-logout popups and unread-message counts.
 */
package com.obteria.kplus.activity.vod;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.vod.FragmentSearchTablet;
import com.obteria.kplus.moengage.notification.UnReadMessage;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

public class ActivitySearchTablet extends ActivityBaseVODTablet {

    /**
     * Bundle key shared by onResume (write) and performOnCreateTask (read). It is not the mobile
     * activity's key, so the two screens never read each other's saved query.
     */
    private static final String KEY_SEARCH_QUERY = "SEARCH_QUERY";
    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    private EditText searchEditText;
    private ImageView crossImageView;
    private ImageView backImageView;

    private FragmentSearchTablet fragmentSearch;

    private MoengageAnalyticsManager moengageAnalyticsManager;

    /**
     * The inflate must come before the view lookups, which search the newly added layout.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        ViewGroup fragmentContainerView = (ViewGroup) findViewById(R.id.activity_vod_tablet_main_content);
        LayoutInflater.from(this).inflate(R.layout.activity_search_tablet, fragmentContainerView);

        hideToolBar();

        backImageView = (ImageView) findViewById(R.id.activity_search_image_view_back);

        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        crossImageView = (ImageView) findViewById(R.id.cross_image_view);

        Toolbar toolBar = (Toolbar) findViewById(R.id.activity_search_toolbar);
        toolBar.setTitleTextColor(Color.WHITE);
        initializePopup();
    }

    @Override
    protected void setListeners() {

        // Closes the screen directly with finish(), which has the same effect as onBackPressed
        // here.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the cross with INVISIBLE, which keeps its layout slot; any
                // text, including whitespace, shows it.
                boolean isEditTextEmpty = (searchEditText.getText().toString().length() == 0);
                crossImageView.setVisibility(isEditTextEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This accepts every action id up to done (6), from unspecified (0) through next
                // (5), and rejects previous (7). Accepted actions return true even when the
                // trimmed text is empty and no search happens.
                if (actionId <= EditorInfo.IME_ACTION_DONE) {
                    String textToSearch = searchEditText.getText().toString().trim();
                    if (textToSearch.length() > 0) {
                        performSearch(textToSearch);

                        // The event records the trimmed keyword and a timestamp in the format
                        // dd-MM-yyyy HH:mm:ss.
                        PayloadBuilder builder = new PayloadBuilder();
                        builder.putAttrString("SEARCH_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
                        builder.putAttrString("KEYWORDS", textToSearch);

                        moengageAnalyticsManager.trackEvent("SEARCH_EVENT", builder);
                    }
                    return true;
                }
                return false;
            }
        });

        crossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which makes the cross invisible
                // again.
                searchEditText.setText("");
                UtilityCommon.showKeyBoard(searchEditText);
            }
        });
    }

    /**
     * lastSearchedText becomes non-empty here, which is what allows onResume to save state. The
     * fragment must exist before this is called.
     */
    private void performSearch(String textToSearch) {
        lastSearchedText = textToSearch;

        UtilityCommon.hideKeyBoard(this);
        fragmentSearch.onSearchRequest(textToSearch);
    }

    @Override
    protected void performOnCreateTask() {
        super.performOnCreateTask();
        fragmentSearch = new FragmentSearchTablet();

        moengageAnalyticsManager = new MoengageAnalyticsManager();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The add is only scheduled by commit(); it executes later on the main thread.
        fragmentManager
                .beginTransaction()
                .add(R.id.activity_search_parent, fragmentSearch)
                .commit();


        // The bundle is present only if an earlier onResume stored a query under KEY_SEARCH_QUERY.
        // searchEditText must be bound by initializeViews before this runs.
        Bundle fragmentSavedStateBundle = SessionManager.getInstance().getInstanceStateBundle(this);
        if (fragmentSavedStateBundle != null) {
            final String searchQuery = fragmentSavedStateBundle.getString(KEY_SEARCH_QUERY);
            searchEditText.append(searchQuery);

            // re-run the restored search after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This message queues behind the pending fragment transaction and waits 500
                    // ms, so the fragment is added before it receives the search and analytics
                    // event.
                    performSearch(searchQuery);

                    PayloadBuilder builder = new PayloadBuilder();
                    builder.putAttrString("SEARCH_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
                    builder.putAttrString("KEYWORDS", searchQuery);

                    moengageAnalyticsManager.trackEvent("SEARCH_EVENT", builder);
                }
            }, 500);
        }
    }

    @Override
    protected void registerOtto() {
        // The bus delivers the @Subscribe handlers below only between this call and
        // unregisterOtto.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent) {
        showBSSNotification();
    }

    @Subscribe
    public void onForceLogoutEvent(ForceLogoutEvent forceLogoutEvent) {
        // The event is kept as the popup's tag so onPopupClickOk can identify it later. The event
        // is ignored while popupContainer is null.
        if (popupContainer != null) {
            popupContainer.setTag(forceLogoutEvent);
            displayPopupWithMessageOk(forceLogoutEvent.getMessage());
        }
    }

    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();
        if (popupContainer != null) {
            // A force-logout tag sends the user back through the splash screen; any other popup
            // only runs the base handling.
            if (popupContainer.getTag() instanceof ForceLogoutEvent) {
                startApplicationFromSplash();
            }
        }
    }

    /**
     * The empty default keeps onResume from saving until performSearch has run.
     */
    private String lastSearchedText = "";

    @Override
    protected void onResume() {
        // This runs before super.onResume() and saves the field's current text rather than the
        // last submitted query. For example, after searching "drama" and then editing the field to
        // "comedy", "comedy" is what gets restored.
        if (!(lastSearchedText.isEmpty())) {
            if (!isCurrentLanguageSameAsCreated()) {
                Bundle fragmentStateBundle = new Bundle();
                fragmentStateBundle.putString(KEY_SEARCH_QUERY, searchEditText.getText().toString().trim());
                SessionManager.getInstance().setInstanceStateBundle(this, fragmentStateBundle);
            }
        }
        super.onResume();
        GoogleAnalyticsManager.trackScreenSearch();
    }
    @Subscribe
    public void getCount(UnReadMessage count) {
        // A null message is ignored; otherwise its count is passed to the inbox counter.
        if (count!=null){
            updateInboxCounter(count.getCount());
        }
    }

    /**
     * Back finishes the activity without invoking super.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
