/*
 * Hosts the main screen: a banner ad, plus buttons to set the live wallpaper, open settings, share
 * the app, and rate it. onCreateView inflates the layout and starts loading both ads.
 * onActivityCreated then attaches the click handlers, which rely on rootView and interstitialAd
 * already being set. The set-wallpaper button shows the interstitial first when one is ready, and
 * opens the system live wallpaper screen once the ad closes. setLiveWallpaper blanks the stored
 * video path and points that screen at VideoWallpaperService.
 */
package rocket.cmbr.com;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment {
    View rootView;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);

        loadBannerAd(rootView);
        // The interstitial has to exist before onActivityCreated attaches the click listener that
        // calls isLoaded on it.
        loadInterstitialAd();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // rootView is assigned in onCreateView, and the button lookups below need it to be non-null.
        super.onActivityCreated(bundle);
        rootView.findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad ready, the wallpaper screen opens from onAdClosed instead. Otherwise
                // it opens at once, so a tap never waits on the ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    setLiveWallpaper();
                }
            }
        });
        rootView.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsActivity = new Intent(getActivity(),SettingsActivity.class);
                startActivity(settingsActivity);
            }
        });
        rootView.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Fills the share_msg_format string with the app name and this app's package name,
                // so the message can name the store entry.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_format, getString(R.string.app_name),getActivity().getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        rootView.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception while building or showing the rating dialog is caught and
                    // dropped, so a tap cannot crash the screen.
                    RatingDialog.Builder dialogRating = new RatingDialog.Builder(getActivity());
                    dialogRating.threshold(4F);
                    dialogRating.ratingBarColor(R.color.gray);
                    dialogRating.playstoreUrl("market://details?id=" + getActivity().getPackageName());
                    dialogRating.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String str) {
                        }
                    });
                    dialogRating.build().show();

                } catch (Exception ignored) {
                }

            }
        });

    }

    private void loadBannerAd(View rootView) {
        // Look up the AdView as a resource and load a request.
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(getActivity());
        // The ad unit ID is read from resources and set before loadAd is called.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_int_id));


        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        // Only matters once the ad has been shown and dismissed; setting it after loadAd still
        // catches that close.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad so a later tap can show one again, then carries on to the
                // wallpaper screen the ad was shown in front of.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                setLiveWallpaper();
            }
        });
    }

    private void setLiveWallpaper() {

        Intent intent = new Intent();

        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);


        // The package and full class name of VideoWallpaperService form the component that the
        // system screen preselects.
        String pkg = VideoWallpaperService.class.getPackage().getName();
        String cls = VideoWallpaperService.class.getCanonicalName();

        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));

        // Clear the selected video path before opening the chooser
        SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefsPrivate.edit();
        // Writes the same key that VideoPreviewDialogFragment fills with a downloaded path,
        // replacing it with an empty string. commit writes synchronously, so the blank value is
        // stored before the wallpaper screen starts.
        editor.putString("selectedVideoPath", "");
        editor.commit();

        startActivity(intent);

    }

}
