package com.obteria.kplus.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * Base class for all the fragments of KPlus.
 */
public abstract class FragmentBase extends Fragment {

    /**
     * Reference to savedInstanceState, saved in onCreateView()
     */
    protected Bundle savedInstanceState = null;



    protected ActivityBase activityBase;
	private View viewRetryContainer;

    private View viewErrorContainer;

    public View viewLoadingContainer;
    private Configuration newConfig;


    /**
     * Returns layout ID of child fragment.
     *
     * @return Child fragment layout ID.
     */
    protected abstract int getLayoutId();

    /**
     * Initialization and setup of views.
     *
     * @param view The inflated View.
     */
    protected abstract void initializeViews(View view);

    /**
     * Set click Listener.
     */
    protected abstract void setListeners();

    /**
     * Perform tasks once the activity has been created.
     */
    protected abstract void performOnActivityCreatedTask();

    /**
     * Register Otto.
     */
    protected void registerOtto() {

    }

    /**
     * Unregister Otto.
     */

    protected void unregisterOtto() {

    }

    protected void onConfigurationChangedFromResume(Configuration newConfig) {

    }

    /**
     * Initialize data/View.
     *
     * @param activity Parent Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every host activity must extend ActivityBase, or this cast throws when the fragment is
        // attached.
        activityBase = (ActivityBase) activity;
    }

    /**
     * Called by system.
     *
     * @param inflater           Inflate the layout.
     * @param container          Attach to this container.
     * @param savedInstanceState Current stored state.
     * @return Inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregisterOtto in onDestroyView, so bus subscriptions live exactly as long
        // as the view.
        registerOtto();
        this.savedInstanceState = savedInstanceState;
        View view = inflater.inflate(getLayoutId(), container, false);
        // These containers are optional in a layout; each lookup yields null when the id is
        // absent.
        viewLoadingContainer = view.findViewById(R.id.loading_container);

        viewRetryContainer = view.findViewById(R.id.retry_container);

        viewErrorContainer = view.findViewById(R.id.error_container);
        // Runs after the shared containers are found, so subclasses may use them while setting up
        // their views.
        initializeViews(view);
        setListeners();
        return view;
    }

    /**
     * Show loading container with default color.
     */
    public void showLoadingContainer() {
        // An empty string clears any text left from an earlier custom loading message.
        this.showLoadingContainer(android.R.color.white, "");
    }

    /**
     * Show loading container <LI>Set color sent in parameters.</LI> <LI>Show custom loading text</LI>
     *
     * @param backgroundColorResId Background color of loader.
     */
    public void showLoadingContainer(int backgroundColorResId, String loadingText) {
        UtilityCommon.showView(viewLoadingContainer);
        // The show call happens before this check, so a layout without a loading container just
        // skips the styling.
        if (viewLoadingContainer != null) {
            viewLoadingContainer.setBackgroundColor(UtilityCommon.getColorValue(backgroundColorResId));
            ((TextView) viewLoadingContainer.findViewById(R.id.loading_text_view)).setText(loadingText);
        }
    }

    /**
     * Hide client loading.
     */
    public void hideLoadingContainer() {
        UtilityCommon.hideView(viewLoadingContainer);
    }


    /**
     * Show error container
     *
     * @param loadingText loading message
     */
    public void showErrorContainer(String loadingText) {

        // Unlike the loading container, this assumes the layout has an error container; without
        // one the text lookup throws.
        UtilityCommon.showView(viewErrorContainer);

        ((TextView) viewErrorContainer.findViewById(R.id.error_text_view)).setText(loadingText);

    }


    /**
     * Hide error
     */
    public void hideErrorContainer() {
        UtilityCommon.hideView(viewErrorContainer);
    }

    /**
     * Shows the retry layout
     *
     * @param retryButtonClick click listener to be shown on click of retry button
     */
    public void showRetryContainer(View.OnClickListener retryButtonClick){
        UtilityCommon.showView(viewRetryContainer);
        // The listener is replaced on every call, so only the latest retry action runs.
        viewRetryContainer.findViewById(R.id.retry_button).setOnClickListener(retryButtonClick);
    }

    /**
     * Hides retry container
     */
    public void hideRetryContainer(){
        UtilityCommon.hideView(viewRetryContainer);
    }

    public boolean isRetryContainerVisible(){
        // Throws if the layout has no retry container.
        return viewRetryContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Destroys view.
     */
    @Override
    public void onDestroyView() {
        unregisterOtto();
        super.onDestroyView();
    }


    /**
     * Applies the configuration change right away when the app is in the foreground,
     * otherwise keeps it until the fragment is resumed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the app is in the background the change is held and applied later in onResume;
        // only the newest configuration is kept.
        if (!ApplicationKPlus.getContext().isIsInForeground()) {
            this.newConfig = newConfig;
        } else {
            this.newConfig = null;
            onConfigurationChangedFromResume(newConfig);
        }

    }

    /**
     * Applies a pending configuration change on resume.
     */

    @Override
    public void onResume() {
        // The held change is applied before the framework resume runs, and cleared so it is
        // applied once.
        if (newConfig != null) {
            onConfigurationChangedFromResume(newConfig);
            newConfig = null;
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        performOnActivityCreatedTask();
    }

    /*
    This method gets invoked when user clicks on OK button of common popup dialog.
     */
    public void onPopupClickYes() {
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Implements language change details.
     */
    public void onLanguageChange() {
        // The flag is put on the activity intent, so it survives recreation of that activity.
        getActivity().getIntent().putExtra("languageToggled", true);
        // Only on mobile is the host cast to ActivityMenu; on other devices only the flag is set.
        if(UtilityCommon.isMobile()){
            ((ActivityMenu) getActivity()).toggleLanguageFromFragment();
        }
    }


    protected void removeFragment(FragmentBase fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            // Committed asynchronously; the child is not gone until the transaction runs.
            fragmentTransaction.commit();
        }
    }

    protected void replaceFragment(int id, FragmentBase fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commit();
    }
}
