package com.sysatix.hremote.util;

/**
 * A way of sending IR patterns ("frequency,carrier,cycles,...").
 */
public abstract class BaseIrSender {
    /**
     * Check this before transmitPattern to know whether this sender can be used.
     */
    public abstract boolean canUse();

    public abstract boolean transmitPattern(String pattern);
}
