package com.sap.jvm.profiling;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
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
import java.util.zip.DeflaterOutputStream;

public class SimpleProfilingWriter implements ResourceWriter
{
   public static void main(String[] args) throws Exception
   {
      SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream("E:\\tmp64\\test.prf"), 1, 8, 0);

      int nrOfMethods = args.length > 0 ? Integer.parseInt(args[0]) : 10000;

      // a small klass that we always place in the class table
      String name = getRandomString(65520);
      String signature = "(" + getRandomString(65520) + ")";
      // The name (65520) and signature (65522) each fit writeUTF's 65535-byte limit, but the whole
      // method body is 131066 bytes. This forces finalizePacket to split it into three chunks.
      writer.ensureMethod("smallKlass", name, signature, null);

      signature = signature + "void";

      writer.ensureMethod("smallKlass", name, signature, null);

      for (int i = 0; i < nrOfMethods; i++)
      {
         // e.g. "com.sap.abc."

         int packetParts = (int) (Math.random() * 5 + 1);
         String pkg = "";

         for (int j = 0; j < packetParts; j++)
         {
            pkg += getRandomString((int) (Math.random() * 20 + 1));
            pkg += ".";
         }

         // e.g. "ern2349827349827349ase" -> long class names
         String clazz = pkg + getRandomString(20 + (int) (Math.random() * 20));
         name = getRandomString(10);
         signature = "(" + getRandomString(80) + ")";

         // The method must be registered before its packet is opened, since ensureMethod writes
         // packets of its own.
         writer.ensureMethod(clazz, name, signature, null);

         writer.startPacket((short) 0x1fd);
         writer.writeMethod(clazz, name, signature);
         writer.finalizePacket();
      }

      writer.close();
   }

   private static String getRandomString(int len)
   {
      StringBuilder result = new StringBuilder();

      for (int i = 0; i < len; i++)
      {
         // Math.random() * 26 + 'a' lies in [97, 123), so each char is 'a' to 'z'.
         result.append((char) (Math.random() * 26 + 'a'));
      }

      return result.toString();
   }

   private ByteArrayOutputStream packetStream;

   private final DataOutputStream packetStreamWriter;

   private final DeflaterOutputStream dos;

   private int packetType;

   private long nextClassId;

   private long nextMethodId;

   private int nextStackTraceId;

   private long nextThreadDumpId;

   private final HashMap<String, Long> classNameToId;

   private final HashMap<String, Long> methodsToId;

   private final HashMap<StackTrace, Integer> stackTraces;

   /**
    * Creates a new writer.
    * @param os The output stream.
    * @param major The major version.
    * @param minor The minor version.
    * @param micro The micro version.
    * @throws IOException
    */
   public SimpleProfilingWriter(OutputStream os, int major, int minor, int micro) throws IOException
   {
      /////
      // write Batman 1 stuff (including compression flag):

      os.write(3);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream tdos = new DataOutputStream(bos);
      tdos.writeInt(0xbeefcace);
      tdos.writeChar(0x0d); // Compression
      tdos.writeChar(major);
      tdos.writeChar(minor);
      tdos.writeChar(micro);
      tdos.close();
      os.write(bos.toByteArray());

      //////
      // write Batman3 stuff

      dos = new DeflaterOutputStream(os);
      packetStream = new ByteArrayOutputStream();
      packetStreamWriter = new DataOutputStream(packetStream);
      packetType = -1;
      nextClassId = 100000;
      // Class and method ids come from separate counters starting at the same value, so a class
      // and a method can share a numeric id.
      nextMethodId = nextClassId;
      classNameToId = new HashMap<>();
      methodsToId = new HashMap<>();
      stackTraces = new HashMap<>(100);

      // we always add <bootstrap> at zero
      startPacket((short) 0x194);
      writeInt64(0L); // version
      writeInt32(0); // nr. of samples
      writeUTF("<bootstrap>");
      writeUint16((char) 0); // nr of supported events
      writeInt8(0); // flags
      finalizePacket();
   }

   @Override
   public void startPacket(short type)
   {
      // Packets cannot nest, so ensureClass or ensureMethod, which emit their own packets, must
      // run before startPacket and not between it and finalizePacket.
      assert packetType == -1;
      packetType = type;
   }

   @Override
   public long ensureClass(String className, String fileName) throws IOException
   {
      Long id = classNameToId.get(className);

      if (id == null)
      {
         id = nextClassId++;
         classNameToId.put(className, id);

         startPacket((short) 0x190);
         writeInt64(id);
         writeInt64(0); // From packet type PT_LOADER_OBJECT (unknown, set to 0)
         writeInt64(0); // From packet type PT_LOADER_OBJECT (unknown, set to 0)
         writeUint16(0); // UTF-8 Offset in string table, zero for inline string
         writeUint16(0); // UTF-8 Offset in string table, zero for inline string
         writeUint16(0); // UTF-8 Offset in string table, zero for inline string
         // The stored key keeps the dotted name, while the packet carries the slash form.
         writeUTF(className.replace('.', '/')); // typeName
         writeInt32(0); // MethodID

         writeInt32(24);

         // The trailing file name is written only when present, so the packet length varies.
         if (fileName != null)
         {
            writeUTF(fileName);
         }
         finalizePacket();
      }

      return id;
   }

   @Override
   public void writeClass(String className) throws IOException
   {
      // Unboxing fails with a NullPointerException unless ensureClass was called for this name
      // first.
      long id = classNameToId.get(className);
      writeInt64(id);
   }

   @Override
   public long ensureMethod(String className, String methodName, String signature, String fileName)
         throws IOException
   {
      ensureClass(className, fileName);

      // The same concatenation is used in writeMethod. Both must agree or lookups miss.
      String key = className + "." + methodName + signature;

      Long id = methodsToId.get(key);

      if (id == null)
      {
         id = nextMethodId++;
         methodsToId.put(key, id);

         startPacket((short) 0x198);
         writeInt64(id);
         writeInt64(classNameToId.get(className));
         writeUTF(methodName); // just inline
         writeUTF(signature); // just inline
         writeInt32(0);
         finalizePacket();
      }

      return id;
   }

   @Override
   public void writeMethod(String className, String methodName, String signature) throws IOException
   {
      String key = className + "." + methodName + signature;
      // A method not previously passed to ensureMethod gives null here, and writeInt64 then throws
      // on unboxing.
      Long id = methodsToId.get(key);
      writeInt64(id);
   }

   @Override
   public void writeSocketAddress(IpAddress addr, String hostname) throws IOException
   {
      // IPv4 and other addresses use different packet types. A null hostname is written as an
      // empty UTF string.
      startPacket(addr.isIPv4() ? (short) 0x19f : (short) 0x1a0);
      writeUTF(hostname != null ? hostname : "");
      addr.write(this);
      finalizePacket();
   }

   public static class SimpleStackFrame
   {
      private String className;

      private String methodName;

      private String signature;

      private short lineNumber;

      private String fileName;

      public SimpleStackFrame(String className, String methodName, String signature, short lineNumber, String fileName)
      {
         this.className = className;
         this.methodName = methodName;
         this.signature = signature;
         this.lineNumber = lineNumber;
         this.fileName = fileName;
      }

      public String getClassName()
      {
         return className;
      }

      public String getMethodName()
      {
         return methodName;
      }

      public String getSignature()
      {
         return signature;
      }

      public short getLineNumber()
      {
         return lineNumber;
      }

      public String getFileName()
      {
         return fileName;
      }
   }

   /**
    * Every call emits a 0x199 packet, even for a repeated trace. Only the id is reused.
    */
   public int writeStackTrace(SimpleStackFrame[] stackTrace) throws IOException
   {
      long[] methodIds = new long[stackTrace.length];

      // All methods are registered before the stack trace packet is opened, for the nesting rule
      // in startPacket.
      for (int i = 0; i < stackTrace.length; i++)
      {
         methodIds[i] = ensureMethod(stackTrace[i].className, stackTrace[i].methodName, stackTrace[i].signature,
               stackTrace[i].fileName);
      }

      int id = getStackTraceId(methodIds);

      startPacket((short) 0x199);
      writeInt32(id); // stack trace in the form of an ID
      writeInt32(stackTrace.length); // stack trace depth
      writeInt32(0); // count
      writeInt32(0); // lock

      for (int i = 0; i < stackTrace.length; i++)
      {
         writeInt64(methodIds[i]); // MethodId
         writeInt16(stackTrace[i].lineNumber); // line number
      }

      finalizePacket();

      return id;
   }

   /**
    * Equality and hashing go by array contents, so traces with the same method ids in the same
    * order share one id. The array is held as is and must not be changed after it is used as a
    * key.
    */
   static class StackTrace
   {
      final long[] methodIds;

      public StackTrace(long[] methodIds)
      {
         super();
         this.methodIds = methodIds;
      }

      @Override
      public int hashCode()
      {
         return Arrays.hashCode(methodIds);
      }

      @Override
      public boolean equals(Object obj)
      {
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

      public long[] getMethodIds()
      {
         return methodIds;
      }
   }

   private int getStackTraceId(long[] methodIds)
   {
      StackTrace key = new StackTrace(methodIds);
      Integer id = stackTraces.get(key);

      if (id == null)
      {
         // The increment comes first, so the first trace gets id 1 and 0 is never handed out.
         id = ++nextStackTraceId;
         stackTraces.put(key, id);
      }

      return id;
   }

   @Override
   public void writeThreadDump(ThreadDump threadDump) throws IOException
   {
      startPacket((short) 0x427/* PT_THREAD_DUMP */);
      // Thread dump ids start at 0 and rise by one per dump.
      writeInt64(nextThreadDumpId++); // Id
      writeInt64(threadDump.getTimeStamp()); // Time Stamp
      writeBoolean(true); // Compressed
      threadDump.write(this);
      finalizePacket();
   }

   /**
    * Closes the writer.
    */
   public void close() throws IOException
   {
      // Closing the deflater finishes compression and closes the underlying stream. A packet still
      // open at this point is never written.
      dos.close();
      packetStreamWriter.close();
   }

   /**
    * Finalizes a packet by writing a packet header.
    * @throws IOException
    */
   public void finalizePacket() throws IOException
   {
      assert packetType != -1;

      byte[] data;

      packetStream.flush();
      data = packetStream.toByteArray();
      packetStream.reset();

      int off = 0;
      final int len = data.length;
      final int maxLen = 0xfffa; // maximum packet body length.
      // The length field counts the 4-byte header, so a full chunk declares 0xfffe, which still
      // fits in 16 bits.
      final int maxPacketLen = maxLen + 4;

      // Bodies longer than 0xfffa (65530) bytes are split. Each full chunk gets the type with bit
      // 0x80 set on its high byte, and only the last chunk carries the plain type. For example, a
      // 131066-byte body goes out as 65530 + 65530 (both flagged) + 6 bytes. Packet types must
      // stay below 0x8000 so that flag bit stays free.
      while (len - off > maxLen)
      {
         dos.write(new byte[] { (byte) (0x80 | packetType >> 8), (byte) (packetType & 0xff),
                                // length = packet header + packet payload length
                                (byte) (maxPacketLen >> 8), (byte) (maxPacketLen & 0xff) });
         dos.write(data, off, maxLen);
         off += maxLen;
      }

      // An empty body still yields one header with length 4. A body that is an exact multiple of
      // maxLen ends with a full-size unflagged chunk.
      int left = len - off;
      dos.write(new byte[] { (byte) (packetType >> 8), (byte) (packetType & 0xff),
                             // length = packet header + packet payload length
                             (byte) ((left + 4) >> 8), (byte) ((left + 4) & 0xff) });
      dos.write(data, off, left);

      dos.flush();

      // Resetting the sentinel lets the next startPacket pass its assertion.
      packetType = -1;
   }

   /**
    * Writes a 32-bit primitive value to the packet stream.
    * @param value
    * @throws IOException
    */
   public void writeInt32(int value) throws IOException
   {
      packetStreamWriter.writeInt(value);
   }

   /**
    * Writes a signed 16-bit primitive value to the packet stream.
    * @param value
    * @throws IOException
    */
   public void writeInt16(short value) throws IOException
   {
      packetStreamWriter.writeShort(value);
   }

   /**
    * Writes a unsigned 16-bit primitive value to the packet stream.
    * @param value
    * @throws IOException
    */
   public void writeUint16(int value) throws IOException
   {
      packetStreamWriter.writeChar(value);
   }

   public void writeUint16(char value) throws IOException
   {
      writeUint16((int) value);
   }

   /**
    * Writes an signed 8-bit primitive value to the packet stream.
    * @param value
    * @throws IOException
    */
   public void writeInt8(int value) throws IOException
   {
      packetStreamWriter.writeByte(value);
   }

   /**
    * Writes a 64-bit primitive value to the packet stream.
    * @param value
    * @throws IOException
    */
   public void writeInt64(long value) throws IOException
   {
      packetStreamWriter.writeLong(value);
   }

   /**
    * Writes a raw byte array as ASCII to the packet stream.
    * This should only be used for strings containing ASCII characters.
    * @param value the value.
    */
   public void writeString(String value) throws IOException
   {
      // writeBytes keeps only the low 8 bits of each char, and no length prefix is written.
      packetStreamWriter.writeBytes(value);
   }

   public void writeStringSafe(String value) throws IOException
   {
      if (value != null)
      {
         writeString(value);
      }
      else
      {
         // Write empty strings for null values
         writeString("");
      }
   }

   /**
    * Writes a UTF-8 packet string.
    */
   public void writeUTF(String value) throws IOException
   {
      packetStreamWriter.writeUTF(value);
   }

   /**
    * Writes a UTF-8 packet string.
    */
   public void writeUTF(byte[] bytes, int offset, int length) throws IOException
   {
      // The char cast catches lengths outside 0..65535, including negative ones, before anything
      // is written.
      char len = (char) length;

      if (len != length)
         throw new UTFDataFormatException("UTF string too long: " + length + " bytes");

      writeUint16(len);
      writeBytes(bytes, offset, length);
   }

   /**
    * Writes a UTF-8 packet string.
    */
   public void writeUTF(byte[] bytes) throws IOException
   {
      writeUTF(bytes, 0, bytes.length);
   }

   public void writeBytes(byte[] bytes) throws IOException
   {
      packetStreamWriter.write(bytes);
   }

   public void writeBytes(byte[] bytes, int offset, int length) throws IOException
   {
      packetStreamWriter.write(bytes, offset, length);
   }

   public void writeBoolean(boolean value) throws IOException
   {
      writeInt8(value ? 1 : 0);
   }

   public void writeFloat(float value) throws IOException
   {
      packetStreamWriter.writeFloat(value);
   }

   public void writeDouble(double value) throws IOException
   {
      packetStreamWriter.writeDouble(value);
   }

   @Override
   public void writeVersion(int version) throws IOException
   {
      writeInt32(version);
   }

   @Override
   public ProfilingSession getSession()
   {
      return null; // Session irrelevant in the context of SimpleProfilingWriter.
   }

   public void writeCompressedInt32(int value) throws IOException
   {
      // Values 0..32767 take 2 bytes. Anything else, negatives included, takes 6: a 0xFFFF marker,
      // which no non-negative short can equal, then the full int.
      if (value >= 0 && value <= Short.MAX_VALUE) // Check a short ...
      {
         writeInt16((short) value);
      }
      else
      {
         // ... perform two-stage writing ...
         writeUint16(Character.MAX_VALUE);
         writeInt32(value);
      }
   }

   /**
    * Writes a UTF-8 packet string.
    */
   public void writeUTF(UTF8String value) throws IOException
   {
      this.writeUTF(value.getBytes());
   }

   @Override
   public void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException
   {
      // A null loader is written as 0.
      this.writeInt64(classLoaderObject == null ? 0 : classLoaderObject.getIndex());
   }

   @Override
   public void writeClassObject(ClassObject classObject) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }

   @Override
   public void writeMethodObject(MethodObject methodObject) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }

   @Override
   public void writeMethodLocation(MethodLocation location) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }

   @Override
   public void writePackageName(PackageName name) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }

   @Override
   public void writeThreadFilter(ThreadFilter threadFilter) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }

   @Override
   public void writeNewThreadFilter(ThreadFilter threadFilter) throws IOException
   {
      // Required by interface, but not expected nor implemented
      throw new InternalError();
   }
}
