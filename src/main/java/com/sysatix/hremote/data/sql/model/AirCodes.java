package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A code set fetched from the code server, cached by brand and order id (the table's key, so a
 * new entry replaces the earlier one; entries are not updated in place).
 */
public class AirCodes extends Base {
    public String rid;
    public String jsonCode;
    public String brandName;
    public int orderId;
    public int nextId;

    /**
     * The cached code set of this brand and order id, or null.
     */
    public static AirCodes getAirCodes(String brand, int orderId) {
        List<Base> list = SqlHelper.readFromDb(AirCodes.class, "brandName=? AND orderId=?", new String[]{brand, String.valueOf(orderId)}, null, null);
        // Only the first match is used; REPLACE on insert keeps one entry per brand and order id.
        return list.isEmpty() ? null : (AirCodes) list.get(0);
    }

    /**
     * This class has no _id field for the default key, so it can be inserted but never passed to
     * SqlHelper.updateDb.
     */
    public static void insertAirCodes(AirCodes airCodes) {
        List<Base> list = new ArrayList<Base>();
        list.add(airCodes);
        SqlHelper.insertToDb(list);
    }
}
