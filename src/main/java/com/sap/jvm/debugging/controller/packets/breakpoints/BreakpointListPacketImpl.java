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

/**
 * @see BreakpointListPacket
 */
public class BreakpointListPacketImpl implements BreakpointListPacket {
	
	/** Map containing a constructor for every concrete breakpoint specification */
	private static Map<BreakpointType,Constructor> constructors= new HashMap<BreakpointType,Constructor>();
	      
	/** Map containing the deserializer method for every concrete breakpoint specification */
	private static Map<BreakpointType,Method> deserializer= new HashMap<BreakpointType,Method>();
	
        
    /* initialize deserializer and constructors map */
    static {
        // Every registered class needs a declared static read(DataInputStream) and a (String)
        // constructor. If either is missing, the RuntimeException below aborts class
        // initialization.
        final Map<BreakpointType, Class<?>> classes = new HashMap<BreakpointType, Class<?>>();
        classes.put(BreakpointType.METHOD_ENTRY, MethodEntryBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.EXCEPTION, ExceptionBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.ABSOLUTE_METHOD_LINE, AbsoluteMethodLineBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.RELATIVE_METHOD_LINE, RelativeMethodLineBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.WATCH_POINT, WatchPointSpecificationImpl.class);
        classes.put(BreakpointType.LINE, LineBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.METHOD_BYTE_CODE_INDEX, MethodBciBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.METHOD_EXIT, MethodExitBreakpointSpecificationImpl.class);
        classes.put(BreakpointType.TYPE_LINE, TypeLineBreakpointSpecificationImpl.class);
       
        for(final Map.Entry<BreakpointType, Class<?>> entry : classes.entrySet()) {
            deserializer.put(entry.getKey(), getReadMethod(entry.getValue()));
            constructors.put(entry.getKey(), getConstructor(entry.getValue()));
        }
    }
	
	/** Array of breakpoint specification subclasses, never null */
	private final BreakpointSpecification[] breakpoints;
	
	/**
	 * Reads the packet from the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @return the newly created packet
	 * @throws IOException if an I/O error occurs
	 */
	public static BreakpointListPacketImpl read(final DataInputStream in) throws IOException {
		return new BreakpointListPacketImpl(in);
	}
	
	/**
	 * Creates an instance by reading its representation from 
	 * the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @throws IOException if an I/O error occurs
	 */
	private BreakpointListPacketImpl(final DataInputStream in) throws IOException {
	    // The whole list body is GZIP-compressed, matching write().
	    final DataInputStream input = new DataInputStream(new GZIPInputStream(in));
		final int size = input.readInt();
		// A negative count is rejected. The capacity is capped at 64, so a large count from the
		// stream allocates nothing up front.
		if(size < 0) {
			throw new IOException("Illegal breakpoint count: " + size);
		}
		final List<BreakpointSpecification> list = new ArrayList<BreakpointSpecification>(Math.min(size, 64));
		for(int i=0; i<size; i++) {
			final BreakpointType type = BreakpointType.read(input);
			// A type with no registered class gives null here, and invoke below then fails.
			final Method readMethod = deserializer.get(type);
			final int specSize = input.readInt();
			// Each specification is read from its own length-delimited buffer. A reader that
			// consumes too little therefore cannot shift the next entry, and one that reads too
			// far hits EOF inside its buffer.
			final byte[] data = readBytes(input, specSize);
			final DataInputStream tmpIn = new DataInputStream(new ByteArrayInputStream(data));
			try {
				// Static method, so the receiver is null. An IOException thrown inside read
				// arrives wrapped in InvocationTargetException and is rethrown as an IOException
				// cause.
				list.add((BreakpointSpecification) readMethod.invoke(null,tmpIn));
			} catch (IllegalArgumentException e) {
				throw (IOException) new IOException().initCause(e);
			} catch (IllegalAccessException e) {
				throw (IOException) new IOException().initCause(e);
			} catch (InvocationTargetException e) {
				throw (IOException) new IOException().initCause(e);
			}
			tmpIn.close();
		}
		this.breakpoints = list.toArray(new BreakpointSpecification[list.size()]);
	}

	/**
	 * Reads the specified number of bytes, growing the buffer only as data arrives.
	 */
	private static byte[] readBytes(final DataInputStream in, final int length) throws IOException {
		if(length < 0) {
			throw new IOException("Illegal length: " + length);
		}
		// The buffer grows only as bytes arrive, so a huge declared length cannot force a large
		// allocation. read may return fewer bytes than asked, hence the loop. Example: length
		// 20000 reads up to 8192, 8192, then 3616.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
		final byte[] chunk = new byte[8192];
		int remaining = length;
		while(remaining > 0) {
			final int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(count < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Creates an instance with a single breakpoint specification.
	 * 
	 * @param breakpoint the breakpoint specification
	 */
	public BreakpointListPacketImpl(final BreakpointSpecification breakpoint) {
		this(new BreakpointSpecification[] {breakpoint});
	}
	
	/**
	 * Creates an instance with an array of breakpoint specifications.
	 * 
	 * @param breakpoints the breakpoints specifications
	 */
	public BreakpointListPacketImpl(final BreakpointSpecification[] breakpoints) {
		// Copies the array but not the specifications in it. A null array throws
		// NullPointerException.
		this.breakpoints = breakpoints.clone();
	}

	
    /**
     * {@inheritDoc}
     */
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

    /**
     * {@inheritDoc}
     */
	public DebuggingTag getType() {
		return DebuggingTag.BREAKPOINT_LIST_TAG;
	}

    /**
     * {@inheritDoc}
     */
	public void write(final DataOutputStream dstream) throws IOException {
	    // Only finish() is called, not close(), so dstream stays open for later packets. finish()
	    // writes the GZIP trailer, which the reader needs.
	    final GZIPOutputStream zipOut = new GZIPOutputStream(dstream);
	    final DataOutputStream out = new DataOutputStream(zipOut);
	    
		out.writeInt(this.breakpoints.length);
		for(int i=0; i<this.breakpoints.length; i++) {
			// Type, then length, then body: the same order the reading constructor expects.
			this.breakpoints[i].getType().write(out);
			// Each specification is serialized to a buffer first so its byte length can precede
			// it.
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			final DataOutputStream tmpOut = new DataOutputStream(buffer);
			this.breakpoints[i].write(tmpOut);
			tmpOut.flush();
			tmpOut.close();
			final byte[] data = buffer.toByteArray();
			out.writeInt(data.length);
			out.write(data);
		}
		
		zipOut.finish();
		
		out.flush();
	}
	
	public void print(final PrintStream stream) {
		stream.println(this.getType());
		for(int i=0; i<this.breakpoints.length; i++) {
			stream.println("    " + (i+1) + ". Breakpoint");
			this.breakpoints[i].print(stream);
		}
	}

    /**
     * {@inheritDoc}
     */
	public int getBreakpointCount() {
		return this.breakpoints.length;
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification getBreakpoint(final int index) {
		return this.breakpoints[index];
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointSpecification[] getBreakpoints() {
		return this.breakpoints.clone();
	}

	
	//-- hashCode() and equals(...) methods ----------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Order-sensitive: the same specifications in a different order hash and compare
		// differently.
		return Arrays.hashCode(this.breakpoints);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null || this.getClass() != obj.getClass()) {
			return false;
		} else {
			//all fields non-null, Arrays.equal(...) is fine
			BreakpointListPacketImpl other = (BreakpointListPacketImpl) obj;
			return Arrays.equals(this.breakpoints,other.breakpoints);
		}
	}
	

	//-- Helper methods ------------------------------------------------------------------------
 
	/**
	 * Returns the breakpoint specification subclass constructor for the given type.
	 * 
	 * @param type the breakpoint type
	 * @return the constructor taking the breakpoint name, or null if none is registered for the type
	 */
	public static Constructor<?> getConstructorForType(BreakpointType type) {
		// Returns null for a type with no registered class.
		return constructors.get(type);
	}
	
	private final static Method getReadMethod(Class<?> breakpointSpecificationType) {
		try {
			// getDeclaredMethod finds only a method declared on that exact class, not one it
			// inherits.
			return breakpointSpecificationType.getDeclaredMethod("read",DataInputStream.class);
		} catch(Exception exception) {
			throw new RuntimeException(exception);
		}
	}
		
	private final static Constructor<?> getConstructor(Class<?> breakpointSpecificationType) {
		try {
			return breakpointSpecificationType.getDeclaredConstructor(String.class);
		} catch(Exception exception) {
			throw new RuntimeException(exception);
		}
	}
}
