/*
 * Replays a recorded stream of debugging packets, where each frame is an 8-byte header followed by
 * its payload. The header holds a big-endian int type, then an int total size that counts the
 * header too. run calls readNextPacket in a loop until the stream ends or stop is called.
 * readNextPacket reads one frame into a reused buffer, and readPacketData maps the type number to
 * the matching packet class's read method. Each decoded packet goes to the handler, or is printed
 * to standard output when the handler is null, as in main. The volatile fields let another thread
 * call stop and poll isFinished and getNrOfReadPackets while run works.
 */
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
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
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
import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Meant to run once, on its own thread or directly as main does; the stream is closed when run
 * ends.
 */
public final class PacketFileReader implements Runnable
{
    /**
     * Wraps either a gzip-decompressing file stream or the caller's stream as given; run closes it
     * on every path except a failure after stop.
     */
    private final DataInputStream in;
    /**
     * Set by stop, by a clean end of stream, or by a read failure; run checks it only between
     * packets, so a stop during a blocking read takes effect after that read returns.
     */
    private volatile boolean closed = false;
    private volatile boolean finished = false;

    /**
     * Holds the header and then the payload of the current packet; it grows to the largest payload
     * seen and is never shrunk.
     */
    private byte[] buffer = new byte[4096];
    /**
     * Counts every framed packet, including those whose type is unknown and yields no packet
     * object.
     */
    private volatile long readPackets = 0;
    
    /**
     * Read once per instance from the system property, so changing the property later has no
     * effect on an existing reader.
     */
    private final boolean TRACE = Boolean.getBoolean("com.sap.jvm.debugging.controller.io.file.reader.trace");
    /**
     * May be null, in which case packets are printed instead of dispatched.
     */
    private final PacketHandler handler;
    
    public static void main(final String[] args) throws IOException
    {
        // Help flags are checked only in the first argument; an empty argument list also prints
        // the help.
        if( args.length < 1 || "-?".equals(args[0]) || "--?".equals(args[0]) || "-h".equals(args[0]) || "--help".equals(args[0]))
        {
            System.out.println("Dumps all debugging packets of the given debugging history file.");
            System.out.println();
            System.out.println("Syntax: displaydebugging [<options> ...] <debugging-history-file>");
            System.out.println();
            System.out.println("The following options are supported: ");
            System.out.println("-?, --?");
            System.out.println("            Print usage information (this message).");
            System.out.println("-h, --help");
            System.out.println("            Print usage information (this message).");
            return;
        }
        
        // The -nozip switch affects only files listed after it: for "a -nozip b", a is read as
        // gzip and b as a raw stream.
        boolean useZipEncoding = true;
        
        // Files are read one after another on the calling thread, since run is called directly
        // rather than on a new thread.
        for( final String file : args )
        {
            if( "-nozip".equals(file))
            {
                useZipEncoding = false;
            }
            else if( useZipEncoding )
                new PacketFileReader(file, null).run();
            else
                new PacketFileReader(new BufferedInputStream(new FileInputStream(file)), null).run();
        }
    }
    
    /**
     * GZIPInputStream reads the gzip header in its constructor, so a file that is not
     * gzip-compressed fails here with an IOException.
     */
    public PacketFileReader(final String file, final PacketHandler handler) throws IOException
    {
        this.in = new DataInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
        this.handler = handler;
    }
    
    /**
     * No decompression is added, so the caller decides whether the stream is compressed or raw.
     */
    public PacketFileReader(final InputStream is, final PacketHandler handler)
    {
        this.in = new DataInputStream(is);
        this.handler = handler;
    }
    
    public void run()
    {
        try
        {
            while( !closed )
                readNextPacket();
            
            in.close();
        }
        catch( final IOException e )
        {
            // If stop already set closed, the exception is taken as part of shutdown and nothing
            // is logged; otherwise the reader marks itself closed, closes the stream and logs the
            // failure.
            if( !closed )
            {
                closed = true;
                
                try
                {
                    in.close();
                }
                catch( final IOException e1 )
                {
                    Trace.warn("Exception while closing input stream of packet reader", e1);
                }
                Trace.warn("Exception while reading packets", e);
            }
        }
        finally
        {
            trace("FileReader: Stopped.");
            // Set in finally, so isFinished turns true after a normal end, a logged failure or an
            // unchecked exception alike.
            finished = true;
        }
    }
	
    /**
     * Only sets the flag and does not interrupt a blocked read; callers can poll isFinished to
     * learn when run has exited.
     */
    public void stop()
    {
        trace("FileReader: Stopping...");
        closed = true;
    }

    private void readNextPacket() throws IOException
    {
        trace( "FileReader: Waiting for new packet..." );

        // 8-byte header: packet type followed by total packet size (header included)
        try
        {
            // readFully throws EOFException when the stream ends before 8 bytes arrive; this is
            // treated as the normal end of the history, including a partial header of 1 to 7
            // bytes.
            this.in.readFully(buffer, 0, 8);
        }
        catch( final EOFException e )
        {
            closed = true;
            return;
        }

        // Decodes the two ints from the buffered header bytes, in DataInputStream's big-endian
        // order.
        DataInputStream tmp = new DataInputStream(new ByteArrayInputStream(buffer, 0, 8));

        final int type = tmp.readInt();
        final int totalSize = tmp.readInt();

        // A size below 8 would make the payload length negative; a size of exactly 8 is a packet
        // with an empty payload.
        if( totalSize < 8 )
            throw new IOException("Invalid packet size " + totalSize + " for packet type " + type);

        final int remainingSize = totalSize - 8;

        // For example, totalSize 10008 gives remainingSize 10000, which exceeds 4096, so a
        // 10000-byte buffer replaces the old one.
        if( remainingSize > buffer.length )
            buffer = new byte[remainingSize];
        
        // An end of stream in the middle of a payload raises EOFException here, which reaches
        // run's catch and is logged as a read failure.
        this.in.readFully(buffer, 0, remainingSize);

        trace("FileReader: Received packet %s (type=%d, size=%d).", DebuggingTag.safeConvertTo(type), type, remainingSize + 8);

        // The view is limited to remainingSize bytes, so a packet's read method cannot run into
        // leftover bytes from an earlier, larger packet.
        tmp = new DataInputStream(new ByteArrayInputStream(buffer, 0, remainingSize));
        final DebuggingPacket packet = readPacketData(type, tmp);
        
        // A null result means an unknown type; its payload has already been consumed, so the next
        // read still starts at a header.
        if( packet != null )
        {
            if( this.handler != null )
                packet.dispatch(this.handler);
            else
                packet.print(System.out);
        }
        
        // Incremented only by the reading thread; other threads just read the volatile value.
        ++readPackets;
    }

    /**
     * These numbers must match the values the writer stores from packet.getType().get(); each read
     * method gets a stream that ends exactly at its payload's end.
     */
    private DebuggingPacket readPacketData(final int type, final DataInputStream dis) throws IOException
    {
        switch( type )
        {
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
            // Unknown types are skipped rather than failing, so a history holding extra types can
            // still be read.
            default:
                return null;
        }
    }

    public long getNrOfReadPackets()
    {
        return readPackets;
    }
    
    public boolean isFinished()
    {
        return this.finished;
    }
    
	/**
	 * The arguments are only formatted and passed on when TRACE is set.
	 */
	private void trace(final String format, Object ... args)
	{
        if( TRACE )
            Trace.debug(format, args);
	}

}
