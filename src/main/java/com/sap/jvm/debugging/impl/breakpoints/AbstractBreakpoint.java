/*
 * Holds the filtering and triggering state that every breakpoint shares: ignored threads, ignored
 * and included locations, a hit count and an optional condition. isHit applies these checks to an
 * event in a fixed order: thread, then ignored locations, then included locations, then the
 * condition, and last the hit count. checkCondition evaluates the condition through the manager's
 * expression manager, either as a boolean test or as a value-change test, and reports failures to
 * the registered listeners. Each location or thread set is guarded by its own monitor, while the
 * condition and hit-count fields are guarded by this. Subclasses react to enablement changes
 * through handleNewEnableState.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VoidValue;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.tools.example.debug.expr.ExpressionParser;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for breakpoints. Encodes common features such as
 * enablement, ignored threads and setter/getter/methods for these.
 */
public abstract class AbstractBreakpoint implements Breakpoint {
  private final Set<Long> ignoredThreads = new HashSet<Long>();
  private final Set<BreakpointLocation> ignoredLocations =
      new HashSet<BreakpointLocation>();
  private final Set<BreakpointLocation> includedLocations =
      new HashSet<BreakpointLocation>();
  /**
   * Remaining hits before the breakpoint triggers, or -1 when no hit count is active; isHit
   * decrements it.
   */
  private int hitCount = -1;
  /**
   * Keeps the value as set, because hitCount is counted down and reset to -1 by isHit.
   */
  private int specifiedHitCount = -1;
  /**
   * Selects the condition mode: true tests the condition as a boolean, false triggers when the
   * condition's value changes.
   */
  private boolean booleanCondition = true;
  private String condition = null;
  /**
   * True after a condition is set or an evaluation fails, so that the next value-change evaluation
   * triggers and records a new baseline value.
   */
  private boolean lastConditionValueInitial = false;
  private Value lastConditionValue = null;
  private final Set<ConditionFailureListener> listeners = new HashSet<ConditionFailureListener>();
  private boolean suspendsThread = true;
  protected final BreakpointManager manager;
  private boolean enabled;

  /**
   * Constructs a new breakpoint, using <code>manager</code> to perform actual
   * request enablement/disablement.
   * 
   * @param manager
   *          The manager that will enable/disable requests
   */
  public AbstractBreakpoint(BreakpointManager manager) {
    this.manager = manager;
  }

  /**
   * Returns whether this breakpoint is for a given ReferenceType at all.
   * 
   * @param refType
   *          A loaded ReferenceType.
   * @return true if and only if this breakpoint applies to the given type
   */
  public abstract boolean isForClass(ReferenceType refType);

  /**
   * Adds the locations of this breakpoint in the given ReferenceType to
   * <code>locations</code>.
   * 
   * @param refType
   *          The ReferenceType to look up locations in.
   * 
   * @param locations
   *          The list to which the locations are added.
   */
  public abstract void addLocations(ReferenceType refType,
      List<Location> locations);

  @Override
  public boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public void setEnabled(boolean enable) {
    if (enable != this.enabled) {
      this.enabled = enable;
      // Subclasses are notified only on a real state change, so repeated calls with the same value
      // do nothing.
      this.handleNewEnableState();
    }
  }

  @Override
  public void setIgnoredThreads(long[] threads) {
    // Replaces the whole set rather than merging with the previous ignored threads.
    synchronized (ignoredThreads) {
      ignoredThreads.clear();
      for (long threadId : threads) {
        ignoredThreads.add(threadId);
      }
    }
  }

  @Override
  public long[] getIgnoredThreads() {
    synchronized (ignoredThreads) {
      // Element order follows HashSet iteration and is unspecified.
      long[] result = new long[ignoredThreads.size()];
      int i = 0;
      for (long threadId : ignoredThreads) {
        result[i++] = threadId;
      }
      return result;
    }
  }

  @Override
  public void setIgnoredLocations(BreakpointLocation[] ignoredLocations) {
    synchronized (this.ignoredLocations) {
      this.ignoredLocations.clear();
      this.ignoredLocations.addAll(Arrays.asList(ignoredLocations));
    }
  }

  @Override
  public BreakpointLocation[] getIgnoredLocations() {
    synchronized (this.ignoredLocations) {
      return this.ignoredLocations.toArray(new BreakpointLocation[this.ignoredLocations.size()]);
    }
  }
  
  @Override
  public void setIncludedLocations(BreakpointLocation[] includedLocations) {
    synchronized (this.includedLocations) {
      this.includedLocations.clear();
      this.includedLocations.addAll(Arrays.asList(includedLocations));
    }
  }
  
  @Override
  public BreakpointLocation[] getIncludedLocations() {
    synchronized (this.includedLocations) {
      return this.includedLocations.toArray(new BreakpointLocation[this.includedLocations.size()]);
    }
  }
  
  @Override
  public void setHitCount(int hitCount) {
    synchronized (this) {
      // Values of 1 or below become -1, because a count of 1 would trigger on the first hit
      // anyway. With 3, isHit lowers it to 2 and then 1, rejecting both events, and the third
      // event brings it to 0 and triggers.
      this.hitCount = hitCount > 1 ? hitCount : -1;
      this.specifiedHitCount = this.hitCount;
    }
  }
  
  @Override
  public int getHitCount() {
    synchronized (this) {
      return this.hitCount;
    }
  }
  
  @Override
  public int getLastSpecifiedHitCount() {
    synchronized (this) {
      return this.specifiedHitCount;
    }
  }
  
  @Override
  public void setBooleanCondition(String expression) {
    // A null or blank expression clears the condition instead of storing it.
    if (expression == null || expression.trim().length() <= 0) {
      removeCondition();
    } else {
      synchronized (this) {
        booleanCondition = true;
        condition = expression;
        // Resets the baseline so the first evaluation of the new expression triggers.
        lastConditionValueInitial = true;
        lastConditionValue = null;
      }
    }
  }
  
  @Override
  public void setValueChangeCondition(String expression) {
    if (expression == null || expression.trim().length() <= 0) {
      removeCondition();
    } else {
      synchronized (this) {
        booleanCondition = false;
        condition = expression;
        lastConditionValueInitial = true;
        lastConditionValue = null;
      }
    }
  }

  @Override
  public String getBooleanCondition() {
    synchronized (this) {
      return booleanCondition ? condition : null;
    }
  }

  @Override
  public String getValueChangeCondition() {
    synchronized (this) {
      return booleanCondition ? null : condition;
    }
  }
  
  @Override
  public void removeCondition() {
    synchronized (this) {
      // booleanCondition is left unchanged; both getters still return null because condition is
      // null.
      condition = null;
    }
  }
  
  @Override
  public void addConditionFailureListener(ConditionFailureListener l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }

  @Override
  public void removeConditionFailureListener(ConditionFailureListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }  
  
  /**
   * Called after the enable state of this breakpoint changed.
   */
  abstract protected void handleNewEnableState();

  /**
   * Checks whether an occurred event should trigger this breakpoint. This
   * involves testing against ignore-lists, included locations, the condition
   * and the hit count.
   * 
   * @param evt
   *          The event that occurred
   * @return True if the given event should trigger an action of this
   *         breakpoint.
   */
  protected boolean isHit(LocatableEvent evt) {
    boolean result;
    // Each filter set is locked separately, so the checks do not block one another.
    synchronized (ignoredThreads) {
      result = !ignoredThreads.contains(evt.thread().uniqueID());
    }
    if (result) {
      BreakpointLocation loc = new BreakpointLocation(evt.location());
      synchronized(ignoredLocations) {
        // An exact match is checked first, then each ignored entry is tried as a pattern through
        // matches.
        result = !ignoredLocations.contains(loc);
        if (result) {
          for (BreakpointLocation l : ignoredLocations) {
            result = !l.matches(loc);
            if (!result) {
              break;
            }
          }
        }
      }
      if (result) {
        synchronized(includedLocations) {
          // An empty included set allows every location; a non-empty set acts as a whitelist with
          // exact and pattern matching.
          if (!includedLocations.isEmpty()) {
            result = includedLocations.contains(loc);
            if (!result) {
              for (BreakpointLocation l : includedLocations) {
                result = l.matches(loc);
                if (result) {
                  break;
                }
              }
            }
          }
        }
      }
    }
    if (result) {
      // The condition is checked before the hit count, so only events that pass the condition
      // count down.
      synchronized (this) {
        result = checkCondition(evt);
        if (!result) {
          // Returns at once, leaving hitCount unchanged for events whose condition fails.
          return false;
        }
        if (hitCount != -1) {
          --hitCount;
          if (hitCount > 0) {
            result = false;
          } else {
            // Once the count reaches zero, it resets to -1 so every later hit triggers;
            // specifiedHitCount still holds the original value.
            hitCount = -1;
          }
        }
      }
    }
    return result;
  }
  
  private synchronized boolean checkCondition(LocatableEvent evt) {
    if (condition != null) {
      final ThreadReference thread = evt.thread();
      boolean triggerBreakpoint = true;
      String errorMessage = null;
      try {
        // The frame is supplied through a callback that returns the top frame of the event's
        // thread when the evaluator asks for it.
        Value result = manager.getExpressionManager().evaluate(condition, thread.virtualMachine(), 
                new ExpressionParser.GetFrame() {
                  public StackFrame get() throws IncompatibleThreadStateException {
                    return thread.frame(0);
                  }
                }, 
                thread.uniqueID());
        if (booleanCondition) {
          // A non-boolean or null result is reported as an error, but triggerBreakpoint stays
          // true, so the breakpoint still fires.
          if (!(result instanceof BooleanValue)) {
            errorMessage = "Result of breakpoint conditional expression was not boolean: " 
              + (result == null ? "null" : result.type().name());
          } else {
            BooleanValue boolValue = (BooleanValue) result;
            if (!boolValue.booleanValue()) {
              triggerBreakpoint = false;
            }
          }
        } else {
          if (result instanceof VoidValue) {
            errorMessage = "Result of breakpoint conditional expression was void";
          } else {
            // The first evaluation after a reset always triggers. For successive values 5, 5, 6,
            // it triggers, then does not, then triggers.
            if (lastConditionValueInitial) {
              lastConditionValueInitial = false;
            } else if (result == null && lastConditionValue == null) {
              triggerBreakpoint = false;
            } else if (result != null && result.equals(lastConditionValue)) {
              triggerBreakpoint = false;
            }
            // the stored value is only replaced when it has changed
            if (triggerBreakpoint) {
              lastConditionValue = result;
            }
          }
        }
      } catch (Throwable t) {
        Tracer tracer = TracerFactory.get(manager.getTraceContext(),
            "com.sap.jvm.debugging.core.breakpoints");
        tracer.debug("Error while evaluating conditional breakpoint expression", t);
        // Any exception resets the baseline so the next successful evaluation triggers.
        // triggerBreakpoint remains true, so the failing evaluation also fires the breakpoint.
        lastConditionValueInitial = true;
        lastConditionValue = null;
        errorMessage = "Exception during evaluation of breakpoint conditional expression: " 
          + t.getClass().getName() + (t.getMessage() == null ? "" : "\n(" + t.getMessage() + ")");
      }
      if (errorMessage != null) {
        // Listeners are called while the monitor on this is still held, because checkCondition is
        // synchronized.
        synchronized (listeners) {
          for (ConditionFailureListener l : listeners) {
            l.conditionFailed(this, errorMessage);
          }
        }
      }
      return triggerBreakpoint;
    } else {
      // With no condition set, every event passes this check.
      return true;
    }
  }

  @Override
  public boolean suspendsThread() {
    return suspendsThread;
  }

  @Override
  public void setSuspendsThread(boolean suspendThread) {
    if (suspendThread != this.suspendsThread) {
      this.suspendsThread = suspendThread;
      // Turning the breakpoint off and on again calls handleNewEnableState twice, so the subclass
      // sees a disable and then an enable and can apply the new suspend setting. A disabled
      // breakpoint picks up the setting when it is next enabled.
      if (isEnabled()) {
        setEnabled(false);
        setEnabled(true);
      }
    }
  }
}
