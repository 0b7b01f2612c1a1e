/*
 * Decodes deadlock reports from a binary stream: readDeadlocks reads a deadlock count, and for
 * each deadlock the constructor reads two thread lists through DeadlockedThreadImpl.readThreads,
 * first the deadlocked threads and then the waiting threads. All deadlocks returned by one call
 * share one detection number, taken from a static counter.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.monitor.thread.Deadlock;
import com.sap.jvm.monitor.thread.DeadlockedThread;

import java.io.DataInputStream;
import java.io.IOException;

public class DeadlockImpl implements Deadlock {

	/**
	 * Counts the calls of {@link #readDeadlocks(DataInputStream)}
	 */
	private static long globalDetectionCounter = 0;

	private final DeadlockedThread[] threads;

	private final DeadlockedThread[] waitingThreads;
	
	/**
	 * The current detection number, starting with 1
	 */
	private long detectionCount;

	private DeadlockImpl(DataInputStream dis,long nrOfDetection) throws IOException {
		// The two reads must stay in this order, since the stream holds the thread list before the
		// waiting list.
		threads = DeadlockedThreadImpl.readThreads(dis);
		waitingThreads = DeadlockedThreadImpl.readThreads(dis);
		detectionCount = nrOfDetection;
	}

	@Override
	public DeadlockedThread[] getThreads() {
		return threads;
	}

	@Override
	public DeadlockedThread[] getWaitingThreads() {
		return waitingThreads;
	}
	
	public static DeadlockImpl[] readDeadlocks(DataInputStream dis) throws IOException {
		int nrOfDeadlocks = dis.readInt();
		DeadlockImpl[] result = new DeadlockImpl[nrOfDeadlocks];
		// Incremented once per call, before the loop, so a report with zero deadlocks still uses
		// up a number.
		globalDetectionCounter++;
		long detectionCount = globalDetectionCounter;
		for (int i = 0;i < nrOfDeadlocks;i++) {
			result[i] = new DeadlockImpl(dis,detectionCount);
		}
		return result;
	}

}
