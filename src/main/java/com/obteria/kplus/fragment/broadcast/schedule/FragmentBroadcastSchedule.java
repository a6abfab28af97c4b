/*
 * A fragment that shows a horizontally scrolling program guide of channels, filtered by a day
 * spinner and a time spinner. When its arguments carry both a channel list and filter text, the
 * adapter is built straight from that list. Otherwise a BroadcastDataHandler is created, and each
 * requestEPG call hands it the filter text, a start time and a window taken from the selected day
 * and time. A successful response replaces arrayListChannels and rebuilds the adapter, and a
 * failure shows a popup and a retry view. The selected spinner positions are written to a
 * ModelBroadcastSchedule held by SessionManager, which performOnActivityCreatedTask reads back to
 * restore them. Tapping a program row opens a detail screen with the channel and program passed as
 * JSON.
 */
package com.obteria.kplus.fragment.broadcast.schedule;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.adapter.AdapterBroadcastSchedule;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.ModelBroadcastSchedule;
import com.obteria.kplus.model.ModelDay;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.ModelTime;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.BroadcastDataHandler;
import com.obteria.kplus.utility.PayloadUtils;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.recyclerview.CustomSpinner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentBroadcastSchedule extends FragmentBase implements IOnClickItem {

    /**
     * Argument key for the Parcelable channel list from the four-argument factory. initializeViews
     * skips the data handler only when this key and PRM_CHANNEL_FILTER are both present.
     */
    private static final String PRM_CHANNEL_IDS = "CHANNEL_IDS";
    private static final String PRM_CHANNEL_FILTER = "PRM_CHANNEL_FILTER";

    private CustomSpinner spinnerDay;
    private CustomSpinner spinnerTime;
    private RecyclerView recyclerView;

    /**
     * Filled by UtilityCommon.setDaysOfWeek and setTime, and indexed by spinner position, so
     * requestEPG reads entries using the spinners' selected positions.
     */
    private List<ModelDay> listModelDay = new ArrayList<>();
    private List<ModelTime> listModelTime = new ArrayList<>();

    /**
     * Shared session object: requestEPG writes the current spinner positions into it, and
     * performOnActivityCreatedTask restores the spinners from it.
     */
    private ModelBroadcastSchedule modelBroadcastSchedule;

    private MoengageAnalyticsManager moengageAnalyticsManager;

    private ArrayList<Channel> arrayListChannels;

    /**
     * Stays null in preset-list mode until a spinner selection reaches forceRequestEPG, which
     * creates and registers it.
     */
    private BroadcastDataHandler broadcastDataHandler;
    /**
     * Empty unless the four-argument factory supplied a filter; requestEPG always passes it to
     * setFilters.
     */
    private String filterText = "";

    /**
     * The channel id stored here makes initEPGAdapter scroll the guide to the matching channel.
     */
    public static FragmentBroadcastSchedule newInstance(String channelId, String fromSource) {

        Bundle args = new Bundle();
        args.putString(PayloadUtils.CHANNEL_ID, channelId);
        args.putString("from_source", fromSource);

        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();

        fragment.setArguments(args);

        return fragment;
    }

    public static FragmentBroadcastSchedule newInstance(String fromSource) {
        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentBroadcastSchedule newInstance() {
        return new FragmentBroadcastSchedule();
    }

    /**
     * Only the ArrayList class is checked at runtime by this cast, so passing any other List
     * implementation throws ClassCastException here.
     */
    public static FragmentBroadcastSchedule newInstance(List<Channel> channels, String filter, String fromSource) {
        FragmentBroadcastSchedule fragment = new FragmentBroadcastSchedule();
        Bundle args = new Bundle();

        args.putParcelableArrayList(PRM_CHANNEL_IDS, (ArrayList<? extends Parcelable>) channels);
        args.putString(PRM_CHANNEL_FILTER, filter);
        args.putString("from_source", fromSource);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broadcast_schedule;
    }

    @Override
    protected void initializeViews(View view) {

        spinnerDay = (CustomSpinner) view.findViewById(R.id.fragment_broadcast_schedule_spinner_day);
        spinnerTime = (CustomSpinner) view.findViewById(R.id.fragment_broadcast_schedule_spinner_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_broadcast_schedule_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        Bundle args = getArguments();

        // Both the list and the filter must be non-null; with only one of them the fragment falls
        // back to fetching data through the handler.
        if (args != null && args.getParcelableArrayList(PRM_CHANNEL_IDS) != null && args.getString(PRM_CHANNEL_FILTER) != null) {
            arrayListChannels = args.getParcelableArrayList(PRM_CHANNEL_IDS);
            filterText = args.getString(PRM_CHANNEL_FILTER);

            initEPGAdapter();
        } else {
            // A handler created here is unregistered in unregisterOtto.
            broadcastDataHandler = new BroadcastDataHandler();
            broadcastDataHandler.registerOtto();
        }

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onResume() {

        super.onResume();

        GoogleAnalyticsManager.trackScreenBroadcastSchedule();

        // When the calendar date has moved on, the day and time lists are rebuilt. Listeners are
        // detached first so repopulating the spinners triggers no requests, and a fresh session
        // model resets the saved indexes before performOnActivityCreatedTask refills everything
        // and reattaches the listeners.
        if (UtilityCommon.checkCalendarDateChanged(listModelDay)) {
            arrayListChannels = null;
            listModelDay.clear();
            listModelTime.clear();

            spinnerDay.setOnItemSelectedListener(null);
            spinnerTime.setOnItemSelectedListener(null);

            SessionManager.getInstance().setModelBroadcastSchedule(new ModelBroadcastSchedule());

            performOnActivityCreatedTask();
        }

        // An automatic reload is skipped while the retry view is shown, so a failure stays on
        // screen until the user taps retry.
        if (!isRetryContainerVisible())
            requestEPG();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    protected void registerOtto() {
    }

    @Override
    protected void unregisterOtto() {
        if (broadcastDataHandler != null) {
            broadcastDataHandler.unregisterOtto();
        }
    }

    @Override
    public void performOnActivityCreatedTask() {

        UtilityCommon.sendParentalControlSelectableEvent(true);

        modelBroadcastSchedule = SessionManager.getInstance().getModelBroadcastSchedule();

        UtilityCommon.setDaysOfWeek(getActivity(), listModelDay, spinnerDay);
        UtilityCommon.setTime(getActivity(), listModelTime, spinnerTime);

        // Positions come from the session model, so the last day and time chosen are restored; the
        // listeners are attached only afterwards by setSpinnerListener.
        spinnerDay.setSelection(modelBroadcastSchedule.getDaySelectedIndex(), false);
        spinnerTime.setSelection(modelBroadcastSchedule.getTimeSelectedIndex(), false);

        setSpinnerListener();
    }

    // Closes an open spinner popup by invoking its hidden onDetachedFromWindow
    private void hideSpinnerDropDown(Spinner spinner) {
        // Any reflection failure is printed and swallowed, in which case the popup simply stays
        // open.
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpinnerListener() {
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The bounds check only guards the analytics call; the request below runs for
                // every selection.
                if (listModelDay != null && position > -1 && position < listModelDay.size()) {
                    ModelDay modelDaySelected = listModelDay.get(position);
                    GoogleAnalyticsManager.trackDayTimeSlotDay(modelDaySelected.getDayTitle());
                }

                forceRequestEPG();

                // Changing the day closes the time spinner's popup if it has been opened, so only
                // one dropdown stays visible.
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

                forceRequestEPG();

                if (spinnerDay.hasBeenOpened()) {
                    hideSpinnerDropDown(spinnerDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void forceRequestEPG() {
        // This also covers preset-list mode. There a spinner change creates the handler, and its
        // onSuccess then replaces the list that came in through the arguments.
        if (broadcastDataHandler == null) { // Initialize if it hasn't been initialized yet
            broadcastDataHandler = new BroadcastDataHandler();
            broadcastDataHandler.registerOtto();
        }

        broadcastDataHandler.setBackgroundRequest(false);
        requestEPG();
    }

    private void requestEPG() {
        // This requires listModelDay and listModelTime to be filled already, since the selected
        // positions are used directly as list indexes.
        ModelDay modelDaySelected = listModelDay.get(spinnerDay.getSelectedItemPosition());
        ModelTime modelTimeSelected = listModelTime.get(spinnerTime.getSelectedItemPosition());

        long startDateTime = UtilityCommon.calculateStartDateTimeForEPG(modelDaySelected, modelTimeSelected);
        int startWithinMinutes = modelTimeSelected.getStartWithinMinutes();

        // With no handler, as in preset-list mode before any selection, nothing is fetched, but
        // the selected indexes are still saved below.
        if (broadcastDataHandler != null) {
            broadcastDataHandler.setFilters(filterText, startDateTime, startWithinMinutes);
            broadcastDataHandler.requestData(new BroadcastDataHandler.DataResponseListener() {

                @Override
                public void shouldShowLoading(boolean shouldShow) {
                    // A false value does nothing here; the loading view is hidden in the success
                    // and failure callbacks instead.
                    if (shouldShow) {
                        showLoadingContainer();
                    }
                }

                @Override
                public void onSuccess(ArrayList<Channel> arrayListChannels) {
                    hideLoadingContainer();
                    // The qualified this assigns the fragment field, because the callback
                    // parameter has the same name and hides it.
                    FragmentBroadcastSchedule.this.arrayListChannels = arrayListChannels;
                    initEPGAdapter();
                }

                @Override
                public void onGetChannelsFailure(GetChannels getChannelsResponse) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(getChannelsResponse.getErrorMessageToDisplayWithCode());

                    // Only the channel-list failure tags the error with its API name before
                    // tracking it; the guide failure below tracks it as received.
                    if (getChannelsResponse.getInAppError() != null) {
                        ModelError message = getChannelsResponse.getInAppError();
                        message.setApiName(getChannelsResponse.getApiName());
                        VODEvent.trackAppError(message);
                    }

                    // Retry calls requestEPG with the spinners' positions at tap time, not
                    // forceRequestEPG, so the handler's background flag is left as it is.
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestEPG();
                        }
                    });
                }

                @Override
                public void onGetEPGFailure(GetProgramGuide getProgramGuideResponse) {
                    hideLoadingContainer();

                    activityBase.displayPopupWithMessageOk(getProgramGuideResponse.getErrorMessageToDisplayWithCode());

                    if (getProgramGuideResponse.getInAppError() != null) {
                        ModelError message = getProgramGuideResponse.getInAppError();
                        VODEvent.trackAppError(message);
                    }

                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestEPG();
                        }
                    });
                }
            });
        }

        // The indexes are saved whether or not a request was sent, so the session always reflects
        // the visible spinners.
        modelBroadcastSchedule.setDaySelectedIndex(spinnerDay.getSelectedItemPosition());
        modelBroadcastSchedule.setTimeSelectedIndex(spinnerTime.getSelectedItemPosition());
    }

    private void initEPGAdapter() {

        // A new adapter is built on every call, and its scroll map is initialized right after it
        // is attached.
        recyclerView.setAdapter(new AdapterBroadcastSchedule(this, arrayListChannels));

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((AdapterBroadcastSchedule) recyclerView.getAdapter()).initializeScrollMap();
        }

        // A linear scan with no break, so the last matching channel wins. For ids a, b, a with
        // target a, it scrolls to 0 and then to 2, and ends at 2. arrayListChannels must be
        // non-null here.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(PayloadUtils.CHANNEL_ID))) {
            for (int i = 0; i < arrayListChannels.size(); i++) {
                if (arrayListChannels.get(i).getChannelId().equals(getArguments().getString(PayloadUtils.CHANNEL_ID))) {
                    recyclerView.getLayoutManager().scrollToPosition(i);
                }

            }
        }

    }

    /**
     * Nulls each channel's program list but keeps the channels themselves, then refreshes the
     * recycler so the rows redraw without guide data.
     */
    private void clearExistingChannelProgramGuide() {
        if (arrayListChannels != null) {
            for (Channel channel : arrayListChannels) {
                channel.setArrayListProgram(null);
            }
        }

        UtilityCommon.notifyDataSetChanged(recyclerView);
    }

    @Override
    public void onClickItem(int resId, Object object) {

        switch (resId) {

            case R.layout.list_row_broadcast_schedule_program:

                // The payload for this row type is an Object array with the Channel at index 0 and
                // the Program at index 1; any other shape throws ClassCastException.
                Object[] objectArray = (Object[]) object;

                Channel channel = (Channel) objectArray[0];
                Program program = (Program) objectArray[1];

                Bundle bundle = new Bundle();
                // Both objects travel as Gson JSON strings. from_source is passed on from this
                // fragment's arguments, or as null when there are none.
                bundle.putString("BUNDLE_KEY_CHANNEL", new Gson().toJson(channel));
                bundle.putString("BUNDLE_KEY_PROGRAM", new Gson().toJson(program));
                bundle.putString("from_source", getArguments() != null ? getArguments().getString("from_source") : null);

                GoogleAnalyticsManager.trackBroadcastScheduleProgramSelection(program.getTitle());

                UtilityCommon.launchActivity(getActivity(), ActivityProgramDetail.class, bundle);

                break;

            default:
                break;
        }
    }
}
