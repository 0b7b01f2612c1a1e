/*
 * Holds a count of monitor blocked events and, optionally, up to three reference counts (overall
 * total, displayed total, parent) that turn the count into a fraction for display. A reference
 * that is not given is stored as -1, and each has* method treats any value of zero or more as
 * present. getPercentage picks the most specific reference that is set. compareTo, getDifference
 * and getAccumulation let entries be sorted, compared with an older entry and summed.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfMonitorBlockedEvents implements Quantity, Diffable {
    
    /**
     * The count may be negative, which is why each fraction method divides its absolute value.
     */
    private final long nrOfBlockedEvents;
    
    private final long totalNrOfBlockedEvents;
    
    private final long nrOfDisplayedBlockedEvents;
    
    private final long nrOfParentBlockedEvents;
    
    private final boolean showSign;
    
    public NrOfMonitorBlockedEvents(long nrOfBlockedEvents) {
        this.nrOfBlockedEvents = nrOfBlockedEvents;
        this.totalNrOfBlockedEvents = -1;
        this.nrOfDisplayedBlockedEvents = -1;
        this.nrOfParentBlockedEvents = -1;
        this.showSign = false;
    }
    
    public NrOfMonitorBlockedEvents(long nrOfBlockedEvents, 
            long totalNrOfBlockedEvents) {
        this.nrOfBlockedEvents = nrOfBlockedEvents;
        this.totalNrOfBlockedEvents = totalNrOfBlockedEvents;
        this.nrOfDisplayedBlockedEvents = -1;
        this.nrOfParentBlockedEvents = -1;
        this.showSign = false;
    }
    
    public NrOfMonitorBlockedEvents(long nrOfBlockedEvents, long totalNrOfBlockedEvents, boolean showSign) {
        this.nrOfBlockedEvents = nrOfBlockedEvents;
        this.totalNrOfBlockedEvents = totalNrOfBlockedEvents;
        this.nrOfDisplayedBlockedEvents = -1;
        this.nrOfParentBlockedEvents = -1;
        this.showSign = showSign;
    }
    
    public NrOfMonitorBlockedEvents(long nrOfBlockedEvents, 
            long totalNrOfBlockedEvents,
            long nrOfDisplayedBlockedEvents) {
        this.nrOfBlockedEvents = nrOfBlockedEvents;
        this.totalNrOfBlockedEvents = totalNrOfBlockedEvents;
        this.nrOfDisplayedBlockedEvents = nrOfDisplayedBlockedEvents;
        this.nrOfParentBlockedEvents = -1;
        this.showSign = false;
    }
    
    public NrOfMonitorBlockedEvents(long nrOfBlockedEvents, 
            long totalNrOfBlockedEvents,
            long nrOfDisplayedBlockedEvents,
            long nrOfParentBlockedEvents) {
        this.nrOfBlockedEvents = nrOfBlockedEvents;
        this.totalNrOfBlockedEvents = totalNrOfBlockedEvents;
        this.nrOfDisplayedBlockedEvents = nrOfDisplayedBlockedEvents;
        this.nrOfParentBlockedEvents = nrOfParentBlockedEvents;
        this.showSign = false;
    }
    
    public long getNrOfMonitorBlockedEvents() {
        return nrOfBlockedEvents;
    }
    
    public long getTotalNrOfMonitorBlockedEvents() {
        return totalNrOfBlockedEvents;
    }
    
    public long getNrOfDisplayedMonitorBlockedEvents() {
        return nrOfDisplayedBlockedEvents;
    }
    
    public long getNrOfParentMonitorBlockedEvents() {
        return nrOfParentBlockedEvents;
    }
    
    public boolean hasTotalMonitorBlockedEventsPercentage() {
        return totalNrOfBlockedEvents >= 0;
    }
    
    public boolean hasDisplayedMonitorBlockedEventsPercentage() {
        return nrOfDisplayedBlockedEvents >= 0;
    }
    
    public boolean hasParentMonitorBlockedEventsPercentage() {
       return nrOfParentBlockedEvents >= 0;
    }
    
    /**
     * Only the total reference is checked, so an entry whose total is -1 reports false here even
     * when getPercentage would use a parent or displayed reference.
     */
    public boolean hasPercentage() {
        return hasTotalMonitorBlockedEventsPercentage();
    }
    
    /**
     * The parent reference wins over the displayed one, and the displayed one over the total. For
     * example, 5 events with displayed 20 and parent 10 give 0.5. The result is a fraction, not
     * scaled by 100.
     */
    public double getPercentage() {
        if (nrOfParentBlockedEvents >= 0) {
            return getParentMonitorBlockedEventsPercentage();
        }
        if (nrOfDisplayedBlockedEvents >= 0) {
            return getDisplayedMonitorBlockedEventsPercentage();
        }
        else {
            return getTotalMonitorBlockedEventsPercentage();
        }
    }
    
    public double getTotalMonitorBlockedEventsPercentage() {
        // A zero reference returns 0.0 instead of dividing by zero. A count of 3 against a total
        // of 12 gives 0.25, and so does -3.
        if (totalNrOfBlockedEvents == 0) {
            return 0.0;
        }
        return ((double) Math.abs(nrOfBlockedEvents) / (double) totalNrOfBlockedEvents);
    }
    
    public double getDisplayedMonitorBlockedEventsPercentage() {
        if (nrOfDisplayedBlockedEvents == 0) {
            return 0.0;
        }
        return ((double) Math.abs(nrOfBlockedEvents) / (double) nrOfDisplayedBlockedEvents);
    }
    
    public double getParentMonitorBlockedEventsPercentage() {
        if (nrOfParentBlockedEvents == 0) {
            return 0.0;
        }
        return ((double) Math.abs(nrOfBlockedEvents) / (double) nrOfParentBlockedEvents);
    }
    
    public boolean showSign() {
        return showSign;
    }
    
    public long getQuantity() {
        return nrOfBlockedEvents;
    }

    /**
     * Orders by the raw count only, ignoring the reference counts and the context. other must be
     * an instance of this class, or the cast throws ClassCastException.
     */
    public int compareTo(ProviderEntry other, EntryContext context) {
        NrOfMonitorBlockedEvents otherBlockedEvents = (NrOfMonitorBlockedEvents) other;
        return (nrOfBlockedEvents < otherBlockedEvents.nrOfBlockedEvents ? -1 : 
            (nrOfBlockedEvents > otherBlockedEvents.nrOfBlockedEvents ? 1 : 0));
    }

    /**
     * The diff is built from the quantity difference computed by DiffEntryUtils and from the old
     * count, which is 0 when oldEntry is null.
     */
    public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
       return new NrOfMonitorBlockedEventsDiff(DiffEntryUtils.getDiffQuantity((NrOfMonitorBlockedEvents) newEntry, 
               (NrOfMonitorBlockedEvents) oldEntry), 
               (oldEntry != null ? ((NrOfMonitorBlockedEvents) oldEntry).getNrOfMonitorBlockedEvents() : 0L));
    }

    /**
     * Sums the plain counts into an entry with no reference counts, so the result reports no
     * percentage. An empty array gives 0.
     */
    public ProviderEntry getAccumulation(ProviderEntry[] entries) {
        long resultValue = 0;
        for (ProviderEntry entry : entries) {
            resultValue += ((NrOfMonitorBlockedEvents) entry).getQuantity();
        }
        return  new NrOfMonitorBlockedEvents(resultValue);
    }

}
