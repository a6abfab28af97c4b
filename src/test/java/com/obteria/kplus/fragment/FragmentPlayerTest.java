package com.obteria.kplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mykplus.pinView.LinePinField;
import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTvTest;
import androidx.recyclerview.widget.RecyclerView;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.view.dialog.AttemptsExceededDialogFragment;
import com.obteria.kplus.view.dialog.ErrorDialogFragment;
import com.obteria.kplus.view.dialog.ParentalLockDialogFragment;
import com.obteria.media.ActiveCloakMediaPlayer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlayerTest {

    private final Heartbeats heartbeats = new Heartbeats();

    /** The heartbeat answers the player gets, by their request tag ("PLAY - K+1 - 101 - time"). */
    public static class Heartbeats {
        final List<CSMHeartbeat> answers = new ArrayList<>();

        @Subscribe
        public void onHeartbeat(CSMHeartbeat answer) {
            answers.add(answer);
        }

        boolean has(String tagStart) {
            return last(tagStart) != null;
        }

        /** The last answer to a heartbeat of this tag (the player may send another, e.g. PAUSED, right after). */
        CSMHeartbeat last(String tagStart) {
            CSMHeartbeat last = null;
            for (CSMHeartbeat answer : answers) {
                if (answer.getTag() != null && answer.getTag().toString().startsWith(tagStart)) {
                    last = answer;
                }
            }
            return last;
        }
    }

    @Before
    public void setUp() throws Exception {
        SignedIn.viewer();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
        OttoBusManager.getInstance().register(heartbeats);
    }

    @After
    public void tearDown() {
        OttoBusManager.getInstance().unregister(heartbeats);
    }

    static Channel channel(String id) throws Exception {
        for (Channel channel : SignedIn.channels()) {
            if (channel.getChannelId().equals(id)) {
                return channel;
            }
        }
        throw new AssertionError("no channel " + id);
    }

    static ActivityDetail play(Channel channel) {
        return player(channel).get();
    }

    static ActivityController<ActivityDetail> player(Channel channel) {
        Bundle extras = ActivityDetail.getBundleForPlayer(channel);
        extras.putString("from_source", "LIVE_TV");
        return Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtras(extras)).setup();
    }

    /** Plays a channel as a user does on a phone: the live tab's channel list, a click, ActivityDetail. */
    static ActivityDetail playFromList(int position) throws Exception {
        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        RecyclerView list = FragmentLiveTvTest.channelList(menu);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent detail = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityDetail.class, detail).setup().get();
    }

    static <T extends DialogFragment> T dialog(ActivityDetail detail, String tag) throws InterruptedException {
        StandInBackend.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null);
        detail.getSupportFragmentManager().executePendingTransactions();
        @SuppressWarnings("unchecked")
        T dialog = (T) detail.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog;
    }

    static void enterPin(DialogFragment dialog, String pin) {
        ((LinePinField) dialog.getDialog().findViewById(R.id.popup_enter_passcode_field)).setText(pin);
    }

    @Test
    public void playsTheChannelShowsItsProgramAndSendsTheHeartbeatWhilePlaying() throws Exception {
        ActivityDetail detail = play(channel("101"));
        assertTrue(detail.getCurrentLoadedFragment() instanceof FragmentPlayer);
        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));

        View view = detail.getCurrentLoadedFragment().getView();
        assertEquals(SignedIn.onAirNow(
                        new String[]{"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"}, 60),
                ((TextView) view.findViewById(R.id.program_title)).getText().toString());
        assertTrue(heartbeats.answers.get(heartbeats.answers.size() - 1).getHeartbeat().isOK());
        assertEquals(60, SessionManager.getInstance().getHeartbeat().getPolicy().getHeartbeatInterval());
    }

    @Test
    public void volumeFullScreenAndControls() throws Exception {
        ActivityDetail detail = play(channel("101"));
        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));
        View view = detail.getCurrentLoadedFragment().getView();

        view.findViewById(R.id.speaker).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.volumeFrame).getVisibility());
        ((SeekBar) view.findViewById(R.id.player_volume)).setProgress(2);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        view.findViewById(R.id.fullscreen).performClick();
        assertTrue(detail.isInImmersiveMode());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_detail_toolbar).getVisibility());
        view.findViewById(R.id.fullscreen).performClick();
        assertFalse(detail.isInImmersiveMode());

        int controls = view.findViewById(R.id.controls_layout).getVisibility();
        view.findViewById(R.id.VideoViewOutput_Frame).performClick();
        assertTrue(controls != view.findViewById(R.id.controls_layout).getVisibility());
    }

    /** A heartbeat of the same user from another device, straight to the backend (a stream it has: with its cookie). */
    private static void otherDevice(String device, String status) throws Exception {
        com.obteria.kplus.model.api.validate.token.ConcurrentStreamInfo csm = SessionManager.getInstance()
                .getValidateTokenResponse().getObteriaSession().getConcurrentStreamInfo();
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(csm.getUrl() + device).openConnection();
        post.setRequestProperty("Cookie", "CSM=" + device);
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"heartbeat\":{\"status\":\"" + status + "\",\"contentId\":\"102\",\"sessionToken\":\""
                + csm.getSessionToken() + "\"}}").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void aThirdDevicePlayingForTheUserStopsThePlayerWithTheStreamLimitError() throws Exception {
        otherDevice("test-device", "PAUSED");
        otherDevice("tablet-2", "PLAY");
        otherDevice("phone-3", "PLAY");
        try {
            ActivityDetail detail = play(channel("101"));

            StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));
            CSMHeartbeat refused = heartbeats.last("PLAY - K+1 - 101");
            assertEquals(heartbeats.answers.size() + " " + refused.getTag() + " " + refused.getHeartbeat().getStatus(),
                    610, refused.getHeartbeat().getError().getCode());
            assertTrue(detail.isPopupVisible());
            assertTrue(((TextView) detail.findViewById(R.id.kplus_popup_text_message)).getText().toString().contains("610"));
            assertEquals(View.VISIBLE, detail.getCurrentLoadedFragment().getView().findViewById(R.id.error_container).getVisibility());
        } finally {
            otherDevice("tablet-2", "PAUSED");
            otherDevice("phone-3", "PAUSED");
        }
    }

    @Test
    public void playersClosedOneAfterAnotherFreeTheirStreams() throws Exception {
        // A closed player sends PAUSED (its answer waits until the app is in the foreground again).
        for (int player = 1; player <= 3; player++) {
            CSMHeartbeat before = heartbeats.last("PLAY - K+1 - 101");
            ActivityController<ActivityDetail> detail = player(channel("101"));
            StandInBackend.waitFor(() -> heartbeats.last("PLAY - K+1 - 101") != before);
            assertTrue(heartbeats.last("PLAY - K+1 - 101").getHeartbeat().isOK());
            assertFalse(detail.get().isPopupVisible());
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void aThirdPlayerOfTheSessionStopsWithTheSessionsStreamLimitError() throws Exception {
        ActivityDetail detail = null;
        for (int streams = 1; streams <= 3; streams++) {
            detail = play(channel("101"));
            int answers = streams;
            StandInBackend.waitFor(() -> heartbeats.answers.size() >= answers);
        }

        ActivityDetail third = detail;
        StandInBackend.waitFor(third::isPopupVisible);
        assertTrue(((TextView) third.findViewById(R.id.kplus_popup_text_message)).getText().toString().contains("[CSM-1006]"));
        assertEquals(View.VISIBLE, third.getCurrentLoadedFragment().getView().findViewById(R.id.error_container).getVisibility());
    }

    @Test
    public void adultProgramAsksForThePinAndTheRightPinPlays() throws Exception {
        SignedIn.passcode("246801");
        ActivityDetail detail = playFromList(2);

        ParentalLockDialogFragment pin = dialog(detail, "change_passcode_dialog");
        assertFalse(heartbeats.has("PLAY - K+3"));
        enterPin(pin, "246801");

        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+3 - 103"));
        assertTrue(SessionManager.getInstance().getLiveTvPlayerIsPasscodeEntered(966L));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void wrongPinsCountTheAttemptsThenLockThePasscode() throws Exception {
        SignedIn.passcode("246801");
        ActivityDetail detail = playFromList(2);
        ParentalLockDialogFragment pin = dialog(detail, "change_passcode_dialog");

        enterPin(pin, "111111");
        TextView attemptsLeft = pin.getDialog().findViewById(R.id.popup_num_of_attempts);
        assertEquals(View.VISIBLE, pin.getDialog().findViewById(R.id.popup_error_wrong_passcode).getVisibility());
        assertTrue(attemptsLeft.getText().toString().contains("2"));
        enterPin(pin, "111112");
        enterPin(pin, "111113");

        AttemptsExceededDialogFragment locked = dialog(detail, "attempts_exhausted_dialog");
        assertTrue(locked.isAdded());
        assertFalse(detail.isFinishing());
        assertFalse(heartbeats.has("PLAY - K+3"));
        // the backend now keeps the passcode locked for this user
        ActivityDetail again = playFromList(2);
        dialog(again, "attempts_exhausted_dialog");
    }

    @Test
    public void pinEnteredWithoutNetworkShowsTheNoNetworkDialog() throws Exception {
        SignedIn.passcode("246801");
        ActivityDetail detail = playFromList(2);
        ParentalLockDialogFragment pin = dialog(detail, "change_passcode_dialog");

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enterPin(pin, "246801");

        ErrorDialogFragment error = dialog(detail, "internet_error_dialog");
        assertTrue(error.isAdded());
        assertFalse(heartbeats.has("PLAY - K+3"));
    }

    /** Plays a program of K+1's start-over list (0: the one on air, 1: the one before it). */
    private Fragment playFromStartOverList(int beforeOnAir) throws Exception {
        ActivityDetail startOver = playFromList(0);
        RecyclerView programs = startOver.findViewById(R.id.start_over_program_recycler_view);
        StandInBackend.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() > 1);
        programs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        programs.layout(0, 0, 1080, 20000);
        programs.findViewHolderForAdapterPosition(programs.getAdapter().getItemCount() - 1 - beforeOnAir).itemView.performClick();
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, shadowOf(startOver).getNextStartedActivity()).setup().get();
        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));
        return detail.getCurrentLoadedFragment();
    }

    @Test
    public void startOverPlaysTheProgramOnAirFromItsStartWithATimeShift() throws Exception {
        // the program on air, chosen in K+1's start-over list
        Fragment player = playFromStartOverList(0);
        String onAir = SignedIn.onAirNow(new String[]{"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"}, 60);
        StandInBackend.waitFor(() -> onAir.equals(((TextView) player.getView().findViewById(R.id.program_title)).getText().toString()));
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.program_start_over_mobile).getVisibility());

        player.getView().findViewById(R.id.program_start_over_mobile).performClick();

        Object mediaPlayer = ReflectionHelpers.getField(player, "mActiveCloakMediaPlayer");
        String url = ReflectionHelpers.getField(mediaPlayer, "url");
        assertTrue(url, url.startsWith(channel("101").getUrl() + "?time_shift="));
        long shift = Long.parseLong(url.substring(url.indexOf('=') + 1));
        long sinceStart = (System.currentTimeMillis() % 3600000L) / 1000;
        assertTrue(shift + " vs " + sinceStart, Math.abs(shift - sinceStart) < 60);
    }

    @Test
    public void fingerprintOverlayShowsTheSubscriberIdOnTheChannelsTheBackendNames() throws Exception {
        ActivityDetail detail = play(channel("101"));
        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        TextView fingerprint = detail.findViewById(R.id.fingerPrintTextView);

        StandInBackend.waitFor(() -> fingerprint.getVisibility() == View.VISIBLE);
        assertEquals("SID-1001", fingerprint.getText().toString());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(View.GONE, fingerprint.getVisibility());
    }

    private static ActiveCloakMediaPlayer mediaPlayer(Fragment player) {
        return ReflectionHelpers.getField(player, "mActiveCloakMediaPlayer");
    }

    @Test
    public void pauseStopsThePlayerAndTellsTheBackendAndPlayResumes() throws Exception {
        ActivityDetail detail = play(channel("101"));
        StandInBackend.waitFor(() -> heartbeats.has("PLAY - K+1 - 101"));
        Fragment player = detail.getCurrentLoadedFragment();
        assertTrue(mediaPlayer(player).isPlaying());

        player.getView().findViewById(R.id.playpause).performClick();
        assertFalse(mediaPlayer(player).isPlaying());
        StandInBackend.waitFor(() -> heartbeats.has("PAUSED - K+1 - 101"));

        player.getView().findViewById(R.id.playpause).performClick();
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void seekInAPastProgramMovesThePlayerToThatPartOfIt() throws Exception {
        Fragment player = playFromStartOverList(1);
        SeekBar seekBar = player.getView().findViewById(R.id.controlsSeekBar);

        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        long position = mediaPlayer(player).getPosition();
        assertTrue(String.valueOf(position), Math.abs(position - 30 * 60000L) < 2000);
        assertTrue(mediaPlayer(player).isPlaying());
    }

    @Test
    public void audioTrackChosenInTheListIsTheOnePlayed() throws Exception {
        ActivityDetail detail = play(channel("101"));
        View view = detail.getCurrentLoadedFragment().getView();
        StandInBackend.waitFor(() -> view.findViewById(R.id.multiple_audio).getVisibility() == View.VISIBLE);
        ActiveCloakMediaPlayer mediaPlayer = mediaPlayer(detail.getCurrentLoadedFragment());
        assertEquals("vi", mediaPlayer.getSelectedAudioLocaleOption().getLanguageId());

        view.findViewById(R.id.multiple_audio).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.multi_audio_frame).getVisibility());
        android.widget.ListView tracks = view.findViewById(R.id.multi_audio_list);
        assertEquals("en", tracks.getAdapter().getItem(1));
        shadowOf(tracks).performItemClick(1);

        assertEquals("English", mediaPlayer.getSelectedAudioLocaleOption().getLanguageName());
        assertEquals(View.GONE, view.findViewById(R.id.multi_audio_frame).getVisibility());
    }
}
