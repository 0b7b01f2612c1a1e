/*
 * Reads packets from a chunked profiling file, starting at a chosen packet number and stopping
 * after a given count. Bytes travel from the ResourceDataProvider through the inner
 * DataProviderImpl, which limits each read to the current range and moves on through nextChunk.
 * From there they pass through a ProfilingInputStream, optionally wrapped in a
 * ParallelProfilingInputStream, and the ContinuedPacketReaderDataProviderImpl adapter into the
 * ContinuedPacketReader used by the base class. The cursor fields currentPointer,
 * currentChunkEndPointer, savedChunkEnd and chunkIndex are shared by these classes and must move
 * together. The chunk table from generateChunkHeaderMetaData is built first and passed to the
 * constructor, which positions the reader on the start chunk before any read.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.AbstractPacketResourceReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.persistence.ContinuedPacketReader;
import com.sap.jvm.util.persistence.ParallelProfilingInputStream;
import com.sap.jvm.util.persistence.ProfilingInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ResourceReaderImpl extends AbstractPacketResourceReader{
    
    private ResourceDataProvider resourceDataProvider;

    private InputStream prfInputStream;

    /**
     * File offset where the current payload or thread-info range ends; DataProviderImpl never
     * reads past it.
     */
    private long currentChunkEndPointer;
    
    /**
     * Absolute file offset of the next byte to read; -1 marks the end of all data, after which
     * DataProviderImpl returns -1.
     */
    private long currentPointer;
    
    private ControllerImpl controller;
    
    private long startPacketNumber;
    
    private ChunkHeaderMetaData[] chunkMetaData;
    
    /**
     * Packets to skip before the requested start packet, including thread-info packets streamed
     * ahead of the start chunk's payload.
     */
    private long nrOfStartPacketsToSkip;
    
    private long nrOfThreadInfoPacketsToSkip;
    
    private boolean skipContinuedPackets;
    
    /**
     * Index of the start chunk in chunkMetaData; only goToStartChunk advances it, so the
     * payload-offset checks in nextChunk always refer to that chunk.
     */
    private int chunkIndex;
    
    /**
     * End offset of the start chunk, held while its embedded thread-info blocks are streamed; 0 or
     * less means no such replay is pending.
     */
    private long savedChunkEnd;
    
    /**
     * Enabled unless the system property is exactly false; an unset property also enables the
     * parallel stream.
     */
    private final boolean useParallelStream = !"false".equals(System.getProperty("com.sap.jvm.profiling.useParallelProfilingStream"));
    
    public ResourceReaderImpl(long startPacketNumber, long nrOfPacketsToRead, ResourceDataProvider resourceDataProvider, final ControllerImpl controller, ChunkHeaderMetaData[] chunkMetaData) throws IOException {
        // A count of -1 means no limit and is mapped to Long.MAX_VALUE.
        super(controller.getProfilingSession(), nrOfPacketsToRead == -1 ? Long.MAX_VALUE : nrOfPacketsToRead);
        assert nrOfPacketsToRead >= -1;
        this.resourceDataProvider = resourceDataProvider;
        this.chunkMetaData = chunkMetaData;
        this.startPacketNumber = startPacketNumber;
        this.controller = controller;
        // The adapter reads prfInputStream through the outer instance on each call, so it can be
        // installed before that stream exists, provided nothing is read before the constructor
        // finishes.
        this.setPacketReader(new ContinuedPacketReader(new ContinuedPacketReaderDataProviderImpl(), false));
        this.nrOfStartPacketsToSkip = 0;
        this.nrOfThreadInfoPacketsToSkip = 0;
        // Positions the file on the start chunk before the profiling stream is layered on
        // DataProviderImpl; the result records whether that chunk is flagged as starting with a
        // continued packet.
        this.skipContinuedPackets = this.goToStartChunk();
        this.prfInputStream = new ProfilingInputStream(new DataProviderImpl());
        if(this.useParallelStream){
            this.prfInputStream = new ParallelProfilingInputStream(this.prfInputStream);
        }
    }
    
    /**
     * Has an effect only on the first call and only when the start chunk carries the
     * continued-packet flag.
     */
    public void skipInitialContinuedPacket() throws IOException{
        if(this.skipContinuedPackets){
            this.packetReader.skipContinuedPackets();
            this.skipContinuedPackets = false;
        }
    }
    
    /**
     * Scans every chunk header from the provider's current position to end of file without reading
     * payloads. The header fields are header size (int), packet count (int), a flag byte and chunk
     * length (long); the payload starts at header start plus header size, and thread-info data,
     * when present, starts right after these fields. Progress is reported by file offset, and a
     * false answer from the reporter aborts with OperationCanceledException.
     */
    public static ChunkHeaderMetaData[] generateChunkHeaderMetaData(ResourceDataProvider resourceDataProvider, ProgressReporter reporter) throws IOException{
        ArrayList<ChunkHeaderMetaData> metaData = new ArrayList<ChunkHeaderMetaData>();
        
        while(!resourceDataProvider.isEof()){
            int chunkHeaderSize;
            long currentPointer;
            long currentChunkLength;
            boolean threadInfoAvailable;
            boolean startsWithContinuedPacket;
            int nrOfPackets;
            long chunkHeaderStart = resourceDataProvider.getFilePointer();
            
            if(!(reporter.report(chunkHeaderStart))){
                throw new OperationCanceledException();
            }
            
            chunkHeaderSize = resourceDataProvider.readInt();
            assert chunkHeaderSize > 0;

            
            nrOfPackets = resourceDataProvider.readInt();
            assert nrOfPackets >= 0;

            byte[] flags = new byte[1];
            while(resourceDataProvider.read(flags, 0, 1) == 0);
            // Flag bit 0 marks embedded thread info, bit 1 a chunk starting with a continued
            // packet.
            threadInfoAvailable = (flags[0] & 0x01) > 0;
            startsWithContinuedPacket = (flags[0] & 0x02) > 0;

            currentChunkLength = resourceDataProvider.readLong();
            currentPointer = resourceDataProvider.getFilePointer();
            
            ChunkHeaderMetaData newChunkMetaData = new ChunkHeaderMetaData(chunkHeaderStart, nrOfPackets, chunkHeaderStart + chunkHeaderSize, threadInfoAvailable ? currentPointer : -1L, startsWithContinuedPacket);
            metaData.add(newChunkMetaData);
            // The chunk length excludes the header: a chunk at 100 with header size 40 and length
            // 500 puts the next header at 640.
            resourceDataProvider.seek(chunkHeaderStart + chunkHeaderSize + currentChunkLength);
        }
        
        ChunkHeaderMetaData[] retValue = new ChunkHeaderMetaData[metaData.size()];
        retValue = metaData.toArray(retValue);
        return retValue;
    }
    
    public long getNrOfReadBytes() {
        return this.resourceDataProvider.getFilePointer();
    }
    
    public int getStackTraceIndexForObjectId(long objectId) throws EOFException {
        // The object id argument is not used; the index is the next 32-bit value in the stream.
        return this.readInt32();
    }

    public long readClassLoaderId() throws EOFException {
        return this.readInt32();
    }

    public ClassLoaderObject readClassLoaderObject() throws EOFException {
        int classLoaderId = this.readInt32();
        // A stored id of -1 stands for null and other ids are looked up in the session;
        // readClassObject and readMethodObject follow the same rule.
        if(classLoaderId == -1) {
            return null;
        }
        assert classLoaderId >= 0;
        return this.getSession().getClassLoader(classLoaderId);
    }

    public ClassObject readClassObject() throws EOFException {
        int classId = this.readInt32();
        if(classId == -1) {
            return null;
        }
        assert classId >= 0;
        return this.getSession().getClassObject(classId);
    }

    public long readClassObjectId() throws EOFException {
        return this.readInt32();
    }

    public MethodObject readMethodObject() throws EOFException {
        int methodId = this.readInt32();
        if(methodId == -1) {
            return null;
        }
        assert methodId >= 0;
        return this.getSession().getMethodObject(methodId);
    }

    public long readMethodObjectId() throws EOFException {
        return this.readInt32();
    }

    public long readUniqueFileId() throws EOFException {
        return this.readInt64();
    }

    public long readUniqueSocketId() throws EOFException {
        return this.readInt64();
    }
    
    public ResourceName readResourceName() throws IOException{
        // The name decodes itself from this reader: a 16-bit count, then its elements.
        return new ResourceNameImpl(this.controller, this);
    }

    public int readStackTraceIndex() throws EOFException {
        int stackId = this.readInt32();
        assert stackId >= 0;
        return stackId;
    }

    public void close() {
        // The data provider is closed first; a failure closing the stream is traced, not rethrown.
        this.resourceDataProvider.close();
        try {
            this.prfInputStream.close();
        } catch (IOException e) {
            Trace.error("Could not close profiling input stream", e);
        }
    }
    
    public long getNrOfPacketsToSkip(){
        return this.nrOfStartPacketsToSkip;
    }
    
    public long getNrOfThreadInfoPacketsToSkip(){
        return this.nrOfThreadInfoPacketsToSkip;
    }
    
    /**
     * Moves the cursor to the next readable range. With readThreadInfo, or with no replay pending,
     * it reads a chunk header at the file pointer and either selects the chunk payload or walks
     * the embedded thread-info blocks. Otherwise it is replaying those blocks and selects the next
     * block's packet data or, once none is left, the saved payload of the start chunk.
     */
    private void nextChunk(boolean readThreadInfo) throws IOException{
        long chunkHeaderStart;
        int chunkHeaderSize;
        long currentChunkLength;
        long threadInfoStartOffset;
        
        // Once the end is reached it stays reached, and every later call returns at once.
        if(this.currentPointer == -1 || this.resourceDataProvider.isEof()){
            this.currentPointer = -1;
            return;
        }
        
        if(readThreadInfo || this.savedChunkEnd <= 0){
            chunkHeaderStart = this.resourceDataProvider.getFilePointer();

            chunkHeaderSize = this.resourceDataProvider.readInt();
            if(chunkHeaderSize <= 0){
                throw new IOException("The file seems to contain corrupted data.");
            }

            int nrOfPackets = this.resourceDataProvider.readInt();
            if(nrOfPackets < 0){
                throw new IOException("The file seems to contain corrupted data.");
            }

            byte[] flags = new byte[1];
            while(this.resourceDataProvider.read(flags, 0, 1) == 0);
            boolean threadInfoAvailable = (flags[0] & 0x01) > 0;

            currentChunkLength = this.resourceDataProvider.readLong();

            // Each thread-info block has the same header layout; this first pass only counts its
            // packets and jumps over it, so the counters are corrected before any data is
            // streamed.
            if(readThreadInfo && threadInfoAvailable){
                do{
                    threadInfoStartOffset = this.resourceDataProvider.getFilePointer();

                    int threadInfoChunkHeaderSize = this.resourceDataProvider.readInt();
                    if(threadInfoChunkHeaderSize <= 0){
                        throw new IOException("The file seems to contain corrupted data.");
                    }
                    int nrOfThreadInfoPackets = this.resourceDataProvider.readInt();
                    if(nrOfThreadInfoPackets < 0){
                        throw new IOException("The file seems to contain corrupted data.");
                    }
                    this.resourceDataProvider.readBoolean(); // skip startsWithContinuedPacket flag
                    long threadInfoChunkLength = this.resourceDataProvider.readLong();
                    this.currentChunkEndPointer = threadInfoStartOffset + threadInfoChunkHeaderSize + threadInfoChunkLength;
                    // The thread-info packets are taken off the read count and added to both skip
                    // counts reported by getNrOfPacketsToSkip and getNrOfThreadInfoPacketsToSkip.
                    this.nrOfReadPackets -= nrOfThreadInfoPackets;
                    this.nrOfStartPacketsToSkip += nrOfThreadInfoPackets;
                    this.nrOfThreadInfoPacketsToSkip += nrOfThreadInfoPackets;
                    
                    this.resourceDataProvider.seek(this.currentChunkEndPointer);
                    this.currentPointer = this.resourceDataProvider.getFilePointer();
                    // 17 is the size of the header fields read above (4 + 4 + 1 + 8 bytes); when
                    // no further block header fits before the payload offset, all blocks have been
                    // counted.
                    if(this.currentPointer + 17 >= this.chunkMetaData[this.chunkIndex].getPayLoadOffset()){
                        // go back to the thread info chunks right behind the 17 byte chunk header, they are read later via savedChunkEnd
                        this.resourceDataProvider.seek(chunkHeaderStart + 17);
                        this.currentPointer = this.resourceDataProvider.getFilePointer();
                        // An end equal to the pointer makes the next DataProviderImpl read hit the
                        // range end at once and call nextChunk(false), which then selects the
                        // first thread-info block.
                        this.currentChunkEndPointer = this.currentPointer;
                        this.savedChunkEnd = chunkHeaderStart + chunkHeaderSize + currentChunkLength;
                        return;
                    }
                    // a thread info chunk must not cross the payload offset
                    assert this.currentPointer <= this.chunkMetaData[this.chunkIndex].getPayLoadOffset();
                }while(true);
            }else{
                // With no thread info to replay, any embedded blocks are jumped over by seeking
                // straight to the payload.
                this.resourceDataProvider.seek(chunkHeaderStart + chunkHeaderSize);
            }

            this.currentPointer = this.resourceDataProvider.getFilePointer();
            this.currentChunkEndPointer = this.currentPointer + currentChunkLength;
        }else{
            // ThreadInfo chunk will be processed
            if(this.currentPointer + 17 >= this.chunkMetaData[this.chunkIndex].getPayLoadOffset()){
                // No further block header fits before the payload, so the range switches to the
                // start chunk's payload up to the saved chunk end, and the replay state is
                // cleared.
                this.currentChunkEndPointer = this.savedChunkEnd;
                this.savedChunkEnd = 0;
                this.currentPointer = this.chunkMetaData[this.chunkIndex].getPayLoadOffset();
                this.resourceDataProvider.seek(this.currentPointer);
                return;
            }
            
            chunkHeaderSize = this.resourceDataProvider.readInt();
            if(chunkHeaderSize <= 0){
                throw new IOException("The file seems to contain corrupted data.");
            }
            int nrOfThreadInfoPackets = this.resourceDataProvider.readInt();
            if(nrOfThreadInfoPackets < 0){
                throw new IOException("The file seems to contain corrupted data.");
            }
            this.resourceDataProvider.readBoolean(); // skip startsWithContinuedPacket flag
            long threadInfoChunkLength = this.resourceDataProvider.readLong();
            // The range covers only the block's packet data, from the end of its header to block
            // start plus header size plus length.
            this.currentChunkEndPointer = this.currentPointer + chunkHeaderSize + threadInfoChunkLength;
            this.resourceDataProvider.seek(this.currentPointer + chunkHeaderSize);
            this.currentPointer = this.resourceDataProvider.getFilePointer();
            // A block with no packets has nothing to stream, so the next block, or the payload, is
            // selected at once.
            if(nrOfThreadInfoPackets == 0){
                this.resourceDataProvider.seek(this.currentChunkEndPointer);
                this.currentPointer = this.currentChunkEndPointer;
                this.nextChunk(false);
            }
        }
    }
    
    /**
     * Packet numbers count from 1 here: whole chunks are passed while their running total stays
     * below the start number, and the rest becomes skips inside the start chunk. With chunks of
     * 10, 10 and 10 packets and start number 15, chunk 0 is passed (10 < 15), chunk 1 stops the
     * loop (20 is not below 15), and 15 - 10 - 1 = 4 packets are skipped before packet 15.
     */
    private boolean goToStartChunk() throws IOException{
        long nrOfSkippedPackets = 0;
        // Start number 0 reads from the current file position without the thread-info replay.
        if (this.startPacketNumber == 0) {
            this.nextChunk(false);
            return false;
        } else {
            while(this.chunkIndex < this.chunkMetaData.length && this.chunkMetaData[this.chunkIndex].getNrOfPackets() + nrOfSkippedPackets < this.startPacketNumber){
                nrOfSkippedPackets += this.chunkMetaData[this.chunkIndex].getNrOfPackets();
                // Both counters rise by the passed chunk's packet count, keeping their difference
                // unchanged.
                this.nrOfPacketsToRead += this.chunkMetaData[this.chunkIndex].getNrOfPackets();
                this.nrOfReadPackets += this.chunkMetaData[this.chunkIndex].getNrOfPackets();
                this.chunkIndex++;
            }
            assert this.chunkIndex < this.chunkMetaData.length;
            
            this.nrOfStartPacketsToSkip = this.startPacketNumber - nrOfSkippedPackets - 1;
            // The skips inside the start chunk are added to the read limit on top of the requested
            // count.
            this.nrOfPacketsToRead += this.nrOfStartPacketsToSkip;
            this.resourceDataProvider.seek(this.chunkMetaData[this.chunkIndex].getChunkOffset());
            
            this.nextChunk(true);
            return this.chunkMetaData[this.chunkIndex].startsWithContinuedPacket();
        }
    }
    
    /**
     * Lets the ContinuedPacketReader pull bytes from whichever stream prfInputStream currently
     * holds.
     */
    private class ContinuedPacketReaderDataProviderImpl extends InputStream{

        
        public int read() throws IOException {
            return ResourceReaderImpl.this.prfInputStream.read();
        }
        
        public int read(byte[] b, int off, int len) throws IOException{
            return ResourceReaderImpl.this.prfInputStream.read(b, off, len);
        }
        
        public int read(byte[] b) throws IOException{
            return ResourceReaderImpl.this.prfInputStream.read(b);
        }
    
    }
    
    /**
     * Serves only the bytes between currentPointer and currentChunkEndPointer and crosses to the
     * next range through nextChunk.
     */
    private class DataProviderImpl extends InputStream{
        
        public int read(byte[] b, int off, int len) throws IOException{
            if(ResourceReaderImpl.this.currentPointer == -1){
                return -1;
            }
            
            // Caps the request at the bytes left in the range: 30 left and 100 requested reads 30.
            int maxLen = (int)(ResourceReaderImpl.this.currentChunkEndPointer - ResourceReaderImpl.this.currentPointer) < len ? (int)(ResourceReaderImpl.this.currentChunkEndPointer - ResourceReaderImpl.this.currentPointer) : len;
            int readBytes = ResourceReaderImpl.this.resourceDataProvider.read(b, off, maxLen);
            ResourceReaderImpl.this.currentPointer += readBytes;
            if(ResourceReaderImpl.this.currentPointer >= ResourceReaderImpl.this.currentChunkEndPointer){
                ResourceReaderImpl.this.nextChunk(false);
                // A zero-byte read with a replay pending comes from the empty range set up to
                // reach the first thread-info block.
                if(ResourceReaderImpl.this.savedChunkEnd > 0 && readBytes == 0){
                    return this.read(b, off, len); // recursively invoke self in order to get an EOF resp. read at least 1 byte or the requested maximum.
                }
            }
            
            return readBytes;
        }
        
        public void close(){
            // Dummy for skipping streams close method
        }
        
        byte[] singleByteBuffer = new byte[1]; 
        
        public int read() throws IOException{
            int readBytes;
            while((readBytes = this.read(this.singleByteBuffer, 0, this.singleByteBuffer.length)) == 0);
            return readBytes < 0 ? -1 : this.singleByteBuffer[0] & 0xFF;
        }
    
    }
 
}
