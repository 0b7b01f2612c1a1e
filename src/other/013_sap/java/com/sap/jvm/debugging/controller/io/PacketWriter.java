/*
 * Drains a packet queue on its own thread and writes each packet to the output stream as one
 * frame. A frame is an 8-byte header (type int, then total size int, which counts the header)
 * followed by the serialized body, and it is flushed at once. A packet goes to the optional
 * journal queue only after its frame was written without an exception. stop() sets the volatile
 * flag and closes the stream from the caller's thread. An I/O error in run() closes the stream
 * itself if stop() has not already done so. finished turns true once run() exits.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for
 * writing packets to the output
 * stream. I/O is done in an exclusive
 * thread.
 *
 */
public final class PacketWriter implements Runnable {
	
	/**
	 * Longest wait on an empty queue, which bounds how long the loop takes to notice closed.
	 */
	public static final long POLLING_PERIOD_MS = 500;
	
	private final DataOutputStream out;
	
	private volatile boolean closed = false;

	private volatile boolean finished = false;
	
    // The packet queue
	private final BlockingQueue<DebuggingPacket> packetQueue;

    // The journal queue
    private final BlockingQueue<DebuggingPacket> journalQueue;

	private volatile long writtenPackets = 0;
	
	/**
	 * Read from a system property once per instance; the default 0 means no delay, and a positive
	 * value sleeps that many milliseconds before every send.
	 */
	private final long CONNECTION_LATENCY_MS = Long.getLong("com.sap.jvm.debugging.latency", 0);

    private final Tracer tracer;
    private final Tracer fullTracer = TracerFactory.get("com.sap.jvm.debugging.controller.io.writer.full");

	public PacketWriter(OutputStream os, BlockingQueue<DebuggingPacket> queue) {
		this(os, queue, null, null);
	}
	
    public PacketWriter(OutputStream os, BlockingQueue<DebuggingPacket> queue, BlockingQueue<DebuggingPacket> journal, Object context) {
        // Buffered, so writePacket must flush after each frame or packets could sit unsent in the
        // buffer.
        this.out = new DataOutputStream(new BufferedOutputStream(os));
        this.packetQueue = queue;
        this.journalQueue = journal;
        this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.writer");
    }
	
	public void run() {
		try {
		    tracer.tr("Writer: Waiting for new packet...");
			while (!closed) {
				try {
					DebuggingPacket packet = packetQueue.poll(POLLING_PERIOD_MS , TimeUnit.MILLISECONDS);
					
					if (packet != null) {
						writePacket(packet);
						// Reached only when writePacket returned normally, so failed packets never
						// reach the journal.
						if (journalQueue != null) {
							journalQueue.add(packet);
						}
						tracer.tr("Writer: Waiting for new packet...");
					}
				} catch (InterruptedException e) {
					// ignored
				}
			}
		} catch (IOException e) {
            // When closed is already set, for example after stop() closed the stream under a
            // running write, the exception is dropped without closing or warning again.
            if (!closed) {
                closed = true;
                try {
                    out.close();
                } catch (IOException ex) {
                    tracer.warn("Exception while closing output stream of packet writer", ex);
                }
                tracer.warn("Exception while writing packets", e);
            }
		} finally {
		    tracer.tr("Writer: Stopped.");
			finished = true;
		}
	}
	
	/**
	 * Runs on the caller's thread; a write in progress on the writer thread may then throw, and
	 * run() handles that through the closed check.
	 */
	public void stop() throws IOException {
	    tracer.tr("Writer: Stopping...");
		closed = true;
		out.close();
	}
	
	/**
	 * Writes a packet to the output stream.
	 * 
	 * @param packet Packet to write
	 * @throws IOException Thrown if there is an I/O
	 * error
	 */
	private void writePacket(DebuggingPacket packet) throws IOException {
		// Serialize packet first...
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
		// The body is serialized first because the header needs its length.
		packet.write(new DataOutputStream(bufferStream));
		byte[] data = bufferStream.toByteArray();
		
		// Then write the 8 byte header
		int type = packet.getType().get();
		// Example: a 20-byte body gives a header of the type int followed by 28, each written
		// big-endian as 4 bytes by DataOutputStream.
		int size =  data.length + 8;
		bufferStream = new ByteArrayOutputStream();
		DataOutputStream tmp = new DataOutputStream(bufferStream);
		tmp.writeInt(type);
		tmp.writeInt(size);
		
		byte[] header = bufferStream.toByteArray();
		assert(header.length == 8);

		// Header and body are joined into one array so that a single write call sends the whole
		// frame.
		byte[] packetData = new byte[data.length + header.length];
		
		// Copy header
		System.arraycopy(header, 0, packetData, 0, header.length);

		// Copy packet data
		System.arraycopy(data, 0, packetData, header.length, data.length);
		
		if (CONNECTION_LATENCY_MS > 0) {
		    try {
		        tracer.tr("Writer: Emulating %d ms connection latency.", CONNECTION_LATENCY_MS);
		        Thread.sleep(CONNECTION_LATENCY_MS);
		    } catch (InterruptedException e) {
		        // ignored
		    }
		}
		
		// Now send out the packet
		tracer.tr("Writer: Sending packet %s (type=%d, size=%d)...", packet.getType(), packet.getType().get(), packetData.length);
        if (fullTracer.on()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            packet.print(ps);
            ps.close();
            fullTracer.tr(baos.toString());            
        }
		out.write(packetData, 0, packetData.length);
		out.flush();
		// Only the writer thread increments this; the count includes only frames that were written
		// and flushed.
		++writtenPackets;
	}

	public long getNrOfWrittenPackets() {
		return writtenPackets;
	}
	
	public boolean isFinished() {
	    return finished;
	}
}
