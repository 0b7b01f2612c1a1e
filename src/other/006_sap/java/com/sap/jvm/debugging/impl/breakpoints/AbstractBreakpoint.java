/*
 * Holds the filtering state shared by concrete breakpoints and decides, in isHit, whether an event
 * at a location counts as a real hit. isHit checks in a fixed order: the event's thread against
 * the ignored thread ids, the location against ignored locations, then included locations if any
 * are set, then the condition, then the hit countdown. Conditions are evaluated through the
 * manager's expression manager against the event thread's top frame; evaluation problems go to
 * ConditionFailureListeners while the hit still counts. Each set is guarded by its own monitor,
 * and the count and condition fields by the object's monitor. Subclasses supply per-class location
 * lookup and react to enable changes through handleNewEnableState.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.impl.types.FrameHandleImpl;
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
import com.sap.jvm.tracing.Trace;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract implementation of the Breakpoint interface.
 */
public abstract class AbstractBreakpoint implements Breakpoint {
  private boolean enabled;
  protected final BreakpointManager manager;

  /**
   * Holds ThreadReference.uniqueID values, compared against the thread of each event.
   */
  private final Set<Long> ignoredThreads = new HashSet<Long>();
  private final Set<BreakpointLocation> ignoredLocations = new HashSet<BreakpointLocation>();
  /**
   * Empty means every location passes this filter; otherwise a location must equal, or be matched
   * by, one entry.
   */
  private final Set<BreakpointLocation> includedLocations = new HashSet<BreakpointLocation>();

  /** -1 means do not do counting; otherwise the number of hits remaining until a real hit */
  private int hitCount = -1;

  /** -1 means do not do counting; otherwise the hit count that was last specified */
  private int specifiedHitCount = -1;

  /** By default, use a boolean condition */
  private boolean booleanCondition = true;

  private String condition = null;

  /**
   * True means the next value-change evaluation only records its value and counts as a hit,
   * instead of comparing it with the previous value.
   */
  private boolean lastConditionValueInitial = false;
  private Value lastConditionValue = null;

  private final Set<ConditionFailureListener> listeners = new HashSet<ConditionFailureListener>();

  private boolean suspendsThread = true;

  public AbstractBreakpoint(final BreakpointManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    // handleNewEnableState runs only on an actual change, so setting the same state again has no
    // effect.
    if (enabled != this.enabled) {
      this.enabled = enabled;
      handleNewEnableState();
    }
  }

  @Override
  public void setIgnoredThreads(final long[] threadIds) {
    synchronized (this.ignoredThreads) {
      // The whole set is replaced rather than extended, so passing an empty array clears every
      // thread filter.
      this.ignoredThreads.clear();
      for (final long threadId : threadIds) {
        this.ignoredThreads.add(threadId);
      }
    }
  }

  @Override
  public long[] getIgnoredThreads() {
    synchronized (this.ignoredThreads) {
      final long[] result = new long[this.ignoredThreads.size()];
      int i = 0;
      for (final long threadId : this.ignoredThreads) {
        result[i++] = threadId;
      }
      return result;
    }
  }

  @Override
  public void setIgnoredLocations(final BreakpointLocation[] locations) {
    synchronized (this.ignoredLocations) {
      this.ignoredLocations.clear();
      this.ignoredLocations.addAll(Arrays.asList(locations));
    }
  }

  @Override
  public BreakpointLocation[] getIgnoredLocations() {
    synchronized (this.ignoredLocations) {
      return this.ignoredLocations.toArray(new BreakpointLocation[this.ignoredLocations.size()]);
    }
  }

  @Override
  public void setIncludedLocations(final BreakpointLocation[] locations) {
    synchronized (this.includedLocations) {
      this.includedLocations.clear();
      this.includedLocations.addAll(Arrays.asList(locations));
    }
  }

  @Override
  public BreakpointLocation[] getIncludedLocations() {
    synchronized (this.includedLocations) {
      return this.includedLocations.toArray(new BreakpointLocation[this.includedLocations.size()]);
    }
  }

  @Override
  public void setHitCount(final int count) {
    synchronized(this) {
      // Counts of 0 or 1 are stored as -1, which turns counting off. With 3, the first two
      // qualifying events are swallowed, the third is reported, and every later one is reported
      // too.
      this.hitCount = this.specifiedHitCount = count > 1 ? count : -1;
    }
  }

  @Override
  public int getHitCount() {
    synchronized(this) {
      // Returns the remaining countdown, which drops back to -1 once reached;
      // getLastSpecifiedHitCount keeps the value that was set.
      return this.hitCount;
    }
  }

  @Override
  public int getLastSpecifiedHitCount() {
    synchronized(this) {
      return this.specifiedHitCount;
    }
  }

  @Override
  public void setBooleanCondition(final String condition) {
    if (condition == null || condition.trim().length() <= 0) {
      removeCondition();
    }
    else {
      synchronized(this) {
        this.booleanCondition = true;
        this.condition = condition;
        // Resets the value history so a value recorded under an earlier expression is never
        // compared with results of this one.
        this.lastConditionValueInitial = true;
        this.lastConditionValue = null;
      }
    }
  }

  @Override
  public void setValueChangeCondition(final String expression) {
    if (expression == null || expression.trim().length() <= 0) {
      removeCondition();
    }
    else {
      synchronized(this) {
        this.booleanCondition = false;
        this.condition = expression;
        this.lastConditionValueInitial = true;
        this.lastConditionValue = null;
      }
    }
  }

  @Override
  public String getBooleanCondition() {
    synchronized(this) {
      return this.booleanCondition ? this.condition : null;
    }
  }

  @Override
  public String getValueChangeCondition() {
    synchronized(this) {
      return this.booleanCondition ? null : this.condition;
    }
  }

  @Override
  public void removeCondition() {
    synchronized(this) {
      // Only the expression is cleared, so both condition getters return null afterwards;
      // booleanCondition and the stored last value stay as they were.
      this.condition = null;
    }
  }

  @Override
  public void addConditionFailureListener(final ConditionFailureListener l) {
    synchronized(this.listeners) {
      this.listeners.add(l);
    }
  }

  @Override
  public void removeConditionFailureListener(final ConditionFailureListener l) {
    synchronized(this.listeners) {
      this.listeners.remove(l);
    }
  }

  public abstract boolean isForClass(ReferenceType type);

  public abstract void addLocations(ReferenceType type, List<Location> result);

  protected abstract void handleNewEnableState();

  /**
   * Returns true only if the event passes every filter in order; the condition and countdown run
   * under the object's monitor so concurrent events decrement the count one at a time.
   */
  protected boolean isHit(final LocatableEvent event) {
    boolean result;

    synchronized (this.ignoredThreads) {
      result = !this.ignoredThreads.contains(event.thread().uniqueID());
    }

    if (result) {
      // Built once and reused for the exact lookups and matches calls in both location filters.
      final BreakpointLocation location = new BreakpointLocation(event.location());

      synchronized (this.ignoredLocations) {
        // An exact equal entry is checked first; only if none exists is every entry's matches test
        // tried.
        result = !this.ignoredLocations.contains(location);
        if (result) {
          for (final BreakpointLocation l : this.ignoredLocations) {
            result = !l.matches(location);
            if (!result) {
              break;
            }
          }
        }
      }

      if (result) {
        synchronized (this.includedLocations) {
          if (!this.includedLocations.isEmpty()) {
            result = this.includedLocations.contains(location);
            if (!result) {
              // try to find a match
              for (final BreakpointLocation l : this.includedLocations) {
                result = l.matches(location);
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
      // The condition runs before the countdown, so only events that satisfy the condition use up
      // a count.
      synchronized (this) {
        if (!checkCondition(event)) {
          return false;
        }

        if (this.hitCount != -1) {
          --this.hitCount;

          if (this.hitCount > 0) {
            return false;
          }
          // Once the countdown reaches zero, counting switches off and later hits are reported.
          this.hitCount = -1;
        }
      }
    }

    return result;
  }

  /**
   * Returns false only when a boolean condition evaluates to false or a value-change expression
   * yields the same value as last time; with no condition, or on an error, it returns true after
   * notifying listeners.
   */
  private synchronized boolean checkCondition(final LocatableEvent event) {
    if (this.condition != null) {
      final ThreadReference thread = event.thread();
      String errorMessage = null;
      try {
        // The frame is supplied through GetFrame, so the top frame of the event's thread is
        // fetched only when the evaluation asks for it.
        final Value value = this.manager.getExpressionManager().evaluate(this.condition, thread.virtualMachine(), new ExpressionParser.GetFrame() {

          @Override
          public StackFrame get() throws IncompatibleThreadStateException {
            return thread.frame(0);
          }

          @Override
          public Value getVisibleSyntheticVariableByName(StackFrame frame, String name) {
            return FrameHandleImpl.getVisibleSyntheticVariableByName(frame, name);
          }
          
        }, thread.uniqueID());

        if (this.booleanCondition) {
          if (!(value instanceof BooleanValue)) {
            // A non-boolean or null result is reported as a failure but the event still counts as
            // a hit.
            errorMessage = "Result of breakpoint conditional expression was not boolean: " + (value == null ? "null" : value.type().name());
          } else {
            final BooleanValue boolValue = (BooleanValue) value;
            if (!boolValue.booleanValue()) {
              return false;
            }
          }
        } else if (value instanceof VoidValue) {
          errorMessage = "Result of breakpoint conditional expression was void";
        } else {
          // The first evaluation after a condition is set, or after an error, just records its
          // value and counts as a hit.
          if (this.lastConditionValueInitial) {
            this.lastConditionValueInitial = false;
          } else if (value == null && this.lastConditionValue == null) {
            return false;
          } else if (value != null && value.equals(this.lastConditionValue)) {
              return false;
          }

          this.lastConditionValue = value;
        }
      } catch (final Throwable e) {
      	Trace.get("com.sap.jvm.debugging.core.breakpoints", this.manager.getTraceContext()).debug(e, "Error while evaluating conditional breakpoint expression");
        // Clearing the history makes the next successful evaluation count as a first one rather
        // than being compared with a stale value.
        this.lastConditionValueInitial = true;
        this.lastConditionValue = null;
        errorMessage = "Exception during evaluation of breakpoint conditional expression: " + e.getClass().getName() + (e.getMessage() == null ? "" : "\n(" + e.getMessage() + ")");
      }

      if (errorMessage != null) {
        // Listeners are called while both this monitor and the listener set's monitor are held.
        synchronized (this.listeners) {
          for (final ConditionFailureListener l : this.listeners) {
            l.conditionFailed(this, errorMessage);
          }
        }
      }
    }

    return true;
  }

  @Override
  public boolean suspendsThread() {
    return this.suspendsThread;
  }

  @Override
  public void setSuspendsThread(final boolean suspendsThread) {
    // An enabled breakpoint is disabled and re-enabled so handleNewEnableState runs again with the
    // new value; a disabled one just stores the new value.
    if (suspendsThread != this.suspendsThread) {
      this.suspendsThread = suspendsThread;
      if (isEnabled()) {
        setEnabled(false);
        setEnabled(true);
      }
    }
  }

}
