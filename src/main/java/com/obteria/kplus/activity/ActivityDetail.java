/*
 * Hosts one detail screen whose content fragment is chosen from boolean flags in the launching
 * intent's extras. performOnCreateTask reads those extras, loads the optional header image, checks
 * the flags in a fixed order and puts a player, channel schedule, program schedule or start-over
 * list fragment into the content container. With no flag set, the screen stays open only when
 * launched from a notification whose JSON payload becomes a Channel. The static getBundleFor
 * helpers build the matching extras, storing the channel as JSON inside a nested data bundle. Back
 * navigation is offered to the current fragment first, and Otto events raise notification or
 * forced-logout popups.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.FragmentPlayer;
import com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastScheduleChannelDetail;
import com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastScheduleProgramDetail;
import com.obteria.kplus.fragment.startover.FragmentStartOverProgramList;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class ActivityDetail extends ActivityBase
{
    /**
     * Keys for the launch extras: the header image URL string and the nested bundle passed on as
     * the fragment's arguments.
     */
    public static final String BUNDLE_KEY_HEADER_IMAGE_URL = "BUNDLE_KEY_HEADER_IMAGE_URL";
    public static final String BUNDLE_KEY_DATA = "BUNDLE_KEY_DATA";
    /**
     * Launch-mode flags; performOnCreateTask honors only the first true one, in the order player,
     * channel detail, program detail, start-over.
     */
    public static final String BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER = "BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER";
    public static final String BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL = "BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL";
    public static final String BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL = "BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL";
    public static final String BUNDLE_KEY_LAUNCH_START_OVER_PROGRAM = "BUNDLE_KEY_LAUNCH_START_OVER_PROGRAM";

    private View viewMenuContentDivider;
    private ImageView imageViewBack;
    private ImageView imageViewHeader;
    private Toolbar toolbar;

    /**
     * Assigned in performOnCreateTask; toggleLanguage, getCurrentLoadedFragment and onBackPressed
     * all depend on that having run first.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_detail;
    }

    /**
     * Left empty, so no fixed orientation is requested here; the schedule and start-over branches
     * of performOnCreateTask request portrait themselves.
     */
    @Override
    protected void specifyOrientation()
    {
    }

    /**
     * Returning null supplies no integer-array resources for the language toggle.
     */
    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage()
    {
        return null;
    }

    protected void initializeViews()
    {
        toolbar = (Toolbar) findViewById(R.id.activity_detail_toolbar);
        imageViewBack = (ImageView) findViewById(R.id.activity_detail_image_view_back);
        imageViewHeader = (ImageView) findViewById(R.id.activity_detail_image_view_header);
        viewMenuContentDivider = findViewById(R.id.menu_content_divider);
        initializePopup();
    }

    protected void setListeners()
    {
        imageViewBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same reset as onBackPressed, so both ways of leaving the screen clear the
                // passcode flags.
                clearPasscodeRelatedSessionVariables();
                finish();
            }
        });
    }

    protected void toggleLanguage()
    {
        Bundle bundleExtras = getIntent().getExtras();
        // Only the player launch mode forwards the language toggle to its fragment. The cast
        // assumes the content container holds a FragmentPlayer whenever that flag is set.
        if(bundleExtras.getBoolean(BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER))
        {
            FragmentPlayer fragmentPlayer = (FragmentPlayer) fragmentManager.findFragmentById(R.id.activity_detail_content);
            if(fragmentPlayer != null)
            {
                fragmentPlayer.toggleLanguage();
            }
        }

        super.toggleLanguage();
    }

    protected void performOnCreateTask()
    {
        // Must be set before any branch below calls loadDetailContentFragment.
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        UtilityCommon.printBundle(bundle);

        // A missing or empty URL leaves the header image untouched, as checked in setHeaderImage.
        String imageHeader = bundle.getString(BUNDLE_KEY_HEADER_IMAGE_URL);
        setHeaderImage(imageHeader);

        // Flags are tested in this order, so if both the player and start-over flags are true,
        // only the player is loaded.
        if(bundle.getBoolean(BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER))
        {
            // A missing data bundle is replaced by an empty one, so from_source can still be added
            // to the fragment arguments.
            Bundle data = bundle.getBundle(BUNDLE_KEY_DATA);
            if(data == null)
            {
                data = new Bundle();
            }

            // Copies from_source from the intent extras into the fragment arguments so the
            // fragment can read it.
            data.putString("from_source", getIntent().getStringExtra("from_source"));

            FragmentPlayer fragmentPlayer = FragmentPlayer.newInstance(data);
            loadDetailContentFragment(fragmentPlayer);
        }
        else if(bundle.getBoolean(BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL))
        {
            //hide menu_content divider line for mobile broadcast detail view
            UtilityCommon.hideView(viewMenuContentDivider);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // This fragment receives only the from_source string, not a data bundle.
            FragmentBroadcastScheduleChannelDetail fragmentBroadcastScheduleChannelDetail = FragmentBroadcastScheduleChannelDetail.newInstance(getIntent().getStringExtra("from_source"));
            loadDetailContentFragment(fragmentBroadcastScheduleChannelDetail);
        }
        else if(bundle.getBoolean(BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle data = bundle.getBundle(BUNDLE_KEY_DATA);
            if(data == null)
            {
                data = new Bundle();
            }

            data.putString("from_source", bundle.getString("from_source"));

            FragmentBroadcastScheduleProgramDetail fragmentBroadcastScheduleProgramDetail = FragmentBroadcastScheduleProgramDetail.newInstance(data);
            loadDetailContentFragment(fragmentBroadcastScheduleProgramDetail);
        }
        else if(bundle.getBoolean(BUNDLE_KEY_LAUNCH_START_OVER_PROGRAM))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle data = bundle.getBundle(BUNDLE_KEY_DATA);
            if(data == null)
            {
                data = new Bundle();
            }

            data.putString("from_source", bundle.getString("from_source"));
            FragmentStartOverProgramList fragmentStartOverProgramList = FragmentStartOverProgramList.newInstance(data);
            loadDetailContentFragment(fragmentStartOverProgramList);
        }
        else
        {
            // The notification marker is read as a string. Boolean.parseBoolean is true only for
            // "true" (any case), so a null or any other value falls through to finish().
            String fromNotification = bundle.getString("BUNDLE_KEY_FROM_NOTIFICATION");
            if(Boolean.parseBoolean(fromNotification))
            {
                //When user lands from notification, we need to decrement the notification count.
                UtilitySharedPreference.decrementNotificationCount();
                UtilityCommon.log("Landing from Notification", "Landing from Notification");

                String payload = bundle.getString("PAYLOAD");
                // The notification payload is JSON that Gson maps onto a Channel, which seeds the
                // start-over list.
                Channel channel = new Gson().fromJson(payload, Channel.class);

                String fromSource = bundle.getString("from_source");

                FragmentStartOverProgramList fragmentStartOverProgramList = FragmentStartOverProgramList.newInstance(channel, fromSource);
                loadDetailContentFragment(fragmentStartOverProgramList);
            }
            else
            {
                // Without a recognized launch mode or notification marker, the activity closes
                // straight away.
                finish();
            }
        }
    }

    private void loadDetailContentFragment(Fragment fragment)
    {
        // replace without addToBackStack keeps one fragment in the container, so back leaves the
        // activity unless that fragment consumes it.
        fragmentManager.beginTransaction().replace(R.id.activity_detail_content, fragment).commit();
    }

    public void setHeaderImage(String imageHeaderUrl)
    {
        if(imageHeaderUrl != null && !imageHeaderUrl.isEmpty())
        {
            Picasso picasso = PicassoManager.getPicasso();
            picasso.load(imageHeaderUrl).into(imageViewHeader);
        }
    }

    /**
     * The toolbar and the divider are hidden together; showToolbar restores both.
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


    protected void registerOtto()
    {
        OttoBusManager.getInstance().register(this);
    }

    protected void unregisterOtto()
    {
        OttoBusManager.getInstance().unregister(this);
    }

    /**
     * Otto delivers this only while the activity is registered through registerOtto.
     */
    @Subscribe
    public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent)
    {
        showBSSNotification();
    }

    @Subscribe
    public void onForceLogoutEvent(ForceLogoutEvent forceLogoutEvent)
    {
        if (popupContainer != null)
        {
            // Tagging the popup with the event lets onPopupClickOk tell a forced logout apart from
            // other popups. When popupContainer is null, the event is dropped.
            popupContainer.setTag(forceLogoutEvent);
            displayPopupWithMessageOk(forceLogoutEvent.getMessage());
        }
    }

    protected void onPopupClickOk()
    {
        super.onPopupClickOk();
        // After the base handling, the app restarts from the splash screen only for a popup tagged
        // with a ForceLogoutEvent.
        if (popupContainer != null && popupContainer.getTag() instanceof ForceLogoutEvent)
        {
            startApplicationFromSplash();
        }
    }

    public FragmentBase getCurrentLoadedFragment()
    {
        // The cast assumes the container holds a FragmentBase. It returns null when no fragment
        // has been loaded yet.
        FragmentBase fragment = (FragmentBase) fragmentManager.findFragmentById(R.id.activity_detail_content);
        return  fragment;
    }

    @Override
    public void onBackPressed()
    {
        FragmentBase fragment = getCurrentLoadedFragment();

        // Runs on every back press, even when the fragment then consumes it and the screen stays
        // open.
        clearPasscodeRelatedSessionVariables();

        if(fragment != null)
        {
            // The fragment returns true to keep the back press for itself; false lets the activity
            // handle it normally.
            boolean consume = fragment.onBackPressed();
            if(!consume)
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }



    /**
     * Produces the header URL, the start-over flag and a data bundle holding the channel JSON
     * under BUNDLE_KEY_CHANNEL; from_source is added on launch.
     */
    public static Bundle getBundleForStartOverList(Channel channel)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ActivityDetail.BUNDLE_KEY_HEADER_IMAGE_URL, channel.getChannelImageUrl());
        bundle.putBoolean(ActivityDetail.BUNDLE_KEY_LAUNCH_START_OVER_PROGRAM, true);

        Bundle bundleData = new Bundle();
        Gson gson = new Gson();
        bundleData.putString("BUNDLE_KEY_CHANNEL", gson.toJson(channel));
        bundle.putBundle(ActivityDetail.BUNDLE_KEY_DATA, bundleData);
        return  bundle;
    }

    public static Bundle getBundleForPlayer(Channel channel)
    {
        // Plain playback is start-over playback with no program, so no program id is put in the
        // data bundle.
        return getBundleForStartOverPlayer(channel, null);
    }

    public static Bundle getBundleForStartOverPlayer(Channel channel, Program programUnderStartOver)
    {
        // The save runs before the null check. With a null channel the returned bundle is empty,
        // and if nothing else is added the activity finishes at launch because no flag or
        // notification marker is found.
        UtilityCommon.saveContentJsonToFile(channel, programUnderStartOver);
        Bundle bundleFragmentPlayer = new Bundle();
        if(channel != null)
        {
            bundleFragmentPlayer.putString(ActivityDetail.BUNDLE_KEY_HEADER_IMAGE_URL, channel.getChannelImageUrl());
            bundleFragmentPlayer.putBoolean(ActivityDetail.BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER, true);

            Bundle bundleData = new Bundle();
            Gson gson = new Gson();
            bundleData.putString("BUNDLE_KEY_CHANNEL", gson.toJson(channel));

            // The program id is added only for start-over playback, next to the channel JSON.
            if(programUnderStartOver != null)
            {
                String programId = programUnderStartOver.getContentId();
                bundleData.putString("BUNDLE_KEY_PROGRAM_ID", programId);
            }

            bundleFragmentPlayer.putBundle(ActivityDetail.BUNDLE_KEY_DATA, bundleData);
        }

        return bundleFragmentPlayer;
    }

    /**
     * Carries only the header URL and the flag, with no data bundle, matching the channel-detail
     * branch that passes just from_source.
     */
    public static Bundle getBundleForBroadcastChannelDetail(Channel channel)
    {
        Bundle bundleBroadcastScheduleDetail = new Bundle();
        bundleBroadcastScheduleDetail.putString(ActivityDetail.BUNDLE_KEY_HEADER_IMAGE_URL, channel.getChannelImageUrl());
        bundleBroadcastScheduleDetail.putBoolean(ActivityDetail.BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL, true);
        return bundleBroadcastScheduleDetail;
    }

    /**
     * Resets both passcode session flags to false; it is called on the back button and on every
     * back press.
     */
    public void clearPasscodeRelatedSessionVariables()
    {
        SessionManager.getInstance().setLiveTvPlayerIsPasscodeEntered(966L, false);
        SessionManager.getInstance().setLiveTvPlayerIsPasscodeLocked(955L, false);
    }
}
