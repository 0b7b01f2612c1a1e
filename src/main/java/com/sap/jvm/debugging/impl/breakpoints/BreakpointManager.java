/*
 * Keeps the breakpoints that are active in one debugged virtual machine and turns each one into
 * event requests. This covers classes already loaded and classes prepared later. An add method
 * records the breakpoint in the set for its kind along with an empty request list, then builds
 * requests for the loaded classes that match. handleClassPrepare or handleNewClass repeats this
 * for each newly prepared class, and a remove method drops the bookkeeping and disables the
 * requests. Two maps link requests and breakpoints in both directions, so getBreakpointFor can
 * turn an incoming event back into its breakpoint. The sets and maps are changed only while
 * holding the lock on this object, while requests are created outside that lock.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.ClassPrepareEvent;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodEntryEvent;
import com.sap.jvm.jdi.event.MethodExitEvent;
import com.sap.jvm.jdi.event.WatchpointEvent;
import com.sap.jvm.jdi.request.EventRequest;
import com.sap.jvm.jdi.request.EventRequestManager;
import com.sap.jvm.jdi.request.MethodEntryRequest;
import com.sap.jvm.jdi.request.MethodExitRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BreakpointManager {

	/**
	 * Shared zero-length arrays that handleNewClass loops over when a kind has no breakpoints, so
	 * nothing is allocated for empty sets.
	 */
	private static final AbstractMethodBreakpoint[] EMPTY_METHOD_BREAKPOINTS = new AbstractMethodBreakpoint[0];
	private static final MethodExitBreakpointImpl[] EMPTY_METHOD_EXIT_BREAKPOINTS = new MethodExitBreakpointImpl[0];
	private static final ExceptionBreakpointImpl[] EMPTY_EXCEPTION_BREAKPOINTS = new ExceptionBreakpointImpl[0];
	private static final WatchPointImpl[] EMPTY_WATCH_POINTS = new WatchPointImpl[0];
	private static final LineBreakpointImpl[] EMPTY_LINE_BREAKPOINTS = new LineBreakpointImpl[0];
	private static final TypeLineBreakpointImpl[] EMPTY_TYPE_LINE_BREAKPOINTS = new TypeLineBreakpointImpl[0];
	private final VirtualMachine vm;
	private final ExpressionEvaluationManager expressionManager;
	// method breakpoints
	private final HashSet<AbstractMethodBreakpoint> deferredMethodBreakpoints;
	// method exit breakpoints
	private final HashSet<MethodExitBreakpointImpl> deferredMethodExitBreakpoints;
	// exception breakpoints
	private final HashSet<ExceptionBreakpointImpl> deferredExceptionBreakpoints;
	// watch points
	private final HashSet<WatchPointImpl> deferredWatchPoints;
	// line breakpoints
	private final HashSet<LineBreakpointImpl> deferredLineBreakpoints;
	// type line breakpoints
	private final HashSet<TypeLineBreakpointImpl> deferredTypeLineBreakpoints;
	// all requests
	private final HashMap<EventRequest, AbstractBreakpoint> breakpointsForRequest;
	// requests per breakpoint
	private final HashMap<AbstractBreakpoint, ArrayList<EventRequest>> requestsForBreakpoint;
	/**
	 * Only handed back by getTraceContext; nothing else in this class reads it.
	 */
	private final Object context;
	/**
	 * When true, getBreakpointForInternal reports no breakpoint for any event, although all
	 * requests stay enabled.
	 */
	private boolean skipAllBreakpoints;

	public BreakpointManager(VirtualMachine vm, ExpressionEvaluationManager expressionManager, Object context) {
		this.vm = vm;
		this.expressionManager = expressionManager;
		this.context = context;
		deferredMethodBreakpoints = new HashSet<>();
		deferredMethodExitBreakpoints = new HashSet<>();
		deferredExceptionBreakpoints = new HashSet<>();
		deferredWatchPoints = new HashSet<>();
		deferredLineBreakpoints = new HashSet<>();
		deferredTypeLineBreakpoints = new HashSet<>();
		breakpointsForRequest = new HashMap<>();
		requestsForBreakpoint = new HashMap<>();
	}

	public ExpressionEvaluationManager getExpressionManager() {
		return expressionManager;
	}

	public Object getTraceContext() {
		return context;
	}

	/**
	 * The breakpoint enters its set before any request is built, because setRequests keeps
	 * requests only for breakpoints still in their set; the assert rejects adding the same
	 * breakpoint twice.
	 */
	public void addMethodBreakpoint(AbstractMethodBreakpoint breakpoint) {
		synchronized (this) {
			assert !deferredMethodBreakpoints.contains(breakpoint);
			deferredMethodBreakpoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		// add methodentry/breakpoint events
		addForClasses(deferredMethodBreakpoints, breakpoint, vm.classesByName(breakpoint.getClassName()));
	}

	public void removeMethodBreakpoint(AbstractMethodBreakpoint breakpoint) {
		removeRequests(deferredMethodBreakpoints, breakpoint);
	}

	/**
	 * Method exit breakpoints get one exit request per accepted class, built by
	 * addMethodExitForClasses rather than from code locations.
	 */
	public void addMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
		synchronized (this) {
			assert !deferredMethodExitBreakpoints.contains(breakpoint);
			deferredMethodExitBreakpoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		// add exitbreak events
		addMethodExitForClasses(breakpoint, vm.classesByName(breakpoint.getClassName()));
	}

	public void removeMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint) {
		removeRequests(deferredMethodExitBreakpoints, breakpoint);
	}

	/**
	 * Candidates are looked up by the exact exception class name, and addForExceptions does not
	 * call isForClass, so every prepared class with that name gets a request.
	 */
	public void addExceptionBreakpoint(ExceptionBreakpointImpl breakpoint) {
		synchronized (this) {
			assert !deferredExceptionBreakpoints.contains(breakpoint);
			deferredExceptionBreakpoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		// add exceptions
		addForExceptions(breakpoint, vm.classesByName(breakpoint.getExceptionSpec()));
	}

	public void removeExceptionBreakpoint(ExceptionBreakpointImpl breakpoint) {
		removeRequests(deferredExceptionBreakpoints, breakpoint);
	}

	public void addWatchPoint(WatchPointImpl breakpoint) {
		synchronized (this) {
			assert !deferredWatchPoints.contains(breakpoint);
			deferredWatchPoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		// add watch points
		addForWatchPoints(breakpoint, vm.classesByName(breakpoint.getClassName()));
	}

	public void removeWatchPoint(WatchPointImpl breakpoint) {
		removeRequests(deferredWatchPoints, breakpoint);
	}

	public void addLineBreakpoint(LineBreakpointImpl breakpoint) {
		synchronized (this) {
			assert !deferredLineBreakpoints.contains(breakpoint);
			deferredLineBreakpoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		List<ReferenceType> classes;
		// Without a class name every loaded class is offered, and addForClasses keeps only those
		// whose isForClass accepts them.
		if (breakpoint.getClassName() != null) {
			classes = vm.classesByName(breakpoint.getClassName());
		} else {
			classes = vm.allClasses();
		}
		addForClasses(deferredLineBreakpoints, breakpoint, classes);
	}
	
	/**
	 * Read only when an event is mapped back to a breakpoint in getBreakpointForInternal.
	 */
	public void setSkipAllBreakpoints(boolean skipAllBreakpoints){
		this.skipAllBreakpoints=skipAllBreakpoints;
	}

	public void removeLineBreakpoint(LineBreakpointImpl breakpoint) {
		removeRequests(deferredLineBreakpoints, breakpoint);
	}

	public void addTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
		synchronized (this) {
			assert !deferredTypeLineBreakpoints.contains(breakpoint);
			deferredTypeLineBreakpoints.add(breakpoint);
			requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
		}
		// The nested types of each class with the given name are offered as well, so lines inside
		// inner types also get requests.
		List<ReferenceType> classes = new ArrayList<>();
		for (ReferenceType type : vm.classesByName(breakpoint.getClassName())) {
			classes.add(type);
			classes.addAll(type.nestedTypes());
		}
		addForClasses(deferredTypeLineBreakpoints, breakpoint, classes);
	}

	public void removeTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint) {
		removeRequests(deferredTypeLineBreakpoints, breakpoint);
	}

	/**
	 * The breakpoint must have been added first, so that its request list exists; the list is
	 * taken, and both maps and the set are cleared in one locked step.
	 */
	private <T extends AbstractBreakpoint> void removeRequests(HashSet<T> deferredBreakpoints, T breakpoint) {
		ArrayList<EventRequest> requests = null;
		synchronized (this) {
			assert (deferredBreakpoints.contains(breakpoint));
			requests = requestsForBreakpoint.get(breakpoint);
			requestsForBreakpoint.remove(breakpoint);
			deferredBreakpoints.remove(breakpoint);
			for (EventRequest request : requests) {
				breakpointsForRequest.remove(request);
			}
		}
		// Disabling happens after the lock is released; an event already raised for one of these
		// requests finds no entry in breakpointsForRequest, so getBreakpointForInternal returns
		// null for it.
		for (EventRequest request : requests) {
			request.disable();
		}
	}

	public void handleClassPrepare(ClassPrepareEvent event) {
		// handleNewClass does nothing for an unprepared type, so the event must carry a prepared
		// one.
		assert event.referenceType().isPrepared();
		handleNewClass(event.referenceType());
	}

	/**
	 * Adds all requests of the known breakpoints for the given class.
	 * 
	 * @param clazz
	 *            a new class
	 */
	public void handleNewClass(ReferenceType clazz) {
		// Unprepared classes get no requests here.
		if (!clazz.isPrepared()) {
			return;
		}
		// copy the breakpoints under the lock, so the requests can be
		// created outside of it
		AbstractMethodBreakpoint[] methodBreakpoints = EMPTY_METHOD_BREAKPOINTS;
		MethodExitBreakpointImpl[] methodExitBreakpoints = EMPTY_METHOD_EXIT_BREAKPOINTS;
		ExceptionBreakpointImpl[] exceptionBreakpoints = EMPTY_EXCEPTION_BREAKPOINTS;
		WatchPointImpl[] watchPoints = EMPTY_WATCH_POINTS;
		LineBreakpointImpl[] lineBreakpoints = EMPTY_LINE_BREAKPOINTS;
		TypeLineBreakpointImpl[] typeLineBreakpoints = EMPTY_TYPE_LINE_BREAKPOINTS;
		// The toArray snapshots let adds and removes go on while requests are built; a breakpoint
		// removed in the meantime has its new requests disabled by setRequests.
		synchronized (this) {
			if (deferredMethodBreakpoints.size() > 0) {
				methodBreakpoints = deferredMethodBreakpoints.toArray(new AbstractMethodBreakpoint[deferredMethodBreakpoints.size()]);
			}
			if (deferredMethodExitBreakpoints.size() > 0) {
				methodExitBreakpoints = deferredMethodExitBreakpoints.toArray(new MethodExitBreakpointImpl[deferredMethodExitBreakpoints.size()]);
			}
			if (deferredExceptionBreakpoints.size() > 0) {
				exceptionBreakpoints = deferredExceptionBreakpoints.toArray(new ExceptionBreakpointImpl[deferredExceptionBreakpoints.size()]);
			}
			if (deferredWatchPoints.size() > 0) {
				watchPoints = deferredWatchPoints.toArray(new WatchPointImpl[deferredWatchPoints.size()]);
			}
			if (deferredLineBreakpoints.size() > 0) {
				lineBreakpoints = deferredLineBreakpoints.toArray(new LineBreakpointImpl[deferredLineBreakpoints.size()]);
			}
			if (deferredTypeLineBreakpoints.size() > 0) {
				typeLineBreakpoints = deferredTypeLineBreakpoints.toArray(new TypeLineBreakpointImpl[deferredTypeLineBreakpoints.size()]);
			}
		}
		// Each breakpoint that accepts the class gets requests for this one class only, and
		// setRequests appends them to its existing list, so one list collects the requests across
		// many classes.
		for (AbstractMethodBreakpoint breakpoint : methodBreakpoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addForClasses(deferredMethodBreakpoints, breakpoint, classes);
			}
		}
		for (MethodExitBreakpointImpl breakpoint : methodExitBreakpoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addMethodExitForClasses(breakpoint, classes);
			}
		}
		// Exception breakpoints accept only the class whose name equals their spec, so their
		// requests appear when that exact class is prepared.
		for (ExceptionBreakpointImpl breakpoint : exceptionBreakpoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addForExceptions(breakpoint, classes);
			}
		}
		// addForWatchPoints still skips the class if it has no field with the watched name.
		for (WatchPointImpl breakpoint : watchPoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addForWatchPoints(breakpoint, classes);
			}
		}
		for (LineBreakpointImpl breakpoint : lineBreakpoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addForClasses(deferredLineBreakpoints, breakpoint, classes);
			}
		}
		for (TypeLineBreakpointImpl breakpoint : typeLineBreakpoints) {
			if (breakpoint.isForClass(clazz)) {
				ArrayList<ReferenceType> classes = new ArrayList<>();
				classes.add(clazz);
				addForClasses(deferredTypeLineBreakpoints, breakpoint, classes);
			}
		}
	}

	/**
	 * One overload per event kind, all sharing the same lookup.
	 */
	public AbstractBreakpoint getBreakpointFor(BreakpointEvent event) {
		return getBreakpointForInternal(event);
	}

	public AbstractBreakpoint getBreakpointFor(MethodEntryEvent event) {
		return getBreakpointForInternal(event);
	}

	public AbstractBreakpoint getBreakpointFor(MethodExitEvent event) {
		return getBreakpointForInternal(event);
	}

	public AbstractBreakpoint getBreakpointFor(ExceptionEvent event) {
		return getBreakpointForInternal(event);
	}

	public AbstractBreakpoint getBreakpointFor(WatchpointEvent event) {
		return getBreakpointForInternal(event);
	}

	/**
	 * An event maps to a breakpoint only when skipping is off, the event's thread is not
	 * evaluating an expression, its request is still registered and the breakpoint's isHit accepts
	 * it; in every other case null comes back.
	 */
	private AbstractBreakpoint getBreakpointForInternal(LocatableEvent event) {
		if (skipAllBreakpoints ){
			return null;
		}
		// Events raised in a thread while it evaluates an expression are never reported as hits.
		if (expressionManager.isEvaluatingExpression(event.thread().uniqueID())) {
			return null;
		}
		AbstractBreakpoint breakpoint = null;
		synchronized (this) {
			// The key is the event's own request, the same object that setRequests registered.
			breakpoint = breakpointsForRequest.get(event.request());
		}
		if (breakpoint != null && breakpoint.isHit(event)) {
			return breakpoint;
		}
		return null;
	}

	/**
	 * Adds the given breakpoint for all loaded (and prepared) classes.
	 * 
	 * @param breakpoint
	 *            the breakpoint
	 * @param classes
	 *            the loaded classes
	 */
	private <T extends AbstractBreakpoint> void addForClasses(HashSet<T> deferredBreakpoints, T breakpoint, List<ReferenceType> classes) {
		EventRequestManager em = vm.eventRequestManager();
		// Locations from every accepted, prepared class are gathered first, and then one request
		// is made per location.
		ArrayList<Location> locations = new ArrayList<>();
		for (ReferenceType clazz : classes) {
			if (breakpoint.isForClass(clazz) && clazz.isPrepared()) {
				breakpoint.addLocations(clazz, locations);
			}
		}
		ArrayList<EventRequest> requests = new ArrayList<>();
		for (Location location : locations) {
			// method breakpoint locations without a code index get a method
			// entry request instead of a breakpoint request
			EventRequest request;
			// The identity test against deferredMethodBreakpoints limits this to method
			// breakpoints. An entry request is filtered only by class, so it fires on entry to any
			// method of that class, and deciding the match is left to the breakpoint's isHit.
			if (location.codeIndex() < 0 && deferredBreakpoints == deferredMethodBreakpoints) {
				MethodEntryRequest entryRequest = em.createMethodEntryRequest();
				entryRequest.addClassFilter(location.declaringType());
				request = entryRequest;
			} else {
				request = em.createBreakpointRequest(location);
			}
			request.setSuspendPolicy(getSuspendType(breakpoint));
			request.enable();
			requests.add(request);
		}
		// setRequests registers these requests, or disables them if the breakpoint was removed
		// while they were being created.
		setRequests(deferredBreakpoints, breakpoint, requests);
	}

	private void addMethodExitForClasses(MethodExitBreakpointImpl breakpoint, List<ReferenceType> classes) {
		EventRequestManager em = vm.eventRequestManager();
		// This list holds classes, not locations: one exit request with a class filter is made for
		// each accepted, prepared class.
		ArrayList<ReferenceType> locations = new ArrayList<>();
		for (ReferenceType clazz : classes) {
			if (breakpoint.isForClass(clazz) && clazz.isPrepared()) {
				locations.add(clazz);
			}
		}
		ArrayList<EventRequest> requests = new ArrayList<>();
		for (ReferenceType type : locations) {
			MethodExitRequest request = em.createMethodExitRequest();
			request.setSuspendPolicy(getSuspendType(breakpoint));
			request.addClassFilter(type);
			request.enable();
			requests.add(request);
		}
		setRequests(deferredMethodExitBreakpoints, breakpoint, requests);
	}

	private void addForExceptions(ExceptionBreakpointImpl breakpoint, List<ReferenceType> classes) {
		ArrayList<EventRequest> requests = new ArrayList<>();
		EventRequestManager em = vm.eventRequestManager();
		for (ReferenceType clazz : classes) {
			if (!clazz.isPrepared()) {
				continue;
			}
			// One request per prepared class, with the caught and uncaught flags copied from the
			// breakpoint.
			EventRequest request = em.createExceptionRequest(clazz, breakpoint.isCaught(), breakpoint.isUncaught());
			request.setSuspendPolicy(getSuspendType(breakpoint));
			request.enable();
			requests.add(request);
		}
		setRequests(deferredExceptionBreakpoints, breakpoint, requests);
	}

	private void addForWatchPoints(WatchPointImpl breakpoint, List<ReferenceType> classes) {
		ArrayList<EventRequest> requests = new ArrayList<>();
		EventRequestManager em = vm.eventRequestManager();
		for (ReferenceType clazz : classes) {
			if (!clazz.isPrepared()) {
				continue;
			}
			// Classes without a field of this name are skipped; a breakpoint with both the access
			// and the modification flag gets two requests per class.
			Field field = clazz.fieldByName(breakpoint.getFieldName());
			if (field == null) {
				continue;
			}
			if (breakpoint.isAccess()) {
				EventRequest request = em.createAccessWatchpointRequest(field);
				request.setSuspendPolicy(getSuspendType(breakpoint));
				request.enable();
				requests.add(request);
			}
			if (breakpoint.isModification()) {
				EventRequest request = em.createModificationWatchpointRequest(field);
				request.setSuspendPolicy(getSuspendType(breakpoint));
				request.enable();
				requests.add(request);
			}
		}
		setRequests(deferredWatchPoints, breakpoint, requests);
	}

	/**
	 * Requests are kept only while the breakpoint is still in its set. If a remove ran while they
	 * were being built, they are disabled here instead, so no request stays live without an owner.
	 * New requests are appended to any earlier list, and each one is mapped back to the
	 * breakpoint.
	 */
	private synchronized <T extends AbstractBreakpoint> void setRequests(HashSet<T> deferredBreakpoints, T breakpoint, ArrayList<EventRequest> requests) {
		synchronized (this) {
			if (deferredBreakpoints.contains(breakpoint)) {
				ArrayList<EventRequest> oldRequests = requestsForBreakpoint.get(breakpoint);
				if (oldRequests != null) {
					oldRequests.addAll(requests);
				} else {
					requestsForBreakpoint.put(breakpoint, requests);
				}
				for (EventRequest request : requests) {
					breakpointsForRequest.put(request, breakpoint);
				}
			} else {
				for (EventRequest request : requests) {
					request.disable();
				}
			}
		}
	}

	private int getSuspendType(AbstractBreakpoint breakpoint) {
		// Returns 1 when the breakpoint suspends its thread and 2 otherwise; the value is passed
		// directly as each request's suspend policy.
		return breakpoint.suspendsThread() ? 1 : 2;
	}

}
