/*
 * Heartbeat-enable command type that also holds the default (1000) and minimum (100) interval
 * constants.
 */
package com.sap.jvm.profiling.core.command;

public interface EnableHeartBeatCommand extends Command {
	public static final long DEFAULT_HEART_BEAT_INTERVAL = 1000;
	public static final long MIN_HEART_BEAT_INTERVAL = 100;
}
