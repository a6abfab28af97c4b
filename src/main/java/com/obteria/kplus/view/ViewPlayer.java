package com.obteria.kplus.view;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.ArrayList;

/**
 *
 * {@link ViewPlayer} defines the player controller layout and its
 * supporting controller views for managing the lifecycle of the video controller and its layout that encapsulates
 * the player and controller views
 *
 */
public class ViewPlayer extends RelativeLayout {

    /**
     * {@link NotifyListener} receives user input on video control button and notify to its subscriber for further action.
     */
    public interface NotifyListener {
        void onFullScreenClicked();
        void onStartOverClick();
        void onStartSeeking();
        void onStopSeeking(int progress);
        void onPlayPauseClick();
        void onVolumeChange(int progress);
        void onSeekValueUpdate(int value);
        void onAudioOptionSelected(int selectedAudioIndex);
        void onRestartClick();
        int getCurrentVolume();
        int getMaxVolume();
    }

    /**
     * The {@link #surfaceView} is the video decoder output frame layout
     */
    private SurfaceView surfaceView;

    /**
     * view on top of {@link #surfaceView} that will disappear when its shows video output
     */
    private View surfaceViewOverLay;

    /**
     * media controller layout that is layered over the videoFrame
     */
    private View controlsLayout;

    /**
     * player view that will toggle controller layout show/hide
     */
    private FrameLayout videoFrame;


    /**
     * subcribes to user input on video controller interaction such as buttons and seekbars
     */
    private NotifyListener notifyListener;

    /**
     * button that triggers fullscreen expand and collapse
     */
    private ImageView viewFullScreen;

    /**
     * player button: start video from starting point of media event
     */
    private ImageView startOver;

    /**
     * loading screen shown while video is loading
     */
    private View loading;

    /**
     * loading screen title text view
     */
    private TextView loadingTextView;


    /**
     * error container shown when playback fails
     */
    private View errorView;

    /**
     * error message text view
     */
    private TextView errorTextView;

    /**
     * indicates that app is not able to get video stream. Therefore, we need to reconnect
     */
    private View retry;

    /**
     * player button: restart playback
     */
    private ImageView restart;

    /**
     * player button: play/resume button
     */
    private ImageView playPause;

    /**
     * player button: speaker volume controller button; show/hide
     */
    private ImageView speakerBtn;

    /**
     * player button: audio options list show/hide
     */
    private ImageView multipleAudio;

    /**
     * layout for volume controller that will show when speaker button was clicked
     */
    private FrameLayout volumeFrame;

    /**
     * layout vertical seekbar for controlling volume
     */
    private VerticalSeekbar volumeSeekbar;

    /**
     * layout for listing audio options when multi audio button was pressed
     */
    private FrameLayout audioOptionsFrame;

    /**
     * track time start text
     */
    private TextView textViewStartTime;

    /**
     * remaining time text view
     */
    private TextView textViewEndTime;

    /**
     * track seek progress text
     */
    private TextView seekbarProgressText;

    /**
     * video controller seekbar
     */
    public SeekBar playerSeekBar;

    /**
     * indicates audio option layout
     */
    private ListView audioOptionsListView;

    /**
     * holds the audio option localized strings
     */
    private ArrayList<String> audioOptionsStringList;

    /**
     * adapter for the audio options list
     */
    private ArrayAdapter<String> audioOptionsAdapter;

    /**
     * used to detect width change in layout
     */
    private int width = -1;

    /**
     * divider shown next to the multiple audio button
     */
    private View multipleAudioDivider;

    public ViewPlayer(Context context) {
        super(context);
    }

    public ViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ViewPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called after the child views exist in the hierarchy (for example after inflation),
     * because every child is looked up by id; controls set no listeners and stay null until then.
     */
    public void initialize() {

        initializeViews();
        setListeners();
    }

    private void initializeViews(){
        viewFullScreen = findViewById(R.id.fullScreen);
        loading = findViewById(R.id.loading_container_player);
        errorView = findViewById(R.id.error_container);
        retry = findViewById(R.id.retry_container_vod);
        errorTextView = findViewById(R.id.error_text_view);
        loadingTextView = findViewById(R.id.loading_text_view);
        speakerBtn = findViewById(R.id.speaker);
        playPause = findViewById(R.id.playPause);
        multipleAudio = findViewById(R.id.multipleAudio);
        multipleAudioDivider = findViewById(R.id.multipleAudioDivider);
        volumeFrame = findViewById(R.id.volumeFrame);
        audioOptionsFrame = findViewById(R.id.multiAudioFrame);
        videoFrame = findViewById(R.id.videoViewOutputFrame);
        surfaceView= findViewById(R.id.videoViewOutputSurface);
        surfaceViewOverLay = findViewById(R.id.surfaceViewOverlay);
        controlsLayout = findViewById(R.id.controlsLayout);
        startOver = findViewById(R.id.startOver);
        restart = findViewById(R.id.ivRestart);
        textViewStartTime = findViewById(R.id.startTime);
        textViewEndTime = findViewById(R.id.endTime);
        seekbarProgressText = findViewById(R.id.seekbarProgressText);
        playerSeekBar = findViewById(R.id.controlsSeekBar);
        volumeSeekbar = findViewById(R.id.playerVolume);
        audioOptionsListView = findViewById(R.id.multiAudioList);
        audioOptionsStringList = new ArrayList<>();
        // The adapter wraps audioOptionsStringList itself, so updateAudioList changes that same
        // list in place and then notifies the adapter instead of making a new one.
        audioOptionsAdapter = new ArrayAdapter<>(getContext(), R.layout.popup_window_audio_item, audioOptionsStringList);
        audioOptionsListView.setAdapter(audioOptionsAdapter);
    }

    /**
     * Only the play/pause click checks notifyListener for null; every other handler here calls it
     * directly, so setNotifyListener must be called before the user can touch the controls.
     */
    private void setListeners(){
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notifyListener != null) {
                    notifyListener.onPlayPauseClick();
                }
            }
        });

        startOver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener.onStartOverClick();
            }
        });

        restart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener.onRestartClick();
            }
        });

        speakerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(volumeFrame.getVisibility() == View.VISIBLE){
                    volumeFrame.setVisibility(View.GONE);
                }else{
                    // The popup is lined up horizontally with the speaker button at the moment it
                    // opens; the layout-change listener below hides it when the width changes, so
                    // it is never left at a stale position.
                    volumeFrame.setX(speakerBtn.getX());
                    volumeFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Fires for every progress change, including calls to setProgressAndThumb from
                // setVolume, so the listener also hears volume values that the code set, not only
                // user drags.
                notifyListener.onVolumeChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               //intentionally empty
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //intentionally empty
            }
        });

        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from updateSeekValue are filtered out here, so playback
                // position updates are not sent back to the listener as seek requests.
                if(fromUser) {
                    notifyListener.onSeekValueUpdate(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                notifyListener.onStartSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is sent once, when the drag ends; during the drag only
                // onSeekValueUpdate is fired, with intermediate values.
                notifyListener.onStopSeeking(seekBar.getProgress());
            }
        });

        videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles the controls; INVISIBLE counts as hidden here, so a
                // hidden layout is shown again on the next tap.
                showPlayerControlsLayout(controlsLayout.getVisibility() != View.VISIBLE);
            }
        });

        viewFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeFrame.setVisibility(View.GONE);
                notifyListener.onFullScreenClicked();
            }
        });

        multipleAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the audio list always closes the volume popup, so the two
                // popups never overlap.
                volumeFrame.setVisibility(View.GONE);

                if(audioOptionsFrame.getVisibility() == View.VISIBLE){
                    audioOptionsFrame.setVisibility(View.GONE);
                }else{
                    audioOptionsFrame.setX(multipleAudio.getX());
                    audioOptionsFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        audioOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                audioOptionsFrame.setVisibility(View.GONE);
                // The position is an index into the list last passed to updateAudioList, so the
                // listener must map it against that same ordering.
                notifyListener.onAudioOptionSelected(position);
            }
        });


        //detect width change and hide popups
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first layout always passes this check, because width starts at -1. After
                // that, popups are hidden only when the width actually changes (for example a
                // rotation or fullscreen toggle), because their X was taken from the button
                // positions at the old width.
                if(getWidth() != width){
                    width = getWidth();
                    volumeFrame.setVisibility(View.GONE);
                    audioOptionsFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setNotifyListener(NotifyListener notifyListener){
        this.notifyListener = notifyListener;
    }

    /**
     * enable/disable fullscreen button
     * @param enable true to enable the button
     */
    public void enableFullScreenButton(boolean enable) {
        // Re-enabling comes before the alpha change, and the final setEnabled applies the
        // requested state in both cases.
        if(enable) {
            viewFullScreen.setEnabled(true);
        }

        // The values are on the 0-255 image alpha scale: 255 is fully opaque and 70 is dimmed to
        // about 27%.
        float alpha = enable ? 255 : 70;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewFullScreen.setImageAlpha((int) alpha);
        } else {
            viewFullScreen.setAlpha(0);
        }

        viewFullScreen.setEnabled(enable);
    }

    /**
     * Play area expands to full screen layout mode/
     */
    public void expandPlayer(boolean makeExpand) {
        // The LinearLayout params assume this view's parent is a LinearLayout. When collapsed, the
        // height is 0 with weight 6, so the player takes 6 parts of the parent's leftover height,
        // shared with sibling weights.
        if(makeExpand) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                    .MATCH_PARENT);
            setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6f);
            setLayoutParams(params);
        }
    }

    /**
     * update fullscreen button appearance base on {@param isMaximized} layout state
     * @param isMaximized indicates screen resize: expanded or contract
     */
    public void updateFullScreenDrawable(boolean isMaximized) {
        int drawable = isMaximized ? R.drawable.exit_fullscreen: R.drawable.fullscreen_player;

        if(isMaximized) {
            viewFullScreen.setEnabled(true);
        }

        viewFullScreen.setImageResource(drawable);
    }

    /**
     * initialize volume component
     */
    public void initializeVolumeSettings() {
        // notifyListener must already be set; the max is applied before the current volume so the
        // progress is not clamped to an older max.
        volumeSeekbar.setMax(notifyListener.getMaxVolume());
        setVolume(notifyListener.getCurrentVolume());
    }

    /**
     * update volume and volume icon if necessary
     * @param progress volume set value
     */
    public void setVolume(int progress) {
        volumeSeekbar.setProgressAndThumb(progress);

        // The mute icon is used at 0 or below, the lowered icon below half of max, and the full
        // icon otherwise. For example, with max 15 the threshold is 15/2 = 7 in integer division,
        // so 1-6 give the lowered icon and 7-15 the full icon.
        try {
            if(progress <= 0){
                speakerBtn.setImageResource(R.drawable.volume_mute);
            } else if(progress < notifyListener.getMaxVolume()/2){
                speakerBtn.setImageResource(R.drawable.volume_down);
            } else{
                speakerBtn.setImageResource(R.drawable.speaker_button);
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
    }

    /**
     * update time progress
     * @param timeElapsed started
     * @param timeRemaining remaining time for playing current video
     */
    public void updateTimeValue(String timeElapsed, String timeRemaining) {
        textViewStartTime.setText(timeElapsed);
        textViewEndTime.setText(timeRemaining);
    }

    /**
     * update seek progress value
     * @param value progressValue
     */
    public void updateSeekValue(int value) {
        playerSeekBar.setProgress(value);
    }

    /**
     * update seek time text hint
     * @param timeText time string
     */
    public void updateSeekTrackTimeText(String timeText) {
        seekbarProgressText.setText(timeText);
    }

    /**
     * update seek time text visibility
     * @param isSeeking false to hide, otherwise show
     */
    public void setSeekTimeTextVisibility(boolean isSeeking) {
        seekbarProgressText.setVisibility(isSeeking ? View.VISIBLE : View.GONE);
    }

    /**
     * toggle update button base on playback state
     * @param isPlaying true if video is playing
     */
    public void updatePlayButton(boolean isPlaying) {
        playPause.setImageResource(isPlaying ?R.drawable.pause_button : R.drawable.player_pointer);
    }

    /**
     * toggle player controller layout show/hide
     * @param hasShow indicates show control layout
     */
    public void showPlayerControlsLayout(boolean hasShow) {
        if(hasShow) {
            controlsLayout.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the controls' space in the layout while hidden; the seek hint and
            // both popups are also closed so none outlives the controls.
            controlsLayout.setVisibility(INVISIBLE);
            seekbarProgressText.setVisibility(GONE);
            volumeFrame.setVisibility(View.GONE);
            audioOptionsFrame.setVisibility(GONE);
        }
    }

    /**
     * show/hide playback surface holder
     * @param hasShow indicate whether the surfaceHolder will stay on top or hide
     */
    public void showPlaybackSurface(boolean hasShow) {
        // The overlay and the surface are always set in opposite states. The surface uses
        // INVISIBLE instead of GONE so it keeps its size in the layout.
        surfaceViewOverLay.setVisibility(hasShow ? GONE : VISIBLE);
        surfaceView.setVisibility(hasShow ? VISIBLE : INVISIBLE);
    }

    /**
     * The contents are copied into the adapter's own list. The button and divider are only ever
     * shown here, never hidden, so an empty list leaves them as they were.
     */
    public void updateAudioList(@NonNull ArrayList<String> list) {
        audioOptionsStringList.clear();
        audioOptionsStringList.addAll(list);
        audioOptionsAdapter.notifyDataSetChanged();
        if (audioOptionsStringList.size() > 0) {
            multipleAudio.setVisibility(VISIBLE);
            multipleAudioDivider.setVisibility(VISIBLE);
        }
    }

    public void showLoadingContainer(String titleText) {
        UtilityCommon.showView(loading);
        loadingTextView.setText(titleText);
    }

    public void hideLoadingContainer() {
        UtilityCommon.hideView(loading);
    }

    public void showRetryContainer(OnClickListener onClickListener) {
        // The retry view replaces both the controls and any error message, so the overlays are not
        // stacked.
        showPlayerControlsLayout(false);
        hideError();
        // The retry button's listener is replaced on each call; only the last caller's action
        // runs.
        retry.findViewById(R.id.retry_button).setOnClickListener(onClickListener);
        retry.setBackgroundColor(UtilityCommon.getColorValue(R.color.common_transparent));
        UtilityCommon.showView(retry);
    }

    public void hideRetryContainer() {
        UtilityCommon.hideView(retry);
    }

    public void showRestartButton() {
        restart.setVisibility(VISIBLE);
    }

    public void hideRestartButton() {
        restart.setVisibility(GONE);
    }

    public void showError(String errorMssage) {
        // Showing an error hides the retry view, which mirrors showRetryContainer hiding the
        // error.
        hideRetryContainer();
        UtilityCommon.showView(errorView);
        errorTextView.setText(errorMssage);
    }

    public void hideError() {
        UtilityCommon.hideView(errorView);
    }

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public FrameLayout getAudioOptionsFrame() {
        return audioOptionsFrame;
    }
}
