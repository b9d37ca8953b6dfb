/*
 * Sends IR patterns through an audio-based transmitter, using a fresh thread for each pattern.
 * Each comma-separated pattern is turned into an array of sample counts before transmission. One
 * shared instance keeps the context from the first getInstance call.
 */
package com.sysatix.hremote.util;

import android.content.Context;
import android.util.Log;

public class IrSender extends BaseIrSender {
	private Context context;

	public static boolean enabled = false;
	private static String TAG = IrSender.class.getSimpleName();
	private com.sound.infrared.wave.pcm.emitter.AudioIrTransmitter transmitter = new com.sound.infrared.wave.pcm.emitter.AudioIrTransmitter();
	private static IrSender instance = null;


	private IrSender(Context context) {
		this();
		this.context = context;
	}

	private IrSender() {
		boolean canUse = canUse();
		Log.i(TAG, "canUse : " + canUse);
	}
	
	public static IrSender getInstance(Context context) {
		// Only the first call creates the instance, so later calls get it back whatever context
		// they pass.
		if (instance == null) {
			instance = new IrSender(context);
		}
		return instance;
	}

	public boolean canUse() {
		return true;
	}

	public boolean transmitPattern(String pattern) {
		if(context == null) {
			Log.i(TAG, "mContext is null");
		} else {
			DeviceCapability.applyState(context, DeviceCapability.getState(context));
			Log.i(TAG, "mContext is not null");
		}
		IrPatternThread thread = new IrPatternThread(pattern);
		thread.start();
		// Returns true as soon as the thread starts, before any transmission happens or can fail.
		return true;
	}

	class IrPatternThread extends Thread {
		private String pattern = "";

		public IrPatternThread(String pattern) {
			this.pattern = pattern;
		}

		public void run() {
			int[] raw = RemoteController.parseIntArray(pattern);
			int[] pattern;

			// An even raw length gives raw.length - 1 slots, all filled; an odd length gives
			// raw.length slots, whose last slot stays 0 until the floor below raises it.
			if (raw.length % 2 == 0) {
				pattern = new int[raw.length - 1];
			} else {
				pattern = new int[raw.length];
			}

			// Slot 0 is always 260, whatever the input, and raw[0] is never read.
			pattern[0] = 260;

			// convert durations to sample counts at 44.1 kHz
			for(int i =0; i < raw.length - 2; ++i) {
				// Each value from raw[2] on is scaled by 44100 / raw[1]; for "0,40000,400,200" the
				// result is [260, 441, 221].
				pattern[i+1] = Math.round(44100F * raw[i + 2] / raw[1]);
			}

			// The last count is never below 400, so the 221 in that example becomes 400.
			if (pattern[pattern.length - 1] < 400) {
				pattern[pattern.length - 1] = 400;
			}

			transmitter.transmit(pattern);
		}
	}

}
