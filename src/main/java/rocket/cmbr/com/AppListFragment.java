/*
 * Loads a list of app links in the background, shows them in a list with a swipe-to-refresh
 * control, and opens the tapped entry in a viewer. onCreate binds an empty adapter and starts the
 * first load with a progress dialog. onCreateView wires swipe gestures to start further loads
 * without the dialog. When a load ends, LoadAppsTask parses the fetched JSON into AppLink rows and
 * swaps in a new adapter built from them. onActivityCreated depends on rootView, which
 * onCreateView has already set.
 */
package rocket.cmbr.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends ListFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced whole by each successful load, not updated in place, so the adapter built in
     * onCreate keeps pointing at the first, empty list.
     */
    private List<AppLink> appList;
    AppLinkAdapter adapter;
    private View rootView;


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // While the adapter has no rows, the list shows this empty view in their place.
        getListView().setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appList = new ArrayList<>();

        adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, appList);

        setListAdapter(adapter);
        try {
            // The first load passes true to show a blocking progress dialog; swipe refreshes pass
            // false and rely on the swipe spinner instead.
            new LoadAppsTask(true).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_appinfoitems, viewGroup, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    new LoadAppsTask(false).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        return rootView;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int i, long l) {
        super.onListItemClick(listView, view, i, l);
        AppLink info = adapter.getItem(i);
        if (info != null) {
            String link = info.getLink();
            if (!link.startsWith("http")) {
                link = "market://details?id=" + link;
            }
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(in);
        }

    }

    private class LoadAppsTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        /**
         * Read in onPreExecute to decide whether the progress dialog is created at all.
         */
        private boolean showProgress = true;

        public LoadAppsTask(boolean showProgress) {
            this.showProgress = showProgress;

        }


        @Override
        protected String doInBackground(Void... voids) {

            // Runs off the main thread and only fetches text; parsing happens in onPostExecute on
            // the main thread.
            return AppLinkLoader.fetchJson("https://apps.example/static/apps_new.json", "https://www.dropbox.com/s/example/apps.json?dl=1");


        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs before the detached-page check, so the spinner stops even when the result is
            // thrown away.
            swipeRefreshLayout.setRefreshing(false);
            // A page left before the load ended has no context to build rows with.
            if (getActivity() == null) {
                return;
            }

            try {

                // If parsing throws, appList keeps its previous rows, and the check below rebuilds
                // the adapter from them.
                appList = AppLinkLoader.parseAppLinks(result, getContext());


            } catch (Exception e) {

            }

            // A null or empty result leaves the current rows on screen, so a failed refresh does
            // not clear the list.
            if (appList != null && appList.size() > 0) {

                adapter = new AppLinkAdapter(getActivity(), R.layout.lv_applink_item, appList);

                setListAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }


    }
}
