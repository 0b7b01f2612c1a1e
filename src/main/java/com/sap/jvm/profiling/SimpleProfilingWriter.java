/*
 * Turns profiling records (classes, methods, stack traces, monitors, socket addresses, thread
 * dumps) into a packet stream, after a short uncompressed header. Each record is built by opening
 * a packet with startPacket, appending fields through the write methods into one shared in-memory
 * buffer, and closing it with finalizePacket. That last step frames the buffer with a type and
 * length and sends it through a deflate stream. Class names, method keys and stack traces are
 * mapped to numeric ids, so each class or method record is written once and later referred to only
 * by id.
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
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class SimpleProfilingWriter implements ResourceWriter {

	/**
	 * Writes two methods whose name and signature are each near the 65535-byte writeUTF limit,
	 * then a loop of random methods. Each random method is ensured first and then written by id
	 * inside its own packet.
	 */
	public static void main(String[] args) throws Exception  {
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream("E:\\tmp64\\test.prf"),
				1,
				8,
				0,
				false);
		
		int	nrOfMethods = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
		
		String	name = getRandomString(0xFFF0);
		String signature = "(" + getRandomString(0xFFF0) + ")V";
		// Payload is 8+8+(2+65520)+(2+65523)+4 = 131067 bytes, so finalizePacket sends two full
		// chunks and a 7-byte last part.
		writer.ensureMethod("smallKlass", name, signature, null, false);
		signature = signature + "void";
		writer.ensureMethod("smallKlass", name, signature, null, false);
		
		for (int i = 0; i < nrOfMethods; i++) {
			int	parts = (int)(Math.random() * 5 + 1);
			String pkg  = "";
			for (int j = 0; j < parts; j++) {
				pkg = pkg + getRandomString((int)(Math.random() * 20 + 1));
				pkg = pkg + ".";
			}
			String clazz = pkg + getRandomString(20 + (int)(Math.random() * 20));
			name = getRandomString(10);
			signature = "(" + getRandomString(80) + ")V";
			writer.ensureMethod(clazz, name, signature, null, false);
			// The packet opens only after ensureMethod returns, because ensureMethod writes
			// packets itself and packets cannot nest.
			writer.startPacket((short)0x01FD);
			writer.writeMethod(clazz, name, signature);
			writer.finalizePacket();
		}
		
		writer.close();
	}

	static private String getRandomString(int len) {
		StringBuilder	result = new StringBuilder();
		for (int i = 0; i < len; i++)
			result.append((char)(Math.random() * 26 + 'a'));
		return result.toString();
	}

	static public class SimpleStackFrame {
		private final String	className, methodName, signature, fileName;
		private final short		lineNumber;
		private final boolean isNative;
		
		public SimpleStackFrame(String className,
				String methodName,
				String signature,
				short lineNumber,
				String fileName,
				boolean isNative) {
			super();
			this.className = className;
			this.methodName = methodName;
			this.signature = signature;
			this.lineNumber = lineNumber;
			this.fileName = fileName;
			this.isNative = isNative;
		}
	}

	/**
	 * Holds the payload of the packet now open. finalizePacket empties it after each packet.
	 */
	private ByteArrayOutputStream packetStream;
	private final DataOutputStream packetStreamWriter;
	private final DeflaterOutputStream dos;
	/**
	 * -1 means no packet is open. startPacket and finalizePacket assert this to catch nesting or a
	 * missing start.
	 */
	private int packetType;
	private long	nextClassId;
	private long	nextMethodId;
	private int		nextStackTraceId;
	private long	nextThreadDumpId;
	private final HashMap<String, Long>	classNameToId;
	/**
	 * Used only in postpone mode. Holds classes whose record is held back until a file name
	 * arrives or writeThreadDumpsStart flushes them.
	 */
	private final Map<Long, String> missingFileNameClassIds;
	private final boolean	postponeClassesMode;
	private final HashMap<String, Long>	methodsToId;
	private final HashMap<StackTrace, Integer>	stackTraces;
	private final HashMap<Long, MonitorObject>	monitorObjects;
	private final long	objectClassId;
	
	/**
	 * Only the single byte and the 12-byte header (int plus four chars) go out uncompressed.
	 * Everything after them passes through the deflater.
	 */
	public SimpleProfilingWriter(OutputStream os, int major, int minor, int micro, boolean classesPostponeMode) throws IOException {
		super();
		os.write(0x03);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream tdos = new DataOutputStream(bos);
		tdos.writeInt(0xBEEFCACE);
		tdos.writeChar(0x000D);
		tdos.writeChar((char)major);
		tdos.writeChar((char)minor);
		tdos.writeChar((char)micro);
		tdos.close();
		os.write(bos.toByteArray());
		
		this.dos = new DeflaterOutputStream(os);
		this.packetStream = new ByteArrayOutputStream();
		this.packetStreamWriter = new DataOutputStream(packetStream);
		this.packetType = -1;
		// Class and method ids are counted separately from the same start, so the first class and
		// the first method are both 100000.
		this.nextClassId = 100000L;
		this.nextMethodId = this.nextClassId;
		this.classNameToId = new HashMap<String, Long>();
		this.missingFileNameClassIds = new HashMap<Long, String>();
		this.postponeClassesMode = classesPostponeMode;
		this.methodsToId = new HashMap<String, Long>();
		this.stackTraces = new HashMap<StackTrace, Integer>(100);
		this.monitorObjects = new HashMap<Long, MonitorObject>(100);
		
		startPacket((short)0x0194);
		writeInt64(0L);
		writeInt32(0);
		writeUTF("<bootstrap>");
		writeUint16('\0');
		writeInt8(0);
		this.finalizePacket();

		// objectClassId is still 0 while this runs, so the record for java.lang.Object itself
		// carries 0 as its superclass id. Every later class record carries Object's id, 100000.
		this.objectClassId = ensureClass("java.lang.Object", "Object.java");	
	}
	
	public void startPacket(short type) {
		assert this.packetType == -1;
		this.packetType = type;
	}
	
	/**
	 * Returns the existing id for a known class. Otherwise it assigns the next id and writes the
	 * class record, or in postpone mode, with no file name, defers the record. A later call with a
	 * file name writes a deferred class once and drops it from the pending map. Outside postpone
	 * mode a class first seen without a file name is written without one and is never rewritten.
	 */
	public long ensureClass(String className, String fileName) throws IOException {
		Long	id = this.classNameToId.get(className);
		if (id == null) {
			id = this.nextClassId++;
			this.classNameToId.put(className, id);
			
			if (fileName == null && this.postponeClassesMode)
				this.missingFileNameClassIds.put(id, className);
			else
				writeClass(id, className, fileName);
		} else if (this.postponeClassesMode && (fileName != null) && this.missingFileNameClassIds.containsKey(id)) {
			writeClass(id, className, fileName);
			this.missingFileNameClassIds.remove(id);
		}
		return id;
	}	

	private void writeClass(long id, String className, String fileName) throws IOException
	{
		startPacket((short)0x0190);
		writeInt64(id);
		writeInt64(0L);
		writeInt64(this.objectClassId);	// superClassId
		writeUint16(0);	// loader
		writeUint16(0);	// package
		writeUint16(0); //host
		// Dots become slashes, so "a.b.Foo" is written as "a/b/Foo".
		writeUTF(className.replace('.','/'));
		writeInt32(0);	// debugFlags
		writeInt32(0x18); // classFlags
		// The file name is the last field and is simply left out when null, so the payload length
		// tells whether it is present.
		if (fileName != null) {
			writeUTF(fileName);
		}
		finalizePacket();
	}
	
	/**
	 * Writes only the id into the packet now open. The class must already have been ensured.
	 */
	public void writeClass(String className) throws IOException {
		long	id = this.classNameToId.get(className);
		writeInt64(id);
	}
	
	/**
	 * Ensures the class first, since the method record needs its id. The key joins class, name and
	 * signature, so overloads with different signatures get separate ids, and a repeated call
	 * writes nothing.
	 */
	public long ensureMethod(String className, String methodName, String signature, String fileName, boolean isNative) throws IOException {
		
		ensureClass(className,fileName);
		
		String key = className + "." + methodName + signature;
		Long id = this.methodsToId.get(key);
		if (id == null) {
			id = this.nextMethodId++;
			this.methodsToId.put(key, id);
			
			
			startPacket((short)0x0198);
			writeInt64(id);
			writeInt64(this.classNameToId.get(className));
			writeUTF(methodName);
			writeUTF(signature);
			int flags = 0x00200000;
			if (isNative) {
				flags |= 0x100;
			}
			writeInt32(flags);
			finalizePacket();
		}
		return id;
	}

	
	/**
	 * Looks up the id by the same key ensureMethod builds, so the method must have been ensured
	 * beforehand.
	 */
	public void writeMethod(String className, String methodName, String signature) throws IOException {
		String key = className + "." + methodName + signature;
		Long id = this.methodsToId.get(key);
		writeInt64(id);
	}
	
	/**
	 * Caches monitors by id. The class is ensured with no file name, so in postpone mode its
	 * record may stay pending.
	 */
	public MonitorObject ensureMonitorObject(long id, String clazz) throws IOException {
		MonitorObject result = this.monitorObjects.get(id);
		if (result == null) {
			long	clazzId = ensureClass(clazz, null);
			result = new MonitorObject(id, clazzId);
			this.monitorObjects.put(id, result);
		}
		return result;
	}
	
	/**
	 * Gives long[] value equality and hashing so that identical frame sequences map to the same
	 * stack trace id.
	 */
	static class StackTrace {
		final long	methodIds[];

		public StackTrace(long[] methodIds) {
			super();
			this.methodIds = methodIds;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(this.methodIds);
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
			if (!Arrays.equals(this.methodIds, other.methodIds))
				return false;
			return true;
		}

		public long[] getMethodIds() {
			return methodIds;
		}		
	}
	
	/**
	 * Ids start at 1 because the counter is pre-incremented from 0.
	 */
	private int getStackTraceId(long[] methodIds) {
		StackTrace key = new StackTrace(methodIds);
		Integer id = this.stackTraces.get(key);
		if (id == null) {
			id = ++this.nextStackTraceId;
			this.stackTraces.put(key, id);
		}
		return id;
	}

	public void writeSocketAddress(IpAddress addr, String hostname) throws IOException {
		// Only the packet type depends on the address family. addr.write appends the address bytes
		// into this open packet.
		startPacket(addr.isIPv4() ? (short)0x019F : (short)0x01A0);
		writeUTF(hostname != null ? hostname : "");
		addr.write(this);
		finalizePacket();
	}
	
	/**
	 * Builds a file name for each class from the frames, ensures every frame's method, then writes
	 * the trace packet. The packet is written on every call, even when the trace id was issued
	 * before.
	 */
	public int writeStackTrace(SimpleStackFrame	stackTrace[]) throws IOException {
		
		Map<String, String> fileNames = new HashMap<String, String>();
		for (SimpleStackFrame frame : stackTrace) {
			if (frame.fileName != null) {
				// If a class appears in several frames, the last frame with a file name wins.
				fileNames.put(frame.className, frame.fileName);
			}
		}
		
		long[] methodIds = new long[stackTrace.length];
		for (int i = 0; i < stackTrace.length; i++) {
			String	className = stackTrace[i].className;
			String fileName = fileNames.get(className);
			if (fileName == null) {
				// Falls back to the simple name plus ".java": "a.b.Foo" gives index 4 and
				// "Foo.java". A name with no dot gives index 0, so the whole name is used. The
				// file name is never null here, so postponed classes get written.
				int index = className.lastIndexOf('.') + 1;
				fileName = className.substring(index) + ".java";
			}
			methodIds[i] = ensureMethod(className, stackTrace[i].methodName, stackTrace[i].signature, fileName, stackTrace[i].isNative);
		}
		
		int	id = getStackTraceId(methodIds);
		startPacket((short)0x0199);
		writeInt32(id);
		writeInt32(stackTrace.length);
		writeInt32(0);	// first line number
		writeInt32(0);	// java threads
		for (int i = 0; i < stackTrace.length; i++) {
			writeInt64(methodIds[i]);
			writeInt16(stackTrace[i].lineNumber);
		}
		finalizePacket();
		return id;
	}


    public void writeThreadDump(ThreadDump threadDump) throws IOException {
            this.startPacket((short)0x02FC);
            this.writeInt64(threadDump.getTimeStamp());
            // The dump writes its own fields into this open packet, so it must not start packets
            // of its own.
            threadDump.write(this);
            this.finalizePacket();
    }
    
    /**
     * Pending classes are flushed first, without file names, so their records come before the dump
     * packets that may refer to them.
     */
    public void writeThreadDumpsStart(int num, long timestamp) throws IOException {
    	for (Iterator<Map.Entry<Long, String>> it = this.missingFileNameClassIds.entrySet().iterator(); it.hasNext(); ) {
    		Map.Entry<Long,String> e = it.next();
    		long id = e.getKey();
    		String className = e.getValue();
    		writeClass(id, className, null);
    	}
    	this.missingFileNameClassIds.clear();
    	startPacket((short)0x042D);
    	// Both the start and the end packet take an id from the same counter.
    	writeInt64(this.nextThreadDumpId++);
    	writeInt64(timestamp);
    	writeBoolean(true);
    	writeInt32(num);
    	writeInt64(0L);
    	writeInt64(0L);
    	finalizePacket();
    }
    
    public void writeThreadDumpsEnd(long timestamp) throws IOException {
    	// An empty packet: finalizePacket writes just the 4-byte header with length 4.
    	startPacket((short)0x02FD);
    	finalizePacket();
    	startPacket((short)0x042E);
    	writeInt64(this.nextThreadDumpId++);
    	writeInt64(timestamp);
    	writeBoolean(true);
    	finalizePacket();
    }

	/**
	 * Closing the deflater finishes the compressed data and also closes the stream passed to the
	 * constructor.
	 */
	public void close() throws IOException {
		this.dos.close();
		this.packetStreamWriter.close();
	}

	/**
	 * Sends the buffered payload as packets whose length field counts the 4-byte header. A payload
	 * of exactly 65530 bytes still fits one packet, because the loop needs strictly more. The
	 * flush after every packet pushes data out of the deflater each time.
	 */
	public void finalizePacket() throws IOException
	{
		assert this.packetType != -1;
		
		packetStream.flush();
		
		byte data[] = packetStream.toByteArray();
		packetStream.reset();
		
		int off = 0;
		int len = data.length;
		int maxLen = 0xFFFA;
		int maxPacketLen = maxLen + 4;
				
		// oversized payloads are split into chunks whose type has the high bit set
		while (len - off > maxLen) {
			dos.write(new byte[] { (byte)(0x80 | (this.packetType >> 8)), (byte)(this.packetType & 0xFF), 
					(byte)(maxPacketLen >> 8), (byte)(maxPacketLen & 0xFF) });
			dos.write(data, off, maxLen);
			off += maxLen;
		}
		
		// Always written, even when left is 0: then the last header carries length 4 and no data.
		int left = len - off;
		dos.write(new byte[] { (byte)(this.packetType >> 8), (byte)(this.packetType & 0xFF), 
				(byte)((left + 4) >> 8), (byte)((left + 4) & 0xFF) });
		dos.write(data, off, left);
		
		dos.flush();
		
		this.packetType = -1;
	}

	public void writeInt32(int value) throws IOException {
		packetStreamWriter.writeInt(value);
	}

	public void writeInt16(short value) throws IOException {
		packetStreamWriter.writeShort(value);
	}

	/**
	 * writeChar writes the low 16 bits big-endian, so values above 0xFFFF are truncated.
	 */
	public void writeUint16(int value) throws IOException {
		packetStreamWriter.writeChar(value);
	}

    public void writeUint16(char value) throws IOException {
		writeUint16((int)value);
	}

	public void writeInt8(int value) throws IOException {
		packetStreamWriter.writeByte(value);
	}

	public void writeInt64(long value) throws IOException {
		packetStreamWriter.writeLong(value);
	}

	/**
	 * Writes only the low byte of each char, with no length prefix, so the reader must know the
	 * length.
	 */
	public void writeString(String value) throws IOException {
		packetStreamWriter.writeBytes(value);
	}
	
	public void writeStringSafe(String value) throws IOException {
		if (value != null)
			writeString(value);
		else
			writeString("");
	}
	
	@Override
	public void writeBigString(String value) throws IOException {
		// Always throws, so nothing that needs this method can use this writer.
		throw new RuntimeException("Should not be called");
	}
	
	public void writeUTF(String value) throws IOException {
		packetStreamWriter.writeUTF(value);
	}

	@Override
	public void writeUTF(byte[] bytes, int offset, int length)
			throws IOException {
		// The char cast rejects lengths outside 0..65535: 70000 becomes 4464, which differs from
		// 70000, so it throws. Valid data is written as a 2-byte length followed by the raw bytes.
		char l = (char)length;
		if (l != length) {
			throw new UTFDataFormatException("UTF string too long: " + length + " bytes");
		}
		writeUint16(l);
		writeBytes(bytes, offset, length);
	}

	@Override
	public void writeUTF(byte[] bytes) throws IOException {
		writeUTF(bytes, 0, bytes.length);
	}

	@Override
	public void writeBytes(byte[] bytes) throws IOException {
		packetStreamWriter.write(bytes);
	}

	@Override
	public void writeBytes(byte[] bytes, int offset, int length)
			throws IOException {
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
		// Values 0..32767 take 2 bytes with the top bit clear. Anything else writes the marker
		// 0xFFFF and then 4 bytes, so 40000 becomes FF FF 00 00 9C 40.
		if (value >= 0 && value <= 32767) {
			writeInt16((short)value);
		} else {
			writeUint16((char)0xFFFFL);
			writeInt32(value);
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
	public void writeClassLoaderObject(ClassLoaderObject classLoaderObject)
			throws IOException {
		// A null loader is written as index 0.
		writeInt64(classLoaderObject == null ? 0L : classLoaderObject.getIndex());
	}

	@Override
	public void writeClassObject(ClassObject classObject) throws IOException {
		// These typed object writers always throw InternalError.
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
	public void writeNewThreadFilter(ThreadFilter threadFilter)
			throws IOException {
		throw new InternalError();
	}
	
}
