package com.sap.jvm.debugging.impl;

import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.tools.example.debug.expr.ExpressionParser;
import com.sap.jvm.tools.example.debug.expr.ParseException;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper class for debugging-core-impl to manage the evaluation state and manage locks.
 */
public final class ExpressionEvaluationManager {

	/**
	 * The time period in milliseconds in which the evaluation-locks will wait for new-lock acquiring.
	 */
	private static final int LOCK_PERIOD_MS = 10;

	/**
	 * Ids of the threads that are currently evaluating (thread id mapped to itself).
	 */
	private final ConcurrentMap<Long, Long> evaluatingThreads = new ConcurrentHashMap<Long, Long>();

	/**
	 * Mapping between Threads and related locks for expression-evaluation.
	 */
	private final ConcurrentMap<Long, Lock> expressionLocks = new ConcurrentHashMap<Long, Lock>();

	/**
	 * Mapping between Threads and related locks for class-redefinition.
	 */
	private final ConcurrentMap<Long, Lock> classRedefinitionLocks = new ConcurrentHashMap<Long, Lock>();

	/**
	 * Lock used for unknown thread.
	 */
	private final Lock unknownThreadLock = new ReentrantLock();

	/**
	 * Logger.
	 */
	private final Tracer tracer;


	/**
	 * Creates a new instance of <code>ExpressionEvaluationManager</code>.
	 * @param declaringObject The declaring object for the tracer configuration.
	 */
	public ExpressionEvaluationManager(Object declaringObject) {
	    this.tracer = TracerFactory.get(declaringObject, "com.sap.jvm.debugging.core.expressions");
	}

	/**
	 * Evaluates an expression using the expression parser.
	 * Blocks the evaluation-thread until all other expression-evaluations for the same thread have been finished
	 * and all other invocations of methods via method-invocation have completed for the same thread
	 * Blocks the class-reloading-thread until all expression-evaluations on the same thread have completed
	 * 
	 * @param expression The expression to evaluate.
	 * @param vm The virtual machine to use for evaluation.
	 * @param frameGetter The stack frame.
	 * @param threadId The thread id the expression is evaluated for.
	 * @return A JDI {@link Value} if applicable.
	 * @throws ParseException If parsing the expression fails.
	 * @throws InvocationException If an exception is thrown during evaluation at an invocation.
	 * @throws InvalidTypeException If an invalid type is applied during evaluation.
	 * @throws ClassNotLoadedException If one of the referenced classes within the expression is not loaded in the {@link VirtualMachine}.
	 * @throws IncompatibleThreadStateException If the state of the thread changes during evaluation.
	 */
	public Value evaluate(final String expression, final VirtualMachine vm, final ExpressionParser.GetFrame frameGetter, final long threadId) throws ParseException,
			InvocationException, InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException {

		// get the locks of this thread; a shared lock is used for unknown threads
		final Lock classRefinitionLock =  getClassRedefinitionLock(threadId);
		// For an id without registered locks both calls return unknownThreadLock, so it is locked
		// twice below; ReentrantLock counts the holds and both unlocks are needed.
		final Lock lock = getEvaluationLock(threadId);

		// The class redefinition lock is always taken before the evaluation lock and released
		// after it, in invokeMethod too; a different order in another caller could deadlock.
		lockEvaluationLock(classRefinitionLock);
		try {
			lockEvaluationLock(lock);
			try {
				// no other threads should be evaluating this thread at the same time
				assert !this.evaluatingThreads.containsKey(threadId);
				// This entry is what isEvaluatingExpression reports; it is removed in finally so a
				// failed evaluation does not leave the thread marked.
				this.evaluatingThreads.put(threadId,threadId);
				return ExpressionParser.evaluate(expression, vm, frameGetter);
			} finally {
				try {
					this.evaluatingThreads.remove(threadId);
				} finally {
					// Released even if the remove throws, through the nested finally.
					unlockEvaluationLock(lock);  
				}
			}
		} finally {
			unlockEvaluationLock(classRefinitionLock);
		}
	}	  

	/**
	 * Invokes an method via {@link ObjectReference} evaluation-manager.
	 * Blocks the invoking-thread until all other expression-evaluations for the same thread have been finished
	 * and all other invocations of methods via method-invocation have completed for the same thread
	 * Blocks the class-reloading-thread until all expression-evaluations on the same thread have completed
	 * 
	 * @param ref The {@link ObjectReference}.
	 * @param thread The {@link ThreadReference} for the current stack frame.
	 * @param method The {@link Method} to invoke.
	 * @param arguments The {@link List} of {@link Value} as parameters for the invoked method.
	 * @return A {@link Value} if applicable.
	 * @throws InvalidTypeException If an invalid type is applied during evaluation.
	 * @throws ClassNotLoadedException If one of the referenced classes within the expression is not loaded in the {@link VirtualMachine}.
	 * @throws IncompatibleThreadStateException If the state of the thread changes during evaluation.
	 * @throws InvocationException If an exception is thrown during evaluation at an invocation.
	 */
	public Value invokeMethod(final ObjectReference ref, final ThreadReference thread, final Method method, final List<? extends Value> arguments)
			throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, InvocationException {
		// The thread's uniqueID must match an id passed to threadStarted; otherwise both locks
		// fall back to the shared one and a warning is logged twice.
		final Lock classRefinitionLock =  getClassRedefinitionLock(thread.uniqueID());
		final Lock lock = getEvaluationLock(thread.uniqueID());

		lockEvaluationLock(classRefinitionLock);
		try {
			lockEvaluationLock(lock);
			try {
				// no other threads should be evaluating this thread at the same time
				assert !this.evaluatingThreads.containsKey(thread.uniqueID());
				this.evaluatingThreads.put(thread.uniqueID(),thread.uniqueID());
				// option 1: invoke single-threaded
				return ref.invokeMethod(thread, method, arguments, 1);
			} finally {
				try {
					this.evaluatingThreads.remove(thread.uniqueID());
				}finally {
					unlockEvaluationLock(lock);
				}
			}
		} finally {
			unlockEvaluationLock(classRefinitionLock);
		}
	}

	/**
	 * Returns if a thread is currently evaluating. 
	 * @param threadId The id of the thread to check.
	 * @return true if the thread is evaluating.
	 */
	public boolean isEvaluatingExpression(final long threadId) {
		return this.evaluatingThreads.containsKey(threadId);
	}

	/**
	 * Returns the evaluation lock of a thread.
	 * If the thread is unknown, a shared dummy lock is returned
	 * @param threadId The currently evaluating thread.
	 * @return Thread specific {@link Lock} to synchronize current expression evaluation-requests.
	 */
	public Lock getEvaluationLock(final long threadId) {
		final Lock result = expressionLocks.get(threadId);
		if (result != null) return result;
		// Logged on every call; evaluate and invokeMethod ask for both locks, so an unknown id
		// yields two warnings per request.
		this.tracer.warn("Expression-Evaluation: Lock requested for unknown thread with id %d", threadId);
		return unknownThreadLock;
	}

	/**
	 * Returns class redefinition lock for the given thread.
	 * 
	 * @param threadId the unique Id of the thread.
	 * @return {@link Lock} if lock is available, else the shared dummy lock.
	 */
	public Lock getClassRedefinitionLock(final long threadId) {
		final Lock result = classRedefinitionLocks.get(threadId);
		if (result != null) return result;
		this.tracer.warn("Expression-Evaluation: Lock requested for unknown thread with id %d", threadId);
		return unknownThreadLock;
	}

	/**
	 * Waits for lock acquisition.
	 * 
	 * @param lock the {@link Lock} to be acquired
	 */
	public void lockEvaluationLock(final Lock lock) {
		int i = 0;
		while (true) {
			i++;
			try {
				// Retries in 10 ms slices until the lock is held; there is no overall timeout, so
				// a caller waits as long as the holder keeps it.
				if (lock.tryLock(LOCK_PERIOD_MS, TimeUnit.MILLISECONDS)) {
					break;
				}
			} catch (InterruptedException e) {
				// ignore
			}
			// At 10 ms per failed try, iterations 100, 200, ... produce a warning about once per
			// second; the others trace only.
			if (i % 100 == 0) {
				// Only every 100th failure is logged as warning to not flood the logs
				this.tracer.warn("Expression-Evaluation: Failed to acquire lock in %d. iteration.",i);
			}
			else {
				this.tracer.tr("Expression-Evaluation: Failed to acquire lock in %d. iteration.",i);
			}
		}
	}

	/**
	 * Releases the lock.
	 * 
	 * @param lock {@link Lock} to release
	 */
	public void unlockEvaluationLock(final Lock lock) {
		// Must run on the thread that locked; ReentrantLock throws IllegalMonitorStateException
		// otherwise.
		lock.unlock();
	}

	/**
	 * Creates all necessary locks for thread-specific expression-evaluation synchronization.
	 * 
	 * @param threadId ID of the thread to create the locks for
	 */
	public void threadStarted(final long threadId) {
		assert !expressionLocks.containsKey(threadId);
		// The asserts only act with assertions enabled; putIfAbsent then keeps the existing lock
		// for a repeated id, so current holders and new callers share one lock.
		expressionLocks.putIfAbsent(threadId,new ReentrantLock());

		assert !classRedefinitionLocks.containsKey(threadId);
		classRedefinitionLocks.putIfAbsent(threadId,new ReentrantLock());
	}

	/**
	 * Removes all locks for the thread. No expression-evaluations or method-invocations may be executed afterwards using this threadId.
	 * 
	 * @param threadId ID of the thread to remove all locks for.
	 */
	public void threadStopped(final long threadId) {
		assert expressionLocks.containsKey(threadId);
		// Afterwards this id maps to unknownThreadLock. A caller already holding a removed lock
		// still unlocks that same object, since it kept the reference.
		expressionLocks.remove(threadId);

		assert classRedefinitionLocks.containsKey(threadId);
		classRedefinitionLocks.remove(threadId);
	}

}
