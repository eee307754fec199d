/*
 * Plays one YouTube video, whose id arrives as an intent extra, in a YouTubePlayerView tied to the
 * activity lifecycle. onCreate reads the extras and stops with an alert when the id is missing or
 * blank. Otherwise it registers a listener that loads the video once the player is ready and, when
 * looping was asked for, restarts it on end. A player error ends the activity with a result that
 * echoes the start extras plus the error. A setup failure shows an alert and leaves through
 * onBackPressed.
 */
package com.pridalor.nm.view.medias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class VideoViewActivity extends AppCompatActivity {

    private YouTubePlayerView mPlayerView;
    private String mVideoId;
    /**
     * Stays null only when the activity starts without an intent. In that case mVideoId is also
     * null, so the flow takes the no-argument onError and never reaches onError(error), which
     * reads this field.
     */
    private Types.YouTubePlayerType mMethodOnError;

    /**
     * Defaults to false, so a finished video stops unless the starter sets
     * YOUTUBE_CONTINUOUS_LOOP.
     */
    private boolean continuousLoop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // add animation
        try {
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_video_view);
        mPlayerView = findViewById(R.id.youtube_view);
        Intent mIntent = getIntent();
        if (mIntent != null){
            if(mIntent.hasExtra("YOUTUBE_VIDEO_ID")){
                mVideoId = mIntent.getStringExtra("YOUTUBE_VIDEO_ID");
            }
            if(mIntent.hasExtra("YOUTUBE_CONTINUOUS_LOOP")){
                continuousLoop = mIntent.getBooleanExtra("YOUTUBE_CONTINUOUS_LOOP", false);
            }
            if(mIntent.hasExtra("YOUTUBE_ERROR_METHOD")){
                String type = mIntent.getStringExtra("YOUTUBE_ERROR_METHOD");
                // A present but null or empty value falls back to YOUTUBE_PLAYER_API, the same as
                // an absent extra.
                if(type != null && !type.isEmpty()){
                    mMethodOnError = Types.YouTubePlayerType.of(type);
                }else{
                    mMethodOnError = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
                }
            }else{
                mMethodOnError = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
            }
        }
        // Checked after the intent block, so a null intent, a missing extra and a whitespace-only
        // id such as "  " all end here before the player is touched.
        if(mVideoId == null || mVideoId.trim().isEmpty()){
            onError();
            return;
        }
        try {
            // Registering the view as a lifecycle observer lets the player follow the activity's
            // lifecycle events.
            getLifecycle().addObserver(mPlayerView);
            mPlayerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                    try {
                        // Starts at 0 seconds. The library helper plays the video when the
                        // lifecycle is resumed and only cues it otherwise.
                        YouTubePlayerUtils.loadOrCueVideo(
                                youTubePlayer,
                                getLifecycle(),
                                mVideoId, 0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                    super.onStateChange(youTubePlayer, state);
                    try {
                        // Seeking to the start after ENDED is what creates the loop; without
                        // continuousLoop the player stays in its ended state.
                        if (state == PlayerConstants.PlayerState.ENDED && continuousLoop) {
                            youTubePlayer.seekTo(0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                    super.onError(youTubePlayer, error);
                    // Qualified with the activity, because an unqualified onError here would
                    // resolve to the listener's own onError and call itself.
                    VideoViewActivity.this.onError(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after the early return for a missing id.
        mPlayerView.release();
    }

    @Override
    public void finish() {
        super.finish();
        // add animation
        try {
            // Applied after super.finish so this transition replaces the default one for the
            // closing activity.
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports the player error to the caller as RESULT_OK, not RESULT_CANCELED. The error goes
     * under "onError" and the three start extras go back under their original keys. mMethodOnError
     * is read through getString, so it must be non-null here.
     */
    public void onError(PlayerConstants.PlayerError error) {
        Intent intent = new Intent();
        intent.putExtra("onError", error);
        intent.putExtra("YOUTUBE_VIDEO_ID", mVideoId);
        intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", continuousLoop);
        intent.putExtra("YOUTUBE_ERROR_METHOD", mMethodOnError.getString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onError() {
        // The OK button and a dismissal both lead to onBackPressed, so the activity closes either
        // way. The button handler expects the clicked view's tag to hold the Dialog.
        Lib.ShowAlertDialog(VideoViewActivity.this,
                null,
                LocStringUtil.getString(VideoViewActivity.this, R.string.ERROR_MSG),
                LocStringUtil.getString(VideoViewActivity.this, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // close alert
                        ((android.app.Dialog)v.getTag()).cancel();
                        onBackPressed();
                    }
                },
                dialog -> onBackPressed());
    }

}
