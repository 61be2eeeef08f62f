/*
 * Checks the wallpaper catalogue against the running backend. Before each test the VideoWallpapers
 * class is emptied and reseeded with three wallpapers, the second of them hidden. One test checks
 * the page titles, that only visible ones are listed newest first, and that a tap opens the
 * preview with that item's URLs. The other removes the class so the load fails and a toast shows.
 */
package rocket.cmbr.com;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Start and the catalogue, against the backend. */
public class CatalogueTest extends AppTestCase {

    private static String wallpaper(int id, boolean visible) {
        return "{\"wallpaper_id\": " + id + ", \"category\": \"nature\", \"is_visible\": " + visible
                + ", \"preview_url\": \"http://localhost/previews/" + id + ".png\""
                + ", \"video_url\": \"http://localhost/videos/" + id + ".mp4\"}";
    }

    @Before
    public void seedBackend() throws Exception {
        // Purging first keeps rows from earlier tests out of the counts and order below.
        assertEquals(200, backend("DELETE", "purge/VideoWallpapers", null));
        for (int id = 1; id <= 3; id++) {
            // the second is hidden
            assertEquals(201, backend("POST", "classes/VideoWallpapers", wallpaper(id, id != 2)));
        }
    }

    @Test
    public void listsVisibleWallpapersNewestFirstAndTapOpensPreview() throws Exception {
        MainActivity activity = startApp();
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals("Home, Wallpapers, More apps", pages.getPageTitle(0) + ", " + pages.getPageTitle(1) + ", " + pages.getPageTitle(2));
        RecyclerView grid = (RecyclerView) page(activity, WallpapersFragment.class).getView();
        WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
        // Three were seeded and id 2 is hidden, so two rows remain: id 3 first as the newest, then
        // id 1.
        assertEquals(2, adapter.getItemCount());
        assertEquals("http://localhost/videos/3.mp4", adapter.getItem(0).videoUrl);
        assertEquals("http://localhost/videos/1.mp4", adapter.getItem(1).videoUrl);

        // Child 1 is the second cell of the first row in the two-column grid, so the tap targets
        // the item with id 1.
        View second = grid.getChildAt(1);
        float x = second.getLeft() + 5, y = second.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at the same spot 50 ms apart make a tap, not a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Showing the dialog is a fragment transaction posted to the main looper, so it must run
        // before the lookup.
        finishBackgroundWork();

        VideoPreviewDialogFragment preview = (VideoPreviewDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("preview");
        assertEquals("http://localhost/previews/1.png", preview.getArguments().getString("preview_url"));
        assertEquals("http://localhost/videos/1.mp4", preview.getArguments().getString("video_url"));
    }

    @Test
    public void failedQueryShowsToast() throws Exception {
        // Without the class the server answers 119, and load() returns null.
        backend("DELETE", "purge/VideoWallpapers", null);
        assertEquals(200, backend("DELETE", "schemas/VideoWallpapers", null));
        try {
            startApp();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wallpapers_load_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block restores the schema from backend/schema.json, so later tests,
            // whose seeding posts to this class, still find it.
            String schema = new String(Files.readAllBytes(Paths.get("backend/schema.json")), StandardCharsets.UTF_8);
            assertEquals(200, backend("POST", "schemas/VideoWallpapers", schema));
        }
    }
}
