/*
 * Checks the home page's buttons and the settings screen under Robolectric. Each test starts the
 * app through click, which presses one button on the home fragment and returns the activity that
 * press started. The test then asserts on that intent, the stored preferences or the dialog shown.
 */
package rocket.cmbr.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's buttons and the settings screen. */
public class HomeTest extends AppTestCase {

    private Intent click(int buttonId) throws Exception {
        MainActivity activity = startApp();
        page(activity, MainFragment.class).getView().findViewById(buttonId).performClick();
        // Reads the activity the press started, as Robolectric recorded it, without launching it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setWallpaperClearsPathAndOpensChooserOnService() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit, not apply, so the value is stored before the click runs.
        prefs.edit().putString("selectedVideoPath", "/old.mp4").commit();
        Intent intent = click(R.id.btnSetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName("rocket.cmbr.com", "rocket.cmbr.com.VideoWallpaperService"),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The old path is expected to be emptied, which makes the wallpaper service fall back to
        // its default video.
        assertEquals("", prefs.getString("selectedVideoPath", null));
    }

    @Test
    public void settingsOpenAndStoreScalingMode() throws Exception {
        Intent intent = click(R.id.btnSettings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Starts the settings screen from the intent the button sent, so the same component is
        // tested.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference scaling = (ListPreference) settings.findPreference("pref_scaling_mode");
        assertArrayEquals(new CharSequence[]{"1", "2"}, scaling.getEntryValues());
        // No mode has been stored yet, so this is the preference's default, "2", matching the
        // service's own fallback.
        assertEquals("2", scaling.getValue());
        scaling.setValue("1");
        // setValue must write through to the default preferences, where the wallpaper service
        // reads pref_scaling_mode.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_scaling_mode", null));
    }

    @Test
    public void shareSendsAppNameAndPackage() throws Exception {
        Intent intent = click(R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the message so a failure shows what was shared.
        assertTrue(text, text.contains("Video Live Wallpapers") && text.contains("rocket.cmbr.com"));
    }

    @Test
    public void rateShowsRatingDialog() throws Exception {
        click(R.id.btnRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }
}
