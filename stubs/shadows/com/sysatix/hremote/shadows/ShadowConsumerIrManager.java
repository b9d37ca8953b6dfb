package com.sysatix.hremote.shadows;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Robolectric shadow standing in for the built-in IR emitter (a device, reached through
 * ConsumerIrManager): the manager is created without the system service, reports an emitter only
 * when a run or test sets hasEmitter, and records what is transmitted.
 * Robolectric calls @Resetter only on shadows a ShadowProvider names, so this class is also its
 * own ShadowProvider (listed in META-INF/services/org.robolectric.internal.ShadowProvider).
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager implements ShadowProvider {
    public static boolean hasEmitter = false;
    /** Carrier frequency and pattern (microseconds) of the last transmit. */
    public static int frequency = 0;
    public static int[] pattern = null;
    /** Every pattern transmitted, in order. */
    public static final List<int[]> patterns = new ArrayList<int[]>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        ShadowConsumerIrManager.frequency = carrierFrequency;
        ShadowConsumerIrManager.pattern = pattern.clone();
        patterns.add(pattern.clone());
    }

    @Resetter
    public static void reset() {
        hasEmitter = false;
        frequency = 0;
        pattern = null;
        patterns.clear();
    }

    @Override
    public void reset(ClassTracker tracker) {
        reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
