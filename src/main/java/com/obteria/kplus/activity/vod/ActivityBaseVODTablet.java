/*
 * Gives ActivityBase a fixed tablet layout, no language toggles, and empty listener and create
 * hooks, and exposes the toolbar, menu and hamburger views to subclasses as show and hide calls.
 * The views are found once in initializeViews, which ActivityBase runs from onCreate, so none of
 * these methods may be called before onCreate. Hiding or showing the toolbar always takes its
 * divider with it, while hideToolbarContentDivider hides the divider alone and leaves the toolbar.
 */
package com.obteria.kplus.activity.vod;

import android.view.View;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * Base of the tablet VOD screens: a toolbar (title, navigation title, inbox counter, optional
 * hamburger icon) over the main content (activity_vod_tablet_main_content) and a right panel,
 * the menu below them, and a right drawer.
 */
public abstract class ActivityBaseVODTablet extends ActivityBase {

    private View toolBar;
    private View toolbarDivider;
    private TextView textViewTitle;
    private TextView textViewNavigationTitle;
    private TextView textViewInboxCounter;
    private View hamburgerIcon;
    private View menu;

    @Override
    protected int getLayoutId() {
        return R.layout.kplus_activity_base_vod_tablet;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        toolBar = findViewById(R.id.kplus_vod_toolbar);
        toolbarDivider = findViewById(R.id.kplus_vod_toolbar_divider);
        textViewTitle = (TextView) findViewById(R.id.kplus_vod_toolbar_title);
        textViewNavigationTitle = (TextView) findViewById(R.id.kplus_vod_toolbar_nav_title);
        textViewInboxCounter = (TextView) findViewById(R.id.kplus_vod_inbox_counter);
        hamburgerIcon = findViewById(R.id.kplus_vod_hamburger);
        menu = findViewById(R.id.kplus_vod_menu);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void performOnCreateTask() {
    }

    /** Sets the title and the navigation title; a null one is left as it is. */
    public void setHeaderTitles(String title, String navigationTitle) {
        // For example, setHeaderTitles(null, "Movies") changes only the navigation title and keeps
        // the current title.
        if (title != null) {
            textViewTitle.setText(title);
        }
        if (navigationTitle != null) {
            textViewNavigationTitle.setText(navigationTitle);
        }
    }

    public void hideToolBar() {
        toolBar.setVisibility(View.GONE);
        toolbarDivider.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolBar.setVisibility(View.VISIBLE);
        toolbarDivider.setVisibility(View.VISIBLE);
    }

    public void hideToolbarContentDivider() {
        toolbarDivider.setVisibility(View.GONE);
    }

    public void hideMenu() {
        menu.setVisibility(View.GONE);
    }

    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
    }

    public void showHamburgerIcon(View.OnClickListener onClickListener) {
        // Each call replaces the listener, and hideHamburgerIcon clears it, so a hidden icon holds
        // no listener.
        hamburgerIcon.setOnClickListener(onClickListener);
        hamburgerIcon.setVisibility(View.VISIBLE);
    }

    public void hideHamburgerIcon() {
        hamburgerIcon.setOnClickListener(null);
        hamburgerIcon.setVisibility(View.GONE);
    }

    /** Shows the number of unread inbox messages (hidden at 0). */
    public void updateInboxCounter(int count) {
        // Formatting the count and hiding it at 0 are left to UtilityCommon.
        UtilityCommon.updateNotificationCountOnBellIcon(textViewInboxCounter, count);
    }
}
