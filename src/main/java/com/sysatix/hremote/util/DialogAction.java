package com.sysatix.hremote.util;

/**
 * An action DialogHelper.runAction performs.
 */
public interface DialogAction {

    /**
     * Takes no arguments and returns nothing; any result must be kept by the implementer.
     */
    void perform();
}
