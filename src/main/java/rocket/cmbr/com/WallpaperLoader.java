/*
 * Queries the Parse class "VideoWallpapers" for rows whose is_visible is true, newest first, and
 * maps each row to a VideoWallpaper. find() is Parse's blocking query call, so load belongs on a
 * background thread.
 */
package rocket.cmbr.com;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WallpaperLoader {

    public static ArrayList<VideoWallpaper> load() {
        ArrayList<VideoWallpaper> parsedVideoWallpapers = null;
        ParseQuery query = ParseQuery.getQuery("VideoWallpapers");
        query.whereEqualTo("is_visible", true);
        query.orderByDescending("createdAt");
        try {
            List<ParseObject> videoWallpapers = query.find();
            parsedVideoWallpapers = new ArrayList<>();
            for (ParseObject videoWallpaper : videoWallpapers) {
                VideoWallpaper parsedVideoWallpaper = new VideoWallpaper(videoWallpaper.getObjectId(),
                        videoWallpaper.getInt("wallpaper_id"),
                        videoWallpaper.getString("category"),
                        videoWallpaper.getString("preview_url"),
                        videoWallpaper.getString("video_url"));
                parsedVideoWallpapers.add(parsedVideoWallpaper);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // null means the query threw a ParseException; an empty list means the query returned no
        // rows.
        return parsedVideoWallpapers;
    }
}
