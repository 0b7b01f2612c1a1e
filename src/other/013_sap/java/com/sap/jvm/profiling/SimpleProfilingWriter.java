/*
 * Produces a profiling stream: a short uncompressed header, then a deflate-compressed sequence of
 * typed packets. Each packet is built by calling startPacket, writing primitives into an in-memory
 * buffer, and calling finalizePacket, which frames the buffer into one or more length-prefixed
 * chunks. The ensure methods give each class, method and monitor an id the first time it is seen
 * and emit a definition packet for it, so later stack trace, monitor and thread dump packets can
 * refer to it by id. Because the ensure methods open and finish their own packets, they must be
 * called while no packet is open.
 */
package com.sap.jvm.profiling;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class SimpleProfilingWriter implements ResourceWriter {
	/**
	 * Holds the body of the packet currently being built; finalizePacket empties it after copying
	 * the bytes out.
	 */
	private ByteArrayOutputStream packetStream;
	private final DataOutputStream packetStreamWriter;
	private final DeflaterOutputStream dos;

	/**
	 * -1 means no packet is open; startPacket and finalizePacket assert on this value to catch
	 * nested or unopened packets.
	 */
	private int packetType;
	private long nextClassId;
	private long nextMethodId;
	private int nextStackTraceId;
	private long nextThreadDumpId;
	
	private final HashMap<String, Long> classNameToId;
	/**
	 * In postpone mode, classes first seen without a file name wait here until a file name arrives
	 * or the next writeThreadDumpsStart writes them.
	 */
	private final Map<Long, String> missingFileNameClassIds;
	private final boolean postponeClassesMode;
	private final HashMap<String, Long> methodsToId;
	private final HashMap<StackTrace, Integer> stackTraces;
	private final HashMap<Long, MonitorObject> monitorObjects;
	/**
	 * Written as the super class of every class packet.
	 */
	private final long objectClassId;

	public static void main(String[] args) throws Exception {
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream("E:\\tmp64\\test.prf"), 1, 8, 0, false);
		int nrOfMethods = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
		
		// A 65520-character name and a 65522-character signature give a method packet body of
		// 8+8+65522+65524+4 = 131066 bytes, which finalizePacket splits into chunks of 65530,
		// 65530 and 6 bytes. Appending "void" makes a different key, so the second call defines a
		// second method.
		String name = getRandomString(65520);
		String signature = "(" + getRandomString(65520) + ")";
		writer.ensureMethod("smallKlass", name, signature, null, false);
		signature += "void";
		writer.ensureMethod("smallKlass", name, signature, null, false);
		
		for (int i = 0; i < nrOfMethods; i++) {
			int packetParts = (int) (Math.random() * 5 + 1);
			String pkg = "";

			for (int j = 0; j < packetParts; j++) {
				pkg += getRandomString((int) (Math.random() * 20 + 1));
				pkg += ".";
			}

			String clazz = pkg + getRandomString(20 + (int) (Math.random() * 20));
			name = getRandomString(10);
			signature = "(" + getRandomString(80)+ ")";

			writer.ensureMethod(clazz, name, signature, null, false);

			// Each iteration emits a packet whose body is just the 8-byte id of the method ensured
			// above.
			writer.startPacket((short) 509);
			writer.writeMethod(clazz, name, signature);
			writer.finalizePacket();
		}
		
		writer.close();
	}
	
	private static String getRandomString(int len) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < len; i++) {
			result.append((char) (Math.random() * 26 + 'a'));
		}
		return result.toString();
	}
	
    public SimpleProfilingWriter(OutputStream os, int major, int minor, int micro, boolean classesPostponeMode) throws IOException {
		// The leading byte and the 12-byte header go straight to the underlying stream; only bytes
		// written after the DeflaterOutputStream is created are compressed.
		os.write(3);
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream tdos = new DataOutputStream(bos);
			tdos.writeInt(-1091581234); // magic number
			tdos.writeChar(13);
			tdos.writeChar(major);
			tdos.writeChar(minor);
			tdos.writeChar(micro);
			tdos.close();
			os.write(bos.toByteArray());
		}
		this.dos = new DeflaterOutputStream(os);
		this.packetStream = new ByteArrayOutputStream();
		this.packetStreamWriter = new DataOutputStream (packetStream);
		packetType = -1;

		this.nextClassId = 100000L;
		// Classes and methods use separate counters that both start at 100000, so a class and a
		// method can share the same numeric id.
		this.nextMethodId = nextClassId;

		this.classNameToId = new HashMap<String, Long>();
		this.missingFileNameClassIds = new HashMap<Long, String>();
		this.postponeClassesMode = classesPostponeMode;
		this.methodsToId = new HashMap<String, Long>();
		this.stackTraces = new HashMap<StackTrace, Integer>(100);
		this.monitorObjects = new HashMap<Long, MonitorObject>(100);
	
		startPacket((short) 404);
		this.writeInt64(0L); // timestamp
	    this.writeInt32(0); // timerDelay
	    writeUTF("<bootstrap>"); // outputFile
	    this.writeUint16('\0'); // filter
	    this.writeInt8(0); // stackDepth
		finalizePacket();
		
		// While java.lang.Object is being ensured, objectClassId still holds its default 0, so
		// Object's own packet records super class 0.
		objectClassId = ensureClass("java.lang.Object", "Object.java");
	}
	
    public void startPacket(short type) {
		assert(packetType == -1);
		packetType = type;
	}

	/**
	 * Returns the existing id for a known name. In postpone mode a null file name defers the class
	 * packet; a later call with a file name writes it once and drops it from the pending map.
	 * Outside postpone mode the packet is written on first sight and later file names are ignored.
	 */
	public long ensureClass(String className, String fileName) throws IOException {
		Long id = classNameToId.get(className);
		if (id == null) {
			id = nextClassId++;
			classNameToId.put(className, id);
			if (fileName == null && postponeClassesMode) {
				missingFileNameClassIds.put(id, className);
			}
			else {
				writeClass(id, className, fileName);
			}
		}
		else if (postponeClassesMode && fileName != null && missingFileNameClassIds.containsKey(id)) {
			writeClass(id, className, fileName);
			missingFileNameClassIds.remove(id);
		}
		return id;
	}

	private void writeClass(long id, String className, String fileName) throws IOException {
		startPacket((short) 400);
		writeInt64(id); // id
		writeInt64(0L); // instance size
		writeInt64(objectClassId); //super class
		writeUint16(0); //classLoaderObjectIndex
		writeUint16(0); //classSystemObjectIndex
		writeUint16(0); //classPackageNameIndex
		writeUTF(className.replace('.', '/')); // class name
		writeInt32(0); // flags
		writeInt32(24); // modifiers
		// The source file name field is left out entirely, not written as an empty string, when no
		// file name is known.
		if (fileName != null) {
			writeUTF(fileName); // source file name
		}
		finalizePacket();
	}
	
	/**
	 * Writes only the id into the currently open packet; the class must already have been ensured.
	 */
	public void writeClass(String className) throws IOException {
		long id = classNameToId.get(className);
		writeInt64(id);
	}

	public long ensureMethod(String className, String methodName, String signature, String fileName, boolean isNative) throws IOException {
		ensureClass(className, fileName);
		
		// Methods are keyed by class, name and signature, so overloads get separate ids.
		String key = className + "." + methodName  + signature;
		Long id = methodsToId.get(key);
		if (id == null) {
			id = nextMethodId++;
			methodsToId.put(key, id);

			startPacket((short) 408);
			writeInt64(id); // id
			writeInt64(classNameToId.get(className)); // class id
			writeUTF(methodName); // method name
			writeUTF(signature); // signature
			int  options = 2097152;
			if (isNative) {
				// Native methods set bit 0x100 on top of the base options value.
				options |= 0x100;
			}
			writeInt32(options);
			finalizePacket();
		}
		
		return id;
	}

	/**
	 * Writes the id of an already ensured method into the open packet, using the same key layout
	 * as ensureMethod.
	 */
	public void writeMethod(String className, String methodName, String signature) throws IOException {
		String key = className + "." + methodName  + signature;
		Long id = methodsToId.get(key);
		writeInt64(id);
	}

	public MonitorObject ensureMonitorObject(long id, String clazz) throws IOException {
		MonitorObject monitor = monitorObjects.get(id);
		if (monitor == null) {
			long clazzId = ensureClass(clazz, null);
			monitor = new MonitorObject(id, clazzId);
			monitorObjects.put(id, monitor);
		}
		return monitor;
	}
	
	public void writeSocketAddress(IpAddress addr, String hostname) throws IOException {
		startPacket(addr.isIPv4() ? (short) 415 : (short) 416);
		writeUTF(hostname != null ? hostname : "");
		// The address writes its own bytes back through this writer's primitives, inside the
		// packet opened above.
		addr.write(this);
		finalizePacket();
	}
	
	/**
	 * Immutable holder for one frame; lineNumber is later written as a signed 16-bit value.
	 */
	public static class SimpleStackFrame {
		private final String className;
		private final String methodName;
		private final String signature;
		private final short  lineNumber;
		private final String fileName;
		private final boolean isNative;
		
		public SimpleStackFrame(String className, String methodName, String signature, short lineNumber, String fileName, boolean isNative) {
			this.className = className;
			this.methodName = methodName;
			this.signature = signature;
			this.lineNumber = lineNumber;
			this.fileName = fileName;
			this.isNative = isNative;
		}
	}
	
	public int writeStackTrace(SimpleStackFrame[] stackTrace) throws IOException {
		// The last non-null file name seen for a class wins and is applied to every frame of that
		// class.
		Map<String, String> fileNames = new HashMap<String, String>();
		for (SimpleStackFrame frame : stackTrace) {
			if (frame.fileName != null) {
				fileNames.put(frame.className, frame.fileName);
			}
		}
		// ensure methods used in the stack trace
		long[] methodIds = new long[stackTrace.length];
		for (int i = 0; i < stackTrace.length; i++) {
			String className = stackTrace[i].className;
			String fileName = fileNames.get(className);
			if (fileName == null) {
				// Falls back to the simple class name: "a.b.Foo" gives "Foo.java", and "Foo"
				// (lastIndexOf is -1, so index 0) also gives "Foo.java". Since a file name is
				// always supplied, classes seen here are never postponed.
				int index = className.lastIndexOf('.') + 1;
				fileName = className.substring(index) + ".java";
			}
			
			methodIds[i] = ensureMethod(className, stackTrace[i].methodName, stackTrace[i].signature, fileName, stackTrace[i].isNative);
		}
		
		// Traces are deduplicated by method ids only, so identical call paths with different line
		// numbers share one id, yet a 409 packet is still written on every call.
		int id = getStackTraceId(methodIds);
		
		startPacket((short) 409);
		writeInt32(id); // id
		writeInt32(stackTrace.length); // length
		writeInt32(0); // flags
		writeInt32(0); // unused
		for (int i = 0; i < stackTrace.length; i++) {
			this.writeInt64(methodIds[i]);
			this.writeInt16(stackTrace[i].lineNumber);
		}
		finalizePacket();
		
		return id;
	}

	/**
	 * Map key comparing method id arrays by content; it keeps the array it is given, so that array
	 * must not change after it is used as a key.
	 */
	static class StackTrace {
		// method ids
		final long[] methodIds;

		public StackTrace(long[] methodIds) {
			this.methodIds = methodIds;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(methodIds);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StackTrace other = (StackTrace) obj;
			if (!Arrays.equals(methodIds, other.methodIds))
				return false;
			return true;
		}
		
		public long[] getMethodIds() {
			return methodIds;
		}

	}

	private int getStackTraceId(long[] methodIds) {
		StackTrace key = new StackTrace(methodIds);
		Integer id = stackTraces.get(key);
		if (id == null) {
			// Pre-increment makes the first stack trace id 1.
			id = ++nextStackTraceId;
			stackTraces.put(key, id);
		}
		return id;
	}
	
	public void writeThreadDump(ThreadDump threadDump) throws IOException {
		startPacket((short) 764);		
		writeInt64(threadDump.getTimeStamp());
		threadDump.write(this);
		finalizePacket();
	}
	
	public void writeThreadDumpsStart(int num, long timestamp) throws IOException {
		// Flushes every postponed class without a source file, so every class id a thread dump can
		// reference has a definition packet before the dumps start.
		for (Map.Entry<Long, String> missingClasses : missingFileNameClassIds.entrySet()) {
			long id = missingClasses.getKey();
			String className = missingClasses.getValue();
			writeClass(id, className, null);
		}
		missingFileNameClassIds.clear();
		
		startPacket((short) 1069);
		// The start and end packets each consume a fresh thread dump id.
		writeInt64(nextThreadDumpId++); // id
		writeInt64(timestamp);
		writeBoolean(true); // allThreads
		writeInt32(num); // length
		writeInt64(0);
		writeInt64(0);
		finalizePacket();
	}
	
	public void writeThreadDumpsEnd(long timestamp) throws IOException {
		// The 765 packet has an empty body, so its single chunk is just the 4-byte header with
		// length 4.
		startPacket((short) 765);
		finalizePacket();

		startPacket((short) 1070);
		writeInt64(nextThreadDumpId++); // id
		writeInt64(timestamp);
		writeBoolean(true); // allThreads
		finalizePacket();
	}
	
	@Override
	public void close() throws IOException {
		// Closing the deflater finishes the compressed data and closes the stream passed to the
		// constructor.
		this.dos.close();
		this.packetStreamWriter.close();
	}

	@Override
	public void finalizePacket() throws IOException {
		// Splits the body into chunks of at most 65530 bytes, each preceded by a 4-byte header
		// holding the type and the chunk length including the header. Every chunk except the last
		// sets 0x80 in the type's high byte, so types must stay below 0x8000. For 70000 bytes: a
		// flagged chunk with length 65534, then a final chunk with length 4474. A body of exactly
		// 65530 bytes takes one unflagged chunk.
		assert(packetType != -1);

		packetStream.flush();
		byte[] data = packetStream.toByteArray();
		packetStream.reset();
		
		// write packet type and size
		int off = 0, len = data.length;
		int maxLen = 65535 - 5;
		int maxPacketLen = maxLen + 4;
		while (len - off > maxLen) {
			dos.write(new byte[] {(byte) ((0x80 | (packetType >> 8))), (byte) (packetType & 0xff), (byte) (maxPacketLen >> 8), (byte) (maxPacketLen & 0xff)});
			dos.write(data, off, maxLen);
			off += maxLen;
		}
		
		int left = len - off;
		dos.write(new byte[] {(byte) ((packetType >> 8)), (byte) (packetType & 0xff), (byte) ((left + 4) >> 8), (byte) ((left + 4) & 0xff)});
		dos.write(data, off, left);
		
		// Flushing after each packet pushes the compressed bytes written so far to the underlying
		// stream.
		dos.flush();
		packetType = -1;
	}

	@Override
	public void writeInt32(int value) throws IOException {
		packetStreamWriter.writeInt(value);
	}

	@Override
	public void writeInt16(short value) throws IOException {
		packetStreamWriter.writeShort(value);
	}

	@Override
	public void writeUint16(int value) throws IOException {
		packetStreamWriter.writeChar(value);
	}

	@Override
	public void writeUint16(char value) throws IOException {
		writeUint16((int) value);
	}

	@Override
	public void writeInt8(int value) throws IOException {
		packetStreamWriter.writeByte(value);
	}

	@Override
	public void writeInt64(long value) throws IOException {
		packetStreamWriter.writeLong(value);
	}

	/**
	 * writeBytes keeps only the low byte of each char, so characters above 0xFF are truncated.
	 */
	@Override
	public void writeString(String value) throws IOException {
		packetStreamWriter.writeBytes(value);
	}

	@Override
	public void writeStringSafe(String value) throws IOException {
		if (value != null) {
			writeString(value);
		}
		else {
			writeString("");
		}
	}

	@Override
	public void writeUTF(String value) throws IOException {
		packetStreamWriter.writeUTF(value);
	}

	@Override
	public void writeUTF(byte[] bytes, int offset, int length) throws IOException {
		// The char cast detects lengths outside 0..65535: 70000 becomes 4464, the mismatch throws.
		// Unlike writeUTF(String), the bytes are written as given, with no re-encoding.
		char len = (char) length;
		if (len != length) {
			throw new UTFDataFormatException("UTF string too long: " + length + " bytes");
		}
		this.writeUint16(len);
		this.writeBytes(bytes, offset, length);
	}

	@Override
	public void writeUTF(byte[] bytes) throws IOException {
		this.writeUTF(bytes, 0, bytes.length);
	}

	@Override
	public void writeBytes(byte[] bytes) throws IOException {
		packetStreamWriter.write(bytes);
	}

	@Override
	public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
		packetStreamWriter.write(bytes, offset, length);
	}

	@Override
	public void writeBoolean(boolean value) throws IOException {
		writeInt8(value ? 1 : 0);
	}

	@Override
	public void writeFloat(float value) throws IOException {
		packetStreamWriter.writeFloat(value);
	}

	@Override
	public void writeDouble(double value) throws IOException {
		packetStreamWriter.writeDouble(value);
	}

	@Override
	public void writeVersion(int version) throws IOException {
		writeInt32(version);
	}

	@Override
	public void writeCompressedInt32(int value) throws IOException {
		// Values 0..32767 take 2 bytes; anything else, including negatives, takes the 0xFFFF
		// marker plus 4 bytes. For example, 40000 becomes FF FF 00 00 9C 40. The marker reads as
		// -1 as a short, which the short form never produces.
		if (value >= 0 && value <= 0x7FFF) {
			writeInt16( (short) value);
		} else {
			writeUint16((char) 0xFFFF);
			writeInt32((int) value);
		}

	}

	@Override
	public ProfilingSession getSession() {
		return null;
	}

	@Override
	public void writeUTF(UTF8String value) throws IOException {
		writeUTF(value.getBytes());
	}

	@Override
	public void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException {
		// A null loader is written as index 0.
		writeInt64(classLoaderObject == null ? 0L : classLoaderObject.getIndex());
	}

	@Override
	public void writeClassObject(ClassObject classObject) throws IOException {
		// Class, method, location, package and thread filter objects have no encoding here; every
		// such call throws InternalError.
		throw new InternalError();
	}

	@Override
	public void writeMethodObject(MethodObject methodObject) throws IOException {
		throw new InternalError();
	}
	@Override
	public void writeMethodLocation(MethodLocation location) throws IOException {
		throw new InternalError();
	}

	@Override
	public void writePackageName(PackageName name) throws IOException {
		throw new InternalError();
	}

	@Override
	public void writeThreadFilter(ThreadFilter threadFilter) throws IOException {
		throw new InternalError();
	}

	@Override
	public void writeNewThreadFilter(ThreadFilter t) throws IOException {
		throw new InternalError();
	}

}
