package com.sap.vmc.core.sharing;

/**
 * <code>SharedLock</code> can be used to perform operations in a synchronized way
 * between different domains. A local domain is the scope of synchronized(this) etc. as usual,
 * but this does not extend to other domains. A <code>SharedLock</code> object is created within
 * the local <code>ClassLoader</code> scope, but it allows to assure that operations on a
 * shared object (for example) take place one after the other (with respect to object state).
 * The system can generally become deadlocked like any other multithreaded system,
 * and using <code>SharedLock</code> objects is an advanced programming technique.
 */
@Deprecated
public abstract class SharedLock {

	private SharingDomain domain;
	private String name;
	
	/**
	 * Creates a new instance of <code>SharedLock</code>.
	 * @param domain The sharing domain in which the new SharedLock will be associated.
	 * @param name The name of the requested SharedLock; it must not be null or contain '/'.
	 */
	protected SharedLock(SharingDomain domain, String name) {
		// toString joins domain name and lock name with '/', which a '/' in the name would make
		// ambiguous. The domain is not checked, and toString dereferences it.
		if (name != null && name.indexOf('/') == -1) {
			this.domain = domain;
			this.name = name;
		} else {
			throw new IllegalArgumentException(
					"Invalid name: '" + (name == null ? "<null>" : name) + "'");	
		}
	}

	/**
	 * Return the domain related to the current <code>SharedLock</code> instance.
	 * @return The domain related to the current <code>SharedLock</code> instance.
	 */
	public SharingDomain getDomain() {
		return domain;
	}
	
	/**
	 * Return the name related to the current <code>SharedLock</code> instance.
	 * @return The name related to the current <code>SharedLock</code> instance.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Executes a runnable within the lock mechanism that assures exclusive access
	 * of a single thread on a granularity given by the lock's name in the
	 * given <code>SharingDomain</code>.
	 * @param r the <code>Runnable</code> object that needs to run.
	 */
	public abstract void executeLocked(Runnable r);

	/**
	 * <code>RunnableWithResult</code> is the abstract class used to provide
	 * a method for performing lock-related actions whose <code>result</code>
	 * is returned by <code>executeLockedWithResult</code>.
	 */
	public static abstract class RunnableWithResult implements Runnable {
		private Object result;
		private Object[] arguments;
		
		public RunnableWithResult() {
			// Null arguments are passed through unchanged to run(Object[]).
			this(null);
		}

		public RunnableWithResult(Object[] arguments) {
			this.arguments = arguments;
		}

		@Override
		public final void run() {
			// The result is kept on the runnable because Runnable.run returns nothing.
			// executeLockedWithResult reads it after executeLocked returns, so run must have
			// finished by then.
			this.result = run(arguments);
		}
		
		public abstract Object run(Object[] arguments);
	}

	/**
	 * Run with result.
	 * Invokes the <code>run</code> method of the <code>RunnableWithResult</code> object
	 * within <code>executeLocked</code>.
	 * @param r A <code>RunnableWithResult</code> that is executed and whose result is returned.
	 * @return The result of the <code>RunnableWithResult</code> execution.
	 */
	public final Object executeLockedWithResult(RunnableWithResult r) {
		executeLocked(r);
		// Fields are not reset between uses; a reused instance whose run was not executed returns
		// its earlier result.
		return r.result;
	}

	/**
	 * <code>RunnableWithException</code> is the abstract class used to provide
	 * a method for performing lock-related actions whose <code>result</code>
	 * or checked exception is passed on by <code>executeLockedWithException</code>.
	 */
	public static abstract class RunnableWithException implements Runnable {
		private Object result;
		private Object[] arguments;
		private Exception exception;

		public RunnableWithException() {
			this(null);
		}

		public RunnableWithException(Object[] arguments) {
			this.arguments = arguments;
		}

		@Override
		public final void run() {
			try {
				this.result = run(arguments);
			} catch (Exception e) {
				// Runtime exceptions propagate directly; checked ones are kept for the caller.
				if (e instanceof RuntimeException) {
					throw (RuntimeException)e;
				}
				this.exception = e;
			}
		}
		
		public abstract Object run(Object[] arguments) throws Exception;
	}

	/**
	 * Run with result and possible exception.
	 * Invokes the <code>run</code> method of the <code>RunnableWithException</code> object
	 * within <code>executeLocked</code>.
	 * @param r A <code>RunnableWithException</code> that is executed and whose result is returned.
	 * @return The result, if any, of the <code>RunnableWithException</code> execution.
	 * @throws Exception the checked exception thrown by the <code>RunnableWithException</code>.
	 */
	public final Object executeLockedWithException(RunnableWithException r)
	throws Exception {
		executeLocked(r);
		// The exception field is never cleared. An instance that failed once rethrows that
		// exception on every later use, even after a successful run.
		if (r.exception != null) {
			throw r.exception;
		}
		return r.result;
	}

	/**
	 * Returns a <code>String</code> value describing the current
	 * <code>SharedLock</code> instance.
	 * @return a <code>String</code> describing the current
	 * <code>SharedLock</code>.
	 */
	@Override
	public String toString() {
		return "com.sap.vmc.core.sharing.SharedLock[" +
			this.getDomain().getFullName() + "/" + this.getName() + "]";
	}
}
