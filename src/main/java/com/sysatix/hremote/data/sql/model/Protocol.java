/*
 * Table model for the protocol table: an int pid and a String name.
 */
package com.sysatix.hremote.data.sql.model;

public class Protocol extends Base {
    public int pid;
    public String name;
}
