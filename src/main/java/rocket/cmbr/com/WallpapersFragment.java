/*
 * Shows the wallpaper catalogue as a two-column grid. onCreateView builds the RecyclerView and
 * starts LoadWallpapersTask, which calls WallpaperLoader.load() off the main thread. Its result
 * either becomes the grid's adapter or, when null, produces a toast. Taps and long presses both
 * read the item from that adapter and pass its preview and video URLs to a preview dialog.
 */
package rocket.cmbr.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The catalogue: a grid of wallpaper thumbnails from the backend. A tap opens the preview.
 */
public class WallpapersFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The grid is built in code, with no layout file, and is the fragment's whole view.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addOnItemTouchListener(new WallpaperAdapter.WallpaperTouchListener(getContext(), recyclerView,
                new WallpaperAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showPreview(position);
                    }

                    // A long press has no other use, so it opens the preview too.
                    @Override
                    public void onItemLongClick(View view, int position) {
                        showPreview(position);
                    }
                }));
        // The load starts on every onCreateView, so the list is fetched again whenever the view is
        // rebuilt.
        new LoadWallpapersTask().execute();
        return recyclerView;
    }

    private void showPreview(int position) {
        VideoWallpaper item = ((WallpaperAdapter) recyclerView.getAdapter()).getItem(position);
        Bundle arguments = new Bundle();
        arguments.putString("preview_url", item.previewUrl);
        arguments.putString("video_url", item.videoUrl);
        VideoPreviewDialogFragment dialog = VideoPreviewDialogFragment.newInstance();
        dialog.setArguments(arguments);
        // The tag "preview" is how the dialog can be found later, as the tests do with
        // findFragmentByTag.
        dialog.show(getParentFragmentManager(), "preview");
    }

    private class LoadWallpapersTask extends AsyncTask<Void, Void, ArrayList<VideoWallpaper>> {

        @Override
        protected ArrayList<VideoWallpaper> doInBackground(Void... voids) {
            return WallpaperLoader.load();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoWallpaper> wallpapers) {
            // load() returns null when the query fails, for example when the backend is down.
            if (wallpapers == null) {
                Toast.makeText(getContext(), R.string.wallpapers_load_failed, Toast.LENGTH_LONG).show();
            } else {
                // A new adapter replaces any earlier one, so each successful load shows only its
                // own list.
                recyclerView.setAdapter(new WallpaperAdapter(getContext(), wallpapers));
            }
        }
    }
}
