package com.sysatix.hremote.data;

/**
 * The flag is public and mutable, so any code may switch reporting off at run time.
 */
public class GlobalVar {
    /** Key presses are reported to the analytics service. */
    public static boolean useUmeng = true;
}
