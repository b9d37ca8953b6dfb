package com.sysatix.hremote.data.sql.model;

/**
 * A remote of the code database: its device kind (did), code (cid), protocol (protocol_id), the
 * gap after each frame (cinterval) and, for a group member, the group (cgid) and its place in it.
 */
public class Remoteinfo extends Base {
    public int rid;
    public int bid;
    public int cid;
    public int did;
    public int pid;
    public int protocol_id;
    public int cinterval;
    public int cgid;
    /**
     * Meaningful only for group members; getKind reads a group's members in ascending cposition.
     */
    public int cposition;
}
