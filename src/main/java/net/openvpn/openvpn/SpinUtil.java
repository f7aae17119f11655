/*
 * Reads and sets spinner contents by their text: show_spinner installs a string adapter with the
 * platform's simple layouts, and the getters turn adapter items into strings.
 */
package net.openvpn.openvpn;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner helpers; items are compared and returned as text.
 */
public class SpinUtil {

    public static String get_spinner_selected_item(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        // Null when nothing is selected, as with an empty adapter.
        return item != null ? item.toString() : null;
    }

    public static String get_spinner_list_item(Spinner spinner, int position) {
        Object item = spinner.getItemAtPosition(position);
        return item != null ? item.toString() : null;
    }

    public static int get_spinner_count(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // No adapter counts as zero items, so the selection loop below does nothing.
        return adapter != null ? adapter.getCount() : 0;
    }

    public static void show_spinner(Context context, Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replaces any earlier adapter and its items.
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the first item equal to the given text; no match leaves the selection as it is.
     */
    public static void set_spinner_selected_item(Spinner spinner, String text) {
        int count = get_spinner_count(spinner);
        for (int i = 0; i < count; i++) {
            // text must not be null, since equals is called on it; items compare by their
            // toString.
            if (text.equals(get_spinner_list_item(spinner, i))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
