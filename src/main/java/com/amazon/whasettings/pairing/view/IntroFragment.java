/*
 * Shows a welcome screen that streams a locale-specific intro video onto a SurfaceView, fills in a
 * still frame as a thumbnail, and lets the user continue to the next setup screen. onCreateView
 * wires everything: a single-thread executor grabs the first frame off the main thread and posts
 * it back through mainHandler, while the surface callback gives the player its display and data
 * source and prepares it asynchronously. The on-screen play control and the remote's play/pause
 * key both go through togglePlayPause, which acts only once isPrepared is true. Starting playback
 * schedules the skip button to appear after 8 seconds, completion shows replay and relabels skip
 * as next, and the skip listener picks the next screen.
 */
package com.amazon.whasettings.pairing.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * Android welcome screen with an intro video
 */
public final class IntroFragment extends Fragment {

    public static final String TAG = LogUtil.getTag(IntroFragment.class);

    /**
     * Set in onCreateView, so onPause, onResume and the skip listener rely on the view having been
     * created first.
     */
    public HomeTheaterPairingActivity mActivity;

    /**
     * The runnable is built in togglePlayPause each time playback starts while skip is hidden;
     * onStop and the completion listener remove it from this handler.
     */
    public Handler skipButtonHandler;
    public Runnable skipButtonRunnable;
    public Button skipButton;
    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    public FrameLayout buttonContainer;
    public ImageView buttonFocusedBackground;
    public ImageView playButton;
    public ImageView replayButton;
    public TextView welcomeTitle;
    public ImageView videoThumbnail;
    /**
     * isPrepared is set in onPrepared, cleared when the surface goes, and gates all playback in
     * togglePlayPause. playButtonClicked lets a click that lands before preparation start playback
     * once onPrepared fires. onPause resets the other two flags.
     */
    public boolean isPrepared = false;
    /**
     * Set by the completion listener and cleared by the next start, which also switches the skip
     * label back from next to skip.
     */
    public boolean isVideoFinished = false;
    public boolean playButtonClicked = false;
    /**
     * The executor runs only the thumbnail task and is shut down in onDestroyView; mainHandler
     * carries its result back to the UI thread.
     */
    public ExecutorService executor;
    public Future<?> thumbnailTask;
    public Handler mainHandler;

    // formation of the primary layout, alongwith the listener.
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so delayed and posted work runs on the UI thread.
        skipButtonHandler = new Handler();
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler();

        mActivity = (HomeTheaterPairingActivity) requireActivity();

        View introVideoLayout = inflater.inflate(R.layout.aht3_intro_video_layout,container,false);

        // Welcome title
        welcomeTitle = introVideoLayout.findViewById(R.id.intro_welcome_title);
        welcomeTitle.setText(R.string.aht3_intro);
        welcomeTitle.setTextAppearance(requireActivity().getBaseContext(), R.style.aht3_intro_title);
        welcomeTitle.setFocusable(false);

        // The Skip button
        skipButton = introVideoLayout.findViewById(R.id.aht3_intro_skip);
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(onSkipListener);
        skipButton.setFocusable(true);

        // The video
        surfaceView = introVideoLayout.findViewById(R.id.aht3_intro_video_surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        buttonContainer = introVideoLayout.findViewById(R.id.aht3_intro_video_button_container);
        buttonFocusedBackground = introVideoLayout.findViewById(R.id.aht3_into_video_button_focused_background);
        playButton = introVideoLayout.findViewById(R.id.aht3_into_video_play_button);
        replayButton = introVideoLayout.findViewById(R.id.aht3_into_video_replay_button);

        // The video thumbnail
        videoThumbnail = introVideoLayout.findViewById(R.id.aht3_intro_video_thumbnail);

        // Build the video uri
        Locale currentLocale = Locale.getDefault();
        // Both parts are needed for the file name, so a language-only locale such as plain "fr"
        // with no country also falls back to en-US.
        if (currentLocale == null || currentLocale.getLanguage() == null || currentLocale.getLanguage().isEmpty() || currentLocale.getCountry() == null || currentLocale.getCountry().isEmpty()) {
            Log.e(TAG, "Couldn't determine locale, using default value");
            currentLocale = Locale.forLanguageTag("en-US");
        }

        Log.i(TAG,"currentLocale = " + currentLocale);

        // The file name ends in language, underscore, country, so a fr-CA locale gives "fr_CA.mp4"
        // and the fallback gives "en_US.mp4".
        String videoUrl = "https://cdn.example/AHT_QSG_" + currentLocale.getLanguage() + "_" + currentLocale.getCountry() + ".mp4";
        Log.d(TAG, "generateVideoUri: videoUri = " + videoUrl);

        // Launch thumbnail creation and continue in parallel.
        if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
            Log.i(TAG,"Cancelling thumbnail async task");
            thumbnailTask.cancel(true);
        }
        // Runs on the executor thread because setting a remote data source fetches over the
        // network; OPTION_CLOSEST_SYNC at time 0 takes the sync frame nearest the start, and any
        // failure leaves frame null.
        thumbnailTask = executor.submit(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<>());
                Log.i(TAG,"Data source set successfully, extracting frame");
                frame = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                Log.e(TAG, "Error creating video thumbnail: " + e.getMessage(), e);
            } finally {
                // Released in finally so the retriever is freed on both the success and failure
                // paths; a failing release is only logged.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    Log.e(TAG, "Error releasing retriever: " + e.getMessage());
                }
            }

            // Copied into a final local because the posted lambda can only capture effectively
            // final variables.
            final Bitmap finalBitmap = frame;

            // Post back to main thread
            mainHandler.post(() -> {
                Log.i(TAG,"Setting bitmap on main thread, bitmap is null: " + (finalBitmap == null));

                if (finalBitmap != null && videoThumbnail != null) {
                    Log.i(TAG,"Setting bitmap to ImageView");
                    videoThumbnail.setImageBitmap(finalBitmap);
                } else {
                    Log.w(TAG, "Cannot set thumbnail - bitmap or view is null");
                }
            });
        });

        // A listener to display a background behind the select button when focused
        buttonContainer.setOnFocusChangeListener(((view, isFocused) -> {
            if (isFocused) {
                buttonFocusedBackground.setVisibility(View.VISIBLE);
            } else {
                buttonFocusedBackground.setVisibility(View.GONE);
            }
        }));

        // Gets intial focus
        buttonContainer.requestFocus();

        // Video toggle
        buttonContainer.setOnClickListener(view -> {
            Log.i(TAG,"Button container clicked");
            playButtonClicked = true;
            togglePlayPause(this,true);
        });

        // native video setup
        mediaPlayer = new MediaPlayer();

        // Let the video media know when the video stops so we can display the replay button
        mediaPlayer.setOnCompletionListener(player -> {
            Log.i(TAG, "QSG: PLAYBACK_FINISHED");
            isVideoFinished = true;
            playButton.setVisibility(View.GONE);
            replayButton.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            if (skipButton != null) {
                if (skipButton.getVisibility() != View.VISIBLE) {
                    Log.i(TAG,"Playback finished, making skip button visible");
                    skipButton.setVisibility(View.VISIBLE);
                    if ((skipButtonHandler != null) && (skipButtonRunnable != null)) {
                        Log.i(TAG,"Cancelling runnable");
                        skipButtonHandler.removeCallbacks(skipButtonRunnable);
                    }
                }
                skipButton.setText(R.string.next_button);
                skipButton.requestFocus();
            }
        });


        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                try {
                    // The display is attached before the data source is set, and prepareAsync
                    // keeps the network load off the main thread until onPrepared.
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.setDataSource(requireContext(), Uri.parse(videoUrl));
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            Log.i(TAG, "MediaPlayer prepared successfully");
                                    // Set inside onPrepared so the scaling applies to the prepared
                                    // video, filling the surface and cropping overflow.
                                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                                    isPrepared = true;
                                    // Auto-play the video if clicked before it was prepared
                                    if (playButtonClicked) {
                                        togglePlayPause(IntroFragment.this,true);
                                    }
                        }
                            });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e(TAG, "Error setting up video: " + e.getMessage());
                    // Without a video the user can still go on
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                // The player is reset here, so that a new surface sets it up and prepares it
                // again, and the play control shows; onDestroyView releases it.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                    mediaPlayer.reset();
                    isPrepared = false;
                    buttonContainer.setVisibility(View.VISIBLE);
                }
            }

        });

        return introVideoLayout;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "OnPause");
        super.onPause();
        // Clears the key listener so remote keys stop reaching this fragment while it is not
        // resumed; clearing playButtonClicked stops a later onPrepared from starting playback by
        // itself.
        mActivity.keyEventListener = null;
                    isVideoFinished = false;
                    playButtonClicked = false;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "OnResume");
        super.onResume();
        // The remote's play/pause key toggles the video like the on-screen button, without
        // hiding the button while the player is not ready.
        mActivity.keyEventListener = new HomeTheaterPairingActivity.KeyEventListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Keys other than play/pause return false, which leaves them unhandled here.
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    return false;
                }
                togglePlayPause(IntroFragment.this, false);
                return true;
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after release makes togglePlayPause and surfaceDestroyed see no player
        // and skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // shutdown stops new submissions but lets a running thumbnail task finish.
        executor.shutdown();
    }

    @Override
    public void onStop() {
        Log.i(TAG,"onStop");
        super.onStop();
        // Cancels a pending skip reveal and interrupts the thumbnail task with cancel(true) once
        // the fragment is no longer visible.
        if ((skipButtonHandler != null) && (skipButtonRunnable != null)) {
            Log.i(TAG,"Cancelling runnable");
            skipButtonHandler.removeCallbacks(skipButtonRunnable);
        }
        if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
            Log.i(TAG,"Cancelling thumbnail async task");
            thumbnailTask.cancel(true);
        }
    }

    /**
     * With a prepared player, a call pauses if playing, otherwise starts, hides the title, control
     * and thumbnail, and schedules the skip reveal. Otherwise nothing plays: a click before
     * preparation hides the control, and onPrepared later starts playback through
     * playButtonClicked.
     */
    public static void togglePlayPause(IntroFragment fragment, boolean isButtonPressed) {
        boolean isMediaPlayerNull = fragment.mediaPlayer == null;
        Log.i(TAG, "togglePlayPause: mediaPlayer null = " + isMediaPlayerNull + ", isPrepared = " + fragment.isPrepared);

        if (!isMediaPlayerNull && fragment.isPrepared) {
            if (fragment.mediaPlayer.isPlaying()) {
                Log.i(TAG,"Pausing video");
                fragment.mediaPlayer.pause();
                Log.i(TAG, "QSG: PLAYBACK_PAUSED");
            } else {
                fragment.mediaPlayer.start();
                Log.i(TAG, "QSG: PLAYBACK_STARTED");
                // Makes the video surface fully opaque as the overlays above it are hidden.
                fragment.surfaceView.setAlpha(1.0f);
                fragment.welcomeTitle.setVisibility(View.GONE);
                fragment.buttonContainer.setVisibility(View.GONE);
                fragment.videoThumbnail.setVisibility(View.GONE);
                //handle the case where a video was completed and then replayed
                if(fragment.isVideoFinished) {
                    fragment.skipButton.setText(R.string.skip_button);
                    fragment.isVideoFinished = false;
                }
                // Make the skip button visible after 8s
                boolean isVisible = fragment.skipButton != null && (fragment.skipButton.getVisibility() == View.VISIBLE);
                if (!isVisible) {
                    fragment.skipButtonRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG,"Making skip button visible");
                            fragment.skipButton.setVisibility(View.VISIBLE);
                        }
                    };
                    fragment.skipButtonHandler.postDelayed(fragment.skipButtonRunnable, 8000L);
                } else {
                    Log.d(TAG,"Skip is already visible");
                }
            }
        } else {
            Log.w(TAG, "MediaPlayer is null");
            // Only on-screen clicks pass true; the remote key passes false so the control stays
            // visible while the player is not ready.
            if (isButtonPressed) {
                fragment.buttonContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses among three routes: with the tv_screen system feature it goes to STRFragment with no
     * metric; otherwise a bundled experience goes to DevicesStateCheckFragment and any other to
     * SearchingFragment, each after recording a flow metric. Every route replaces the full pane
     * and pushes a back-stack entry named "IntroFragment", so Back returns here.
     */
    public final View.OnClickListener onSkipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(requireContext().getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.htt_full_pane_fragment,
                                new STRFragment(),
                                "STRFragment")
                        .addToBackStack("IntroFragment")
                        .commit();
            } else {
                if(mActivity != null && mActivity.isBundledExperience) {
                    Log.i(TAG,"Launching bundle experience");
                    // The metric marks a move from state "qsg" to "stateCheck" with the session
                    // id, bundle flag true and the edit flag, and is recorded before the screen
                    // changes.
                    AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder();
                    builder.sessionId = mActivity.mCurrentSessionId;
                    builder.sourceState = "qsg";
                    builder.desState = "stateCheck";
                    builder.setIsBundle(true);
                    builder.setIsEdit(mActivity.mIsInEdit);
                    HashMap<String, String> metrics = builder.build();
                    mActivity.recordAhtUxFlowMetric(metrics);
                    mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.htt_full_pane_fragment,
                                        new DevicesStateCheckFragment(),
                                        "DevicesStateCheckFragment")
                            .addToBackStack("IntroFragment")
                            .commit();
                } else {
                    Log.i(TAG,"Launching gathered experience");
                    // Same metric shape as the bundled route, with destination "searching" and
                    // bundle flag false.
                    AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder();
                    builder.sessionId = mActivity.mCurrentSessionId;
                    builder.sourceState = "qsg";
                    builder.desState = "searching";
                    builder.setIsBundle(false);
                    builder.setIsEdit(mActivity.mIsInEdit);
                    HashMap<String, String> metrics = builder.build();
                    mActivity.recordAhtUxFlowMetric(metrics);
                    mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.htt_full_pane_fragment,
                                new SearchingFragment(),
                                "SearchingFragment")
                            .addToBackStack("IntroFragment")
                            .commit();
                }
            }
        }
    };

}
