package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketTransferEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Base for read-style transfer events. The record layout is thread, stack trace, timestamp, fd,
 * byte count, duration, optional subclass attributes, then unique id. Unlike open and close, the
 * mapping information is only queried, never changed.
 */
public abstract class SocketTransferEventBase extends ProfilingPacketImpl implements SocketTransferEvent {

	private final int fd;
	private final long id;
	private final char threadIndex;
	private final int stackTraceIndex;
	private final long timestamp;
	private final int tranferredBytes;
	private final long duration;

	/**
	 * Construct a new socket transfer event.
	 *
	 * @param reader provide access to the profiling data
	 * @param mapInfo provide access to the {@link MappingInformation} used by the
	 *                event
	 *
	 * @throws IOException in case an invalid profiling record is encountered
	 */
	protected SocketTransferEventBase(final ResourceReader reader, final MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		stackTraceIndex = reader.readStackTraceIndex();
		timestamp = reader.readInt64();

		fd = reader.readInt32();
		// Read as a signed 32-bit value. No range check is made, so a negative count is kept as
		// given.
		tranferredBytes = reader.readInt32();
		duration = reader.readInt64();
		// This overridable hook runs inside the superclass constructor, before subclass field
		// initializers. Subclass final fields cannot be set here, and fields with initializers
		// would be overwritten afterwards.
		readAdditionalAttributes(reader);
		long uniqueId = reader.readUniqueSocketId();

		// -1 means the record carries no unique id; take it from the mapping information
		id = uniqueId == -1 ? mapInfo.getUniqueSocketId(fd) : uniqueId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void print(final ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("File descriptor  : %d", getFd());
		stream.formatln("Id               : %d", getId());
		stream.formatln("Thread           : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace      : %*S", getStackTraceIndex());
		stream.formatln("Timestamp        : %d", getTimeStamp());
		stream.formatln("Transferred bytes: %d", getNrOfTransferredBytes());
		stream.formatln("Duration         : %d", getDuration());
		printAdditionalAttributes(stream);
	}

	@Override
	public int getFd() {
		return fd;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	@Override
	public long getTimeStamp() {
		return timestamp;
	}

	@Override
	public int getNrOfTransferredBytes() {
		return tranferredBytes;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		writer.initializePacket(getPacketType());
		writer.writeUint16(getThreadIndex());
		writer.writeInt32(getStackTraceIndex());
		writer.writeInt64(getTimeStamp());
		writer.writeInt32(getFd());
		writer.writeInt32(getNrOfTransferredBytes());
		writer.writeInt64(getDuration());
		// Must sit at the same position as readAdditionalAttributes in the constructor, between
		// duration and id, or written records will not read back.
		writeAdditionalAttributes(writer);
		writer.writeInt64(getId());
		writer.finalizePacket();
	}

	/**
	 * @return packet-specific ID
	 */
	abstract protected short getPacketType();

	/**
	 * Read packet specific additional attributes.
	 *
	 * @param reader the source of profiling data
	 */
	protected void readAdditionalAttributes(final ResourceReader reader) throws IOException {
		// nothing to do
	}

	/**
	 * Write packet specific additional attributes.
	 *
	 * @param writer writer used to write the event data to a resource.
	 */
	protected void writeAdditionalAttributes(final ResourceWriter writer) throws IOException {
		// nothing to do
	}

	/**
	 * Print packet specific additional attributes.
	 *
	 * @param stream stream used to print the event data
	 */
	protected void printAdditionalAttributes(final ProfilingPrintStream stream) {
		// nothing to do
	}
}
