package rocket.cmbr.com;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings: how the video is scaled to the screen (pref_scaling_mode).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
