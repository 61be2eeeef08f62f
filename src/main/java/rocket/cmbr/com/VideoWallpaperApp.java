package rocket.cmbr.com;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse backend, whose id and address are string resources.
 */
public class VideoWallpaperApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
