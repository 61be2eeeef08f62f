/*
 * Shows a list of AppLink entries as one text row each, with the app's name as the row text.
 */
package rocket.cmbr.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per app, showing its name.
 */
public class AppLinkAdapter extends ArrayAdapter<AppLink> {

    public AppLinkAdapter(Context context, int resource, List<AppLink> appLinks) {
        super(context, resource, appLinks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row from resource, and the cast needs that layout
        // to be a lone TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
