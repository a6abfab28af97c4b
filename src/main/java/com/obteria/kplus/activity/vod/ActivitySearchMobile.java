/*
 * Runs the phone search screen. It inflates its layout into the base VOD container and adds a
 * FragmentSearchMobile. Each submitted query goes through performSearch to that fragment and is
 * logged as a MoEngage SEARCH_EVENT. When the language differs from the one the screen was created
 * with, onResume writes the typed query into a SessionManager bundle, and performOnCreateTask
 * reads it back and re-runs the search after a delay. While registered on the Otto bus, the screen
 * shows BSS notifications and a force-logout popup whose OK restarts the app from the splash
 * screen.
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
import com.obteria.kplus.fragment.vod.FragmentSearchMobile;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

public class ActivitySearchMobile extends ActivityBaseVODMobile {

    public static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    /**
     * Bundle key that onResume writes and performOnCreateTask reads. The tablet activity uses a
     * different key, so each activity reads back only what it stored itself.
     */
    private static final String KEY_SEARCH_QUERY = "KEY_SEARCH_QUERY";

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    private EditText searchEditText;
    private ImageView crossImageView;
    private ImageView backImageView;

    private FragmentSearchMobile fragmentSearch;

    private MoengageAnalyticsManager moengageAnalyticsManager;

    /**
     * Every findViewById below depends on the search layout being inflated into the base container
     * first.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        ViewGroup fragmentContainerView = (ViewGroup) findViewById(R.id.activity_vod_detail_container);
        LayoutInflater.from(this).inflate(R.layout.activity_search_mobile, fragmentContainerView);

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

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
                // The cross uses INVISIBLE, so it keeps its layout space. It appears as soon as
                // any character is typed, even a space.
                boolean isEditTextEmpty = (searchEditText.getText().toString().length() == 0);
                crossImageView.setVisibility(isEditTextEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE is 6, so this accepts unspecified, none, go, search, send, next
                // and done, but not previous (7). A blank query still returns true, which consumes
                // the action without searching.
                if (actionId <= EditorInfo.IME_ACTION_DONE) {
                    String textToSearch = searchEditText.getText().toString().trim();
                    if (textToSearch.length() > 0) {
                        performSearch(textToSearch);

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
                // Clearing the text fires afterTextChanged, which hides the cross again.
                searchEditText.setText("");
                UtilityCommon.showKeyBoard(searchEditText);
            }
        });
    }

    /**
     * Stores the query so that onResume knows a search has run, hides the keyboard and hands the
     * query to the fragment. fragmentSearch must already be created by performOnCreateTask.
     */
    private void performSearch(String textToSearch) {
        lastSearchedText = textToSearch;

        UtilityCommon.hideKeyBoard(this);
        fragmentSearch.onSearchRequest(textToSearch);
    }

    @Override
    protected void performOnCreateTask() {
        super.performOnCreateTask();
        fragmentSearch = new FragmentSearchMobile();

        moengageAnalyticsManager = new MoengageAnalyticsManager();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commit() only schedules the add, so the fragment attaches later on the main thread.
        fragmentManager
                .beginTransaction()
                .add(R.id.activity_search_parent, fragmentSearch)
                .commit();

        // The bundle is non-null only when an earlier onResume saved a query. searchEditText must
        // already be bound by initializeViews at this point.
        Bundle fragmentSavedStateBundle = SessionManager.getInstance().getInstanceStateBundle(this);
        if (fragmentSavedStateBundle != null) {
            final String searchQuery = fragmentSavedStateBundle.getString(KEY_SEARCH_QUERY);
            searchEditText.append(searchQuery);

            // re-run the restored search after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The post is queued after the scheduled fragment add, so the fragment is
                    // processed before onSearchRequest runs 500 ms later. This repeats the
                    // editor-action path, including the SEARCH_EVENT.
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
        // Registering lets the @Subscribe methods below receive bus events; unregisterOtto stops
        // their delivery.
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
        // Tagging the popup with the event lets onPopupClickOk recognise a force-logout popup. If
        // there is no popup container, the event is dropped.
        if (popupContainer != null) {
            popupContainer.setTag(forceLogoutEvent);
            displayPopupWithMessageOk(forceLogoutEvent.getMessage());
        }
    }

    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();
        if (popupContainer != null) {
            // Only an OK on the force-logout popup restarts the app from the splash screen; other
            // popups get just the base behaviour.
            if (popupContainer.getTag() instanceof ForceLogoutEvent) {
                startApplicationFromSplash();
            }
        }
    }

    /**
     * Starts empty, so onResume saves nothing until a search has run.
     */
    private String lastSearchedText = "";

    @Override
    protected void onResume() {
        // The saved value is the field's current trimmed text, not lastSearchedText. If "news" was
        // searched and "sport" then typed without submitting, "sport" is restored and searched.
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

    /**
     * Skips super and finishes directly, so back always closes the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
