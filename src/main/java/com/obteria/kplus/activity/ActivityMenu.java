/*
 * Hosts the app's top-level sections and routes push and deep-link payloads to the screen they
 * name. On phones the sections are ViewPager pages driven by a TabLayout. On tablets a horizontal
 * RecyclerView menu swaps fragments into a content container, next to a right-hand drawer. Both
 * layouts share one list of Feature objects whose selected flags are flipped in place, and the
 * chosen feature name is kept in shared preferences so loadMenu can restore it. Push routing
 * stores ids in the activity's push fields, then chains asynchronous results before opening a
 * detail or player screen or showing a deep-link error: Otto bus responses for channels, program
 * guide and content, and VOD REST callbacks. Login, account and parental control screens are
 * started for result, and onActivityResult reselects the matching section.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.activity.vod.ActivityDetailVODMobile;
import com.obteria.kplus.activity.vod.ActivityDetailVODTablet;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.activity.vod.ActivitySearchMobile;
import com.obteria.kplus.activity.vod.ActivitySearchTablet;
import com.obteria.kplus.adapter.AdapterMenu;
import com.obteria.kplus.adapter.PagerAdapterMenu;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.FragmentMore;
import com.obteria.kplus.fragment.FragmentSupportFAQ;
import com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastSchedule;
import com.obteria.kplus.fragment.contact.FragmentContact;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTv;
import com.obteria.kplus.fragment.notification.FragmentNotification;
import com.obteria.kplus.fragment.support.FragmentSupportAccount;
import com.obteria.kplus.fragment.support.FragmentSupportKPlusLegacy;
import com.obteria.kplus.fragment.vod.FragmentMainVOD;
import com.obteria.kplus.model.ModelBroadcastSchedule;
import com.obteria.kplus.model.ModelBroadcastScheduleChannelDetail;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.content.GetContent;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;
import com.obteria.kplus.moengage.notification.UnReadMessage;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.timeAndDatePicker.DatePickerDialogFragment;
import com.obteria.kplus.timeAndDatePicker.TimePickerDialogFragment;
import com.obteria.kplus.utility.PayloadUtils;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.CustomViewPager;
import com.obteria.kplus.view.dialog.ChangePasscodeDialog;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the change-passcode dialog listener, so the dialog's change button can start the
 * parental control screen in change mode.
 */
public class ActivityMenu extends ActivityBase implements ChangePasscodeDialog.OnChangeButtonClickedListener
{
    /**
     * Intent extra read in onNewIntent. When it is true, the live TV tab is selected and the extra
     * is removed from the stored intent.
     */
    public static final String BUNDLE_KEY_PLAY_CHANNEL = "BUNDLE_KEY_PLAY_CHANNEL";
    /**
     * When this extra is true in the launch intent, performOnCreateTask skips all push and
     * deep-link routing. A relaunch after a language toggle therefore does not replay a payload.
     */
    public static final String BUNDLE_KEY_LANGAUGE_TOGGLED = "languageToggled";
    /**
     * Feature name, plus an optional sub-feature name in the next key, that onNewIntent uses to
     * pick a tab or sub tab. Both keys are removed from the stored intent once read.
     */
    public static final String BUNDLE_KEY_MENU_TO_LOAD = "BUNDLE_KEY_MENU_TO_LOAD";
    public static final String BUNDLE_KEY_SUB_MENU_TO_LOAD = "BUNDLE_KEY_SUB_MENU_TO_LOAD";

    /**
     * Request code used by startLoginOrProfileScreen for the login screen. onActivityResult has no
     * branch of its own for it, so a successful result only refreshes the inbox badge and the
     * language.
     */
    private static final int REQUEST_CODE = 1050;

    /**
     * Preference keys under which the selected feature and sub-feature names are saved; loadMenu
     * reads them to pick the starting section.
     */
    public static final String PREF_SELECTED_FEATURE_KEY = "SELECTED_FEATURE_NAME";
    public static final String PREF_SELECTED_SUB_FEATURE_KEY = "SELECTED_SUB_FEATURE_NAME";
    /**
     * Extra keys carrying the header title and feature name to ActivityMoreFeatures in
     * openFaqForMobile.
     */
    private final static String FEATURE_NAME = "name";
    private final static String HEADER_TITLE = "title";
    /**
     * Screen codes sent under SCREEN_CODE to ActivityParentalControl: one to create a passcode,
     * one to change an existing passcode.
     */
    private static final int FOR_SET_PASSCODE = 1;
    private static final int FOR_CHANGE_PASSCODE = 2;
    /**
     * Request tag for the passcode call made in checkIfPasscodeIsSetOrNot. onGetPasscodeResponse
     * handles only responses carrying this exact tag. The value is computed once, when the class
     * is loaded.
     */
    private static final String TAG = ActivityMenu.class.getName() + System.currentTimeMillis();
    /**
     * Tags for the channel list, program guide and content requests made during push routing. Each
     * bus handler below ignores responses that carry a different tag.
     */
    private static final String NOTIFICATION_CHANNEL_DETAILS = "NOTIFICATION_CHANNEL_DETAILS";
    private static final String NOTIFICATION_CHANNEL_EPG = "NOTIFICATION_CHANNEL_EPG";
    private static final String NOTIFICATION_PROGRAM_DETAILS = "NOTIFICATION_PROGRAM_DETAILS";
    /**
     * Extra key under which startParentalControlActivity passes FOR_SET_PASSCODE or
     * FOR_CHANGE_PASSCODE.
     */
    private static final String SCREEN_CODE = "SCREEN_CODE";
    public static final int FOR_NOTIFICATION_TAB = 1;
    public static final int FOR_OTHER_TABS = 2;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ImageView imageViewMenu;
    private View backRightImage;
    private TextView textViewHeader;
    private ImageView imageViewSearch;
    private ImageView imageViewUsersPhoto;
    private RecyclerView recyclerViewMenu;
    private View viewMenuContentDivider;
    /**
     * Phone-only pager built from listFeature in performOnCreateTask. Paging is disabled there, so
     * pages change only through tab taps or setCurrentItem.
     */
    private CustomViewPager mViewPager;
    private View viewNavigationDrawerRight;
    /**
     * Written by the Otto subscriber setParentalControlSelectable. On tablet, the parental control
     * sub menu calls checkIfPasscodeIsSetOrNot only while this is true.
     */
    private Boolean setParentalControlSelectable = false;
    private FragmentManager fragmentManager;
    private PagerAdapterMenu mViewPagerAdapter;
    /**
     * Top-level features built from string arrays in performOnCreateTask. The pager adapter, the
     * tablet menu adapter and all selection methods share this list, and they change each
     * Feature's selected flag in place rather than copying it.
     */
    private List<Feature> listFeature;
    private View container;
    private TabLayout menuTabLayout;

    private View loadingContainer;
    private ProgressBar progressBar;
    private MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Unread-count badge inside the notification tab's custom view. setupTabs finds it, and
     * updateInboxCounter writes to it on phones.
     */
    private TextView mNotificationCountMobileTV;
    /**
     * Tab that onActivityResult reselects on phones when a started screen returns without
     * RESULT_OK. The value -1 means there is nothing to restore.
     */
    private int mPreviousTabPosition = -1;

    /**
     * Origin label passed on as from_source to fragments and launched screens. It is set by menu
     * clicks, page changes, push routing and onNewIntent, so it keeps whichever value was written
     * last.
     */
    private String fromSource;

    @Override
    protected int getLayoutId()
    {
        // Phones and tablets use different layouts. The code below null-checks views such as the
        // drawer, the back button, the user photo and the menu recycler before using them.
        return UtilityCommon.isTablet() ? R.layout.tablet_activity_menu : R.layout.activity_menu;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage()
    {
        // Ids the base class handles as language toggles; here it is the header's toggle view.
        return new int[] {R.id.activity_menu_toggle_language_header};
    }

    @Override
    protected void initializeViews()
    {
        toolbar = findViewById(R.id.activity_menu_toolbar);
        drawerLayout = findViewById(R.id.activity_menu_drawer_layout);

        //Setting Up Side Menus
        if(drawerLayout != null)
        {
            // A transparent scrim keeps the content behind an open drawer from being dimmed.
            drawerLayout.setScrimColor(Color.TRANSPARENT);

            if(UtilityCommon.isTablet())
            {
                // Only the tablet gets a shadow, drawn on the end edge where the right drawer
                // slides in.
                drawerLayout.setDrawerShadow(R.drawable.nav_bar_shadow, Gravity.END);
            }
        }
        container = findViewById(R.id.activity_menu_container);
        menuTabLayout = findViewById(R.id.menu_tab);
        loadingContainer = findViewById(R.id.loading_container);

        mViewPager = findViewById(R.id.activity_menu_main_content_view_pager);

        imageViewMenu = findViewById(R.id.activity_menu_image_view);
        backRightImage = findViewById(R.id.activity_menu_back_right_image);
        textViewHeader = findViewById(R.id.activity_menu_text_view_header);

        imageViewSearch = findViewById(R.id.search_view_image_view);
        viewMenuContentDivider = findViewById(R.id.menu_content_divider);

        viewNavigationDrawerRight = findViewById(R.id.activity_menu_navigation_drawer_right);
        imageViewUsersPhoto = findViewById(R.id.activity_menu_user_image_view);
        recyclerViewMenu = findViewById(R.id.activity_menu_recycler_view);
        // On tablet the feature menu is a single horizontal row, so its recycler gets a horizontal
        // LinearLayoutManager here.
        if(UtilityCommon.isTablet())
        {
            recyclerViewMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        // Prepares the base class popup that displayPopupWithMessageOk and the force logout flow
        // show later.
        initializePopup();
    }

    private void startLoginOrProfileScreen()
    {
        // A logged-in user goes to the account screen. Anyone else gets the login screen for
        // result under REQUEST_CODE.
        if(SessionManager.getInstance().isUserLoggedIn())
        {
            Intent intent = new Intent(this, ActivityUserAccount.class);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void setListeners()
    {
        // On tablet the menu icon opens and closes the right drawer. On phones it gets no click
        // listener here.
        if(UtilityCommon.isTablet())
        {
            imageViewMenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleDrawerRight();
                }
            });
        }

        if(backRightImage != null)
        {
            // The back button leaves the start-over view for the live channel list. In this class
            // it is made visible only by enableRightMenuIconForTabletIfRequired, and only while a
            // FragmentLiveTv is loaded; the cast below relies on that.
            backRightImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hides this back button and brings the menu icon back on tablet before the
                    // fragment switches back to its channel list.
                    showStartOverBackButton(false);

                    FragmentLiveTv fragmentBase = (FragmentLiveTv) getCurrentLoadedFragment();

                    fragmentBase.loadLiveChannelListFragment();
                }
            });
        }

        if(drawerLayout != null)
        {
            // The listener is attached only when the current layout has a DrawerLayout.
            drawerLayout.addDrawerListener(drawerListener);
        }
        if(menuTabLayout != null) {
            // The first colour is used for unselected tab text, the second for the selected tab.
            menuTabLayout.setTabTextColors(UtilityCommon.getColorValue(R.color.menu_item_unselected_color), UtilityCommon.getColorValue(R.color.menu_item_selected_color));
        }

        imageViewSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The search icon, which setSelectedTab and selectMenuItem show only for VOD,
                // opens search with no preset text.
                openSearchActivity("");
            }
        });

        if(imageViewUsersPhoto != null)
        {
            imageViewUsersPhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A logged-in user opens the account screen under request 6. Anyone else logs
                    // in under request 1, and on success onActivityResult selects the support
                    // account sub tab and then opens the account screen.
                    if(SessionManager.getInstance().isUserLoggedIn())
                    {
                        startUserAccountActivity();
                    }
                    else
                    {
                        final Intent intent = new Intent(ActivityMenu.this, ActivityLogin.class);
                        // REORDER_TO_FRONT brings an existing login activity forward instead of
                        // creating another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("from", "ACCOUNT");
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }
    /**
     * Starts the phone or tablet search screen with the given text. CLEAR_TOP finishes any
     * activities above an existing search instance instead of stacking a new one.
     */
    private void openSearchActivity(String textToSearch)
    {
        Intent intent = new Intent(this, UtilityCommon.isMobile() ? ActivitySearchMobile.class : ActivitySearchTablet.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_SEARCH_TEXT", textToSearch);
        startActivity(intent);
    }

    /**
     * Dialogs the notification screen hands over through initializeDialogs.
     * dismissNotificationScreenDialogs uses them to close leftovers when the user switches
     * sections.
     */
    private DatePickerDialogFragment datePickerDialog;
    private TimePickerDialogFragment timePickerDialog;
    private AlertDialog deleteReminderDialog;
    private AlertDialog setReminderDialog;


    /**
     * Phone tab listener. A tab change updates the Feature flags, header, stored preference,
     * divider and tab icons through this listener.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            //The live tab is only remembered once the user is logged in
            if(tab.getPosition() != 0 || SessionManager.getInstance().isUserLoggedIn())
            {
                mPreviousTabPosition = tab.getPosition();
            }

            // Tab positions line up with listFeature indexes because the pager adapter and
            // setupTabs are both built from that list.
            Feature featureMenuClicked = listFeature.get(tab.getPosition());

            // The broadcast schedule tab is drawn without the divider under the header; every
            // other tab shows it.
            if (featureMenuClicked.getName().equals("broadcast_schedule"))
            {
                UtilityCommon.hideView(viewMenuContentDivider);
            }
            else
            {
                UtilityCommon.showView(viewMenuContentDivider);
            }

            // Marks the feature, updates header and preference through setSelectedTab, and redraws
            // the icon for its new state. It then closes any notification-screen dialogs still
            // open.
            featureMenuClicked.setSelected(true);
            setSelectedTab(featureMenuClicked);
            setAppropriateTabIcon(tab, featureMenuClicked);
            dismissNotificationScreenDialogs();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            // The tab being left has its flag cleared first, so setDrawableBackground sees the
            // updated Feature when the icon is redrawn.
            Feature previousFeatureMenu = listFeature.get(tab.getPosition());
            previousFeatureMenu.setSelected(false);

            setAppropriateTabIcon(tab, previousFeatureMenu);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
            // Reselecting repeats the flag, header and icon work. Unlike onTabSelected, it does
            // not touch mPreviousTabPosition, the divider or the dialogs.
            Feature featureMenuClicked = listFeature.get(tab.getPosition());
            featureMenuClicked.setSelected(true);
            setSelectedTab(featureMenuClicked);
            setAppropriateTabIcon(tab, featureMenuClicked);
        }
    };

    /**
     * Dismisses each handed-over dialog that has been stored; missing ones are skipped.
     */
    private void dismissNotificationScreenDialogs()
    {
        if(datePickerDialog != null)
        {
            datePickerDialog.dismiss();
        }

        if(deleteReminderDialog != null)
        {
            deleteReminderDialog.dismiss();
        }

        if(setReminderDialog != null)
        {
            setReminderDialog.dismiss();
        }
    }

    /**
     * Only tabs that have a custom view, which setupTabs gives them, are redrawn. Both branches
     * leave the choice of drawable to the pager adapter.
     */
    private void setAppropriateTabIcon(TabLayout.Tab tab, Feature feature)
    {
        View view = tab.getCustomView();
        if(view != null)
        {
            if(feature.getLocalTitle().equals("notification"))
            {
                ImageView notification_icon = view.findViewById(R.id.tab_icon_view);
                TextView notificationCountView = view.findViewById(R.id.notification_count);

                mViewPagerAdapter.setDrawableBackground(feature,notification_icon);
            }
            else
            {
                ImageView icon = view.findViewById(R.id.tab_icon_view);
                mViewPagerAdapter.setDrawableBackground(feature,icon);
            }
        }
    }

    /**
     * A null argument leaves the dialog stored earlier in place, so a caller can pass only the
     * dialogs it has just created.
     */
    public void initializeDialogs(DatePickerDialogFragment datePickerDialog, TimePickerDialogFragment timePickerDialog, AlertDialog deleteReminderDialog, AlertDialog setReminderDialog)
    {
        if(datePickerDialog != null)
        {
            this.datePickerDialog = datePickerDialog;
        }

        if(timePickerDialog != null)
        {
            this.timePickerDialog = timePickerDialog;
        }

        if(deleteReminderDialog != null)
        {
            this.deleteReminderDialog = deleteReminderDialog;
        }

        if(setReminderDialog != null)
        {
            this.setReminderDialog = setReminderDialog;
        }
    }

    /**
     * Drawer callbacks. Only onDrawerClosed and onDrawerOpened check which drawer moved, by
     * comparing the view id with the right drawer.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
    {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            if (!Float.isNaN(slideOffset) && Float.isInfinite(slideOffset))
            {
            }
        }

        @Override
        public void onDrawerStateChanged(int newState)
        {

        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            if(drawerView.getId() == R.id.activity_menu_navigation_drawer_right)
            {
            }
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {
            if(drawerView.getId() == R.id.activity_menu_navigation_drawer_right)
            {
                if(!UtilityCommon.isTabletLandscape())
                {
                }
            }
        }
    };


    /**
     * Order matters here. The feature lists must exist before the pager, tabs and menu adapter are
     * built. loadMenu needs the adapter and tabs in place to select a starting section. Push
     * routing runs last so it can move away from that section.
     */
    @Override
    protected void performOnCreateTask()
    {
        moengageAnalyticsManager = new MoengageAnalyticsManager();

        // The right drawer starts locked closed. enableRightMenuIconForTabletIfRequired and
        // immersiveMode unlock it when tablet portrait shows live TV.
        lockRightNavigationDrawer();

        fragmentManager = getSupportFragmentManager();

        // Sub-features are built first because they are passed into the creation of the top-level
        // list.
        List<Feature> listSubFeature =
                UtilityCommon.createList(1, getResources().getStringArray(R.array.sub_feature_title), getResources().getStringArray(R.array.sub_feature_name), null);

        listFeature = UtilityCommon.createList(2, getResources().getStringArray(R.array.feature_title), getResources().getStringArray(R.array.feature_name), listSubFeature);

        if(UtilityCommon.isMobile())
        {
            // Phone only: the pager, tabs and tab listener are set up from the same listFeature.
            // The tablet path leaves mViewPagerAdapter null, which is why getCurrentLoadedFragment
            // never asks it on tablet.
            mViewPagerAdapter = new PagerAdapterMenu(fragmentManager, this, listFeature);
            mViewPager.setAdapter(mViewPagerAdapter);
            // With swiping disabled, pages change only through tab taps and setCurrentItem calls
            // such as selectAndScrollMenuMobile.
            mViewPager.setPagingEnabled(false);
            menuTabLayout.setupWithViewPager(mViewPager);
            // Added after setupWithViewPager, so this listener runs alongside the one TabLayout
            // installs to follow the pager.
            menuTabLayout.addOnTabSelectedListener(onTabSelectedListener);

            // setupTabs needs the tabs that setupWithViewPager has just created from the adapter's
            // pages.
            setupTabs();

            // The page change listener refreshes the fragment of the page that was reached. The
            // adapter keeps one fragment per page, so going back to a tab reuses the same instance
            // instead of creating a new one.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // The position indexes the adapter's fragment list, which follows listFeature
                    // order.
                    Fragment fragmentBase = (Fragment) mViewPagerAdapter.getMenuFragmentList().get(position);

                    if (fragmentBase instanceof FragmentLiveTv)
                    {
                        FragmentLiveTv fragmentLiveTv = (FragmentLiveTv) fragmentBase;
                        // Logged-in users only log the analytics event. For a logged-out user the
                        // live tab's click handler from setupTabs is triggered, and it opens login
                        // under request code 2.
                        if (SessionManager.getInstance().isUserLoggedIn())
                        {
                            moengageAnalyticsManager.trackEvent("HOME_PAGE_LIVETV", new PayloadBuilder());

                        }
                        else if(!ActivityLogin.isRunning)// avoids opening the login screen again while it is already running
                        {
                            menuTabLayout.getTabAt(0).getCustomView().performClick();
                        }

                        // A reload runs only when the fragment is attached and not already showing
                        // its loading view. The session's cached channels and program guide are
                        // cleared before the fragment repeats its setup.
                        if(fragmentLiveTv.isAdded() && fragmentLiveTv.viewLoadingContainer.getVisibility() != View.VISIBLE)
                        {
                            SessionManager.getInstance().setArrayListChannels(null);
                            SessionManager.getInstance().setListChannelProgramGuide(null);

                            // The current origin is copied into the fragment's arguments so its
                            // setup can read from_source. A new Bundle is made when the fragment
                            // has none.
                            if(fromSource != null)
                            {
                                Bundle bundle = fragmentLiveTv.getArguments();
                                if(bundle == null) bundle = new Bundle();
                                bundle.putString("from_source", fromSource);
                                fragmentLiveTv.setArguments(bundle);
                            }
                            fragmentLiveTv.performOnActivityCreatedTask();
                        }
                    }
                    else if (fragmentBase instanceof FragmentMainVOD)
                    {
                        moengageAnalyticsManager.trackEvent("HOME_PAGE_VOD", new PayloadBuilder());

                        FragmentMainVOD fragmentMainVOD = (FragmentMainVOD) fragmentBase;

                        if(fragmentMainVOD.isAdded() && fragmentMainVOD.viewLoadingContainer.getVisibility() != View.VISIBLE)
                        {
                            // The VOD fragment drops its data before repeating its setup, under
                            // the same attached-and-not-loading condition as live TV.
                            fragmentMainVOD.resetData();

                            if(fromSource != null)
                            {
                                Bundle bundle = fragmentMainVOD.getArguments();
                                if(bundle == null) bundle = new Bundle();
                                bundle.putString("from_source", fromSource);
                                fragmentMainVOD.setArguments(bundle);
                            }
                            fragmentMainVOD.performOnActivityCreatedTask();
                        }
                    }
                    else if (fragmentBase instanceof FragmentBroadcastSchedule)
                    {
                        moengageAnalyticsManager.trackEvent("HOME_PAGE_BROADCAST_SCHEDULE", new PayloadBuilder());

                        FragmentBroadcastSchedule fragmentBroadcastSchedule = (FragmentBroadcastSchedule) fragmentBase;

                        // The schedule is reset by clearing its day and time lists and its retry
                        // view, then calling onResume directly so the fragment loads again.
                        if(fragmentBroadcastSchedule.isAdded() && fragmentBroadcastSchedule.viewLoadingContainer.getVisibility() != View.VISIBLE)
                        {
                            fragmentBroadcastSchedule.listModelDay.clear();
                            fragmentBroadcastSchedule.listModelTime.clear();
                            fragmentBroadcastSchedule.hideRetryContainer();
                            fragmentBroadcastSchedule.onResume();

                            // Set after the reload, so screens opened later from the schedule
                            // report it as their origin.
                            fromSource = "BROADCAST_SCHEDULE";
                        }
                    }
                    else if (fragmentBase instanceof FragmentNotification)
                    {
                        FragmentNotification fragmentNotification = (FragmentNotification) fragmentBase;
                        // Reloads saved reminders each time the notification page is reached. The
                        // origin becomes PUSH_MSG, the same label a notification menu click sets.
                        fragmentNotification.fetchSavedReminder();

                        fromSource = "PUSH_MSG";

                        moengageAnalyticsManager.trackEvent("HOME_PAGE_NOTIFICATION", new PayloadBuilder());
                    }
                    else if(fragmentBase instanceof FragmentMore)
                    {
                        moengageAnalyticsManager.trackEvent("HOME_PAGE_MORE", new PayloadBuilder());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
        }


        if(recyclerViewMenu != null)
        {
            // The tablet menu adapter reports clicks with the id of the view pressed.
            // selectMenuItem uses that id to tell a top-level row from a sub menu row.
            recyclerViewMenu.setAdapter(new AdapterMenu(new AdapterMenu.IMenuItemOnClick()
            {
                @Override
                public void onClickItem(int id, Feature feature, Feature subFeature)
                {
                    // On tablet any menu click clears the stored start-over program id before the
                    // section changes.
                    if(UtilityCommon.isTablet())
                    {
                        SessionManager.getInstance().setSelectedStartOverProgramId(null);
                    }

                    // Each top-level feature name maps to an origin label. Other features, such as
                    // more, keep the label set earlier.
                    if(feature.getName().equals("live_tv")){
                        fromSource = "LIVE_TV";
                    }
                    else if(feature.getName().equals("vod")){
                        fromSource = "VOD";
                    }
                    else if(feature.getName().equals("broadcast_schedule")){
                        fromSource = "BROADCAST_SCHEDULE";
                    }
                    else if(feature.getName().equals("notification")){
                        fromSource = "PUSH_MSG";
                    }

                    selectMenuItem(id, feature, subFeature);
                }
            }, listFeature, this));
        }

        // Runs once the pager, tabs and menu adapter all exist, because it may select a tab or
        // call selectMenuItem.
        loadMenu();

        if(UtilityCommon.isTablet())
        {
            //Keep the right drawer above the bottom menu
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The 250 ms delay gives the menu recycler time to be laid out, so its height
                    // is known when it is used as the drawer's bottom margin.
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) viewNavigationDrawerRight.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, recyclerViewMenu.getHeight());
                    viewNavigationDrawerRight.setLayoutParams(layoutParams);
                }
            }, 250);
        }

        // Routing is skipped when there are no extras or when the activity was relaunched for a
        // language toggle.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && !bundle.getBoolean(BUNDLE_KEY_LANGAUGE_TOGGLED, false))
        {
            try
            {
                // A payload comes either as extras that carry a screen name directly, or as a JSON
                // string under DLDATA. The JSON is first converted into an equivalent bundle.
                if(getIntent().getExtras().containsKey(PayloadUtils.SCREEN_NAME))
                {
                    navigateToScreenUsingPushPayload(getIntent().getExtras());
                }
                else if(bundle.get(PayloadUtils.DLDATA) != null)
                {
                    navigateToScreenUsingPushPayload(UtilityCommon.convertPushJSONToBundle(new JSONObject(bundle.getString(PayloadUtils.DLDATA))));
                }
            }
            catch (JSONException e)
            {
                // Malformed JSON or a missing value is only logged, and the screen stays on the
                // section loadMenu picked.
                UtilityCommon.log("ActivityMenu" , "JSON Ex");
            }
            catch (NullPointerException npex)
            {
                UtilityCommon.log("ActivityMenu" , "NPEX Ex"+npex.getMessage());
            }

        }
        else
        {
            UtilityCommon.log("No Push", "No Push");
        }
    }

    /**
     * Replaces each tab's default look with a custom view from the pager adapter. The notification
     * tab uses the layout with a count badge, requested with the value of FOR_NOTIFICATION_TAB;
     * the others use FOR_OTHER_TABS.
     */
    private void setupTabs()
    {
        //customize tabs on created for mobile
        Feature feature;
        View tabView;
        ImageView icon;

        ImageView notification_icon;

        // The tab count equals listFeature size because the tabs were created from an adapter
        // built on the same list.
        int len = listFeature.size();
        for (int position = 0; position < len; position++)
        {
            feature = listFeature.get(position);

            if(feature.getName().equals("notification"))
            {
                tabView = mViewPagerAdapter.inflateCustomTabView(1);

                notification_icon = tabView.findViewById(R.id.tab_icon_view);
                mNotificationCountMobileTV = tabView.findViewById(R.id.notification_count);

                notification_icon.setBackgroundResource(mViewPagerAdapter.getDrawableId(feature));
                // runOnUiThread runs at once when called on the UI thread and posts otherwise.
                // Either way the badge gets the current unread count read through MoEHelper.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int count = MoEHelper.getInstance(context).getUnreadMessagesCount();
                        updateInboxCounter(count);
                    }
                });
            }
            else
            {
                tabView = mViewPagerAdapter.inflateCustomTabView(2);

                icon = tabView.findViewById(R.id.tab_icon_view);
                icon.setBackgroundResource(mViewPagerAdapter.getDrawableId(feature));
            }

            // setCustomView replaces the tab's default text and icon with the inflated view.
            menuTabLayout.getTabAt(position).setCustomView(tabView);
        }

        // The live tab's custom view takes over clicks. A logged-out user is sent to login under
        // request code 2, and onActivityResult selects live TV on success or restores
        // mPreviousTabPosition on cancel. A logged-in user gets the tab selected directly.
        View liveTabView = menuTabLayout.getTabAt(0).getCustomView();
        liveTabView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!SessionManager.getInstance().isUserLoggedIn())
                {
                    final Intent intent = new Intent(ActivityMenu.this, ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("from", "LIVE_TV");
                    startActivityForResult(intent, 2);
                }
                else
                {
                    menuTabLayout.getTabAt(0).select();
                }
            }
        });

        // Runs the fragment transactions still pending before setup continues, so the pager's
        // fragments are attached when loadMenu selects a tab.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * State for one push or deep-link routing. clearAllPushVar resets most of it when routing
     * starts, and it is filled in stages as asynchronous responses arrive. The two boolean flags
     * let the bus handlers act only on responses this flow asked for.
     */
    private boolean isChannelForPush;
    private boolean isProgramForPush;
    private String mScreenNameForPush;
    private Bundle mBundleForPush;
    private String mChannelIdFromPush;
    private Channel mchannelFromPush;
    /**
     * Channels searched by id during routing: either the session's cached list on API 28 and
     * above, or clones taken from the channel response.
     */
    private ArrayList<Channel> mChannelListForPush = new ArrayList<Channel>();
    private String mProgramIdFromPush;
    private Program mProgramFromPush;
    private String mProgramStartDateTime;

    /**
     * Checks the payload and dispatches on its screen name. The phone and tablet branches handle
     * the same names; they differ in how a section is selected and in how FAQ opens.
     */
    public void navigateToScreenUsingPushPayload(Bundle bundle)
    {
        // Old push state is cleared and this bundle stored first, because later asynchronous steps
        // read their ids from mBundleForPush and the stored fields rather than from parameters.
        clearAllPushVar();
        // The caller's bundle is modified, so every screen opened from it later sees PUSH_MSG as
        // from_source.
        bundle.putString("from_source", "PUSH_MSG");
        fromSource = "PUSH_MSG";
        this.mBundleForPush = bundle;
        UtilityCommon.printBundle(bundle);
        String screenName = bundle.getString(PayloadUtils.SCREEN_NAME);

        // KEY_NO_JSON set to true ends routing silently, without any error dialog.
        if (bundle.containsKey("KEY_NO_JSON") && bundle.getBoolean("KEY_NO_JSON"))
            return;
        // DL_JSON_VALID set to false shows the invalid JSON error. A bundle without that key is
        // treated as valid.
        if  ((bundle.containsKey("DL_JSON_VALID")) && !(bundle.getBoolean("DL_JSON_VALID")))
        {
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_101), getString(R.string.invalid_json));
        }
        else if ( TextUtils.isEmpty(screenName) )
        {
            // An empty or missing screen name is reported with the invalid screen name error.
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_105), getString(R.string.invalid_screen_name));
        }
        else
        {
            boolean isMobile = UtilityCommon.isMobile();

            // Stored so getContentDetail, navigateToBroadCastMenuForLiveTvProgramErrors and
            // onGetContentResponse can later branch on the screen being routed to.
            mScreenNameForPush = screenName;

            if (isMobile)
            {

                switch (screenName)
                {
                    // LIVE_TV_PROGRAM leaves the current section alone until channel and program
                    // are checked. The details launch or the broadcast fallback then chooses the
                    // section.
                    case "LIVE_TV_PROGRAM":
                        openLiveOrDetailsScreenForPushNotification(bundle);
                        break;
                    case "LIVE_TV_PLAYER":
                        // Only a logged-in user can play live TV right away. For a logged-out user
                        // the ids are kept and login is started instead.
                        if (SessionManager.getInstance().isUserLoggedIn())
                        {
                            selectAndScrollMenuMobile(0);
                            openLiveOrDetailsScreenForPushNotification(bundle);
                        }
                        else
                        {
                            //Remember what to play once the user has logged in
                            mChannelIdFromPush          = bundle.getString(PayloadUtils.CHANNEL_ID);
                            mProgramIdFromPush          = bundle.getString(PayloadUtils.PROGRAM_ID);
                            mProgramStartDateTime       = bundle.getString(PayloadUtils.PROGRAM_START_DATE_TIME);

                            final Intent intent = new Intent(this, ActivityLogin.class);
                            intent.putExtra("from", fromSource);
                            // On a successful login under request code 10, onActivityResult calls
                            // getChannelDetails, which picks up the ids saved above and the stored
                            // bundle.
                            startActivityForResult(intent, 10);
                        }
                        break;
                    case "VOD_PLAYER":
                        selectAndScrollMenuMobile(1);
                        // VOD_PLAYER needs a non-empty content id. getContentDetail checks it
                        // against the VOD service before the player opens.
                        if (bundle.containsKey(PayloadUtils.CONTENT_ID) && !TextUtils.isEmpty(bundle.getString(PayloadUtils.CONTENT_ID)))
                        {
                            getContentDetail();
                        }
                        else
                        {
                            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102), getString(R.string.invalid_deeplink_data));
                        }
                        break;

                    case "VOD_CATALOG":
                        // VOD_CATALOG first loads the thematic menus in English and then in
                        // Vietnamese. The Vietnamese callback opens the matching VOD screen or
                        // goes on to check the series id.
                        selectAndScrollMenuMobile(1);
                        requestMenuItemsEnglish();
                        break;
                    case "BROADCAST":
                        // BROADCAST selects the schedule section and then looks up the channel,
                        // whose schedule processEPGForPush opens.
                        selectAndScrollMenuMobile(2);
                        openLiveOrDetailsScreenForPushNotification(bundle);
                        break;
                    case "EXTERNAL_BROWSER":
                        // EXTERNAL_BROWSER needs no section change and opens the URL from the
                        // payload directly.
                        openExternalBrowserForPN(bundle);
                        break;
                    case "FAQ":
                        // FAQ on phone selects the More page, which sits at index 4 of
                        // listFeature.
                        selectAndScrollMenuMobile(4);
                        // Runs pending fragment transactions so the page change has been applied
                        // before the FAQ screen is started.
                        getSupportFragmentManager().executePendingTransactions();
                        // The FAQ entry is taken by position: the sub-feature at index 4 of the
                        // feature at index 4. This depends on the order of the resource arrays.
                        openFaqForMobile((Feature) listFeature.get(4).getListSubFeature().get(4));
                        break;
                    default:
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_105),getString(R.string.invalid_screen_name));
                }
            }
            else
            {
                // Tablet dispatch. It selects sections through selectAndScrollMenuTablet, which
                // also swaps the main content for positions 0 to 2.
                switch (screenName)
                {
                    case "LIVE_TV_PROGRAM":
                        openLiveOrDetailsScreenForPushNotification(bundle);
                        break;
                    case "LIVE_TV_PLAYER":
                        if (SessionManager.getInstance().isUserLoggedIn())
                        {
                            selectAndScrollMenuTablet(0);
                            openLiveOrDetailsScreenForPushNotification(bundle);
                        }
                        else
                        {
                            //Remember what to play once the user has logged in
                            mChannelIdFromPush          = bundle.getString(PayloadUtils.CHANNEL_ID);
                            mProgramIdFromPush          = bundle.getString(PayloadUtils.PROGRAM_ID);
                            mProgramStartDateTime       = bundle.getString(PayloadUtils.PROGRAM_START_DATE_TIME);

                            final Intent intent = new Intent(this, ActivityLogin.class);
                            intent.putExtra("from", fromSource);
                            startActivityForResult(intent, 10);
                        }
                        break;
                    case "VOD_PLAYER":
                        selectAndScrollMenuTablet(1);
                        if (bundle.containsKey(PayloadUtils.CONTENT_ID) && !TextUtils.isEmpty(bundle.getString(PayloadUtils.CONTENT_ID)))
                        {
                            getContentDetail();
                        }
                        else
                        {
                            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102), getString(R.string.invalid_deeplink_data));
                        }
                        break;

                    case "VOD_CATALOG":
                        selectAndScrollMenuTablet(1);
                        requestMenuItemsEnglish();
                        break;
                    case "BROADCAST":
                        selectAndScrollMenuTablet(2);
                        openLiveOrDetailsScreenForPushNotification(bundle);
                        break;
                    case "EXTERNAL_BROWSER":
                        openExternalBrowserForPN(bundle);
                        break;
                    case "FAQ":
                        selectAndScrollMenuTablet(4);
                        // Tablet FAQ opens as a sub page inside the main content instead of as a
                        // separate activity.
                        openFaqForTablet();
                        break;
                    default:
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_105),getString(R.string.invalid_screen_name));
                }
            }
        }
    }

    private void openExternalBrowserForPN(Bundle bundle)
    {
        // The URL must be present and non-empty. Otherwise the invalid deep-link data error is
        // shown.
        if(bundle.containsKey(PayloadUtils.URL) && !TextUtils.isEmpty(bundle.getString((PayloadUtils.URL))))
        {
            // A URL that URLUtil rejects gets a separate invalid external URL error. An accepted
            // one is handed to the system through ACTION_VIEW.
            if(URLUtil.isValidUrl(bundle.getString(PayloadUtils.URL)))
            {
                Intent gotoBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString(PayloadUtils.URL)));
                startActivity(gotoBrowser);
            }
            else
            {
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_111), getString(R.string.invalid_external_url));
            }
        }
        else
        {
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102), getString(R.string.invalid_deeplink_data));
        }
    }

    private void openFaqForTablet()
    {
        // Opens FAQ as a sub menu row of the feature at index 4, using the sub-feature at index 4,
        // the same positions the phone FAQ path uses.
        selectMenuItem(R.id.list_row_menu_item_linear_layout_container_sub_menu, listFeature.get(4), (Feature) listFeature.get(4).getListSubFeature().get(4));
    }
    private void openFaqForMobile(Feature feature)
    {
        // The phone FAQ opens in ActivityMoreFeatures, with the sub-feature's title and name as
        // extras.
        Intent intent = new Intent(this, ActivityMoreFeatures.class);
        intent.putExtra(HEADER_TITLE, feature.getLocalTitle());
        intent.putExtra(FEATURE_NAME, feature.getName());
        startActivity(intent);
    }

    /**
     * Builds a ModelContent that carries only an id by letting Gson parse a tiny JSON object.
     * Gson's lenient parsing accepts the unquoted key.
     */
    private ModelContent createVODObjectFromId(String VODId)
    {
        Gson gson = new Gson();
        // If the id does not parse, the failure is logged and the id stays 0. For example "12a"
        // gives a model with id 0.
        long contentId = 0l;
        try {
            contentId = Long.parseLong(VODId);
        }
        catch (NumberFormatException e){
            UtilityCommon.loge(TAG, "Unable to parse the contentId provider for VOD player");
        }
        ModelContent modelContent = gson.fromJson("{" + "id: " + contentId + "}", ModelContent.class);
        return modelContent;
    }
    /**
     * Only LIVE_TV_PROGRAM routing falls back to the broadcast schedule section; other screen
     * names stay on the current section. With no screen name stored, the invalid screen name error
     * is shown instead.
     */
    private void navigateToBroadCastMenuForLiveTvProgramErrors()
    {
        if(mScreenNameForPush!=null) {
            if(mScreenNameForPush.equals("LIVE_TV_PROGRAM")){
                if(UtilityCommon.isMobile()){
                    selectAndScrollMenuMobile(2);
                }
                else {
                    selectAndScrollMenuTablet(2);
                }
            }
        }
        else {
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_105),getString(R.string.invalid_screen_name));
        }
    }
    /**
     * Shared first step for LIVE_TV_PROGRAM, LIVE_TV_PLAYER and BROADCAST: it reads channel,
     * program and start time from the payload into the push fields.
     */
    void openLiveOrDetailsScreenForPushNotification(Bundle bundleForPush) {
        mChannelIdFromPush          = bundleForPush.getString(PayloadUtils.CHANNEL_ID);
        mProgramIdFromPush          = bundleForPush.getString(PayloadUtils.PROGRAM_ID);
        mProgramStartDateTime       = bundleForPush.getString(PayloadUtils.PROGRAM_START_DATE_TIME);

        // All three screens need a channel id. Without one, routing falls back and the invalid
        // deep-link data error is shown.
        if (mChannelIdFromPush == null) {
            //Due to invalid data navigate to Broadcast With error message
            navigateToBroadCastMenuForLiveTvProgramErrors();
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102), getString(R.string.invalid_deeplink_data));
        }
        else
        {
            // Only LIVE_TV_PROGRAM also needs a program id and a start time that
            // ActivitySplash.validateDate accepts. The other two screens go straight to the
            // channel lookup.
            if ("LIVE_TV_PROGRAM".equals(bundleForPush.getString(PayloadUtils.SCREEN_NAME)))
            {
                if((mProgramIdFromPush == null) || (mProgramStartDateTime == null)){
                    //Due to invalid data navigate to Broadcast With error message
                    navigateToBroadCastMenuForLiveTvProgramErrors();
                    UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102), getString(R.string.invalid_deeplink_data));
                    return;
                }
                else {
                    boolean isValidDate = ActivitySplash.validateDate(mProgramStartDateTime);
                    if(!isValidDate){
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_103), getString(R.string.invalid_time));
                        return;
                    }
                }
            }
            // Starts the chain: channels, then the program guide, then, for LIVE_TV_PROGRAM, the
            // program content.
            getChannelDetails();
            return;
        }
    }

    @Override
    protected void registerOtto()
    {
        // While registered, the Subscribe methods below receive force logout, BSS notice, channel,
        // program guide, content, passcode, unread count and Boolean events from the bus.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto()
    {
        OttoBusManager.getInstance().unregister(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The BSS notice is checked on every resume and again on each BSSNotificationEvent.
        showBSSNotification();
    }

    @Subscribe
    public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent)
    {
        showBSSNotification();
    }

    /**
     * Phone counterpart to the top-level part of selectMenuItem. It stores the feature name for
     * loadMenu, shows search only for VOD, sets the header and resets the shared broadcast
     * schedule model.
     */
    private void setSelectedTab(Feature featureSelected)
    {
        // Language state is refreshed before the header is set, so the title uses the current
        // language.
        updateLanguageChange();

        UtilitySharedPreference.setSelectedFeature(PREF_SELECTED_FEATURE_KEY, featureSelected.getName());
        boolean isVODSelected = featureSelected.getName().equals("vod");

        imageViewSearch.setVisibility(isVODSelected ? View.VISIBLE : View.GONE);

        String title = featureSelected.getLocalTitle();

        setHeaderTitle(title);

        // A new empty model replaces the session's broadcast schedule state on every tab change.
        SessionManager.getInstance().setModelBroadcastSchedule(new ModelBroadcastSchedule());
    }

    /**
     * Tablet-only selection. On phones the whole body is skipped, because tabs and the pager
     * handle selection there. viewId tells a top-level row from a sub menu row and decides which
     * branch runs.
     */
    private void selectMenuItem(int viewId, Feature feature, Feature subFeature)
    {
        if (!UtilityCommon.isMobile())
        {
            // Notification dialogs left open are closed before the content changes.
            dismissNotificationScreenDialogs();

            // Leaving live TV resets the live player's passcode locked and entered flags in the
            // session.
            if (!feature.getName().equals("live_tv"))
            {
                SessionManager.getInstance().setLiveTvPlayerIsPasscodeLocked(955L, false);
                SessionManager.getInstance().setLiveTvPlayerIsPasscodeEntered(966L, false);
            }

            updateLanguageChange();

            boolean isVODSelected = feature.getName().equals("vod");

            imageViewSearch.setVisibility(isVODSelected ? View.VISIBLE : View.GONE);

            // Parental control under More is never saved as the selected feature. The same rule
            // keeps it from changing the header or the saved sub-feature.
            if(!feature.getName().equals("more") || !subFeature.getName().equals("parental_control"))
            {
                UtilitySharedPreference.setSelectedFeature(PREF_SELECTED_FEATURE_KEY, feature.getName());
            }

            // Top-level rows show the user photo again, since sub menu rows hide it on tablet.
            if (viewId == R.id.list_row_menu_item_container)
            {
                UtilityCommon.showView(imageViewUsersPhoto);

                // VOD on tablet uses the feature's long title in the header; every other feature
                // uses its local title.
                boolean isVodTablet = isVODSelected && UtilityCommon.isTablet();
                String title = isVodTablet ? feature.getLongTitle() : feature.getLocalTitle();

                if(!feature.getName().equals("more") || !subFeature.getName().equals("parental_control"))
                {
                    setHeaderTitle(title);
                }

                if (feature.getName().equals("live_tv"))
                {
                    if(SessionManager.getInstance().isUserLoggedIn())
                    {
                        if(UtilityCommon.isTablet()) moengageAnalyticsManager.trackEvent("HOME_PAGE_LIVETV", new PayloadBuilder());
                    }

                    // An empty origin defaults to LIVE_TV before a new live fragment is created
                    // with it.
                    if(fromSource == null || fromSource.isEmpty()) fromSource = "LIVE_TV";

                    launchFragmentContent(FragmentLiveTv.newInstance(fromSource));

                }
                else if (isVODSelected)
                {
                    moengageAnalyticsManager.trackEvent("HOME_PAGE_VOD", new PayloadBuilder());

                    // Each selection creates a fresh VOD fragment rather than reusing the old one.
                    launchFragmentContent(FragmentMainVOD.newInstance());
                }
                else if (feature.getName().equals("broadcast_schedule"))
                {
                    if(fromSource == null || fromSource.isEmpty()) fromSource = "BROADCAST_SCHEDULE";

                    // Phones and tablets use two different FragmentBroadcastSchedule classes from
                    // different packages. The tablet one is named in full below.
                    if (UtilityCommon.isMobile())
                    {
                        launchFragmentContent(FragmentBroadcastSchedule.newInstance(fromSource));
                    }
                    else
                    {
                        moengageAnalyticsManager.trackEvent("HOME_PAGE_BROADCAST_SCHEDULE", new PayloadBuilder());

                        if(fromSource == null || fromSource.isEmpty()) fromSource = "BROADCAST_SCHEDULE";

                        com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastSchedule fragmentBroadcastSchedule =
                                com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastSchedule.newInstance(fromSource);
                        launchFragmentContent(fragmentBroadcastSchedule);
                    }
                }
                else if (feature.getName().equals("notification"))
                {
                    // The notification event is logged only for logged-in users. The notification
                    // fragment is launched either way.
                    if(SessionManager.getInstance().isUserLoggedIn())
                    {
                        moengageAnalyticsManager.trackEvent("HOME_PAGE_NOTIFICATION", new PayloadBuilder());
                    }

                    launchFragmentContent(FragmentNotification.newInstance());
                }
                else if(feature.getName().equals("more"))
                {
                    // The More top-level row only logs an event; its sub menu rows are what change
                    // the content.
                    moengageAnalyticsManager.trackEvent("HOME_PAGE_MORE", new PayloadBuilder());
                }
            }
            else if (viewId == R.id.list_row_menu_item_linear_layout_container_sub_menu && subFeature != null)
            {
                if(!subFeature.getName().equals("parental_control"))
                {
                    UtilitySharedPreference.setSelectedSubFeature(PREF_SELECTED_SUB_FEATURE_KEY, subFeature.getName());
                }


                // On tablet, a sub page other than parental control shows its parent feature's
                // title and hides the user photo.
                if(UtilityCommon.isTablet() && !subFeature.getName().equals("parental_control"))
                {
                    setHeaderTitle(feature.getLocalTitle());
                    UtilityCommon.hideView(imageViewUsersPhoto);
                }

                // Each sub-feature name maps to its own fragment, which receives the sub-feature's
                // local title.
                if (subFeature.getName().equals("faq"))
                {
                    launchFragmentContent(FragmentSupportFAQ.newInstance(subFeature.getLocalTitle()));
                }
                else if (subFeature.getName().equals("k_plus_legacy"))
                {
                    launchFragmentContent(FragmentSupportKPlusLegacy.newInstance(subFeature.getLocalTitle()));
                }
                else if (subFeature.getName().equals("contact"))
                {
                    launchFragmentContent(FragmentContact.newInstance(subFeature.getLocalTitle()));
                }
                else if (subFeature.getName().equals("parental_control"))
                {
                    // On tablet, the passcode check waits until the bus has made parental control
                    // selectable. The check sends a passcode request that onGetPasscodeResponse
                    // answers.
                    if(UtilityCommon.isTablet())
                    {
                        if(setParentalControlSelectable)
                        {
                            checkIfPasscodeIsSetOrNot();
                        }
                    }
                    else
                    {
                        checkIfPasscodeIsSetOrNot();
                    }
                }
            }
            // Resets the shared broadcast schedule model after any tablet selection, in the same
            // way setSelectedTab does on phones.
            SessionManager.getInstance().setModelBroadcastSchedule(new ModelBroadcastSchedule());
        }
    }

    /**
     * The path for every change of main content. It empties the right drawer, sets the divider,
     * replaces the content container and then updates the tablet header buttons for the new
     * fragment.
     */
    private void launchFragmentContent(Fragment fragmentBase)
    {
        // Removing the drawer fragment also locks the drawer, so a new section starts with the
        // drawer closed and empty.
        clearNavigationDrawerRight();

        //when switching from one tab to another tab same instance of fragment live tv will be called thus contents on it need to be cleared
        if(UtilityCommon.isMobile() && fragmentBase != null && !(fragmentBase instanceof FragmentLiveTv))
        {
            SessionManager.getInstance().setLastSelectedChannelId(null);
            SessionManager.getInstance().setSelectedStartOverProgramId(null);
        }

        // The tablet broadcast schedule and the tablet support pages are drawn without the divider
        // under the header.
        if(fragmentBase instanceof com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastSchedule)
        {
            UtilityCommon.hideView(viewMenuContentDivider);
        }
        else if(UtilityCommon.isTablet() && (fragmentBase instanceof FragmentSupportAccount || fragmentBase instanceof FragmentSupportFAQ ||
                fragmentBase instanceof FragmentSupportKPlusLegacy || fragmentBase instanceof FragmentContact))
        {
            UtilityCommon.hideView(viewMenuContentDivider);
        }
        else
        {
            UtilityCommon.showView(viewMenuContentDivider);
        }


        // The new fragment replaces whatever the main content container held.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_menu_main_content, fragmentBase);
        // commitAllowingStateLoss lets the switch go ahead even after state has been saved, for
        // example when a bus response arrives in the background. The change is lost if the
        // activity is then recreated.
        fragmentTransaction.commitAllowingStateLoss();

        // The keyboard is hidden so it does not stay open over the new content.
        UtilityCommon.hideKeyBoard(this);

        // The new fragment is passed in directly because the commit is asynchronous, and the
        // container may still hold the old fragment when the check runs.
        enableRightMenuIconForTabletIfRequired(fragmentBase);
    }

    /**
     * Picks the starting section. A menu type stored in the session wins, then the feature name
     * saved in preferences, then the first feature.
     */
    private void loadMenu()
    {
        //On tablets a VOD push payload decides the menu to select instead of the default one
        if((UtilityCommon.isTablet() && getIntent().getExtras() != null && getIntent().getExtras().getString(PayloadUtils.DLDATA) != null
                && (("VOD_PLAYER".equals(extractScreenNameForPushPayload(getIntent().getExtras().getString(PayloadUtils.DLDATA)))
                      || "VOD_CATALOG".equals(extractScreenNameForPushPayload(getIntent().getExtras().getString(PayloadUtils.DLDATA))))))
                || listFeature == null || listFeature.isEmpty())
        {
            // The early return leaves the tablet content empty, so VOD push routing can choose the
            // section. An empty or missing feature list also stops here.
            return;
        }

        // The loop stops as soon as a feature matches the session's menu type. A match on the
        // saved name does not stop it, so a later session match still replaces it. For example,
        // with menu type vod and saved name live_tv, VOD is chosen.
        String menuTypeToLaunch = SessionManager.getInstance().getMenuTypeToLaunch();

        Feature featureSelected = null;

        for(Feature feature : listFeature)
        {
            if(menuTypeToLaunch != null && menuTypeToLaunch.equals(feature.getName()))
            {
                featureSelected = feature;
                break;
            }
            else
            {
                // The saved name is dereferenced, so getSelectedFeature must return a non-null
                // value here.
                String previousFeature = UtilitySharedPreference.getSelectedFeature(PREF_SELECTED_FEATURE_KEY);

                if(previousFeature.equals(feature.getName()))
                {
                    featureSelected = feature;
                }
            }
        }

        if(featureSelected == null)
        {
            featureSelected = listFeature.get(0);
        }

        // The chosen feature is marked before the tab or menu selection, so icons and rows draw it
        // as selected.
        featureSelected.setSelected(true);

        // Selecting the starting tab on phones does not log the live TV event through
        // onPageSelected, so it is logged here.
        if(featureSelected.getName().equals("live_tv") && UtilityCommon.isMobile()){
            moengageAnalyticsManager.trackEvent("HOME_PAGE_LIVETV", new PayloadBuilder());
        }

        // Features without sub-features are opened at once: through the tab on phones, through
        // selectMenuItem on tablets.
        if(featureSelected.listSubFeature == null)
        {
            if(UtilityCommon.isMobile())
            {
                menuTabLayout.getTabAt(listFeature.indexOf(featureSelected)).select();
            }
            else
            {
                selectMenuItem(R.id.list_row_menu_item_container, featureSelected, null);
            }
        }
        else
        {
            Feature subFeatureSelected = null;

            // For a feature with sub-features, the saved sub-feature name is matched. If nothing
            // matches, the first sub-feature is used. An empty sub list selects nothing at all.
            if(!featureSelected.listSubFeature.isEmpty())
            {
                for(Feature subFeature : featureSelected.listSubFeature)
                {
                    String previousSubFeature = UtilitySharedPreference.getSelectedSubFeature(PREF_SELECTED_SUB_FEATURE_KEY);
                    if(subFeature.getName().equals(previousSubFeature))
                    {
                        subFeatureSelected = subFeature;
                        subFeatureSelected.setSelected(true);
                    }
                }

                if(subFeatureSelected == null)
                {
                    subFeatureSelected = featureSelected.listSubFeature.get(0);
                    subFeatureSelected.setSelected(true);
                }

                // On phones this call returns at once, so the tab selection below is what actually
                // changes the page.
                selectMenuItem(R.id.list_row_menu_item_linear_layout_container_sub_menu, featureSelected, subFeatureSelected);
                if(UtilityCommon.isMobile())
                {
                    menuTabLayout.getTabAt(listFeature.indexOf(featureSelected)).select();
                }
            }
        }
    }

    /**
     * Returns the screen name from a JSON payload, or null when the text is not valid JSON or has
     * no screen name key. JSONObject.getString throws for a missing key, and that is caught here.
     */
    private String extractScreenNameForPushPayload(String payloadData) {
        String screenName = null;

        try {
            JSONObject jsonObject = new JSONObject(payloadData);
            screenName = jsonObject.getString(PayloadUtils.SCREEN_NAME);
        }
        catch (JSONException jx) {
            jx.printStackTrace();
        }

        return screenName;
    }

    @Override
    protected void onPopupClickYes()
    {
        super.onPopupClickYes();

        // The popup's yes answer is passed on to the fragment in the main content container, if it
        // is a FragmentBase.
        Fragment fragmentBase = fragmentManager.findFragmentById(R.id.activity_menu_main_content);

        if(fragmentBase instanceof FragmentBase)
        {
            ((FragmentBase) fragmentBase).onPopupClickYes();
        }
    }

    @Override
    protected void onPopupClickOk() {
        super.onPopupClickOk();

        // The popup's tag marks the force logout popup set in onForceLogoutEvent. Its OK restarts
        // the app from the splash screen, while other OK popups only run the base class behaviour.
        if (popupContainer != null && popupContainer.getTag() instanceof ForceLogoutEvent)
        {
            startApplicationFromSplash();
        }
    }

    @Subscribe
    public void onForceLogoutEvent(ForceLogoutEvent forceLogoutEvent)
    {
        // Without a popup container, the force logout event is ignored.
        if(popupContainer != null)
        {
            // The event is stored as the tag so onPopupClickOk can recognise this popup later.
            popupContainer.setTag(forceLogoutEvent);

            displayPopupWithMessageOk(forceLogoutEvent.getMessage());
        }
    }

    public void setHeaderTitle(String title)
    {
        textViewHeader.setText(title);
    }

    /**
     * Tablet only: opens the right drawer if it is closed, and closes it if it is open.
     */
    public void toggleDrawerRight()
    {
        if(UtilityCommon.isTablet())
        {
            if (drawerLayout.isDrawerOpen(viewNavigationDrawerRight))
            {
                drawerLayout.closeDrawer(viewNavigationDrawerRight);
            }
            else
            {
                drawerLayout.openDrawer(viewNavigationDrawerRight);
            }
        }
    }

    public void closeDrawerRight()
    {
        // Closes the right drawer after 200 ms. The null check covers layouts that have no drawer.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawerLayout != null)
                {
                    drawerLayout.closeDrawer(viewNavigationDrawerRight);
                }
            }
        }, 200);
    }

    /**
     * Places a fragment in the right drawer's own container. clearNavigationDrawerRight removes it
     * again on the next change of main content.
     */
    public void launchFragmentNavigationDrawerRight(FragmentBase fragmentBase)
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_menu_main_navigation_drawer_right_content, fragmentBase);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Switches the tablet header between the start-over back button and the menu icon. Phones
     * ignore the call.
     */
    public void showStartOverBackButton(boolean visible)
    {
        if(UtilityCommon.isTablet())
        {
            showBackRightButton(visible);
            showMenuButton(!visible);
        }
    }

    private void showMenuButton(boolean visible)
    {
        if(visible)
        {
            // The menu icon appears only in tablet portrait; in landscape it stays hidden even
            // when it is asked for.
            if(UtilityCommon.isTabletPortrait())
            {
                imageViewMenu.setVisibility(View.VISIBLE);
            }
            else
            {
                imageViewMenu.setVisibility(View.GONE);
            }
        }
        else
        {
            imageViewMenu.setVisibility(View.GONE);
        }
    }

    private void showBackRightButton(boolean visible)
    {
        if(backRightImage != null)
        {
            if(visible)
            {
                backRightImage.setVisibility(View.VISIBLE);
            }
            else
            {
                backRightImage.setVisibility(View.GONE);
            }
        }
    }


    private void lockRightNavigationDrawer()
    {
        if(viewNavigationDrawerRight != null)
        {
            // Locked closed, the drawer cannot be swiped open, and it closes if it was open. The
            // call is skipped when the layout has no right drawer view.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, viewNavigationDrawerRight);
        }
    }

    /**
     * Lets the drawer be swiped again; openNavigationDrawerRight and immersiveMode call this.
     */
    private void unlockRightNavigationDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, viewNavigationDrawerRight);
    }

    public void clearNavigationDrawerRight()
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The drawer fragment is found through the support fragment manager, the same manager that
        // fragmentManager holds.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_menu_main_navigation_drawer_right_content);

        if(fragment != null)
        {
            fragmentTransaction.remove(fragment);
        }

        // The transaction is committed even when there was nothing to remove.
        fragmentTransaction.commitAllowingStateLoss();

        lockRightNavigationDrawer();
    }

    /**
     * After 200 ms, opens the drawer only if the session records it as left open. Either way the
     * drawer is then unlocked for swiping.
     */
    public void openNavigationDrawerRight()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (drawerLayout != null)
                {
                    if(SessionManager.getInstance().isChannelListNavigationDrawerInOpenState())
                    {
                        drawerLayout.openDrawer(viewNavigationDrawerRight);
                    }
                    unlockRightNavigationDrawer();
                }
            }
        }, 200);
    }

    /**
     * The divider is hidden and shown together with the toolbar, so no stray line remains when the
     * toolbar is gone.
     */
    public void hideToolbar()
    {
        UtilityCommon.hideView(toolbar);
        UtilityCommon.hideView(viewMenuContentDivider);
    }

    public void showToolbar()
    {
        UtilityCommon.showView(toolbar);
        UtilityCommon.showView(viewMenuContentDivider);
    }

    /**
     * Hides and shows the tablet menu row; on phones the recycler may be absent, which the view
     * helper is given as it is.
     */
    public void hideMenu()
    {
        UtilityCommon.hideView(recyclerViewMenu);
    }

    public void showMenu()
    {
        UtilityCommon.showView(recyclerViewMenu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onConfigurationChangedFromResume(Configuration newConfig)
    {
        super.onConfigurationChangedFromResume(newConfig);

        // On rotation, any popup window the menu adapter has open is dismissed.
        if(recyclerViewMenu != null && recyclerViewMenu.getAdapter() != null)
        {
            if(recyclerViewMenu.getAdapter() instanceof AdapterMenu)
            {
                ((AdapterMenu) recyclerViewMenu.getAdapter()).dismissPopupWindow();
            }
        }

        // In tablet landscape the drawer contents are cleared after 200 ms. In portrait the drawer
        // is marked open in the session, so openNavigationDrawerRight will show it.
        if(UtilityCommon.isTabletLandscape())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    // Errors from the delayed clear are caught and only printed.
                    try
                    {
                        clearNavigationDrawerRight();
                    }
                    catch (Exception e)
                    {
                        UtilityCommon.printStackTrace(e);
                    }
                }
            }, 200);
        }
        else if(UtilityCommon.isTabletPortrait())
        {
            SessionManager.getInstance().setChannelListNavigationDrawerOpenState(true);
        }

        // The header buttons and drawer lock are then worked out again for the fragment now
        // loaded.
        enableRightMenuIconForTabletIfRequired(getCurrentLoadedFragment());
    }

    /**
     * Sets the tablet header buttons and drawer for a given fragment. Posting makes this run after
     * the current message has finished.
     */
    private void enableRightMenuIconForTabletIfRequired(final Fragment fragment)
    {
        if(UtilityCommon.isTablet())
        {
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // In portrait with live TV, the back button shows during start-over and
                        // the menu icon otherwise. Outside immersive mode the drawer is also
                        // unlocked and opened.
                        if (UtilityCommon.isTabletPortrait() && fragment instanceof FragmentLiveTv)
                        {
                            if (((FragmentLiveTv) fragment).isStartOverFragmentDisplayed())
                            {
                                UtilityCommon.showView(backRightImage);
                                UtilityCommon.hideView(imageViewMenu);
                            }
                            else
                            {
                                UtilityCommon.showView(imageViewMenu);
                                UtilityCommon.hideView(backRightImage);
                            }

                            if (!isInImmersiveMode())
                            {
                                unlockRightNavigationDrawer();
                                openNavigationDrawerRight();
                            }
                        }
                        else if (UtilityCommon.isTabletLandscape() && fragment instanceof FragmentLiveTv)
                        {
                            // In landscape with live TV only the back button is toggled; the menu
                            // icon is left as it was.
                            if (((FragmentLiveTv) fragment).isStartOverFragmentDisplayed())
                            {
                                UtilityCommon.showView(backRightImage);
                            }
                            else
                            {
                                UtilityCommon.hideView(backRightImage);
                            }
                        }
                        else
                        {
                            // Any other fragment hides both buttons.
                            UtilityCommon.hideView(imageViewMenu);
                            UtilityCommon.hideView(backRightImage);
                        }
                    }
                    catch (Exception e) {
                        UtilityCommon.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Tablets read the main content container, which gives null before any fragment has been
     * placed there. Phones ask the pager adapter for its current page.
     */
    public Fragment getCurrentLoadedFragment()
    {
        return UtilityCommon.isTablet()? fragmentManager.findFragmentById(R.id.activity_menu_main_content) : (Fragment)mViewPagerAdapter.getCurrentFragment();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // getExtras is dereferenced, so every intent delivered here must carry extras.
        fromSource = intent.getExtras().getString("from_source");

        // A play-channel request opens live TV.
        if(intent.getExtras().getBoolean(BUNDLE_KEY_PLAY_CHANNEL, false))
        {
            // The extra is removed from the stored intent, so the same request is not acted on
            // again.
            getIntent().removeExtra(BUNDLE_KEY_PLAY_CHANNEL);
            // Position 0 is stored as the tab that a cancelled result restores on mobile.
            mPreviousTabPosition = 0;
            selectTab("live_tv");
        }

        // A feature name without a sub name selects a tab. With a sub name, selectSubTab is used
        // instead.
        String featureNameToLoad = intent.getExtras().getString(BUNDLE_KEY_MENU_TO_LOAD, null);
        String subFeatureNameToLoad = intent.getExtras().getString(BUNDLE_KEY_SUB_MENU_TO_LOAD, null);

        if(featureNameToLoad != null)
        {
            // Both menu keys are removed from the stored intent once they have been read.
            getIntent().removeExtra(BUNDLE_KEY_MENU_TO_LOAD);
            getIntent().removeExtra(BUNDLE_KEY_SUB_MENU_TO_LOAD);

            if(subFeatureNameToLoad != null)
            {
                selectSubTab(featureNameToLoad, subFeatureNameToLoad);
            }
            else
            {
                selectTab(featureNameToLoad);
            }
        }

        // Language state is refreshed after every new intent.
        updateLanguageChange();
    }

    /**
     * Marks the named feature and clears every other feature and every sub-feature, then refreshes
     * the menu. The feature is actually opened only if it has no sub-features; one with
     * sub-features is just marked, titled and saved. A name that matches nothing leaves every flag
     * cleared.
     */
    public void selectTab(String tabName)
    {
        Feature featureToBeSelected = null;

        if(listFeature != null)
        {
            for (Feature feature : listFeature)
            {
                // The header and saved preference follow the matched feature straight away, before
                // any selection runs.
                if(tabName.equals(feature.getName()))
                {
                    boolean isVODSelected = feature.getName().equals("vod");
                    setHeaderTitle(feature.getLocalTitle());

                    feature.setSelected(true);

                    UtilitySharedPreference.setSelectedFeature(PREF_SELECTED_FEATURE_KEY, feature.getName());

                    featureToBeSelected = feature;
                }
                else
                {
                    feature.setSelected(false);
                }

                // Sub-feature flags are cleared under every feature, not just under the one
                // matched.
                if(feature.listSubFeature != null)
                {
                    for(Feature subFeature : feature.listSubFeature)
                    {
                        subFeature.setSelected(false);
                    }
                }
            }
        }

        // Redraws the tablet menu rows so they show the new flags.
        UtilityCommon.notifyDataSetChanged(recyclerViewMenu);

        if(featureToBeSelected != null)
        {
            // selectMenuItem changes the tablet content; on phones the tab selection below does
            // the work.
            if( featureToBeSelected.listSubFeature == null || featureToBeSelected.listSubFeature.isEmpty() )
            {
                selectMenuItem(R.id.list_row_menu_item_container, featureToBeSelected, null);

                if(UtilityCommon.isMobile())
                {
                    // Selects the tab at the index of tabName in listFeature.
                    menuTabLayout.getTabAt(listFeature.indexOf(featureToBeSelected)).select();
                }
            }
        }
    }

    /**
     * Opens a sub page. Parental control under More is taken by fixed positions. Other pairs are
     * matched by name, with flags reset, and selectMenuItem runs only when the sub name matches.
     */
    public void selectSubTab(String tabName, String subTabName)
    {
        Feature featureToBeSelected = null;

        // The fixed positions come from the resource array order: feature 4 and its sub-feature 2.
        // The menu flags are not changed on this path.
        if(tabName.equals("more") && subTabName.equals("parental_control"))
        {
            featureToBeSelected = listFeature.get(4); //more feature
            Feature subFeature = listFeature.get(4).listSubFeature.get(2); //parental control

            selectMenuItem(R.id.list_row_menu_item_linear_layout_container_sub_menu, featureToBeSelected, subFeature);
        }
        else
        {
            if(listFeature != null)
            {
                // Every feature's flag is rewritten, and every sub-feature flag is cleared, before
                // the sub name is looked for.
                for (Feature feature : listFeature)
                {
                    if(tabName.equals(feature.getName()))
                    {
                        feature.setSelected(true);
                        featureToBeSelected = feature;
                    }
                    else
                    {
                        feature.setSelected(false);
                    }

                    if(feature.listSubFeature != null)
                    {
                        for(Feature subFeature : feature.listSubFeature)
                        {
                            subFeature.setSelected(false);
                        }
                    }
                }
            }

            // A tab name with no match, or a feature without sub-features, ends here without any
            // selection.
            if(featureToBeSelected != null && featureToBeSelected.listSubFeature != null)
            {
                Feature subFeatureToBeSelected = null;
                for(Feature subFeature : featureToBeSelected.listSubFeature)
                {
                    if(subTabName.equals(subFeature.getName()))
                    {
                        subFeature.setSelected(true);
                        subFeatureToBeSelected = subFeature;
                        break;
                    }
                }

                // The menu is refreshed only once a sub-feature has been found, just before it is
                // opened.
                if(subFeatureToBeSelected != null)
                {
                    UtilityCommon.notifyDataSetChanged(recyclerViewMenu);

                    selectMenuItem(R.id.list_row_menu_item_linear_layout_container_sub_menu, featureToBeSelected, subFeatureToBeSelected);
                }
            }
        }
    }

    @Override
    protected void onLanguageChange()
    {
        // The session's app config is set to its own current value before the base class handles
        // the language change.
        SessionManager.getInstance().setAppConfigDirect(SessionManager.getInstance().getAppConfigDirect());

        // Marks parental control as not selectable; on tablet the sub menu then skips the passcode
        // check until it is made selectable again.
        UtilityCommon.sendParentalControlSelectableEvent(false);

        super.onLanguageChange();

    }

    @Override
    protected void toggleLanguage()
    {
        super.toggleLanguage();

        // After the base toggle, only a loaded FragmentLiveTv is asked to toggle its own language;
        // other fragments are not told.
        Fragment fragmentBase = getCurrentLoadedFragment();

        if(fragmentBase != null && fragmentBase instanceof FragmentLiveTv)
        {
            ((FragmentLiveTv) fragmentBase).toggleLanguage();
        }
     }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the inbox badge is refreshed after a delay, and the request code decides
        // which section to show.
        if(resultCode == RESULT_OK)
        {
            // The wait is 1000 ms, doubled to 2000 ms on API level 19 and below.
            long delay = 1000;
            if(Build.VERSION.SDK_INT <= 19)
            {
                delay = 2000;
            }

            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    int count = MoEHelper.getInstance(context).getUnreadMessagesCount();
                    updateInboxCounter(count);
                }
            }, delay);
            // Request 2 comes from the live tab's login. Recording position 0 keeps live TV as the
            // tab to restore if a later result is cancelled.
            if(requestCode == 2)
            {
                mPreviousTabPosition = 0;
                selectTab("live_tv");
            }
            else if(requestCode == 9)
            {
                // Request 9 selects notifications and records position 3 as the tab to restore.
                mPreviousTabPosition = 3;
                selectTab("notification");
            }
            else if (requestCode == 1)
            {
                // Request 1 comes from the user photo's login. It opens the support account sub
                // page and then the account screen under request 6.
                selectSubTab("support", "account");

                startUserAccountActivity();
            }
            else if (requestCode == 6)
            {
                // Request 6 is the account screen. Returning from it lands on the broadcast
                // schedule, with position 2 recorded.
                mPreviousTabPosition = 2;
                selectTab("broadcast_schedule");
                // Phones hide the divider to match onTabSelected's rule for the broadcast schedule
                // tab.
                if(UtilityCommon.isMobile())
                {
                    UtilityCommon.hideView(viewMenuContentDivider);
                }
            }
            else if (requestCode == 7)
            {
                if(UtilityCommon.isTablet())
                {
                    // Request 7 is the parental control screen. On tablet the passcode check runs
                    // again.
                    checkIfPasscodeIsSetOrNot();
                }
            }
            else if(requestCode == 10)
            {
                 // Request 10 is the login started by LIVE_TV_PLAYER routing. It resumes the
                 // channel lookup with the ids saved before login.
                 getChannelDetails();
            }
        }
        else
        {
            // A cancelled or failed result reselects the saved tab on phones. Because
            // onTabSelected skips position 0 for logged-out users, a cancelled login normally
            // returns to the tab used before.
            if(mPreviousTabPosition != -1)
            {
                if(UtilityCommon.isMobile())
                {
                    menuTabLayout.getTabAt(mPreviousTabPosition).select();
                }
            }
        }

        // Runs after every result, whatever the result code.
        updateLanguageChange();
    }

    /**
     * Returns true when it closed an open tablet drawer, so onBackPressed can stop there.
     */
    private boolean closeDrawerIfOpen()
    {
        boolean closeDrawer = false;

        if(UtilityCommon.isTablet())
        {
            if(drawerLayout.isDrawerOpen(viewNavigationDrawerRight))
            {
                drawerLayout.closeDrawer(viewNavigationDrawerRight);

                closeDrawer = true;
            }
        }

        return closeDrawer;
    }


    public void checkIfPasscodeIsSetOrNot() {
        // On tablet with a network connection, shows a transparent loading overlay and requests
        // the passcode under TAG. onGetPasscodeResponse handles the answer.
        if (UtilityCommon.isNetworkOnline() && UtilityCommon.isTablet()) {
            showLoadingContainerInActivity(R.color.common_transparent, "");
            RestClientController.getPasscode(TAG);
        } else {
            displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
        }
    }

    /**
     * Entering immersive mode locks the tablet drawer. Leaving it unlocks the drawer only in
     * portrait.
     */
    @Override
    public void immersiveMode(boolean enable)
    {
        super.immersiveMode(enable);

        if(UtilityCommon.isTablet())
        {
            if(enable)
            {
                lockRightNavigationDrawer();
            }
            else
            {
                if(UtilityCommon.isTabletPortrait())
                {
                    unlockRightNavigationDrawer();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // An open tablet drawer takes the back press first.
        if(!closeDrawerIfOpen())
        {
            Fragment fragmentBase = getCurrentLoadedFragment();

            if (fragmentBase != null)
            {
                // A FragmentBase can handle back itself by returning true, and then the activity's
                // default back is skipped. Any other fragment always gets the default. With no
                // fragment loaded, back does nothing.
                if(fragmentBase instanceof FragmentBase && !((FragmentBase) fragmentBase).onBackPressed())
                {
                    super.onBackPressed();
                }
                else if(!(fragmentBase instanceof FragmentBase))
                {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Request 6 makes a successful return land on the broadcast schedule.
     */
    private void startUserAccountActivity()
    {
        Intent intent = new Intent(this, ActivityUserAccount.class);
        startActivityForResult(intent, 6);
    }

    /**
     * Lets fragments trigger the same language change steps as the activity itself.
     */
    public void toggleLanguageFromFragment()
    {
        onLanguageChange();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    void getChannelDetails() {

        // On API 28 and above, a non-empty cached channel list in the session is used directly.
        // Otherwise channels are requested from the server.
        if(  Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            if( SessionManager.getInstance().getArrayListChannels() != null && !SessionManager.getInstance().getArrayListChannels().isEmpty() ){
                // The channel is looked up with the invalid-channel error enabled, just as after a
                // successful fetch.
                mChannelListForPush = SessionManager.getInstance().getArrayListChannels();
                processChannelDetailsForPush(true);
            } else {
                fetchChannelFromServer();
            }
        }
        else {
            fetchChannelFromServer();
        }
    }

    /**
     * Shows the fullscreen overlay and sets isChannelForPush so onGetChannelResponse accepts the
     * reply. It then requests channels under the push channel tag.
     */
    private void fetchChannelFromServer() {
        if (UtilityCommon.isNetworkOnline()) {

            UtilityCommon.showView(findViewById(R.id.ll_fullscreen_overlay));

            isChannelForPush = true;
            RestClientController.getChannels(NOTIFICATION_CHANNEL_DETAILS);


            // On API 28 and above, onResume is called again one second after the request has been
            // sent.
            if(  Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResume();
                    }
                },1000);
            }
        }
        //handle for no internet case
        else {
            // Without a network connection, the no-network popup is shown and routing stops.
            displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
        }
    }

    /**
     * Handles only channel responses tagged for push.
     */
    @Subscribe
    public void onGetChannelResponse(GetChannels channelsResponse) {
        if (channelsResponse.getTag().equals(NOTIFICATION_CHANNEL_DETAILS)) {
            // A success that this flow asked for is accepted once, and the flag is cleared. Any
            // other response goes to the failure branch.
            if (isChannelForPush && channelsResponse.getStatus()) {
                isChannelForPush = false;
                // The push list is rebuilt from clones of the returned channels, so later program
                // guide changes stay off the response's own objects. A channel that cannot be
                // cloned is skipped.
                mChannelListForPush.clear();
                for (int i = 0; i < channelsResponse.getArrayListChannels().size(); i++) {
                    Channel channel = (Channel) channelsResponse.getArrayListChannels().get(i);
                    try {
                        Channel clonedChannel = (Channel) channel.clone();
                        mChannelListForPush.add(clonedChannel);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                processChannelDetailsForPush(true);

            } else {
                // On failure the loading view is hidden and a general error is logged. The lookup
                // still runs, without the invalid-channel dialog, so routing still falls back to
                // the broadcast section.
                hideLoadingContainerInActivity();
                ModelError error = new ModelError("CHL", "102", R.string.general_error_msg); // General error Message
                String toastMsg = error.getFormattedErrorMsg();
                UtilityCommon.log("Issue in Push", toastMsg);
                processChannelDetailsForPush(false);
            }
        }
    }

    /**
     * Finds the pushed channel by id and then gets its program guide. The flag controls whether a
     * missing channel also shows the invalid-channel dialog.
     */
    private void processChannelDetailsForPush(boolean setErrorMessageForInvalidChannel) {
        // The first channel whose id equals the pushed id is used.
        for (int i = 0; i < mChannelListForPush.size(); i++) {
            if (mChannelListForPush.get(i).getChannelId().equals(mChannelIdFromPush)) {
                mchannelFromPush = mChannelListForPush.get(i);
                break;
            }
        }

        // mchannelFromPush is cleared only by clearAllPushVar, so a channel found earlier in the
        // same routing stays set even when this search finds nothing.
        if( mchannelFromPush != null ) {

            // The guide request covers a window in minutes derived from the channel's start-over
            // length.
            int startWithinMinutes = UtilityCommon.getStartWithinMinutesForSingleChannel(mchannelFromPush.getStartOverLengthSeconds());

            // Set before the request so onGetProgramGuideResponse accepts the reply.
            isProgramForPush = true;

            // On API 28 and above, a cached guide in the session is used instead of sending a new
            // request.
            if(  Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if(SessionManager.getInstance().getListChannelProgramGuide() != null  && !SessionManager.getInstance().getListChannelProgramGuide().isEmpty()){
                    processEPGForPush(SessionManager.getInstance().getListChannelProgramGuide());
                }
                else{
                    // The push start time is converted from UTC using the channel's start-over
                    // length, rounded, and sent with the window and the channel id under the push
                    // guide tag. onResume is called again after one second.
                    RestClientController.getProgramGuide(NOTIFICATION_CHANNEL_EPG, UtilityCommon.getRoundOffValueForStartDateTime(UtilityCommon.convertUTCStringInTimeInMillis(mProgramStartDateTime, mchannelFromPush.getStartOverLengthSeconds())), startWithinMinutes, mChannelIdFromPush);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onResume();
                        }
                    },1000);
                }
            }
            else{
                RestClientController.getProgramGuide(NOTIFICATION_CHANNEL_EPG, UtilityCommon.getRoundOffValueForStartDateTime(UtilityCommon.convertUTCStringInTimeInMillis(mProgramStartDateTime, mchannelFromPush.getStartOverLengthSeconds())), startWithinMinutes, mChannelIdFromPush);
            }
        }
        else {
            // Without a matching channel, routing falls back to the broadcast section and the
            // overlay is hidden.
            navigateToBroadCastMenuForLiveTvProgramErrors();

            UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
            if(setErrorMessageForInvalidChannel) {
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_104), getString(R.string.invalid_channel));
            }
        }
    }

    /**
     * Handles only guide responses tagged for push.
     */
    @Subscribe
    public void onGetProgramGuideResponse(GetProgramGuide programGuideResponse) {
        if (programGuideResponse.getTag().equals(NOTIFICATION_CHANNEL_EPG)) {
            // A success is accepted once, while isProgramForPush is set. A failure, or a response
            // no request is waiting for, passes null, which leads to the broadcast fallback.
            if (isProgramForPush && programGuideResponse.getStatus()) {

                isProgramForPush = false;

                // If no channel was found before, it is searched for again in the push list and
                // cloned on a match.
                if( mchannelFromPush == null ){
                    for (int i = 0; i < mChannelListForPush.size(); i++) {
                        if (mChannelListForPush.get(i).getChannelId().equals(mChannelIdFromPush)) {
                            Channel channel = mChannelListForPush.get(i);
                            try {
                                mchannelFromPush = (Channel) channel.clone();
                                break;
                            }catch (CloneNotSupportedException e){
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }

                processEPGForPush(programGuideResponse.getArrayListChannels());

            }
            else {
                processEPGForPush(null);
                UtilityCommon.log(TAG, "push notification onGetProgramGuideResponse status failed");
            }
        }
    }
    /**
     * Checks a VOD id against the VOD service before anything is opened. screenName decides what a
     * successful lookup leads to.
     */
    private void validateContentId(String contentId, final String screenName)
    {
       try{
           // An id that is not a number skips the service call and goes to the VOD section with
           // the invalid id error.
           long id = Long.parseLong(contentId);
           VODRestCallback<ContentItemResponse> callback = new VODRestCallback<ContentItemResponse>()
           {
               @Override
               public void onSuccess(@NonNull ContentItemResponse contentItemResponse)
               {
                   //Content Id is valid, open the screen matching the screen name
                   if(screenName.equals("VOD_PLAYER")){
                       // For VOD_PLAYER, any item the service returns opens the player.
                       processContentResponseForVODPlayer();
                   }
                   else if (contentItemResponse.getContent().isPlayable())
                   {
                       // For VOD_CATALOG, a playable item is refused as an invalid series id, and
                       // a non-playable one opens the VOD screen.
                       UtilityCommon.showDeepLinkError(ActivityMenu.this, getString(R.string.dl_106), getString(R.string.invalid_program_contentid));
                   }
                   else
                   {
                       processContentResponseForVODCatalog();
                   }
               }

               @Override
               public void onFail(@NonNull ModelError error) {
                   // Error message only when the server responded with an error, not when there is no network
                   if( error.getDescription().equals(ModelError.getNoNetworkError().getDescription()) )
                   {
                        // A failure whose description matches the no-network error opens the VOD
                        // section without the invalid id dialog. Any other failure shows the
                        // dialog.
                        navigateToVodForContentErrors(false);
                   }
                   else{
                       navigateToVodForContentErrors(true);
                   }
               }
           };
           VODRestClientManager.getInstance().getContentDetail(id, callback);
       }catch (NumberFormatException e) {
           navigateToVodForContentErrors(true);
       }
    }

    /**
     * Copies the guide's programs for the pushed channel onto mchannelFromPush, then finishes
     * routing according to the stored screen name.
     */
    private void processEPGForPush(List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannelProgramGuide) {
        if( listChannelProgramGuide != null ){
            // The first guide channel whose id matches gives its program list, and the search
            // stops there.
            for(com.obteria.kplus.model.api.get.program.guide.Channel channel : listChannelProgramGuide)
            {
                if( channel != null && channel.getChannelId() != null && channel.getChannelId().equals(mchannelFromPush.getChannelId()))
                {
                    mchannelFromPush.setArrayListProgram( channel.getArrayListProgram() );
                    break;
                }
            }

            // A channel without programs is reported as invalid after falling back to the
            // broadcast section.
            if( mchannelFromPush == null || mchannelFromPush.getArrayListProgram() == null ){
                navigateToBroadCastMenuForLiveTvProgramErrors();
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_104), getString(R.string.invalid_channel));
            }
            else {
                switch (mBundleForPush.getString(PayloadUtils.SCREEN_NAME)) {
                    case "LIVE_TV_PROGRAM":
                        // LIVE_TV_PROGRAM goes on only if the pushed program id is in the
                        // channel's guide. It then fetches the program's content to check its
                        // time.
                        if(isProgramOfChannel()){
                            getContentDetail();
                        }
                        else
                        {
                            UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
                            navigateToBroadCastMenuForLiveTvProgramErrors();
                            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_106), getString(R.string.invalid_program_contentid));
                        }
                        break;
                    case "LIVE_TV_PLAYER":
                        // LIVE_TV_PLAYER plays the program that is airing at the current device
                        // time, with the origin stored in the push bundle.
                        UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
                        String from_source = mBundleForPush.getString("from_source");
                        playLiveContentForTabOrMobile(UtilityCommon.isMobile(),mchannelFromPush, UtilityCommon.getProgramWithinCurrentDeviceTime(mchannelFromPush.getArrayListProgram()), from_source);
                        break;
                    case "BROADCAST":
                        UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
                        String fromSource = mBundleForPush.getString("from_source");
                        // BROADCAST opens the schedule for the pushed channel.
                        launchBroadcastScheduleScreenForMobileorTablet(mchannelFromPush, fromSource);
                        break;
                    default:
                        hideLoadingContainerInActivity();
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_105),getString(R.string.invalid_channel));
                }
            }
        }
        else{
            // A null guide list, the failure case, falls back to the broadcast section and hides
            // the overlay.
            navigateToBroadCastMenuForLiveTvProgramErrors();
            UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
            UtilityCommon.log("ActivityMenu", "EPG For Channel is null");
        }
    }

    /**
     * True when any program in the channel's guide has the pushed program id as its content id; it
     * returns at the first match.
     */
    private boolean isProgramOfChannel()
    {
        boolean isValidContentID = false;

        for (Program program : mchannelFromPush.getArrayListProgram())
        {
            if(program.getContentId().equals(mProgramIdFromPush))
            {
                isValidContentID = true;
                return isValidContentID;
            }
        }

        return isValidContentID;
    }

    /**
     * Next step, chosen by the stored screen name. LIVE_TV_PROGRAM requests program content under
     * the push content tag. VOD_PLAYER checks the content id. VOD_CATALOG checks the series id, or
     * only selects the VOD section when there is none. Other names do nothing.
     */
    void getContentDetail() {
        if( mScreenNameForPush != null ){
            switch (mScreenNameForPush) {
                case "LIVE_TV_PROGRAM":
                    RestClientController.getContent(NOTIFICATION_PROGRAM_DETAILS, mProgramIdFromPush);
                    break;
                case "VOD_PLAYER":
                    String contentId = mBundleForPush.getString(PayloadUtils.CONTENT_ID);
                    //Validate the content id before opening the player
                        validateContentId(contentId,"VOD_PLAYER");
                    break;
                case "VOD_CATALOG":
                    // The series id comes from the stored push bundle, because this is reached
                    // from callbacks as well as directly.
                    String seriesID =  mBundleForPush.getString(PayloadUtils.SERIES_ID);
                    //Validate the series id before opening the detail screen
                    if(seriesID != null)
                    {
                        validateContentId(seriesID,"VOD_CATALOG");
                    }
                    else
                    {
                        if(UtilityCommon.isMobile()) {
                            selectAndScrollMenuMobile(1);
                        }
                        else {
                            selectAndScrollMenuTablet(1);
                        }
                    }
                    break;
                default:
            }
        }
    }

    @Subscribe
    public void onGetContentResponse(GetContent contentResponse) {
        // The loading container is hidden for every content response, including ones that are not
        // tagged for push.
        hideLoadingContainerInActivity();
        boolean isMobile = UtilityCommon.isMobile();
        if (contentResponse.getTag().equals(NOTIFICATION_PROGRAM_DETAILS))
        {
            UtilityCommon.hideView(findViewById(R.id.ll_fullscreen_overlay));
            // A failed push content request shows the invalid id error.
            if( contentResponse.getStatus()) {

                if( mScreenNameForPush != null ){
                    ArrayList<Program> arrayListProgram = contentResponse.getArrayListProgram();

                    switch (mScreenNameForPush) {
                        case "LIVE_TV_PROGRAM":
                            // Only a non-empty program list continues to the time check. An empty
                            // one falls back to the broadcast section with the invalid id error.
                            if( arrayListProgram != null && arrayListProgram.size() > 0 ){
                                processContenResponseForLiveTvProgram(contentResponse);
                            }
                            else {
                                navigateToBroadCastMenuForLiveTvProgramErrors();
                                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_106), getString(R.string.invalid_program_contentid));
                            }
                            break;
                        default:

                    }
                }
            }
            else {
                UtilityCommon.showDeepLinkError(this, getString(R.string.dl_106), getString(R.string.invalid_program_contentid));
            }
        }
    }

    /**
     * Sends the user to the VOD section after a VOD id problem. The flag decides whether the
     * invalid id dialog is shown as well.
     */
    private void navigateToVodForContentErrors(Boolean showInvalidContentId) {
        if(UtilityCommon.isMobile())
        {
            selectAndScrollMenuMobile(1);
        }
        else {
            selectAndScrollMenuTablet(1);
        }
        if(showInvalidContentId){
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_106), getString(R.string.invalid_program_contentid));
        }
    }

    /**
     * Uses the first program returned. The details screen opens when the program is airing now,
     * starts later, or falls inside the channel's start-over window; otherwise the program-over
     * error is shown.
     */
    private void processContenResponseForLiveTvProgram(GetContent contentResponse) {
        ArrayList<Program> arrayListProgram = contentResponse.getArrayListProgram();

        mProgramFromPush = arrayListProgram.get(0);

        boolean isProgramWithinTime = mProgramFromPush.isProgramTimeWithinStartOverTimeSeconds(mchannelFromPush.getStartOverLengthSeconds(),false);

        if (mProgramFromPush.isProgramTimeWithCurrentDeviceTime() || isProgramInFuture(mProgramStartDateTime) || isProgramWithinTime )
        {
            if(UtilityCommon.isMobile())
            {
                launchDetailsScreenForMobile(mchannelFromPush, mProgramFromPush);
            }
            else
            {
                launchDetailsScreenForTablet(mchannelFromPush, mProgramFromPush);
            }
        }
        else
        {
            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_110), getString(R.string.the_program_is_over));
        }
    }

    /**
     * Opens the phone or tablet player for the pushed content id, with the current origin
     * attached.
     */
    private void processContentResponseForVODPlayer() {
        if (UtilityCommon.isMobile()) {
            Intent intent = ActivityPlayerMobile.getIntentForPlayer(this, createVODObjectFromId(mBundleForPush.getString(PayloadUtils.CONTENT_ID)), getString(R.string.vod));
            intent.putExtra("from_source", fromSource);
            startActivity(intent);
        }
        else {
            Intent intent = ActivityPlayerTablet.getIntentForMainVOD(this, createVODObjectFromId(mBundleForPush.getString(PayloadUtils.CONTENT_ID)), getString(R.string.vod));
            intent.putExtra("from_source", fromSource);
            startActivity(intent);
        }
    }

    private void processContentResponseForVODCatalog() {
        //Open the VOD screen matching the thematic, subgroup or series id of the push
        openVODScreenForPush();
    }

    /**
     * Plays a pushed channel and program. When either is null, for example when no program is
     * airing at device time, nothing happens.
     */
    private void playLiveContentForTabOrMobile(boolean isMobile,Channel channel, Program program, String fromSource) {
        if( channel != null && program != null ){
            if( isMobile ){

                // On phones the live tab is selected first if another section is showing.
                if( !(getCurrentLoadedFragment() instanceof FragmentLiveTv )){
                    selectAndScrollMenuMobile(0);
                }
                // A program whose additional info marks it as not OTT-enabled gets a short toast
                // instead of the player. A program without additional info is played.
                if (program.getAdditionalInfo() != null && !program.getAdditionalInfo().isOTTEnabled())
                {
                    ModelError modelError = new ModelError("APP", "202", R.string.error_not_ott_enable);
                    Toast.makeText(this, modelError.getFormattedErrorMsg(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Bundle bundle = ActivityDetail.getBundleForStartOverPlayer(channel, program);
                    bundle.putString("from_source", fromSource);
                    UtilityCommon.launchActivity(ActivityMenu.this, ActivityDetail.class, bundle);
                }
            }
            else
            {
                // On tablet the channel and program ids are stored in the session before a new
                // live fragment is created.
                SessionManager.getInstance().setLastSelectedChannelId(channel.getChannelId());
                SessionManager.getInstance().setSelectedStartOverProgramId(program.getContentId());

                if( getCurrentLoadedFragment() instanceof FragmentLiveTv)
                {
                    launchFragmentContent(FragmentLiveTv.newInstance(fromSource));
                }
                else
                {
                    // From another section, the live menu row is selected and pending transactions
                    // are run before the push-specific live fragment replaces it.
                    selectAndScrollMenuTablet(0);
                    selectMenuItem(R.id.list_row_menu_item_container, listFeature.get(0), null);
                    fragmentManager.executePendingTransactions();
                    launchFragmentContent(FragmentLiveTv.newInstance(fromSource));
                }
            }
        }
    }

    /**
     * Marks only the given position as selected, scrolls the menu row to it and redraws. Content
     * is swapped only for positions 0, 1 and 2. For example, position 4 in FAQ routing only
     * highlights More, and openFaqForTablet then opens the sub page.
     */
    private void selectAndScrollMenuTablet(int position) {
        for(int index = 0; index < listFeature.size(); index++)
        {
            if(position == index)
            {
                listFeature.get(index).setSelected(true);
            }
            else
            {
                listFeature.get(index).setSelected(false);
            }
        }
        recyclerViewMenu.getLayoutManager().scrollToPosition(position);

        UtilityCommon.notifyDataSetChanged(recyclerViewMenu);

        if ( position == 1 || position == 2 || position == 0)
        {
            selectMenuItem(R.id.list_row_menu_item_container, listFeature.get(position), null);
        }
    }


    /**
     * Marks only the given position, then moves the pager. The tab that setupWithViewPager links
     * to the pager follows, and onTabSelected and onPageSelected run.
     */
    private void selectAndScrollMenuMobile(int position) {
        for(int index = 0; index < listFeature.size(); index++)
        {
            if(position == index)
            {
                listFeature.get(index).setSelected(true);
            }
            else
            {
                listFeature.get(index).setSelected(false);
            }
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * Updates the unread count on the phone notification tab, or on the tablet menu row at
     * position 3. That row is found only while it is laid out. The launcher icon badge is set in
     * both cases.
     */
    public void updateInboxCounter(int unReadCount) {

        if (UtilityCommon.isMobile())
        {
            UtilityCommon.updateNotificationCountOnBellIcon(mNotificationCountMobileTV, unReadCount);
        }
        else
        {
            View view = recyclerViewMenu.getLayoutManager().findViewByPosition(3);
            if (view != null)
            {
                TextView notificationCountView = view.findViewById(R.id.notification_count);
                UtilityCommon.updateNotificationCountOnBellIcon(notificationCountView, unReadCount);
            }
        }

        ShortcutBadger.applyCount(this, unReadCount);
    }

    private void updateNotificationCountView(TextView notificationCountView, int unReadCount) {
        if(unReadCount == 0)
        {
            UtilityCommon.hideView(notificationCountView);
        }
        else
        {
            UtilityCommon.showView(notificationCountView);
            if(unReadCount <= getResources().getInteger(R.integer.max_message_count_displayed))
            {
                notificationCountView.setText(String.valueOf(unReadCount));
            }
            else
            {
                notificationCountView.setText(getString(R.string.nineplus));
            }
        }
    }

    /**
     * Bus event carrying a new unread count; a null event is ignored.
     */
    @Subscribe
    public void getCount(UnReadMessage unReadMessage)
    {
        if(unReadMessage != null)
        {
            int count = unReadMessage.getCount();

            updateInboxCounter(count);
        }
    }

    /**
     * Handles only responses to this class's passcode request, tagged with TAG.
     */
    @Subscribe
    public void onGetPasscodeResponse(GetPasscode passcodeResponse)
    {
        if (passcodeResponse.getTag().equals(TAG))
        {
            hideLoadingContainerInActivity();

            if(!passcodeResponse.getStatus())
            {
                // One error code opens the menu adapter's attempts-exhausted dialog. Every other
                // failure shows the no-network popup.
                if(passcodeResponse.getErrorCode() == Integer.valueOf("1607").intValue())
                {
                    ((AdapterMenu)recyclerViewMenu.getAdapter()).showAttemptsExhaustedDialog();
                }
                else
                {
                    displayPopupWithMessageOk(ModelError.getNoNetworkError().getFormattedErrorMsg());
                }
            }
            else
            {
                // On success the server's maximum attempt count is saved before the set or change
                // screen opens.
                UtilitySharedPreference.setMaximumPasscodeAttempts("num_of_max_attempts", Integer.valueOf(passcodeResponse.getMaxAttempt()));

                openAppropriateScreen(passcodeResponse);
            }
        }
    }

    /**
     * True only when a non-empty UTC start time converts to a calendar and lies strictly after
     * now. For example, a start ten minutes from now gives a positive difference and returns true.
     * A start exactly now, a null or empty string, or a failed conversion gives false.
     */
    public static boolean isProgramInFuture(String programStartDateTime) {
        if( programStartDateTime != null && !TextUtils.isEmpty(programStartDateTime) ){
            Calendar programStartTimeCalendar = UtilityCommon.convertUTCTimeToLocalTime(programStartDateTime);//convert UTC time to local time
            if (programStartTimeCalendar != null)
            {
                Calendar localTimeCalendar = Calendar.getInstance();//local Time Calendar

                long localTimeInMillis = localTimeCalendar.getTimeInMillis();
                long programTimeInMillis = programStartTimeCalendar.getTimeInMillis();

                if( programTimeInMillis - localTimeInMillis > 0 ){
                    return  true;
                }
            }
        }
        return false;
    }


    private void launchDetailsScreenForMobile(Channel channel, Program program) {
        // The broadcast schedule is saved as the selected feature and the pager moves there before
        // the details screen opens.
        UtilitySharedPreference.setSelectedFeature(PREF_SELECTED_FEATURE_KEY, "broadcast_schedule");
        selectAndScrollMenuMobile(2);

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // Channel and program travel to ActivityDetail as Gson JSON, together with their ids and
        // the channel image.
        String jsonChannel = gson.toJson(channel);
        String jsonProgram = gson.toJson(program);

        bundle.putString("BUNDLE_KEY_HEADER_IMAGE_URL", channel.getChannelImageUrl());
        // This flag asks ActivityDetail to open a broadcast schedule program detail.
        bundle.putBoolean("BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL", true);
        bundle.putString("BUNDLE_KEY_CHANNEL_ID", channel.getChannelId());
        bundle.putString("BUNDLE_KEY_PROGRAM_ID", program.getContentId());
        bundle.putString("BUNDLE_KEY_CHANNEL_INFO", jsonChannel);
        bundle.putString("BUNDLE_KEY_PROGRAM_INFO", jsonProgram);

        GoogleAnalyticsManager.trackBroadcastScheduleProgramSelection(program.getTitle());
        UtilityCommon.launchActivity(this, ActivityDetail.class, bundle);
    }



    private void launchDetailsScreenForTablet(Channel channel, Program program) {

        UtilitySharedPreference.setSelectedFeature(PREF_SELECTED_FEATURE_KEY, "broadcast_schedule");
        selectAndScrollMenuTablet(2);
        selectMenuItem(R.id.list_row_menu_item_container, listFeature.get(2), null);

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        String jsonChannel = gson.toJson(channel);
        String jsonProgram = gson.toJson(program);

        // The tablet program detail receives only the JSON forms of channel and program.
        bundle.putString("BUNDLE_KEY_CHANNEL", jsonChannel);
        bundle.putString("BUNDLE_KEY_PROGRAM", jsonProgram);
        GoogleAnalyticsManager.trackBroadcastScheduleProgramSelection(program.getTitle());
        UtilityCommon.launchActivity(this, ActivityProgramDetail.class, bundle);
    }


    /**
     * Opens the VOD screen a push names. A series id takes precedence. Otherwise a thematic id
     * alone opens its group, and a thematic id with a subgroup id opens that subgroup.
     */
    public void openVODScreenForPush() {
        if (mBundleForPush != null && !TextUtils.isEmpty(mBundleForPush.getString(PayloadUtils.SCREEN_NAME))) {
            boolean isMobile = UtilityCommon.isMobile();
            boolean isValidThematicId = false;
            boolean isValidSeriesId = false;

            String thematicId = mBundleForPush.getString(PayloadUtils.THEMATIC_ID);
            String subGroupID = mBundleForPush.getString(PayloadUtils.SUBGROUP_ID);
            String seriesID   = mBundleForPush.getString(PayloadUtils.SERIES_ID);

            // Ids count as valid only when they are made of digits.
            if(seriesID != null && TextUtils.isDigitsOnly(seriesID)){
                isValidSeriesId = true;
            }

            if(thematicId != null &&TextUtils.isDigitsOnly(thematicId)){
                isValidThematicId = true;
            }

            if (isMobile){
                // A series id made of digits opens its detail. Any other non-empty series id opens
                // the detail with the resource's invalid series id instead.
                if(!TextUtils.isEmpty(seriesID)){

                    if(isValidSeriesId){
                        Intent intent = ActivityDetailVODMobile.getIntentForContentDetail(this, Long.valueOf(seriesID));
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }else{
                        Intent intent = ActivityDetailVODMobile.getIntentForContentDetail(this, getResources().getInteger(R.integer.invalid_series_id));
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }
                }
                else if(TextUtils.isEmpty(subGroupID) && !TextUtils.isEmpty(thematicId)){

                    // A thematic id that is not all digits gets the invalid deep-link data error.
                    if(isValidThematicId){
                        Intent intent = ActivityDetailVODMobile.getIntentForMenuGroup(this, Long.valueOf(thematicId));
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }else{
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102),getString(R.string.invalid_deeplink_data));
                    }
                }
                else if(!TextUtils.isEmpty(subGroupID) && !TextUtils.isEmpty(thematicId)){

                    // A subgroup id that does not parse leaves the preset value in place.
                    long aSubGroupID = 123;
                    try{
                        aSubGroupID = Long.valueOf(subGroupID);
                    }catch (NumberFormatException e){
                    }
                    if(isValidThematicId){
                        Intent intent = ActivityDetailVODMobile.getIntentForMenuGroupAndSubGroup(this, Long.valueOf(thematicId), aSubGroupID);
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                        // A subgroup id of 0 still opens the screen, and the subgroup error is
                        // also shown over it.
                        if(aSubGroupID == 0){
                            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_108),getString(R.string.invalid_deeplink_data));
                        }
                    }else{
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_108),getString(R.string.invalid_deeplink_data));
                    }
                }
            }
            else {
                // The tablet branch follows the same rules, using the tablet detail intents with
                // the fixed extra arguments shown.
                if(!TextUtils.isEmpty(seriesID)){
                    if(isValidSeriesId){
                        Intent intent = ActivityDetailVODTablet.getIntentForContentDetail(this, -2L, Long.valueOf(seriesID), -1L);
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }else{
                        Intent intent = ActivityDetailVODTablet.getIntentForContentDetail(this, -2L, getResources().getInteger(R.integer.invalid_series_id), -1L);
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }

                }
                else if(TextUtils.isEmpty(subGroupID) && !TextUtils.isEmpty(thematicId)){

                    if(isValidThematicId){
                        Intent intent = ActivityDetailVODTablet.getIntentForMenuGroup(this, Long.valueOf(thematicId));
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                    }else{
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_102),getString(R.string.invalid_deeplink_data));
                    }
                }
                else if(!TextUtils.isEmpty(subGroupID) && !TextUtils.isEmpty(thematicId)){

                    long aSubGroupID = 123;
                    try{
                        aSubGroupID = Long.valueOf(subGroupID);
                    }catch (NumberFormatException e){
                    }
                    if(isValidThematicId){
                        Intent intent = ActivityDetailVODTablet.getIntentForMenuGroupAndSubGroup(this, Long.valueOf(thematicId), aSubGroupID);
                        intent.putExtra("from_source", fromSource);
                        startActivity(intent);
                        if(aSubGroupID == 0){
                            UtilityCommon.showDeepLinkError(this, getString(R.string.dl_108),getString(R.string.invalid_deeplink_data));
                        }
                    }else{
                        UtilityCommon.showDeepLinkError(this, getString(R.string.dl_108),getString(R.string.invalid_deeplink_data));
                    }
                }
            }
        }
        else{
            UtilityCommon.log("ActivityMenu", "Not from Push");
        }
    }


    /**
     * First step of VOD_CATALOG routing. It checks the pushed thematic id against the English
     * menus, caches them under en-GB and then requests the Vietnamese menus.
     */
    private void requestMenuItemsEnglish()
    {
        VODRestCallback<ThematicItemResponse> callback = new VODRestCallback<ThematicItemResponse>()
        {
            @Override
            public void onSuccess(@NonNull ThematicItemResponse thematicItemResponse)
            {
                try {
                    String thematicId = mBundleForPush.getString(PayloadUtils.THEMATIC_ID);

                    if (!TextUtils.isEmpty(thematicId)) {
                        ModelThematicGroup validThematicId = null;
                        for (ModelThematicGroup thematicGroup : thematicItemResponse.getItems()) {
                            // An id matches either as text or as a number. For example, thematic
                            // id "007" differs from "7" as text, but Long.valueOf gives 7 and it
                            // matches. An id such as "abc" fails the text test, makes Long.valueOf
                            // throw, and shows the invalid thematic id error.
                            if (String.valueOf(thematicGroup.getMenuId()).equals(thematicId) ||
                                    thematicGroup.getMenuId() == Long.valueOf(thematicId).longValue()) {
                                validThematicId = thematicGroup;
                                break;
                            }
                        }
                        // An id that matches no menu stops routing with the invalid thematic id
                        // error.
                        if (validThematicId == null) {
                            UtilityCommon.showDeepLinkError(ActivityMenu.this, getString(R.string.dl_107), getString(R.string.invalid_thematic_id));
                            return;
                        }

                    }
                    // The English menus are cached only when the thematic id was valid or absent.
                    SessionManager.getInstance().getThematicResponseMap().put("en-GB", thematicItemResponse.getItems());

                    requestMenuItemsVietnamese();
                } catch (NumberFormatException e) {
                    UtilityCommon.showDeepLinkError(ActivityMenu.this, getString(R.string.dl_107), getString(R.string.invalid_thematic_id));
                }
            }

            @Override
            public void onFail(@NonNull ModelError error)
            {
                // A failed English request is only logged, and routing stops there.
                UtilityCommon.log("ActivityMenu", "Unable to fetch Menu Items English");
            }
        };
        VODRestClientManager.getInstance().getThematicItems(callback, "en-GB");

    }


    private void requestMenuItemsVietnamese()
    {
        VODRestCallback<ThematicItemResponse> callback = new VODRestCallback<ThematicItemResponse>()
        {
            @Override
            public void onSuccess(@NonNull ThematicItemResponse thematicItemResponse)
            {
                // The Vietnamese menus are cached under vi-VN before routing continues.
                SessionManager.getInstance().getThematicResponseMap().put("vi-VN", thematicItemResponse.getItems());

                // A non-empty thematic id opens the VOD screen straight away. Otherwise, if a
                // series id key is present, it is checked through getContentDetail. With neither,
                // nothing more happens.
                if(mBundleForPush.containsKey(PayloadUtils.THEMATIC_ID)&& !TextUtils.isEmpty(mBundleForPush.getString(PayloadUtils.THEMATIC_ID))){
                    openVODScreenForPush();
                }
                else if(mBundleForPush.containsKey(PayloadUtils.SERIES_ID)){
                    getContentDetail();
                }
            }


            @Override
            public void onFail(@NonNull ModelError error)
            {
                // A failed Vietnamese request is only logged, and routing stops there.
                UtilityCommon.log("ActivityMenu", "Unable to fetch Menu Items Vietnamese");
            }
        };
        VODRestClientManager.getInstance().getThematicItems(callback, "vi-VN");
    }

    /**
     * Tablet only: decides from the server's passcode whether to create a passcode or offer to
     * change it.
     */
    private void openAppropriateScreen(GetPasscode passcodeResponse)
    {
        try
        {
            if (UtilityCommon.isTablet()) {
                // An empty passcode resets the attempt counter to 1 and opens the create screen.
                if (TextUtils.isEmpty(passcodeResponse.getPassCode())) {
                    //No passcode set yet: reset the attempts and open the create passcode screen
                    UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);

                   ((AdapterMenu)recyclerViewMenu.getAdapter()).startParentalControlActivity(FOR_SET_PASSCODE);
                }
                else {
                    //change passcode visit
                    UtilitySharedPreference.setUserPasscode("user_passcode", passcodeResponse.getPassCode());
                    // A saved passcode is stored locally and the change dialog is offered. If the
                    // adapter call throws a NullPointerException, the passcode check runs again.
                    try
                    {
                        ((AdapterMenu)recyclerViewMenu.getAdapter()).showChangePasscodeDialog();
                    }
                    catch (NullPointerException e)
                    {
                        checkIfPasscodeIsSetOrNot();
                    }
                }
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException from opening either screen is only printed.
            e.printStackTrace();
        }
    }

    private void launchBroadcastScheduleScreenForMobileorTablet(Channel channelSelected, String fromSource)
    {
        if(UtilityCommon.isMobile())
        {
            // On phones the channel is stored as the session's schedule detail before
            // ActivityDetail opens it.
            setModelBroadcastScheduleChannelDetail(channelSelected);

            GoogleAnalyticsManager.trackBroadcastScheduleDetail(channelSelected.getTitle());

            Bundle bundle = ActivityDetail.getBundleForBroadcastChannelDetail(channelSelected);
            bundle.putString("from_source", fromSource);
            UtilityCommon.launchActivity(this, ActivityDetail.class, bundle);
        }
        else
        {
            // On tablet the schedule fragment for that channel replaces the main content.
            launchFragmentContent(com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastSchedule.newInstance(channelSelected.getChannelId(), fromSource));
        }
    }

    /**
     * Builds the session's schedule detail for one channel, starting at the first day and the
     * first time slot.
     */
    private void setModelBroadcastScheduleChannelDetail(Channel channelSelected)
    {
        ModelBroadcastScheduleChannelDetail modelBroadcastScheduleChannelDetail = new ModelBroadcastScheduleChannelDetail();

        // A Gson round trip makes a separate copy, so clearing its programs does not change the
        // caller's channel.
        Channel clonedChannel = new Gson().fromJson(new Gson().toJson(channelSelected), Channel.class);

        // Programs are dropped when the current language differs from the one the activity was
        // created with.
        if(!isCurrentLanguageSameAsCreated())
        {
            clonedChannel.setArrayListProgram(null);
        }

        modelBroadcastScheduleChannelDetail.setChannel(clonedChannel);
        modelBroadcastScheduleChannelDetail.setDaySelectedIndex(0);
        modelBroadcastScheduleChannelDetail.setTimeSelectedIndex(0);
        SessionManager.getInstance().setModelBroadcastScheduleChannelDetail(modelBroadcastScheduleChannelDetail);
    }

    @Override
    public void OnChangeButtonClicked()
    {
        // The dialog's change button opens parental control in change mode.
        startParentalControlActivity(FOR_CHANGE_PASSCODE);
    }

    public void startParentalControlActivity(int ForWhichParentalControlScreen)
    {
        Intent intent = new Intent(this, ActivityParentalControl.class);

        if (UtilityCommon.isTablet()) {
            // On tablet, SINGLE_TOP reuses a parental control screen already on top instead of
            // starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra(SCREEN_CODE, ForWhichParentalControlScreen);
        // Request 7 makes a successful return recheck the passcode on tablet.
        startActivityForResult(intent, 7);
    }

    @Subscribe
    public void setParentalControlSelectable(Boolean isSelectable)
    {
        // Otto delivers events by parameter type, so any Boolean posted on the bus lands here.
        setParentalControlSelectable = isSelectable;
    }

    /**
     * The menu adapter owns the change passcode dialog; this only passes the call on.
     */
    public void dismissChangePasscodeDialog()
    {
        ((AdapterMenu)recyclerViewMenu.getAdapter()).dismissChangePasscodeDialog();
    }

    /**
     * Resets the ids, channel, program and screen name. The bundle, the channel list and the two
     * pending flags are left alone; navigateToScreenUsingPushPayload replaces the bundle right
     * after.
     */
    private void clearAllPushVar() {
        mchannelFromPush = null;
        mChannelIdFromPush = null;
        mProgramStartDateTime = null;
        mProgramFromPush = null;
        mProgramIdFromPush = null;
        mScreenNameForPush = null;
    }
}
