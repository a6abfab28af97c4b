/*
 * Static helpers shared across screens, all reaching the application context through context()
 * instead of holding one. Form-factor checks drive the grid and slider sizes. The language helpers
 * map the stored preference to the codes that the server, the VOD service and the REST API expect.
 * The time helpers convert between UTC text, local calendars and millis, and derive guide windows
 * from a channel's start-over length. The parental helpers read the threshold and pause time from
 * the session's app config, falling back to constants, and the push helpers move deep-link data
 * between JSON, Bundles, stored reminders and notifications.
 */
package com.obteria.kplus.utility;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.moe.pushlibrary.PayloadBuilder;
import com.obteria.kplus.BuildConfig;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.font.FontCache;
import com.obteria.kplus.model.ModelDay;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelTime;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.nativereminder.ReminderInfoEntity;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;

/**
 * The app's shared helpers: form factor, views, resources, logging, language, time and EPG
 * arithmetic, request signing, parental rating and push payloads.
 */
public class UtilityCommon {

    /**
     * Tag for the output of printStackTrace and printBundle.
     */
    private static final String TAG = "KPlus";
    /**
     * UTC text format used both to parse server times and to build guide request times. A time
     * with milliseconds, or with an offset other than a literal Z, will not parse.
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** Requests of the program guide and VOD are rounded to this window so caches can reuse them. */
    private static final long REQUEST_ROUNDING_MILLIS = 5 * 60 * 1000L;
    /** Days offered by the broadcast schedule's day spinner, today first. */
    private static final int EPG_DAYS = 7;
    /** Minutes a paused adult content may stay paused before the passcode is asked again. */
    private static final int DEFAULT_PAUSE_TIMEOUT_MINUTES = 5;
    /**
     * Used when the config has no threshold, or its text holds no integer.
     */
    private static final int DEFAULT_PG_THRESHOLD = 18;

    /**
     * Resources, system services and toasts here come from the application-wide context from
     * ApplicationKPlus. Methods that need an Activity or a view context take it as a parameter.
     */
    private static Context context() {
        return ApplicationKPlus.getContext();
    }

    // ---- form factor ----

    public static boolean isTablet() {
        // Size class LARGE or XLARGE counts as a tablet. The mask keeps only the size bits, and
        // the size constants grow with screen size, so >= admits both.
        return (context().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMobile() {
        return !isTablet();
    }

    private static boolean isLandscape() {
        return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTabletPortrait() {
        return isTablet() && !isLandscape();
    }

    public static boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    }

    /** Columns of the VOD grids. */
    public static int getGridSpanSize() {
        if (isTablet()) {
            return isLandscape() ? 5 : 4;
        }
        return isLandscape() ? 4 : 2;
    }

    /** Items on one page of a VOD slider. */
    public static int getSliderItemSpanSize() {
        return isTablet() ? (isLandscape() ? 5 : 4) : (isLandscape() ? 4 : 3);
    }

    /** Gives a poster the grid's column width and a 3:2 height. */
    public static ImageView resizeImageViewAccordingScreenSize(ImageView imageView) {
        // The width per column ignores item spacing. For example, a 1080 px wide phone in portrait
        // has 2 columns, giving 540 px wide and 810 px tall. A view without layout params is
        // returned unchanged.
        int width = context().getResources().getDisplayMetrics().widthPixels / getGridSpanSize();
        if (imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = width * 3 / 2;
        }
        return imageView;
    }

    // ---- views ----

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void invisibleView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void notifyDataSetChanged(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public static void hideKeyBoard(Activity activity) {
        // A null activity, or one with no focused view, means there is no keyboard window to
        // close, so nothing happens.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(View view) {
        if (view != null) {
            // Focus is requested first because showSoftInput acts on the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Gives a text view the Open Sans face of its style (bold, italic). */
    public static void setCustomFont(TextView textView, AttributeSet attrs) {
        // A view with no typeface counts as NORMAL and gets the regular face; only the style bits
        // choose the file.
        int style = textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle();
        String font;
        switch (style) {
            case Typeface.BOLD:
                font = "fonts/OpenSans-Bold.ttf";
                break;
            case Typeface.ITALIC:
                font = "fonts/OpenSans-Italic.ttf";
                break;
            case Typeface.BOLD_ITALIC:
                font = "fonts/OpenSans-BoldItalic.ttf";
                break;
            default:
                font = "fonts/OpenSans-Regular.ttf";
                break;
        }
        Typeface typeface = FontCache.getFont(textView.getContext(), font);
        // When FontCache returns no typeface, the view keeps its current one.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /** The title resource in bold followed by the text, e.g. "Director: name". */
    public static CharSequence getSpannableText(int titleResId, String text) {
        // The bold span covers the title and its ": " separator, from 0 to the title's length. A
        // null text leaves just the bold title.
        String title = getStringValue(titleResId) + ": ";
        SpannableString spannable = new SpannableString(title + (text == null ? "" : text));
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Fills the program info views of a screen (title, sub title, synopsis); empty for no program. */
    public static void updateProgramInfoView(View root, Program program) {
        if (root == null) {
            return;
        }
        TextView title = (TextView) root.findViewById(R.id.program_title);
        TextView subTitle = (TextView) root.findViewById(R.id.program_sub_title);
        TextView synopsis = (TextView) root.findViewById(R.id.program_synopsys);
        // Each view is optional: a layout without one of these ids simply skips it.
        if (title != null) {
            title.setText(program == null ? getStringValue(R.string.error_no_program_info) : program.getTitle());
        }
        if (subTitle != null) {
            subTitle.setText(program == null ? "" : program.getProgramStartTime() + " - " + program.getProgramEndTime());
        }
        if (synopsis != null) {
            synopsis.setText(program == null ? "" : program.getDescription());
        }
    }

    /** Shows the unread count on the bell ("99+" above the maximum), hides it at 0. */
    public static void updateNotificationCountOnBellIcon(TextView textView, int count) {
        if (textView == null) {
            return;
        }
        if (count <= 0) {
            hideView(textView);
        } else {
            // If the maximum is 99, a count of 150 shows "99+" and a count of 42 shows "42".
            int max = context().getResources().getInteger(R.integer.max_message_count_displayed);
            textView.setText(count <= max ? String.valueOf(count) : max + "+");
            showView(textView);
        }
    }

    /** Shows the lock icon on adult rated contents. */
    public static void checkContentRating(ModelContent content, ImageView lockIcon) {
        // A null content or null additional info means no rating, and isAdultRated(null) is false,
        // so the icon is hidden.
        String rating = content == null || content.getAdditionalInfo() == null ? null : content.getAdditionalInfo().getRating();
        if (isAdultRated(rating)) {
            showView(lockIcon);
        } else {
            hideView(lockIcon);
        }
    }

    public static String getEditTextString(EditText editText) {
        // Surrounding spaces are removed, so a field holding only spaces gives an empty string.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    // ---- resources ----

    public static String getStringValue(int resId) {
        return context().getString(resId);
    }

    public static String getStringValue(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColorValue(int resId) {
        // getColor with a null theme resolves the color without theme attributes.
        return context().getResources().getColor(resId, null);
    }

    public static float getDimensionValue(int resId) {
        return context().getResources().getDimension(resId);
    }

    public static int getIntegerValue(int resId) {
        return context().getResources().getInteger(resId);
    }

    /** The month's name in the app's language, followed by a space ("January "). */
    public static String getMonthNameString(int monthIndex) {
        // Day 1 is set before the month so the date cannot roll over: on the 31st, setting
        // February with day 31 would land in March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthIndex);
        // Names come from the device's default locale, and the trailing space is part of the
        // result.
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime()) + " ";
    }

    // ---- logging and toasts ----

    public static void log(String tag, String message) {
        // Debug messages are dropped in release builds, and String.valueOf turns a null message
        // into the text "null".
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void loge(String tag, String message) {
        // Unlike log, errors are written in every build.
        Log.e(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        if (BuildConfig.DEBUG && throwable != null) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    public static void printBundle(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Entries go through log, so they appear only in debug builds.
                log(TAG, key + " = " + bundle.get(key));
            }
        }
    }

    public static void displayToast(String message) {
        // Uses the application context, so it needs no Activity. Like any Toast it must run on a
        // thread with a Looper, normally the main thread.
        Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
    }

    /** A toast for developers, shown in debug builds only. */
    public static void displayToastDeveloper(String message) {
        if (BuildConfig.DEBUG) {
            displayToast(message);
        }
    }

    /** Tells the user that a push's deep link could not be followed, with its error code. */
    public static void showDeepLinkError(Context context, String code, String message) {
        log("DeepLink", code + ": " + message);
        // The code follows the message in parentheses and the toast uses LENGTH_LONG; the log line
        // goes out only in debug builds.
        Toast.makeText(context, message + " (" + code + ")", Toast.LENGTH_LONG).show();
    }

    // ---- navigation and app ----

    public static void launchActivity(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void openAppOnGooglePlay(Activity activity) {
        String packageName = activity.getPackageName();
        // The market: scheme opens the Play Store app. When no app handles it, the
        // ActivityNotFoundException path opens the same page in a browser.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkOnline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline. Connected
        // means the link is up, not that the internet is reachable.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getAppVersionName() throws PackageManager.NameNotFoundException {
        // Returns this package's versionName. The checked exception is left to the caller, as
        // requestCommonParams shows.
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
    }

    /**
     * Most time helpers below read the clock through this one method.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // ---- language ----

    public static String getSelectedLanguage() {
        return UtilitySharedPreference.getSelectedLanguage();
    }

    public static void setSelectedLanguage(String language) {
        UtilitySharedPreference.setSelectedLanguage(language);
    }

    private static boolean isEnglish() {
        // Any stored language other than ENGLISH, including none, counts as Vietnamese in the
        // three code helpers below; equals on the constant also handles a null preference.
        return UtilitySharedPreference.ENGLISH.equals(getSelectedLanguage());
    }

    /** "en" or "vi": the Lang of the texts the server sends. */
    public static String getApplicationCurrentLanguageCodeString() {
        return isEnglish() ? "en" : "vi";
    }

    /** "en-GB" or "vi-VN": the language of the VOD service. */
    public static String getApplicationCurrentLanguageCodeStringForVOD() {
        return isEnglish() ? "en-GB" : "vi-VN";
    }

    /** The language parameter of the REST API. */
    public static String getApiLanguageParamValue() {
        return isEnglish() ? "eng" : "vie";
    }

    /**
     * The text of the app's language from a list of texts per language; the first one if none
     * matches (or, with emptyIfNotFound, an empty text).
     */
    public static String getDisplayTextAccordingToSelectedLanguage(List<ModelDisplayText> texts, boolean emptyIfNotFound) {
        // A null or empty list gives an empty string before any language is checked.
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        String language = getApplicationCurrentLanguageCodeString();
        for (ModelDisplayText text : texts) {
            // Matching is by lowercased prefix, so "en", "EN" and "en-GB" all match English. Null
            // entries and entries with a null language are skipped.
            if (text != null && text.getLang() != null && text.getLang().toLowerCase(Locale.ENGLISH).startsWith(language)) {
                return text.getText();
            }
        }
        // The fallback is the first entry's text, or empty when emptyIfNotFound is set or that
        // entry is null.
        return emptyIfNotFound || texts.get(0) == null ? "" : texts.get(0).getText();
    }

    /** The thematic group with the id, from the VOD menu of the app's language. */
    public static ModelThematicGroup getThematicAccordingToLanguage(long menuId) {
        // The session map is keyed by VOD language code ("en-GB" or "vi-VN"). A menu id that
        // exists only in the other language's list therefore returns null.
        List<ModelThematicGroup> groups = SessionManager.getInstance().getThematicResponseMap().get(getApplicationCurrentLanguageCodeStringForVOD());
        if (groups != null) {
            for (ModelThematicGroup group : groups) {
                // The first group with this menu id wins.
                if (group.getMenuId() == menuId) {
                    return group;
                }
            }
        }
        return null;
    }

    // ---- menu ----

    /** Features of a menu level from the titles and names arrays, each with the given sub features. */
    public static List<Feature> createList(int level, String[] titles, String[] names, List<Feature> subFeatures) {
        List<Feature> features = new ArrayList<>();
        // Loops over names, so titles must be at least as long, or an index error follows. Each
        // title fills both the short and the long local title.
        for (int i = 0; i < names.length; i++) {
            Feature feature = new Feature();
            feature.setName(names[i]);
            feature.setLocalTitle(titles[i]);
            feature.setLocalLongTitle(titles[i]);
            // Only entries named "more" on levels above 1 get the sub features, and every such
            // entry holds the same list instance.
            if (level > 1 && "more".equals(names[i])) {
                feature.setListSubFeature(subFeatures);
            }
            features.add(feature);
        }
        return features;
    }

    // ---- time ----

    public static String getCurrentDateTime(String pattern) {
        // Formats the current time in the device's zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(currentTimeMillis()));
    }

    public static String getFormattedDate(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Uses the calendar's own zone, so a UTC calendar prints UTC wall time instead of local
        // time.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String getFormattedDateTime(long millis, String pattern) {
        // Uses the device's default zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A reminder time as "dd-MM-yyyy hh:mm a". */
    public static String getFormattedTime(long millis) {
        // 12-hour clock with an am/pm marker; the pattern has two spaces between the date and the
        // time.
        return getFormattedDateTime(millis, "dd-MM-yyyy  hh:mm a");
    }

    /** "HH:mm" of a calendar. */
    public static String getHourAndMinutes(Calendar calendar) {
        return getFormattedDate(calendar, "HH:mm");
    }

    /** A duration in milliseconds as "HH:mm:ss". */
    public static String getHourAndMinutes(long millis) {
        // Negative durations show as 00:00:00, and hours are not capped at 24. For example,
        // 90061000 ms is 90061 s, giving 25:01:01.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String getHourAndMinutes(int seconds) {
        // Widened to long before multiplying so large second counts cannot overflow int; 3725
        // gives 01:02:05.
        return getHourAndMinutes(seconds * 1000L);
    }

    /** A UTC time "yyyy-MM-dd'T'HH:mm:ss'Z'" as a calendar of the device's zone; null if it can't be read. */
    public static Calendar convertUTCTimeToLocalTime(String utcDateTime) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. Its
            // zone is UTC so the trailing Z is read as UTC, while the returned calendar keeps the
            // device zone.
            SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(utcDateTime.trim()));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            printStackTrace(e);
            return null;
        }
    }

    /** A UTC time less the given seconds (e.g. a start-over length), in millis. */
    public static long convertUTCStringInTimeInMillis(String utcDateTime, int secondsBefore) {
        Calendar calendar = convertUTCTimeToLocalTime(utcDateTime);
        // An unreadable time falls back to now. For example, 10:00:00 UTC with 1800 seconds gives
        // the millis of 09:30:00 UTC.
        long millis = calendar == null ? currentTimeMillis() : calendar.getTimeInMillis();
        return millis - secondsBefore * 1000L;
    }

    /** Rounds a start time down to the minute. */
    public static long getRoundOffValueForStartDateTime(long millis) {
        // Subtracting the remainder drops seconds and millis: 125500 ms becomes 120000.
        return millis - (millis % 60000L);
    }

    /** "Today", "Yesterday" or the date of a message time. */
    public static String getRelativeTimeDisplayDate(Context context, Date date) {
        // With DAY_IN_MILLIS as the smallest unit, the result counts whole days rather than hours
        // or minutes.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /** Whether a content paused at the time has stayed paused longer than the config allows. */
    public static boolean isPauseTimeOutWindowOver(long pauseTimeMillis) {
        // The config's pause time overrides the 5-minute default when it parses as an integer. A
        // missing config or unparsable text keeps the default.
        int minutes = DEFAULT_PAUSE_TIMEOUT_MINUTES;
        GetAppConfigDirect config = SessionManager.getInstance().getAppConfigDirect();
        if (config != null && config.getMain() != null) {
            Integer configured = getIntValueFromString(config.getMain().getPgPauseTime());
            if (configured != null) {
                minutes = configured;
            }
        }
        // The comparison is strictly greater: with 5 minutes, a pause 300000 ms ago is not yet
        // over, while one 300001 ms ago is.
        return currentTimeMillis() - pauseTimeMillis > minutes * 60000L;
    }

    /** Whether the position (ms from the program start) is before now. */
    public static boolean isBeforeNow(long programStartMillis, int positionMillis) {
        // The position is an offset from the program start, so a 10:00 start plus 1800000 ms means
        // 10:30.
        return programStartMillis + positionMillis < currentTimeMillis();
    }

    /**
     * Where a position (ms from the program start) falls in a channel's archive: 1 inside it,
     * 2 ahead of the live point, 3 before the archive's end (expired).
     */
    public static int isWithinArchiveBoundsUTC(long programStartMillis, int positionMillis, long archiveEndUTCMillis) {
        // The ahead-of-live check runs first, so it decides when both would apply. The bounds
        // count as inside: a position equal to now or to the archive end returns 1.
        long position = programStartMillis + positionMillis;
        if (position > currentTimeMillis()) {
            return 2;
        }
        if (position < archiveEndUTCMillis) {
            return 3;
        }
        return 1;
    }

    /** The number in a string ("12" → 12); null if it has none. */
    public static Integer getIntValueFromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed and a sign is accepted, so " -5 " gives -5. Decimals,
            // empty text and values outside the int range give null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The digits of a string as a number ("NC-17" → 17, "PC-1607" → 1607); 0 if it has none. */
    public static int extractIntFromString(String value) {
        if (value == null) {
            return 0;
        }
        // Every non-digit is stripped, so separate digit groups join: "T1-8" becomes 18. A digit
        // string beyond the int range fails to parse and gives 0.
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- EPG ----

    /** Fills the day spinner with today and the following days. */
    public static void setDaysOfWeek(Context context, List<ModelDay> days, Spinner spinner) {
        // The list is cleared and refilled in place, so the caller's list becomes the adapter's
        // backing list.
        days.clear();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(currentTimeMillis());
        // The time fields are zeroed so each entry's calendar is local midnight, the base that
        // calculateStartDateTimeForEPG adds the part of the day to.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
        for (int i = 0; i < EPG_DAYS; i++) {
            // Each entry gets its own clone, because adding days to one shared calendar would move
            // every entry. add with DAY_OF_MONTH rolls over month and year ends.
            Calendar calendar = (Calendar) day.clone();
            calendar.add(Calendar.DAY_OF_MONTH, i);
            days.add(new ModelDay(format.format(calendar.getTime()), calendar));
        }
        // ArrayAdapter shows each ModelDay through its toString, the formatted title.
        ArrayAdapter<ModelDay> adapter = new ArrayAdapter<>(context, R.layout.spinner_date_time_text_view, days);
        adapter.setDropDownViewResource(R.layout.spinner_date_time_drop_down_text_view);
        spinner.setAdapter(adapter);
    }

    /** Fills the time spinner with the parts of a day (full day, morning, afternoon, evening). */
    public static void setTime(Context context, List<ModelTime> times, Spinner spinner) {
        times.clear();
        // Entries are added in spinner order, with the full day first.
        times.add(new ModelTime(R.string.full));
        times.add(new ModelTime(R.string.morning));
        times.add(new ModelTime(R.string.afternoon));
        times.add(new ModelTime(R.string.evening));
        ArrayAdapter<ModelTime> adapter = new ArrayAdapter<>(context, R.layout.spinner_date_time_text_view, times);
        adapter.setDropDownViewResource(R.layout.spinner_date_time_drop_down_text_view);
        spinner.setAdapter(adapter);
    }

    /** The start of the chosen part of the chosen day, in millis. */
    public static long calculateStartDateTimeForEPG(ModelDay day, ModelTime time) {
        // Adds the part's offset to the day's midnight. For example, an offset of 21600000 ms
        // gives 06:00 of that day.
        return day.getCalendar().getTimeInMillis() + time.getStartMilliseconds();
    }

    /** Whether the first day offered is no longer today (the date changed since it was built). */
    public static boolean checkCalendarDateChanged(List<ModelDay> days) {
        // A null or empty list means there is nothing to refresh, so the result is false.
        if (days == null || days.isEmpty()) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentTimeMillis());
        Calendar first = days.get(0).getCalendar();
        // Comparing year and day-of-year instead of millis ignores the time of day, so any moment
        // after local midnight of a new day returns true.
        return first.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || first.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR);
    }

    /** The start of a channel's guide: now less its start-over length, rounded to the minute. */
    public static long getStartDateTimeWithRespectToStartOverLength(int startOverLengthSeconds) {
        // With 7200 seconds of start-over at 10:37:25, the guide starts at 08:37:00.
        return getRoundOffValueForStartDateTime(currentTimeMillis() - startOverLengthSeconds * 1000L);
    }

    /** Minutes of a channel's guide: its start-over length and the next day. */
    public static int getStartWithinMinutesForSingleChannel(int startOverLengthSeconds) {
        // Integer division drops leftover seconds: 7250 seconds gives 120 + 1440 = 1560 minutes.
        return startOverLengthSeconds / 60 + 24 * 60;
    }

    /** The start of the guide of all channels: now less the longest start-over (minutes). */
    public static long getStartOverOrLiveDateTimeMillisForAllChannelsEpg(int maxStartOverLengthMinutes) {
        // Unlike the single-channel start, this value is not rounded here.
        return currentTimeMillis() - maxStartOverLengthMinutes * 60000L;
    }

    /** Minutes of the guide of all channels: the longest start-over and the next hours of live. */
    public static int getStartWithinMinutesForAllChannelsEpg(int maxStartOverLengthMinutes) {
        // A longest start-over of 120 minutes gives 300 minutes, reaching two hours back and three
        // hours ahead.
        return maxStartOverLengthMinutes + 3 * 60;
    }

    public static String getCommaSeparatedChannelIds(List<Channel> channels) {
        // A null or empty list gives an empty string. A comma goes before every id except the
        // first, so three channels give "a,b,c".
        StringBuilder ids = new StringBuilder();
        if (channels != null) {
            for (Channel channel : channels) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(channel.getChannelId());
            }
        }
        return ids.toString();
    }

    /** A guide request time rounded down to the rounding window. */
    public static long getRoundedTimeValueForProgramGuideRequest(long millis) {
        // 10:07:42 becomes 10:05:00, so requests made within the same five minutes carry the same
        // time.
        return millis - (millis % REQUEST_ROUNDING_MILLIS);
    }

    /** A time in millis as the guide API's UTC text. */
    public static String convertDateTimeStringToUTCDateTimeStringForProgramGuideRequest(long millis) {
        // Formats in UTC with a literal Z, the same pattern convertUTCTimeToLocalTime parses.
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The "t" parameter of the VOD requests: now rounded down to the rounding window. */
    public static String getRoundedTimeValueForVodRequest() {
        long now = currentTimeMillis();
        // Epoch millis as decimal text, always a multiple of 300000.
        return String.valueOf(now - (now % REQUEST_ROUNDING_MILLIS));
    }

    /** The program on air now; null if none. */
    public static Program getProgramWithinCurrentDeviceTime(List<Program> programs) {
        if (programs != null) {
            for (Program program : programs) {
                // The first match in list order wins, and the clock is read again for each program
                // checked.
                if (program.isTimeWithInProgramDuration(currentTimeMillis())) {
                    return program;
                }
            }
        }
        return null;
    }

    public static Program getProgramById(List<Program> programs, String programId) {
        if (programs != null && programId != null) {
            for (Program program : programs) {
                // Matches on content id. Calling equals on programId first keeps programs with a
                // null content id from throwing.
                if (programId.equals(program.getContentId())) {
                    return program;
                }
            }
        }
        return null;
    }

    /** The program of the channel on air at the time; null if none. */
    public static Program findNextOnAirProgram(Channel channel, long timeMillis) {
        // Same search as getProgramWithinCurrentDeviceTime, but at a given time and over the
        // channel's own list.
        if (channel != null && channel.getArrayListProgram() != null) {
            for (Program program : channel.getArrayListProgram()) {
                if (program.isTimeWithInProgramDuration(timeMillis)) {
                    return program;
                }
            }
        }
        return null;
    }

    /** The program after the one with the id, if it has started; null otherwise. */
    public static Program findNextStartOverProgram(Channel channel, String programId) {
        if (channel != null && channel.getArrayListProgram() != null) {
            List<Program> programs = channel.getArrayListProgram();
            // Stops one short of the end, so the last program and an unknown id both give null.
            for (int i = 0; i < programs.size() - 1; i++) {
                if (programs.get(i).getContentId().equals(programId)) {
                    Program next = programs.get(i + 1);
                    // The next entry is returned only if its start is at or before now.
                    return next.getStartDateMillis() <= currentTimeMillis() ? next : null;
                }
            }
        }
        return null;
    }

    // ---- parental control ----

    /** The config's parental threshold (age). */
    public static int getPGThreshold() {
        GetAppConfigDirect config = SessionManager.getInstance().getAppConfigDirect();
        if (config != null && config.getMain() != null) {
            // A config value that does not parse as a plain integer falls back to
            // DEFAULT_PG_THRESHOLD.
            Integer threshold = getIntValueFromString(config.getMain().getPgThreshold());
            if (threshold != null) {
                return threshold;
            }
        }
        return DEFAULT_PG_THRESHOLD;
    }

    /** Whether a rating ("C18", "T16", ...) is at or above the parental threshold. */
    public static boolean isAdultRated(String rating) {
        if (rating == null || rating.trim().isEmpty()) {
            return false;
        }
        // With a threshold of 18, "C18" gives 18 and is adult, while "T16" is not. A rating with
        // no digits gives 0 and is never adult.
        int age = extractIntFromString(rating);
        return age > 0 && age >= getPGThreshold();
    }

    /** Tells the menu whether the parental control entry may be selected (Otto). */
    public static void sendParentalControlSelectableEvent(boolean selectable) {
        // The event is a bare Boolean, so every subscriber to Boolean events receives it.
        OttoBusManager.getInstance().postEvent(Boolean.valueOf(selectable));
    }

    /** Forgets the passcode entered (or locked) for VOD contents and their pause time. */
    public static void clearPasscodeSessionForVodPlayer() {
        // Resets the passcode-entered, passcode-locked and pause-time session state together,
        // passing -1 with false or -1 to each setter.
        SessionManager.getInstance().setVodIsPasscodeEntered(-1, false);
        SessionManager.getInstance().setVodIsPasscodeLocked(-1, false);
        SessionManager.getInstance().setContentPauseTimeForVodPlayer(-1, -1);
    }

    // ---- requests ----

    /** The headers every REST request carries. */
    public static Map<String, String> requestCommonParams(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("DeviceId", String.valueOf(UtilitySharedPreference.getDeviceId()));
        headers.put("DeviceType", "mobile");
        headers.put("OsVersion", Build.VERSION.RELEASE);
        try {
            // If the package lookup fails, only the AppVersion header is left out; the other
            // headers are still sent.
            headers.put("AppVersion", getAppVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            printStackTrace(e);
        }
        // The header carries the short code "en" or "vi", not the "eng"/"vie" API parameter.
        headers.put("Accept-Language", getApplicationCurrentLanguageCodeString());
        return headers;
    }

    public static String urlEncodeString(String value) {
        try {
            // UTF-8 is always supported, so the fallback that returns the raw value is not
            // reached. Spaces become '+', not %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** A random hex nonce for a signed request. */
    public static String requestNonce() {
        // 16 random bytes from SecureRandom give 32 lowercase hex characters.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    public static String sha256Algorithm(String value) {
        try {
            // Hashes the UTF-8 bytes into 64 lowercase hex characters. Java platforms are required
            // to provide SHA-256, so the exception only wraps a case that cannot happen.
            return toHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hmacSha256Algorithm(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Both the key and the data are taken as UTF-8 text, and the result is 64 hex
            // characters. Any failure, including a null key or null data, surfaces as
            // IllegalStateException.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps a leading zero and formats a negative byte by its two's-complement value,
            // so every byte becomes exactly two characters: -1 becomes ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String getResponseBodyString(Response response) throws IOException {
        // A null body gives "". string() consumes and closes the body, so the body of the same
        // response cannot be read a second time.
        return response.body() == null ? "" : response.body().string();
    }

    // ---- push and reminders ----

    /** A push's DLDATA json as the extras the deep link code reads (keys trimmed, flags as booleans). */
    public static Bundle convertPushJSONToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Booleans stay booleans and JSON nulls are dropped. Every other value, numbers and
            // nested objects included, is stored as its string form. Keys are trimmed, and a key
            // that equals another after trimming overwrites it.
            Object value = json.get(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key.trim(), (Boolean) value);
            } else if (value != JSONObject.NULL) {
                bundle.putString(key.trim(), String.valueOf(value));
            }
        }
        return bundle;
    }

    /** A push payload string with the fields of its DLDATA json also at its top level. */
    public static String putDLDataAtTopLevel(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            // A payload without DLDATA comes back re-serialised but otherwise unchanged.
            if (json.has(PayloadUtils.DLDATA)) {
                Object dlData = json.get(PayloadUtils.DLDATA);
                // DLDATA may arrive as a nested object or as JSON text, and text is parsed here.
                // Text that is not a JSON object lands in the catch, which returns the original
                // payload untouched.
                JSONObject dl = dlData instanceof JSONObject ? (JSONObject) dlData : new JSONObject(dlData.toString());
                Iterator<String> keys = dl.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Top-level keys win: a DLDATA key that already exists at the top is not
                    // copied over.
                    if (!json.has(key)) {
                        json.put(key, dl.get(key));
                    }
                }
            }
            return json.toString();
        } catch (JSONException e) {
            return payload;
        }
    }

    /** The push extras a notification item stands for: its fields at the top level (read by ActivityMenu) and as DLDATA json. */
    public static Bundle getBundleFromNotificationModel(NotificationItemModel item) {
        Bundle bundle = new Bundle();
        JSONObject dlData = new JSONObject();
        // The two flags are set directly as booleans, outside the DLDATA json.
        bundle.putBoolean(PayloadUtils.DL_JSON_VALID, item.isJsonValid());
        bundle.putBoolean(PayloadUtils.KEY_NO_JSON, item.isJsonEmpty());
        try {
            // JSONObject.put with a null value removes the key, so null fields are absent from
            // both the json and the extras.
            dlData.put(PayloadUtils.SCREEN_NAME, item.getScreenName());
            dlData.put(PayloadUtils.CHANNEL_ID, item.getChannelId());
            dlData.put(PayloadUtils.CONTENT_ID, item.getContentId());
            dlData.put(PayloadUtils.PROGRAM_ID, item.getProgramId());
            dlData.put(PayloadUtils.URL, item.getUrl());
            dlData.put(PayloadUtils.PROGRAM_START_DATE_TIME, item.getProgramStartDateTime());
            dlData.put(PayloadUtils.THEMATIC_ID, item.getThematicID());
            dlData.put(PayloadUtils.SUBGROUP_ID, item.getSubgroupID());
            dlData.put(PayloadUtils.SERIES_ID, item.getSeriesID());
            // The same fields reach the top level through convertPushJSONToBundle, all as strings.
            bundle.putAll(convertPushJSONToBundle(dlData));
        } catch (JSONException e) {
            printStackTrace(e);
        }
        // This runs after the try, so even after a JSON error the extras hold DLDATA with the
        // fields put before the error.
        bundle.putString(PayloadUtils.DLDATA, dlData.toString());
        // A fixed key and value added to every bundle this method builds.
        bundle.putString("push_from", "moengage");
        return bundle;
    }

    /** Tracks on MoEngage that a reminder was set (or cancelled). */
    public static void sendReminderSetEventToMoengage(NotificationItemModel item, boolean isSet) {
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        payloadBuilder.putAttrString("TITLE", item.getTitle());
        payloadBuilder.putAttrString("SCREEN_NAME", item.getScreenName());
        payloadBuilder.putAttrString("PROGRAM_START_DATE_TIME", item.getProgramStartDateTime());
        // Both the event name and the REMINDER_SET attribute follow isSet.
        payloadBuilder.putAttrBoolean("REMINDER_SET", isSet);
        addSIDtoPayload(payloadBuilder);
        new MoengageAnalyticsManager().trackEvent(isSet ? "REMINDER_SET" : "REMINDER_CANCELLED", payloadBuilder);
    }

    /** Adds the subscriber id of the logged-in user to an event. */
    public static void addSIDtoPayload(PayloadBuilder payloadBuilder) {
        SessionManager session = SessionManager.getInstance();
        // SID is added only for a logged-in user whose token response, BBS data and user data are
        // all present; otherwise the payload is left as it is.
        if (session.isUserLoggedIn() && session.getValidateTokenResponse() != null
                && session.getValidateTokenResponse().getBBSData() != null
                && session.getValidateTokenResponse().getBBSData().getUserData() != null) {
            payloadBuilder.putAttrString("SID", session.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId());
        }
    }

    /** Saves the channel and program being started over as json in the app's files (for support). */
    public static void saveContentJsonToFile(Channel channel, Program program) {
        Map<String, Object> content = new HashMap<>();
        content.put("channel", channel);
        content.put("program", program);
        // Each call overwrites the same file in the app's private files directory.
        File file = new File(context().getFilesDir(), "start_over_content.json");
        // try-with-resources closes the stream even when the write fails; a write error is only
        // logged, in debug builds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Gson serialises the whole channel and program objects as the values of a map keyed
            // "channel" and "program".
            out.write(new Gson().toJson(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            printStackTrace(e);
        }
    }

    public static NotificationItemModel convertReminderInfoEntityToNotificationItemModel(ReminderInfoEntity entity) {
        // Copies every field except the row id and the reminder time.
        NotificationItemModel item = new NotificationItemModel();
        item.setMessage(entity.getMessage());
        item.setImage(entity.getImage());
        item.setScreenName(entity.getScreenName());
        item.setContentId(entity.getContentId());
        item.setReminderEnabled(entity.isReminderEnabled());
        item.setChannelId(entity.getChannelId());
        item.setProgramId(entity.getProgramId());
        item.setUrl(entity.getUrl());
        item.setMoeId(entity.getMoeId());
        item.setTitle(entity.getTitle());
        item.setName(entity.getName());
        item.setProgramStartDateTime(entity.getProgramStartDateTime());
        item.setSeriesID(entity.getSeriesId());
        item.setThematicID(entity.getThematicId());
        item.setSubgroupID(entity.getSubGroupId());
        return item;
    }

    public static void deleteReminderFromDb(Context context, NotificationItemModel item) {
        // Deletes by moeId, using a repository created for each call with the given context.
        new ReminderInfoRepository(context).deleteTask(item.getMoeId());
    }

    /** Shows a reminder as a notification that opens the app on its content. */
    public static void showNotification(Context context, NotificationItemModel item) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = com.obteria.kplus.reminder.NotificationScheduler.CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, and creating a channel whose id
            // already exists does not reset its user settings.
            manager.createNotificationChannel(new NotificationChannel(channelId, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, ActivitySplash.class);
        intent.putExtras(getBundleFromNotificationModel(item));
        // The request code is the moeId cast to int, so each reminder gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code, and
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) item.getMoeId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_new)
                .setContentTitle(item.getTitle())
                .setContentText(item.getMessage())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Uses the same int id as the request code, so posting a reminder again replaces its
        // earlier notification instead of adding a new one.
        manager.notify((int) item.getMoeId(), builder.build());
    }
}
