/*
 * Keeps the proxy list in memory: the constructor loads items and the enabled name from
 * preferences, the other methods change only the in-memory copy, and save writes both back.
 * Lookups go by exact name, and the enabled name is checked against the items whenever it is read.
 */
package net.openvpn.openvpn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's HTTP proxies, kept in their own SharedPreferences ("proxy_list"): the items as a
 * JSON array and the name of the enabled one. The pseudo item "None" stands for no proxy.
 */
public class ProxyList {
    /**
     * Offered as a selectable entry and mapped to no proxy by is_none and set_enabled.
     */
    public static final String NONE = "None";

    /**
     * One proxy; username and password are its saved credentials (null when not saved).
     */
    public static class Item {
        public String name;
        public String host;
        public String port;
        public String username;
        public String password;
    }

    public final SharedPreferences prefs;
    public final ArrayList<Item> items = new ArrayList<Item>();
    public String enabled;

    public ProxyList(Context context) {
        this.prefs = context.getSharedPreferences("proxy_list", Context.MODE_PRIVATE);
        // May name an item that is not in the list; get_enabled checks for that.
        this.enabled = this.prefs.getString("enabled", null);
        try {
            JSONArray array = new JSONArray(this.prefs.getString("items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Item item = new Item();
                item.name = o.getString("name");
                // Missing optional fields read back as null; save drops null fields, so they come
                // back as null.
                item.host = o.optString("host", null);
                item.port = o.optString("port", null);
                item.username = o.optString("username", null);
                item.password = o.optString("password", null);
                this.items.add(item);
            }
        } catch (JSONException e) {
            // A malformed array, or any item without a name, discards the whole list rather than
            // keeping part of it.
            this.items.clear();
        }
    }

    public int size() {
        return this.items.size();
    }

    public Item get(String name) {
        for (Item item : this.items) {
            // With duplicate names the first match wins; a null name matches nothing.
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    public String[] get_name_list(boolean withNone) {
        ArrayList<String> names = new ArrayList<String>();
        if (withNone) {
            // None comes first, ahead of the saved items.
            names.add(NONE);
        }
        for (Item item : this.items) {
            names.add(item.name);
        }
        return names.toArray(new String[0]);
    }

    /**
     * Name of the enabled proxy; with none enabled, "None" if withNone, else null.
     */
    public String get_enabled(boolean withNone) {
        // Rechecking existence means a stored name with no matching item counts as none enabled.
        if (this.enabled != null && get(this.enabled) != null) {
            return this.enabled;
        }
        return withNone ? NONE : null;
    }

    public void set_enabled(String name) {
        this.enabled = is_none(name) ? null : name;
    }

    public boolean is_none(String name) {
        return name == null || name.equals(NONE);
    }

    public boolean has_saved_creds(String name) {
        Item item = get(name);
        // Either field being saved counts; an unknown name gives false.
        return item != null && (item.username != null || item.password != null);
    }

    public void forget_creds(String name) {
        Item item = get(name);
        if (item != null) {
            // Cleared only in memory until save runs.
            item.username = null;
            item.password = null;
        }
    }

    public void remove(String name) {
        Item item = get(name);
        if (item != null) {
            this.items.remove(item);
            // Removing the enabled proxy also clears the selection, so no dangling name is saved.
            if (name.equals(this.enabled)) {
                this.enabled = null;
            }
        }
    }

    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (Item item : this.items) {
                JSONObject o = new JSONObject();
                o.put("name", item.name);
                o.put("host", item.host);
                o.put("port", item.port);
                o.put("username", item.username);
                o.put("password", item.password);
                array.put(o);
            }
        } catch (JSONException e) {
            // Turns the checked JSONException, thrown for example for a null name, into an
            // unchecked one.
            throw new RuntimeException(e);
        }
        // Items and the enabled name go in one edit, so they are written together.
        this.prefs.edit().putString("items", array.toString()).putString("enabled", this.enabled).apply();
    }
}
