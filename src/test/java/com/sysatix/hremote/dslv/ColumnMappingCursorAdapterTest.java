/*
 * Robolectric tests of ColumnMappingCursorAdapter with "name" mapped to text1 and "note" to text2
 * of a two-line item. They cover several behaviours: the view binder is asked first, and null
 * shows as empty text. Column indices are looked up again after swapCursor. Image views load from
 * file paths, while other view types throw. convertToString tries its sources in a fixed order.
 */
package com.sysatix.hremote.dslv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ColumnMappingCursorAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moved to the row already, because bindView is called directly below with the adapter's
     * cursor.
     */
    private static MatrixCursor cursor(String[] columns, Object... row) {
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(row);
        c.moveToFirst();
        return c;
    }

    private ColumnMappingCursorAdapter adapter(MatrixCursor c) {
        return new ColumnMappingCursorAdapter(context, android.R.layout.simple_list_item_2, c,
                new String[]{"name", "note"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTextBinderFirstAndNullAsEmpty() {
        ColumnMappingCursorAdapter adapter = adapter(cursor(new String[]{"_id", "name", "note"}, 1, "客厅电视", null));
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("客厅电视", text(row, android.R.id.text1));
        assertEquals("", text(row, android.R.id.text2));

        // The binder writes "binder" into both views but returns true only for text1; for text2
        // the false result lets the adapter bind the null note, which resets that text to "".
        adapter.setViewBinder((view, c, column) -> {
            ((TextView) view).setText("binder");
            return view.getId() == android.R.id.text1;
        });
        row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("binder", text(row, android.R.id.text1));
        assertEquals("", text(row, android.R.id.text2));
    }

    @Test
    public void swapCursorFindsTheColumnsAgain() {
        ColumnMappingCursorAdapter adapter = adapter(cursor(new String[]{"_id", "name", "note"}, 1, "a", "b"));
        // The columns are reordered: with the old indices (name at 1, note at 2), text1 would show
        // the _id 2 and text2 the name.
        adapter.swapCursor(cursor(new String[]{"note", "_id", "name"}, "机顶盒", 2, "卧室"));
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("卧室", text(row, android.R.id.text1));
        assertEquals("机顶盒", text(row, android.R.id.text2));
    }

    @Test
    public void imageViewsTakeExistingFilesAndOtherViewsThrow() throws Exception {
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ColumnMappingCursorAdapter adapter = adapter(cursor(new String[]{"_id", "name", "note"}, 1, png.getPath(), "/no/such/file"));
        FrameLayout row = new FrameLayout(context);
        // Image views under the mapped ids make the adapter treat the column values as file paths.
        ImageView found = new ImageView(context);
        found.setId(android.R.id.text1);
        ImageView missing = new ImageView(context);
        missing.setId(android.R.id.text2);
        row.addView(found);
        row.addView(missing);
        adapter.bindView(row, context, adapter.getCursor());
        assertNotNull(found.getDrawable());
        // A path to no file leaves the view without a drawable instead of throwing.
        assertNull(missing.getDrawable());

        row.removeView(missing);
        // A ProgressBar is neither a text view nor an image view, so binding must throw
        // IllegalStateException.
        ProgressBar other = new ProgressBar(context);
        other.setId(android.R.id.text2);
        row.addView(other);
        try {
            adapter.bindView(row, context, adapter.getCursor());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void convertToStringTakesConverterThenColumnThenDefault() {
        MatrixCursor c = cursor(new String[]{"_id", "name", "note"}, 1, "电视", "x");
        ColumnMappingCursorAdapter adapter = adapter(c);
        // With neither a converter nor a column set, the cursor's own toString comes back.
        assertEquals(c.toString(), adapter.convertToString(c).toString());
        // Column 1 is name.
        adapter.setStringConversionColumn(1);
        assertEquals("电视", adapter.convertToString(c));
        // A converter takes priority over the column.
        adapter.setCursorToStringConverter(cur -> "converted");
        assertEquals("converted", adapter.convertToString(c));
    }
}
