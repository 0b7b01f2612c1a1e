/*
 * Saves a profiling session into one binary file: a fixed header, then a series of sections in a
 * fixed order (map info, events, heartbeats, alerts, trace history, snapshots, statistic
 * resources, view state, properties). Every section starts with a short code, a short header
 * length and an 8-byte payload length that is first written as 0. Once the payload is written, the
 * code seeks back to patch in the real length and then returns to the end. write() drives the
 * whole sequence while holding the session's monitor, and it checks for cancellation before each
 * section. The payloads themselves come from the resource manager, the session, the trace history
 * and a Properties object.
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
 * Writes the data of a profiling session into a single profiling session file.
 */
public final class ProfilingSessionWriter {
    
    /**
     * Taken from the controller once at construction, so a writer always saves the session the
     * controller had at that moment.
     */
    private ProfilingSession session;
    private AbstractResourceManagerImpl<?> resourceManager;
    private ControllerImpl controller;

    public ProfilingSessionWriter(ControllerImpl controller) {
        this.controller = controller;
        this.session = controller.getProfilingSession();
        // The cast fails at construction with ClassCastException if the session's resource manager
        // is not an AbstractResourceManagerImpl.
        this.resourceManager = (AbstractResourceManagerImpl<?>) this.session.getResourceManager();
    }
    
    /**
     * Writes the whole session to filename; reporter may be null, in which case no progress is
     * reported and the write cannot be cancelled.
     */
    public void write(String filename, ProgressReporter reporter) throws IOException {
        RandomAccessFile file = new RandomAccessFile(filename, "rw");
        // Truncates any existing file, so a longer old file leaves no stale bytes after the new
        // sections.
        file.setLength(0);
        
        // Counting the work and writing all sections happen under the session's monitor, so other
        // code that locks the same session waits until the file is complete.
        synchronized (this.session) {
            // The total is a plain sum of the work estimates. For example, 10 map entries, 500
            // event bytes, 40 heartbeat bytes and 50 resource units give 600.
            long totalSaveWork = calculateMapInfoWork() + calculateEventInfoWork() + calculateHeartBeatInfoWork()
                    + calculateResourceInfoWork();
            if (reporter != null) {
                reporter.setWork("", totalSaveWork);
            }
            
            // Each section has the same guard, so a cancellation seen between sections skips every
            // later section.
            if (reporter == null || !reporter.isCancelled()) {
                writeHeader(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeMapInfo(session, filename, file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeEventInfo(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeHeartBeatInfo(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeAlertsInfo(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeTraceInfo(session, controller, file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeSnapshotInfo(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeResourceInfo(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeViewState(file, reporter);
            }
            if (reporter == null || !reporter.isCancelled()) {
                writeProperties(file, reporter, this.controller.getProperties());
            }
        }
        
        // The file is closed only after the lock is released; on cancellation it must be closed
        // before it can be deleted below.
        file.close();
        
        // A cancelled save leaves no partial file behind.
        if (reporter != null && reporter.isCancelled()) {
            new File(filename).delete();
        }
    }
    
    /**
     * The header is 1 byte, a 4-byte int, seven shorts (14 bytes) and two ints (8 bytes), which
     * comes to 27 bytes. It always returns true.
     */
    private boolean writeHeader(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.write((byte) 0x08);
        // magic number
        file.writeInt(0xDEADBEEF);
        
        file.writeShort(27);
        file.writeShort(2);
        file.writeShort(0);
        file.writeShort(0);

        file.writeShort(this.session.getVersion().getMajorVersion());
        file.writeShort(this.session.getVersion().getMinorVersion());
        file.writeShort(this.session.getVersion().getMicroVersion());

        file.writeInt(this.resourceManager.getNrOfSnapshots());
        file.writeInt(this.resourceManager.getNrOfResources());
        
        return true;
    }
    
    /**
     * Unlike the other sections, the header length here is measured rather than fixed, because the
     * two UTF strings vary in size. The fixed fields take 57 bytes, and each writeUTF adds 2 bytes
     * plus the encoded text. With both time zones "UTC", that is 57 + 5 + 5 = 67. The method is
     * static, so it can be called without a writer instance.
     */
    public static void writeMapInfo(ProfilingSession session, String filename, RandomAccessFile file, ProgressReporter reporter)
            throws IOException {
        long headerStart = file.getFilePointer();

        file.writeShort(5000);
        // reserved header length, will be overwritten later
        long headerLengthPointer = file.getFilePointer();
        file.writeShort(0);
        // reserved payload length, will be overwritten later
        long payloadPointer = file.getFilePointer();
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
        
        long payloadStart = file.getFilePointer();
        
        // patch header length
        file.seek(headerLengthPointer);
        // writeShort keeps only the low 16 bits, so the header length must stay below 65536 bytes
        // to round-trip.
        file.writeShort((int) (payloadStart - headerStart));
        
        // Returns to the end of the header so the payload follows it directly.
        file.seek(payloadStart);
        
        // write map info payload
        ResourceWriterImpl payloadWriter = new ResourceWriterImpl(filename, file, session, false);
        
        // Nested resource writers share the same RandomAccessFile. The payload length is read from
        // that file's pointer after flush and close, so it covers everything the writer has put
        // into the file by then.
        session.writeMapInfo(payloadWriter, reporter);
        
        payloadWriter.flush();
        
        payloadWriter.close();
        
        // On cancellation the payload length stays 0; write() then deletes the file.
        if (reporter != null && reporter.isCancelled()) {
            return;
        }
        
        long payloadEnd = file.getFilePointer();
        // For example, a payload from offset 120 to 4216 gives a length of 4096, which is stored
        // at payloadPointer.
        long payloadLength = payloadEnd - (payloadStart);
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * The header size 20 is 2 (code) + 2 (header size) + 8 (payload length) + 8 (read packet
     * count).
     */
    private void writeEventInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5001);
        // write header size 
        file.writeShort(20);

        // write payload length place holder
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        // write number of read packets
        file.writeLong(session.getReader() != null ? session.getReader().getNrOfReadPackets() : 0);

        // write event packets
        long payloadStart = file.getFilePointer();
        
        // The payload starts after the packet count, so that count belongs to the 20-byte header.
        // It is 0 when the session has no reader.
        this.resourceManager.writeEventInfo(file, reporter);
        
        if (reporter != null && reporter.isCancelled()) {
            return;
        }

        // patch payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - (payloadStart);
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * The header size 12 is code, header size and payload length. There is no cancellation check
     * here, so the length is patched even if the reporter was cancelled meanwhile.
     */
    private void writeHeartBeatInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5003);
        
        // write header size 
        file.writeShort(12);

        // write payload length place holder
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        
        this.resourceManager.writeHeartBeatInfo(file, reporter);
        
        // patch payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - (payloadStart);
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * Uses the same 12-byte header layout as the heartbeat section, with the payload supplied by
     * the resource manager.
     */
    private void writeAlertsInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        file.writeShort(5008);
        
        // write header size 
        file.writeShort(12);

        // write payload length place holder
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        
        this.resourceManager.writeAlertsInfo(file, reporter);
        
        // patch payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - (payloadStart);
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * Static like writeMapInfo. The trace history writes through a ResourceWriterImpl on the same
     * file, with no filename and a packet started under code 30000 before any history data.
     */
    public static void writeTraceInfo(ProfilingSession session, ControllerImpl controller, RandomAccessFile file, ProgressReporter reporter)
            throws IOException {
        file.writeShort(5005);
        
        // write header size 
        file.writeShort(12);

        // write payload length place holder
        long payloadPointer = file.getFilePointer();
        file.writeLong(0);
        
        long payloadStart = file.getFilePointer();
        
        ResourceWriterImpl resourceWriter = new ResourceWriterImpl(null, file, session, false);

        resourceWriter.initializePacket((short)30000);
        
        controller.getModelController().getTraceHistory().write(resourceWriter);
        
        // Closed before the length is measured, so that the measurement reflects everything the
        // writer has handed to the file.
        resourceWriter.close();
        
        // patch payload length
        long payloadEnd = file.getFilePointer();
        long payloadLength = payloadEnd - (payloadStart);
        file.seek(payloadPointer);
        file.writeLong(payloadLength);
        file.seek(payloadEnd);
    }
    
    /**
     * Writes one section per snapshot resource, each with its own patched length. With no snapshot
     * resources, nothing is written.
     */
    private void writeSnapshotInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
        ResourceName[] snapshotResources = this.resourceManager.getSnapshotResourceNames();
        for (int i = 0; i < snapshotResources.length; ++i) {
            
            file.writeShort(5002);
            
            // write header size 
            file.writeShort(12);
            
            // write payload length place holder
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            long payloadStart = file.getFilePointer();
            this.resourceManager.writeResource(snapshotResources[i], file, reporter);
            

            // patch payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - (payloadStart);
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
        }
    }
    
    private void writeResourceInfo(RandomAccessFile file, ProgressReporter reporter)
            throws IOException {
        ResourceName[] statisticResources = this.resourceManager.getStatisticResourceNames();

        for (int i = 0; i < statisticResources.length; ++i) {
            file.writeShort(5004);
            
            // write header size 
            file.writeShort(12);
            
            // write payload length place holder
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            
            long payloadStart = file.getFilePointer();
            // Each statistic resource is updated through the reporter immediately before it is
            // written, so the saved data reflects that update.
            this.resourceManager.updateResource(statisticResources[i], reporter);
            this.resourceManager.writeResource(statisticResources[i], file, reporter);

            // patch payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - (payloadStart);
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
        }
    }
    
    /**
     * The view state gets one section, whose payload is written by the resource manager.
     */
    private void writeViewState(RandomAccessFile file, ProgressReporter reporter)
            throws IOException
    {
            file.writeShort(5006);
            
            // write header size 
            file.writeShort(12);
            
            // write payload length place holder
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            
            long payloadStart = file.getFilePointer();

            this.resourceManager.writeViewState(file, reporter);

            // patch payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - (payloadStart);
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
    }

    /**
     * Writes the given properties as a packet into the file.
     */
    private void writeProperties(RandomAccessFile file, ProgressReporter reporter, Properties properties)
            throws IOException
    {
            file.writeShort(5007);
            
            // write header size 
            file.writeShort(12);
            
            // write payload length place holder
            long payloadPointer = file.getFilePointer();
            file.writeLong(0);
            
            long payloadStart = file.getFilePointer();
            
            // Properties.store writes ISO 8859-1 text with escapes and a leading timestamp comment
            // line. It flushes but does not close the stream, so the helper's close, which would
            // close the file, is not triggered here.
            properties.store(new OutputStreamHelper(file), null);

            // patch payload length
            long payloadEnd = file.getFilePointer();
            long payloadLength = payloadEnd - (payloadStart);
            file.seek(payloadPointer);
            file.writeLong(payloadLength);
            file.seek(payloadEnd);
    }
    
    /**
     * Work is counted in map entries: class loaders, classes, methods, method locations and stack
     * traces added together.
     */
    private long calculateMapInfoWork() {
        return this.session.getClassLoaderManager().getNrOfClassLoaders() + 
               this.session.getClassObjectManager().getNrOfClasses() + 
               this.session.getMethodObjectManager().getNrOfMethods() +
               this.session.getMethodLocationManager().getNrOfLocations() +
               this.session.getStackTraceManager().getNrOfStackTraces();
    }
    
    private long calculateEventInfoWork() {
        return this.resourceManager.getEventInfoPayloadLength();
    }
    
    private long calculateHeartBeatInfoWork() {
        return this.resourceManager.getHeartBeatInfoPayloadLength();
    }
    
    private long calculateResourceInfoWork() {
        return this.resourceManager.calculateResourceWriteWork();
    }
    
    /**
     * Adapts the RandomAccessFile to an OutputStream, so stream-based APIs write at the file's
     * current pointer. Closing the helper closes the file.
     */
    private static class OutputStreamHelper extends OutputStream {
        
        private RandomAccessFile file;
        
        OutputStreamHelper(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public void write(int b) throws IOException {
            this.file.write(b);
        }
        @Override
        public void write(byte[] b) throws IOException {
            this.file.write(b);
        }
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.file.write(b, off, len);
        }
        @Override
        public void close() throws IOException {
            this.file.close();
        }
    }
}
