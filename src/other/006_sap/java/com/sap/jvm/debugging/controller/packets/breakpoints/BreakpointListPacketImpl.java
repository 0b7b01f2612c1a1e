/*
 * Carries a list of breakpoint specifications as one packet and converts it to and from a
 * gzip-compressed binary form. Writing emits a count, then for each breakpoint its type, a byte
 * length and the bytes the specification writes itself. Reading reverses this, choosing a static
 * read(DataInputStream) method by type from a table built once by reflection. A second table maps
 * each type to its implementation's String constructor and is handed to the text parser, which
 * builds specifications from names. The held array is cloned on construction and on retrieval, so
 * later changes to either array do not reach the packet.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BreakpointListPacketImpl implements BreakpointListPacket {
  /**
   * Filled once in the static block below and only read afterwards; a type missing here yields
   * null from getConstructorForType.
   */
  private static Map<BreakpointType, Constructor<?>> constructors = new HashMap<BreakpointType, Constructor<?>>();
  private static Map<BreakpointType, Method> deserializer = new HashMap<BreakpointType, Method>();
  private final BreakpointSpecification[] breakpoints;

  static {
    // Nine types are mapped to implementation classes; each class must declare a static
    // read(DataInputStream) and a (String) constructor, or class initialization fails with the
    // RuntimeException thrown by the lookups below.
    Map<BreakpointType, Class<?>> classes;
    classes = new HashMap<BreakpointType, Class<?>>();
    classes.put(BreakpointType.METHOD_ENTRY, MethodEntryBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.EXCEPTION, ExceptionBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.ABSOLUTE_METHOD_LINE, AbsoluteMethodLineBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.RELATIVE_METHOD_LINE, RelativeMethodLineBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.WATCH_POINT, WatchPointSpecificationImpl.class);
    classes.put(BreakpointType.LINE, LineBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.METHOD_BYTE_CODE_INDEX, MethodBciBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.METHOD_EXIT, MethodExitBreakpointSpecificationImpl.class);
    classes.put(BreakpointType.TYPE_LINE, TypeLineBreakpointSpecificationImpl.class);

    for (Map.Entry<BreakpointType, Class<?>> entry : classes.entrySet()) {
      deserializer.put(entry.getKey(), getReadMethod(entry.getValue()));
      constructors.put(entry.getKey(), getConstructor(entry.getValue()));
    }
  }

  public static BreakpointListPacketImpl read(final DataInputStream in) throws IOException {
    return new BreakpointListPacketImpl(in);
  }

  private BreakpointListPacketImpl(DataInputStream in) throws IOException {
    // The whole list, counts and lengths included, sits inside one gzip stream, matching write,
    // which wraps its output the same way.
    DataInputStream input = new DataInputStream(new GZIPInputStream(in));
    final int size = input.readInt();
    // Without this check a negative count would skip the loop and silently yield an empty list.
    if (size < 0) {
      throw new IOException("Invalid breakpoint count: " + size);
    }
    final List<BreakpointSpecification> list = new ArrayList<BreakpointSpecification>();
    for (int i = 0; i < size; i++) {
      final BreakpointType type = BreakpointType.read(input);
      final Method readMethod = deserializer.get(type);
      // Each specification is prefixed by its byte length and parsed from its own buffer, so a
      // read method that stops early cannot shift where the next entry starts.
      final int specSize = input.readInt();
      byte[] data = readBytes(input, specSize);

      DataInputStream tmpIn = new DataInputStream(new ByteArrayInputStream(data));
      try {
        // The read methods are static, hence the null receiver; an IOException thrown inside
        // arrives wrapped in InvocationTargetException and becomes the cause of a new IOException.
        list.add((BreakpointSpecification) readMethod.invoke(null, tmpIn));
      } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
        throw (IOException) new IOException().initCause(e);
      }
      tmpIn.close();
    }
    breakpoints = list.toArray(new BreakpointSpecification[list.size()]);
  }

  private static byte[] readBytes(DataInputStream in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid breakpoint data size: " + length);
    }
    // The initial capacity is capped at 8192, so a large declared length allocates memory only as
    // bytes arrive; read may return fewer bytes than asked, hence the loop. For example, length
    // 20000 takes at least three reads of 8192, 8192 and 3616 bytes, and -1 before that becomes
    // EOFException.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    return buffer.toByteArray();
  }

  public BreakpointListPacketImpl(BreakpointSpecification breakpoint) {
    this(new BreakpointSpecification[] { breakpoint });
  }

  public BreakpointListPacketImpl(BreakpointSpecification[] breakpoints) {
    // Only the array is cloned; the specification objects are shared with the caller.
    this.breakpoints = breakpoints.clone();
  }

  @Override
  public void dispatch(PacketHandler handler) {
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.BREAKPOINT_LIST_TAG;
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    GZIPOutputStream zipOut = new GZIPOutputStream(out);
    DataOutputStream output = new DataOutputStream(zipOut);

    output.writeInt(breakpoints.length);
    for (int i = 0; i < breakpoints.length; i++) {
      // write type
      breakpoints[i].getType().write(output);

      // write data
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // Each breakpoint is written into its own buffer first, so its byte length is known before
      // its bytes go out.
      DataOutputStream tmpOut = new DataOutputStream(buffer);
      breakpoints[i].write(tmpOut);
      tmpOut.flush();
      tmpOut.close();

      // The reader allocates and parses exactly this many bytes per entry, so the length must come
      // first.
      byte[] data = buffer.toByteArray();
      output.writeInt(data.length);
      output.write(data);
    }
    // finish writes the remaining compressed data and the gzip trailer without closing out, so the
    // caller's stream stays open; the flush then pushes everything through.
    zipOut.finish();
    output.flush();
  }

  @Override
  public void print(PrintStream stream) {
    stream.println(getType());
    for (int i = 0; i < breakpoints.length; i++) {
      stream.println("    " + (i + 1) + ". Breakpoint");
      breakpoints[i].print(stream);
    }
  }

  @Override
  public int getBreakpointCount() {
    return breakpoints.length;
  }

  @Override
  public BreakpointSpecification getBreakpoint(final int index) {
    // Returns the element itself; an index outside 0 to count minus 1 throws
    // ArrayIndexOutOfBoundsException.
    return breakpoints[index];
  }

  @Override
  public BreakpointSpecification[] getBreakpoints() {
    return breakpoints.clone();
  }

  @Override
  public int hashCode() {
    // Equality and hash depend on the elements and their order, so the same breakpoints in another
    // order form a different packet.
    return Arrays.hashCode(breakpoints);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    BreakpointListPacketImpl other = (BreakpointListPacketImpl) obj;
    return Arrays.equals(breakpoints, other.breakpoints);
  }

  /**
   * BreakpointParser uses this both to find each type's implementation class and to build a
   * specification from its name.
   */
  public static Constructor<?> getConstructorForType(BreakpointType type) {
    return constructors.get(type);
  }

  private static Method getReadMethod(Class<?> clazz) {
    try {
      // getDeclaredMethod finds a method declared on the class itself, whatever its access, but
      // not one inherited from a superclass.
      return clazz.getDeclaredMethod("read", DataInputStream.class);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static Constructor<?> getConstructor(Class<?> clazz) {
    try {
      return clazz.getDeclaredConstructor(String.class);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
