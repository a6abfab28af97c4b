/*
 * Fills in ActivityBase's template with a fixed layout, no language toggles, and empty listener
 * and create hooks, and keeps the toolbar views so subclasses can set the title or hide the
 * toolbar together with its divider.
 */
package com.obteria.kplus.activity.vod;

import android.view.View;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;

/**
 * Base of the mobile VOD screens: a toolbar with a title over the content container
 * (activity_vod_detail_container) that subclasses fill.
 */
public abstract class ActivityBaseVODMobile extends ActivityBase {

    private View toolBar;
    private TextView textViewTitle;
    /**
     * Protected so subclasses can hide the divider alone while the toolbar stays.
     */
    protected View toolbarDivider;

    @Override
    protected int getLayoutId() {
        return R.layout.kplus_activity_base_vod_mobile;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        // An empty array, unlike null, still reaches showLanguageOnToggles, which then labels
        // nothing.
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        toolBar = findViewById(R.id.kplus_vod_toolbar);
        textViewTitle = (TextView) findViewById(R.id.kplus_vod_toolbar_title);
        toolbarDivider = findViewById(R.id.kplus_vod_toolbar_divider);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void performOnCreateTask() {
    }

    public void setHeaderTitle(String title) {
        textViewTitle.setText(title);
    }

    public void hideToolBar() {
        toolBar.setVisibility(View.GONE);
        toolbarDivider.setVisibility(View.GONE);
    }

    public void showToolBar() {
        toolBar.setVisibility(View.VISIBLE);
        toolbarDivider.setVisibility(View.VISIBLE);
    }
}
