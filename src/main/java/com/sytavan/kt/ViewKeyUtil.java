package com.sytavan.kt;

import android.view.View;

/**
 * Reads a key button's code and name. The code is kept in the layout as the button's tag, a
 * hexadecimal string; the name is the button's id as written in the layout.
 */
public class ViewKeyUtil {

    /** The key's code (its tag), "" when the view has none. */
    public static String getKeyCode(View v) {
        Object tag = v.getTag();
        // Any tag object is read through toString, e.g. a layout tag "0c".
        return tag == null ? "" : tag.toString();
    }

    /** The key's name for the analytics event, e.g. "btn_tv_power"; "" for a view without id. */
    public static String getKeyName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        // The entry name only, "btn_tv_power" rather than "id/btn_tv_power"; an id without a
        // resource entry makes this throw.
        return v.getResources().getResourceEntryName(v.getId());
    }
}
