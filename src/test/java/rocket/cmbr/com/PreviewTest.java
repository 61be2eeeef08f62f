/*
 * Checks the preview dialog and the live wallpaper. openPreview starts the app and shows
 * VideoPreviewDialogFragment with fixed URLs, while the local https host serves the video. The
 * tests check that the download lands in the app's external files directory, that an existing file
 * is kept, and that a cut download leaves no file. They also check what the set button stores and
 * starts. playWallpaper drives VideoWallpaperService's engine by hand with chosen preferences and
 * checks the player it creates.
 */
package rocket.cmbr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The preview, its set button and the live wallpaper that plays the video. */
public class PreviewTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the file the tests expect the dialog to save the video to, under the app's external
     * files directory; they check it or fill it in advance.
     */
    private final File video = new File(app.getExternalFilesDir(null), "com/sea.mp4");
    private MainActivity activity;
    private View dialogView;
    /**
     * It is not final because brokenDownloadLeavesNoVideoToSet points it at a path that the host
     * cuts off, before openPreview runs.
     */
    private String videoUrl = "http://localhost/videos/sea.mp4";

    @Before
    public void serveVideo() throws Exception {
        startWebHost();
        WEB.put("/videos/sea.mp4", "new video".getBytes(StandardCharsets.UTF_8));
    }

    private void openPreview() throws Exception {
        activity = startApp();
        Bundle arguments = new Bundle();
        arguments.putString("preview_url", "http://localhost/previews/sea.png");
        arguments.putString("video_url", videoUrl);
        VideoPreviewDialogFragment preview = VideoPreviewDialogFragment.newInstance();
        preview.setArguments(arguments);
        preview.show(activity.getSupportFragmentManager(), "preview");
        // Runs the dialog's transaction and download task, then whatever they post, so the view
        // and the file are ready for the asserts.
        finishBackgroundWork();
        dialogView = preview.getView();
    }

    @Test
    public void downloadsPlaysAndSetsVideo() throws Exception {
        // No storage permission is held: from API 29 the download needs none.
        openPreview();
        assertEquals("new video", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
        VideoView videoView = dialogView.findViewById(R.id.videoview);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

        // ShadowMediaPlayer can prepare only sources registered with media info, here a 5000 ms
        // video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Hands the player to the listener VideoView holds, as a real prepare would, to check how
        // the dialog sets it up.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        View setButton = dialogView.findViewById(R.id.btnSetWallpaper);
        assertEquals(View.VISIBLE, setButton.getVisibility());
        setButton.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(video.getPath(), prefs.getString("selectedVideoPath", null));
        // The set button is expected to store the scaling mode as "2" even though nothing set it
        // before.
        assertEquals("2", prefs.getString("pref_scaling_mode", null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName("rocket.cmbr.com", "rocket.cmbr.com.VideoWallpaperService"),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void reusesDownloadedFile() throws Exception {
        video.getParentFile().mkdirs();
        // A file already at that path must survive, since the preview is expected to reuse it
        // without downloading.
        Files.write(video.toPath(), "old video".getBytes(StandardCharsets.UTF_8));
        openPreview();
        assertEquals("old video", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.VISIBLE, dialogView.findViewById(R.id.btnSetWallpaper).getVisibility());
    }

    @Test
    public void brokenDownloadLeavesNoVideoToSet() throws Exception {
        // For a "/cut/" path the host sends the headers and body and then drops the connection, so
        // the client sees a broken response.
        WEB.put("/videos/cut/sea.mp4", "new vid".getBytes(StandardCharsets.UTF_8));
        videoUrl = "http://localhost/videos/cut/sea.mp4";
        openPreview();
        // The partial file is expected to be gone, so no broken video can be set.
        assertFalse(video.exists());
        assertEquals(View.GONE, dialogView.findViewById(R.id.btnSetWallpaper).getVisibility());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    private void playWallpaper(String videoPath, String scalingMode, DataSource source) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("selectedVideoPath", videoPath).putString("pref_scaling_mode", scalingMode).commit();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A one-slot array lets the anonymous listener hand back the player the engine creates.
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created[0] = player;
            }
        });
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // onCreate is called before onSurfaceCreated, in the order the system uses, because the
        // engine runs here without a real wallpaper host.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        MediaPlayer player = created[0];
        assertEquals(source, shadowOf(player).getDataSource());
        assertTrue(player.isLooping() && player.isPlaying());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        // Hiding the wallpaper must pause the playing player.
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
    }

    @Test
    public void wallpaperPlaysChosenVideo() {
        playWallpaper("/sdcard/com/sea.mp4", "1", DataSource.toDataSource("/sdcard/com/sea.mp4"));
    }

    @Test
    public void wallpaperPlaysDefaultVideoWithoutChoice() {
        // An empty path makes the engine play default_video from this package's raw resources.
        playWallpaper("", "2", DataSource.toDataSource(app, Uri.parse("android.resource://rocket.cmbr.com/raw/default_video")));
    }
}
