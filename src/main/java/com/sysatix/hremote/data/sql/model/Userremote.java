package com.sysatix.hremote.data.sql.model;

/**
 * One of the user's remotes: rid is a Remoteinfo rid (rtype 0) or a group's cgid (any other rtype).
 */
public class Userremote extends Base {
    /**
     * An _id of 0 is left out on insert, so the database numbers a new remote.
     */
    public int _id;
    public int rid;
    public int rtype;
    public int sort;
}
