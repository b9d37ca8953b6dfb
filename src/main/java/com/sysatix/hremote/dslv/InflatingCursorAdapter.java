/*
 * Provides CursorAdapter's view creation by inflating a single layout resource for both list rows
 * and drop-down rows, and leaves all binding to subclasses.
 */
package com.sysatix.hremote.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class InflatingCursorAdapter extends CursorAdapter {

    private int mLayout;
    private int mDropDownLayout;

    private LayoutInflater mInflater;

    public InflatingCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, c, flags);
        // Drop-down rows share the row layout, and the shown code offers no way to set them apart.
        mDropDownLayout = mLayout = layout;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot applies the parent's layout params but lets the adapter's
        // list add the view itself.
        return mInflater.inflate(mDropDownLayout, parent, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mLayout, parent, false);
    }


}
