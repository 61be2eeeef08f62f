/*
 * Runs a live wallpaper that plays a video on the wallpaper surface. Each engine owns one
 * MediaPlayer: onSurfaceCreated builds and starts it from the shared preferences,
 * onVisibilityChanged pauses or resumes it, and onSurfaceDestroyed releases it. A null player
 * means playback failed or the surface is gone, and the other callbacks then do nothing.
 */
package rocket.cmbr.com;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: plays the chosen video (selectedVideoPath), or the app's default video when
 * none is chosen, muted in a loop on the wallpaper surface.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Every call makes a new engine, with its own player.
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // These are the same default preferences that the settings screen and the preview
            // write.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            String videoPath = prefs.getString("selectedVideoPath", "");
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setSurface(holder.getSurface());
                // An empty or unset path falls back to the raw default_video resource inside this
                // package.
                if (videoPath.isEmpty()) {
                    mediaPlayer.setDataSource(VideoWallpaperService.this,
                            Uri.parse("android.resource://" + getPackageName() + "/raw/default_video"));
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // prepare() blocks until the video is ready, so start() below plays at once; a
                // missing or unreadable file throws here.
                mediaPlayer.prepare();
                // "1" fits the video, "2" fits it with cropping (the MediaPlayer.VIDEO_SCALING_MODE_* values).
                mediaPlayer.setVideoScalingMode(Integer.parseInt(prefs.getString("pref_scaling_mode", "2")));
                mediaPlayer.start();
            } catch (Exception e) {
                // Any failure releases the half-built player and leaves the field null, so the
                // wallpaper stays blank instead of crashing.
                Log.e("MCApp", "--- Wallpaper playback exception", e);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
