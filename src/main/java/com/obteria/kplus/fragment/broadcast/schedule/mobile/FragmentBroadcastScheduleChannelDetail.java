/*
 * Shows one channel's broadcast schedule for a chosen day and time slot, taken from a model held
 * by the session manager. Startup restores the saved spinner selections, shows any programs the
 * channel already carries and starts a repeating refresh timer. Each spinner change, or a resume,
 * sends a tagged program-guide request; the Otto response with the latest tag refills the shared
 * program list and redraws it. Tapping a program opens the detail activity with the channel and
 * program serialized as JSON, while a second path sends the user to parental control to set a
 * passcode.
 */
package com.obteria.kplus.fragment.broadcast.schedule.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.adapter.mobile.AdapterBroadcastScheduleProgram;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.ModelBroadcastScheduleChannelDetail;
import com.obteria.kplus.model.ModelDay;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.ModelTime;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.recyclerview.CustomSpinner;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentBroadcastScheduleChannelDetail extends FragmentBase implements IOnClickItem {

    private final static String SCREEN_CODE = "SCREEN_CODE";
    private final static int FOR_SET_PASSCODE = 1;
    private final static String HEADER_TITLE = "title";
    private final static String FEATURE_NAME = "name";
    private CustomSpinner spinnerDay;
    private CustomSpinner spinnerTime;
    private String EPGRequestTag = "";
    private List<ModelDay> listModelDay = new ArrayList<>();
    private List<ModelTime> listModelTime = new ArrayList<>();
    private Channel channel;
    private RecyclerView recyclerView;
    private AdapterBroadcastScheduleProgram adapter;
    private ArrayList<Program> arrayListProgram;
    private boolean isBackgroundRequest = false;
    private ModelBroadcastScheduleChannelDetail modelBroadcastScheduleChannelDetail;

    /**
     * The source string is stored under "from_source" in the arguments and later copied into the
     * bundle of each program the user opens.
     */
    public static FragmentBroadcastScheduleChannelDetail newInstance(String fragmentSource) {
        FragmentBroadcastScheduleChannelDetail fragment = new FragmentBroadcastScheduleChannelDetail();
        Bundle anaylyticsBundle = new Bundle();
        anaylyticsBundle.putString("from_source", fragmentSource);
        fragment.setArguments(anaylyticsBundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_fragment_broadcast_schedule_channel_detail;
    }

    @Override
    protected void initializeViews(View rootView) {
        spinnerDay = (CustomSpinner) rootView.findViewById(R.id.fragment_broadcast_schedule_channel_detail_spinner_day);
        spinnerTime = (CustomSpinner) rootView.findViewById(R.id.fragment_broadcast_schedule_channel_detail_spinner_time);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_broadcast_schedule_channel_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void registerOtto() {
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Override
    protected void performOnActivityCreatedTask() {
        // The session model is required: without it the host activity is closed and no views are
        // filled. Otherwise the refresh timer starts before the spinners and list are populated.
        modelBroadcastScheduleChannelDetail = SessionManager.getInstance().getModelBroadcastScheduleChannelDetail();
        if (modelBroadcastScheduleChannelDetail == null) {
            getActivity().finish();
            return;
        }
        refreshViewAfterEveryTick();
        populateData();
    }

    private void populateData() {
        // Fills both day and time lists and their spinners, then restores the saved indices; the
        // selections are set before the item listeners are attached.
        UtilityCommon.setDaysOfWeek(getActivity(), listModelDay, spinnerDay);
        UtilityCommon.setTime(getActivity(), listModelTime, spinnerTime);
        if (modelBroadcastScheduleChannelDetail != null) {
            spinnerDay.setSelection(modelBroadcastScheduleChannelDetail.getDaySelectedIndex(), false);
            spinnerTime.setSelection(modelBroadcastScheduleChannelDetail.getTimeSelectedIndex(), false);
        } else {
            spinnerDay.setSelection(0, false);
            spinnerTime.setSelection(0, false);
        }
        setSpinnerListener();
        // The fragment keeps the channel's program list and clears it on the channel, so the
        // session model's channel no longer references it.
        channel = modelBroadcastScheduleChannelDetail.getChannel();
        arrayListProgram = channel.getArrayListProgram();
        channel.setArrayListProgram(null);
        if (arrayListProgram != null) {
            setAdapterProgram();
        }
    }

    private void setAdapterProgram() {
        // The adapter is built once around the arrayListProgram instance; later responses change
        // that same list in place and only need a notify.
        if (adapter == null) {
            adapter = new AdapterBroadcastScheduleProgram(this, arrayListProgram, channel);
            recyclerView.setAdapter(adapter);
        } else {
            UtilityCommon.notifyDataSetChanged(recyclerView);
        }
        // Scrolling runs only for foreground requests, so background refreshes leave the user's
        // scroll position alone.
        if (!isBackgroundRequest) {
            if (null != arrayListProgram && arrayListProgram.size() > 0) {
                Program program = UtilityCommon.getProgramWithinCurrentDeviceTime(arrayListProgram);
                if (null != program) {
                    // Keep a couple of earlier programs visible above the current one
                    int position = arrayListProgram.indexOf(program);
                    // Example: if the current program is at index 5 the list scrolls to 3; at
                    // index 0, 1 or 2 the result is not above 0 and no scroll happens.
                    position = position - 2;
                    if (position > 0) {
                        recyclerView.getLayoutManager().scrollToPosition(position);
                    }
                } else {
                    // When no program covers the current device time, the list returns to the top.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        }
    }

    private void refreshViewAfterEveryTick() {
        // Counts down one minute and redraws the rows every 10 seconds, so time-dependent row
        // content stays current.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 10 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                UtilityCommon.notifyDataSetChanged(recyclerView);
            }

            @Override
            public void onFinish() {
                // The timer restarts itself for another minute only while the fragment still has a
                // view. The timer is not kept in a field, so nothing here cancels it.
                if (getView() != null) {
                    start();
                }
            }
        };
        countDownTimer.start();
    }

    private void setSpinnerListener() {
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The range check guards the analytics lookup only; the guide request below runs
                // for any position.
                if (listModelDay != null && position > -1 && position < listModelDay.size()) {
                    ModelDay modelDaySelected = listModelDay.get(position);
                    GoogleAnalyticsManager.trackDayTimeSlotDay(modelDaySelected.getDayTitle());
                }
                getProgramGuide(false);
                // Changing one spinner closes the other's drop-down if it was opened.
                if (spinnerTime.hasBeenOpened()) {
                    hideSpinnerDropDown(spinnerTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listModelTime != null && position > -1 && position < listModelTime.size()) {
                    ModelTime modelTimeSelected = listModelTime.get(position);
                    GoogleAnalyticsManager.trackDayTimeSlotTime(modelTimeSelected.getTitle());
                }
                getProgramGuide(false);
                if (spinnerDay.hasBeenOpened()) {
                    hideSpinnerDropDown(spinnerDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Both spinners must have a selection inside their lists, because the selected positions index
     * listModelDay and listModelTime directly.
     */
    private void getProgramGuide(boolean isBackgroundRequest) {
        if (channel != null && channel.getChannelId() != null) {
            // Stored on the fragment so the response handler knows whether to scroll and whether
            // to show errors.
            this.isBackgroundRequest = isBackgroundRequest;
            if (!isBackgroundRequest) {
                showLoadingContainer();
            }
            ModelDay modelDaySelected = listModelDay.get(spinnerDay.getSelectedItemPosition());
            ModelTime modelTimeSelected = listModelTime.get(spinnerTime.getSelectedItemPosition());
            long startDateTime = UtilityCommon.calculateStartDateTimeForEPG(modelDaySelected, modelTimeSelected);
            int startWithinMinutes = modelTimeSelected.getStartWithinMinutes();
            // A fresh tag from the class name and current time marks this as the newest request;
            // responses carrying an older tag are ignored by onGetProgramGuideResponse.
            EPGRequestTag = FragmentBroadcastScheduleChannelDetail.class.getName() + UtilityCommon.currentTimeMillis();
            RestClientController.getProgramGuide(EPGRequestTag, startDateTime, startWithinMinutes, channel.getChannelId());
            // The chosen indices are saved back to the session model only when the host is
            // ActivityDetail.
            if (getActivity() instanceof ActivityDetail) {
                modelBroadcastScheduleChannelDetail.setDaySelectedIndex(spinnerDay.getSelectedItemPosition());
                modelBroadcastScheduleChannelDetail.setTimeSelectedIndex(spinnerTime.getSelectedItemPosition());
            }
        }
    }

    // Closes an open spinner drop-down through its non-public detach hook
    private void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onGetProgramGuideResponse(GetProgramGuide getProgramGuide) {
        // Only the response to the most recent request is handled, and only that response hides
        // the loading view.
        if (EPGRequestTag.equals(getProgramGuide.getTag())) {
            hideLoadingContainer();
            if (getProgramGuide.getStatus()) {

                List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannel = getProgramGuide.getArrayListChannels();
                if (listChannel != null) {
                    // Programs are taken from the entry whose channel id matches this channel;
                    // other channels in the response are skipped.
                    for (com.obteria.kplus.model.api.get.program.guide.Channel channelProgramGuide : listChannel) {
                        if (channelProgramGuide.getChannelId().equals(channel.getChannelId())) {
                            if (arrayListProgram != null) {
                                // Clearing and refilling keeps the list instance that the adapter
                                // already holds, so a notify is enough to show the new programs.
                                arrayListProgram.clear();
                                arrayListProgram.addAll(channelProgramGuide.getArrayListProgram());
                            } else {
                                arrayListProgram = channelProgramGuide.getArrayListProgram();
                                // A new list instance needs a new adapter built around it.
                                adapter = null;
                            }
                            setAdapterProgram();
                            break;
                        }
                    }
                }
            } else {
                // Failures of background requests are dropped silently; only foreground failures
                // show a popup, log the error and offer a retry.
                if (!isBackgroundRequest) {
                    // The in-app error is tagged "PGC" before the message is built, so the
                    // displayed code and the tracked error both carry it.
                    getProgramGuide.getInAppError().setType("PGC");
                    activityBase.displayPopupWithMessageOk(getProgramGuide.getErrorMessageToDisplayWithCode());
                    ModelError modelError = getProgramGuide.getInAppError();
                    modelError.setApiName(getProgramGuide.getApiName());
                    VODEvent.trackAppError(modelError);
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetryContainer();
                            // Retrying always makes a foreground request, so the loading view and
                            // the error handling come back.
                            getProgramGuide(false);
                        }
                    });
                }
            }
        }
    }

    private void clearExistingChannelProgramGuide() {
        // Re-applies the current list to the adapter (or builds it) and repeats the scroll rules
        // for the last request type.
        setAdapterProgram();
    }

    @Override
    public void onClickItem(int id, Object object) {

        switch (id) {
            // Only taps on program rows are handled; the row layout id serves as the click id.
            case R.layout.mobile_list_row_broadcast_schedule_program:
                Program program = (Program) object;
                Bundle bundle = new Bundle();
                // Channel and program are passed as Gson JSON strings next to their ids and the
                // channel image, for ActivityDetail to rebuild them.
                String channelInfo = new Gson().toJson(channel);
                String programInfo = new Gson().toJson(program);
                bundle.putString("BUNDLE_KEY_HEADER_IMAGE_URL", channel.getChannelImageUrl());
                bundle.putBoolean("BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL", true);
                bundle.putString("BUNDLE_KEY_CHANNEL_ID", channel.getChannelId());
                bundle.putString("BUNDLE_KEY_PROGRAM_ID", program.getContentId());
                bundle.putString("BUNDLE_KEY_CHANNEL_INFO", channelInfo);
                bundle.putString("BUNDLE_KEY_PROGRAM_INFO", programInfo);
                if (getArguments() != null) {
                    bundle.putString("from_source", getArguments().getString("from_source"));
                }
                GoogleAnalyticsManager.trackBroadcastScheduleProgramSelection(program.getTitle());
                UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenBroadcastSchedule();
        // When the calendar date has changed, the day and time lists are rebuilt from scratch.
        // Listeners are detached, the program list is dropped and the saved indices reset to 0
        // before populateData runs again.
        if (UtilityCommon.checkCalendarDateChanged(listModelDay)) {
            listModelDay.clear();
            listModelTime.clear();
            spinnerDay.setOnItemSelectedListener(null);
            spinnerTime.setOnItemSelectedListener(null);
            arrayListProgram = null;
            modelBroadcastScheduleChannelDetail.setDaySelectedIndex(0);
            modelBroadcastScheduleChannelDetail.setTimeSelectedIndex(0);
            populateData();
        }
        // While the retry view is shown, no request is made on resume. Otherwise the request runs
        // in the background if programs are already shown. Example: with 12 programs on screen it
        // is a background request, so there is no loading view, no scroll and no error popup.
        if (!isRetryContainerVisible()) {
            getProgramGuide((null != arrayListProgram) && !arrayListProgram.isEmpty());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result opens the set-passcode screen, whatever the request code, but only
        // when no user passcode is stored yet.
        if (resultCode == Activity.RESULT_OK) {
            String userPasscodeOld = UtilitySharedPreference.getUserPasscode("user_passcode");
            if (TextUtils.isEmpty(userPasscodeOld)) {
                startParentalControlActivity(FOR_SET_PASSCODE);
            }
        }
    }

    public void startParentalControlActivity(int forWhichParentalControlScreen) {
        Intent intent = new Intent(getActivity(), ActivityParentalControl.class);
        // On tablets the parental control activity is launched single-top; the requested screen
        // goes in the SCREEN_CODE extra.
        if (UtilityCommon.isTablet()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra(SCREEN_CODE, forWhichParentalControlScreen);
        startActivity(intent);
    }
}
