/*
 * Decodes a CMS precleaning event. After the base header, timestamp and durations, it reads one
 * card count and three soft-reference counters. The values are kept for the getters and printed
 * below the base output. The phase always reports itself as concurrent.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;

final public class GcEventCmsPrecleaningImpl extends GcDurationEventBaseImpl
    implements GcEventCmsPrecleaning
{
    // metrics
    private final long nrOfCardsCleaned;
    private final int softReferencesFoundInPreprocessing;
    private final int deadSoftReferencesFoundInPreprocessing;
    private final int softReferencesResurrectedInPreprocessing;
    
    public GcEventCmsPrecleaningImpl(ByteArrayBasicResourceReader input,
            MappingInformation mapInfo, GcStatisticImpl stats)
            throws IOException {
        // The base constructor reads first; the reads below continue from the reader's position,
        // so their order must match the record.
        super(input, mapInfo, stats);
        
        readTimestamp(input, mapInfo, stats);
        readDurationsAndPageFaults(input, mapInfo, stats);
        
        // The card count is a compressed 64-bit read. The three soft-reference counters that
        // follow are compressed 32-bit reads kept as int.
        nrOfCardsCleaned = input.readCompressedInt64();
        softReferencesFoundInPreprocessing = input.readCompressedInt32();
        deadSoftReferencesFoundInPreprocessing = input.readCompressedInt32();
        softReferencesResurrectedInPreprocessing = input.readCompressedInt32();
    }

    @Override
    public void print(ProfilingPrintStream ps) {
        // Base output comes first, then the card count and the three soft-reference counters in
        // read order.
        super.print(ps);
        
        ps.println("Number of cards cleaned                 : " + nrOfCardsCleaned);
        ps.println("Nr. of SoftRefs found (preprocessing)   : " + softReferencesFoundInPreprocessing);
        ps.println("Nr. of dead SoftRefs found (preproc.)   : " + deadSoftReferencesFoundInPreprocessing);
        ps.println("Nr. of dead SoftRefs resurrected (pp.)  : " + softReferencesResurrectedInPreprocessing);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning#getNrOfCardsCleaned()
     */
    @Override
    public long getNrOfCardsCleaned() {
        return nrOfCardsCleaned;
    }

    @Override
    public GcEventType getGcEventType() {
        return GcEventType.CMS_PRECLEANING;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning#getDeadSoftReferencesFoundInPreprocessing()
     */
    @Override
    public int getDeadSoftReferencesFoundInPreprocessing() {
        return deadSoftReferencesFoundInPreprocessing;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning#getSoftReferencesFoundInPreprocessing()
     */
    @Override
    public int getSoftReferencesFoundInPreprocessing() {
        return softReferencesFoundInPreprocessing;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning#getSoftReferencesResurrectedInPreprocessing()
     */
    @Override
    public int getSoftReferencesResurrectedInPreprocessing() {
        return softReferencesResurrectedInPreprocessing;
    }

    @Override
    public boolean isConcurrent() {
        // Always true, unlike the initial and final marking events, which always report false.
        return true;
    }
    
    
}
