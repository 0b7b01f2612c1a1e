/*
 * Represents a diff as the change in blocked events plus the old count, reusing the parent's count
 * field for the change and its total field for the old count. getOldValue and getNewValue rebuild
 * both sides: a change of 3 with an old count of 7 gives old 7 and new 10. getSubColumnEntry
 * exposes change, old and new as sub-columns 0, 1 and 2, in the same order as the title and type
 * arrays.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NrOfMonitorBlockedEventsDiff extends NrOfMonitorBlockedEvents 
    implements Difference {
    
    /**
     * A template whose read method creates the real entries.
     */
    static final NrOfMonitorBlockedEventsDiff readerInstance = new NrOfMonitorBlockedEventsDiff(0, -1);
    
    static final String[] subColumnTitles = new String[] {
        DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
        DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
        DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
    };
    
    static final Class[] subColumnTypes = new Class[] {
        NrOfMonitorBlockedEventsDiff.class,
        NrOfMonitorBlockedEvents.class,
        NrOfMonitorBlockedEvents.class
    };
    
    NrOfMonitorBlockedEventsDiff(long nrOfBlockedEvents, long otherNrOfBlockedEvents) {
        super(nrOfBlockedEvents, otherNrOfBlockedEvents);
    }
    
    public long getOtherNrOfEvents() {
        return getTotalNrOfMonitorBlockedEvents();
    }

    /**
     * Reads the change first and then the old count, the same order that write uses.
     */
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        long nr = reader.readInt64();
        long otherNr = reader.readInt64();
        return new NrOfMonitorBlockedEventsDiff(nr, otherNr);
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getNrOfMonitorBlockedEvents());
        writer.writeInt64(getOtherNrOfEvents());
    }
    
    public ProviderEntry getSubColumnEntry(int subColId) {
        if (subColId == 0) {
            return this;
        }
        if (subColId == 1) {
            return getOldValue();
        }
        if (subColId == 2) {
            return getNewValue();
        }
        throw new IllegalArgumentException("subColId must be in range 0..2");
    }
    
    public Class<? extends ProviderEntry>[] getSubColumnTypes() {
        return subColumnTypes;
    }
    
    public String[] getSubColumnTitles() {
        return subColumnTitles;
    }

    public int getNrOfStandardSubColumns() {
        return 1;
    }

    /**
     * The diff counts as empty when the change is zero, whatever the old count.
     */
    public boolean isNull() {
        return getNrOfMonitorBlockedEvents() == 0;
    }
    
    public ProviderEntry getNewValue() {
        return new NrOfMonitorBlockedEvents(getNrOfMonitorBlockedEvents() + getOtherNrOfEvents());
    }
    
    public ProviderEntry getOldValue() {
        return new NrOfMonitorBlockedEvents(getOtherNrOfEvents());
    }
    
}
