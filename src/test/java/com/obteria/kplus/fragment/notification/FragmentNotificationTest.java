/*
 * Robolectric tests for the notification inbox tab and the reminders set from its rows. Pushes go
 * through the push library's message listener before the app starts, and openInbox then launches
 * ActivitySplash, follows it into ActivityMenu, switches the pager to the inbox page and waits
 * until every stored message has a row. Each test then drives a row's "remind me" view and checks
 * the result in three places: the AlarmManager shadow, the ReminderInfoRepository store (read back
 * through storedReminders), and the bell or yellow icon on the row. setUp empties the repository
 * first, because stored reminders decide both how rows are drawn and which alarms exist. Helpers
 * that read dialogs or toasts idle the main looper first, since those are posted to it.
 */
package com.obteria.kplus.fragment.notification;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.push.PushManager;
import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivityMoreFeatures;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.nativereminder.ReminderInfoEntity;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.reminder.NotificationScheduler;
import com.obteria.kplus.reminder.ReminderAlarmReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentNotificationTest {

    /**
     * The application context; every service, repository and content query in these tests goes
     * through it, so they all share one state.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only inspected through its shadow: alarm() reads the next alarm scheduled on it.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    /**
     * menu, inbox and list are set only by openInbox, so row, remindMe, badge and shownDialogOf
     * must not run before it.
     */
    private ActivityMenu menu;
    private FragmentNotification inbox;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Reminders stored by an earlier test would mark rows and arm alarms here, so the store is
        // emptied and the assertion confirms the clear reached it.
        new ReminderInfoRepository(context).clearAllReminder();
        assertTrue(storedReminders().isEmpty());
    }

    // ---- helpers ----

    private static String utc(long millis) {
        // The literal 'Z' and the UTC zone together give an ISO-style instant, and Locale.ENGLISH
        // keeps the digits ASCII; for example 0 formats as 1970-01-01T00:00:00Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    /** A MoEngage push as the SDK hands it over, its deep link in DLDATA. */
    private static Bundle push(String title, JSONObject dlData) {
        // gcm_alert is the title plus " message", which is why the first test expects "Help
        // message" as the row's body text.
        Bundle extras = new Bundle();
        extras.putString("push_from", "moengage");
        extras.putString("gcm_title", title);
        extras.putString("gcm_alert", title + " message");
        extras.putString("DLDATA", dlData.toString());
        return extras;
    }

    private static Bundle reminderPush(String title, String screenName, long startMillis) throws Exception {
        // Every reminder push carries the same channel and program ids; only the title, screen
        // name and start time vary between tests.
        JSONObject dlData = new JSONObject().put("ScreenName", screenName).put("IsReminderEnabled", true)
                .put("ChannelId", "101").put("ProgramId", "P-7");
        // A start of 0 leaves ProgramStartDateTime out entirely, which the VOD and browser tests
        // use to reach the date and time pickers instead of the offset list.
        if (startMillis != 0) {
            dlData.put("ProgramStartDateTime", utc(startMillis));
        }
        return push(title, dlData);
    }

    /** Receives the pushes (app closed), starts the app from the launcher and opens the notification tab. */
    private void openInbox(Bundle... pushes) throws Exception {
        // The pushes are received before any activity exists, so the inbox has to read them from
        // storage when it opens.
        for (Bundle extras : pushes) {
            PushManager.getInstance().getMessageListener().onMessageReceived(context, extras);
        }
        // StandInBackend is started before the splash screen, whose finishing the next wait
        // depends on.
        StandInBackend.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The menu is built from the intent the splash screen started, so it opens the way a
        // launcher start would.
        StandInBackend.waitFor(splash::isFinishing);
        menu = Robolectric.buildActivity(ActivityMenu.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ViewPager pager = menu.findViewById(R.id.activity_menu_main_content_view_pager);
        // Page 3 is the inbox; badge() reads the custom view of tab 3 for the same reason.
        pager.setCurrentItem(3);
        // The fragment and its view are created asynchronously after the page change, so both must
        // exist before the list is read.
        StandInBackend.waitFor(() -> findInbox() != null && findInbox().getView() != null);
        inbox = findInbox();
        list = inbox.getView().findViewById(R.id.MOEInboxList);
        // The list counts as loaded once it has as many children as the message table has rows.
        StandInBackend.waitFor(() -> list.getChildCount() == inboxSize());
    }

    private int inboxSize() {
        // A null projection, selection and sort return every stored message; try-with-resources
        // closes the cursor even when getCount throws.
        try (Cursor cursor = context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Returns null until the menu has attached a FragmentNotification, which the wait in openInbox
     * relies on.
     */
    private FragmentNotification findInbox() {
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentNotification) {
                return (FragmentNotification) fragment;
            }
        }
        return null;
    }

    /**
     * Matches the title text exactly and scans only the list's current children, so a row that has
     * not been laid out counts as absent and fails the test with an AssertionError.
     */
    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textview_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private TextView remindMe(String title) {
        return row(title).findViewById(R.id.notification_inbox_remind_me_text_view);
    }

    /**
     * Reads the left compound drawable (index 0); a row without an icon gives false rather than an
     * exception, and the match is on the resource id the drawable was created from.
     */
    private static boolean showsDrawable(TextView view, int drawableId) {
        Drawable shown = view.getCompoundDrawables()[0];
        return shown != null && shadowOf(shown).getCreatedFromResId() == drawableId;
    }

    /**
     * Returns an empty string when the count view is hidden, so a missing badge is told apart from
     * a shown "0".
     */
    private String badge() {
        TabLayout tabs = menu.findViewById(R.id.menu_tab);
        TextView count = tabs.getTabAt(3).getCustomView().findViewById(R.id.notification_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * getAllReminders answers through a callback, so the one-element array lets the anonymous
     * class flag completion and waitFor polls that flag; onGetSingleReminder is not used for this
     * query.
     */
    private List<ReminderInfoEntity> storedReminders() {
        final List<ReminderInfoEntity> stored = new ArrayList<>();
        final boolean[] done = {false};
        new ReminderInfoRepository(context).getAllReminders(new ReminderInfoRepository.FetchReminderList() {
            @Override
            public void onSuccess(List<ReminderInfoEntity> reminders) {
                stored.addAll(reminders);
                done[0] = true;
            }

            @Override
            public void onGetSingleReminder(ReminderInfoEntity reminder) {
            }
        });
        // InterruptedException is rethrown as an AssertionError so the helper can run inside
        // waitFor lambdas that declare no checked exceptions.
        try {
            StandInBackend.waitFor(() -> done[0]);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return stored;
    }

    /**
     * Null means no alarm is armed, which is what the refusal tests assert.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first commits the posted dialog fragment; it is looked up by tag in the inbox's child
     * fragment manager, and a missing fragment ends in a NullPointerException.
     */
    private Dialog shownDialogOf(String tag) {
        idle();
        return ((DialogFragment) inbox.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The offset choices are read from the most recently shown dialog, which is why the rules test
     * dismisses each one before the next click.
     */
    private ListView offsetList() {
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
    }

    // ---- jobs ----

    @Test
    public void inboxListsMessagesAndTappingOneMarksItReadOpensItsScreenAndLowersTheBadge() throws Exception {
        // Both pushes start unread, so the badge shows 2 before anything is tapped.
        openInbox(push("Help", new JSONObject().put("ScreenName", "FAQ")),
                push("Offer", new JSONObject().put("ScreenName", "EXTERNAL_BROWSER").put("URL", "https://www.example.com/")));
        assertEquals("2", badge());
        assertEquals(View.VISIBLE, row("Help").findViewById(R.id.notification_inbox_unread_notification_indicator).getVisibility());
        assertEquals("Help message", ((TextView) row("Help").findViewById(R.id.expandable_text)).getText().toString());

        View help = row("Help");
        int position = list.getPositionForView(help);
        // performItemClick goes through the list's item click listener with the row's real
        // position and id, as a tap would.
        list.performItemClick(help, position, list.getItemIdAtPosition(position));
        idle();

        // Reading one message leaves one unread, and the tab badge follows the same count.
        assertEquals(1, MoEHelper.getInstance(context).getUnreadMessagesCount());
        assertEquals("1", badge());
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityMoreFeatures.class.getName(), opened.getComponent().getClassName());
        // The FAQ screen name opens ActivityMoreFeatures with the name extra "faq".
        assertEquals("faq", opened.getStringExtra("name"));
        // The unread dot is cleared only when the list refreshes, so it is waited for rather than
        // asserted at once.
        StandInBackend.waitFor(() -> row("Help").findViewById(R.id.notification_inbox_unread_notification_indicator).getVisibility() == View.GONE);
    }

    @Test
    public void reminderPickedFromOffsetListIsStoredAndArmedAndWhenDueIsShownAndClearedInTheOpenInbox() throws Exception {
        // A start two hours ahead keeps every offset in the future, so all 4 entries are offered.
        long start = System.currentTimeMillis() + 2 * 3600_000L;
        openInbox(reminderPush("Match", "BROADCAST", start));
        assertTrue(showsDrawable(remindMe("Match"), R.drawable.ic_notification_inbox_bell));

        remindMe("Match").performClick();
        ListView offsets = offsetList();
        assertEquals(4, offsets.getAdapter().getCount());
        assertEquals(menu.getString(R.string.five_minute_before), offsets.getAdapter().getItem(1));
        // Entry 1 is the five-minutes-before choice checked just above.
        offsets.performItemClick(offsets.getChildAt(1), 1, 1);
        StandInBackend.waitFor(() -> storedReminders().size() == 1);

        // Five minutes before the start, truncated to a whole minute: if start minus 300000 were
        // 3600059999 ms, dividing by 60000 gives 60000 and multiplying back gives 3600000000.
        long expected = (start - 5 * 60_000L) / 60_000L * 60_000L;
        assertEquals(expected, alarm().triggerAtTime);
        List<ReminderInfoEntity> stored = storedReminders();
        assertEquals(expected, stored.get(0).getReminderTime());
        assertEquals("BROADCAST", stored.get(0).getScreenName());
        assertTrue(showsDrawable(remindMe("Match"), R.drawable.notification_yellow));

        // The alarm goes off: a notification, the row gone, and the open inbox drops the mark.
        PendingIntent operation = alarm().operation;
        // The shadow alarm manager only records alarms, so the receiver is called by hand with the
        // intent the alarm's PendingIntent would deliver.
        new ReminderAlarmReceiver().onReceive(context, shadowOf(operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver removes the stored reminder asynchronously, so the store is polled until it
        // is empty.
        StandInBackend.waitFor(() -> storedReminders().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Match", shown.extras.getCharSequence("android.title").toString());
        // Tapping the notification reopens the app through ActivitySplash and carries the
        // ScreenName along.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
        assertEquals("BROADCAST", tap.getStringExtra("ScreenName"));
        // Once the reminder is gone, the still-open inbox row goes back to the bell icon without
        // being reopened.
        StandInBackend.waitFor(() -> showsDrawable(remindMe("Match"), R.drawable.ic_notification_inbox_bell));
    }

    @Test
    public void storedReminderShowsMarkedAndCancellingItRemovesAlarmAndRow() throws Exception {
        // The push is received first so that a message titled "Film" exists for the reminder to
        // mark.
        Bundle extras = reminderPush("Film", "LIVE_TV_PROGRAM", System.currentTimeMillis() + 3600_000L);
        PushManager.getInstance().getMessageListener().onMessageReceived(context, extras);
        // The reminder is stored directly through NotificationScheduler, 50 minutes ahead, without
        // using the inbox UI.
        NotificationItemModel item = new NotificationItemModel();
        item.setMoeId(1);
        item.setScreenName("LIVE_TV_PROGRAM");
        item.setTitle("Film");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 50);
        NotificationScheduler.setReminder(context, ReminderAlarmReceiver.class, at, item);
        StandInBackend.waitFor(() -> storedReminders().size() == 1);
        // The stored moeId is read back so it can be checked against the list's item id.
        long moeId = storedReminders().get(0).getMoeId();

        openInbox();
        StandInBackend.waitFor(() -> showsDrawable(remindMe("Film"), R.drawable.notification_yellow));
        // The row's item id equals the stored reminder's moeId, which is how the row and the
        // reminder are matched.
        assertEquals(moeId, list.getItemIdAtPosition(0));

        remindMe("Film").performClick();
        idle();
        Dialog cancel = ShadowDialog.getLatestDialog();
        // The cancel dialog fills in the reminder time asynchronously, and "yes" is only pressed
        // once that text has appeared.
        StandInBackend.waitFor(() -> !((TextView) cancel.findViewById(R.id.textview_reminder_time)).getText().toString().isEmpty());
        cancel.findViewById(R.id.button_yes).performClick();
        StandInBackend.waitFor(() -> storedReminders().isEmpty());

        // Cancelling removes the alarm as well as the stored reminder.
        assertNull(alarm());
        assertTrue(showsDrawable(remindMe("Film"), R.drawable.ic_notification_inbox_bell));
    }

    @Test
    public void vodReminderIsSetThroughTheDateAndTimePickers() throws Exception {
        // With no start time, a VOD_CATALOG reminder goes through a date picker and then a time
        // picker.
        openInbox(reminderPush("Series", "VOD_CATALOG", 0));

        remindMe("Series").performClick();
        DatePickerDialog date = (DatePickerDialog) shownDialogOf("DatePickerDialogFragment");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) shownDialogOf("TimePickerDialogFragment");
        // The time picker leaves the seconds at zero, which the assertion on the trigger time's
        // SECOND checks.
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackend.waitFor(() -> storedReminders().size() == 1);

        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm().triggerAtTime);
        // Day of year, hour and minute of the alarm must match the picked date and time.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(21, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        assertEquals(0, when.get(Calendar.SECOND));
        assertEquals("VOD_CATALOG", storedReminders().get(0).getScreenName());
        assertTrue(showsDrawable(remindMe("Series"), R.drawable.notification_yellow));
    }

    // ---- rules ----

    @Test
    @Config(qualifiers = "w320dp-h900dp")
    public void offsetListOffersOnlyOffsetsBeforeTheStartAndPastOrUnreadableTimesAreRefused() throws Exception {
        // The tall screen qualifier lets all four rows be laid out as list children, which row()
        // needs in order to find them.
        long now = System.currentTimeMillis();
        openInbox(reminderPush("Soon", "BROADCAST", now + 10 * 60_000L),
                reminderPush("Now", "BROADCAST", now + 3 * 60_000L),
                reminderPush("Over", "BROADCAST", now - 60_000L),
                push("Odd", new JSONObject().put("ScreenName", "BROADCAST").put("IsReminderEnabled", true)
                        .put("ProgramStartDateTime", "tomorrow 8pm")));

        remindMe("Soon").performClick();
        // Only offsets that still lie in the future are listed: ten minutes ahead leaves 2 of the
        // 4 entries.
        assertEquals(2, offsetList().getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        remindMe("Now").performClick();
        // Three minutes ahead leaves only 1 entry.
        assertEquals(1, offsetList().getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        remindMe("Over").performClick();
        idle();
        // A start time already in the past is refused with a toast and no dialog.
        assertEquals(menu.getString(R.string.unable_to_set_reminder), ShadowToast.getTextOfLatestToast());
        remindMe("Odd").performClick();
        idle();
        // A start time that cannot be parsed gets its own message, and a REMINDER_CANCELLED event
        // is tracked.
        assertEquals(menu.getString(R.string.set_reminder_invalid_date_time_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(MoEHelper.getInstance(context).getTrackedEvents().stream().anyMatch(e -> e.startsWith("REMINDER_CANCELLED")));
        // None of the refused or dismissed attempts armed an alarm or stored anything.
        assertNull(alarm());
        assertTrue(storedReminders().isEmpty());
    }

    @Test
    public void pickedTimeEarlierThanNowIsRefused() throws Exception {
        openInbox(reminderPush("Series", "EXTERNAL_BROWSER", 0));

        remindMe("Series").performClick();
        DatePickerDialog date = (DatePickerDialog) shownDialogOf("DatePickerDialogFragment");
        // The date picker is confirmed with its initial date, so midnight on that date is earlier
        // than now.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) shownDialogOf("TimePickerDialogFragment");
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A picked time in the past is refused after both pickers, leaving nothing armed or
        // stored.
        assertEquals(menu.getString(R.string.cant_set_reminder_for_past_date), ShadowToast.getTextOfLatestToast());
        assertNull(alarm());
        assertTrue(storedReminders().isEmpty());
    }
}
