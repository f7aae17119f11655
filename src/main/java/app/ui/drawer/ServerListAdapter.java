/*
 * ArrayAdapter that shows profile names in the spinner through the given row layout; the
 * constructor does not set prefs.
 */
package app.ui.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Profile names for the profile spinner; each row is the layout's TextView holding one name.
 */
public final class ServerListAdapter extends ArrayAdapter<String> {
    public SharedPreferences prefs;

    public ServerListAdapter(Context context, int layoutRes, ArrayList<String> names) {
        super(context, layoutRes, names);
    }
}
