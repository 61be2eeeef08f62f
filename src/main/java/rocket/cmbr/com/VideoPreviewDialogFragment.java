/*
 * Shows a full-screen preview of one wallpaper, lets the user set it as the live wallpaper, and
 * can gate that step behind a rewarded ad. The preview image is drawn from the preview_url
 * argument. Meanwhile VideoDownloadTask saves video_url to external storage, or reuses an earlier
 * copy. When the download succeeds, the video plays muted and looping, videoPath is set, and the
 * set button is made visible. Tapping it applies the wallpaper right away, or after a reward if an
 * ad has loaded. applyLiveWallpaper stores the path in shared preferences and then tries several
 * system wallpaper screens in turn. On API 23 to 28 without storage permission, the download waits
 * for onRequestPermissionsResult.
 */
package rocket.cmbr.com;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPreviewDialogFragment extends DialogFragment {

    private ImageView placeholderImage;
    /**
     * Both come from the arguments; videoUrl must be non-null by onCreateView, where replace is
     * called on it.
     */
    private String previewUrl, videoUrl;
    private VideoView videoView;
    private RewardedAd rewardedAd;
    private ProgressBar progressBar;
    private Button setWallpaperButton;
    private View rootView;
    /**
     * Empty until VideoDownloadTask succeeds, and the set button is only made visible once this is
     * filled.
     */
    String videoPath = "";

    static VideoPreviewDialogFragment newInstance() {
        return new VideoPreviewDialogFragment();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses a full-screen, no-title theme so the video fills the display.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");

        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_video_dialog, viewGroup, false);
        placeholderImage = rootView.findViewById(R.id.placeholder);
        videoView = rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);
        // Loading starts now, so an ad may be ready by the time the download ends and the button
        // is tapped.
        rewardedAd = loadRewardedAd();
        setWallpaperButton = rootView.findViewById(R.id.btnSetWallpaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded ad, the wallpaper is applied directly. With one, it is applied
                // only from onUserEarnedReward, so closing the ad before the reward applies
                // nothing.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Loads a new ad object after each close, ready for the next tap.
                            rewardedAd = loadRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            applyLiveWallpaper();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display.
                        }
                    };
                    rewardedAd.show(getActivity(), adCallback);
                } else {

                    applyLiveWallpaper();
                }
            }
        });
        // Caches the preview image on disk; it stays over the video until the first frame renders.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(previewUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
        requestBuilder.into(placeholderImage);


        // A false result means the permission prompt is up, and the download then starts from
        // onRequestPermissionsResult instead.
        if (checkStoragePermission() == true) {
            // Download over https
            videoUrl = videoUrl.replace("http:", "https:");
            new VideoDownloadTask().execute(videoUrl);
        }


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


            @Override
            public void onPrepared(MediaPlayer mp) {

                try {
                    // Stops playback if it is already running, then restarts it looping, muted,
                    // and scaled to fill the view with cropping.
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.setLooping(true);
                    mp.setVolume(0, 0);
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // The placeholder hides only when the first frame renders, so the
                            // still image covers the view until then. Other info events return
                            // false.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                placeholderImage.setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });

                    mp.start();
                } catch (Exception e) {
                    Log.e("MCApp", "--- Playback exception");
                }


            }
        });


        return rootView;
    }


    private void applyLiveWallpaper() {
        // Store the downloaded video for the wallpaper service
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefsPrivate.edit();
        // Reads whatever videoPath holds at tap time. commit is synchronous, so both values are
        // stored before any wallpaper screen launches.
        editor.putString("selectedVideoPath", videoPath);
        editor.putString("pref_scaling_mode", "2");
        editor.commit();
        try {
            // Tries in order: the change screen preselecting pkg + ".VideoWallpaperService", the
            // general live wallpaper chooser, a device-specific action, then the change screen
            // with ".data.services.VideoWallpaperService". A toast appears only if the last
            // attempt throws.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String pkg = getActivity().getPackageName();

            intent.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(), pkg + ".VideoWallpaperService"));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {

            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // Fallback for Nook devices
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e3) {
                    // Same request with the service under another class name
                    try {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        String pkg = getActivity().getPackageName();

                        intent.putExtra(
                                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getActivity(), pkg + ".data.services.VideoWallpaperService"));
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e4) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e4.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is held or not needed. On API 23 to 28 without it,
     * requests it with code 112 and returns false; onRequestPermissionsResult then downloads.
     */
    public Boolean checkStoragePermission() {

        // SDK 28 without the grant requests it and returns false. SDK 30 without it, or SDK 22,
        // returns true.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // From API 29 the download goes to the app's own folder, which needs no permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Request code 112 is the one onRequestPermissionsResult matches.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                return false;

            }
            return true;
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The download that checkStoragePermission held back starts once storage is granted.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new VideoDownloadTask().execute(videoUrl.replace("http:", "https:"));
        }
    }

    /**
     * Returns at once while loading continues in the background. Both load callbacks are empty, so
     * a failed load just leaves isLoaded false, and the button then applies the wallpaper
     * directly.
     */
    public RewardedAd loadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(getActivity(), getResources().getString(R.string.admob_rewarded_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Downloads the video into a "com" folder and returns its path. An existing file with the same
     * name is reused without downloading. A failed download returns null.
     */
    class VideoDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it on both success and failure.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... args) {
            Uri videoURI = Uri.parse(args[0]);
            String dirPath = null;

            String filename = videoURI.getLastPathSegment();
            String filePath = null;
            try {
                // API 29 and up use the app's own external files folder; older versions use the
                // shared external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    dirPath = getContext().getExternalFilesDir(null).toString() + "/com";
                } else {
                    File sdDir = Environment.getExternalStorageDirectory();
                    dirPath = sdDir.toString() + "/com";

                }

                filePath = dirPath + "/" + filename;
                //Check if video already in directory and return; no need to download again
                File videoFile = new File(filePath);
                // The file name alone decides reuse: any two URLs that end in the same segment
                // share one cached file.
                if (videoFile.exists()) return filePath;

                URL url = new URL(args[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // Used only to work out progress percentages, which onProgressUpdate ignores.
                int lenghtOfFile = conection.getContentLength();

                // The data comes from a new stream opened on the URL; the connection above is used
                // only for its length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File fileDir = new File(dirPath);


                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                //create a new file, to save the downloaded file
                // It takes the video's name only once complete, so a broken download is not reused.
                File partFile = new File(filePath + ".part");
                OutputStream output = new FileOutputStream(partFile);

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;
                try {
                    while ((count = input.read(data)) != -1) {
                        // For example, 512000 of 1024000 bytes read publishes "50".
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    //flushing output
                    output.flush();
                } finally {
                    //closing streams
                    output.close();
                    input.close();
                }
                // If the rename fails, control falls through to return null and the ".part" file
                // stays on disk.
                if (partFile.renameTo(videoFile)) return filePath;

            } catch (Exception e) {

            }
            // Any failure returns null, and leaves no file under the video's name.
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String filename) {
            Log.e("MCApp", "--- Downloaded: " + filename);
            if (filename == null) {
                // Without a video, the set button stays hidden.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(rootView.getContext(), "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            videoPath = filename;
            // VideoView prepares the file and then calls the OnPreparedListener set in
            // onCreateView, which starts looping playback.
            videoView.setVideoPath(filename);
            progressBar.setVisibility(View.GONE);
            setWallpaperButton.setVisibility(View.VISIBLE);

        }

    }


}
