/*
 * Collects profiling events into packets and batches the packets into 1 MiB chunk buffers, which
 * background writer threads then write out. Callers call beforeNewPacket, then initializePacket,
 * then the write methods, then finalizePacket. Payload goes into activePacket behind a reserved
 * 4-byte tag/length header, and any payload beyond 65531 bytes is split into continuation packets.
 * Finished packets are copied into the current raw buffer. When that buffer can no longer hold a
 * maximum-size packet, dump hands it to an EventBufferWriterRunnable and rotates to the next of
 * five buffers. close flushes the last chunk, waits for the latest writer and closes the
 * destination.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.LinkedList;

public final class ProfilingEventBuffer
{
	/**
	 * Size of each raw chunk buffer; a chunk is dumped once a maximum-size packet might no longer
	 * fit.
	 */
	public static final int                       BUFFER_SIZE				= 1024 * 1024;

	/**
	 * Largest packet including its 4-byte header, and the size of activePacket, so at most 65531
	 * payload bytes fit before a continuation packet is opened.
	 */
	public static final int                       MAX_PACKET_SIZE			= 0xFFFF;

	/**
	 * At most this many writer runnables are outstanding; one extra raw buffer is allocated so the
	 * buffer being filled is never one a running writer still holds.
	 */
	public static final int                       NR_OF_PARALLEL_DEFLATE_THREADS	= 4;

	/**
	 * ORed into a tag and cut to 16 bits by the char cast in finalizePacket, this sets bit 0x8000
	 * to mark a continuation, so tag 3 becomes 0x8003.
	 */
	private static final int                      CONTINUED_PACKET_BIT		= 0xFFFF8000;
	
	/**
	 * Added to the thread info length to give currentChunkHeaderLength, which is passed to each
	 * writer.
	 */
	private static final short					  CHUNK_HEADER_SIZE			= 17;
	
	/**
	 * Ring of chunk buffers; rawDataIndex selects the one being filled and advances modulo the
	 * ring length after each dump.
	 */
	private byte[][]                              rawData;
	private int                                   rawDataIndex;
	/**
	 * Offset where the next packet will start in the current raw buffer; it equals currentIndex
	 * whenever no packet is open.
	 */
	private int                                   packetStart;
	/**
	 * Bytes used in the current raw buffer; zero means there is nothing to dump.
	 */
	private int                                   currentIndex;
	/**
	 * Tag of the open packet, or 0 when no packet is open, which the asserts rely on.
	 */
	private int                                   activePacketType;
	private byte[]                                activePacket				= new byte[MAX_PACKET_SIZE];
	/**
	 * Write position in activePacket; after initialization bytes 0 to 3 are reserved for the
	 * header.
	 */
	private int                                   activePacketIndex;
	/**
	 * Packets in the current chunk; continuation packets are not counted, so a split packet counts
	 * once.
	 */
	private int                                   nrOfPackets;
	private boolean                               writeThreadInfo;
	private int                                   currentChunkHeaderLength;
	private ProfilingSession                      session;
	/**
	 * Advances together with rawDataIndex, so each raw buffer has its own thread info buffer.
	 */
	private int								 	  threadInfoBufferIndex;
	private ByteArrayWriterDestination[]          threadInfoWriter;
	/**
	 * Parallel lists of writer runnables and their waiters, oldest chunk first.
	 */
	private LinkedList<EventBufferWriterRunnable> runnables;
	private LinkedList<RunWaiter<Void>>           waiters;
	private PacketWriterDestination				  writer;
	private boolean								  closed;
	/**
	 * True when the chunk opens with the rest of a packet begun in the previous chunk.
	 */
	private boolean                               firstPacketOfChunkIsContinued;

	/**
	 * Allocates every raw buffer up front, plus one thread info buffer per raw buffer when
	 * requested, then writes the first chunk's thread info, which sets currentChunkHeaderLength.
	 */
	public ProfilingEventBuffer(PacketWriterDestination writer, ProfilingSession session, boolean writeThreadInfo)
		throws IOException
	{
		this.session = session;
		this.writer = writer;
		this.writeThreadInfo = writeThreadInfo;
		rawData = new byte[NR_OF_PARALLEL_DEFLATE_THREADS + 1][];
		rawDataIndex = 0;
		for (int i = 0; i < rawData.length; i++)
		{
			rawData[i] = new byte[BUFFER_SIZE];
		}
		this.activePacket = new byte[MAX_PACKET_SIZE];
		this.activePacketIndex = 0;

		if (writeThreadInfo)
		{
			threadInfoWriter = new ByteArrayWriterDestination[NR_OF_PARALLEL_DEFLATE_THREADS + 1];
			threadInfoBufferIndex = 0;
			for (int i = 0; i < threadInfoWriter.length; i++)
			{
				threadInfoWriter[i] = new ByteArrayWriterDestination();
			}
		}
		writeThreadInfo();

		this.runnables = new LinkedList<>();
		this.waiters = new LinkedList<>();
		this.closed = false;
	}

	/**
	 * Call this method before a new packet is started via {@link #initializePacket(int)} to ensure there is space
	 * left in the active buffer for at least another packet.
	 * @throws IOException
	 */
	public void beforeNewPacket() throws IOException
	{
		assert activePacketType == 0;
		// Dumps early so a packet of MAX_PACKET_SIZE always fits; with a 1048576-byte buffer,
		// packetStart 983041 gives exactly 1048576 and triggers a dump.
		if (packetStart + MAX_PACKET_SIZE >= rawData[rawDataIndex].length)
		{
			dump(false);
		}
		assert activePacketIndex == 0;
		assert packetStart == currentIndex;
	}

	/**
	 * Call {@link #beforeNewPacket()} before using this method!
	 * @param type packet type
	 * @throws IOException
	 */
	public void initializePacket(int type) throws IOException
	{
		initializePacket(type, false);
	}

	private void initializePacket(int type, boolean isAContinuePacket) throws IOException
	{
		assert activePacketType == 0;
		if (packetStart + MAX_PACKET_SIZE >= rawData[rawDataIndex].length)
		{
			dump(false);
			// Set after dump, which clears the flag, so a chunk that starts with a continuation is
			// marked as such.
			this.firstPacketOfChunkIsContinued = isAContinuePacket;
		}
		assert packetStart == currentIndex;
		assert activePacketIndex == 0;
		this.activePacketIndex += 4; // Reserve space for tag/length header
		this.activePacketType = type;
		if(!isAContinuePacket)
		{
			nrOfPackets++;		
		}
	}

	/**
	 * When this method is called, an entire uncompressed packet was written to activePacket.
	 * @throws IOException
	 */
	public void finalizePacket() throws IOException
	{
		assert activePacketType > 0;
		finalizePacket(activePacketType);
		activePacketType = 0;
	}

	/**
	 * Flushes the current chunk and starts a new one with fresh thread info; with waitForWriter
	 * true it blocks until this chunk's writer finishes and throws IOException if that writer
	 * failed.
	 */
	public void dump(boolean waitForWriter) throws IOException
	{
		dump(true, waitForWriter, false);
	}
	
	public void close() throws IOException
	{
		assert !this.closed;
		assert this.activePacketIndex == 0;
		// onClose forces a final chunk even when the buffer is empty, and startNewChunk false
		// skips thread info for a chunk that will never be filled.
		dump(false, false, true);
		// Only the most recently started writer is joined here.
		if(!this.waiters.isEmpty())
		{
			if(!this.waiters.getLast().waitOnFinish())
			{
				Trace.error("Error during joining event buffer writer thread.", this.waiters.getLast().getThrowable());
			}
		}
		this.writer.close();
		this.closed = true;
	}

	/*
	 * WRITER methods
	 */
	public void writeInt8(int _i) throws IOException
	{
		// If the packet is full, a continuation packet is opened before the byte is stored.
		if (getMaxBytesLeftInPacket() < 1)
		{
			continuePacket();
		}
		writeInt8(activePacket, activePacketIndex, _i);
		this.activePacketIndex++;
	}

	public void writeInt16(short _i) throws IOException
	{
		// Near the end of a packet the value goes through a temporary array, so writeBytesAndInc
		// can split its bytes; with one byte left, the high byte lands here and the low byte in
		// the continuation packet.
		if (getMaxBytesLeftInPacket() < 2)
		{
			byte[] tmp = new byte[2];
			writeInt16(tmp, 0, _i);
			writeBytesAndInc(tmp);
		}
		else
		{
			writeInt16(activePacket, activePacketIndex, _i);
			this.activePacketIndex += 2;
		}
	}

	public void writeUint16(char _i) throws IOException
	{
		if (getMaxBytesLeftInPacket() < 2)
		{
			byte[] tmp = new byte[2];
			writeUint16(tmp, 0, _i);
			writeBytesAndInc(tmp);
		}
		else
		{
			writeUint16(activePacket, activePacketIndex, _i);
			this.activePacketIndex += 2;
		}
	}

	public void writeInt32(int _i) throws IOException
	{
		if (getMaxBytesLeftInPacket() < 4)
		{
			byte[] data = new byte[4];
			writeInt32(data, 0, _i);
			writeBytesAndInc(data);
		}
		else
		{
			writeInt32(activePacket, activePacketIndex, _i);
			this.activePacketIndex += 4;
		}
	}

	public void writeInt64(long _l) throws IOException
	{
		if (getMaxBytesLeftInPacket() < 8)
		{
			byte[] tmp = new byte[8];
			writeInt64(tmp, 0, _l);
			writeBytesAndInc(tmp);
		}
		else
		{
			writeInt64(activePacket, activePacketIndex, _l);
			this.activePacketIndex += 8;
		}
	}

	public void writeFloat(float val) throws IOException
	{
		writeInt32(Float.floatToIntBits(val));
	}

	/**
	 * Encodes s as a length prefix followed by UTF-8-style bytes, in which U+0000 takes two bytes
	 * and each surrogate char is encoded on its own in three bytes. big selects an unchecked
	 * 4-byte prefix; otherwise the prefix is 2 bytes and more than 65535 bytes throws. The whole
	 * array is built first, then passed to writeBytes, which may split it across packets.
	 */
	private void writeString(String s, boolean big) throws IOException
	{
		int strlen = s.length();
		int utflen = 0;
		int count = 0;
		int i;

		// The first pass only counts bytes so the prefix can precede the data: 0xE9 counts 2 and
		// 0x20AC counts 3.
		for (i = 0; i < strlen; i++) {
		    int c = s.charAt(i);
		    if((c >= 0x0001) && (c <= 0x007F)) {
			utflen++;
		    } else if (c > 0x07FF) {
			utflen += 3;
		    } else {
			utflen += 2;
		    }
		}

		byte bytearr[];
		if(big) 
		{
		    bytearr = new byte[utflen+4];
		    bytearr[count++] = (byte) ((utflen >>> 24) & 0xFF);
		    bytearr[count++] = (byte) ((utflen >>> 16) & 0xFF);
		    bytearr[count++] = (byte) ((utflen >>> 8) & 0xFF); 
		    bytearr[count++] = (byte) ((utflen) & 0xFF);
		} 
		else 
		{
		    if (utflen > 65535)
		    {
			throw new UTFDataFormatException(
			    "encoded string too long: " + utflen + " bytes");
		    }
		    bytearr = new byte[utflen+2];
		    bytearr[count++] = (byte) ((utflen >>> 8) & 0xFF);
		    bytearr[count++] = (byte) ((utflen) & 0xFF);
		}

		i=0;
		// Fast path for the leading run of single-byte chars; the next loop resumes at the first
		// char needing more.
		for (i=0; i<strlen; i++)
		{
			int c = s.charAt(i);
			if (!((c >= 0x0001) && (c <= 0x007F)))
			    break;
			bytearr[count++] = (byte) c;
		}

		for (;i < strlen; i++){
		    int c = s.charAt(i);
		    if ((c >= 0x0001) && (c <= 0x007F))
			bytearr[count++] = (byte) c;
		    
		    else 
		    {
			if (c > 0x07FF) {
			    bytearr[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
			    bytearr[count++] = (byte) (0x80 | ((c >>  6) & 0x3F));
			    bytearr[count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
			} else {
			    // Two-byte form: 0xE9 gives 0xC0|0x03 = 0xC3, then 0x80|0x29 = 0xA9.
			    bytearr[count++] = (byte) (0xC0 | ((c >>  6) & 0x1F));
			    bytearr[count++] = (byte) (0x80 | ((c >>  0) & 0x3F));
			}
		    }
		}
		writeBytes(bytearr);
	}
	

	public void writeDouble(double val) throws IOException
	{
		writeInt64(Double.doubleToLongBits(val));
	}

	public void writeString(String val) throws IOException
	{
		writeString(val, false);
	}

	public void writeBigString(String val) throws IOException
	{
		writeString(val, true);
	}

	public void writeUTF(byte[] data) throws IOException
	{
		// The char cast keeps the low 16 bits, so a length of 65536 becomes 0, no longer matches
		// and is rejected.
		char len = (char) data.length;
		if(len != data.length) 
		{
			throw new UTFDataFormatException("UTF string too long: " + data.length + " bytes");
		}
		writeUint16(len);
		writeBytes(data);
	}

	public void writeUTF(byte[] data, int off, int dataLen) throws IOException
	{
		char len = (char) dataLen;
		if(len != dataLen) 
		{
			throw new UTFDataFormatException("UTF string too long: " + dataLen + " bytes");
		}
		writeUint16(len);
		writeBytesAndInc(data, off, dataLen);
	}

	public void writeBytes(byte[] data) throws IOException
	{
		writeBytesAndInc(data);
	}

	public void writeBytes(byte[] data, int offset, int length) throws IOException
	{
		writeBytesAndInc(data, offset, length);
	}

	/*
	 * Private implementations
	 */

	private synchronized void dump(boolean startNewChunk, boolean waitForWriter, boolean onClose) throws IOException
	{
		// An empty buffer produces no chunk, except on close.
		if (!onClose && currentIndex == 0)
		{
			return;
		}
		EventBufferWriterRunnable toUse = null;
		// With all writer slots busy, block on the oldest writer; once it succeeds, its runnable
		// and raw buffer can be reused, and a failure aborts with IOException.
		if(runnables.size() >= NR_OF_PARALLEL_DEFLATE_THREADS)
		{
			if(!waiters.getFirst().waitOnFinish())
			{
				Trace.error("Error during dumping event info to file.", waiters.getFirst().getThrowable());
				throw new IOException();
			}
			toUse = runnables.getFirst();
			runnables.removeFirst();
			waiters.removeFirst();
		} else {
			toUse = new EventBufferWriterRunnable(this.writer);
		}
		// The previous writer's waiter goes along with the chunk data; it is null for the first
		// chunk.
		RunWaiter<Void> lastWaiter = waiters.isEmpty() ? null : waiters.getLast();
		toUse.setNewChunkData(currentChunkHeaderLength, 
			nrOfPackets, 
			writeThreadInfo, 
			firstPacketOfChunkIsContinued,
			writeThreadInfo ? threadInfoWriter[threadInfoBufferIndex].getData() : null, 
			writeThreadInfo ? threadInfoWriter[threadInfoBufferIndex].getLength() : 0, 
			rawData[rawDataIndex], 
			currentIndex,
			lastWaiter);
		// Each chunk runs on a thread started by ThreadRunner, and the returned waiter is kept for
		// joining it.
		lastWaiter = new ThreadRunner().run(toUse);
		runnables.addLast(toUse);
		waiters.addLast(lastWaiter);
		if(waitForWriter && !lastWaiter.waitOnFinish()) {
			Trace.error("Error during dumping event info to file.", lastWaiter.getThrowable());
			throw new IOException();
		}	
		// Resets positions and rotates. The newly selected buffer was either never used or belongs
		// to the writer joined above: with four chunks in flight ending at index i, index i+1
		// modulo 5 is free.
		nrOfPackets = 0;
		currentIndex = 0;
		packetStart = 0;
		threadInfoBufferIndex = (threadInfoBufferIndex + 1) % rawData.length;
		rawDataIndex = (rawDataIndex + 1) % rawData.length;
		if (writeThreadInfo)
		{
			// Reset only after rotating, so the thread info just handed to the writer is left
			// untouched.
			threadInfoWriter[threadInfoBufferIndex].reset();
		}
		if (startNewChunk)
		{
			firstPacketOfChunkIsContinued = false;
			// A new chunk starts with fresh thread info, which also recomputes
			// currentChunkHeaderLength.
			writeThreadInfo();
		}
	}

	/**
	 * Moves the write position to 0 to fill the reserved header with a 16-bit tag and the total
	 * length including the header, both big-endian, then copies the packet into the raw buffer. A
	 * packet with one int32 payload has length 8; a full packet stores 65535 as 0xFFFF through the
	 * short cast.
	 */
	private void finalizePacket(int tag) throws IOException
	{
		int tmpCurrentIndex = activePacketIndex;
		activePacketIndex = 0;
		writeUint16((char) tag);
		writeInt16((short) tmpCurrentIndex);
		activePacketIndex = tmpCurrentIndex;

		writeActivePacketToBuffer();

		activePacketIndex = 0;
		activePacketType = 0;
	}

	/**
	 * Has the session write its thread info into the current thread info buffer and derives the
	 * chunk header length from it; without thread info the length is CHUNK_HEADER_SIZE alone.
	 */
	private void writeThreadInfo() throws IOException
	{
		if (writeThreadInfo)
		{
			ResourceWriterImpl packetWriter = new ResourceWriterImpl(threadInfoWriter[threadInfoBufferIndex], session, false);
			session.writeThreadInfo(packetWriter);
			packetWriter.close();
			this.currentChunkHeaderLength = threadInfoWriter[threadInfoBufferIndex].getLength() + CHUNK_HEADER_SIZE;
		} else {
			this.currentChunkHeaderLength = CHUNK_HEADER_SIZE;
		}
	}

	/*
	 * PRIVATE Implementation
	 */

	private int getMaxBytesLeftInPacket()
	{
		return activePacket.length - activePacketIndex;
	}

	private void writeBytesAndInc(byte[] data) throws IOException
	{
		writeBytesAndInc(data, 0, data.length);
	}

	/**
	 * Fills activePacket completely, opening continuation packets as often as needed; 100 bytes
	 * with 40 left puts 40 here and 60 after the next packet's header. The assert in
	 * continuePacket holds because the else branch always fills the packet to its last byte first.
	 */
	private void writeBytesAndInc(byte[] data, int offset, int length) throws IOException
	{
		int leftInBuffer = getMaxBytesLeftInPacket();
		int currentReadPosition = offset;
		if (leftInBuffer >= length)
		{
			System.arraycopy(data, currentReadPosition, activePacket, activePacketIndex, length);
			activePacketIndex += length;
			currentReadPosition += length;
		}
		else
		{
			System.arraycopy(data, currentReadPosition, activePacket, activePacketIndex, leftInBuffer);
			activePacketIndex += leftInBuffer;
			currentReadPosition += leftInBuffer;
			do
			{
				continuePacket();
				leftInBuffer = getMaxBytesLeftInPacket();
				int toWrite = length - (currentReadPosition - offset);
				if (leftInBuffer >= toWrite)
				{
					System.arraycopy(data, currentReadPosition, activePacket, activePacketIndex, toWrite);
					activePacketIndex += toWrite;
					currentReadPosition += toWrite;
				}
				else
				{
					System.arraycopy(data, currentReadPosition, activePacket, activePacketIndex, leftInBuffer);
					activePacketIndex += leftInBuffer;
					currentReadPosition += leftInBuffer;
				}
			} while (length - (currentReadPosition - offset) > 0);
		}
	}

	private synchronized void writeActivePacketToBuffer()
	{
		assert packetStart + activePacketIndex < rawData[rawDataIndex].length;
		// beforeNewPacket and initializePacket guarantee room here for a maximum-size packet.
		System.arraycopy(activePacket, 0, rawData[rawDataIndex], currentIndex, activePacketIndex);
		currentIndex += activePacketIndex;
		packetStart = currentIndex;
		activePacketIndex = 0;
	}

	/**
	 * Closes the full packet under the continuation tag and reopens one of the same type;
	 * initializePacket may dump, so a split packet can span two chunks.
	 */
	private void continuePacket() throws IOException
	{
		int tag = activePacketType;
		assert tag < 0x8000; // continued-packet bit must not be set in original packet tag
		assert getMaxBytesLeftInPacket() == 0; // Call to this method must only be done when active packet is full
		finalizePacket(tag | CONTINUED_PACKET_BIT);
		initializePacket(tag, true);
	}

	
    /**
     * These helpers store values big-endian, most significant byte first; writeInt16 and
     * writeUint16 produce the same bytes for the same 16 bits.
     */
    private static void writeInt8(byte mem[], int offset, int value)
    {
    	mem[offset] = (byte)value;  
    }
    
    private static void writeInt16(byte mem[], int offset, short value)
    {
    	mem[offset]   = (byte) ((value >>> 8) & 0xff);
    	mem[offset+1] = (byte) ((value >>> 0) & 0xff);
    }
    
    private static void writeUint16(byte mem[], int offset, char value)
    {
    	mem[offset]   = (byte) ((value >>> 8) & 0xff);
    	mem[offset+1] = (byte) ((value >>> 0) & 0xff);
    }
    
    private static void writeInt32(byte mem[], int offset, int value)
    {
    	mem[offset]   = (byte) ((value >>> 24) & 0xff);
    	mem[offset+1] = (byte) ((value >>> 16) & 0xff);
    	mem[offset+2] = (byte) ((value >>>  8) & 0xff);
    	mem[offset+3] = (byte) ((value >>>  0) & 0xff);
    }
    
    private static void writeInt64(byte mem[], int offset, long value)
    {
    	mem[offset  ] = (byte) (value >>> 56);
    	mem[offset+1] = (byte) (value >>> 48);
    	mem[offset+2] = (byte) (value >>> 40);
    	mem[offset+3] = (byte) (value >>> 32);
    	mem[offset+4] = (byte) (value >>> 24);
    	mem[offset+5] = (byte) (value >>> 16);
    	mem[offset+6] = (byte) (value >>>  8);
    	mem[offset+7] = (byte) (value >>>  0);
    }
}
