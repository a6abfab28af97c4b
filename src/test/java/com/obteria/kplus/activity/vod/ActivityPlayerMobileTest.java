/*
 * Tests the phone VOD player screen. Each test sets up the session through VodSession, opens a
 * content id, and checks the outcome on screen, in the session or in the player reached by
 * reflection. The outcomes are playback starting, a login, renewal or heartbeat popup, a
 * parental-pin step, volume, audio-track and seek controls, restart at the end, and the no-network
 * popup after missed pings. open waits until loading is over or a popup shows; start returns at
 * once, for tests that wait for something else. tearDown restarts the backend, because one test
 * stops it.
 */
package com.obteria.kplus.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.VodSession;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.session.SessionManager;
import com.obteria.media.ActiveCloakMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlayerMobileTest {

    /**
     * Set by start; every helper below reads from it.
     */
    private ActivityPlayerMobile activity;

    @Before
    public void setUp() throws Exception {
        VodSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the backend for the next test after one that stopped it.
        StandInBackend.start();
    }

    private void open(long contentId) throws Exception {
        start(contentId);
        // Either the loading view is gone or a popup is up; the tests then tell success from
        // failure.
        StandInBackend.waitFor(() -> activity.findViewById(R.id.loading_container).getVisibility() == View.GONE || activity.isPopupVisible());
    }

    private void start(long contentId) throws Exception {
        // The content comes from VodSession by id and is opened with the "VOD" source.
        Intent intent = ActivityPlayerMobile.getIntentForPlayer(RuntimeEnvironment.getApplication(), VodSession.content(contentId), "VOD");
        activity = Robolectric.buildActivity(ActivityPlayerMobile.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The player was started: it buffers the stream with its controls shown and keeps the screen on. */
    private boolean playerStarted() {
        View player = activity.findViewById(R.id.player);
        // All three must hold: the buffering label, the visible controls, and the keep-screen-on
        // window flag.
        return "Buffering".equals(((TextView) player.findViewById(R.id.loading_text_view)).getText().toString())
                && player.findViewById(R.id.controlsLayout).getVisibility() == View.VISIBLE
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private String popupMessage() {
        return text(R.id.kplus_popup_text_message);
    }

    @Test
    public void freeContentShowsItsDetailAndStartsThePlayer() throws Exception {
        open(5001);

        assertEquals("VOD", text(R.id.kplus_vod_toolbar_title));
        assertEquals("Con Đường Dài", text(R.id.title));
        assertTrue(text(R.id.director).contains("Director 5001"));
        assertTrue(text(R.id.cast).contains("Actor 5001"));
        assertTrue(text(R.id.parentalRating).contains("P"));
        assertTrue(text(R.id.synopsis).contains("Một bộ phim hành trình."));
        assertTrue(playerStarted());
        assertFalse(activity.isPopupVisible());
    }

    @Test
    public void paidContentAsksALoggedOutUserToLogIn() throws Exception {
        open(5002);

        // The message is also the assertion's failure text, so a failing run shows what the popup
        // said.
        assertTrue(popupMessage(), popupMessage().contains("CAT-802"));
        assertEquals(activity.getString(R.string.kplus_login), ((TextView) activity.findViewById(R.id.kplus_popup_button_yes)).getText().toString());
        assertFalse(playerStarted());

        // The popup's yes button is the login button, and it opens ActivityLogin marked as coming
        // from "VOD".
        activity.findViewById(R.id.kplus_popup_button_yes).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("VOD", login.getStringExtra("from"));
    }

    @Test
    public void contentOutsideTheUsersPackageAsksToRenewTheSubscription() throws Exception {
        VodSession.logInViewer();
        // A logged-in viewer whose package lacks content 5004 gets the CAT-801 renewal popup
        // instead of playback.
        open(5004);

        assertTrue(popupMessage(), popupMessage().contains("CAT-801"));
        assertTrue(popupMessage().contains(activity.getString(R.string.please_renew_your_subscription)));
        assertFalse(playerStarted());
    }

    @Test
    public void subscribedContentPlaysWithTheConcurrencyHeartbeat() throws Exception {
        VodSession.logInViewer();
        open(5002);

        assertTrue(playerStarted());
        assertFalse(activity.isPopupVisible());
        // The heartbeat is stored only after playback has begun, so it is waited for separately.
        StandInBackend.waitFor(() -> SessionManager.getInstance().getHeartbeat() != null);
        assertEquals(60, SessionManager.getInstance().getHeartbeat().getPolicy().getHeartbeatInterval());
    }

    @Test
    public void heartbeatRefusedByTheServerStopsPlaybackWithItsCode() throws Exception {
        VodSession.logInViewer();
        Gson gson = new Gson();
        // Serialises the validated session, blanks the SessionToken value with the regex, and
        // parses it back; for example, "SessionToken":"abc" becomes "SessionToken":"".
        String session = gson.toJson(SessionManager.getInstance().getValidateTokenResponse()).replaceAll("\"SessionToken\":\"[^\"]*\"", "\"SessionToken\":\"\"");
        SessionManager.getInstance().setValidateTokenResponse(gson.fromJson(session, ValidateTokenResponse.class));
        open(5002);

        // The refusal arrives after the player screen has opened, so the popup is waited for.
        StandInBackend.waitFor(activity::isPopupVisible);
        assertTrue(popupMessage(), popupMessage().contains("CSM-601"));
        assertFalse(playerStarted());
    }

    @Test
    public void adultRatedContentWithoutParentalPinOpensTheSetPinScreen() throws Exception {
        VodSession.logInViewer();
        VodSession.setParentalPin("");
        start(5003);

        // peek leaves the record in place, so the get call below still finds it.
        StandInBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent setPin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityParentalControl.class.getName(), setPin.getComponent().getClassName());
        // The parental control screen is opened with screen code 1.
        assertEquals(1, setPin.getIntExtra("SCREEN_CODE", 0));
        assertFalse(playerStarted());
    }

    @Test
    public void adultRatedContentPlaysOnceTheParentalPinIsEntered() throws Exception {
        VodSession.logInViewer();
        VodSession.setParentalPin("258013");
        start(5003);

        // The pin dialog is shown as a fragment tagged "enter_passcode_dialog", and it appears
        // only after the content has loaded.
        StandInBackend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("enter_passcode_dialog") != null);
        assertFalse(playerStarted());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("enter_passcode_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.popup_enter_passcode_field)).setText("258013");
        // Runs the queued main-thread work, so the entered pin takes effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(playerStarted());
        assertTrue(SessionManager.getInstance().getVodIsPasscodeEntered(999));
    }

    @Test
    public void volumeSliderSetsTheMusicStreamVolume() throws Exception {
        open(5001);
        View player = activity.findViewById(R.id.player);

        // The speaker button opens the volume frame that holds the slider.
        player.findViewById(R.id.speaker).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.volumeFrame).getVisibility());
        ((SeekBar) player.findViewById(R.id.playerVolume)).setProgress(3);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Slider progress maps directly to the music stream's volume level.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void threeMissedPingsStopPlaybackWithTheNoNetworkError() throws Exception {
        open(5001);
        assertTrue(playerStarted());
        // Stopped only after playback has begun, so the later failures come from the pings.
        StandInBackend.stop();

        for (int i = 0; i < 3; i++) {
            // Each step advances the looper clock by 60 seconds, and three steps give three missed
            // pings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // The short real sleep gives each failing request time to come back before the next
            // step.
            Thread.sleep(300);
        }
        StandInBackend.waitFor(activity::isPopupVisible);
        assertTrue(popupMessage(), popupMessage().contains(activity.getString(R.string.no_internet_connectivity)));
        // The player view stays in place while the error is shown.
        assertNotNull(activity.findViewById(R.id.player));
    }

    private Object playerController() {
        // Reaches the private fields detailController and playerController by name, so renaming
        // either field breaks these helpers.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "detailController"), "playerController");
    }

    private ActiveCloakMediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(playerController(), "acPlayer");
    }

    /** The player told the controller that playback started (it then knows the duration). */
    private boolean playbackStarted() {
        // seekUnit stays at zero until the controller has learned the duration.
        return ((Number) ReflectionHelpers.getField(playerController(), "seekUnit")).longValue() > 0;
    }

    @Test
    public void audioTrackChosenInTheListIsTheOnePlayed() throws Exception {
        open(5001);
        View player = activity.findViewById(R.id.player);
        StandInBackend.waitFor(() -> player.findViewById(R.id.multipleAudio).getVisibility() == View.VISIBLE);
        // The default audio track is Vietnamese ("vi"), and the list's second entry is English.
        assertEquals("vi", mediaPlayer().getSelectedAudioLocaleOption().getLanguageId());

        player.findViewById(R.id.multipleAudio).performClick();
        ListView tracks = player.findViewById(R.id.multiAudioList);
        assertEquals("en", tracks.getAdapter().getItem(1));
        // Choosing entry 1 switches the player to English and closes the track list.
        shadowOf(tracks).performItemClick(1);

        assertEquals("English", mediaPlayer().getSelectedAudioLocaleOption().getLanguageName());
        assertEquals(View.GONE, player.findViewById(R.id.multiAudioFrame).getVisibility());
    }

    /** Drags the seek bar to a percentage of the content, as the user does. */
    private void seekTo(int percent) {
        SeekBar seekBar = activity.findViewById(R.id.player).findViewById(R.id.controlsSeekBar);
        seekBar.setProgress(percent);
        // setProgress called from code never triggers onStopTrackingTouch, so the listener is
        // called directly, as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void seekBarMovesThePlaybackToThatPartOfTheContent() throws Exception {
        open(5001);
        StandInBackend.waitFor(this::playbackStarted);

        seekTo(50);

        long position = mediaPlayer().getPosition();
        // Half the duration within 2000 units; for example, a duration of 600000 expects a
        // position between 298000 and 302000.
        assertTrue(String.valueOf(position), Math.abs(position - mediaPlayer().getDuration() / 2) < 2000);
    }

    @Test
    public void playedToItsEndTheContentOffersARestartThatPlaysItFromTheStart() throws Exception {
        open(5001);
        StandInBackend.waitFor(this::playbackStarted);
        // Seeks to 99 percent, so one minute of looper time is enough to reach the end.
        seekTo(99);
        View restart = activity.findViewById(R.id.player).findViewById(R.id.ivRestart);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, restart.getVisibility());
        // At the end the player is closed and the restart button is shown.
        assertFalse(mediaPlayer().isOpen());

        restart.performClick();
        // The restart reopens the player asynchronously, so both conditions are waited for.
        StandInBackend.waitFor(() -> restart.getVisibility() == View.GONE && mediaPlayer().isOpen());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer().isPlaying());
        // The position must be near the start, under 2000, proving that playback starts again from
        // the beginning.
        assertTrue(String.valueOf(mediaPlayer().getPosition()), mediaPlayer().getPosition() < 2000);
        assertTrue(playerStarted());
    }
}
