/*
 * Keeps a Debugger's backend breakpoints matched to a list of breakpoint specifications, and maps
 * each backend breakpoint back to its name and type. Each update matches the new specifications
 * against the previous ones by name and type. If a matched specification still agrees under
 * equalNonDefaultAttributes, its backend breakpoint is kept and only the changed settings are
 * pushed to it; every other specification gets a fresh breakpoint. Old breakpoints left unmatched
 * are disabled. The three collections are rebuilt together on every update.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BreakpointListModel implements BreakpointNameService {
    /**
     * Backend breakpoint per name and type, in the order of the last update's input; the next
     * update looks up reusable breakpoints here.
     */
    private final Map<BreakpointNameWithType, Breakpoint> breakpoints = new LinkedHashMap<>();
    private final List<BreakpointSpecification> specs = new ArrayList<>();
    /**
     * Reverse map from a backend breakpoint to the specification it currently implements; update
     * reads the old specification from it to compare attributes, and getName answers from it.
     */
    private final Map<Breakpoint,BreakpointSpecification> breakpoint2Name = new HashMap<> ();
    
    /**
     * Returns the specifications in the order they were passed to the last update, as a new array
     * on each call.
     */
    public BreakpointSpecification[] getBreakpoints() {
        return specs.toArray(new BreakpointSpecification[breakpoints.size()]);
    }
    
    public void update(BreakpointSpecification[] bps, Debugger debugger, Breakpoint.ConditionFailureListener l) {
        // Copies are taken before clearing so the previous state can still be matched. Removing
        // from the copies claims each old backend breakpoint at most once: if bps holds the same
        // name and type twice, the second entry finds nothing and gets a new breakpoint.
        Map<BreakpointNameWithType, Breakpoint> oldBreakpoints = new HashMap<>(breakpoints);
        Map<Breakpoint, BreakpointSpecification> oldMapping = new HashMap<>(breakpoint2Name);
        breakpoints.clear();
        breakpoint2Name.clear();
        specs.clear();
        for (BreakpointSpecification bp : bps) {
            BreakpointNameWithType name = new BreakpointNameWithType(bp.getName(), bp.getType());
            Breakpoint backendBreakpoint = oldBreakpoints.remove(name);
            BreakpointSpecification oldKey = oldMapping.remove(backendBreakpoint);
            // A backend breakpoint with no recorded specification cannot be compared. With
            // assertions enabled this throws AssertionError; otherwise the breakpoint is disabled
            // and a new one is created below.
            if (oldKey == null && backendBreakpoint != null) {
                assert (false);
                backendBreakpoint.setEnabled(false);
                backendBreakpoint = null;
            }
            // True only for a matched breakpoint whose specification has an old counterpart, so
            // backendBreakpoint is non-null here.
            if ( requiresNewBreakpoint(bp, oldKey)) {
                backendBreakpoint.setEnabled(false); //create new backend breakpoint
                backendBreakpoint = null;
            }
            if (backendBreakpoint == null) {
                createBreakpoint(bp, debugger, l);
            } else {
                updateBreakpoint(bp, oldKey, backendBreakpoint);
            }
        }
        // Whatever is still in the copy was not named in bps. For example, old [A, C] and new [A,
        // B]: A is updated, B is created, and C is disabled here and no longer tracked.
        for (Breakpoint b : oldBreakpoints.values()) b.setEnabled(false);
    }
    
    private boolean requiresNewBreakpoint(BreakpointSpecification newBp, BreakpointSpecification oldBp) {
        if (oldBp == null) return false;
        return !newBp.equalNonDefaultAttributes(oldBp);
    }
    
    /**
     * Registers the new breakpoint in all three collections. The listener is attached only to
     * newly created breakpoints; reused ones keep whatever listener they already had.
     */
    private void createBreakpoint(BreakpointSpecification bp, Debugger debugger, Breakpoint.ConditionFailureListener l) {
        Breakpoint b = bp.createBreakpoint(debugger);
        b.addConditionFailureListener(l);
        breakpoints.put(new BreakpointNameWithType(bp.getName(), bp.getType()), b);
        breakpoint2Name.put(b, bp);
        specs.add(bp);
    }
    
    /**
     * Registers the reused breakpoint under the new specification, then pushes to it only the
     * settings whose values differ between the old and new specification.
     */
    private void updateBreakpoint(BreakpointSpecification newBp, BreakpointSpecification oldBp, Breakpoint backendBp) {
        breakpoints.put(new BreakpointNameWithType(newBp.getName(), newBp.getType()), backendBp);
        breakpoint2Name.put(backendBp, newBp);
        specs.add(newBp);
        
        if (newBp.getHitCount() != oldBp.getHitCount()) {
            backendBp.setHitCount(newBp.getHitCount());
        }
        
        // The condition is sent again when its presence changes, or when both have one and its
        // kind (boolean or value change) or its text differs; the new specification's kind picks
        // the setter.
        if (newBp.hasCondition() != oldBp.hasCondition() || (newBp.hasCondition() && (
                newBp.isBooleanCondition() != oldBp.isBooleanCondition() ||
                !(newBp.getCondition().equals(oldBp.getCondition()))))) {
            if (newBp.isBooleanCondition()) {
                backendBp.setBooleanCondition(newBp.getCondition());
            } else {
                backendBp.setValueChangeCondition(newBp.getCondition());
            }
        }
        
        // Arrays.equals treats two null arrays as equal and compares elements in order, so a
        // reordered array is sent again.
        if (!(Arrays.equals(newBp.getIgnoredThreads(), oldBp.getIgnoredThreads()))) {
            backendBp.setIgnoredThreads(newBp.getIgnoredThreads());
        }
        
        if (!(Arrays.equals(newBp.getIgnoredLocations(), oldBp.getIgnoredLocations()))) {
            backendBp.setIgnoredLocations(newBp.getIgnoredLocations());
        }
        
        if (!(Arrays.equals(newBp.getIncludedLocations(), oldBp.getIncludedLocations()))) {
            backendBp.setIncludedLocations(newBp.getIncludedLocations());
        }
        
        if (newBp.isSuspendThread() != oldBp.isSuspendThread()) {
            backendBp.setSuspendsThread(newBp.isSuspendThread());
        }
        
        // The enabled state is applied after all other settings.
        if (newBp.isEnabled() != oldBp.isEnabled()) {
            backendBp.setEnabled(newBp.isEnabled());
        }
    }

    /**
     * Returns null for a breakpoint that the latest update did not create or reuse, including
     * those it disabled.
     */
    public BreakpointNameWithType getName(Breakpoint breakpoint) {
        BreakpointSpecification bp = breakpoint2Name.get(breakpoint);
        return bp != null ? new BreakpointNameWithType(bp.getName(), bp.getType()) : null;
    }
}
