package com.sysatix.hremote.data.sql.model;

/**
 * The last status of a user's air conditioner remote (uid = the user remote's id).
 */
public class Airstatus extends Base {
    public int uid;
    public String onoff;
    public String temperature;
    public String mode;
    public String swing;
    public String speed;
    public String direction;

    @Override
    public String getKeyColumn() {
        // updateDb finds the row by uid; a uid of 0 is left out on insert.
        return "uid";
    }
}
