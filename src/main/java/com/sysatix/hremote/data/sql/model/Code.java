package com.sysatix.hremote.data.sql.model;

/**
 * A code library; the number at the end of its alias is the custom code.
 */
public class Code extends Base {
    /**
     * Remoteinfo.cid holds this value to name its code library.
     */
    public int cid;
    public String alias;
}
