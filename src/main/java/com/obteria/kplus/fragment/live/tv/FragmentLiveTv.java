/*
 * Hosts the live TV screen as two child containers: the first holds the player, and the second
 * holds either the channel list or one channel's start-over program list. Where a list goes
 * depends on the device. Phones and landscape tablets use the second container, portrait tablets
 * use the activity's right navigation drawer, and on a phone the start-over list opens in
 * ActivityDetail. The channel list calls back into loadPlayer and loadStartOverFragment.
 * isStartOverFragmentDisplayed and the saved channel let a configuration change rebuild whichever
 * list was showing.
 */
package com.obteria.kplus.fragment.live.tv;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.FragmentPlayer;
import com.obteria.kplus.fragment.startover.FragmentStartOverProgramList;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

public class FragmentLiveTv extends FragmentBase {

    /**
     * Looked up once in initializeViews; setContainerWeights and the hide/show methods need both
     * to be non-null, so they must not run before the view exists.
     */
    private View viewFirstContainer, viewSecondContainer;
    /**
     * Last channel passed to loadStartOverFragment; it is read only when rebuilding after a
     * configuration change.
     */
    private Channel channel;
    /**
     * True only while a tablet shows a start-over list; loadLiveChannelListFragment resets it to
     * false.
     */
    private boolean isStartOverFragmentDisplayed;
    private LinearLayout linearLayout;

    public static FragmentLiveTv newInstance(String from_source) {
        // Reset cached channel data so the channel list reloads it
        SessionManager.getInstance().setArrayListChannels(null);
        SessionManager.getInstance().setListChannelProgramGuide(null);
        FragmentLiveTv fragment = new FragmentLiveTv();
        Bundle bundle = new Bundle();
        // The load methods read from_source back and pass it on to the list and the player.
        // loadLiveChannelListFragment reads getArguments() without a null check, so instances must
        // come from this factory.
        bundle.putString("from_source", from_source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_tv;
    }

    @Override
    protected void initializeViews(View view) {
        viewFirstContainer = view.findViewById(R.id.fragment_live_tv_container_first);
        viewSecondContainer = view.findViewById(R.id.fragment_live_tv_container_second);

        if (getView() != null) {
            // In immersive mode on a landscape tablet the second container is hidden, leaving only
            // the first visible; in every other case it is made visible again.
            if (activityBase.isInImmersiveMode() && UtilityCommon.isTabletLandscape()) {
                getView().findViewById(R.id.fragment_live_tv_container_second).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.fragment_live_tv_container_second).setVisibility(View.VISIBLE);
            }
        }

        // Weights are read from resources on each call, so values qualified per configuration take
        // effect; each container gets width 0 so that the weight alone decides its share.
        setContainerWeights();
    }

    
    @Override
    protected void setListeners() {

    }

    @Override
    public void performOnActivityCreatedTask() {
        // Only tablets show the loading view here; loadPlayer or loadStartOverFragment hides it
        // once the list has chosen what to show.
        if (UtilityCommon.isTablet()) {
            showLoadingContainer();
        }
        loadLiveChannelListFragment();
    }


    public void loadLiveChannelListFragment() {
        // Showing the channel list ends any start-over state, so a later configuration change
        // rebuilds only the channel list.
        isStartOverFragmentDisplayed = false;
        // Phones and landscape tablets put the list in the second container and hide the
        // start-over back button; portrait tablets, the remaining case, hand it to the right
        // navigation drawer.
        if (UtilityCommon.isMobile() || UtilityCommon.isTabletLandscape()) {
            if (getView() != null) {
                if (activityBase.isInImmersiveMode() && UtilityCommon.isTabletLandscape()) {
                    getView().findViewById(R.id.fragment_live_tv_container_second).setVisibility(View.GONE);
                } else {
                    FrameLayout frameLayout = (FrameLayout) getView()
                            .findViewById(R.id.fragment_live_tv_container_second);
                    // Old views are removed before the replace below. In immersive landscape the
                    // container stays hidden, but the list is still attached to it.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }

            String from_source = getArguments().getString("from_source");

            FragmentLiveTvChannelList fragment = FragmentLiveTvChannelList.newInstance(from_source);

            setSecondContainer(fragment);

            ((ActivityMenu) activityBase).showStartOverBackButton(false);
        } else { // Tablet Portrait
            ((ActivityMenu) activityBase).launchFragmentNavigationDrawerRight(FragmentLiveTvChannelList
                    .newInstance(getArguments().getString("from_source")));
        }
    }

    /**
     * The channel is kept so onConfigurationChangedFromResume can reopen the same start-over list.
     * A phone's list opens in its own activity, so the flag stays false there.
     */
    public void loadStartOverFragment(Channel channel) {
        this.channel = channel;
        isStartOverFragmentDisplayed = !UtilityCommon.isMobile();
        FragmentStartOverProgramList fragment = null;
        String from_source = null;
        if (getArguments() != null)
            from_source = getArguments().getString("from_source");

        // Hidden first so the tablet loading view shown by performOnActivityCreatedTask does not
        // stay over the start-over list.
        hideLoadingContainer();
        // A phone creates no fragment; the start-over list opens in ActivityDetail, with
        // from_source added to its bundle.
        if (UtilityCommon.isMobile()) {
            Bundle bundle = ActivityDetail.getBundleForStartOverList(channel);
            bundle.putString("from_source", from_source);
            UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
        } else if (UtilityCommon.isTabletLandscape()) {
            // A landscape tablet replaces the channel list in the second container and shows the
            // activity's start-over back button.
            fragment = FragmentStartOverProgramList.newInstance(channel, from_source);
            setSecondContainer(fragment);
            ((ActivityMenu) activityBase).showStartOverBackButton(true);
        } else if (UtilityCommon.isTabletPortrait()) {
            // A portrait tablet shows the list in the right drawer; no other device case is
            // handled here.
            fragment = FragmentStartOverProgramList.newInstance(channel, from_source);

            ((ActivityMenu) activityBase).launchFragmentNavigationDrawerRight(fragment);
            ((ActivityMenu) activityBase).showStartOverBackButton(true);
        }
    }

    public void loadPlayer(Channel channel, Program program, String from_source) {
        // The false event sent here is paired with the true event sent in onDetach.
        UtilityCommon.sendParentalControlSelectableEvent(false);
        SessionManager.getInstance().setProgramSwappedFromRightMenu(true);
        hideLoadingContainer();
        FragmentPlayer fragmentPlayer = FragmentPlayer.newInstance(channel, program, from_source);
        // The player always goes in the first container, which is where onBackPressed and
        // toggleLanguage look for it.
        setFirstContainer(fragmentPlayer);
    }

    private void setContainer(int id, FragmentBase fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        // commitAllowingStateLoss lets callers such as the delayed rebuild commit after the
        // activity has saved its state without an IllegalStateException; such a change can be lost
        // if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void setFirstContainer(FragmentBase fragment) {
        setContainer(R.id.fragment_live_tv_container_first, fragment);
    }

    private void setSecondContainer(FragmentBase fragment) {
        setContainer(R.id.fragment_live_tv_container_second, fragment);
    }

    public void hideFirstContainer() {
        UtilityCommon.hideView(viewFirstContainer);
    }

    public void hideSecondContainer() {
        UtilityCommon.hideView(viewSecondContainer);
    }

    public void showSecondContainer() {
        UtilityCommon.showView(viewSecondContainer);
    }

    @Override
    protected void onConfigurationChangedFromResume(final Configuration newConfig) {
        super.onConfigurationChangedFromResume(newConfig);
        if (getView() != null) {
            // Hidden now; the delayed rebuild makes it visible again on phones and landscape
            // tablets outside immersive mode.
            getView().findViewById(R.id.fragment_live_tv_container_second).setVisibility(View.GONE);
        }

        // Reapplied because the weight resources may hold different values in the new orientation.
        setContainerWeights();

        // The rebuild waits 200 ms after the configuration change. performOnActivityCreatedTask
        // runs in both branches, so the channel list always reloads first. In the start-over case,
        // loadStartOverFragment then replaces it with that channel's list. A screen left within
        // the 200 ms has no view by then, and nothing is rebuilt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                if (isStartOverFragmentDisplayed) {
                    performOnActivityCreatedTask();
                    loadStartOverFragment(channel);
                } else {
                    performOnActivityCreatedTask();
                }
            }
        }, 200);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setContainerWeights() {
        viewFirstContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                UtilityCommon.getIntegerValue(R.integer.fragment_live_tv_container_first_weight)));
        viewSecondContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                UtilityCommon.getIntegerValue(R.integer.fragment_live_tv_container_second_weight)));
    }


    @Override
    public boolean onBackPressed() {
        boolean isBackPressHandled;
        // A FragmentPlayer in the first container decides back handling first; otherwise
        // FragmentBase's handling applies.
        FragmentBase currentFragment = (FragmentBase) getChildFragmentManager().findFragmentById(R
                .id.fragment_live_tv_container_first);

        if (currentFragment != null && currentFragment instanceof FragmentPlayer) {
            isBackPressHandled = currentFragment.onBackPressed();
        } else {
            isBackPressHandled = super.onBackPressed();
        }

        return isBackPressHandled;
    }

    public boolean isStartOverFragmentDisplayed() {
        return isStartOverFragmentDisplayed;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Sends the true event that ends the false state set by loadPlayer, whether or not a
        // player was ever loaded.
        UtilityCommon.sendParentalControlSelectableEvent(true);
    }

    public void toggleLanguage() {
        // The language toggle reaches only a loaded FragmentPlayer; with any other content it does
        // nothing.
        FragmentBase currentFragment = (FragmentBase) getChildFragmentManager().findFragmentById(R
                .id.fragment_live_tv_container_first);
        if (currentFragment != null && currentFragment instanceof FragmentPlayer) {
            ((FragmentPlayer) currentFragment).toggleLanguage();
        }
    }
}
