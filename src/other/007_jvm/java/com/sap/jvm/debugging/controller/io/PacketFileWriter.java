/*
 * Records debugging packets to a gzip-compressed file in the frame format the reader expects: an
 * int type, an int total size including the 8-byte header, then the payload. run drains the shared
 * queue on its own thread. It polls with a timeout, so a stop request is noticed even when no
 * packets arrive, and passes each packet to writePacket. Other threads use stop, isFinished and
 * getNrOfWrittenPackets, hence the volatile fields.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class PacketFileWriter implements Runnable
{
    /**
     * Limits how long an idle loop keeps waiting after stop, to about 500 ms per poll.
     */
    public static final long POLLING_PERIOD_MS = 500;
    
    private final DataOutputStream out;
    private volatile boolean closed = false;
    private volatile boolean finished = false;
    
    /**
     * Filled by producers elsewhere; packets still queued when closed is set are not written.
     */
    private final BlockingQueue<DebuggingPacket> packetQueue;
    
    private volatile long writtenPackets = 0;
    
    private final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.writer.trace");
    /**
     * Prints each packet in full to standard error, independent of TRACE.
     */
    private final boolean TRACE_FULL = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.writer.trace.full");
    
    
    public PacketFileWriter(final String file, final BlockingQueue<DebuggingPacket> queue) throws IOException
    {
        this.out = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
        this.packetQueue = queue;
    }

    public void run()
    {
        try
        {
            trace("FileWriter: Waiting for new packet...");
            while( !closed )
            {
                try
                {
                    // poll returns null on timeout, and an interrupt is caught and ignored, so
                    // only closed or an IOException ends the loop.
                    final DebuggingPacket packet = packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                    if( packet != null )
                    {
                        writePacket(packet);
                        trace("FileWriter: Waiting for new packet...");
                    }
                }
                catch( final InterruptedException e )
                {
                }
            }
            
            // Closing the gzip stream writes its trailer; without it the file cannot be fully
            // decompressed.
            out.close();
        }
        catch( final IOException e )
        {
            // As in the reader, a failure after stop is not logged; otherwise the writer marks
            // itself closed, closes the stream and logs the failure.
            if( !closed )
            {
                closed = true;
                
                try
                {
                    out.close();
                }
                catch( IOException e1 )
                {
                    Trace.warn("Exception while closing output stream of packet writer", e1);
                }
                Trace.warn("Exception while writing packets", e);
            }
        }
        finally
        {
            trace("FileWriter: Stopped.");
            finished = true;
        }
    }
	
    public void stop()
    {
        trace("FileWriter: Stopping...");
        closed = true;
    }

    /**
     * The payload is serialized into memory first so that its length is known before the header is
     * written.
     */
    private void writePacket(final DebuggingPacket packet) throws IOException
    {
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        packet.write(new DataOutputStream(bufferStream));
        final byte[] data = bufferStream.toByteArray();
        
        final int type = packet.getType().get();
        // The size counts the header: a 20-byte payload gives 28, and the reader then reads 28 - 8
        // = 20 payload bytes.
        final int size = data.length + 8;
        
        bufferStream = new ByteArrayOutputStream();
        
        DataOutputStream tmp = new DataOutputStream(bufferStream);
        tmp.writeInt(type);
        tmp.writeInt(size);
        
        final byte [] header = bufferStream.toByteArray();
        
        // Two writeInt calls produce exactly 4 + 4 bytes.
        assert( header.length == 8 );
        
        // Header and payload are joined so that the frame goes to the stream in one write call.
        final byte [] packetData = new byte[data.length + header.length];
        
        System.arraycopy(header, 0, packetData, 0, header.length);
        System.arraycopy(data, 0, packetData, header.length, data.length);

        trace("FileWriter: Dumping packet %s (type=%d, size=%d)...", packet.getType(), packet.getType().get(), packetData.length);
        
        if( TRACE_FULL )
            packet.print(System.err);
        
        out.write(packetData, 0, packetData.length);
        // Flushed after every packet rather than only at close.
        out.flush();
        
        ++writtenPackets;
    }

    public long getNrOfWrittenPackets()
    {
        return writtenPackets;
    }
    
    public boolean isFinished()
    {
        return this.finished;
    }
    
	private void trace(final String format, Object ... args)
	{
        if( TRACE )
            Trace.debug(format, args);
	}
}
