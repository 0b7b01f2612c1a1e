/*
 * Saves the profiling session owned by one controller into a single binary file made of
 * consecutive sections. write first empties the file and estimates the total work for the progress
 * reporter. Then, under the session's monitor, it writes a fixed header followed by the map,
 * event, heartbeat, alert, trace, snapshot, statistic resource, view state and properties sections
 * in that order, checking for cancellation before each one. Every section after the header starts
 * with a short code, a header length and an eight-byte payload length; the payload length is
 * written as zero and patched by seeking back once the payload is done. A cancelled save ends with
 * the file being deleted.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ProfilingSessionStatistic;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * Serializes a profiling session to a file
 */
public final class ProfilingSessionWriter {
    /**
     * Taken from the session in the constructor; several sections leave their payload bytes to it.
     */
    private AbstractResourceManagerImpl resourceManager;
    private ProfilingSession session;
    private ControllerImpl controller;
    
    /**
    * @param controller The controller currently running the session we want to write
    */
    public ProfilingSessionWriter(ControllerImpl controller) {
        // The session and its resource manager are captured once here, so later calls to write use
        // this session rather than whatever the controller returns at that time; the cast throws
        // ClassCastException unless the manager is an AbstractResourceManagerImpl.
        this.controller = controller;
        this.session = controller.getProfilingSession();
        this.resourceManager = (AbstractResourceManagerImpl)session.getResourceManager();
    }
    
    /**
     * Writes all sections to filename, reporting progress and honouring cancellation when reporter
     * is non-null; with a null reporter every section is written, and an IOException from any step
     * propagates to the caller.
     */
    public void write(final String filename, final ProgressReporter reporter) throws IOException {
        RandomAccessFile file = new RandomAccessFile(filename, "rw"); //NOI18N
        // Opening in "rw" mode keeps existing bytes, so the length is reset to zero; otherwise
        // saving a smaller session over a larger file would leave old bytes after the last
        // section.
        file.setLength(0);
        
        // The session's monitor is held across both the work estimate and every section, so both
        // come from one interval in which other code locking the session cannot run.
        synchronized(session) {
            // The estimate adds the map object counts, the event and heartbeat payload lengths and
            // the resources' own write work; setWork receives this sum once, before any section is
            // written.
            long totalSaveWork = calculateMapInfoWork() + calculateEventInfoWork() + calculateHeartBeatInfoWork() + calculateResourceInfoWork();
            if(reporter != null) {
                reporter.setWork("", totalSaveWork);
            }
            // Each guard is evaluated again, so a cancel noticed after one section skips every
            // later one, while a section already begun stays as written; that partial file is
            // deleted after closing.
            if(reporter == null || !reporter.isCancelled()) writeHeader(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeMapInfo(session, filename, file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeEventInfo(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeHeartBeatInfo(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeAlertsInfo(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeTraceInfo(session, controller, file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeSnapshotInfo(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeResourceInfo(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeViewState(file, reporter);
            if(reporter == null || !reporter.isCancelled()) writeProperties(file, reporter, controller.getProperties());
        }
        
        file.close();
        
        // The file is closed first, so the deletion acts on a file this method no longer holds
        // open.
        if(reporter != null && reporter.isCancelled()) {
            // remove annoying empty file
            new File(filename).delete();
        }
    }
    
    /**
     * Writes a fixed 27-byte block: one byte, one int, seven shorts (the last three are the
     * session's major, minor and micro version) and two ints with the snapshot and resource
     * counts. The returned boolean is always true.
     */
    private boolean writeHeader(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        // RandomAccessFile.write(int) stores only the low eight bits, so this is a single byte.
        file.write(8);
        file.writeInt(0xdeadbeef);
        file.writeShort(27);
        file.writeShort(2);
        file.writeShort(0);
        file.writeShort(0);
        file.writeShort(session.getVersion().getMajorVersion());
        file.writeShort(session.getVersion().getMinorVersion());
        file.writeShort(session.getVersion().getMicroVersion());
        file.writeInt(resourceManager.getNrOfSnapshots());
        file.writeInt(resourceManager.getNrOfResources());

        return true;
    }
    
    /**
     * Static and given the session explicitly, so it can be called without a writer instance.
     * Unlike the other sections, its header ends with two time zone strings, so its length varies
     * and is measured instead of being a constant.
     */
    public static void writeMapInfo(ProfilingSession session, String filename, RandomAccessFile file, ProgressReporter reporter) throws IOException {
        final long headerStart = file.getFilePointer();
        file.writeShort(5000);
        long headerLengthPointer = file.getFilePointer();
        file.writeShort(0);
        
        // payload
        long payloadPointer = file.getFilePointer();
        // Placeholder for the payload length, overwritten after session.writeMapInfo has finished.
        file.writeLong(0);
        ProfilingSessionStatistic statistic = session.getSessionStatistic();
        file.writeInt(session.getClassLoaderManager().getNrOfClassLoaders());
        file.writeInt(session.getClassObjectManager().getNrOfClasses());
        file.writeInt(session.getMethodObjectManager().getNrOfMethods());
        file.writeInt(session.getStackTraceManager().getNrOfStackTraces());
        file.writeInt(statistic.getNrOfAnnotationDefinitions());
        file.writeInt(statistic.getNrOfMethodParameterSpecifications());
        file.writeInt(statistic.getNrOfMethodParameterDefinitionSets());
        file.writeBoolean(session.hasGcStatistic());
        file.writeLong(session.getNrOfHeartBeatPackets());
        file.writeInt(session.getNrOfHostnames());
        file.writeInt(session.getNrOfNetworkServices());
        file.writeUTF(session.getDefaultTimeZone());
        file.writeUTF(session.getUserTimeZone());
        
        // fill in header length
        long payloadStart = file.getFilePointer();
        // The header length runs from the section code to the end of the second time zone string:
        // 57 fixed bytes plus 2 and the encoded length for each writeUTF string, so two
        // three-letter zone names give 57 + 5 + 5 = 67; writeShort keeps the low 16 bits of the
        // int.
        file.seek(headerLengthPointer);
        file.writeShort((int)(payloadStart - headerStart));
        file.seek(payloadStart);

        // The map data goes through a ResourceWriterImpl on the same file, which is flushed and
        // closed before the file pointer is read back, so the payload end is taken after all of
        // its output.
        ResourceWriterImpl myMapInfoWriter = new ResourceWriterImpl(filename, file, session, false);
        session.writeMapInfo(myMapInfoWriter, reporter);
        myMapInfoWriter.flush();
        myMapInfoWriter.close();
        // On cancellation the payload length stays zero; write then deletes the file.
        if(reporter != null && reporter.isCancelled()) {
            return;
        }
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        // The payload length excludes the header; a payload starting at offset 94 and ending at
        // 1094 is recorded as 1000.
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        // Moving back to the payload end lets the next section append after this one.
        file.seek(payloadEnd);
    }

    /**
     * Fixed 20-byte header: code, header length, payload length and the number of packets read,
     * which is 0 when the session has no reader.
     */
    private void writeEventInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5001);
        file.writeShort(20); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        file.writeLong(session.getReader() != null ? session.getReader().getNrOfReadPackets() : 0);
        
        long payloadStart = file.getFilePointer();
        resourceManager.writeEventInfo(file, reporter);
        if(reporter != null && reporter.isCancelled()) {
            return;
        }
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }

    /**
     * Same layout as the other fixed sections: 2-byte code, 2-byte header length and 8-byte
     * payload length give the 12 bytes declared below. No cancellation check follows the payload,
     * so its length is always patched.
     */
    private void writeHeartBeatInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5003);
        file.writeShort(12); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        resourceManager.writeHeartBeatInfo(file, reporter);
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }

    /**
     * Laid out like the heartbeat section, with the resource manager writing the alert payload.
     */
    private void writeAlertsInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5008);
        file.writeShort(12); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        resourceManager.writeAlertsInfo(file, reporter);
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * Static like writeMapInfo; the trace history is written through a ResourceWriterImpl that has
     * no filename and whose packet is initialized with 30000 first.
     */
    public static void writeTraceInfo(ProfilingSession session, ControllerImpl controller, RandomAccessFile file, ProgressReporter reporter)
            throws IOException {
        file.writeShort(5005);
        file.writeShort(12); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        
        ResourceWriterImpl resourceWriter = new ResourceWriterImpl(null, file, session, false);
        resourceWriter.initializePacket((short) 30000);
        controller.getModelController().getTraceHistory().write(resourceWriter);
        resourceWriter.close();
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * Writes one section per snapshot resource name, each with its own patched payload length, so
     * nothing is written when there are no snapshots.
     */
    private void writeSnapshotInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        ResourceName[] snapshotResources = resourceManager.getSnapshotResourceNames();
        for(int i=0; i<snapshotResources.length; ++i) {
            file.writeShort(5002);
            file.writeShort(12); // header length
            
            // payload
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            
            long payloadStart = file.getFilePointer();
            resourceManager.writeResource(snapshotResources[i], file, reporter);
            
            // fill in payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - payloadStart;
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
        }
    }
    
    /**
     * One section per statistic resource; updateResource runs right before writeResource, so each
     * resource is brought up to date just before its bytes are written.
     */
    private void writeResourceInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        ResourceName[] statisticResources = resourceManager.getStatisticResourceNames();
        for(int i=0; i<statisticResources.length; ++i) {
            file.writeShort(5004);
            file.writeShort(12); // header length
            
            // payload
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            
            long payloadStart = file.getFilePointer();
            resourceManager.updateResource(statisticResources[i], reporter);
            resourceManager.writeResource(statisticResources[i], file, reporter);
            
            // fill in payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - payloadStart;
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
        }
    }
    
    private void writeViewState(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5006);
        file.writeShort(12); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        resourceManager.writeViewState(file, reporter);
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    private void writeProperties(RandomAccessFile file, ProgressReporter reporter, Properties properties) throws IOException {
        file.writeShort(5007);
        file.writeShort(12); // header length
        
        // payload
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        // Properties.store writes Latin-1 key=value lines after a timestamp comment, and the
        // helper sends those bytes straight to the file at its current pointer; store flushes but
        // does not close the stream, so the file stays open.
        properties.store(new OutputStreamHelper(file), null);
        
        // fill in payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - payloadStart;
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }

    /**
     * Progress units for the map section are object counts; for example, 3 class loaders, 400
     * classes, 5000 methods, 2000 locations and 900 stack traces give 8303.
     */
    private long calculateMapInfoWork() {
        return session.getClassLoaderManager().getNrOfClassLoaders() +
               session.getClassObjectManager().getNrOfClasses() +
               session.getMethodObjectManager().getNrOfMethods() +
               session.getMethodLocationManager().getNrOfLocations() +
               session.getStackTraceManager().getNrOfStackTraces();
    }

    private long calculateEventInfoWork() {
        return resourceManager.getEventInfoPayloadLength();
    }

    private long calculateHeartBeatInfoWork() {
        return resourceManager.getHeartBeatInfoPayloadLength();
    }

    private long calculateResourceInfoWork() {
        return resourceManager.calculateResourceWriteWork();
    }
    
    /**
     * Adapts the RandomAccessFile to OutputStream so Properties.store can write into it; each
     * write lands at the file's current position, and close closes the file itself.
     */
    private static class OutputStreamHelper extends OutputStream {
        private RandomAccessFile file;
        
        OutputStreamHelper(RandomAccessFile file) {
            this.file = file;
        }
        
        public void write(int b) throws IOException {
            file.write(b);
        }
        
        public void write(byte[] b) throws IOException {
            file.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            file.write(b, off, len);
        }
        
        public void close() throws IOException {
            file.close();
        }
    }
}
