package com.sysatix.hremote.data.sql.model;

/**
 * Parent of the table models: a model's table is its class name in lower case and its columns are
 * its public fields (ints and Strings).
 */
public abstract class Base {

    /**
     * The column that names a row, used by SqlHelper.updateDb.
     */
    public String getKeyColumn() {
        // Subclasses without a public _id field must override this before their rows go to
        // updateDb.
        return "_id";
    }
}
