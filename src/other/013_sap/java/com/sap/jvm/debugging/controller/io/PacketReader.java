package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.impl.packets.ConditionalBreakpointFailurePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.DetailFormattersListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.DisassembledClassPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ExpressionVariableTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.HotCodeReplacementErrorPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.HoverExpressionTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.LocalVariableTreePacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.LogicalStructuresListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ThreadListDeltaPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.ThreadListPacketImpl;
import com.sap.jvm.debugging.controller.impl.packets.VariableAssignmentFailurePacketImpl;
import com.sap.jvm.debugging.controller.packets.ConnectPacketImpl;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacketImpl;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.HandleReturnValuesPacketImpl;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.RefreshPacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacketImpl;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ShutdownPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructuresPacketImpl;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * This class is responsible for
 * reading the packets from the
 * input stream. Reading is done
 * in an exclusive thread.
 *
 */
public final class PacketReader implements Runnable {

    /**
     * This interface must be implemented to
     * listen to the PacketReader. It will
     * be notified when the PacketReader
     * has been stopped. It passes
     * an exception if any. This exception
     * is <code>null</code> if the reader
     * has been stopped normally.
     */
	public static interface PacketReaderListener {
		
		/**
		 * Called when the PacketReader stops.
		 * 
		 * @param e Exception thrown by the PacketReader
		 * when it has been stopped
		 */
		public void finished(IOException e);
	}
	
	private final DataInputStream in;
	
	// True if reading has been finished.
	private volatile boolean closed = false;
	
	// True if the reading thread has finished.
	private volatile boolean finished = false;
	
	// The buffer used for reading the packets.
	private byte[] buffer = new byte[4096];
		
	// The packet queue
	private final BlockingQueue<DebuggingPacket> packetQueue;
	
	// The journal queue
    private final BlockingQueue<DebuggingPacket> journalQueue;

    /**
     * Counts every framed packet, including those dropped for an unknown type or a parse error.
     * Only the reading thread writes it.
     */
    private volatile long readPackets = 0;
	
	/**
	 * Read once per instance from the system property. 0, the default, or any negative value
	 * disables the artificial per-packet delay.
	 */
	private final long CONNECTION_LATENCY_MS = Long.getLong("com.sap.jvm.debugging.latency", 0);
	
    private final Tracer tracer;
    /**
     * Unlike tracer, this one is not bound to the context. It logs the full printed content of
     * each packet.
     */
    private final Tracer fullTracer = TracerFactory.get("com.sap.jvm.debugging.controller.io.reader.full");
	
	private final Set<PacketReaderListener> listener = new HashSet<PacketReaderListener>();
	
	/**
	 * Creates an new packet reader.
	 * 
	 * @param is Input stream to read from
	 * @param queue Packet queue
	 */
	public PacketReader(InputStream is, BlockingQueue<DebuggingPacket> queue) {
		// No journal and a null tracer context.
		this(is, queue, null, null);
	}
	
    /**
     * Creates an new packet reader.
     * 
     * @param is Input stream to read from
     * @param queue Packet queue
     * @param journal Journal queue (or null if no journal should be written)
     */
    public PacketReader(InputStream is, BlockingQueue<DebuggingPacket> queue, BlockingQueue<DebuggingPacket> journal, Object context) {
        // DataInputStream reads ints big-endian, so the peer must write them in that order, as
        // PacketWriter does.
        this.in = new DataInputStream(new BufferedInputStream(is));
        this.packetQueue = queue;
        this.journalQueue = journal;
        this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.reader");
    }

	/**
	 * Loops until stop() or an I/O error. The listeners are always called, with the IOException
	 * that ended reading, or null if none was caught.
	 */
	public void run() {
		IOException exception = null;
		try {
			// Repeat until this reader is closed...
			while(!closed) {
				// Read the next packet
				readNextPacket();
			}
		} catch (IOException e) {
		    exception = e;
			// This closes the stream only if no earlier stop() did.
			stop();
			tracer.debug("Exception while reading packets", e);
		} finally {
		    tracer.tr("Reader: Stopped.");
			// Set before the listeners run, so a listener already sees isFinished() as true.
			finished = true;
			
			// Notify the listener
			for (PacketReaderListener l : listener) {
				l.finished(exception);
			}
		}
	}
		
	/**
	 * Stops the reader and closes the
	 * input stream (only once).
	 */
	public void stop() {
		tracer.tr("Reader: Stopping...");
		boolean closedByUs = false;
        // Checking and setting the flag must happen together under the lock. run() calls stop()
        // after an I/O error while another thread may call it too, and only the first caller
        // closes the stream.
        synchronized(this) {
            // Make sure that only one should close the input stream (the listeners might
            // be notified twice upon I/O errors)
            if (!closed) {
                closed = true;
                
                // Ok, this instance has closed the stream and finishes
                // the reader. All other competitors in the synchronized
                // block later will see that the reader has been already finished
                // an doesn't close the stream again...
                closedByUs = true;
            }
        }
		    
        if (closedByUs) {
            try {
                in.close();
            } catch (IOException e) {
                tracer.warn("Exception while closing input stream of packet reader", e);
            }
        }
	}
	
	/**
	 * Reads the next packet from the
	 * input stream to the packet queue.
	 * 
	 * @throws IOException Thrown if the
	 *  packet cannot be read or an error 
	 *  has occured with the stream
	 */
	private void readNextPacket() throws IOException {
	    // Frame layout is a 4-byte type, a 4-byte total size that includes the header, then the
	    // body. A total of 20 means a 12-byte body.
	    tracer.tr("Reader: Waiting for new packet...");
	    
		// Read the complete 8 byte HEADER of the packet...
		in.readFully(this.buffer, 0, 8);
     
		// Parse the header.
		DataInputStream tmp = new DataInputStream(new ByteArrayInputStream(this.buffer, 0, 8));
        int type = tmp.readInt();
        // The size field counts the 8 header bytes too, so 8 is subtracted here. A field below 8
        // gives a negative remainder and is rejected below.
        int remainingSize = tmp.readInt() - 8;
		
        // Check the packet size for validity...
		if (remainingSize < 0 || remainingSize > 104857600) {
			// The upper bound is 104857600 bytes (100 MiB). Throwing ends the reader, since
			// without a valid size the next frame cannot be located.
			throw new IOException("Illegal packet size: " + remainingSize + " (type=" + type + ")");			
		}
		
		// Enlarge buffer if required...
		if (remainingSize > buffer.length) {
			// The buffer only grows and is reused for every packet, so only the reading thread may
			// touch it. A 5000-byte body replaces the 4096-byte buffer for the rest of the
			// reader's life.
			this.buffer = new byte[remainingSize];
		}
		
		// Now read the complete body of this packet into the buffer...
		in.readFully(this.buffer, 0, remainingSize);
		
		tracer.tr("Reader: Received packet %s (type=%d, size=%d).", DebuggingTag.safeConvertTo(type), type, remainingSize + 8);
		
		// Construct this packet...
		tmp = new DataInputStream(new ByteArrayInputStream(this.buffer, 0, remainingSize));
		DebuggingPacket packet = null;
		// The body has already been fully consumed at this point. Dropping a malformed packet
		// therefore keeps the stream aligned on the next header.
		try {
		    // Construct the packet
		    packet = readPacketData(type, tmp);
		} catch (RuntimeException e) {
		    // Only runtime errors are swallowed. An IOException from parsing still propagates and
		    // ends the reader.
		    tracer.warn("Exception while reading packet content (type=%d, size=%d)", e, type, remainingSize);
		    // ignored (packet contains an error of some sort)
		}
		
		// Enqueue this packet...
		if (CONNECTION_LATENCY_MS > 0) {
		    try {
		        tracer.tr("Reader: Emulating %d ms connection latency.", CONNECTION_LATENCY_MS);
		        // Runs after parsing and before enqueuing, so every packet is held back by the
		        // configured delay.
		        Thread.sleep(CONNECTION_LATENCY_MS);
		    } catch (InterruptedException e) {
		        // ignored
		    }
		}
		// A null packet comes from an unknown type or a parse error. It is not enqueued but is
		// still counted in readPackets.
		if (packet != null) {
		    tracer.tr("Reader: Adding packet to packet queue.");
		    // The whole packet is printed only when the full tracer is on.
		    if (fullTracer.on()) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        PrintStream ps = new PrintStream(baos);
		        packet.print(ps);
		        ps.close();
		        fullTracer.tr(baos.toString());		        
		    }
			// This uses add rather than put, so a full bounded queue makes this throw instead of
			// block.
			this.packetQueue.add(packet);
			if (this.journalQueue != null) {
			    // The journal receives the same instance as the packet queue.
			    this.journalQueue.add(packet);
			}
		}
		
		++readPackets;
	}
	
	/**
	 * Reads the packet data.
	 * 
	 * @param type Packet type
	 * @param dis Data input stream
	 * @return The packet, or null if the type is unknown
	 * @throws IOException Thrown if the packet cannot be read
	 *  due to stream errors
	 */
	@SuppressWarnings("deprecation")
	private DebuggingPacket readPacketData(int type, DataInputStream dis) throws IOException {
		// The cases are the wire type codes taken from the header, and they must match the codes
		// the sending side writes. An unknown code returns null, so its already-read body is
		// discarded.
		switch (type) {
        case 1:
            return ThreadListPacketImpl.read(dis);
        case 2:
            return ConnectPacketImpl.read(dis);
        case 3:
            return SuspendAllThreadsPacketImpl.read(dis);
        case 4:
            return ResumeAllThreadsPacketImpl.read(dis);
        case 5:
            return SuspendThreadPacketImpl.read(dis);
        case 6:
            return ResumeThreadPacketImpl.read(dis);
        case 7:
            return ThreadListSelectPacketImpl.read(dis);
        case 8:
            return LocalVariableTreePacketImpl.read(dis);
        case 9:
            return LocalVariableExpansionPacketImpl.read(dis);
        case 10:
            return BreakpointListPacketImpl.read(dis);
        case 11:
            return LocalVariableFilterPacketImpl.read(dis);
        case 12:
            return StepThreadPacketImpl.read(dis);
        case 13:
            return LocalVariableSelectPacketImpl.read(dis);
        case 14:
            return LocalVariableSetPacketImpl.read(dis);
        case 15:
            return ExpressionVariableTreePacketImpl.read(dis);
        case 16:
            return ExpressionVariableExpansionPacketImpl.read(dis);
        case 17:
            return ExpressionVariableFilterPacketImpl.read(dis);
        case 18:
            return ExpressionVariableSelectPacketImpl.read(dis);
        case 19:
            return ExpressionVariableSetPacketImpl.read(dis);
        case 20:
            return AddExpressionPacketImpl.read(dis);
        case 21:
            return ChangeExpressionPacketImpl.read(dis);
        case 22:
            return RemoveExpressionPacketImpl.read(dis);
        case 23:
            return LocalVariableSetExpressionPacketImpl.read(dis);
        case 24:
            return ExpressionVariableSetExpressionPacketImpl.read(dis);
        case 25:
        	return VariableAssignmentFailurePacketImpl.read(dis);
        case 26:
            return ConditionalBreakpointFailurePacketImpl.read(dis);
        case 27:
             return HotCodeReplacementPacketImpl.read(dis);
        case 28:
            return HotCodeReplacementErrorPacketImpl.read(dis);
        case 29:
            return ShutdownPacketImpl.read(dis);
        case 30:
            return AddDetailFormattersPacketImpl.read(dis);
        case 31:
            return RemoveDetailFormattersPacketImpl.read(dis);
        case 32:
            return DetailFormattersListPacketImpl.read(dis);
        case 33:
            return AddLogicalStructuresPacketImpl.read(dis);
        case 34:
            return RemoveLogicalStructuresPacketImpl.read(dis);
        case 35:
            return LogicalStructuresListPacketImpl.read(dis);
        case 36:
            return RefreshPacketImpl.read(dis);
        case 37:
            return RequestDisassemblyByThreadPacketImpl.read(dis);
        case 38:
            return RequestDisassemblyByNamePacketImpl.read(dis);
        case 39:
            return DisassembledClassPacketImpl.read(dis);
        case 40:
            return ExitVmPacketImpl.read(dis);
        case 41:
            return AddHoverExpressionPacketImpl.read(dis);
        case 42:
            return RemoveHoverExpressionPacketImpl.read(dis);
        case 43:
            return HoverExpressionSelectPacketImpl.read(dis);
        case 44:
            return HoverExpressionExpansionPacketImpl.read(dis);
        case 45:
            return HoverExpressionTreePacketImpl.read(dis);
        case 46:
            return ThreadListFilterPacketImpl.read(dis);
        case 47:
            return EvalExpressionPacketImpl.read(dis);
        case 48:
            return SkipAllBreakpointsPacketImpl.read(dis);
        case 49:
            return StartDebuggingPacketImpl.read(dis);
        case 50:
            return ThreadListDeltaPacketImpl.read(dis);
        case 51:
            return ConnectToPidPacketImpl.read(dis);
        case 52:
            return HandleReturnValuesPacketImpl.read(dis);
        default:
            return null;
		}  
	}

	public long getNrOfReadPackets() {
		return readPackets;
	}
	
	public boolean isFinished() {
	    return finished;
	}
	
	/**
	 * Adds a packet reader listener.
	 * 
	 * @param l Packet reader listener
	 */
	public void addListener(PacketReaderListener l) {
		// Backed by a HashSet, so adding the same listener twice registers it once.
		listener.add(l);
	}
	
	/**
	 * Removes a packet reader listener.
	 * 
	 * @param l Packet reader listener
	 */
	public void removeListener(PacketReaderListener l) {
		listener.remove(l);
	}
	
	
}
