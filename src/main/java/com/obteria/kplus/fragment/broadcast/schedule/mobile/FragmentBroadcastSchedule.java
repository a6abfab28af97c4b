/*
 * Shows a broadcast program guide as a one-column list of channels, filtered by a day and a time
 * slot picked in two spinners. On resume it rebuilds the day and time lists when they are empty or
 * the calendar date has changed, and restores the last selection from the schedule model held in
 * SessionManager. It then asks a BroadcastDataHandler for channel data, and each spinner change
 * forces a new request. A success replaces the list adapter; a failure shows a popup, logs the
 * in-app error and offers a retry that repeats the request. Tapping a channel stores a copy of it
 * with the current selection in SessionManager and opens the detail activity.
 */
package com.obteria.kplus.fragment.broadcast.schedule.mobile;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.adapter.mobile.AdapterBroadcastSchedule;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.ModelBroadcastSchedule;
import com.obteria.kplus.model.ModelBroadcastScheduleChannelDetail;
import com.obteria.kplus.model.ModelDay;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.ModelTime;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.BroadcastDataHandler;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.recyclerview.CustomSpinner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentBroadcastSchedule extends FragmentBase implements IOnClickItem {

    /**
     * Argument key for a passed channel list; initializeViews creates a data handler only when
     * this key is absent.
     */
    private static final String PRM_CHANNELS       = "CHANNEL_IDS";
    private static final String PRM_CHANNEL_FILTER = "PRM_CHANNEL_FILTER";
    private              RecyclerView                  recyclerView;
    private              AdapterBroadcastSchedule      adapter;
    private              ModelBroadcastSchedule        modelBroadcastSchedule;
    private              String                        EPGRequestTag  = "";
    private              String                        channelsRequestTag  = "";
    /**
     * Filled by UtilityCommon.setDaysOfWeek and setTime and indexed by spinner positions in
     * requestEPG; an empty day list is what tells onResume to rebuild everything.
     */
    public               List<ModelDay>                listModelDay   = new ArrayList<>();
    public               List<ModelTime>               listModelTime  = new ArrayList<>();
    private              CustomSpinner spinnerDay;
    private              CustomSpinner spinnerTime;
    private String filterText = "";
    private List<Channel> arrayListChannels;
    /**
     * Null when a channel list came in the arguments, until the first spinner change creates one
     * in forceRequestEPG; while null, requestEPG sends no request.
     */
    BroadcastDataHandler broadcastDataHandler;

    public static FragmentBroadcastSchedule newInstance() {
        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();
        return fragment;
    }

    public static FragmentBroadcastSchedule newInstance(String fromSource) {
        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();

        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The raw cast requires channels to really be an ArrayList; any other List implementation
     * throws ClassCastException here.
     */
    public static FragmentBroadcastSchedule newInstance(List<Channel> channels, String filter, String fromSource) {
        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();

        Bundle args = new Bundle();
        args.putParcelableArrayList(PRM_CHANNELS, (ArrayList) channels);
        args.putString(PRM_CHANNEL_FILTER, filter);
        args.putString("from_source", fromSource);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_fragment_broadcast_schedule;
    }

    @Override
    protected void initializeViews(View view) {
        spinnerDay = (CustomSpinner) view.findViewById(R.id.fragment_broadcast_schedule_spinner_day);
        spinnerTime = (CustomSpinner) view.findViewById(R.id.fragment_broadcast_schedule_spinner_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        // A span count of 1 lays the rows out one per line, like a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));


        Bundle args = getArguments();
        // Only arguments that carry a channel list count here; arguments from
        // newInstance(fromSource) hold none, so a handler is made as with no arguments.
        if(args != null && args.containsKey(PRM_CHANNELS)) {
            //If there are arguments passed, we will skip performing fetch of channels with epg
            arrayListChannels = args.getParcelableArrayList(PRM_CHANNELS);
            filterText = args.getString(PRM_CHANNEL_FILTER);
            recyclerView.setAdapter(new AdapterBroadcastSchedule(this, arrayListChannels));
        }else{
            broadcastDataHandler = new BroadcastDataHandler();
            // Registered here and unregistered in unregisterOtto, which only acts when a handler
            // exists.
            broadcastDataHandler.registerOtto();
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Track the screen view.
        GoogleAnalyticsManager.trackScreenBroadcastSchedule();

        // Rebuild when the lists were never filled, or when UtilityCommon reports the stored days
        // no longer match the current calendar date.
        if (listModelDay.isEmpty() || UtilityCommon.checkCalendarDateChanged(listModelDay)) {

            //Clear the data
            resetData();

            // Putting a fresh model in the session means the selection restored next comes from
            // new defaults, not from the indices saved before the reset.
            SessionManager.getInstance().setModelBroadcastSchedule(new ModelBroadcastSchedule());

            // resetData has already detached the spinner listeners, so repopulating and
            // reselecting here does not trigger forced requests through them.
            performOnActivityCreatedTask();
            if(broadcastDataHandler != null) {
                // Only a handler that already exists is told this is not a background request.
                broadcastDataHandler.setBackgroundRequest(false);
            }

        }
        //To request data every time onResume is called
         requestEPG();
    }

    /**
     * Empties the day and time lists so the next onResume rebuilds them, and detaches spinner
     * listeners so that rebuilding fires no requests.
     */
    private void resetData(){

        arrayListChannels = null;
        listModelDay.clear();
        listModelTime.clear();
        if(spinnerDay != null) {
            spinnerDay.setOnItemSelectedListener(null);
        }
        if(spinnerTime != null) {
            spinnerTime.setOnItemSelectedListener(null);
        }
    }

    @Override
    protected void registerOtto() {

    }

    @Override
    protected void unregisterOtto() {
        if(broadcastDataHandler != null) {
            broadcastDataHandler.unregisterOtto();
        }
    }

    @Override
    protected void performOnActivityCreatedTask() {
        // This same object later receives the selected indices in requestEPG, so the selection
        // survives until onResume replaces the model.
        modelBroadcastSchedule = SessionManager.getInstance().getModelBroadcastSchedule();

        UtilityCommon.setDaysOfWeek(getActivity(), listModelDay, spinnerDay);

        UtilityCommon.setTime(getActivity(), listModelTime, spinnerTime);

        // Selections are restored with animation off and before setSpinnerListener attaches the
        // listeners.
        spinnerDay.setSelection(modelBroadcastSchedule.getDaySelectedIndex(), false);
        spinnerTime.setSelection(modelBroadcastSchedule.getTimeSelectedIndex(), false);

        setSpinnerListener();
    }

    /**
     * Closes a spinner's open drop-down by calling Spinner's non-public onDetachedFromWindow
     * through reflection; any failure is printed and otherwise ignored.
     */
    private void hideSpinnerDropDown(Spinner spinner) {

        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears lists and listeners so that a new instance starts from empty state.
        resetData();
    }

    private void setSpinnerListener() {
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The bounds check only guards the analytics call; forceRequestEPG still runs for
                // any position.
                if (listModelDay != null && (pos > -1 && pos < listModelDay.size())) {
                    ModelDay modelDaySelected = listModelDay.get(pos);
                    GoogleAnalyticsManager.trackDayTimeSlotDay(modelDaySelected.getDayTitle());
                }
                forceRequestEPG();
                // If the other spinner's drop-down has been opened, it is closed so only one list
                // stays open.
                if (spinnerTime.hasBeenOpened()) {
                    hideSpinnerDropDown(spinnerTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (listModelTime != null && (pos > -1 && pos < listModelTime.size())) {
                    ModelTime modelTimeSelected = listModelTime.get(pos);
                    GoogleAnalyticsManager.trackDayTimeSlotTime(modelTimeSelected.getTitle());
                }
                forceRequestEPG();

                if (spinnerDay.hasBeenOpened()) {
                    hideSpinnerDropDown(spinnerDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The path that moves a fragment built with a passed channel list over to fetched data: its
     * first spinner change creates and registers a handler here.
     */
    private void forceRequestEPG(){
        if(broadcastDataHandler == null) {
            broadcastDataHandler = new BroadcastDataHandler();
            broadcastDataHandler.registerOtto();
        }
        broadcastDataHandler.setBackgroundRequest(false);
        requestEPG();
    }

    private void requestEPG() {
        // Throws IndexOutOfBoundsException if a list is empty or a spinner has no selection
        // (position -1), so both lists must be filled first.
        ModelDay modelDaySelected = listModelDay.get(spinnerDay.getSelectedItemPosition());
        ModelTime modelTimeSelected = listModelTime.get(spinnerTime.getSelectedItemPosition());
        // The start time comes from the chosen day and slot; the slot's own minute value goes
        // along unchanged as startWithinMinutes.
        long startDateTime = UtilityCommon.calculateStartDateTimeForEPG(modelDaySelected, modelTimeSelected);
        int startWithinMinutes = modelTimeSelected.getStartWithinMinutes();

        if(broadcastDataHandler != null) {
            // filterText stays empty unless a filter was passed with a channel list in the
            // arguments.
            broadcastDataHandler.setFilters(filterText, startDateTime, startWithinMinutes);

            broadcastDataHandler.requestData(new BroadcastDataHandler.DataResponseListener() {
                @Override
                public void shouldShowLoading(boolean showLoading) {
                    // A false value changes nothing; the loader is hidden only by the success and
                    // failure callbacks.
                    if (showLoading) {
                        showLoadingContainer();
                    }
                }

                @Override
                public void onSuccess(ArrayList<Channel> channels) {
                    hideLoadingContainer();
                    // Each success installs a new adapter over the returned channels instead of
                    // updating the current one.
                    recyclerView.setAdapter(new AdapterBroadcastSchedule(FragmentBroadcastSchedule.this, channels));
                }

                @Override
                public void onGetChannelsFailure(GetChannels getChannelsResponse){
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(getChannelsResponse.getErrorMessageToDisplayWithCode());
                    if (getChannelsResponse.getInAppError() != null) {
                        ModelError error = getChannelsResponse.getInAppError();
                        // Only the channels failure path stamps the API name on the error before
                        // it is tracked.
                        error.setApiName(getChannelsResponse.getApiName());
                        VODEvent.trackAppError(error);
                    }
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            // A retry re-reads the current spinner positions, so it requests
                            // whatever day and slot are selected at tap time.
                            requestEPG();
                        }
                    });
                }

                @Override
                public void onGetEPGFailure(GetProgramGuide getProgramGuideResponse){
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(getProgramGuideResponse.getErrorMessageToDisplayWithCode());
                    if (getProgramGuideResponse.getInAppError() != null) {
                        ModelError error = getProgramGuideResponse.getInAppError();
                        VODEvent.trackAppError(error);
                    }
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestEPG();
                        }
                    });
                }
            });
        }


        // Indices are saved even when no handler exists, so a later performOnActivityCreatedTask
        // with this model restores the same selection.
        modelBroadcastSchedule.setDaySelectedIndex(spinnerDay.getSelectedItemPosition());
        modelBroadcastSchedule.setTimeSelectedIndex(spinnerTime.getSelectedItemPosition());
    }

    private void clearExistingChannelProgramGuide(){
        //Making programGuide null so that it will not display same data
        if(arrayListChannels != null)
            for(Channel channel : arrayListChannels){
                channel.setArrayListProgram(null);
            }

        UtilityCommon.notifyDataSetChanged(recyclerView);
    }

    @Override
    public void onClickItem(int id, Object object) {
        // Only clicks whose id is the broadcast schedule row layout are handled; any other id is
        // ignored.
        if (id == R.layout.mobile_list_row_broadcast_schedule) {
            Channel channel = (Channel) object;
            setModelBroadcastScheduleChannelDetail(channel);

            // Send an analytics event for the channel detail screen.
            GoogleAnalyticsManager.trackBroadcastScheduleDetail(channel.getTitle());

            Bundle bundle = ActivityDetail.getBundleForBroadcastChannelDetail(channel);

            String fromSource;
            // Each newInstance variant that sets arguments also sets from_source; with no
            // arguments the default source name is used instead.
            if (getArguments() != null) {
                fromSource = getArguments().getString("from_source");
            } else {
                fromSource = "BROADCAST_SCHEDULE";
            }
            bundle.putString("from_source", fromSource);

            UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
        }
    }

    private void setModelBroadcastScheduleChannelDetail(Channel channel) {
        ModelBroadcastScheduleChannelDetail modelBroadcastScheduleChannelDetail = new ModelBroadcastScheduleChannelDetail();

        // The Gson round trip makes a deep copy, so clearing programs on the clone leaves the
        // channel shown in the list as it was.
        Channel channelClone = new Gson().fromJson(new Gson().toJson(channel), Channel.class);
        //Clear ArrayListProgram when current language is different than the language for which ArrayListProgram was saved
        if(!activityBase.isCurrentLanguageSameAsCreated()){
            channelClone.setArrayListProgram(null);
        }
        modelBroadcastScheduleChannelDetail.setChannel(channelClone);
        // The detail screen receives the current day and slot positions along with the copied
        // channel.
        modelBroadcastScheduleChannelDetail.setDaySelectedIndex(spinnerDay.getSelectedItemPosition());
        modelBroadcastScheduleChannelDetail.setTimeSelectedIndex(spinnerTime.getSelectedItemPosition());

        SessionManager.getInstance().setModelBroadcastScheduleChannelDetail(modelBroadcastScheduleChannelDetail);

    }

}
