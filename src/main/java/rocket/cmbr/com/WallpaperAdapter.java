/*
 * Binds VideoWallpaper items to thumbnail cells in a RecyclerView, loading each preview URL with
 * Glide. WallpaperTouchListener is attached to the RecyclerView separately. It feeds touches on
 * cells through a GestureDetector and reports taps and long presses, with the cell's adapter
 * position, to an OnItemClickListener. It never consumes touch events, so scrolling keeps working
 * alongside it.
 */
package rocket.cmbr.com;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    /**
     * Kept as passed in, not copied; getItem and getItemCount read the caller's list directly.
     */
    private List<VideoWallpaper> items;

    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ViewHolder(View view) {
            super(view);
            thumbnail =  view.findViewById(R.id.thumbnail);
        }
    }

    public WallpaperAdapter(Context context, List<VideoWallpaper> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public VideoWallpaper getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        VideoWallpaper item = items.get(i);

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).
                load(item.previewUrl);

        // Shows a half-size version while the full preview loads; DiskCacheStrategy.ALL keeps both
        // the source image and the resized result on disk.
        requestBuilder.thumbnail(0.5f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.thumbnail);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflate the custom layout
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.gallery_thumbnail, viewGroup, false);

        // Return a new holder instance
        return new ViewHolder(view);
    }
    //Touch listener
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public static class WallpaperTouchListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;

        private GestureDetector gestureDetector;

        public WallpaperTouchListener(final Context context, final RecyclerView recyclerView,
                                     final OnItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {


                        // Returning true on the up event of a tap is what makes
                        // onInterceptTouchEvent fire onItemClick.
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                        public void onLongPress(MotionEvent e) {
                            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (view != null && listener != null) {
                                // The position can be RecyclerView.NO_POSITION when the view is
                                // not bound to an item, so listeners should check it.
                                listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                            }
                        }
                    });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
            View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // The detector only sees events that land on a cell while a listener is set. A tap
            // that starts or ends between cells is not reported.
            if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returns false every time, so the RecyclerView and its cells still handle the touch
            // themselves.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
