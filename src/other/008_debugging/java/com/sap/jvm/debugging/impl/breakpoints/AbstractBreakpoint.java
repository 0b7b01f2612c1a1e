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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Partial implementation of the common functionalities shared by different breakpoint types.
 */
public abstract class AbstractBreakpoint implements Breakpoint {

	/** Whether the breakpoint is currently enabled. */
    private boolean enabled;
    
    /** Keeps track of all set breakpoints. */ 
	protected final BreakpointManager manager;
	
	/** Maintains a list of all threads the breakpoint should never be triggered from. */
	private final Set<Long> ignoredThreads = new HashSet<Long>();
	
	/** List of locations the breakpoint should not be triggered from. */  
    private final Set<BreakpointLocation> ignoredLocations = new HashSet<BreakpointLocation>();
    
    /** If non-empty the breakpoint should only be triggered from locations in this set. */
    private final Set<BreakpointLocation> includedLocations = new HashSet<BreakpointLocation>();

    /** Indicates the number of remaining hits after which the breakpoint should be triggered. */
    private int hitCount = -1;
    
    /** Stores the last value set via setHitCount(). */
    private int specifiedHitCount = -1;
    
    /** If {@code true} the condition is a boolean expression, otherwise a value change condition. */
    private boolean booleanCondition = true;
    
    /** The expression that represents the condition of this breakpoint. */
    private String condition = null;
    
    /** Indicates that no previous value of the condition is known yet. */
    private boolean lastConditionValueInitial = false;
    
    /** Holds the last value the expression specified in condition evaluated to. */ 
    private Value lastConditionValue = null;
    
    /** Listeners notified when evaluating the condition fails. **/
    private final Set<ConditionFailureListener> listeners = new HashSet<ConditionFailureListener>();

    /** Indicates if the thread should be suspended when the breakpoint gets hit. */
    private boolean suspendsThread = true;

    /**
     * Creates a new breakpoint object for use by in the given manager.
     * 
     * @param manager the breakpoint manager object used to keep track of all set breakpoints
     */
    public AbstractBreakpoint(BreakpointManager manager) {
        this.manager = manager;
    }
    
    /**
     * Returns {@code true} iff the given class contains the source position specified by the breakpoint.
     * This may depend on the type of breakpoint.
     */
    public abstract boolean isForClass(ReferenceType type);
    
    /**
     * Adds the appropriate locations where an event for this breakpoint
     * may be generated in the given class to the given list of locations.
     */
    public abstract void addLocations(ReferenceType type, List<Location> locations);
    
	@Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change calls handleNewEnableState, so repeated calls with the same value do
        // nothing.
        if (enabled != this.enabled) {
            this.enabled = enabled;
            handleNewEnableState();
        }
    }

    @Override
    public void setIgnoredThreads(long[] threadIds) {
        synchronized (ignoredThreads) {
            // Replaces the whole set; duplicate IDs collapse into one entry.
            ignoredThreads.clear();
            for (long threadId : threadIds) {
                ignoredThreads.add(threadId);
            }    
        }
    }

    @Override
    public long[] getIgnoredThreads() {
        final long[] result;
        synchronized (ignoredThreads) {
            // Copied under the lock; element order follows HashSet iteration and is unspecified.
            result = new long[ignoredThreads.size()];
            int i = 0;
            for (long threadId : ignoredThreads) {
                result[i++] = threadId;                
            }
        }
        return result;
    }

    @Override
    public void setIgnoredLocations(BreakpointLocation[] locations) {
        synchronized (ignoredLocations) {
            ignoredLocations.clear();
            ignoredLocations.addAll(Arrays.asList(locations));    
        }
    }

    @Override
    public BreakpointLocation[] getIgnoredLocations() {
        final BreakpointLocation[] locations;
        synchronized (ignoredLocations) {
            locations = ignoredLocations.toArray(new BreakpointLocation[ignoredLocations.size()]);
        }
        return locations;
    }
    
    @Override
    public void setIncludedLocations(BreakpointLocation[] locations) {
        synchronized (includedLocations) {
            includedLocations.clear();
            includedLocations.addAll(Arrays.asList(locations));    
        }
    }
    
    @Override
    public BreakpointLocation[] getIncludedLocations() {
        final BreakpointLocation[] locations;
        synchronized (includedLocations) {
            locations = includedLocations.toArray(new BreakpointLocation[includedLocations.size()]);
        }
        return locations;
    }

    @Override
    public void setHitCount(int count) {
        synchronized (this) {
            // Counts of 1 or less, including 0 and negatives, are stored as -1, which means
            // trigger on every hit. For example, 3 lets the first two qualifying hits pass and
            // triggers on the third.
            hitCount = count > 1 ? count : -1;
            // Keeps the requested count even after hitCount is used up and reset to -1.
            specifiedHitCount = hitCount;
        }
    }

    @Override
    public int getHitCount() {
        synchronized (this) {
            return hitCount;
        }
    }

    @Override
    public int getLastSpecifiedHitCount() {
        synchronized (this) {
            return specifiedHitCount;
        }
    }

    @Override
    public void setBooleanCondition(String expression) {
        // A null or blank expression clears any condition instead of storing one.
        if (expression == null || expression.trim().length() <= 0) {
            removeCondition();
        } else {
            synchronized (this) {
                booleanCondition = true;
                condition = expression;
                // A new expression starts a fresh value-change baseline, so the first evaluation
                // only records its value.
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
            // Only the expression is cleared; booleanCondition keeps its old value, but both
            // getters return null while condition is null.
            this.condition = null;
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

    /** Called when the enabled state changes to make changes depending on the new state. */
    protected abstract void handleNewEnableState();

    /**
     * Checks if the breakpoint should be triggered by the given event.
     * This may depend on the location, thread, hit counter et cetera.
     */
    protected boolean isHit(LocatableEvent event) {
        /* The breakpoint needs to be hit in any of the cases specified below in order to be consider further. */
        boolean result;
        
        /* Ignored threads list contains the unique thread ID of the thread the breakpoint should not be reached on. */
        synchronized (ignoredThreads) {
            // Threads are compared by uniqueID, the same ID the caller passes to
            // setIgnoredThreads.
            result = !ignoredThreads.contains(event.thread().uniqueID());
        }
        
        /* Ignored locations contain various information to describe locations the breakpoint should not be reached on. */
        if (result) {
            // Built once and reused for both the ignored and the included location checks.
            final BreakpointLocation location = new BreakpointLocation(event.location());
            synchronized (ignoredLocations) {
                // The exact equality lookup runs first; the matches() scan catches entries that
                // describe the location less precisely.
                result = !ignoredLocations.contains(location);
                if (result) {
                    // Stops at the first ignored location that matches.
                    for (Iterator<BreakpointLocation> iter = ignoredLocations.iterator(); result && iter.hasNext();) {
                        final BreakpointLocation l = iter.next();
                        result = !l.matches(location);
                    }
                }
            }    
            
            // The list of included locations needs to cover the current location if any is set.
            if (result) {
                synchronized (includedLocations) {
                    // An empty included set puts no restriction on the location.
                    if (!includedLocations.isEmpty()) {
                        result = includedLocations.contains(location);
                        if (!result) {
                            for (Iterator<BreakpointLocation> iter = includedLocations.iterator(); !result && iter.hasNext();) {
                                BreakpointLocation l = iter.next();
                                result = l.matches(location);
                            }
                        }
                    }
                }
            }
        }
        
        if (result) {
            synchronized (this) {
                // The condition is checked before the hit count, so a hit that fails the condition
                // does not use up a count. It also runs only after the thread and location
                // filters, so value-change tracking sees only hits that passed them.
                if (checkCondition(event) == false) {
                    return false;
                }
                
                if (hitCount != -1) {
                    hitCount--;
                    /* Not triggered until the remaining hit count is used up. */
                    if (hitCount > 0) {
                        result = false;
                    } else {
                        // After the count is used up, the breakpoint triggers on every later hit
                        // until setHitCount is called again.
                        hitCount = -1;
                    }
                }    
            }
        }
        
        return result;
    }

    /**
     * This methods checks the condition of the breakpoint (if any). It returns false if the condition
     * is not met, in all other cases (including evaluation failures) it returns true.
     *  
     * @param event The event that triggered the breakpoint.
     * @return      False if breakpoint should not be hit, true otherwise.
     */
    private synchronized boolean checkCondition(final LocatableEvent event) {
        // Only a false boolean result or an unchanged value suppresses the hit. Non-boolean, void
        // and failed evaluations still trigger and notify the listeners.
        if (this.condition != null) {
            final ThreadReference thread = event.thread();
            String errorMessage = null;
    
            try {
                final Value value = 
                    manager.getExpressionManager()
                    .evaluate(this.condition,
                              thread.virtualMachine(),
                              // GetFrame Implementation:
                              new ExpressionParser.GetFrame() {
                                  @Override
                                  public StackFrame get() throws IncompatibleThreadStateException {
                                      // Frame 0 is the top frame of the thread that raised the
                                      // event, so the expression sees that frame's variables.
                                      return thread.frame(0);
                                  }
                                  public Value getVisibleSyntheticVariableByName(final StackFrame frame, final String name) {
                                      return FrameHandleImpl.getVisibleSyntheticVariableByName(frame, name);
                                  }
                              },
                              thread.uniqueID());
                
                if (this.booleanCondition) {
                    if (!(value instanceof BooleanValue)) {
                        errorMessage = "Result of breakpoint conditional expression was not boolean: " + (value == null ? "null" : value.type().name());
                    } else {
                        final BooleanValue boolValue = (BooleanValue)value;
                        if (!boolValue.booleanValue()) {
                            return false;
                        }
                    }
                } else { // Else branch: value == null or value instanceof Value.
                    if (value instanceof VoidValue) {
                        errorMessage = "Result of breakpoint conditional expression was void";
                    } else {
                        // The first evaluation after a new expression or an exception records the
                        // baseline and triggers.
                        if (this.lastConditionValueInitial) {
                            this.lastConditionValueInitial = false;
                        } else {
                            // null followed by null counts as unchanged. A change from null to a
                            // value, or from a value to null, triggers.
                            if (value == null && this.lastConditionValue == null) {
                                return false;
                            }
                            
                            if (value != null) {
                                if (value.equals(this.lastConditionValue)) {
                                    return false;
                                }
                            }
                        }
                        // A void result does not reach this line, so it leaves the stored value as
                        // it was.
                        this.lastConditionValue = value;
                    }
                }
            } catch (Throwable e) {
                Trace.get("com.sap.jvm.debugging.core.breakpoints", this.manager.getTraceContext())
                     .debug(e, "Error while evaluating conditional breakpoint expression");
                // After a failure the next successful evaluation starts a new baseline instead of
                // comparing against a stale value.
                this.lastConditionValueInitial = true;
                this.lastConditionValue = null;
                errorMessage = "Exception during evaluation of breakpoint conditional expression: " +
                                e.getClass().getName() +
                                (e.getMessage() == null ? "" : "\n(" + e.getMessage() + ")");
            }                                    
            
            if (errorMessage != null) {
                synchronized (this.listeners) {
                    // Listeners run while this breakpoint's monitor and the listeners lock are
                    // both held.
                    for (ConditionFailureListener l : this.listeners) {
                        l.conditionFailed(this, errorMessage);
                    }
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean suspendsThread() {
        return suspendsThread;
    }

    @Override
    public void setSuspendsThread(boolean suspendsThread) {
        if (suspendsThread != this.suspendsThread) {
            this.suspendsThread = suspendsThread;
            // A breakpoint that is disabled only stores the new value; it takes effect when it is
            // next enabled.
            if (isEnabled()) {
                // Disabling and then enabling calls handleNewEnableState for both changes, so the
                // registration is redone with the new suspend setting.
                setEnabled(false);
                setEnabled(true);
            }
        }
    }
    
}
