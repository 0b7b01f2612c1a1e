/*
 * Turns enabled breakpoints into event requests on the target VM and maps incoming events back to
 * breakpoints. Each add method records the breakpoint in its kind's set, which holds every
 * registered breakpoint of that kind, then creates requests for classes already loaded;
 * handleNewClass repeats this for each class prepared later. Two maps link breakpoints and
 * requests both ways: one resolves an event's request in getBreakpointFor, the other lets
 * removeRequests disable everything a breakpoint created. The sets and maps are guarded by this
 * object's monitor, while requests are created outside it, so setRequests rechecks membership
 * before storing them.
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

public class BreakpointManager
{
  /**
   * Shared zero-length arrays let handleNewClass skip copying a kind whose set is empty.
   */
  private static final AbstractMethodBreakpoint[] EMPTY_METHOD_BREAKPOINTS       = new AbstractMethodBreakpoint[0];
  private static final MethodExitBreakpointImpl[] EMPTY_METHOD_EXIT_BREAKPOINTS = new MethodExitBreakpointImpl[0];
  private static final ExceptionBreakpointImpl[]  EMPTY_EXCEPTION_BREAKPOINTS   = new ExceptionBreakpointImpl[0];
  private static final WatchPointImpl[]           EMPTY_WATCH_POINTS             = new WatchPointImpl[0];
  private static final LineBreakpointImpl[]       EMPTY_LINE_BREAKPOINTS         = new LineBreakpointImpl[0];
  private static final TypeLineBreakpointImpl[]   EMPTY_TYPE_LINE_BREAKPOINTS   = new TypeLineBreakpointImpl[0];

  private final VirtualMachine                                        vm;
  private final ExpressionEvaluationManager                           expressionManager;
  /**
   * Each set holds the enabled breakpoints of one kind; setRequests and removeRequests check
   * membership here, and the add methods assert a breakpoint is not added twice.
   */
  private final HashSet<AbstractMethodBreakpoint>                     deferredMethodBreakpoints;
  private final HashSet<MethodExitBreakpointImpl>                     deferredMethodExitBreakpoints;
  private final HashSet<ExceptionBreakpointImpl>                      deferredExceptionBreakpoints;
  private final HashSet<WatchPointImpl>                               deferredWatchPoints;
  private final HashSet<LineBreakpointImpl>                           deferredLineBreakpoints;
  private final HashSet<TypeLineBreakpointImpl>                       deferredTypeLineBreakpoints;
  /**
   * Reverse index for getBreakpointForInternal: each live request maps to the breakpoint that
   * created it.
   */
  private final HashMap<EventRequest, AbstractBreakpoint>             breakpointsForRequest;
  /**
   * Every request created for a breakpoint, kept so removal can disable them all; an entry exists
   * from add until remove.
   */
  private final HashMap<AbstractBreakpoint, ArrayList<EventRequest>>  requestsForBreakpoint;
  private final Object                                                context;
  /**
   * When true, getBreakpointForInternal reports no breakpoint for any event, while the requests
   * stay enabled.
   */
  private boolean                                                     skipAllBreakpoints;

  public BreakpointManager(
    VirtualMachine vm,
    ExpressionEvaluationManager expressionManager,
    Object context)
  {
    this.vm = vm;
    this.expressionManager = expressionManager;
    this.context = context;
    deferredMethodBreakpoints = new HashSet<AbstractMethodBreakpoint>();
    deferredMethodExitBreakpoints = new HashSet<MethodExitBreakpointImpl>();
    deferredExceptionBreakpoints = new HashSet<ExceptionBreakpointImpl>();
    deferredWatchPoints = new HashSet<WatchPointImpl>();
    deferredLineBreakpoints = new HashSet<LineBreakpointImpl>();
    deferredTypeLineBreakpoints = new HashSet<TypeLineBreakpointImpl>();
    breakpointsForRequest = new HashMap<EventRequest, AbstractBreakpoint>();
    requestsForBreakpoint = new HashMap<AbstractBreakpoint, ArrayList<EventRequest>>();
  }

  public ExpressionEvaluationManager getExpressionManager()
  {
    return expressionManager;
  }

  public Object getTraceContext()
  {
    return context;
  }

  public void addMethodBreakpoint(AbstractMethodBreakpoint breakpoint)
  {
    // Registering under the lock first means a handleNewClass snapshot taken after this point
    // includes the breakpoint; requests for already loaded classes are then built outside the
    // lock.
    synchronized (this)
    {
      assert !deferredMethodBreakpoints.contains(breakpoint);

      deferredMethodBreakpoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }
    addForClasses(deferredMethodBreakpoints, breakpoint, vm.classesByName(breakpoint.getClassName()));
  }

  public void removeMethodBreakpoint(AbstractMethodBreakpoint breakpoint)
  {
    removeRequests(deferredMethodBreakpoints, breakpoint);
  }

  public void addMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint)
  {
    synchronized (this)
    {
      assert !deferredMethodExitBreakpoints.contains(breakpoint);

      deferredMethodExitBreakpoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }
    addMethodExitForClasses(breakpoint, vm.classesByName(breakpoint.getClassName()));
  }

  public void removeMethodExitBreakpoint(MethodExitBreakpointImpl breakpoint)
  {
    removeRequests(deferredMethodExitBreakpoints, breakpoint);
  }

  public void addExceptionBreakpoint(ExceptionBreakpointImpl breakpoint)
  {
    synchronized (this)
    {
      assert !deferredExceptionBreakpoints.contains(breakpoint);

      deferredExceptionBreakpoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }
    addForExceptions(breakpoint, vm.classesByName(breakpoint.getExceptionSpec()));
  }

  public void removeExceptionBreakpoint(ExceptionBreakpointImpl breakpoint)
  {
    removeRequests(deferredExceptionBreakpoints, breakpoint);
  }

  public void addWatchPoint(WatchPointImpl breakpoint)
  {
    synchronized (this)
    {
      assert !deferredWatchPoints.contains(breakpoint);

      deferredWatchPoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }
    addForWatchPoints(breakpoint, vm.classesByName(breakpoint.getClassName()));
  }

  public void removeWatchPoint(WatchPointImpl breakpoint)
  {
    removeRequests(deferredWatchPoints, breakpoint);
  }

  public void addLineBreakpoint(LineBreakpointImpl breakpoint)
  {
    synchronized (this)
    {
      assert !deferredLineBreakpoints.contains(breakpoint);

      deferredLineBreakpoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }
    List<ReferenceType> classes;
    // Without a class name every loaded class is offered, and isForClass filters them by source
    // path.
    if (breakpoint.getClassName() != null)
    {
      classes = vm.classesByName(breakpoint.getClassName());
    }
    else
    {
      classes = vm.allClasses();
    }
    addForClasses(deferredLineBreakpoints, breakpoint, classes);
  }

  public void setSkipAllBreakpoints(boolean skipAllBreakpoints)
  {
    this.skipAllBreakpoints = skipAllBreakpoints;
  }

  public void removeLineBreakpoint(LineBreakpointImpl breakpoint)
  {
    removeRequests(deferredLineBreakpoints, breakpoint);
  }

  public void addTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint)
  {
    synchronized (this)
    {
      assert !deferredTypeLineBreakpoints.contains(breakpoint);

      deferredTypeLineBreakpoints.add(breakpoint);
      requestsForBreakpoint.put(breakpoint, new ArrayList<EventRequest>());
    }

    // The class itself and its nested types are both offered, so a line inside a nested type also
    // gets a location.
    List<ReferenceType> classes = new ArrayList<ReferenceType>();
    for (ReferenceType type : vm.classesByName(breakpoint.getClassName()))
    {
      classes.add(type);
      classes.addAll(type.nestedTypes());
    }
    addForClasses(deferredTypeLineBreakpoints, breakpoint, classes);
  }

  public void removeTypeLineBreakpoint(TypeLineBreakpointImpl breakpoint)
  {
    removeRequests(deferredTypeLineBreakpoints, breakpoint);
  }

  /**
   * Detaches under the lock and disables afterwards, so getBreakpointFor stops resolving these
   * requests before they are disabled. The breakpoint must be registered in the given set, because
   * its request list is iterated directly.
   */
  private <T extends AbstractBreakpoint> void removeRequests(HashSet<T> deferredBreakpoints, T breakpoint)
  {
    ArrayList<EventRequest> requests = null;
    synchronized (this)
    {
      assert deferredBreakpoints.contains(breakpoint);

      requests = requestsForBreakpoint.get(breakpoint);
      requestsForBreakpoint.remove(breakpoint);
      deferredBreakpoints.remove(breakpoint);

      for (EventRequest request : requests)
      {
        breakpointsForRequest.remove(request);
      }
    }
    for (EventRequest request : requests)
    {
      request.disable();
    }
  }

  public void handleClassPrepare(ClassPrepareEvent event)
  {
    assert event.referenceType().isPrepared();
    handleNewClass(event.referenceType());
  }

  public void handleNewClass(ReferenceType clazz)
  {
    // Unprepared classes are ignored, matching the isPrepared checks in the request-building
    // helpers.
    if (!clazz.isPrepared())
    {
      return;
    }
    AbstractMethodBreakpoint[] methodBreakpoints = EMPTY_METHOD_BREAKPOINTS;
    MethodExitBreakpointImpl[] methodExitBreakpoints = EMPTY_METHOD_EXIT_BREAKPOINTS;
    ExceptionBreakpointImpl[] exceptionBreakpoints = EMPTY_EXCEPTION_BREAKPOINTS;
    WatchPointImpl[] watchPoints = EMPTY_WATCH_POINTS;
    LineBreakpointImpl[] lineBreakpoints = EMPTY_LINE_BREAKPOINTS;
    TypeLineBreakpointImpl[] typeLineBreakpoints = EMPTY_TYPE_LINE_BREAKPOINTS;
    // Copies each non-empty set under the lock and iterates the copies afterwards, so requests are
    // built without holding the monitor while other threads add or remove breakpoints.
    synchronized (this)
    {
      if (deferredMethodBreakpoints.size() > 0)
      {
        methodBreakpoints = deferredMethodBreakpoints.toArray(new AbstractMethodBreakpoint[deferredMethodBreakpoints.size()]);
      }
      if (deferredMethodExitBreakpoints.size() > 0)
      {
        methodExitBreakpoints = deferredMethodExitBreakpoints.toArray(new MethodExitBreakpointImpl[deferredMethodExitBreakpoints.size()]);
      }
      if (deferredExceptionBreakpoints.size() > 0)
      {
        exceptionBreakpoints = deferredExceptionBreakpoints.toArray(new ExceptionBreakpointImpl[deferredExceptionBreakpoints.size()]);
      }
      if (deferredWatchPoints.size() > 0)
      {
        watchPoints = deferredWatchPoints.toArray(new WatchPointImpl[deferredWatchPoints.size()]);
      }
      if (deferredLineBreakpoints.size() > 0)
      {
        lineBreakpoints = deferredLineBreakpoints.toArray(new LineBreakpointImpl[deferredLineBreakpoints.size()]);
      }
      if (deferredTypeLineBreakpoints.size() > 0)
      {
        typeLineBreakpoints = deferredTypeLineBreakpoints.toArray(new TypeLineBreakpointImpl[deferredTypeLineBreakpoints.size()]);
      }
    }
    // Each matching breakpoint gets requests for this one class only; setRequests appends them to
    // the ones it already has.
    for (AbstractMethodBreakpoint breakpoint : methodBreakpoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addForClasses(deferredMethodBreakpoints, breakpoint, classes);
      }
    }
    for (MethodExitBreakpointImpl breakpoint : methodExitBreakpoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addMethodExitForClasses(breakpoint, classes);
      }
    }
    for (ExceptionBreakpointImpl breakpoint : exceptionBreakpoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addForExceptions(breakpoint, classes);
      }
    }
    for (WatchPointImpl breakpoint : watchPoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addForWatchPoints(breakpoint, classes);
      }
    }
    for (LineBreakpointImpl breakpoint : lineBreakpoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addForClasses(deferredLineBreakpoints, breakpoint, classes);
      }
    }
    for (TypeLineBreakpointImpl breakpoint : typeLineBreakpoints)
    {
      if (breakpoint.isForClass(clazz))
      {
        ArrayList<ReferenceType> classes = new ArrayList<ReferenceType>();
        classes.add(clazz);
        addForClasses(deferredTypeLineBreakpoints, breakpoint, classes);
      }
    }
  }

  /**
   * Typed overloads over one shared lookup keyed by the event's request.
   */
  public AbstractBreakpoint getBreakpointFor(BreakpointEvent event)
  {
    return getBreakpointForInternal(event);
  }

  public AbstractBreakpoint getBreakpointFor(MethodEntryEvent event)
  {
    return getBreakpointForInternal(event);
  }

  public AbstractBreakpoint getBreakpointFor(MethodExitEvent event)
  {
    return getBreakpointForInternal(event);
  }

  public AbstractBreakpoint getBreakpointFor(ExceptionEvent event)
  {
    return getBreakpointForInternal(event);
  }

  public AbstractBreakpoint getBreakpointFor(WatchpointEvent event)
  {
    return getBreakpointForInternal(event);
  }

  private AbstractBreakpoint getBreakpointForInternal(LocatableEvent event)
  {
    // Checks run in order: the global skip flag, then a thread running an expression evaluation,
    // then the request lookup, and finally the breakpoint's own isHit filter; any failing step
    // yields null.
    if (skipAllBreakpoints)
    {
      return null;
    }
    if (expressionManager.isEvaluatingExpression(event.thread().uniqueID()))
    {
      // skip breakpoints if an evaluation is in progress on this thread.
      return null;
    }
    AbstractBreakpoint breakpoint = null;
    synchronized (this)
    {
      breakpoint = breakpointsForRequest.get(event.request());
    }
    if (breakpoint != null && breakpoint.isHit(event))
    {
      return breakpoint;
    }
    return null;
  }

  /**
   * Gathers locations from every prepared class the breakpoint accepts, creates and enables one
   * request per location, then hands them to setRequests, which disables them if the breakpoint
   * was removed meanwhile. For example, a line with code in two prepared classes yields two
   * breakpoint requests, both mapped to this breakpoint.
   */
  private <T extends AbstractBreakpoint> void addForClasses(HashSet<T> deferredBreakpoints, T breakpoint, List<ReferenceType> classes)
  {
    EventRequestManager em = vm.eventRequestManager();

    ArrayList<Location> locations = new ArrayList<Location>();
    for (ReferenceType clazz : classes)
    {
      if (!breakpoint.isForClass(clazz) || !clazz.isPrepared())
      {
        continue;
      }
      breakpoint.addLocations(clazz, locations);
    }
    ArrayList<EventRequest> requests = new ArrayList<EventRequest>();
    for (Location location : locations)
    {
      EventRequest request;
      // For method breakpoints only, a location with a negative code index gets a method-entry
      // request filtered to its declaring type instead of a breakpoint request; each breakpoint's
      // isHit then decides which event kind counts.
      if (location.codeIndex() < 0 && deferredBreakpoints == deferredMethodBreakpoints)
      {
        MethodEntryRequest entryRequest = em.createMethodEntryRequest();
        entryRequest.addClassFilter(location.declaringType());
        request = entryRequest;
      }
      else
      {
        request = em.createBreakpointRequest(location);
      }
      request.setSuspendPolicy(getSuspendType(breakpoint));
      request.enable();
      requests.add(request);
    }
    setRequests(deferredBreakpoints, breakpoint, requests);
  }

  /**
   * Method exit breakpoints use one method-exit request per accepted prepared class, filtered to
   * that class, instead of code locations.
   */
  private void addMethodExitForClasses(MethodExitBreakpointImpl breakpoint, List<ReferenceType> classes)
  {
    EventRequestManager em = vm.eventRequestManager();

    ArrayList<ReferenceType> locations = new ArrayList<ReferenceType>();
    for (ReferenceType clazz : classes)
    {
      if (!breakpoint.isForClass(clazz) || !clazz.isPrepared())
      {
        continue;
      }
      locations.add(clazz);
    }
    ArrayList<EventRequest> requests = new ArrayList<EventRequest>();
    for (ReferenceType type : locations)
    {
      MethodExitRequest request = em.createMethodExitRequest();
      request.setSuspendPolicy(getSuspendType(breakpoint));
      request.addClassFilter(type);
      request.enable();
      requests.add(request);
    }
    setRequests(deferredMethodExitBreakpoints, breakpoint, requests);
  }

  /**
   * Creates one exception request per prepared class with the breakpoint's caught and uncaught
   * flags; no isForClass check runs here, so the callers pass only classes found by the exception
   * spec's name.
   */
  private void addForExceptions(ExceptionBreakpointImpl breakpoint, List<ReferenceType> classes)
  {
    ArrayList<EventRequest> requests = new ArrayList<EventRequest>();

    EventRequestManager em = vm.eventRequestManager();
    for (ReferenceType clazz : classes)
    {
      if (!clazz.isPrepared())
      {
        continue;
      }
      EventRequest request = em.createExceptionRequest(clazz, breakpoint.isCaught(), breakpoint.isUncaught());
      request.setSuspendPolicy(getSuspendType(breakpoint));
      request.enable();
      requests.add(request);
    }
    setRequests(deferredExceptionBreakpoints, breakpoint, requests);
  }

  private void addForWatchPoints(WatchPointImpl breakpoint, List<ReferenceType> classes)
  {
    ArrayList<EventRequest> requests = new ArrayList<EventRequest>();
    EventRequestManager em = vm.eventRequestManager();
    for (ReferenceType clazz : classes)
    {
      if (!clazz.isPrepared())
      {
        continue;
      }
      // A class without the named field contributes nothing; a watch point set for both access and
      // modification gets two requests per class.
      Field field = clazz.fieldByName(breakpoint.getFieldName());
      if (field != null)
      {
        if (breakpoint.isAccess())
        {
          EventRequest request = em.createAccessWatchpointRequest(field);
          request.setSuspendPolicy(getSuspendType(breakpoint));
          request.enable();
          requests.add(request);
        }
        if (breakpoint.isModification())
        {
          EventRequest request = em.createModificationWatchpointRequest(field);
          request.setSuspendPolicy(getSuspendType(breakpoint));
          request.enable();
          requests.add(request);
        }
      }
    }
    setRequests(deferredWatchPoints, breakpoint, requests);
  }

  /**
   * Commits new requests only if the breakpoint is still registered, appending to its existing
   * list so requests from several classes accumulate. If it was removed while the requests were
   * being built, they are disabled and never mapped, so removeRequests does not leave enabled
   * requests behind.
   */
  private synchronized <T extends AbstractBreakpoint> void setRequests(HashSet<T> deferredBreakpoints, T breakpoint, ArrayList<EventRequest> requests)
  {
    synchronized (this)
    {
      if (deferredBreakpoints.contains(breakpoint))
      {
        ArrayList<EventRequest> oldRequests = requestsForBreakpoint.get(breakpoint);
        if (oldRequests != null)
        {
          oldRequests.addAll(requests);
        }
        else
        {
          requestsForBreakpoint.put(breakpoint, requests);
        }

        for (EventRequest request : requests)
        {
          breakpointsForRequest.put(request, breakpoint);
        }
      }
      else
      {
        for (EventRequest request : requests)
        {
          request.disable();
        }
      }
    }
  }

  private int getSuspendType(AbstractBreakpoint breakpoint)
  {
    // The suspend policy value is 1 when the breakpoint suspends its thread and 2 otherwise.
    return breakpoint.suspendsThread() ? 1 : 2;
  }
}
