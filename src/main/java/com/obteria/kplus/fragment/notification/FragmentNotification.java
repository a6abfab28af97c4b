/*
 * Shows the notification inbox list built by InboxFragment and lets the user schedule or cancel a
 * local reminder for each item. Once the view exists, stored reminders are read from
 * ReminderInfoRepository and turned into a map of item id to enabled flag. That map goes to the
 * shared NotificationInboxAdapter, which calls back into this fragment for taps, reminder clicks
 * and delete clicks. Items with screen name VOD_CATALOG, VOD_PLAYER or EXTERNAL_BROWSER get a date
 * picker and then a time picker, and fields carry the item and date between the two callbacks.
 * Other items get a list of lead times counted back from their program start, and while resumed a
 * local "NotificationReceived" broadcast reloads the map.
 */
package com.obteria.kplus.fragment.notification;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.adapter.NotificationInboxAdapter;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.nativereminder.ReminderInfoEntity;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.reminder.NotificationScheduler;
import com.obteria.kplus.reminder.ReminderAlarmReceiver;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.timeAndDatePicker.DatePickerDialogFragment;
import com.obteria.kplus.timeAndDatePicker.TimePickerDialogFragment;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.addon.inbox.InboxFragment;
import com.moengage.addon.inbox.InboxManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the adapter callback and both picker listeners so that the row views and the picker
 * fragments report back here. Several methods cast the host activity to ActivityMenu without a
 * check and hand it each dialog they show through initializeDialogs.
 */
public class FragmentNotification extends InboxFragment implements NotificationInboxAdapter.NotificationCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Item picked for a date-and-time reminder, set in setReminderForVODOrExternalBrowser and read
     * in onTimeSet once both pickers have finished.
     */
    private NotificationItemModel mNotificationItemModel;
    private ListView mListView;
    private NotificationInboxAdapter mAdapter;
    private View mEmptyView;
    /**
     * Rebuilt on each live reminder click; its order fixes what dialog positions 0 to 3 mean in
     * showAlertDialog.
     */
    ArrayList<String> radioTimeList = new ArrayList<>();
    /**
     * Created in fetchSavedReminder; checkDbForSetReminders and onDeleteReminderClick both need it
     * to be set first.
     */
    private ReminderInfoRepository reminderInfoRepository;
    /**
     * Holds the date from onDateSet, which onTimeSet then completes with an hour and minute.
     */
    private Calendar reminderCalendar;
    /**
     * Row view whose bell icon onTimeSet turns yellow after a date-and-time reminder is scheduled.
     */
    private View mInboxItemView;
    /**
     * Time of the previous tap on an item, used by onNotificationSelect to ignore taps that come
     * within 500 ms of each other.
     */
    private long lastClickTimeStamp = 0;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private final ReminderBroadcastReceiver mReminderBroadcastReceiver = new ReminderBroadcastReceiver();
    /**
     * The adapter and observer are kept together so that an earlier registration can be removed
     * before a new one is added, and again in onDestroyView.
     */
    private ListAdapter mObservedAdapter;
    private DataSetObserver mDataSetObserver;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentNotification.
     */
    public static FragmentNotification newInstance() {
        return new FragmentNotification();
    }

    public FragmentNotification() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass inflates the inbox layout, so the list id comes from that layout rather
        // than from one of this fragment's own layouts.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mListView = v.findViewById(R.id.MOEInboxList);
        mListView.setDividerHeight(0);
        UtilityCommon.sendParentalControlSelectableEvent(true);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state view is cast to TextView, so the layout must give emptyBox as a
        // TextView.
        mEmptyView = (TextView) view.findViewById(R.id.emptyBox);
        ((TextView) mEmptyView).setText(getString(R.string.notification_inbox_empty));
        // Runs after super.onViewCreated, so mListView already exists when the reminder map is
        // applied to it.
        fetchSavedReminder();


    }

    /**
     * Public so that other code can trigger a reload. When the fragment is not attached,
     * getContext() is null and nothing happens, which leaves the repository unset.
     */
    public void fetchSavedReminder() {
        if (getContext() != null) {
            reminderInfoRepository = new ReminderInfoRepository(getContext());
            checkDbForSetReminders();
        }
    }

    private void checkDbForSetReminders() {
        // Results come back through the FetchReminderList callback. Only onSuccess is used here,
        // and the single-reminder hook is left empty.
        reminderInfoRepository.getAllReminders(new ReminderInfoRepository.FetchReminderList() {
            @Override
            public void onSuccess(List<ReminderInfoEntity> reminderInfoEntities) {
                // Every stored reminder's id maps to true, and items with no stored reminder get
                // no entry at all. Duplicate ids fall into one key: ids 7, 9, 7 give the map
                // {7=true, 9=true}.
                HashMap<Long, Boolean> isReminderEnabledMap = new HashMap<>();
                for (int i = 0; i < reminderInfoEntities.size(); i++) {
                    isReminderEnabledMap.put(reminderInfoEntities.get(i).getMoeId(), true);
                }
                setAdapter(isReminderEnabledMap);
                // Redraws the visible rows so that their bell icons follow the new map.
                mListView.invalidateViews();
            }

            @Override
            public void onGetSingleReminder(ReminderInfoEntity reminder) {

            }
        });
    }

    /**
     * Takes the adapter held by the InboxManager singleton and casts it, so the inbox must be set
     * up with a NotificationInboxAdapter. The adapter then gets the map, parses its data, and is
     * given this fragment and this fragment as callback.
     */
    private void setAdapter(HashMap<Long, Boolean> isReminderEnabledMap) {

        mAdapter = (NotificationInboxAdapter) InboxManager.getInstance().getInboxAdapter();
        mAdapter.setIsReminderEnabledMap(isReminderEnabledMap);
        mAdapter.initParseArray();
        mAdapter.setFragment(this);
        if (mAdapter != null) {
            mAdapter.setCallback(this);
            // Each broadcast calls this method again, so the earlier observer is removed first to
            // keep observers from piling up.
            if (mDataSetObserver != null && mObservedAdapter != null) {
                mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            // Observes whatever adapter the ListView holds right now, and stores it so the same
            // object can be unregistered later.
            mObservedAdapter = mListView.getAdapter();
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                }
            };
            mObservedAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register reminder broadcast receiver
        IntentFilter filter = new IntentFilter("NotificationReceived");
        // Pairs with the unregister in onPause, so reminder broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReminderBroadcastReceiver, filter);

    }

    @Override
    public void onPause() {
        super.onPause();
        //unregistering broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReminderBroadcastReceiver);
    }

    /**
     * Passes straight to the adapter, so it needs setAdapter to have run first.
     */
    public void resetList() {
        mAdapter.reset();
    }

    @Override
    public void onDestroyView() {
        // Drops the observer before the views go away, so the adapter no longer holds a reference
        // to this fragment's observer.
        if (mDataSetObserver != null && mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mDataSetObserver = null;
        mObservedAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onNotificationSelect(NotificationItemModel notificationItemModel) {
        // Taps are ignored entirely when the host is not ActivityMenu.
        if (getActivity() instanceof ActivityMenu) {
            // The unread counter refreshes on every tap, including taps the debounce below throws
            // away.
            updateInboxCounter();
            long currentTimeStamp = UtilityCommon.currentTimeMillis();
            // The stamp updates on every tap, so a run of quick taps is ignored until a gap longer
            // than 500 ms. Taps at 10,000 and 10,300 ms give a delta of 300, so the second tap is
            // dropped. The first tap ever is compared with 0 and always passes, and abs lets a
            // clock that moves backwards still count as a gap.
            long delta = Math.abs(lastClickTimeStamp - currentTimeStamp);
            lastClickTimeStamp = currentTimeStamp;
            if (delta > 500L) {
                // On Android 9 and later, the cached channel list and program guide in
                // SessionManager are cleared before navigating.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SessionManager.getInstance().setArrayListChannels(null);
                    SessionManager.getInstance().setListChannelProgramGuide(null);
                }
                ((ActivityMenu) getActivity()).navigateToScreenUsingPushPayload(UtilityCommon.getBundleFromNotificationModel(notificationItemModel));
            }
        }

    }


    @Override
    public void onReminderClick(NotificationItemModel notificationItemModel, View inboxItemView) {
        // A null or empty screen name shows a deep-link error dialog instead of any reminder flow.
        if (!TextUtils.isEmpty(notificationItemModel.getScreenName())) {
            mInboxItemView = inboxItemView;
            // These three screen names use the date and time pickers instead of the program start
            // time.
            if (notificationItemModel.getScreenName().equals("VOD_CATALOG") || notificationItemModel.getScreenName().equals("VOD_PLAYER") || notificationItemModel.getScreenName().equals("EXTERNAL_BROWSER")) {
                setReminderForVODOrExternalBrowser(notificationItemModel, inboxItemView);
            } else if (!TextUtils.isEmpty(notificationItemModel.getProgramStartDateTime()) && !ActivitySplash.validateDate(notificationItemModel.getProgramStartDateTime())) {
                UtilityCommon.displayToast(getString(R.string.set_reminder_invalid_date_time_error_message));
                UtilityCommon.sendReminderSetEventToMoengage(notificationItemModel, false);
            } else {
                setReminderForLiveContent(notificationItemModel, inboxItemView);
            }
        } else {
            UtilityCommon.showDeepLinkError(inboxItemView.getContext(), getString(R.string.dl_105), getString(R.string.invalid_screen_name));
        }

    }

    /**
     * Works out how long it is until the program starts and offers only lead times that fit in
     * that gap. Every failure shows a toast and sends a failed reminder event.
     */
    private void setReminderForLiveContent(NotificationItemModel notificationItemModel, View inboxItemView) {
        Calendar programStartTimeCalendar = null;
        if (notificationItemModel.getProgramStartDateTime() != null && !TextUtils.isEmpty(notificationItemModel.getProgramStartDateTime())) {
            // Parses the UTC start string into a local-time Calendar; a null result ends in the
            // no-start-time toast below.
            programStartTimeCalendar = UtilityCommon.convertUTCTimeToLocalTime(notificationItemModel.getProgramStartDateTime());

        }
        if (programStartTimeCalendar != null) {
            String res = UtilityCommon.getFormattedDate(programStartTimeCalendar, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        if (programStartTimeCalendar != null) {
            Calendar localTimeCalendar = Calendar.getInstance();
            long localTimeMillis = localTimeCalendar.getTimeInMillis();
            long programTimeMillis = programStartTimeCalendar.getTimeInMillis();
            long difference = programTimeMillis - localTimeMillis;
            // toMinutes truncates, so a gap of 20 minutes 50 seconds counts as 20 minutes.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
            // A start time that has passed, or is exactly now, cannot get a reminder.
            if (difference > 0) {
                radioTimeList.clear();
                // Each tier keeps the earlier options and adds one more. A gap above
                // reminder_middle_value but no more than reminder_max_value gives three options:
                // at start, and the next two lead times.
                if (minutes <= getResources().getInteger(R.integer.reminder_min_value)) {
                    radioTimeList.add(getString(R.string.at_program_start_time));
                } else if (minutes <= getResources().getInteger(R.integer.reminder_middle_value)) {
                    radioTimeList.add(getString(R.string.at_program_start_time));
                    radioTimeList.add(getString(R.string.five_minute_before));
                } else if (minutes <= getResources().getInteger(R.integer.reminder_max_value)) {
                    radioTimeList.add(getString(R.string.at_program_start_time));
                    radioTimeList.add(getString(R.string.five_minute_before));
                    radioTimeList.add(getString(R.string.fifteen_minute_before));
                } else if (minutes > getResources().getInteger(R.integer.reminder_max_value)) {
                    radioTimeList.add(getString(R.string.at_program_start_time));
                    radioTimeList.add(getString(R.string.five_minute_before));
                    radioTimeList.add(getString(R.string.fifteen_minute_before));
                    radioTimeList.add(getString(R.string.thirty_minute_before));
                }

                // Copies the list into an array for the ArrayAdapter that showAlertDialog builds.
                String[] reminderTimeArray = new String[radioTimeList.size()];

                for (int i = 0; i < radioTimeList.size(); i++) {
                    reminderTimeArray[i] = radioTimeList.get(i);
                }
                showAlertDialog(reminderTimeArray, programStartTimeCalendar, notificationItemModel, inboxItemView);
            } else {
                Toast.makeText(getActivity(), getString(R.string.unable_to_set_reminder), Toast.LENGTH_SHORT).show();
                UtilityCommon.sendReminderSetEventToMoengage(notificationItemModel, false);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_start_time_found), Toast.LENGTH_SHORT).show();
            UtilityCommon.sendReminderSetEventToMoengage(notificationItemModel, false);
        }

    }

    /**
     * Stores the item, then opens a date picker set to today with the current time passed as
     * MinDate. The flow continues in onDateSet and then onTimeSet.
     */
    private void setReminderForVODOrExternalBrowser(NotificationItemModel notificationItemModel, View inboxItemView) {
        mNotificationItemModel = notificationItemModel;
        Calendar rightNow = Calendar.getInstance();
        Bundle arguments = new Bundle();
        arguments.putInt("Year", rightNow.get(Calendar.YEAR));
        arguments.putInt("Month", rightNow.get(Calendar.MONTH));
        arguments.putInt("Day", rightNow.get(Calendar.DAY_OF_MONTH));
        arguments.putLong("MinDate", rightNow.getTimeInMillis());
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setArguments(arguments);
        datePickerDialogFragment.setListener(this);
        datePickerDialogFragment.show(getChildFragmentManager(), "DatePickerDialogFragment");
        ((ActivityMenu) getActivity()).initializeDialogs(datePickerDialogFragment, null, null, null);

    }


    /**
     * Asks for confirmation before cancelling a reminder. The row view is cast to TextView, so the
     * adapter must pass a TextView.
     */
    @Override
    public void onDeleteReminderClick(final NotificationItemModel notificationItemModel, final View inboxItemView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        View convertView = getLayoutInflater().inflate(R.layout.alert_cancel_reminder, null);
        builder.setView(convertView);
        final AlertDialog alertDialog = builder.create();
        final TextView textViewReminderTime = (TextView) convertView.findViewById(R.id.textview_reminder_time);
        final TextView textView = (TextView) inboxItemView;
        final TextView textViewMessage = (TextView) convertView.findViewById(R.id.textView_reminder_message);
        TextView textView_close_dialog = (TextView) convertView.findViewById(R.id.textView_close_dialog);
        TextView buttonNo = (TextView) convertView.findViewById(R.id.button_no);
        TextView buttonYes = (TextView) convertView.findViewById(R.id.button_yes);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the scheduled alarm, puts back the plain bell icon, and sets the map
                // entry to false instead of removing it, then redraws the list.
                NotificationScheduler.cancelReminder(view.getContext(), ReminderAlarmReceiver.class, notificationItemModel);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_notification_inbox_bell, 0, 0, 0);
                mAdapter.getIsReminderEnabledMap().put(notificationItemModel.getMoeId(), false);
                if (mListView != null) {
                    mListView.invalidateViews();
                }
                alertDialog.dismiss();
            }
        });
        textView_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The fixed cancel text is shown only when the item has a title; the title itself is not
        // displayed.
        if (notificationItemModel.getTitle() != null) {
            textViewMessage.setText(getString(R.string.cancel_reminder_title_text));
        }
        // Fills in the stored reminder time when the lookup finds one; if it returns null, the
        // time label stays blank.
        reminderInfoRepository.getSingleReminder(notificationItemModel.getMoeId(), new ReminderInfoRepository.FetchReminderList() {
            @Override
            public void onSuccess(List<ReminderInfoEntity> list) {

            }

            @Override
            public void onGetSingleReminder(ReminderInfoEntity reminder) {
                if (reminder != null) {
                    textViewReminderTime.setText(UtilityCommon.getFormattedTime(reminder.getReminderTime()));
                }
            }
        });
        // Touches outside the dialog don't close it, so the user has to use No, Yes or the close
        // control.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Starts from the attributes of the shown window, so only the width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = getResources().getDimensionPixelOffset(R.dimen.change_passcode_popup_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(lp);
        ((ActivityMenu) getActivity()).initializeDialogs(null, null, alertDialog, null);
    }

    @Override
    public void updateInboxCounter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = MoEHelper.getInstance(getActivity()).getUnreadMessagesCount();
                ((ActivityMenu) getActivity()).updateInboxCounter(count);
            }
        });
    }


    /**
     * Shows the program name, start time and lead-time choices, and schedules the alarm for
     * whichever choice the user taps.
     */
    private void showAlertDialog(String[] reminderTimeArray, final Calendar programStartTimeCalendar, final NotificationItemModel notificationItemModel, final View inboxItemView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View convertView = getLayoutInflater().inflate(R.layout.list_alert, null);
        builder.setView(convertView);
        final AlertDialog alertDialog = builder.create();
        TextView textViewProgramStartTime = (TextView) convertView.findViewById(R.id.textview_program_start_time);
        TextView textViewProgramName = (TextView) convertView.findViewById(R.id.textview_program_name);
        ImageView imageViewCloseDialog = (ImageView) convertView.findViewById(R.id.imageview_close_dialog);
        imageViewCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        if (notificationItemModel.getTitle() != null) {
            textViewProgramName.setText(notificationItemModel.getTitle());
        }
        // Shows the local start time before any lead time is subtracted.
        textViewProgramStartTime.setText(UtilityCommon.getFormattedDate(programStartTimeCalendar, "dd-MM-yyyy  hh:mm a"));
        ListView lv = (ListView) convertView.findViewById(R.id.listView1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.alert_simple_list_item, reminderTimeArray);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order of radioTimeList. Position 0 keeps the start time,
                // and positions 1 to 3 subtract the min, middle and max resource minutes. If
                // reminder_middle_value held 15, position 2 would move a 20:30 start to 20:15.
                switch (position) {
                    case 0:
                        System.out.println("Before :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        System.out.println("After :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        break;
                    case 1:
                        System.out.println("Before :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        programStartTimeCalendar.add(Calendar.MINUTE, getResources().getInteger(R.integer.reminder_min_value) * -1);
                        System.out.println("After :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        break;
                    case 2:
                        System.out.println("Before :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        programStartTimeCalendar.add(Calendar.MINUTE, getResources().getInteger(R.integer.reminder_middle_value) * -1);
                        System.out.println("After :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        break;
                    case 3:
                        System.out.println("Before :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        programStartTimeCalendar.add(Calendar.MINUTE, getResources().getInteger(R.integer.reminder_max_value) * -1);
                        System.out.println("After :" + programStartTimeCalendar.get(Calendar.MINUTE));
                        break;

                }
                // Scheduling happens after the switch, so it uses the adjusted calendar; the row
                // icon turns yellow and the map entry is set to true.
                NotificationScheduler.setReminder(getActivity(), ReminderAlarmReceiver.class, programStartTimeCalendar, notificationItemModel);
                ((TextView) inboxItemView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.notification_yellow, 0, 0, 0);
                mAdapter.getIsReminderEnabledMap().put(notificationItemModel.getMoeId(), true);
                alertDialog.dismiss();
                mListView.invalidateViews();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        ((ActivityMenu) getActivity()).initializeDialogs(null, null, null, alertDialog);
    }

    /**
     * Builds the reminder date on top of Calendar.getInstance(), so the hour, minute, seconds and
     * milliseconds stay at the current time until onTimeSet replaces the hour and minute. The
     * month is zero-based, as DatePicker gives it. The time picker opens at the current hour and
     * minute.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        reminderCalendar = Calendar.getInstance();
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, month);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        bundle.putInt("Hour", calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("Minute", calendar.get(Calendar.MINUTE));
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        timePickerDialogFragment.setListener(this);
        timePickerDialogFragment.setArguments(bundle);
        timePickerDialogFragment.show(getChildFragmentManager(), "TimePickerDialogFragment");
        ((ActivityMenu) getActivity()).initializeDialogs(null, timePickerDialogFragment, null, null);

    }

    /**
     * Completes the reminder time; the seconds and milliseconds are still those from when the date
     * was picked. If today is chosen at 10:15 and 09:00 is picked, the time lies in the past, so a
     * toast appears and nothing is scheduled.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Log.d("time", "onTimeSet: hour " + hourOfDay);
        Log.d("time", "onTimeSet: min " + minute);
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        if (reminderCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            Toast.makeText(view.getContext(), getString(R.string.cant_set_reminder_for_past_date), Toast.LENGTH_SHORT).show();
        } else {
            NotificationScheduler.setReminder(view.getContext(), ReminderAlarmReceiver.class, reminderCalendar, mNotificationItemModel);
            // The icon changes only if onReminderClick recorded a row view.
            if (mInboxItemView != null) {
                ((TextView) mInboxItemView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.notification_yellow, 0, 0, 0);
            }
            // Marks the item as having a reminder and redraws the list so the change shows.
            mAdapter.getIsReminderEnabledMap().put(mNotificationItemModel.getMoeId(), true);
            mListView.invalidateViews();
        }

    }

    /**
     * Each broadcast rereads every stored reminder and installs the adapter again through
     * setAdapter.
     */
    public class ReminderBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkDbForSetReminders();
        }
    }
}
