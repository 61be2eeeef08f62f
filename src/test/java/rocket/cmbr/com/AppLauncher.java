package rocket.cmbr.com;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/**
 * Starts the app as its users start it, against the running backend (README: Start), and prints
 * what it shows. Run it with: mvn -q test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Page " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
        }
        RecyclerView.Adapter<?> wallpapers = ((RecyclerView) page(activity, WallpapersFragment.class).getView()).getAdapter();
        System.out.println("Wallpapers listed: " + (wallpapers == null ? "none (the backend could not be reached)" : wallpapers.getItemCount()));
    }
}
