package com.sap.jvm.tools.jdi;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The stack tracker keeps the tracked entries (BCI and slot) of one method
 * on one stack frame.
 */
public  class StackTracker implements Iterable<StackTrackerEntry> {

    /**
     * Each entry is both key and value. Matching uses bci and slot only, so at most one entry
     * exists per bci and slot pair.
     */
    HashMap<StackTrackerEntry,StackTrackerEntry> entries = new HashMap<StackTrackerEntry,StackTrackerEntry>();
    private final int stackDepth;   // which stack depth we are from the Threads perspective.
    private final long methodId;    // the identifier of the method we handle.
    
    /**
     * Creates a new StackTracker. A StackTracker is tracking for one method on one stackframe.
     * 
     * @param methodId The identifier of the method we are tracking in the JVM
     * @param stackDepth The location of the related stack frame on the particular stacktrace.
     */
    public StackTracker(long methodId, int stackDepth) {
        this.methodId = methodId;
        this.stackDepth = stackDepth;
    }
    
    public StackTracker(){
        // Uses -1 for both method id and stack depth when no method or frame is given.
        this(-1,-1);
    }
    
    public long getMethodId() {
        return methodId;
    }
    
    public int getStackDepth() {
        return stackDepth;
    }
    
    /**
     * Always returns 0.
     * @return 0
     */
    public int getMaxBci() {
        return 0;
    }

    
    /**
     * Adds a new entry to the tracker. The entry provides the location and the type and is intially invalid. 
     * 
     * @param entry the new entry.
     */
    public void add(StackTrackerEntry entry) {
        // An entry with the same bci and slot replaces the earlier one, and that earlier entry's
        // value is dropped from the map.
        entries.put(entry, entry);
    }
    
    /**
     * Retrieves a tracked slot from the tracker.
     * 
     * @param bci the BCI for the StackTrackerEntry.
     * @param slot the slot for the StackTrackerEntry.
     * 
     * @return the searched StackTrackerEntry.
     */
     public StackTrackerEntry get(int bci, int slot) {
         // "V" only fills the probe's type, since equality ignores type. Returns null when nothing
         // is tracked at that bci and slot.
         return entries.get(new StackTrackerEntry(bci,"V",slot));
     }
    
       
     /**
      * Returns the number of entries that are currently tracked by this tracker.
      * @return the number of entries that are currently tracked by this tracker.
      */
    public int getNrOfEntries() {
        return entries.size();
    }

    /**
     * Returns an iterator running over the tracked StackTrackerEntries.
     * @return an iterator running over the tracked StackTrackerEntries.
     */
    public Iterator<StackTrackerEntry> iterator() {
        // Iteration follows HashMap order, not bci or slot order.
        return entries.values().iterator();
    }
}
