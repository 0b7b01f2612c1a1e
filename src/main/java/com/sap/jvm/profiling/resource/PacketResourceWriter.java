package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;

import java.io.IOException;

/**
 * <p>
 * A resource interface for write access using packet-based writing. Writing happens in sequences of data packets.
 * </p>
 * 
 */

public interface PacketResourceWriter extends ResourceWriter {

	/**
	 * Called before a new packet is started.
	 * 
	 * @throws IOException If writing fails.
	 */
	public void beforeNewPacket() throws IOException;

	/**
	 * Must be called before any packet can actually be used.
	 * 
	 * @param type The type of the packet.
	 * @throws IOException If writing fails.
	 */
	public void initializePacket(short type) throws IOException;

	/**
	 * Finalizes the current packet, writing out all data. After a packet is finalized, it is no longer valid and must not be
	 * re-used.
	 * 
	 * @throws IOException If writing fails.
	 */
	public void finalizePacket() throws IOException;

	/**
	 * 
	 * @return True if the packet has been finalized and cannot be used anymore.
	 */
	public boolean isFinalized();

	/**
	 * Writes out a parameter specification in binary form.
	 * 
	 * @param methodParameterSpec The parameter specification to write.
	 * @throws IOException If writing fails.
	 */
	public void writeMethodParameterSpec(MethodParameterSpec methodParameterSpec) throws IOException;

	/**
	 * Writes out a method to trace list.
	 * 
	 * @param methodToTraceEvent The event holding the methods to trace.
	 * @throws IOException If writing fails.
	 */
	public void writeMethodToTrace(MethodParameterMethodToTraceEvent methodToTraceEvent) throws IOException;

	/**
	 * Returns the number of finalized packets.
	 * 
	 * @return The number of written packets.
	 */
	public long getNrOfWrittenPackets();

	/**
	 * Closes the underlying writer.
	 * 
	 * @throws IOException If closing fails.
	 */
	public void close() throws IOException;

	/**
	 * If the {@link PacketResourceWriter} is based on a file channel, this method will return the files name.
	 * 
	 * @return The file name.
	 */
	public String getFilename();

}
