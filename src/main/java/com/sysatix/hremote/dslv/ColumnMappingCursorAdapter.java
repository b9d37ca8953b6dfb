/*
 * Binds each cursor row to views by pairing column names with view ids. The names are turned into
 * column indices when the adapter is built and again whenever a cursor is swapped in, and bindView
 * walks the name and id pairs together. For each pair an optional ViewBinder gets the first chance
 * to bind the view. Otherwise the column's string becomes a TextView's text, or a file path whose
 * image fills an ImageView. convertToString tries a converter first, then a chosen column, then
 * the superclass.
 */
package com.sysatix.hremote.dslv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.LogUtil;

import java.io.File;

public class ColumnMappingCursorAdapter extends InflatingCursorAdapter {

    /**
     * Column indices in the same order as fromColumnNames, so entry i is the index of
     * fromColumnNames[i]; set to null whenever there is no cursor.
     */
    protected int[] columnIndices;
    protected int[] toViewIds;
    String[] fromColumnNames;
    private ViewBinder viewBinder;
    private CursorToStringConverter stringConverter;
    private int stringColumn = -1;

    public ColumnMappingCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                      int[] to, int flags) {
        super(context, layout, c, flags);
        toViewIds = to;
        fromColumnNames = from;
        findColumns(c, fromColumnNames);
    }

    private void findColumns(Cursor c, String[] from) {
        if (c != null) {
            int i;
            int count = from.length;
            // The existing array is kept when its length still matches, so swapping cursors does
            // not allocate a new one each time.
            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
            }
            for (i = 0; i < count; i++) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a
                // named column, so every name must exist in every cursor given to this adapter.
                columnIndices[i] = c.getColumnIndexOrThrow(from[i]);
            }
        } else {
            columnIndices = null;
        }
    }

    /**
     * The value is treated as a file path, and an image is set only when it names an existing
     * regular file; in any other case the view keeps whatever image it already had.
     */
    public void setViewImage(ImageView v, String value) {
        try {
            File file = new File(value);
            if (file.exists() && file.isFile()) {
                v.setImageDrawable(Drawable.createFromPath(value));
            }
        } catch (NumberFormatException nfe) {
            LogUtil.info("kongtiao", Log.getStackTraceString(nfe));
        }
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewBinder binder = viewBinder;
        // The loop runs over toViewIds, so each id must have a matching entry at the same position
        // in the column indices.
        final int count = toViewIds.length;
        final int[] from = columnIndices;
        final int[] to = toViewIds;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, cursor, from[i]);
                }

                // A binder that returns true has fully handled this view, so the default text or
                // image binding is skipped.
                if (bound) {
                    LogUtil.verbose("kongtiao", "continue");
                    continue;
                }

                String text = cursor.getString(from[i]);
                // A null column becomes "", which clears a TextView; for an ImageView, new
                // File("") does not exist, so the image stays unchanged.
                if (text == null) {
                    text = "";
                }

                if (v instanceof TextView) {
                    setViewText((TextView) v, text);
                } else if (v instanceof ImageView) {
                    setViewImage((ImageView) v, text);
                } else {
                    // Any view that is neither a TextView nor an ImageView, and was not handled by
                    // the binder, stops binding with an exception.
                    throw new IllegalStateException(v.getClass().getName() +
                            " is not a " +
                            " view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (stringConverter != null) {
            return stringConverter.convert(cursor);
        }

        // The default of -1 means no column was chosen; any index of 0 or more reads that column's
        // string.
        if (stringColumn > -1) {
            return cursor.getString(stringColumn);
        }

        return super.convertToString(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // The indices are recomputed before the superclass swaps, so they already match the new
        // cursor when it notifies observers; a null cursor sets them to null.
        findColumns(c, fromColumnNames);
        return super.swapCursor(c);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public void setCursorToStringConverter(CursorToStringConverter stringConverter) {
        this.stringConverter = stringConverter;
    }

    public void setStringConversionColumn(int stringColumn) {
        this.stringColumn = stringColumn;
    }

    public interface ViewBinder {

        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    public interface CursorToStringConverter {

        CharSequence convert(Cursor cursor);
    }
}
