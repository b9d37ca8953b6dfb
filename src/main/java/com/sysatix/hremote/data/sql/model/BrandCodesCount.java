package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The number of code sets the code server has for a brand, cached by brand.
 */
public class BrandCodesCount extends Base {
    public String brand;
    public int count;

    /**
     * The cached count of this brand, or null.
     */
    public static BrandCodesCount getBrandCodesCount(String brand) {
        // Only the first row for the brand is used.
        List<Base> list = SqlHelper.readFromDb(BrandCodesCount.class, "brand=?", new String[]{brand}, null, null);
        return list.isEmpty() ? null : (BrandCodesCount) list.get(0);
    }

    /**
     * Each call adds a row or, on a key clash, replaces one; with no _id field this class cannot
     * go to updateDb.
     */
    public static void insertBrandCodesCount(BrandCodesCount count) {
        List<Base> list = new ArrayList<Base>();
        list.add(count);
        SqlHelper.insertToDb(list);
    }
}
