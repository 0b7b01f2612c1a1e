/*
 * Decodes a trace info response whose body is a run of per-session groups. Each group holds a
 * connection flag, a control type, a response count and a block of nested packet bytes. The
 * constructor reads groups until the reader is exhausted and keeps each raw group. It parses the
 * nested bytes into Response objects with a ResponsePacketReaderImpl and appends them to a
 * per-session-type map. Responses from a group flagged as this connection are also kept
 * separately. write replays the raw groups verbatim after the inherited content, so the parsed
 * arrays never affect the output.
 */
package com.sap.jvm.profiling.impl.control.response;

import com.sap.jvm.profiling.control.response.ProfilingTraceInfoResponse;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ProfilingTraceInfoResponseImpl extends ResponseImpl implements ProfilingTraceInfoResponse {
	
	/**
	 * Parsed responses per session type; every enum value is seeded with a shared empty array, so
	 * lookups for enum types return an array rather than null.
	 */
	private Map<ProfilingSessionType, Response[]> responses;
	/**
	 * Responses from the group whose myConnection flag was set; stays the empty array if no group
	 * sets it.
	 */
	private Response[] myResponses;
	/**
	 * Raw groups in read order, written back unchanged by write.
	 */
	private List<ProfilingSessionResponses> rawResponses;

	/**
	 * One group as read from the stream; the constructor consumes the fields in the same order
	 * that write emits them.
	 */
	private class ProfilingSessionResponses {
		
		boolean myConnection;
		int controlType;
		int numberResponses;
		int totalResponsesSize;
		byte[] responseBytes;
		
		public ProfilingSessionResponses(ResourceReader reader) throws EOFException {
			responseBytes = new byte[0];
			
			myConnection = reader.readBoolean();
			controlType = reader.readUint8();
			numberResponses = reader.readInt32();
			totalResponsesSize = reader.readInt32();
			// A size of zero or less reads nothing and leaves responseBytes empty.
			if (totalResponsesSize > 0) {
				responseBytes = readResponseBytes(reader, totalResponsesSize);
			}
		}

		/**
		 * Reads exactly size bytes in chunks of at most 8192, so a large size from the stream does
		 * not force one large buffer up front. For example, a size of 20000 reads 8192, then 8192,
		 * then a fresh 3616-byte chunk.
		 */
		private byte[] readResponseBytes(ResourceReader reader, int size) throws EOFException {
			int chunkSize = Math.min(size, 8192);
			ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
			byte[] chunk = new byte[chunkSize];
			int remaining = size;
			while (remaining > 0) {
				int len = Math.min(remaining, chunk.length);
				// readBytes takes no length, so for the last partial chunk the array itself must
				// shrink to the bytes still owed.
				if (len < chunk.length) {
					chunk = new byte[len];
				}
				reader.readBytes(chunk);
				out.write(chunk, 0, len);
				remaining -= len;
			}
			return out.toByteArray();
		}
		
		public void write(final PacketResourceWriter writer) throws IOException {
			writer.writeBoolean(myConnection);
			writer.writeInt8(controlType);
			writer.writeInt32(numberResponses);
			writer.writeInt32(totalResponsesSize);
			writer.writeBytes(responseBytes);
		}
	}
	
	public ProfilingTraceInfoResponseImpl(ResourceReader reader) throws IOException {
		super("Profiling trace info", reader);
		
		responses = new TreeMap<ProfilingSessionType, Response[]>();
		myResponses = new Response[0];
		rawResponses = new LinkedList<ProfilingSessionResponses>();

		// One shared empty array seeds every type and marks myResponses as unset for the assert
		// below.
		Response[] emptyResponseList = new Response[0];
		myResponses = emptyResponseList;
		ProfilingSessionType sessionType;
		for(ProfilingSessionType type : ProfilingSessionType.values()) {
			responses.put(type, emptyResponseList);
		}
		
		// read all types of responses
		while (reader.hasNext()) {
			Response[] typesResponses;
			
			ProfilingSessionResponses sessionResponses = new ProfilingSessionResponses(reader);
			// Rejects a negative count and a count larger than the byte length before the count
			// sizes the array below.
			if (sessionResponses.numberResponses < 0
					|| sessionResponses.numberResponses > sessionResponses.responseBytes.length) {
				throw new IOException("Invalid number of responses: " + sessionResponses.numberResponses);
			}
			rawResponses.add(sessionResponses);

			try {
				// An unknown control type makes the lookup throw IndexOutOfBoundsException, and
				// such groups are filed under TYPE_SILENCE_COMPILER.
				sessionType = ProfilingSessionType.getProfilingTraceType(sessionResponses.controlType);
			} catch (IndexOutOfBoundsException e) {
				/* fall back to a default type for unknown control types */
				sessionType = ProfilingSessionType.TYPE_SILENCE_COMPILER;
			}

			Response[] sessionTypesResponses = new Response[sessionResponses.numberResponses];

			InputStream is = new BufferedInputStream(new ByteArrayInputStream(sessionResponses.responseBytes));
			// The session from reader.getSession() is cast to AbstractProfilingSessionImpl, so any
			// other session class fails here with ClassCastException.
			ResponsePacketReaderImpl responseReader = new ResponsePacketReaderImpl(is, (AbstractProfilingSessionImpl) reader.getSession());
			// A nested packet that is not a Response leaves a null slot, so the arrays may contain
			// nulls.
			for (int index = 0; index < sessionResponses.numberResponses; index++) {
				ProfilingPacket profilingPacket = responseReader.nextPacket();
				if(profilingPacket instanceof Response) {
					Response response = (Response)profilingPacket;
					sessionTypesResponses[index] = response;
				}
			}

			// If more than one group sets this flag, the later group replaces the earlier one; the
			// assert catches this only when assertions are enabled.
			if(sessionResponses.myConnection) {
				assert(myResponses == emptyResponseList);
				myResponses = sessionTypesResponses;
			}
			
			// Groups of the same type accumulate by concatenation in read order; for example,
			// groups with 2 and 3 responses yield one array of 5.
			typesResponses = responses.get(sessionType);
			if (typesResponses != null) {
				Response[] newResponses = new Response[typesResponses.length 
				                                       + sessionTypesResponses.length];
				System.arraycopy(typesResponses, 0, newResponses, 0, typesResponses.length);
				System.arraycopy(sessionTypesResponses, 0, newResponses, typesResponses.length, sessionTypesResponses.length);
				typesResponses = newResponses;
			}
			else {
				typesResponses = sessionTypesResponses;
			}
			responses.put(sessionType, typesResponses);
		} 
	}

	@Override
	public Response[] getStartTraceResponses(ProfilingSessionType sessionType) {
		// Returns the stored array itself, not a copy; for an enum type without responses, this is
		// the shared empty array.
		return responses.get(sessionType);
	}
	
	@Override
	public Response[] getMyStartTraceResponses() {
		return myResponses;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnResponseHeader(this);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.PROFILING_INFO_RESPONSE;
	}

	@Override
	public void write(final PacketResourceWriter writer) throws IOException {
		// Only the raw groups follow the inherited content, so the written bytes match what was
		// read, whatever the nested parsing produced.
		writer.initializePacket((short) 1061);
		writeInternal(writer);

		for (ProfilingSessionResponses response : rawResponses) {
			response.write(writer);
		}
		
		writer.finalizePacket();
	}
}
