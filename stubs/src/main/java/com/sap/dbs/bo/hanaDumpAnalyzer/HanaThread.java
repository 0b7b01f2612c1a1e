package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a thread of a HANA runtime dump, as the HANA dump analyzer application (not served
 * by any registry) holds it. Ids not given in the dump are -1 (thread, transaction) or 0
 * (connections); texts not given are null.
 */
public class HanaThread {

	private final long threadId;
	private final String threadType;
	private String threadName;
	private String state;
	private String method;
	private String sql;
	private String sqlUser;
	private String applicationUser;
	private long transactionId = -1;
	private int connectionId;
	private long logicalConnectionId;
	private long duration;
	private boolean initialized;
	private HanaThread parentThread;
	private final List<HanaThread> children = new ArrayList<HanaThread>();
	private final List<HanaStack> exceptions = new ArrayList<HanaStack>();

	public HanaThread(long threadId, String threadType) {
		this.threadId = threadId;
		this.threadType = threadType;
	}

	public long getThreadId() { return threadId; }
	public String getThreadType() { return threadType; }
	public String getThreadName() { return threadName; }
	public String getState() { return state; }
	public String getMethod() { return method; }
	public String getSQL() { return sql; }
	public String getSqlUser() { return sqlUser; }
	public String getApplicationUser() { return applicationUser; }
	public long getTransactionId() { return transactionId; }
	public int getConnectionId() { return connectionId; }
	public long getLogicalConnectionId() { return logicalConnectionId; }
	/** @return how long the thread has been in its current work, in seconds */
	public long getDuration() { return duration; }
	/** @return whether the thread's session had been set up */
	public boolean isInitialized() { return initialized; }
	public HanaThread getParentThread() { return parentThread; }
	public List<HanaThread> getChildren() { return children; }
	public List<HanaStack> getExceptions() { return exceptions; }
}
