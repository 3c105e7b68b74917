/*
 * Sets up an ExoPlayer for a diagnostics video screen. The constructor builds adaptive track
 * selection driven by a bandwidth meter, creates a progressive media source for a fixed HTTP
 * address, attaches the player to the given view and registers a listener. The player is not
 * prepared here; mediaSource is kept in a public field for the code that starts playback. The
 * listener ignores every event except the player reaching its ended state, where it sends the
 * activity back.
 */
package com.amazon.whasettings.diagnostics.viewmodel;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class VideoViewModel {
    Activity activity;
    public boolean isPlaying = false;
    public SimpleExoPlayer exoPlayer;
    public MediaSource mediaSource;

    public VideoViewModel(Activity activity, SimpleExoPlayerView exoPlayerView) {
        this.activity = activity;
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter feeds adaptive selection, which picks track quality from measured
        // throughput.
        TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        this.exoPlayer = ExoPlayerFactory.newSimpleInstance$6af49866(new DefaultRenderersFactory(activity), trackSelector, new DefaultLoadControl());
        Uri videouri = Uri.parse("https://media.example/preview.mp4");
        // The string passed here is the user agent sent with each HTTP request.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // ExtractorMediaSource reads a single progressive file, with the extractors factory
        // detecting its container format, for example MP4.
        this.mediaSource = new ExtractorMediaSource(videouri, dataSourceFactory, extractorsFactory);
        exoPlayerView.setPlayer(this.exoPlayer);
        this.exoPlayer.addListener(new PlayerEventListener());
    }

    private final class PlayerEventListener implements Player.EventListener {
        private PlayerEventListener() {
        }

        @Override
        public final void onTimelineChanged$55273f53() {
        }

        @Override
        public final void onTracksChanged$43a59754() {
        }

        @Override
        public final void onPlayerStateChanged$25dace4(int playbackState) {
            // State 4 is the ended state: leave the screen once the video finishes
            if (playbackState == 4) {
                // Going through onBackPressed lets the activity run its normal back handling
                // rather than simply finishing.
                VideoViewModel.this.activity.onBackPressed();
            }
        }

        @Override
        public final void onRepeatModeChanged$13462e() {
        }

        @Override
        public final void onPositionDiscontinuity() {
        }
    }
}
