/*
 * Checks the More apps page, with app lists served by the local https host from AppTestCase. FIRST
 * and FALLBACK are the paths the tests expect the page to request. serve fills them before
 * openPage starts the app and moves to the page. The tests cover leaving this app out of the list,
 * opening store and web links, falling back when the first path answers 404, and refreshing.
 */
package rocket.cmbr.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The More apps page, its lists served by the local https host. */
public class MoreAppsTest extends AppTestCase {

    private static final String FIRST = "/static/apps_new.json";
    private static final String FALLBACK = "/s/example/apps.json?dl=1";

    private MainActivity activity;

    private static void serve(String path, String json) {
        WEB.put(path, json.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startHost() throws Exception {
        startWebHost();
        // WEB is static and shared, so it is cleared before each test; startWebHost starts the
        // host only once per run.
        WEB.clear();
    }

    private ListView openPage() throws Exception {
        activity = startApp();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        finishBackgroundWork();
        return page(activity, AppListFragment.class).getListView();
    }

    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
        }
        return names.toString();
    }

    private void pullToRefresh(boolean leavePageFirst) throws Exception {
        AppListFragment page = page(activity, AppListFragment.class);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        if (leavePageFirst) {
            // commitNow removes the fragment at once, so the refresh's result arrives after the
            // page is gone.
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        finishBackgroundWork();
    }

    @Test
    public void listsOtherAppsAndOpensTheirLinks() throws Exception {
        serve(FIRST, "[{\"name\": \"Alpha\", \"link\": \"com.alpha\"}, {\"name\": \"Us\", \"link\": \"rocket.cmbr.com\"},"
                + " {\"name\": \"Site\", \"link\": \"https://site.example/app\"}]");
        serve(FALLBACK, "[{\"name\": \"Fallback\", \"link\": \"com.fallback\"}]");
        ListView list = openPage();
        // Us is left out because its link equals this app's package name; the fallback list is
        // unused because the first address answered.
        assertEquals("Alpha;Site;", rows(list));

        list.performItemClick(null, 0, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // A package name opens as a market details link, while the web address in row 1 is opened
        // as it stands.
        assertEquals("market://details?id=com.alpha", market.getDataString());
        list.performItemClick(null, 1, 1);
        assertEquals("https://site.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fallsBackToSecondAddress() throws Exception {
        serve(FALLBACK, "[{\"name\": \"Fallback\", \"link\": \"com.fallback\"}]");
        assertEquals("Fallback;", rows(openPage()));
    }

    @Test
    public void refreshReloadsAndBadJsonKeepsRows() throws Exception {
        serve(FIRST, "[{\"name\": \"Alpha\", \"link\": \"com.alpha\"}]");
        ListView list = openPage();
        serve(FIRST, "not json");
        pullToRefresh(false);
        // Unparseable JSON leaves the rows from the last good load.
        assertEquals("Alpha;", rows(list));
        serve(FIRST, "[{\"name\": \"Beta\", \"link\": \"com.beta\"}]");
        pullToRefresh(false);
        assertEquals("Beta;", rows(list));
        // A refresh that ends after the page is gone leaves the app running.
        pullToRefresh(true);
    }
}
