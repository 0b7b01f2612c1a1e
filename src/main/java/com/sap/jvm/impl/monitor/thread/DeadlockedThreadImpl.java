/*
 * Holds one thread's entry from a deadlock report, read straight from a DataInputStream in a fixed
 * order: id, lock address, lock name in modified UTF-8, then the lock owner id. readThreads reads
 * an int count and then that many entries, leaving the stream just after the last one.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.monitor.thread.DeadlockedThread;

import java.io.DataInputStream;
import java.io.IOException;

public class DeadlockedThreadImpl implements DeadlockedThread {
	
	private final long id;
	
	private final long lockAddress;
	private final String lockName;
	private final long lockOwnerId;
	
	private DeadlockedThreadImpl(DataInputStream dis) throws IOException {
		//note: the reading order has to match the writer of the stream
		this.id = dis.readLong();
		this.lockAddress = dis.readLong();
		this.lockName = dis.readUTF();
		this.lockOwnerId = dis.readLong();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public long getLockAddress() {
		return lockAddress;
	}

	@Override
	public String getLockName() {
		return lockName;
	}

	@Override
	public long getLockOwner() {
		return this.lockOwnerId;
	}
	
	public static DeadlockedThreadImpl[] readThreads(DataInputStream dis) throws IOException {
		// A negative count makes the array allocation throw NegativeArraySizeException, and a
		// short stream ends in EOFException.
		int nrOfThreads = dis.readInt();
		DeadlockedThreadImpl[] result = new DeadlockedThreadImpl[nrOfThreads];
		
		for (int i = 0;i < nrOfThreads;i++) {
			result[i] = new DeadlockedThreadImpl(dis);
		}
		return result;
	}

}
